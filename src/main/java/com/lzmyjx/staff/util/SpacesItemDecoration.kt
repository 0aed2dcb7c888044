/*
 * Gives each RecyclerView item the same left, right and bottom offsets, read from the map by the
 * companion keys. A missing key gives 0, so a map holding only BOTTOM_DECORATION to 10 spaces the
 * items 10 px apart vertically.
 */
package com.lzmyjx.staff.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 条目间距, 每边的像素值按键从 map 中取, 没有的边为 0
 */
class SpacesItemDecoration(private val mSpaceMap: HashMap<Int, Int>) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = mSpaceMap[LEFT_DECORATION] ?: 0
        outRect.right = mSpaceMap[RIGHT_DECORATION] ?: 0
        outRect.bottom = mSpaceMap[BOTTOM_DECORATION] ?: 0
    }

    companion object {
        const val LEFT_DECORATION = 0
        const val RIGHT_DECORATION = 1
        const val BOTTOM_DECORATION = 2
    }
}
