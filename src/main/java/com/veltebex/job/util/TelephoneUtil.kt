/*
 * Reads the device's ANDROID_ID setting and falls back to defValue when the lookup yields null.
 */
package com.veltebex.job.util

import android.content.Context
import android.provider.Settings

object TelephoneUtil {

    /**
     * 本机设备号 (ANDROID_ID), 取不到时返回 defValue
     */
    fun getLocalDeviceId(context: Context, defValue: String): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: defValue
    }
}
