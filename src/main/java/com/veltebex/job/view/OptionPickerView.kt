/*
 * Wheel over Option items labelled by name; the listener gets the chosen Option.
 */
package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet
import com.veltebex.job.model.Option

class OptionPickerView(context: Context, attrs: AttributeSet?) : ListPickerView<Option>(context, attrs, { it.name }) {

    fun setOnSelectListener(listener: OnSelectListener) {
        // Replaces any earlier listener, since it sets the wheel's single value-change listener.
        onSelect { listener.onSelect(it) }
    }

    interface OnSelectListener {
        fun onSelect(label: Option)
    }
}
