/*
 * Shows a contact text fetched from API.JOY_JOB. init binds the text view and the back button,
 * then starts the request. initParams adds no parameters for that API, and disposeResult parses
 * the body as ResultQingGuo and writes the business field of its data into mTvContact. A null body
 * or a failed result only shows a toast.
 */
package com.veltebex.job.activity

import android.view.View
import android.widget.TextView

import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultQingGuo

/**
 * 类描述：合作联系页
 */
class CooperationActivity : DataLoadActivity(), View.OnClickListener {
    private lateinit var mTvContact: TextView

    override fun getLayoutResID(): Int {
        return R.layout.activity_cooperation
    }

    override fun init() {
        initView()
        setListener()
        // Started after initView so that mTvContact is assigned before disposeResult can write to
        // it.
        loadData(API.JOY_JOB, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mTvContact = findViewById(R.id.cooperation_tv_contact)
    }

    private fun setListener() {
        val clickIds = intArrayOf(
                R.id.btn_back
        )
        for (clickId in clickIds) {
            findViewById<View>(clickId).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // The request is sent with no parameters.
            API.JOY_JOB -> {

            }
            else -> {
            }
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
                // On failure the server message is shown and mTvContact is left unchanged.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                val data = result.data
                if (data != null) {
                    // When data is null the text view keeps its layout text.
                    mTvContact.text = data.business.toString()
                }
            }
            else -> {
            }
        }
    }
}
