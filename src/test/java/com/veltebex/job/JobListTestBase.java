package com.veltebex.job;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the job list screens, whose first load is posted with a delay. */
public abstract class JobListTestBase extends ServerTestBase {
    /** Like waitFor, but moves the main looper's clock on so that delayed posts run. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether a pull-to-refresh frame's header still says that it is refreshing. */
    protected static boolean refreshing(View frame) {
        return ((TextView) ((ViewGroup) frame).getChildAt(0)).getText().toString().equals("正在刷新...");
    }

    /** Sends the requests that the action starts to a closed port, until the first of them has failed. */
    protected void failing(Runnable action) throws Exception {
        String domain = F.INSTANCE.getDomain();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.request_failed);
        ShadowToast.reset();
        F.INSTANCE.setDomain("http://127.0.0.1:1");
        try {
            action.run();
            await(() -> failed.equals(lastToast()));
        } finally {
            F.INSTANCE.setDomain(domain);
        }
    }

    /** Lets the load-more at the end of the list fail, then scrolls back to the top. */
    protected void failLoadMore(RecyclerView rv) throws Exception {
        failing(() -> rv.scrollToPosition(count(rv) - 1));
        rv.scrollToPosition(0);
        settle();
    }

    /** Drags the content of a pull-to-refresh frame down far and lets go. */
    protected static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_UP, 900}};
        for (int[] m : moves) frame.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
    }
}
