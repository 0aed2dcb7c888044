/*
 * A view group that fills itself from a BaseAdapter and wraps the resulting views into rows like
 * text. setAdapter registers an observer, so each data change rebuilds all children through
 * addTags, which wires click and long click to the listener by position. onMeasure measures each
 * child no wider than the content width, then runs place without layout to get the height.
 * onLayout runs place again with the same rules to set the positions.
 */
package com.veltebex.job.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Lays out the adapter's tags left to right, wrapping to a new line when one is full.
 */
class TagCloudLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * An 8 dp gap, in pixels, between tags and between rows.
     */
    private val mSpace = (8 * resources.displayMetrics.density).toInt()
    private var mAdapter: BaseAdapter? = null
    private var mListener: OnTagItemClickListener? = null
    private val mObserver = object : DataSetObserver() {
        override fun onChanged() {
            addTags()
        }
    }

    fun setAdapter(adapter: BaseAdapter) {
        // Removes the observer from the previous adapter, so that adapter's changes no longer
        // rebuild this layout.
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter.registerDataSetObserver(mObserver)
        addTags()
    }

    fun setOnTagItemClickListener(listener: OnTagItemClickListener) {
        mListener = listener
    }

    private fun addTags() {
        removeAllViews()
        val adapter = mAdapter ?: return
        for (i in 0 until adapter.count) {
            // convertView is always null, so the adapter creates a fresh view for every tag on
            // each rebuild.
            val view = adapter.getView(i, null, this)
            // The listener is read at click time, so one set after setAdapter still receives
            // clicks.
            view.setOnClickListener { mListener?.OnTagItemClick(i) }
            view.setOnLongClickListener {
                mListener?.OnTagItemLongClick(i)
                true
            }
            addView(view)
        }
    }

    /**
     * Positions the children in rows and returns the total height.
     */
    private fun place(width: Int, layout: Boolean): Int {
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // x > paddingLeft gives every row at least one tag, even one wider than the row.
            // Example: width 300, no padding, tags 120 wide, gap 8: the second tag spans 128 to
            // 248, and the third would end at 376, so it starts the next row.
            if (x > paddingLeft && x + child.measuredWidth > right) {
                x = paddingLeft
                y += lineHeight + mSpace
                lineHeight = 0
            }
            if (layout) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth + mSpace
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        // No gap is added after the last row; with no visible children the height is just the
        // vertical padding.
        return y + lineHeight + paddingBottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // AT_MOST lets each tag keep its natural width, up to the content width.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(maxOf(width - paddingLeft - paddingRight, 0), MeasureSpec.AT_MOST)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        for (i in 0 until childCount) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec)
        }
        // resolveSize honours an exact or at-most height from the parent and otherwise uses the
        // rows' total.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only the width matters; rows start at the top padding whatever this view's height is.
        place(r - l, true)
    }

    interface OnTagItemClickListener {
        fun OnTagItemClick(position: Int)
        fun OnTagItemLongClick(position: Int)
    }
}
