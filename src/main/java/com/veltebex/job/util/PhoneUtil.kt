/*
 * Checks mobile numbers by pattern and opens the dialer.
 */
package com.veltebex.job.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneUtil {

    /**
     * 是否为手机号: 1 开头的 11 位数字, 第二位 3-9
     */
    fun isMobileNum(mobile: String): Boolean {
        // E.g. 13812345678 matches; 12812345678 fails on the second digit.
        return Regex("^1[3-9]\\d{9}$").matches(mobile)
    }

    /**
     * 打开拨号界面并填入号码
     */
    fun dial(context: Context, phone: String) {
        // Surrounding spaces are trimmed, and the dialer only fills in the number.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())))
    }
}
