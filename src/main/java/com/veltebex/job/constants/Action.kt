/*
 * Holds the action string for the WeChat payment success event.
 */
package com.veltebex.job.constants

object Action {

    // 微信 支付成功
    const val WECHAT_PAY = "com.veltebex.job.WECHAT_PAY"

}
