/*
 * Fills in a resume and a personal profile through the app's own screens against the test server,
 * then checks what both the screens and the server hold. Picker dialogs are driven by setting a
 * NumberPicker's value as a scroll would and clicking the dialog's select button. Dialogs without
 * known button ids are answered by finding a button by its text. Screens built with an
 * ActivityController are paused and resumed to show that they reload saved data and keep text
 * already typed. Results from photo picking, the camera and cropping are passed back by hand
 * through Robolectric's shadow of the activity.
 */
package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.veltebex.job.activity.FillResumeActivity;
import com.veltebex.job.activity.LoginActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.MyResumeActivity;
import com.veltebex.job.activity.PersonalInfoActivity;
import com.veltebex.job.common.view.crop.CropImageActivity;
import com.veltebex.job.fragment.MineFragment;
import com.veltebex.job.view.TagCloudLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ResumeTest extends ServerTestBase {

    /** Turns a picker to index as a user's scroll does, then confirms the latest dialog with button. */
    private static void pick(int pickerId, int index, int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A picker id of 0 leaves the picker at the value the dialog opened with and only confirms
        // it.
        if (pickerId != 0) {
            // setValueInternal is private; its true flag tells the picker's value-change listener
            // about the new value as a scroll would, which the public setValue does not do.
            ReflectionHelpers.callInstanceMethod(NumberPicker.class, d.findViewById(pickerId), "setValueInternal",
                    ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        }
        d.findViewById(button).performClick();
    }

    /**
     * Searches the view tree depth first and clicks the first TextView whose text equals text
     * exactly; returns performClick's result, or false when nothing matches.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void resumeIsFilledWithOptionsSavedAndShown() throws Exception {
        login("13700001111");
        // Built through a controller rather than launch, so the same screen can be paused and
        // resumed later to reload the saved resume.
        ActivityController<MyResumeActivity> c = Robolectric.buildActivity(MyResumeActivity.class).setup();
        MyResumeActivity mine = c.get();
        // The content shows once the resume has loaded; a new user has only a generated name and
        // no birth year, which shows as ---.
        waitFor(() -> mine.findViewById(R.id.my_resume_ll_content).getVisibility() == View.VISIBLE);
        assertEquals("用户1111", text(mine, R.id.my_resume_tv_name));
        assertEquals("---", text(mine, R.id.my_resume_tv_birth));
        mine.findViewById(R.id.my_resume_btn_edit).performClick();
        Intent next = nextStarted(mine);
        assertEquals(FillResumeActivity.class.getName(), next.getComponent().getClassName());

        FillResumeActivity f = launch(FillResumeActivity.class, next);
        settle();
        ((EditText) f.findViewById(R.id.fill_resume_et_name)).setText("张三");
        f.findViewById(R.id.fill_resume_btn_save).performClick();
        // Saving with only a name stops at the first required choice that is missing, gender.
        assertEquals("请选择性别", lastToast());
        f.findViewById(R.id.fill_resume_ll_gender).performClick();
        // Index 1 of the sex picker is 女, which the server later stores as gender_id 2.
        pick(R.id.select_sex_pv, 1, R.id.select_sex_tv_select);
        assertEquals("女", text(f, R.id.fill_resume_tv_gender));
        ((EditText) f.findViewById(R.id.fill_resume_et_contact)).setText("13700001111");
        f.findViewById(R.id.fill_resume_ll_birth_year).performClick();
        // Index 45 of the year picker gives 1995; the graduation pick below uses index 44 and
        // gives 1994.
        pick(R.id.select_year_pv, 45, R.id.select_year_tv_select);
        assertEquals("1995年", text(f, R.id.fill_resume_tv_birth_year));
        // Each pair is the row to tap and the text view that then shows the choice.
        int[][] options = {{R.id.fill_resume_ll_working_year, R.id.fill_resume_tv_working_year},
                {R.id.fill_resume_ll_job_status, R.id.fill_resume_tv_job_status},
                {R.id.fill_resume_ll_education, R.id.fill_resume_tv_education}};
        for (int[] o : options) {
            // The previous dialog is kept so the wait below passes only for the newly opened
            // option dialog, not for the one just confirmed.
            Dialog before = ShadowDialog.getLatestDialog();
            f.findViewById(o[0]).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.select_option_pv) != null);
            // Index 2 of each list gives, in turn, 1-3年, 在职 and 本科.
            pick(R.id.select_option_pv, 2, R.id.select_option_tv_select);
        }
        assertEquals("1-3年", text(f, R.id.fill_resume_tv_working_year));
        assertEquals("本科", text(f, R.id.fill_resume_tv_education));
        ((EditText) f.findViewById(R.id.fill_resume_et_school_name)).setText("北京大学");
        f.findViewById(R.id.fill_resume_ll_enrollment_year).performClick();
        // The enrollment year keeps the picker's opening value, which the resume later shows as
        // 1990年.
        pick(0, 0, R.id.select_year_tv_select);
        f.findViewById(R.id.fill_resume_ll_graduation_year).performClick();
        pick(R.id.select_year_pv, 44, R.id.select_year_tv_select);
        ((EditText) f.findViewById(R.id.fill_resume_et_major)).setText("数学");
        ((EditText) f.findViewById(R.id.fill_resume_et_company_name)).setText("鲜丰餐饮");
        ((EditText) f.findViewById(R.id.fill_resume_et_post)).setText("服务员");
        // The working start and end rows open date dialogs, which are confirmed at their opening
        // date through the button whose text is 确定.
        for (int row : new int[]{R.id.fill_resume_ll_working_start_time, R.id.fill_resume_ll_working_end_time}) {
            f.findViewById(row).performClick();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        }
        String month = text(f, R.id.fill_resume_tv_work_end_time);
        // The end month reads year, dot, two-digit month; both dates keep the same opening value,
        // so the resume later shows that month on both sides of a dash.
        assertTrue(month.matches("\\d{4}\\.\\d{2}"));
        ((EditText) f.findViewById(R.id.fill_resume_et_job_content)).setText("点餐");
        ((EditText) f.findViewById(R.id.fill_resume_et_personal_desc)).setText("勤快");
        f.findViewById(R.id.fill_resume_btn_save).performClick();
        // Saving a complete resume shows a dialog, and the screen finishes only after its positive
        // button is clicked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(f.isFinishing());
        // After the save, the user is not hidden, both in the app's user and on the server.
        assertEquals(0, F.INSTANCE.getMUser().getHide());
        String u = post("account/get/user");
        assertTrue(u, u.contains("\"hide\":0"));

        // Pausing and resuming makes the resume screen load again and show the saved values.
        c.pause().resume();
        waitFor(() -> "1995".equals(text(mine, R.id.my_resume_tv_birth)));
        assertEquals("张三", text(mine, R.id.my_resume_tv_name));
        assertEquals("1-3年", text(mine, R.id.my_resume_tv_working_year));
        assertEquals("在职", text(mine, R.id.my_resume_tv_job_status));
        assertEquals("1990年", text(mine, R.id.my_resume_tv_school_start_date));
        assertEquals("1994年", text(mine, R.id.my_resume_tv_school_end_date));
        // Major and education are shown together, joined by a slash.
        assertEquals("数学/本科", text(mine, R.id.my_resume_tv_major));
        assertEquals(month + "-" + month, text(mine, R.id.my_resume_tv_work_from_to));

        // An edit screen opened with an empty intent fills itself from the saved resume, as the
        // gender text shows.
        ActivityController<FillResumeActivity> edit = Robolectric.buildActivity(FillResumeActivity.class, new Intent()).setup();
        FillResumeActivity again = edit.get();
        waitFor(() -> "女".equals(text(again, R.id.fill_resume_tv_gender)));
        ((EditText) again.findViewById(R.id.fill_resume_et_name)).setText("李四");
        // Typed text survives a pause and resume; the reload on resume does not overwrite it.
        edit.pause().resume();
        settle();
        assertEquals("李四", text(again, R.id.fill_resume_et_name));
        again.findViewById(R.id.fill_resume_btn_save).performClick();
        // Either outcome of the save ends the wait; the server is then checked for the saved
        // gender and education.
        waitFor(() -> again.isFinishing() || ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(post("account/employee").contains("\"gender_id\":2"));
        assertTrue(post("account/employee").contains("\"education\":\"本科\""));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndLabelsSaved() throws Exception {
        // The test starts without a login, so tapping the avatar opens the login screen.
        MainActivity main = launch(MainActivity.class, new Intent());
        tab(main, R.id.main_tab_mine, MineFragment.class);
        main.findViewById(R.id.mine_img_avatar).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        login("13700002222");
        // Camera and storage permissions are granted so that picking and taking photos go ahead
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.mine_img_avatar).performClick();
        ActivityController<PersonalInfoActivity> info = Robolectric.buildActivity(PersonalInfoActivity.class, nextStarted(main)).setup();
        PersonalInfoActivity a = info.get();
        TagCloudLayout tags = a.findViewById(R.id.personal_info_tcl_labels);
        // Six label tags appear once the labels have loaded.
        waitFor(() -> tags.getChildCount() == 6);

        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        // A small 40 by 20 JPEG is used as both the picked photo and the captured photo.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        a.findViewById(R.id.personal_info_ll_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_btn_from_gallery).performClick();
        settle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The gallery result is given with code 100 and the photo's path in the path list the
        // screen reads.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_photo_code", 100).putStringArrayListExtra("select_photo_path", paths));
        // The screen then starts the cropper for that same file.
        assertEquals(photo.getPath(), shadowOf(a).getNextStartedActivityForResult().intent.getData().getPath());

        a.findViewById(R.id.personal_info_ll_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_btn_take_picture).performClick();
        settle();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera would write to the EXTRA_OUTPUT file, so the photo is copied under that
        // file's name into the image folder where the screen looks for it.
        Files.copy(photo.toPath(), new File(F.INSTANCE.getImageFolder(), out.getLastPathSegment()).toPath());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = launch(CropImageActivity.class, crop);
        // Tapping 完成 crops the photo and sets the cropper's result, which is then handed back to
        // the info screen.
        assertTrue(clickText(cropper.getWindow().getDecorView(), "完成"));
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Once uploaded, the avatar becomes a server path under /files/, and the server's user
        // holds the same value.
        waitFor(() -> F.INSTANCE.getMUser().getAvatar().startsWith("/files/"));
        assertTrue(post("account/get/user").contains("\"avatar\":\"" + F.INSTANCE.getMUser().getAvatar() + "\""));

        ((EditText) a.findViewById(R.id.personal_info_et_nickname)).setText("小张");
        ((EditText) a.findViewById(R.id.personal_info_et_sign)).setText("认真");
        // The typed nickname and sign must survive a pause and resume.
        info.pause().resume();
        assertEquals("小张", text(a, R.id.personal_info_et_nickname));
        a.findViewById(R.id.personal_info_btn_save).performClick();
        // Saving without a chosen label is refused with a toast.
        assertEquals("请选择标签", lastToast());
        // The tags at child positions 1 and 4 are the labels with ids 2 and 5, as the server check
        // below shows.
        tags.getChildAt(1).performClick();
        tags.getChildAt(4).performClick();
        a.findViewById(R.id.personal_info_btn_save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("小张", F.INSTANCE.getMUser().getNickname());
        String user = post("account/get/user");
        assertTrue(user, user.contains("{\"id\":2,\"label\":\"沟通能力强\"},{\"id\":5,\"label\":\"会开车\"}"));
        assertTrue(user.contains("\"sign\":\"认真\""));
    }
}
