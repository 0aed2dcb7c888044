/*
 * Robolectric tests of the discovery tab, the weekly, editor and hot job lists, the job
 * classification screen and image caching when a row is bound again. They rely on inherited
 * helpers such as launch, await, settle, count, row, text, pull, nextStarted and failLoadMore, and
 * they wait on conditions through await. Every full list goes through checkList. It checks the
 * first page, paging to the end past a failed load-more, the end state, refreshing, opening a
 * detail and going back.
 */
package com.veltebex.job;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.veltebex.job.activity.DsEditorActivity;
import com.veltebex.job.activity.DsHotActivity;
import com.veltebex.job.activity.DsWeeklyActivity;
import com.veltebex.job.activity.JobClassificationActivity;
import com.veltebex.job.activity.JobDetailActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.common.view.cptr.PtrFrameLayout;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab, its three full lists, and the classification list. */
public class DiscoveryTest extends JobListTestBase {
    @Test
    public void discoveryShowsThreePreviewsThatOpenTheirScreens() throws Exception {
        // launch gets null as the intent, so MainActivity opens with no extras.
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.main_tab_discovery).performClick();
        int[] lists = {R.id.discovery_rv_weekly_list, R.id.discovery_rv_editor_recommend, R.id.discovery_rv_hot_jobs};
        // Waits until each of the three previews holds exactly three rows; a missing view counts
        // as not ready yet.
        await(() -> {
            for (int id : lists) if (main.findViewById(id) == null || count(main.findViewById(id)) != 3) return false;
            return true;
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.discovery_header_ll_content).getVisibility());
        RecyclerView hot = main.findViewById(R.id.discovery_rv_hot_jobs);
        // A row's view holder exists only after layout, so the click waits for it.
        await(() -> hot.findViewHolderForAdapterPosition(0) != null);
        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = nextStarted(main);
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        // getLongExtra returns 0 when job_id is absent, so a positive value shows the row passed
        // an id.
        assertTrue(detail.getLongExtra("job_id", 0) > 0);

