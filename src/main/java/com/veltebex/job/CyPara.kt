/*
 * Holds process-wide values in one instance, mCyPara, which other code reads and writes. Because
 * context is lateinit, reading it before it is assigned throws.
 */
package com.veltebex.job

import android.content.Context
import com.veltebex.job.activity.MainActivity

/**
 * 全局共享的参数
 */
class CyPara {
    // 主界面设置, 下载、分享等使用
    lateinit var context: Context
    var mMainActivity: MainActivity? = null
    // 设备号、本机号码, 版本检查时上报
    var deviceId = ""
    var myMobile = ""
    // 微信开放平台 AppID
    val AppID_WeiXin = "YOUR_WEIXIN_APP_ID"

    companion object {
        val mCyPara = CyPara()
    }
}
