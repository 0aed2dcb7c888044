package com.veltebex.job.constants

/**
 * 设备 类型
 */
enum class DeviceType(
        var desc: String,
        var value: Int
) {

    // 未定义
    UNDEFINED("Undefined", 0),
    // 安卓
    ANDROID("Android", 1),
    // IOS
    IOS("Ios", 2),
    // 门户网站
    PORTAL_SITE("PortalSite", 3),
    // 后台管理
    ADMIN_SITE("AdminSite", 4)

}
