/*
 * Shows a dialog whose body is a web page loaded from a caller-supplied URL, with a title and two
 * buttons whose texts the caller sets. The views are found in initView, so setTitle, setBtnTitle
 * and setFailBtnTitle do nothing before then. Tapping the first button calls the
 * OnApplySuccessListener, and either button then closes the dialog.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.view.Html5Webview
import com.veltebex.job.view.MediumBoldTextView

class privacyDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * This is assigned in initView. Calling setContent before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWebView: Html5Webview
    private var mainTitle: MediumBoldTextView? = null
    private var mainBtn: MediumBoldTextView? = null
    private var failBtn: MediumBoldTextView? = null

    /**
     * These accessors expose the found views. Setting one replaces the reference used by the
     * matching title setter, but it does not move click handling, which setListener binds by view
     * id.
     */
    fun getMainTitle(): MediumBoldTextView? {
        return mainTitle
    }

    fun setMainTitle(mainTitle: MediumBoldTextView?) {
        this.mainTitle = mainTitle
    }

    fun getMainBtn(): MediumBoldTextView? {
        return mainBtn
    }

    fun setMainBtn(mainBtn: MediumBoldTextView?) {
        this.mainBtn = mainBtn
    }

    fun getFailBtn(): MediumBoldTextView? {
        return failBtn
    }

    fun setFailBtn(failBtn: MediumBoldTextView?) {
        this.failBtn = failBtn
    }

    override fun getLayoutResID(): Int {
        return R.layout.privacy_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        mainTitle = findViewById(R.id.apply_success_title)
        mainBtn = findViewById(R.id.apply_success_btn_next)
        failBtn = findViewById(R.id.apply_fail_btn_next)
        mWebView = findViewById(R.id.privacy_web_view)
    }

    fun setTitle(title: String) {
        mainTitle?.text = title
    }

    fun setContent(url: String) {
        mWebView.loadUrl(url)
    }

    fun setBtnTitle(title: String) {
        mainBtn?.text = title
    }

    fun setFailBtnTitle(title: String) {
        failBtn?.text = title;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
            R.id.apply_success_btn_next,
            R.id.apply_fail_btn_next
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The listener always receives the constant 1992, whatever the dialog shows. With no
            // listener set, the tap only closes the dialog.
            R.id.apply_success_btn_next -> mListener?.onApplySuccess(1992)
            // A refusal is not passed on as an acceptance: it only closes the dialog.
            R.id.apply_fail_btn_next -> {}
        }
        dismiss()
    }



    override fun initEffectsType(): EffectsType? {
        return null
    }

    /**
     * This stays nullable so the dialog works without a listener. Each call to the setter replaces
     * the previous listener.
     */
    private var mListener: OnApplySuccessListener? = null

    /**
     * Being a fun interface lets callers pass a lambda, such as setOnApplySuccessListener { year
     * -> }.
     */
    fun interface OnApplySuccessListener {
        fun onApplySuccess(year: Int)
    }

    fun setOnApplySuccessListener(listener: OnApplySuccessListener) {
        mListener = listener
    }
}
