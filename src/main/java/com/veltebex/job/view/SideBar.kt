/*
 * Draws 27 index characters evenly down its height and maps touches to them. onTouchEvent turns
 * the touch y into an index. On a new letter it informs the listener once, shows the letter in the
 * overlay and redraws, so onDraw colours the chosen letter. Lifting or cancelling clears the
 * choice and hides the overlay.
 */
package com.veltebex.job.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Vertical letter index A-Z and #. Touching a letter reports it and shows it in the overlay.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val mLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * -1 means no letter is chosen, so nothing is highlighted.
     */
    private var mChoose = -1
    private var mListener: ((String) -> Unit)? = null
    private var mOverlay: TextView? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    fun setOnTouchingLetterChangedListener(listener: (String) -> Unit) {
        mListener = listener
    }

    fun setOverlay(overlay: TextView) {
        mOverlay = overlay
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height.toFloat() / mLetters.length
        for (i in mLetters.indices) {
            mPaint.color = if (i == mChoose) Color.parseColor("#01A6FF") else Color.parseColor("#666666")
            // The baseline sits at the slot's centre plus a third of the text size, roughly
            // centring the glyph. E.g. height 540 gives 20-pixel slots, so A's baseline is at 10
            // plus textSize / 3.
            canvas.drawText(mLetters[i].toString(), width / 2f, itemHeight * (i + 0.5f) + mPaint.textSize / 3, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1
            mOverlay?.visibility = INVISIBLE
        } else {
            // Example: height 540 and y 45 give 45 / 540 * 27 = 2.25, index 2, "C"; a touch below
            // the view gives 27 or more and is ignored.
            val index = (event.y / height * mLetters.length).toInt()
            // Moving within one letter's slot reports nothing more; the listener fires only when
            // the index changes.
            if (index != mChoose && index in mLetters.indices) {
                mChoose = index
                val letter = mLetters[index].toString()
                mListener?.invoke(letter)
                mOverlay?.text = letter
                mOverlay?.visibility = VISIBLE
            }
        }
        invalidate()
        // Returning true keeps this view receiving the rest of the gesture, so moves and the final
        // up arrive here.
        return true
    }
}
