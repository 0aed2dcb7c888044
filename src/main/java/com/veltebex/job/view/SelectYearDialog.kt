/*
 * Bottom-sliding dialog that lets the user pick a year from a number picker and reports it when
 * the select button is pressed. onCreate fills the picker and sets a default, setListener tracks
 * the picker into mSelectYear, and onClick reports the year before closing.
 */
package com.veltebex.job.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType

class SelectYearDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var mTvTitle: TextView? = null
    private var mPvYear: NumPickerView? = null
    /**
     * Holds the last year chosen. It starts at the default set in onCreate and follows each
     * onSelect.
     */
    private var mSelectYear: Int = 0
    private var mListener: OnSelectYearListener? = null

    override fun getLayoutResID(): Int {
        return R.layout.select_year_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
        mTvTitle = findViewById(R.id.select_year_tv_title)
        mPvYear = findViewById(R.id.select_year_pv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val yearList = ArrayList<Int>()
        // until excludes the end, so the list holds 1950 through 2019, which is 70 entries; index
        // 40 is 1990, the default selection.
        for (i in 1950 until 2020) {
            yearList.add(i)
        }
        mPvYear?.setData(yearList)
        // The picker position and mSelectYear are set together, so pressing select without
        // scrolling reports the same year that is shown.
        mPvYear?.setSelected(40)
        mSelectYear = yearList[40]
    }

    fun setTitle(title: String) {
        mTvTitle?.text = title
    }

    override fun setListener() {
        super.setListener()
        intArrayOf(R.id.select_year_tv_cancel, R.id.select_year_tv_select).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mPvYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            override fun onSelect(label: Int) {
                mSelectYear = label
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_year_tv_select -> {
                mListener?.onSelectBirthYear(mSelectYear)
            }
        }
        // Runs for both buttons, so cancel just closes the dialog without notifying the listener.
        this.dismiss()
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnSelectYearListener {
        fun onSelectBirthYear(year: Int)
    }

    fun setOnSelectYearListener(listener: OnSelectYearListener) {
        mListener = listener
    }
}
