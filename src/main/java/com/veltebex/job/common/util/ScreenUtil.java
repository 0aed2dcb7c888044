/*
 * Reads the current display's width and height in pixels from the context's resources.
 */
package com.veltebex.job.common.util;

import android.content.Context;

public class ScreenUtil {

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
