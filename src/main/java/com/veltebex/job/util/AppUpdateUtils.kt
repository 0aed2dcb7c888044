/*
 * Opens the system package installer for an apk file, handing it over as a content URI from a
 * FileProvider.
 */
package com.veltebex.job.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object AppUpdateUtils {

    /**
     * 通过 FileProvider 打开系统安装界面安装 apk
     */
    fun installApp(context: Context, file: File) {
        // The authority must match a FileProvider declared for this app, and the file must lie
        // under one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "com.veltebex.job.FileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
