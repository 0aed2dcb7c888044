package com.veltebex.job.common.view.cptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PtrFrameLayout with a text header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private final TextView mTitle;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(Color.GRAY);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTitle.setPadding(0, padding, 0, padding);
        onPositionChange(false, false);
        setHeaderView(mTitle);
    }

    @Override
    protected void onPositionChange(boolean refreshing, boolean overHeader) {
        mTitle.setText(refreshing ? "正在刷新..." : overHeader ? "释放立即刷新" : "下拉刷新");
    }
}
