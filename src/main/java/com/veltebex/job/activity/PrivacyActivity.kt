/*
 * Shows the privacy policy page. On start it requests API.JOY_JOB, and on a successful reply it
 * loads the privacy URL from the response data into the web view. The back button is the only
 * control.
 */
package com.veltebex.job.activity

import android.view.View
import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.result.ResultQingGuo
import com.veltebex.job.view.Html5Webview

/**
 * 隐私政策
 */
class PrivacyActivity : DataLoadActivity(), View.OnClickListener {
    
    private lateinit var mWebView: Html5Webview

    override fun getLayoutResID(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        initView()
        setListener()
        // The reply is handled in disposeResult under API.JOY_JOB.
        loadData(API.JOY_JOB, true)
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById(R.id.privacy_web_view)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.btn_back)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOY_JOB -> {
                val result = fromJson(response, ResultQingGuo::class.java)
                // On failure the server's message is shown; if the data is null, the web view
                // stays empty.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                result.data?.run {
                    // privacy comes from the parsed response data and is loaded as a URL.
                    mWebView.loadUrl(privacy)
                }
            }
        }
    }

}
