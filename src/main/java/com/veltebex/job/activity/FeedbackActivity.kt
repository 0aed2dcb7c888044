/*
 * Collects a feedback text and an email address, requires both to be non-empty, and submits them
 * with the current user's id. On submit, checkBeforeSubmit copies the field texts into mContent
 * and mEmail before calling loadData, so initParams sends the values captured at that moment.
 * disposeResult shows a toast for a failed request and the server's message for an unsuccessful
 * one. On success it shows a hint dialog, and the activity closes only after that dialog is
 * confirmed.
 */
package com.veltebex.job.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result

class FeedbackActivity : DataLoadActivity(), View.OnClickListener {

    private lateinit var mEtContent: EditText
    private lateinit var mEtEmail: EditText

    /**
     * This snapshot and mEmail are what initParams sends; later edits to the fields are not picked
     * up until the next submit.
     */
    private var mContent: String = ""
    private var mEmail: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_feedback
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtContent = findViewById(R.id.feedback_et_content)
        mEtEmail = findViewById(R.id.feedback_et_email)
    }

    private fun setListener() {
        // Inputs only become focusable once touched
        intArrayOf(R.id.feedback_et_content, R.id.feedback_et_email).forEach {
            findViewById<View>(it).setOnTouchListener(View.OnTouchListener { v, _ ->
                v.setFocusable(true)
                v.setFocusableInTouchMode(true)
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // after being made focusable.
                false
            })
        }
        intArrayOf(R.id.btn_back, R.id.feedback_btn_submit).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.feedback_btn_submit -> checkBeforeSubmit()
            else -> {
            }
        }
    }

    private fun checkBeforeSubmit() {
        mContent = mEtContent.text.toString()
        mEmail = mEtEmail.text.toString()
        // TextUtils.isEmpty only checks for length zero, so whitespace-only input passes; content
        // is checked before email, and each failure stops with its own toast.
        if (TextUtils.isEmpty(mContent)) {
            showToast("请填写意见或建议")
            return
        }
        if (TextUtils.isEmpty(mEmail)) {
            showToast("请输入您的邮箱")
            return
        }
        loadData(API.ADVISE_CREATE, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.ADVISE_CREATE -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("contact", mEmail)
                param.addParam("content", mContent)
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
            API.ADVISE_CREATE -> {
                val result = fromJson(response, Result::class.java)
                // On an unsuccessful reply the activity stays open with the typed text intact, so
                // the user can submit again.
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Closing is left to the dialog's callback, so the success hint stays visible
                // until the user confirms it.
                showNewHintDialog("提示", "反馈提交成功", "好的", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {
            }
        }
    }

}