        Class<?>[] screens = {DsWeeklyActivity.class, DsEditorActivity.class, DsHotActivity.class};
        int[] buttons = {R.id.discovery_btn_weekly_list, R.id.discovery_btn_editor_recommend, R.id.discovery_btn_hot_jobs};
        // Buttons and screens are paired by index, so the two arrays must stay in the same order.
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    /** Loads page 1, pages to the end past a failed load-more, refreshes back to page 1, and opens the first job. */
    private void checkList(Class<? extends Activity> cls, Intent intent, int rvId, int total) throws Exception {
        Activity a = launch(cls, intent);
        RecyclerView rv = a.findViewById(rvId);
        // The first page holds at most 10 rows, e.g. 5 for a 5-job list and 10 for an 18-job list.
        await(() -> count(rv) == Math.min(10, total));
        // A failed load-more is tried only when a second page exists.
        if (total > 10) failLoadMore(rv);
        // Scrolling to the last row asks for the next page; the list must then reach the full
        // total, e.g. 11 rows from pages of 10 and 1.
        rv.scrollToPosition(count(rv) - 1);
        await(() -> count(rv) == total);
        settle();
        // Scrolling to the end once more checks that no further rows arrive and that load-more is
        // switched off.
        rv.scrollToPosition(count(rv) - 1);
        settle();
        assertEquals(total, count(rv));
        assertFalse(((PtrFrameLayout) a.findViewById(R.id.ptr_frame_layout)).getLoadMoreEnable());
        // Refresh is checked only for lists with more than one page, where it must cut the count
        // back to the first 10.
        if (total > 10) {
            rv.scrollToPosition(0);
            // A pull refreshes only from the top, so the test waits until the list can't scroll
            // up.
            await(() -> !rv.canScrollVertically(-1));
            pull(a.findViewById(R.id.ptr_frame_layout));
            await(() -> count(rv) == 10);
        }
        row(rv, 0).performClick();
        Intent detail = nextStarted(a);
        // The class name is the assertion message, so a failure tells which screen broke.
        assertEquals(cls.getSimpleName(), JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().getLong("job_id") > 0);
        // The back button must finish the screen.
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void discoveryScreensLoadPageRefreshAndOpenDetail() throws Exception {
        // The totals 11, 5 and 18 cover a one-row second page, a single page and an eight-row
        // second page.
        checkList(DsWeeklyActivity.class, null, R.id.ds_weekly_rv_jobs, 11);
        checkList(DsEditorActivity.class, null, R.id.ds_editor_rv_jobs, 5);
        checkList(DsHotActivity.class, null, R.id.ds_hot_rv_jobs, 18);
    }

    /** Opens the classification of an entry under the index banner. */
    private static Intent classification(MainActivity main, int entry) {
        // Clicks an entry and returns the intent it started, which the caller then launches.
        main.findViewById(entry).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void classificationListsItsJobs() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        // The entries are used only once the header content is visible.
        await(() -> main.findViewById(R.id.optimize_header_ll_content).getVisibility() == View.VISIBLE);
        checkList(JobClassificationActivity.class, classification(main, R.id.optimize_header_tv_match),
                R.id.job_classification_rv_jobs, 18);

        Activity brand = launch(JobClassificationActivity.class, classification(main, R.id.optimize_header_tv_brand));
        RecyclerView rv = brand.findViewById(R.id.job_classification_rv_jobs);
        // The brand classification lists 5 jobs, fewer than one page.
        await(() -> count(rv) == 5);
        int[] entries = {R.id.optimize_header_tv_daily, R.id.optimize_header_tv_brand, R.id.optimize_header_tv_home,
                R.id.optimize_header_tv_urgent, R.id.optimize_header_tv_match};
        // Names follow the order of entries; each screen's title must match the entry that opened
        // it.
        String[] names = {"日结", "品牌", "宅家", "急聘", "匹配"};
        for (int i = 0; i < entries.length; i++) {
            Activity a = launch(JobClassificationActivity.class, classification(main, entries[i]));
            assertEquals(names[i], ((TextView) a.findViewById(R.id.job_classification_tv_name)).getText().toString());
        }

        Activity daily = launch(JobClassificationActivity.class, classification(main, R.id.optimize_header_tv_daily));
        RecyclerView dailyRv = daily.findViewById(R.id.job_classification_rv_jobs);
        // The daily classification has 7 jobs, and each row's settle text must read 日结.
        await(() -> count(dailyRv) == 7);
        for (int i = 0; i < 7; i++) assertEquals("日结", text(row(dailyRv, i), R.id.item_job_classification_tv_settle));
    }

    /** Whether the view shows a bitmap that the image loader holds in its memory cache. */
    private static boolean showsCachedImage(RoundedImageView img) {
        if (!(img.getDrawable() instanceof RoundedDrawable)) return false;
        Bitmap shown = ((RoundedDrawable) img.getDrawable()).getSourceBitmap();
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // Compares by identity, so only the very bitmap held in the cache counts, not an equal
        // copy.
        for (String key : cache.keys()) if (cache.get(key) == shown) return true;
        return false;
    }

    @Test
    public void weeklyRowBoundAgainKeepsItsCachedAdvertImage() throws Exception {
        // Lets the image loader download over the network in this test, so advert images can reach
        // the memory cache.
        ImageLoader.getInstance().denyNetworkDownloads(false);
        DsWeeklyActivity a = launch(DsWeeklyActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.ds_weekly_rv_jobs);
        await(() -> count(rv) == 10);
        // Waits until row 0 shows a cached image before scrolling it away.
        await(() -> showsCachedImage(row(rv, 0).findViewById(R.id.item_job_ds_weekly_img)));
        // Scrolling to row 9 and back makes row 0 bind again.
        rv.scrollToPosition(9);
        settle();
        rv.scrollToPosition(0);
        settle();
        // After the rebind, row 0 must still show a bitmap held in the cache.
        assertTrue(showsCachedImage(row(rv, 0).findViewById(R.id.item_job_ds_weekly_img)));
    }
}
