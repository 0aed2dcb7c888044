/*
 * Minimal DataLoadActivity screen that sets a light status bar and closes when the back button is
 * tapped. It starts no request, so initParams and disposeResult have no branch other than the
 * empty else.
 */
package com.veltebex.job.activity

import android.view.View

import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam

/**
 * 类描述：测试用
 */
class DemoActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_demo
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
    }

    private fun setListener() {
        val clickIds = intArrayOf(
                R.id.btn_back
        )
        for (clickId in clickIds) {
            findViewById<View>(clickId).setOnClickListener(this)
        }
    }

    /**
     * Clicks on any view other than btn_back are ignored, and a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            else -> {
            }
        }
    }

    /**
     * Still handles a null response with the shared failed-request toast, although init never
     * calls loadData.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            else -> {
            }
        }
    }
}
