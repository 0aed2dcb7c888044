/*
 * Popup that fills the width, sizes its height to its content, takes focus and dismisses on an
 * outside touch, with a custom animation. On Android 7.0 only, showAsDropDown fixes the height to
 * the screen space below the anchor minus a y100 margin.
 */
package com.veltebex.job.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.veltebex.job.R

class FilterPopupWindow(context: Context) : PopupWindow(context) {
    private var mContext: Context = context

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background drawable is set together with outside-touch handling so that taps outside
        // the popup dismiss it.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        animationStyle = R.style.PopupWindowAnimation
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // 仅在 Android 7.0 上按锚点位置动态计算高度
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            val rectOut = Rect()
            anchor.getGlobalVisibleRect(rectOut)
            // For example, a 1920 px screen, an anchor bottom at 400 and a y100 of 100 px give a
            // height of 1420.
            height = anchor.resources.displayMetrics.heightPixels - rectOut.bottom - mContext.resources.getDimensionPixelSize(R.dimen.y100)
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }

}
