package com.veltebex.job.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView whose glyphs get a thin stroke, between regular and bold.
 */
class MediumBoldTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 0.8f
    }
}
