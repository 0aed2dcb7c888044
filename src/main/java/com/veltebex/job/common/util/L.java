package com.veltebex.job.common.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log wrapper that can be switched off as a whole.
 */
public class L {
    private static final String TAG = "L";
    private static boolean sEnabled = false;

    public static void enableLogging() {
        sEnabled = true;
    }

    public static void disableLogging() {
        sEnabled = false;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs a JSON object or array indented; other text is logged as it is.
     */
    public static void json(String json) {
        if (!sEnabled) return;
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            Log.e(TAG, "invalid json: " + e.getMessage());
        }
        Log.d(TAG, text);
    }
}
