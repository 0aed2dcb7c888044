package com.veltebex.job

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.veltebex.job.result.ResultLogin
import jobserver.JobServer
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs each test against a fresh job server on the port that R.string.test_domain names. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTestBase {
    lateinit var server: JobServer

    @Before
    fun startServer() {
        server = JobServer.start(8090)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [done] holds; replies arrive from OkHttp's threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun settle() = repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Logs in through the server as the login screen does, so requests carry the token. */
    fun login(mobile: String = "13800138000") {
        post("account/send/code", "to" to mobile)
        val reply = post("account/login", "phone" to mobile, "verification_code" to server.lastCode(mobile))
        F.login(RuntimeEnvironment.getApplication(), F.fromJson(reply, ResultLogin::class.java).data!!)
    }

    fun post(cmd: String, vararg params: Pair<String, Any>): String {
        val form = FormBody.Builder().apply { params.forEach { add(it.first, it.second.toString()) } }.build()
        val request = Request.Builder().url(F.domain + "/api/" + cmd).headers(Headers.of(F.mHeaders)).post(form).build()
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }
}
