package com.veltebex.job.common.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    /**
     * Sets the status bar colour, darkened towards black by alpha (0 keeps the colour, 255 is black).
     */
    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        Window window = prepare(activity);
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(statusColor) * a + 0.5);
        int green = (int) (Color.green(statusColor) * a + 0.5);
        int blue = (int) (Color.blue(statusColor) * a + 0.5);
        window.setStatusBarColor(Color.rgb(red, green, blue));
    }

    /**
     * Lets the content draw under the status bar; its background is transparent when
     * hideStatusBarBackground is true, otherwise a light shade.
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = prepare(activity);
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons, for light backgrounds.
     */
    public static void changeToLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static Window prepare(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }
}
