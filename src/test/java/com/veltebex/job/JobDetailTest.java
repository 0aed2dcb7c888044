/*
 * Tests the job detail and company detail screens against the test server. It covers what a job
 * shows and where its similar jobs and its company lead. It checks how collect and apply behave
 * when logged out, logged in, or with a hidden resume, and how like, transmit and copy-contact
 * change the counters and the clipboard. Each test opens a screen by job or company id and waits
 * for its content view to become visible before reading text.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.veltebex.job.activity.CollectionActivity;
import com.veltebex.job.activity.CompanyDetailActivity;
import com.veltebex.job.activity.FillResumeActivity;
import com.veltebex.job.activity.JobDetailActivity;
import com.veltebex.job.activity.LoginActivity;
import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class JobDetailTest extends JobListTestBase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads a TextView of an activity by id; it overloads the base class's text, which reads from
     * a row view.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Text of the first item of the clipboard's primary clip, which is where the copy actions put
     * the contact.
     */
    static String clip() {
        return ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /**
     * Launches the detail for a job id passed as the job_id long extra and returns once the
     * content layout is visible; it uses waitFor, which does not move the main looper clock on as
     * await does.
     */
    JobDetailActivity open(long id) throws Exception {
        JobDetailActivity a = launch(JobDetailActivity.class, new Intent().putExtra("job_id", id));
        View content = a.findViewById(R.id.job_detail_ll_content);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void detailShowsJobAndOpensSimilarJobAndCompany() throws Exception {
        JobDetailActivity a = open(4);
        assertEquals("餐厅服务员", text(a, R.id.job_detail_tv_name));
        assertEquals("鲜丰餐饮管理有限公司", text(a, R.id.job_detail_tv_company_name));
        assertEquals("手机号13800000004", text(a, R.id.job_detail_tv_contact));

        // Row 1 of the similar jobs list opens job 6, and the company row passes the company id c1
        // as a string extra.
        row(a.findViewById(R.id.job_detail_rv_like), 1).performClick();
        Intent next = nextStarted(a);
        assertEquals(JobDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getLongExtra("job_id", 0));

        a.findViewById(R.id.job_detail_ll_company).performClick();
        next = nextStarted(a);
        assertEquals(CompanyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("company_id"));
    }

    @Test
    public void loggedOutCollectAndApplyGoToLogin() throws Exception {
        JobDetailActivity a = open(4);
        // Without a login, both collect and apply start the login screen instead of acting.
        a.findViewById(R.id.job_detail_ll_collect).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        a.findViewById(R.id.job_detail_btn_register).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void collectTogglesAndRefreshesCollectionList() throws Exception {
        login("13900000001");
        CollectionActivity list = launch(CollectionActivity.class, new Intent());
        RecyclerView rv = list.findViewById(R.id.collection_rv_collection);
        // The collection screen stays open while the detail screen collects, so its list going
        // from empty to 1 and back to 0 shows that it refreshes without being relaunched.
        await(() -> list.findViewById(R.id.collection_ll_empty).getVisibility() == View.VISIBLE);

        JobDetailActivity a = open(4);
        a.findViewById(R.id.job_detail_ll_collect).performClick();
        waitFor(() -> text(a, R.id.job_detail_tv_collect).equals("已收藏"));
        waitFor(() -> count(rv) == 1);

        a.findViewById(R.id.job_detail_ll_collect).performClick();
        waitFor(() -> text(a, R.id.job_detail_tv_collect).equals("收藏"));
        waitFor(() -> count(rv) == 0);
        // The default EventBus is process-wide; unregistering the collection screen keeps it from
        // receiving events posted by later tests.
        EventBus.getDefault().unregister(list);
    }

    @Test
    public void hiddenResumeAsksToFillIt() throws Exception {
        login("13900000002");
        JobDetailActivity a = open(4);
        a.findViewById(R.id.job_detail_btn_register).performClick();
        // For this user, apply raises an alert, and its positive button leads to the resume form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(FillResumeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void applyShowsSuccessAndCopiesContactOnceOnly() throws Exception {
        login("13900000003");
        // This user's resume is unhidden on the server and the login is repeated, so apply now
        // shows the confirm dialog with the job's name rather than the resume prompt.
        post("account/hide", "hide", "0");
        login("13900000003");
        JobDetailActivity a = open(4);
        a.findViewById(R.id.job_detail_btn_register).performClick();
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals("餐厅服务员", ((TextView) apply.findViewById(R.id.register_confirm_tv_name)).getText().toString());
        apply.findViewById(R.id.register_confirm_btn_register).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.apply_success_btn_next) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.apply_success_btn_next).performClick();
        // Next on the success dialog copies the job's contact number, and the job then appears in
        // the server's apply list.
        waitFor(() -> "复制成功".equals(lastToast()));
        assertEquals("13800000004", clip());
        assertTrue(post("job/apply/list").contains("餐厅服务员"));

        // A second apply to the same job ends in the already-applied toast rather than a success
        // dialog.
        a.findViewById(R.id.job_detail_btn_register).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.register_confirm_btn_register).performClick();
        waitFor(() -> "您已报名该兼职".equals(lastToast()));
    }

    @Test
    public void loveAndTransmitCountAndCopyContact() throws Exception {
        JobDetailActivity a = open(5);
        // Counters are read first so each wait can look for the old value plus one.
        int good = Integer.parseInt(text(a, R.id.item_job_good));
        int transmit = Integer.parseInt(text(a, R.id.item_job_transmit));
        a.findViewById(R.id.img_job_heart).performClick();
        waitFor(() -> text(a, R.id.item_job_good).equals(String.valueOf(good + 1)));
        a.findViewById(R.id.item_job_transmit).performClick();
        waitFor(() -> text(a, R.id.item_job_transmit).equals(String.valueOf(transmit + 1)));
        assertEquals("转发成功", lastToast());

        a.findViewById(R.id.job_detail_btn_copy_contact).performClick();
        // For job 5 the copied contact is a text handle rather than a phone number.
        assertEquals("xianfeng_cafe", clip());
        assertEquals("复制成功", lastToast());
    }

    @Test
    public void companyDetailShows() throws Exception {
        CompanyDetailActivity a = launch(CompanyDetailActivity.class, new Intent().putExtra("company_id", "c1"));
        View content = a.findViewById(R.id.company_detail_sv_content);
        // Once the scroll content is visible, the screen shows the company's name, operating
        // status and credit code.
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("鲜丰餐饮管理有限公司", text(a, R.id.company_detail_tv_name));
        assertEquals("在营", text(a, R.id.company_detail_tv_jyzt));
        assertEquals("91110000MA0000001X", text(a, R.id.company_detail_tv_tyshxydm));
    }
}
