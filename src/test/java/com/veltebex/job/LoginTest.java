/*
 * Tests login by SMS code and the mine tab. The first test checks phone and code validation
 * through toasts and logs in with the code the test server last issued. It then rebuilds the
 * client session from stored preferences and checks the mine tab and the prefilled phone. The
 * second test checks which mine tab buttons lead to login when logged out, and which screens,
 * labels and sign they show once logged in.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;
import com.veltebex.job.activity.AboutUsActivity;
import com.veltebex.job.activity.CollectionActivity;
import com.veltebex.job.activity.CooperationActivity;
import com.veltebex.job.activity.FeedbackActivity;
import com.veltebex.job.activity.LoginActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.MyJobsActivity;
import com.veltebex.job.activity.MyResumeActivity;
import com.veltebex.job.activity.SettingActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.veltebex.job.model.User;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {
    private static final String MOBILE = "13912345678";

    /**
     * Enters the mobile, asks for a code and waits for the given toast, then clears the toasts so
     * the next wait cannot match this one.
     */
    private void tryCode(LoginActivity a, String mobile, String toast) throws Exception {
        ((EditText) a.findViewById(R.id.login_et_phone)).setText(mobile);
        a.findViewById(R.id.login_btn_get_captcha).performClick();
        waitFor(() -> toast.equals(lastToast()));
        ShadowToast.reset();
    }

    @Test
    public void loginWithCodeSurvivesRestartAndShowsOnMineTab() throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        tryCode(a, "", "请输入手机号");
        tryCode(a, "12345678901", "请输入正确的手机号");
        // An invalid number is rejected before any request, so the server holds no code for it.
        assertNull(server.lastCode("12345678901"));
        tryCode(a, MOBILE, "验证码发送成功");
        // After a code is sent, the request button stays disabled.
        assertFalse(a.findViewById(R.id.login_btn_get_captcha).isEnabled());

        EditText code = a.findViewById(R.id.login_et_captcha);
        a.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入验证码", lastToast());
        String right = server.lastCode(MOBILE);
        // Picks whichever of two six-digit codes differs from the issued one, so this attempt is
        // always wrong and must leave the user logged out.
        code.setText(right.equals("000000") ? "000001" : "000000");
        a.findViewById(R.id.login_btn_login).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(F.INSTANCE.isLogin());

        code.setText(right);
        a.findViewById(R.id.login_btn_login).performClick();
        waitFor(a::isFinishing);
        assertTrue(F.INSTANCE.isLogin());

        // a new process: fresh user and headers, then init from the same preferences
        F.INSTANCE.setMUser(new User());
        F.INSTANCE.getMHeaders().clear();
        F.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertTrue(F.INSTANCE.isLogin());
        assertEquals(MOBILE, F.INSTANCE.getMUser().getPhone());
        // After init, a server call that carries only the headers rebuilt from preferences is
        // checked for a c of 0.
        assertTrue(post("account/get/user").contains("\"c\":0"));

        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_mine).performClick();
        settle();
        TextView name = main.findViewById(R.id.mine_btn_login);
        // The mine tab names the user by the last four digits: substring(7) of 13912345678 is
        // 5678.
        assertEquals("用户" + MOBILE.substring(7), name.getText().toString());
        LoginActivity again = launch(LoginActivity.class, new Intent());
        // A second login screen comes prefilled with the stored phone, read without separators
        // through getNumber.
        assertEquals(MOBILE, ((com.veltebex.job.common.view.numberseparateedittext.NumberSeparateEditText)
                again.findViewById(R.id.login_et_phone)).getNumber());
    }

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return nextStarted(main);
    }

    private void opens(MainActivity main, int id, Class<?> cls) {
        assertEquals(cls.getName(), click(main, id).getComponent().getClassName());
    }

    @Test
    public void mineTabShowsUserAndOpensScreensOrLogin() throws Exception {
        // Built through an ActivityController so that pause and resume can be driven later to
        // refresh the tab after login.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        settle();
        // Logged out, the name label is empty and each of these six buttons starts the login
        // screen.
        assertEquals("", ((TextView) main.findViewById(R.id.mine_btn_login)).getText().toString());
        for (int id : new int[]{R.id.mine_btn_complet_resume, R.id.mine_btn_registered, R.id.mine_btn_accepted,
                R.id.mine_btn_completed, R.id.mine_btn_collection, R.id.mine_btn_feedback}) {
            opens(main, id, LoginActivity.class);
        }
        // These open their own screens without a login; both settings buttons lead to the same
        // screen.
        opens(main, R.id.mine_btn_cooperation, CooperationActivity.class);
        opens(main, R.id.mine_btn_about_us, AboutUsActivity.class);
        opens(main, R.id.mine_btn_set, SettingActivity.class);
        opens(main, R.id.mine_btn_setting, SettingActivity.class);

        login(MOBILE);
        post("account/user/save", "sign", "肯吃苦", "label_ids", "3,6");
        // The sign and label ids saved on the server reach the tab only on resume; two ids fill
        // labels 1 and 2 and hide label 3.
        c.pause().resume();
        TextView label2 = main.findViewById(R.id.mine_tv_label_2);
        waitFor(() -> "英语好".equals(label2.getText().toString()));
        assertEquals("有责任心", ((TextView) main.findViewById(R.id.mine_tv_label_1)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mine_tv_label_3).getVisibility());
        assertEquals("肯吃苦", ((TextView) main.findViewById(R.id.mine_tv_sign)).getText().toString());
        opens(main, R.id.mine_btn_complet_resume, MyResumeActivity.class);
        opens(main, R.id.mine_btn_collection, CollectionActivity.class);
        opens(main, R.id.mine_btn_feedback, FeedbackActivity.class);
        Intent jobs = click(main, R.id.mine_btn_accepted);
        assertEquals(MyJobsActivity.class.getName(), jobs.getComponent().getClassName());
        // The accepted button opens the jobs screen at position 1 through the my_jobs_pos extra.
        assertEquals(1, jobs.getIntExtra("my_jobs_pos", -1));
    }
}
