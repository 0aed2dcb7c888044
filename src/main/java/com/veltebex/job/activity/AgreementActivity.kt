/*
 * Shows the user agreement page in a web view. At startup it requests API.JOY_JOB, parses the
 * reply as ResultQingGuo and loads the page at the returned userAgree address. The back button
 * finishes the activity.
 */
package com.veltebex.job.activity

import android.view.View

import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.result.ResultQingGuo
import com.veltebex.job.view.Html5Webview

class AgreementActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mWebView: Html5Webview

    override fun getLayoutResID(): Int {
        return R.layout.activity_agreement
    }

    override fun init() {
        // initView has to run before loadData because disposeResult writes to the lateinit
        // mWebView. If the reply arrived before the web view was assigned, that write would throw.
        initView()
        setListener()
        loadData(API.JOY_JOB, true)

    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)
        mWebView = findViewById<Html5Webview>(R.id.agreement_web_view)
    }

    private fun setListener() {
        intArrayOf(
            R.id.btn_back
        ).forEach { findViewById<View>(it).setOnClickListener(this) }

    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }


    /**
     * A null response means the request failed, so a toast is shown and nothing is loaded.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {

            API.JOY_JOB -> {
                val result = fromJson(
                        response,
                        ResultQingGuo::class.java
                )
                // On failure the server's own message is shown as the toast.
                if (!result.isSuccess) {
                    showToast(result.message)
                } else {
                    // If the request succeeds but data is null, the run block is skipped and the
                    // web view stays empty.
                    result.data?.run {
                        mWebView.loadUrl(userAgree)
                    }

                }
            }


        }
    }


}
