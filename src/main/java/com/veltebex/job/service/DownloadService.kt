/*
 * Downloads a file over HTTP on a worker thread for a bound client and reports progress and
 * outcome on the main thread. A client calls bindService, gets a DownloadBinder from onBind and
 * calls start. start fires onStart at once on the caller's thread, then hands the work to a new
 * thread. download streams the body into a file in targetPath and posts setMax, then onProgress
 * steps, then a finish step that may install the file as an apk; any exception ends in onError.
 * Every callback after onStart goes through one main-looper Handler, so they arrive in the order
 * they were posted.
 */
package com.veltebex.job.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.veltebex.job.util.AppUpdateUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * 下载新版本 apk 的绑定服务; 进度和结果在主线程回调.
 */
class DownloadService : Service() {

    /**
     * Posts to the main looper so callbacks can touch the UI even though download runs on a worker
     * thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder {
        return DownloadBinder()
    }

    inner class DownloadBinder : Binder() {

        /**
         * 把 url 下载到 targetPath 目录, 文件名取 url 最后一段
         */
        fun start(url: String?, targetPath: String?, callback: DownloadCallback) {
            callback.onStart()
            // Each call starts its own thread, so separate calls run independently of each other.
            Thread { download(url, targetPath, callback) }.start()
        }
    }

    private fun download(url: String?, targetPath: String?, callback: DownloadCallback) {
        try {
            // use closes the response when the block ends, including on the early return below.
            OkHttpClient().newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                val body = response.body()
                // A non-success status or a missing body posts onError with the status code, e.g.
                // "下载失败: 404", and skips setMax and the finish step.
                if (!response.isSuccessful || body == null) {
                    mHandler.post { callback.onError("下载失败: " + response.code()) }
                    return
                }
                val total = body.contentLength()
                mHandler.post { callback.setMax(total) }
                // The name is the text after the last slash, e.g. ".../app-2.apk" gives
                // "app-2.apk"; if the directory does not exist, opening the stream throws and the
                // catch reports onError.
                val file = File(targetPath, url.substringAfterLast('/'))
                var done = 0L
                var percent = -1
                file.outputStream().use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        var n = input.read(buffer)
                        while (n != -1) {
                            out.write(buffer, 0, n)
                            done += n
                            // Reports each whole percent once; an unknown length reports nothing.
                            val p = if (total > 0) (100 * done / total).toInt() else -1
                            // Example: with total 200000 and a first read of 8192 bytes, p is
                            // 819200 / 200000 = 4, so percents can be skipped when one read spans
                            // several.
                            if (p != percent) {
                                percent = p
                                // The fraction 0..1 that onProgress expects, e.g. 8192 / 200000
                                // gives about 0.041.
                                val progress = done.toFloat() / total
                                mHandler.post { callback.onProgress(progress, total) }
                            }
                            n = input.read(buffer)
                        }
                    }
                }
                mHandler.post {
                    // The caller returns true when it took the file; otherwise it is installed here.
                    if (!callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                        AppUpdateUtils.installApp(this@DownloadService, file)
                    }
                }
            }
        } catch (e: Exception) {
            // If e.message is null, toString turns it into the text "null".
            mHandler.post { callback.onError(e.message.toString()) }
        }
    }

    interface DownloadCallback {
        fun onStart()

        /**
         * @param progress 已下载比例 0~1
         */
        fun onProgress(progress: Float, totalSize: Long)

        fun setMax(totalSize: Long)

        /**
         * @return true 调用方已处理下载的文件
         */
        fun onFinish(file: File): Boolean

        /**
         * @return true 调用方自己安装
         */
        fun onInstallAppAndAppOnForeground(file: File): Boolean

        fun onError(msg: String)
    }

    companion object {
        fun bindService(context: Context, connection: ServiceConnection) {
            // BIND_AUTO_CREATE creates the service on the first bind if it is not running.
            context.bindService(Intent(context, DownloadService::class.java), connection, Context.BIND_AUTO_CREATE)
        }
    }
}
