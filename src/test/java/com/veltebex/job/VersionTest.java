/*
 * Tests the privacy dialog and the version flow of the main screen against the test server, whose
 * state carries over between steps of one test. They cover the two privacy answers, and the update
 * dialog that appears only for a higher server version. They follow its download and install
 * through DownloadService and the FileProvider, and on a listed device they upload an apk from the
 * upgrade screen that the next version check then offers.
 */
package com.veltebex.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.veltebex.job.activity.LoginActivity;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.activity.upgradeActivity;
import com.veltebex.job.dialog.VersionUpdateDialog;
import com.veltebex.job.dialog.privacyDialog;
import com.veltebex.job.service.DownloadService;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VersionTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetDevice() {
        // Clears the device id held by CyPara after every test, so an id picked up in one test
        // does not carry into the next.
        CyPara.Companion.getMCyPara().setDeviceId("");
    }

    /**
     * Returns the first dialog of the given type that is still showing, or null. The shadow's list
     * can also hold dialogs that were shown earlier and have since been dismissed.
     */
    private <T extends Dialog> T shownDialog(Class<T> cls) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) return cls.cast(d);
        }
        return null;
    }

    /** Puts an apk on the server with its version code and name, as upgradeActivity sends them. */
    private String upload(String version, String name, byte[] bytes) throws Exception {
        // The server's system/apk/create rejects a request without a file part or with a version
        // that is not 1 to 9 digits. Otherwise it stores the apk with this version and name for
        // later version checks.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("version", version)
                .addFormDataPart("name", name)
                .addFormDataPart("apk", "job.apk", RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
        Request request = new Request.Builder().url(F.INSTANCE.getVerDomain() + "/api/system/apk/create")
                .headers(Headers.of(F.INSTANCE.getMHeaders())).post(body).build();
        // Returns the raw JSON reply; callers look for "c":0 to confirm success.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    @Test
    public void privacyDialogAgreeStoresYearAndSendsCopyRefuseOnlyCloses() throws Exception {
        // Round 0 presses the agree button and round 1 presses the refuse button; the dialog shows
        // the agree, refuse and privacy-agreement texts.
        int[] buttons = {R.id.apply_success_btn_next, R.id.apply_fail_btn_next};
        for (int i = 0; i < buttons.length; i++) {
            // Each round starts from year_age 0, so the check after the click can tell whether the
            // button stored anything.
            F.INSTANCE.putInt("year_age", 0);
            MainActivity main = launch(MainActivity.class, new Intent());
            privacyDialog dialog = shownDialog(privacyDialog.class);
            assertEquals("用户隐私协议", ((TextView) dialog.findViewById(R.id.apply_success_title)).getText().toString());
            assertEquals("同意", ((TextView) dialog.findViewById(R.id.apply_success_btn_next)).getText().toString());
            assertEquals("禁止", ((TextView) dialog.findViewById(R.id.apply_fail_btn_next)).getText().toString());
            assertEquals("http://app.example:8080/privacy.html",
                    shadowOf((android.webkit.WebView) dialog.findViewById(R.id.privacy_web_view)).getLastLoadedUrl());

            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            settle();
            // Agreeing stores 1992 under year_age; refusing leaves the 0 set at the start of the
            // round.
            assertEquals(i == 0 ? 1992 : 0, F.INSTANCE.getInt("year_age", 0));
            String reply = post("job/copy");
            // With no job_id the server adds one to a single counter on every job/copy. The app's
            // copy on agreeing plus this post gives 2 in round 0. In round 1 only this post is
            // added, giving 3, which shows refusing sends nothing.
            assertTrue(reply, reply.contains("\"count\":" + (i == 0 ? 2 : 3)));
        }
    }

    @Test
    public void noUpdateDialogWithoutNewerVersion() throws Exception {
        launch(MainActivity.class, new Intent());
        settle();
        assertNull(shownDialog(VersionUpdateDialog.class));

        // A server version with code 1 equals the code the app reports, so still no dialog: only a
        // strictly higher code brings up the update dialog.
        assertTrue(upload("1", "1.0.0", new byte[] {1}).contains("\"c\":0"));
        launch(MainActivity.class, new Intent());
        settle();
        assertNull(shownDialog(VersionUpdateDialog.class));
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // 300000 bytes from a fixed seed, so the file fetched by the app can be compared byte for
        // byte with what was uploaded.
        byte[] apk = new byte[300_000];
        new java.util.Random(7).nextBytes(apk);
        upload("12", "1.2.0", apk);
        // The service is created here and registered with the shadow application, so the app's
        // bindService to DownloadService gets this instance's binder.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));

        MainActivity main = launch(MainActivity.class, new Intent());
        waitFor(() -> shownDialog(VersionUpdateDialog.class) != null);
        VersionUpdateDialog dialog = shownDialog(VersionUpdateDialog.class);
        assertEquals("新版本：V1.2.0", ((TextView) dialog.findViewById(R.id.version_update_tv_ver)).getText().toString());
        View install = dialog.findViewById(R.id.version_update_btn_install);
        // The install button stays hidden until a download has finished.
        assertEquals(View.GONE, install.getVisibility());

        dialog.findViewById(R.id.version_update_btn_update).performClick();
        // Pressing update swaps the update button for the progress bar. The install button appears
        // only once the bar reaches 100.
        assertEquals(View.GONE, dialog.findViewById(R.id.version_update_btn_update).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_update_number_pb).getVisibility());
        waitFor(() -> install.getVisibility() == View.VISIBLE);
        assertEquals(100, ((com.veltebex.job.common.view.NumberProgressBar) dialog.findViewById(R.id.version_update_number_pb)).getProgress());

        // The finished download itself starts an ACTION_VIEW apk intent whose content URI, under
        // the FileProvider authority, reads back exactly the uploaded bytes.
        Intent intent = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.veltebex.job.FileProvider", intent.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(apk, readAll(in));
        }
        install.performClick();
        // The install button starts the same URI again, and the dialog stays open until close is
        // pressed.
        assertEquals(intent.getData(), nextStarted(main).getData());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.version_update_btn_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A real APK whose manifest has version code 12, built with the aapt that the build uses. */
    private File buildApk() throws Exception {
        // Writes a minimal manifest with code 12 and name 1.2.0, then packages it with the aapt on
        // the PATH against framework-res at a fixed path, so this test needs both present. The apk
        // is written into the share folder because FileProvider.getUriForFile throws for a file
        // outside its configured paths.
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.veltebex.job\" android:versionCode=\"12\" android:versionName=\"1.2.0\"/>").getBytes());
        File apk = new File(F.INSTANCE.getShareFolder(), "new.apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return apk;
    }

    @Test
    public void listedDeviceUploadsApkThatNextCheckOffers() throws Exception {
        MainActivity asked = launch(MainActivity.class, new Intent());
        // The first launch asks only for READ_PHONE_STATE.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(asked).getLastRequestedPermission().requestedPermissions);
        // Grants both permissions so the following launches can read the device's ANDROID_ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String id : new String[] {"0123456789abcdef", "676ca886f49ac0c8"}) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
            MainActivity main = launch(MainActivity.class, new Intent());
            main.findViewById(R.id.main_tab_mine).performClick();
            settle();
            main.findViewById(R.id.mine_img_avatar).performClick();
            // Tapping the avatar opens upgradeActivity only for the id starting 676. The other id
            // leads to LoginActivity.
            assertEquals((id.startsWith("676") ? upgradeActivity.class : LoginActivity.class).getName(),
                    nextStarted(main).getComponent().getClassName());
        }

        upgradeActivity upgrade = launch(upgradeActivity.class, new Intent());
        upgrade.findViewById(R.id.upgrade_btn_select).performClick();
        Intent chooser = nextStarted(upgrade);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = FileProvider.getUriForFile(app, "com.veltebex.job.FileProvider", buildApk());
        // Hands the built apk back as the chooser's result, as if the user had picked it.
        shadowOf(upgrade).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> "上传成功".equals(lastToast()));
        // The shown path is the server's upload id 1, a dash and a numeric file name ending in
        // .apk, following the server's id-name naming of saved files.
        assertTrue(((TextView) upgrade.findViewById(R.id.upgrade_tv_file)).getText().toString().matches("/files/1-\\d+\\.apk"));

        launch(MainActivity.class, new Intent());
        waitFor(() -> shownDialog(VersionUpdateDialog.class) != null);
        // The next launch offers 1.2.0, the name and code 12 sent from the built apk's manifest,
        // which is higher than the app's own code 1.
        assertEquals("新版本：V1.2.0", ((TextView) shownDialog(VersionUpdateDialog.class)
                .findViewById(R.id.version_update_tv_ver)).getText().toString());
    }
}
