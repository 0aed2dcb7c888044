/*
 * Tests the two request failures every screen relies on: a token the server has dropped, and a
 * server that is not running. The collection screen is used as a screen that sends a request as
 * soon as it starts. The last test checks that the main screen's optimize and discovery tabs stop
 * refreshing when their first load fails.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import com.veltebex.job.activity.CollectionActivity;
import com.veltebex.job.activity.LoginActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.fragment.DiscoveryFragment;
import jobserver.JobServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The paths every screen's requests rest on: a login the server no longer knows, and no server. */
public class RequestTest extends JobListTestBase {
    @Test
    public void expiredLoginLogsOutAndOpensLogin() throws Exception {
        login("13900000009");
        // Logging out on the server makes the token the app still holds unknown there.
        post("account/logout");
        CollectionActivity a = launch(CollectionActivity.class, null);
        await(() -> !F.INSTANCE.isLogin());
        assertFalse(F.INSTANCE.getMHeaders().containsKey("AuthToken"));
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void noServerGivesRequestFailed() throws Exception {
        login("13900000009");
        failing(() -> launch(CollectionActivity.class, null));
    }

    @Test
    public void failedFirstLoadsOfIndexAndDiscoveryEndTheirRefresh() throws Exception {
        server.stop();
        try {
            MainActivity main = launch(MainActivity.class, null);
            // The optimize list's parent is the view whose refreshing state is checked.
            View optimize = (View) main.findViewById(R.id.optimize_rv_jobs).getParent();
            View discovery = tab(main, R.id.main_tab_discovery, DiscoveryFragment.class)
                    .requireView().findViewById(R.id.ptr_frame_layout);
            await(() -> ShadowToast.shownToastCount() >= 4);
            settle();
            assertFalse(refreshing(optimize));
            assertFalse(refreshing(discovery));
        } finally {
            // The base class stops the server after every test, so the server is started again on
            // the same port before that stop runs.
            server = JobServer.start(8090);
        }
    }
}
