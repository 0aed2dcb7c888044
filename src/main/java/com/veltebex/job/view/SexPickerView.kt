/*
 * Wheel over Sex items labelled by their text; the listener gets the whole Sex, including its
 * value.
 */
package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet
import com.veltebex.job.model.Sex

class SexPickerView(context: Context, attrs: AttributeSet?) : ListPickerView<Sex>(context, attrs, { it.sex }) {

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelect { listener.onSelect(it) }
    }

    interface OnSelectListener {
        fun onSelect(label: Sex)
    }
}
