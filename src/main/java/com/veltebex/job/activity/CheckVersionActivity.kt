/*
 * Serves as the base for screens that check for an app update. checkVersion shows a privacy
 * consent dialog and requests API.VERSION. initParams collects the device ID and phone number and
 * adds them to that request. If the server reports a newer version, disposeResult stores the
 * download URL and shows VersionUpdateDialog. Choosing update binds DownloadService, which streams
 * progress into the same dialog, saves the finished file and starts installation. The shared
 * fields mApkUrl, targetPath, dialog and apkFile carry state between these steps in that order.
 */
package com.veltebex.job.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.veltebex.job.CyPara
import com.veltebex.job.F
import com.veltebex.job.common.util.L
import com.veltebex.job.common.util.NumberParser
import com.veltebex.job.constants.API
import com.veltebex.job.dialog.VersionUpdateDialog
import com.veltebex.job.dialog.privacyDialog
import com.veltebex.job.model.AppVersion
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultVersion
import com.veltebex.job.service.DownloadService
import com.veltebex.job.util.AppUpdateUtils

import java.io.File

abstract class CheckVersionActivity: DataLoadActivity(), VersionUpdateDialog.OnVersionUpdateListener {


    /**
     * 同意免责协议对话框
     * *
     * @param title
     * @param content
     */
    private fun showPrivacyDialog(title: String, content: String, btnTitle: String, failBtnTitle: String, visibility: Int) {

        val dialog = privacyDialog(this)
        // When the user confirms, the chosen year is saved under "year_age" and a JOB_COPY request
        // follows.
        dialog.setOnApplySuccessListener { year ->
            F.putInt("year_age", year)
            loadData(API.JOB_COPY,true)
        }
        val lp = dialog.window?.attributes
        // The dialog is made as wide as the display and pinned to the top of the screen.
        lp?.width = F.mDisplayWidth //设置对话框宽
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.TOP)

        dialog.setTitle(title)
        dialog.setBtnTitle(btnTitle)
        dialog.setFailBtnTitle(failBtnTitle)
        dialog.setContent("http://app.example:8080/privacy.html")

        dialog.show()
    }

    /**
     * 检查版本
     */
    open fun checkVersion() {

        // The version request is sent in the same call as the privacy dialog, whatever the user
        // answers.
        showPrivacyDialog("用户隐私协议", "", "同意", "禁止", View.GONE)
        loadData(API.VERSION,false)
    }

    open fun readPhone(context: Context, mActivity: Activity?) {
        val permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE)
        // Without READ_PHONE_STATE the permission is requested with request code 1. CyPara is left
        // unchanged, so this request sends whatever values it already held.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (context is Activity) {
                ActivityCompat.requestPermissions(mActivity!!,
                        arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
            }
        } else {
            //具有权限
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                CyPara.mCyPara.deviceId = Settings.Secure.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                val mobileNumber = tm.line1Number
                // line1Number can be null, and "未知" is stored in that case. If an exception is
                // thrown after deviceId is set, only the mobile field keeps its old value.
                CyPara.mCyPara.myMobile = mobileNumber ?: "未知"
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun initParams(param: MParam) {
        // This runs before every request, not just API.VERSION.
        readPhone(this, this)
        when (param.api) {
            API.VERSION -> {
                param.addParam("companyNo", 7)
                val deviceId = CyPara.mCyPara.deviceId
                param.addParam("deviceId", deviceId)
                val mobile = CyPara.mCyPara.myMobile
                param.addParam("mobile", mobile)
                param.addParam("version", F.VERSION_CODE)
                param.addParam("device", 2)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is ignored without any message, unlike in the other activities.
        if (response == null) {
            return
        }
        when (api) {
            API.VERSION -> {
                val resultAppVersion = fromJson(response, ResultVersion::class.java)
                // The reply counts only when m equals "success". The version data is then read
                // from d.
                if (resultAppVersion.m != "success") {
                    return
                }
                val appVersion: AppVersion = resultAppVersion.d
                L.d(appVersion.version + " > " + F.VERSION_CODE)
                // For example, a server version "12" against VERSION_CODE 11 shows the dialog,
                // while "11" does not.
                if (NumberParser.parseInt(appVersion.version,0) > F.VERSION_CODE) {
                    // The server sends a path, which is appended to F.domain to form the download
                    // address.
                    mApkUrl = F.domain + appVersion.url
                    showVersionUpdateDialog(appVersion)
                }
            }

        }
    }

    /**
     * Holds the dialog that the download callbacks update. It must be non-null when they fire,
     * because they use dialog!!.
     */
    private var dialog: VersionUpdateDialog? = null
    /**
     * Set only once a download finishes. onClickToInstall reads it.
     */
    private var apkFile: File? = null
    /**
     * 显示版本更新对话框
     * @param appVersion
     */
    private fun showVersionUpdateDialog(appVersion: AppVersion) {
        dialog = VersionUpdateDialog(this)
        dialog!!.setOnVersionUpdateListener(this)
        dialog!!.setAppVersion(appVersion)
        val lp = dialog?.window?.attributes
        lp?.width = F.mDisplayWidth //设置对话框宽
        dialog?.window?.attributes = lp
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog!!.show()
    }
    /**
     * 版本更新对话框 “更新” 回调
     */
    override fun onVersionUpdate() {
        // targetPath must be set before binding, because startDownloadApp reads it when the
        // service connects.
        targetPath = F.downloadFolder
        downloadApp()
    }
    /**
     * 版本更新对话框 “安装”回调
     */
    override fun onClickToInstall() {
        // Does nothing until a download has finished.
        apkFile?.let { AppUpdateUtils.installApp(this, it) }
    }
    private var targetPath: String? = null
    private var mApkUrl: String? = null
    /**
     * Once the service is bound, its binder starts the download at once.
     */
    private val conn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            startDownloadApp(service as DownloadService.DownloadBinder)
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }


    private fun downloadApp() {
        // Binds through the context held in CyPara rather than this activity.
        DownloadService.bindService(CyPara.mCyPara.context, conn)
    }
    private fun startDownloadApp(binder: DownloadService.DownloadBinder) {
        binder.start(mApkUrl, targetPath, object : DownloadService.DownloadCallback {
            override fun onStart() {}
            override fun onProgress(progress: Float, totalSize: Long) {
                // Progress is scaled to a percentage and truncated, so 0.537 becomes 53.
                dialog!!.updateDownloadProgress((100 * progress).toInt())
            }

            override fun setMax(totalSize: Long) {}
            override fun onFinish(file: File): Boolean {
                dialog!!.updateDownloadProgress(100)
                apkFile = file
                // The dialog is set to 100 and the file is saved so the install button can retry
                // later. Installation then starts right away.
                AppUpdateUtils.installApp(this@CheckVersionActivity, file)
                return true
            }

            override fun onInstallAppAndAppOnForeground(file: File): Boolean {
                return false
            }

            override fun onError(msg: String) {}
        })
    }

}
