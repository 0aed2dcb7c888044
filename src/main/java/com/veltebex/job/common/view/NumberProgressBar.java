package com.veltebex.job.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar (0..100) with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        int reached = Color.rgb(66, 145, 241);
        mReachedPaint.setColor(reached);
        mReachedPaint.setStrokeWidth(2 * mDensity);
        mUnreachedPaint.setColor(Color.rgb(204, 204, 204));
        mUnreachedPaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(reached);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTextPaint.descent() - mTextPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float gap = 3 * mDensity;
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float reachedEnd = left + (right - left - textWidth - 2 * gap) * mProgress / MAX;
        if (mProgress > 0) canvas.drawLine(left, centerY, reachedEnd, centerY, mReachedPaint);
        float textStart = mProgress > 0 ? reachedEnd + gap : left;
        canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + gap;
        if (unreachedStart < right) canvas.drawLine(unreachedStart, centerY, right, centerY, mUnreachedPaint);
    }
}
