// Stand-in for Baidu Mobile Statistics' StatService, written for this project from its callers: analytics that do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void autoTrace(Context context, boolean trackActivities, boolean trackWebViews) {
    }
}
