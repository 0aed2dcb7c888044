/*
 * Lets the user pick a file and copies it to mFilePath. It then posts the file, with its package
 * version, to API.APK_UPLOAD and shows the returned url. The pick result arrives in
 * onActivityResult under RequestCode.UPLOAD_FILE. The upload is sent as its own multipart request
 * rather than through sendRequest, so the login-expiry check there does not apply.
 */
package com.veltebex.job.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.constants.API
import com.veltebex.job.constants.RequestCode
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultUpload
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import java.io.File

/**
 * 上传升级包: 选中的 APK 复制到 mFilePath 后, 连同它的版本号上传.
 */
class upgradeActivity : UploadFileBaseActivity(), View.OnClickListener {

    private lateinit var mTvFile: TextView

    override fun getLayoutResID(): Int {
        return R.layout.activity_upgrade
    }

    override fun init() {
        mTvFile = findViewById(R.id.upgrade_tv_file)
        // Both buttons share this activity as their listener, and onClick tells them apart by id.
        for (id in intArrayOf(R.id.btn_back, R.id.upgrade_btn_select)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.upgrade_btn_select -> selectFileDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Any other request code, a cancelled pick, or a reply without a uri is ignored.
        if (requestCode == RequestCode.UPLOAD_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            // The picked content is copied to a plain file path for the upload. If openInputStream
            // returns null, the copy is skipped and whatever mFilePath already holds is sent.
            contentResolver.openInputStream(uri)?.use { input ->
                File(mFilePath).outputStream().use { input.copyTo(it) }
            }
            uploadFile(File(mFilePath))
        }
    }

    private fun uploadFile(file: File) {
        mTvFile.text = file.name
        // The version check compares against the version code sent here.
        val params = HashMap<String, String>()
        // getPackageArchiveInfo returns null for a file it cannot read as a package. In that case
        // version and name are left out and only the file is sent.
        packageManager.getPackageArchiveInfo(file.absolutePath, 0)?.let {
            params["version"] = it.versionCode.toString()
            params["name"] = it.versionName ?: ""
        }
        showLoadingDialog()
        // The file is sent in the multipart field apk, keyed by its absolute path. MParam is used
        // here only to build the url.
        OkHttpUtils.post().files("apk", hashMapOf(file.absolutePath to file)).params(params).headers(F.mHeaders)
                .url(MParam(API.APK_UPLOAD, false).getRequestUrl()).build().execute(object : StringCallback() {
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        dismissLoadingDialog()
                        // A null exception message turns into the text "null" through toString().
                        showNewHintDialog("提示", e?.message.toString(), "知道了")
                    }

                    override fun onResponse(response: String?, id: Int) {
                        dismissLoadingDialog()
                        // A null body returns early: the dialog is already closed, and nothing is
                        // shown.
                        val result = fromJson(response ?: return, ResultUpload::class.java)
                        if (result.isSuccess) {
                            // A success reply without data updates nothing.
                            result.data?.let { onFinishUpload(it.fileId, it.url) }
                        } else {
                            showToast(result.message)
                        }
                    }
                })
    }

    override fun onFinishUpload(fileId: Long, url: String) {
        mTvFile.text = url
        showToast("上传成功")
    }
}
