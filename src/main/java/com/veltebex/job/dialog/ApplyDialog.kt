/*
 * Confirm-apply dialog that slides in from the bottom and shows a job's name, pay, work address
 * and work time. initView finds the text views and the root view, and setListener wires both
 * buttons to onClick. setData fills the text only after initView has found the views; called
 * earlier, the null-safe calls skip it silently. Pressing register calls the OnApplyListener, and
 * either button then closes the dialog.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.model.JobDetail

class ApplyDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mTvName: TextView? = null
    private var mTvDesc: TextView? = null
    private var mTvWorkAddress: TextView? = null
    private var mTvWorkTime: TextView? = null


    override fun getLayoutResID(): Int {
        return R.layout.register_confirm_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvName = findViewById(R.id.register_confirm_tv_name)
        mTvDesc = findViewById(R.id.register_confirm_tv_desc)
        mTvWorkAddress = findViewById(R.id.register_confirm_tv_work_address)
        mTvWorkTime = findViewById(R.id.register_confirm_tv_work_time)
    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
                R.id.register_confirm_btn_cancel,
                R.id.register_confirm_btn_register)) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * Only the register button notifies the listener; cancel falls through to dismiss, so every
     * click closes the dialog.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_confirm_btn_register -> {
                mListener?.onApply()
            }
        }

        dismiss()
    }

    fun setData(data: JobDetail?) {
        // A null job leaves the labels showing whatever they held before.
        data?.let {
            mTvName?.text = data.name.toString()
            // Salary and unit are joined with no separator, e.g. salary 150 and unit "/day" give
            // "150/day".
            mTvDesc?.text = data.salary.toString() + data.unit.toString()
            mTvWorkAddress?.text = data.address.toString()
            mTvWorkTime?.text = data.workTime.toString()
        }

    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    /**
     * Optional; if it is never set, register just closes the dialog.
     */
    private var mListener: OnApplyListener? = null

    fun setOnApplyListener(listener: OnApplyListener) {
        mListener = listener
    }

    interface OnApplyListener {
        fun onApply()
    }
}
