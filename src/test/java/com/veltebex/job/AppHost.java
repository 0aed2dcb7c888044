package com.veltebex.job;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.StartActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host: Robolectric starts PTApplication and StartActivity against the job server on this
 * machine, opens each activity that is started, and prints which screen is shown, until MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("shown: " + activity.getClass().getSimpleName());
        while (!(activity instanceof MainActivity)) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) continue;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("shown: " + activity.getClass().getSimpleName());
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
