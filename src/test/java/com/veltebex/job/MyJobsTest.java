/*
 * Checks the collection screen and the my-jobs tabs against the test server. Each test sets up
 * collections or applications through post, launches the screen, and waits until its lists reach
 * the row counts that data gives. It then acts on rows and checks the list and, where shown, the
 * server. The my-jobs tab fragments are told apart by their job_apply argument: 0 registered, 1
 * accepted, 2 completed.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veltebex.job.activity.CollectionActivity;
import com.veltebex.job.activity.JobDetailActivity;
import com.veltebex.job.activity.MyJobsActivity;
import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyJobsTest extends JobListTestBase {

    @Test
    public void collectionPagesOpensAndDeletes() throws Exception {
        login("13900000011");
        // Eleven collected jobs are one more than a first page of ten.
        for (int id = 1; id <= 11; id++) post("job/collect/create", "job_id", "" + id, "isCollect", "1");
        CollectionActivity a = launch(CollectionActivity.class, new Intent());
        // Takes the activity off the default EventBus, so it receives no bus events while the test
        // runs.
        EventBus.getDefault().unregister(a);
        RecyclerView rv = a.findViewById(R.id.collection_rv_collection);
        await(() -> count(rv) == 10);
        // Asking for row 9, the last row of the first page, is enough for the list to load page
        // two; the count of 11 then shows it.
        row(rv, 9);
        waitFor(() -> count(rv) == 11);

        row(rv, 0).performClick();
        Intent next = nextStarted(a);
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getLongExtra("job_id", 0) > 0);

        String name = text(row(rv, 0), R.id.item_collection_tv_name);
        row(rv, 0).findViewById(R.id.item_collection_btn_del).performClick();
        // Deleting asks for confirmation first; the row goes only after the positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(rv) == 10);
        // A page size of 20 fetches every remaining collection at once, so the deleted name's
        // absence is checked over all of them.
        String list = post("job/collect/list", "Size", "20");
        assertFalse(list.contains(name));
        assertTrue(list.contains("\"total\":10"));
    }

    /**
     * Returns the list of the tab fragment whose job_apply argument equals apply, or null when no
     * added fragment has that status.
     */
    private RecyclerView tab(MyJobsActivity a, int apply) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("job_apply") == apply) return f.getView().findViewById(R.id.my_jobs_rv_jobs);
        }
        return null;
    }

    private static String name(RecyclerView rv, int pos) {
        return text(row(rv, pos), R.id.item_job_tv_name);
    }

    @Test
    public void tabsListByStatusAndCancelConfirmAct() throws Exception {
        login("13900000012");
        post("job/apply/create", "job_id", "1", "apply", "1");
        post("job/apply/create", "job_id", "4", "apply", "1");
        MyJobsActivity a = launch(MyJobsActivity.class, new Intent());
        // Job 1 lands in the registered tab and job 4 in the accepted tab, as the two name checks
        // below show.
        RecyclerView registered = tab(a, 0), accepted = tab(a, 1);
        await(() -> count(registered) == 1 && count(accepted) == 1);
        assertEquals("商场传单派发", name(registered, 0));
        assertEquals("餐厅服务员", name(accepted, 0));

        row(registered, 0).findViewById(R.id.item_my_jobs_btn_confirm_accept).performClick();
        // Confirming an application that has not been accepted only shows a toast and leaves the
        // row in place.
        waitFor(() -> "该报名尚未被录用".equals(lastToast()));
        row(registered, 0).findViewById(R.id.item_my_jobs_btn_cancel_register).performClick();
        waitFor(() -> count(registered) == 0);

        row(accepted, 0).findViewById(R.id.item_my_jobs_btn_confirm_accept).performClick();
        waitFor(() -> count(accepted) == 0);
        // Confirming moved the job out of the accepted tab; the completed tab, status 2, now lists
        // it.
        a.findViewById(R.id.my_obs_rb_complete).performClick();
        settle();
        RecyclerView completed = tab(a, 2);
        await(() -> count(completed) == 1);
        assertEquals("餐厅服务员", name(completed, 0));
    }

    @Test
    public void acceptedTabAsksForAFailedPageAgain() throws Exception {
        login("13900000013");
        // Of 18 applications, the accepted tab shows ten on its first page and 11 after its
        // second.
        for (int id = 1; id <= 18; id++) post("job/apply/create", "job_id", "" + id, "apply", "1");
        MyJobsActivity a = launch(MyJobsActivity.class, new Intent());
        RecyclerView accepted = tab(a, 1);
        await(() -> count(accepted) == 10);
        failLoadMore(accepted);
        accepted.scrollToPosition(9);
        await(() -> count(accepted) == 11);
    }
}
