/*
 * Shows a static about screen whose only interaction is a back button that closes the activity. It
 * goes through the DataLoadActivity request hooks but handles no API in either of them.
 */
package com.veltebex.job.activity

import android.view.View

import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam

class AboutUsActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_about_us
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView(){
        StatusBarCompat.changeToLightStatusBar(this)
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

    override fun initParams(param: MParam) {
        when (param.api) {

        }
    }

    /**
     * A null response counts as a failed request and shows a toast. Any non-null response falls
     * into an empty when and is ignored.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {

        }
    }
}
