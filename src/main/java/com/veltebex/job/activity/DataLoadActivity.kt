/*
 * Base activity that sets the layout from getLayoutResID, then calls init, and runs HTTP requests
 * for subclasses and their fragments. loadData builds an MParam, lets initParams add fields, sends
 * it through sendRequest and passes the body, or null, to disposeResult. sendRequest picks the
 * request form from the API's method and shows and hides one shared loading dialog. When a
 * logged-in reply reports an expired login, it moves to LoginActivity before delivering the
 * result. The class also offers toasts, hint dialogs, activity switching and wrappers over F's
 * JSON and string storage.
 */
package com.veltebex.job.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.veltebex.job.F
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.common.dialog.OnNewClickListener
import com.veltebex.job.constants.API
import com.veltebex.job.constants.HttpMethod
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import okhttp3.MediaType

/**
 * 数据加载基类: 布局、请求、结果分发和常用对话框.
 */
abstract class DataLoadActivity : FragmentActivity() {

    /**
     * Created on the first showLoadingDialog and reused after that. Because one dialog serves
     * every request in flight, the first reply to arrive hides it even if other requests are still
     * running.
     */
    private var mLoadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init so that init can look up views.
        setContentView(getLayoutResID())
        init()
    }

    abstract fun getLayoutResID(): Int

    abstract fun init()

    /**
     * 请求前添加参数
     */
    open fun initParams(param: MParam) {
    }

    /**
     * 处理返回结果, 请求失败时 response 为 null
     */
    open fun disposeResult(api: API, response: String?) {
    }

    fun loadData(api: API, showLoading: Boolean) {
        val param = MParam(api, showLoading)
        initParams(param)
        // disposeResult receives the api, so one override can tell apart the replies of several
        // loadData calls.
        sendRequest(param) { response -> disposeResult(api, response) }
    }

    /**
     * Sends the request of param by its api's method and hands the body, or null on failure, to
     * onResult on the main thread. Fragments send through their activity here.
     */
    fun sendRequest(param: MParam, onResult: (String?) -> Unit) {
        if (param.loadHint) showLoadingDialog()
        val url = param.getRequestUrl()
        // POST_ sends no params, unlike POST. POST_JSON sends getParamsMap serialized as a JSON
        // body instead of form fields.
        val builder = when (param.api.httpMethod) {
            HttpMethod.GET -> OkHttpUtils.get().url(url).params(param.params)
            HttpMethod.POST -> OkHttpUtils.post().url(url).params(param.params)
            HttpMethod.POST_ -> OkHttpUtils.post().url(url)
            HttpMethod.POST_JSON -> OkHttpUtils.postString().url(url).content(F.toJson(param.getParamsMap()))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
        }
        // F.mHeaders is attached to every request form.
        builder.headers(F.mHeaders).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // A failure arrives as null, so onResult must treat null as an error.
                onReply(null)
            }

            override fun onResponse(response: String?, id: Int) {
                onReply(response)
            }

            private fun onReply(response: String?) {
                if (param.loadHint) dismissLoadingDialog()
                // 登录过期: 清除登录状态并去登录
                if (response != null && F.isLogin() && fromJson(response, Result::class.java).isLoginExpire) {
                    F.logout(this@DataLoadActivity)
                    switchActivity(LoginActivity::class.java, null)
                }
                onResult(response)
            }
        })
    }

    /**
     * 状态栏高度(px)
     */
    val statusBarHeight: Int
        get() {
            // Looks up the platform dimen by name; the result is 0 when the resource is absent.
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    fun getString(key: String, defValue: String): String? {
        return F.getString(key, defValue)
    }

    fun putString(key: String, value: String) {
        F.putString(key, value)
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) {
        // getString(resId) here is the Activity's resource lookup, not the two-argument store read
        // above.
        showToast(getString(resId))
    }

    fun showLoadingDialog() {
        // Built once with no title, a bare ProgressBar, a transparent window and cancelable set to
        // false, so only dismissLoadingDialog closes it.
        val dialog = mLoadingDialog ?: Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        mLoadingDialog = dialog
        // A dialog that is already visible is not shown again, so repeated calls keep a single
        // dialog on screen.
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoadingDialog() {
        // Does nothing before the first showLoadingDialog, because mLoadingDialog is still null.
        mLoadingDialog?.dismiss()
    }

    /**
     * 单按钮提示框, 点按钮后关闭并回调 listener
     */
    fun showNewHintDialog(title: String, content: String, btnText: String, listener: OnHintListener? = null) {
        // The dialog is not cancelable, so its button is the only way out. With a null listener
        // the button just closes the dialog.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(btnText) { _, _ -> listener?.onHint() }
                .show()
    }

    /**
     * 双按钮提示框, 左右按钮分别回调 onLeftClick / onRightClick
     */
    fun showNewAlertsTitleDialog(title: String, content: String, leftText: String, rightText: String, listener: OnNewClickListener) {
        // Either button runs its callback and the dialog then closes, as AlertDialog buttons do.
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setNegativeButton(leftText) { _, _ -> listener.onLeftClick() }
                .setPositiveButton(rightText) { _, _ -> listener.onRightClick() }
                .show()
    }

    fun switchActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        // A null bundle starts the activity with no extras.
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    fun switchActivityAndFinish(cls: Class<*>, bundle: Bundle?) {
        // The new activity is started before this one finishes.
        switchActivity(cls, bundle)
        finish()
    }

    override fun onDestroy() {
        // Hides the loading dialog so it does not outlive the activity's window.
        dismissLoadingDialog()
        super.onDestroy()
    }
}
