/*
 * Tests the jobs tab of the main screen. Each time tab shows a child page that lists only jobs of
 * its period. The filter popup narrows the default page, keeps its choices from one opening to the
 * next, and can reset them. Child pages are found by their job_time argument, and each filter
 * opening is waited for as a popup distinct from the one before it.
 */
package com.veltebex.job;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.fragment.JobFragment;
import com.veltebex.job.fragment.JobsFragment;
import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.RuntimeEnvironment;

/** The jobs tab: time tabs and the filter popup. */
public class JobsTabTest extends JobListTestBase {
    private MainActivity main;
    private JobsFragment jobs;
    private View tab;

    private void showJobsTab() {
        main = launch(MainActivity.class, null);
        jobs = tab(main, R.id.main_tab_jobs, JobsFragment.class);
        tab = jobs.requireView();
    }

    /** The list of the page whose job_time is time. */
    private RecyclerView page(int time) {
        // Only a JobFragment whose job_time equals time and whose view exists counts; a missing
        // argument reads as -1, which none of the times used here match, and null is returned
        // until the page is created.
        for (Fragment f : jobs.getChildFragmentManager().getFragments()) {
            if (f instanceof JobFragment && f.getArguments().getInt("job_time", -1) == time && f.getView() != null) {
                return f.requireView().findViewById(R.id.job_rv_jobs);
            }
        }
        return null;
    }

    /**
     * Waits for page time to hold n jobs, then checks that the time label of every row equals
     * name.
     */
    private void expectTimes(int time, int n, String name) throws Exception {
        await(() -> page(time) != null && count(page(time)) == n);
        for (int i = 0; i < n; i++) assertEquals(name, text(row(page(time), i), R.id.item_job_time));
    }

    @Test
    public void timeTabsListJobsOfTheirPeriod() throws Exception {
        showJobsTab();
        // The default page 0 shows 10 jobs; the weekend button brings up page 3 with 4 jobs, and
        // the long period button brings up page 2 with 5.
        await(() -> page(0) != null && count(page(0)) == 10);
        tab.findViewById(R.id.jobs_rb_weekend).performClick();
        expectTimes(3, 4, "周末");
        tab.findViewById(R.id.jobs_rb_long_period).performClick();
        expectTimes(2, 5, "长期");
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void pick(View filter, int rvId, int position) throws Exception {
        RecyclerView rv = filter.findViewById(rvId);
        // Waits for the option's view holder, because the filter lists fill after the popup shows.
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the filter popup from the tab's button, as a new popup each time. */
    private View openFilter(PopupWindow before) throws Exception {
        tab.findViewById(R.id.jobs_btn_filter).performClick();
        // Requiring a popup other than before keeps a closed earlier popup from passing the wait;
        // 6 type, 4 settle and 3 gender options mark it as loaded.
        await(() -> latestPopup() != before && latestPopup().isShowing());
        View filter = latestPopup().getContentView();
        await(() -> count(filter.findViewById(R.id.job_filter_rv_type)) == 6
                && count(filter.findViewById(R.id.job_filter_rv_settle)) == 4
                && count(filter.findViewById(R.id.job_filter_rv_gender)) == 3);
        return filter;
    }

    /** The position of the option that a filter group highlights, or -1. */
    private static int highlighted(View filter, int rvId) {
        RecyclerView rv = filter.findViewById(rvId);
        for (int i = 0; i < count(rv); i++) {
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            TextView name = vh == null ? null : vh.itemView.findViewById(R.id.item_option_filter_tv_name);
            // An option counts as highlighted when its name text has exactly this color; positions
            // without a bound holder are skipped.
            if (name != null && name.getCurrentTextColor() == 0xFF01A6FF) return i;
        }
        return -1;
    }

    private void confirm(View filter) {
        filter.findViewById(R.id.job_filter_btn_confirm).performClick();
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void filtersConfirmAndReset() throws Exception {
        showJobsTab();
        await(() -> page(0) != null && count(page(0)) == 10);
        View filter = openFilter(null);
        pick(filter, R.id.job_filter_rv_type, 1);
        pick(filter, R.id.job_filter_rv_settle, 1);
        confirm(filter);
        // Type 1 and settle 1 together leave one job.
        await(() -> count(page(0)) == 1);
        assertEquals("寒暑假咖啡店店员", text(row(page(0), 0), R.id.item_job_tv_name));

        filter = openFilter(latestPopup());
        // Only gender is picked this time, yet the list empties, so the earlier type and settle
        // choices carried over into the new popup.
        pick(filter, R.id.job_filter_rv_gender, 1);
        confirm(filter);
        await(() -> count(page(0)) == 0);
        // The empty view sits two levels above the list, in the page's own layout.
        View empty = ((View) page(0).getParent().getParent()).findViewById(R.id.job_ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        View last = openFilter(latestPopup());
        last.findViewById(R.id.job_filter_btn_reset).performClick();
        for (int rv : new int[]{R.id.job_filter_rv_type, R.id.job_filter_rv_settle, R.id.job_filter_rv_gender}) {
            // Reset moves each group's highlight back to its first option; confirming then
            // restores all 10 jobs and hides the empty view.
            await(() -> highlighted(last, rv) == 0);
        }
        confirm(last);
        await(() -> count(page(0)) == 10);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
