package com.veltebex.job.constants

import com.veltebex.job.F

/**
 * 接口地址
 */
enum class API(
        // 接口命令
        var cmd: String,
        // 请求方式
        var httpMethod: HttpMethod
) {

    // 获取 地区
    REGIONS("regions", HttpMethod.POST),
    // 搜索 地区
    REGIONS_SEARCH("regions", HttpMethod.POST),
    // 获取 广告
    ADS("ad", HttpMethod.POST),

    // 获取 首页 大厂直招 兼职
    JOB_LIST_WEEKLY("job/list", HttpMethod.POST),
    // 获取 首页 精 兼职
    JOB_LIST_EDITOR("job/list", HttpMethod.POST),
    // 获取 首页 热门职位
    JOB_LIST_HOT("job/list", HttpMethod.POST),
    // 获取 兼职列表
    JOB_LIST("job/list", HttpMethod.POST),
    // 获取 兼职详情
    JOB_DETAIL("job/detail", HttpMethod.POST),
    // 新增 兼职收藏
    JOB_COLLECT("job/collect/create", HttpMethod.POST),
    // 新增 兼职报名
    JOB_APPLY("job/apply/create", HttpMethod.POST),
    // 取消 兼职报名
    JOB_APPLY_CANCEL("job/apply/create", HttpMethod.POST),
    // 提交 兼职报名 确认
    JOB_APPLY_CONFIRM("job/apply/create", HttpMethod.POST),
    // 点击 立即工作
    JOB_COPY("job/copy", HttpMethod.POST),
    // 点击 点赞
    JOB_LOVE("job/love", HttpMethod.POST),

    // 点击 举报、分享
    JOB_TRANSMIT("job/transmit", HttpMethod.POST),

    // 获取 兼职报名列表
    JOB_APPLY_LIST("job/apply/list", HttpMethod.POST),

    // 获取 兼职邀约列表
    JOB_INVITE_LIST("job/invite/list", HttpMethod.POST),

    // 获取 兼职通知 列表
    JOB_NOTICE_LIST("job/notice/list", HttpMethod.POST),

    // 获取 兼职收藏 列表
    JOB_COLLECT_LIST("job/collect/list", HttpMethod.POST),

    // 新增 意见建议
    ADVISE_CREATE("advise/create", HttpMethod.POST),

    // 新增 隐藏简历
    RESUME_HIDE("account/hide", HttpMethod.POST),

    // 点击 轻聘
    JOY_JOB("qingguo", HttpMethod.POST),

    // 上传 头像
    IMG_UPLOAD("account/avatar-img/upload", HttpMethod.POST),

    // 上传 APk
    APK_UPLOAD("system/apk/create", HttpMethod.POST),

    // 发送 验证码
    SEND_CODE("account/send/code", HttpMethod.POST),

    // 登录
    USER_LOGIN("account/login", HttpMethod.POST),

    // 保存 头像
    USER_SAVE_AVATAR("account/user/save", HttpMethod.POST),

    // 保存 用户
    USER_SAVE("account/user/save", HttpMethod.POST),

    // 获取用户信息
    USER_INFO("account/get/user", HttpMethod.GET),

    // 筛选 标签
    LABEL("account/label", HttpMethod.POST),

    // 简历 信息
    RESUME_SAVE("account/job/save", HttpMethod.POST),

    // 获取 教育
    EDUCATION("education", HttpMethod.POST),

    // 获取 工作经验
    YEARS("years", HttpMethod.POST),

    // 公司详情
    COMPANY_DETAIL("account/company", HttpMethod.GET),

    // 注销
    LOGOUT("account/logout", HttpMethod.POST),

    // 修改 兼职状态
    JOB_STATUS("job/status", HttpMethod.POST),

    // 公司人员
    EMPLOYEE("account/employee", HttpMethod.GET),

    // 各种 筛选类型
    FILTER_TYPE("account/types", HttpMethod.GET),

    // 注销 账号
    ACCOUNT_CANCEL("account/cancel", HttpMethod.POST),

    // 检查 版本
    VERSION("check/app/version", HttpMethod.GET)
    /**
     * Several entries share one cmd (job/list, job/apply/create, account/user/save, regions). They
     * remain distinct constants, so code can branch on the constant even when the URL is
     * identical. httpMethod is stored here but neither URL builder reads it.
     */
    ;

    /**
     * 获取完整地址
     */
    fun getUrl(): String {
        // No separator is added before "/api/", so F.domain should not end with a slash. For
        // example, cmd "job/list" gives F.domain + "/api/job/list".
        return F.domain + "/api/" + cmd
    }

    /**
     * 获取完整地址
     */
    fun getVerUrl(): String {
        // This uses the same "/api/" + cmd suffix but on F.verDomain instead of F.domain.
        return F.verDomain + "/api/" + cmd
    }


}
