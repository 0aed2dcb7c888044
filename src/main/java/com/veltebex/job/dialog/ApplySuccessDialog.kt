/*
 * Dialog shown after applying, with a title, content text, a next button and a year picker.
 * onCreate fills yearList with 1950 through 2019 and preselects 1990. Picker changes and setYear
 * both update mSelectYear, and the next button passes that year to OnApplySuccessListener before
 * closing the dialog.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.view.MediumBoldTextView
import com.veltebex.job.view.NumPickerView

class ApplySuccessDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    var mainTitle: MediumBoldTextView? = null
    var mainContent: TextView? = null
    var mainBtn: MediumBoldTextView? = null
    var mLLYear: LinearLayout? = null
    var mPvYear: NumPickerView? = null

    /**
     * Holds a year value, such as 1990, and not an index into yearList.
     */
    private var mSelectYear = 0


    override fun getLayoutResID(): Int {
        return R.layout.apply_success_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        mainTitle = findViewById(R.id.apply_success_title)
        mainBtn = findViewById(R.id.apply_success_btn_next)
        mainContent = findViewById(R.id.apply_success_content)
        mLLYear = findViewById(R.id.select_year_ll)
        mPvYear = findViewById(R.id.select_year_pv)
    }

    fun setTitle(title: String) {
        mainTitle?.text = title
    }

    fun setBtnTitle(title: String) {
        mainBtn?.text = title
    }

    /**
     * Takes an index into yearList, not a year: setYear(40) selects 1990. It must run after
     * onCreate has filled yearList; on the empty list yearList[year] throws
     * IndexOutOfBoundsException.
     */
    fun setYear(year: Int) {
        mPvYear?.setSelected(year)
        mSelectYear = yearList[year]
    }

    var yearList = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // until excludes 2020, giving 70 entries at indexes 0..69.
        for (i in 1950 until 2020) {
            yearList.add(i)
        }
        mPvYear?.setData(yearList)
        // Index 40 is 1950 + 40 = 1990. The picker and mSelectYear are set together so the button
        // reports 1990 even if the user never scrolls.
        mPvYear?.setSelected(40)
        mSelectYear = yearList[40]
    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
                R.id.apply_success_btn_next)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mPvYear?.setOnSelectListener(object : NumPickerView.OnSelectListener {
            // The picked label is stored as the year itself, in the same form as the yearList
            // values.
            override fun onSelect(label: Int) {
                mSelectYear = label
            }
        })
    }

    /**
     * Only the next button reaches the listener, but every click dismisses.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.apply_success_btn_next -> {
                mListener?.onApplySuccess(mSelectYear)
            }
        }

        dismiss()
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    private var mListener: OnApplySuccessListener? = null

    fun setOnApplySuccessListener(listener: OnApplySuccessListener) {
        mListener = listener
    }

    interface OnApplySuccessListener {
        fun onApplySuccess(year: Int)
    }
}
