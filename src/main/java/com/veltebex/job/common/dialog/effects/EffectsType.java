/*
 * Provides two entrance animations of 300 ms each. FadeIn goes from transparent to opaque;
 * SlideBottom rises from one display height below to its place.
 */
package com.veltebex.job.common.dialog.effects;

import android.view.View;

/**
 * Entrance animations for a dialog's main view.
 */
public enum EffectsType {
    FadeIn, SlideBottom;

    private static final long DURATION = 300;

    public void start(View view) {
        if (this == FadeIn) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(DURATION).start();
        } else {
            // Any constant other than FadeIn slides. Starting a full display height down places
            // the view off screen.
            view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels);
            view.animate().translationY(0f).setDuration(DURATION).start();
        }
    }
}
