/*
 * Robolectric tests of app start-up and the main screen. They check the values set up once the
 * application exists, the splash countdown that opens MainActivity, the skip control, switching
 * between bottom tabs with back handling, and the press-back-twice rule for leaving the index tab.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.StartActivity;
import com.veltebex.job.fragment.DiscoveryFragment;
import com.veltebex.job.fragment.IndexFragment;
import com.veltebex.job.fragment.JobsFragment;
import com.veltebex.job.fragment.MsgFragment;
import com.veltebex.job.fragment.MineFragment;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartAndMainTest extends ServerTestBase {

    @Test
    public void appStartInitialisesAndCountdownOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At start-up the domain comes from the test_domain string resource, and the download and
        // image folders already exist on disk.
        assertEquals(app.getString(R.string.test_domain), F.INSTANCE.getDomain());
        assertTrue(new File(F.INSTANCE.getDownloadFolder()).isDirectory());
        assertTrue(new File(F.INSTANCE.getImageFolder()).isDirectory());
        Map<String, String> headers = F.INSTANCE.getMHeaders();
        // The request headers carry the app's version code 1 and version name 1.0.0, so other
        // tests can compare server versions against code 1.
        assertEquals("1", headers.get("ClientVersionCode"));
        assertEquals("1.0.0", headers.get("ClientVersion"));
        assertTrue(headers.get("DeviceSystem").startsWith("Android "));
        assertFalse(F.INSTANCE.isLogin());

        // The countdown text starts at 5s and goes down one step per tick.
        StartActivity start = launch(StartActivity.class, new Intent());
        TextView sec = start.findViewById(R.id.start_tv_skip_sec);
        assertEquals("5s", sec.getText().toString());
        waitFor(() -> "4s".equals(sec.getText().toString()));
        // After the first tick nothing has been started yet, so MainActivity opens only when the
        // count runs out.
        assertEquals(null, nextStarted(start));
        waitFor(start::isFinishing);
        // When StartActivity finishes, the text shows 0s, and exactly one MainActivity intent
        // follows; the second null check rules out a duplicate launch.
        assertEquals("0s", sec.getText().toString());
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        assertEquals(null, nextStarted(start));
    }

    @Test
    public void skipOpensMainAtOnce() {
        StartActivity start = launch(StartActivity.class, new Intent());
        // Back is ignored on the splash screen: the activity keeps running until skip or the
        // countdown ends.
        start.onBackPressed();
        assertFalse(start.isFinishing());
        start.findViewById(R.id.start_ll_skip).performClick();
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragmentsAndBackReturnsToIndex() {
        MainActivity main = launch(MainActivity.class, new Intent());
        assertTrue(shown(main) instanceof IndexFragment);
        main.findViewById(R.id.main_tab_discovery).performClick();
        assertTrue(shown(main) instanceof DiscoveryFragment);
        main.findViewById(R.id.main_tab_mine).performClick();
        Fragment mine = shown(main);
        assertTrue(mine instanceof MineFragment);
        main.findViewById(R.id.main_tab_discovery).performClick();
        main.findViewById(R.id.main_tab_mine).performClick();
        // Coming back to the mine tab shows the same fragment object, so tab fragments are kept,
        // not rebuilt.
        assertEquals(mine, shown(main));

        // From any other tab, back returns to the index tab and does not leave the activity.
        main.onBackPressed();
        assertTrue(shown(main) instanceof IndexFragment);
        main.findViewById(R.id.main_tab_jobs).performClick();
        assertTrue(shown(main) instanceof JobsFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof IndexFragment);
        main.findViewById(R.id.main_tab_msg).performClick();
        assertTrue(shown(main) instanceof MsgFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof IndexFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceOnIndexExitsOnceWarns() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent());
        // The first back on the index tab only shows the press-again toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), lastToast());
        assertFalse(main.isFinishing());
        // After a 2.3 s pause the first press no longer counts, so the next back warns again. The
        // third back, right after it, finishes the activity, which means the exit window is
        // shorter than 2300 ms.
        Thread.sleep(2300);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
