/*
 * Drives the messages tab of the main screen against the test server: the chat, invitation and
 * notice lists, the message detail screen, and asking again for a page that failed. Each test
 * first sets up server state through post as a logged-in user, then launches the screen and waits
 * on row counts. MsgFragment adds its child list fragments in the order their tabs are first
 * opened, so the index given to getFragments depends on which tabs a test has already visited.
 */
package com.veltebex.job;

import static com.veltebex.job.JobDetailTest.clip;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.MsgDetailActivity;
import com.veltebex.job.fragment.MsgFragment;
import org.junit.Test;

public class MessagesTest extends JobListTestBase {

    /**
     * The chat, invitation and notice fragments all lay their rows out in a list with the same id,
     * so one lookup serves all three.
     */
    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.msg_rv_msgs);
    }

    private static String title(RecyclerView rv, int pos) {
        return text(row(rv, pos), R.id.item_msg_tv_content);
    }

    @Test
    public void chatInvitesAndNoticesListAndOpenDetail() throws Exception {
        login("13900000021");
        post("account/job/save", "name", "张三", "gender", "1");
        post("account/hide", "hide", "0");
        post("job/apply/create", "job_id", "1", "apply", "1");
        MainActivity main = launch(MainActivity.class, new Intent());
        MsgFragment msg = tab(main, R.id.main_tab_msg, MsgFragment.class);
        // The chat list is the first child fragment, added when the messages tab opens.
        RecyclerView chat = list(msg.getChildFragmentManager().getFragments().get(0));
        await(() -> count(chat) == 1);
        assertEquals("感谢您报名【商场传单派发】", title(chat, 0));

        msg.getView().findViewById(R.id.msg_btn_invitation).performClick();
        settle();
        // Opening invitations adds the second child fragment, hence index 1.
        RecyclerView invites = list(msg.getChildFragmentManager().getFragments().get(1));
        await(() -> count(invites) == 9);

        msg.getView().findViewById(R.id.msg_rl_notification).performClick();
        settle();
        // Notices are the third tab opened in this test, so they sit at index 2; in the retry test
        // below they are at index 1.
        RecyclerView notices = list(msg.getChildFragmentManager().getFragments().get(2));
        await(() -> count(notices) == 1);
        row(notices, 0).performClick();
        Intent next = nextStarted(main);
        assertEquals(MsgDetailActivity.class.getName(), next.getComponent().getClassName());
        // The notice points at the job applied for above, job 1.
        assertEquals(1, next.getLongExtra("job_id", 0));
    }

    @Test
    public void msgDetailShowsJobAndCopiesContact() throws Exception {
        // Job 8 is opened directly and without a login; the copied contact is read back through
        // JobDetailTest's clipboard helper.
        MsgDetailActivity a = launch(MsgDetailActivity.class, new Intent().putExtra("job_id", 8L));
        waitFor(() -> JobDetailTest.text(a, R.id.msg_detail_tv_job_name).equals("手机卖场导购"));
        assertEquals("云帆信息技术有限公司", JobDetailTest.text(a, R.id.msg_detail_tv_title));
        a.findViewById(R.id.msg_detail_btn_copy).performClick();
        waitFor(() -> "复制成功".equals(lastToast()));
        assertEquals("10000008", clip());
    }

    @Test
    public void chatAndNoticesAskForAFailedPageAgain() throws Exception {
        login("13900000022");
        // Eleven applications are one more than the ten rows a first page holds, so the chat list
        // needs a second page.
        for (int id = 1; id <= 11; id++) post("job/apply/create", "job_id", "" + id, "apply", "1");
        MainActivity main = launch(MainActivity.class, new Intent());
        MsgFragment msg = tab(main, R.id.main_tab_msg, MsgFragment.class);
        RecyclerView chat = list(msg.getChildFragmentManager().getFragments().get(0));
        await(() -> count(chat) == 10);
        // Once the next-page request has been made to fail, scrolling to the last row asks for
        // that page again; a count of 11 shows the request was sent again.
        failLoadMore(chat);
        chat.scrollToPosition(9);
        await(() -> count(chat) == 11);

        msg.getView().findViewById(R.id.msg_rl_notification).performClick();
        settle();
        // Invitations are never opened in this test, so notices are the second child fragment.
        RecyclerView notices = list(msg.getChildFragmentManager().getFragments().get(1));
        await(() -> count(notices) == 10);
        failLoadMore(notices);
        notices.scrollToPosition(9);
        // The second page of notices takes the list from 10 rows to 16.
        await(() -> count(notices) == 16);
    }
}
