package com.veltebex.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.core.content.FileProvider;
import com.veltebex.job.activity.MainActivity;
import com.veltebex.job.result.ResultLogin;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import com.nostra13.universalimageloader.core.ImageLoader;
import jobserver.JobServer;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh job server on the port that R.string.test_domain names. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected JobServer server;

    @Before
    public void startServer() throws Exception {
        server = JobServer.start(8090);
        // No image is fetched in tests: CompanyDetailActivity asks for a map from an outside host
        ImageLoader.getInstance().denyNetworkDownloads(true);
        // FileProvider caches its roots statically: drop the last test's app folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds; replies arrive from OkHttp's threads. */
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Lets pending replies arrive and be handled. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The one fragment that the main screen shows, once pending transactions have run. */
    protected static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_content_frame && !f.isHidden()) {
                assertEquals(null, visible);
                visible = f;
            }
        }
        return visible;
    }

    /** Clicks a tab of the main screen and returns the fragment that it shows. */
    protected static <T extends Fragment> T tab(MainActivity main, int tabId, Class<T> cls) {
        main.findViewById(tabId).performClick();
        return cls.cast(shown(main));
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** Logs in through the server as the login screen does, so later requests carry the token. */
    protected void login(String mobile) throws Exception {
        post("account/send/code", "to", mobile);
        String reply = post("account/login", "phone", mobile, "verification_code", server.lastCode(mobile));
        F.INSTANCE.login(RuntimeEnvironment.getApplication(), F.INSTANCE.fromJson(reply, ResultLogin.class).getData());
    }

    /** A form POST to the server with the app's headers. */
    protected String post(String cmd, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(F.INSTANCE.getDomain() + "/api/" + cmd)
                .headers(Headers.of(F.INSTANCE.getMHeaders())).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
