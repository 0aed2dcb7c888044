/*
 * Bottom-sliding dialog for picking a Sex from a SexPickerView. setData loads the choices and
 * preselects the first one, and picker selections then overwrite mSelectSex. The select button
 * hands the current value to OnSelectSexListener, while cancel only closes the dialog.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.view.View
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.model.Sex
import com.veltebex.job.view.SexPickerView

class SelectSexDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mPvSex: SexPickerView? = null

    private var mSelectSex: Sex? = null


    override fun getLayoutResID(): Int {
        return R.layout.select_sex_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mPvSex = findViewById(R.id.select_sex_pv)
    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
                R.id.select_sex_tv_cancel,
                R.id.select_sex_tv_select)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvSex?.setOnSelectListener(object : SexPickerView.OnSelectListener {
            override fun onSelect(label: Sex) {
                mSelectSex = label
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.select_sex_tv_select -> {
                mListener?.onSelectSex(mSelectSex)
            }
        }

        dismiss()
    }

    /**
     * The list needs at least one item, since data[0] throws on an empty list. Setting mSelectSex
     * here means select reports the first entry when the picker is left untouched.
     */
    fun setData(data: List<Sex>) {
        mPvSex?.setData(data)
        mSelectSex = data[0]
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    /**
     * Optional; without it the select button only dismisses.
     */
    private var mListener: OnSelectSexListener? = null

    fun setOnSelectSexListener(listener: OnSelectSexListener) {
        mListener = listener
    }

    interface OnSelectSexListener {
        fun onSelectSex(sex: Sex?)
    }
}
