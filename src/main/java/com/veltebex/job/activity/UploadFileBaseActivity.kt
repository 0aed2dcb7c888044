/*
 * Base for screens that pick a file to upload. selectFileDialog asks for storage write permission
 * through RxPermissions and, once it is granted, opens a system chooser for any openable file
 * under request code UPLOAD_FILE. Subclasses must implement onFinishUpload to receive the file id
 * and url.
 */
package com.veltebex.job.activity

import android.Manifest
import android.content.Intent

import com.tbruyelle.rxpermissions.RxPermissions
import com.veltebex.job.F
import com.veltebex.job.constants.RequestCode

import java.io.File

import rx.functions.Action1

/**
 * 上传文件基类
 */

abstract class UploadFileBaseActivity : DataLoadActivity() {

    /**
     * Starts empty and is set just before the chooser opens.
     */
    protected var mFilePath = ""

    /**
     * 打开文件选择框
     */
    protected fun selectFileDialog() {
        // 有存储权限才能跳转到文件选择器进行文件选择
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Action1<Boolean> { granted ->
                    if (granted) {
                        // The path is placed in F.downloadFolder and named from the current time
                        // in milliseconds with an .apk suffix; it is only built and remembered
                        // here, since nothing in this method creates the file.
                        val apkFile = File(F.downloadFolder,
                                System.currentTimeMillis().toString() + ".apk")
                        mFilePath = apkFile.absolutePath
                        // 打开选择器选择文件
                        val innerIntent = Intent("android.intent.action.GET_CONTENT")
                        innerIntent.type = "*/*"
                        innerIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        // The chooser wraps a GET_CONTENT intent that accepts any MIME type, and
                        // CATEGORY_OPENABLE limits it to files that can be opened as a stream.
                        val wrapperIntent = Intent.createChooser(innerIntent, "选择升级文件")
                        startActivityForResult(wrapperIntent, RequestCode.UPLOAD_FILE)
                    } else {
                        showToast("读取手机存储权限授权失败，请到设置里开启权限")
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 上传成功后调用
     * @param fileId 文件id
     * @param url 文件路径
     */
    protected abstract fun onFinishUpload(fileId: Long, url: String)
}
