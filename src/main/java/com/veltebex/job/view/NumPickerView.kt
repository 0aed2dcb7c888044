/*
 * Wheel over a list of Ints shown as decimal text; the listener receives the chosen Int.
 */
package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet

class NumPickerView(context: Context, attrs: AttributeSet?) : ListPickerView<Int>(context, attrs, { it.toString() }) {

    // index is a position in the list given to setData, not the number shown.
    fun setSelected(index: Int) {
        value = index
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        onSelect { listener.onSelect(it) }
    }

    interface OnSelectListener {
        fun onSelect(label: Int)
    }
}
