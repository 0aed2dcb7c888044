package com.veltebex.job.common.dialog;

/**
 * Called when the single button of a hint dialog is pressed.
 */
public interface OnHintListener {
    void onHint();
}
