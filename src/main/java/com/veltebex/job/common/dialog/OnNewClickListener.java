package com.veltebex.job.common.dialog;

/**
 * Clicks on the left and right buttons of a two-button dialog.
 */
public interface OnNewClickListener {
    void onLeftClick();

    void onRightClick();
}
