package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * Wheel picker over a list, each item shown by its label; the base of the typed pickers.
 */
abstract class ListPickerView<T>(context: Context, attrs: AttributeSet?, private val mLabel: (T) -> String) : NumberPicker(context, attrs) {
    protected var mData: List<T> = emptyList()

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setData(data: List<T>) {
        mData = data
        displayedValues = null
        minValue = 0
        maxValue = data.size - 1
        displayedValues = data.map(mLabel).toTypedArray()
        wrapSelectorWheel = false
    }

    protected fun onSelect(select: (T) -> Unit) {
        setOnValueChangedListener { _, _, newVal -> select(mData[newVal]) }
    }
}
