/*
 * Exercises the settings screen and the pages it opens: hiding the resume, clearing the cache,
 * opening the app's permission settings, logout and account cancellation, feedback, and the text
 * and web pages. Actions that need a login send a logged-out user to the login screen first.
 * Confirmation dialogs are answered by clicking a button and idling the main looper, so the
 * click's work has run before the next check. Logout and cancellation share one flow, which also
 * checks the mine tab and the server after leaving settings.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import com.veltebex.job.activity.AboutUsActivity;
import com.veltebex.job.activity.AgreementActivity;
import com.veltebex.job.activity.CooperationActivity;
import com.veltebex.job.activity.DemoActivity;
import com.veltebex.job.activity.FeedbackActivity;
import com.veltebex.job.activity.LoginActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.PrivacyActivity;
import com.veltebex.job.activity.SettingActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends ServerTestBase {

    /**
     * Clicks a button of the latest alert dialog, then runs the main looper so any work the click
     * posted is done when this returns.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and returns the class name of the activity that click started.
     */
    private static String opened(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsHideCachePermissionAndPages() throws Exception {
        // A 1536-byte file in the cache folder makes the shown size end in KB, and lets clearing
        // be checked by the file being gone.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[1536]);
        }
        SettingActivity s = launch(SettingActivity.class, new Intent());
        Switch hide = s.findViewById(R.id.setting_sw_resume_hide);
        // Without a login, the switch stays off and the login screen opens; the cancellation
        // button does the same.
        hide.performClick();
        assertFalse(hide.isChecked());
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), opened(s, R.id.setting_btn_cancellation));

        login("13600001111");
        hide.performClick();
        // After login, each toggle is sent to the server and the app's user follows it: 1 for
        // hidden, 0 for shown.
        waitFor(() -> F.INSTANCE.getMUser().getHide() == 1);
        assertTrue(post("account/get/user").contains("\"hide\":1"));
        hide.performClick();
        waitFor(() -> F.INSTANCE.getMUser().getHide() == 0);

        TextView size = s.findViewById(R.id.setting_tv_cache_size);
        assertTrue(size.getText().toString().endsWith("KB"));
        s.findViewById(R.id.setting_ll_clean_cache).performClick();
        // Clearing asks first; after the positive answer the size reads 0B and the file is gone.
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals("0B", size.getText().toString());
        assertFalse(cache.exists());

        s.findViewById(R.id.setting_btn_permission).performClick();
        Intent settings = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The permission button opens this app's details page in the system settings, named by a
        // package URI.
        assertEquals("package:com.veltebex.job", settings.getDataString());
        assertEquals(AgreementActivity.class.getName(), opened(s, R.id.setting_btn_agreement));
        assertEquals(PrivacyActivity.class.getName(), opened(s, R.id.setting_btn_privacy));
    }

    /** Logs in, opens the settings from the mine tab and leaves through button and its two dialogs. */
    private void leaveToMineTab(int button) throws Exception {
        login("13600002222");
        // The token is kept so the server can be asked with it after leaving.
        String token = F.INSTANCE.getMHeaders().get("AuthToken");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.main_tab_mine).performClick();
        settle();
        TextView name = main.findViewById(R.id.mine_btn_login);
        TextView sign = main.findViewById(R.id.mine_tv_sign);
        assertEquals("用户2222", name.getText().toString());
        // A logged-in user has a generated name and some sign text on the mine tab.
        assertFalse(sign.getText().toString().isEmpty());

        main.findViewById(R.id.mine_btn_set).performClick();
        SettingActivity s = launch(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        s.findViewById(button).performClick();
        Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
        answer(Dialog.BUTTON_POSITIVE);
        // A second dialog follows the first confirmation, so the wait is for a dialog other than
        // the first one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        answer(Dialog.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
        assertFalse(F.INSTANCE.isLogin());
        assertFalse(F.INSTANCE.getMHeaders().containsKey("AuthToken"));
        // The old token is put back for one request only, whose reply must carry "c":10003, and is
        // then removed so later requests go without it.
        F.INSTANCE.getMHeaders().put("AuthToken", token);
        assertTrue(post("account/get/user").contains("\"c\":10003"));
        F.INSTANCE.getMHeaders().remove("AuthToken");

        // On resume, the mine tab loads again and shows an empty name and sign for the logged-out
        // user.
        c.pause().resume();
        settle();
        assertEquals("", name.getText().toString());
        assertEquals("", sign.getText().toString());
    }

    @Test
    public void logoutLeavesToMineTab() throws Exception {
        leaveToMineTab(R.id.setting_btn_logout);
    }

    @Test
    public void cancelAccountLeavesToMineTab() throws Exception {
        leaveToMineTab(R.id.setting_btn_cancellation);
    }

    @Test
    public void feedbackChecksAndSends() throws Exception {
        login("13600003333");
        FeedbackActivity f = launch(FeedbackActivity.class, new Intent());
        EditText content = f.findViewById(R.id.feedback_et_content);
        // Submitting checks the content first and then the email, each with its own toast.
        f.findViewById(R.id.feedback_btn_submit).performClick();
        assertEquals("请填写意见或建议", lastToast());
        content.setText("希望增加夜班兼职");
        f.findViewById(R.id.feedback_btn_submit).performClick();
        assertEquals("请输入您的邮箱", lastToast());
        ((EditText) f.findViewById(R.id.feedback_et_email)).setText("a@b.cn");
        f.findViewById(R.id.feedback_btn_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After sending, a dialog shows, and the screen finishes only once that dialog is
        // confirmed.
        assertFalse(f.isFinishing());
        answer(Dialog.BUTTON_POSITIVE);
        assertTrue(f.isFinishing());
    }

    @Test
    public void pagesShowTheirTextsAndClose() throws Exception {
        CooperationActivity co = launch(CooperationActivity.class, new Intent());
        TextView contact = co.findViewById(R.id.cooperation_tv_contact);
        // The contact line arrives from the server, so the test waits for it.
        waitFor(() -> contact.getText().toString().equals("商务合作：微信号job_bd_demo"));
        AgreementActivity ag = launch(AgreementActivity.class, new Intent());
        WebView agWeb = ag.findViewById(R.id.agreement_web_view);
        waitFor(() -> shadowOf(agWeb).getLastLoadedUrl() != null);
        // The agreement and privacy pages load from the configured domain under /page/.
        assertEquals(F.INSTANCE.getDomain() + "/page/agreement", shadowOf(agWeb).getLastLoadedUrl());
        PrivacyActivity pr = launch(PrivacyActivity.class, new Intent());
        WebView web = pr.findViewById(R.id.privacy_web_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(F.INSTANCE.getDomain() + "/page/privacy", shadowOf(web).getLastLoadedUrl());
        // Each page's back button finishes that page.
        for (Activity a : new Activity[]{co, ag, pr, launch(AboutUsActivity.class, new Intent()), launch(DemoActivity.class, new Intent())}) {
            a.findViewById(R.id.btn_back).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
