/*
 * Bottom-sliding dialog with a title and an OptionPickerView for choosing one Option. setData
 * loads the list and preselects its first entry, and scrolling the picker replaces mSelectOption.
 * The select button reports the current option to OnSelectOptionListener, while cancel only closes
 * the dialog. setTitle and setData reach the views only after initView has found them.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.model.Option
import com.veltebex.job.view.OptionPickerView

class SelectOptionsDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mTvTitle: TextView? = null
    private var mPvOption: OptionPickerView? = null

    /**
     * Current choice, set by setData and replaced on each picker selection; it stays null until
     * one of those runs.
     */
    private var mSelectOption: Option? = null


    override fun getLayoutResID(): Int {
        return R.layout.select_option_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_option_tv_title)
        mPvOption = findViewById(R.id.select_option_pv)
    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
                R.id.select_option_tv_cancel,
                R.id.select_option_tv_select)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvOption?.setOnSelectListener(object : OptionPickerView.OnSelectListener {
            override fun onSelect(label: Option) {
                mSelectOption = label
            }
        })
    }

    /**
     * The cancel button falls through to dismiss without notifying the listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_option_tv_select -> {
                mListener?.onSelectOption(mSelectOption)
            }
        }

        dismiss()
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    /**
     * The list must be non-empty, because data[0] throws IndexOutOfBoundsException on an empty
     * list. Preselecting the first entry means select reports an option even if the user never
     * scrolls.
     */
    fun setData(data: List<Option>) {
        mPvOption?.setData(data)
        mSelectOption = data[0]
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    private var mListener: OnSelectOptionListener? = null

    fun setOnSelectOptionListener(listener: OnSelectOptionListener) {
        mListener = listener
    }

    interface OnSelectOptionListener {
        fun onSelectOption(option: Option?)
    }
}
