/*
 * Runs the settings screen: it wires click handlers for navigation, cache cleaning, rating, app
 * permission settings, privacy, account cancellation and logout, plus the resume-hide switch. The
 * three actions that change server state go through loadData with an API value. initParams adds
 * request fields for RESUME_HIDE, and disposeResult handles each reply. The switch, F.mUser.hide
 * and the server must agree, so each failure path puts the switch back while its listener is
 * detached. Logout and cancellation need a logged-in user and end by calling F.logout and closing
 * the screen.
 */
package com.veltebex.job.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.common.dialog.OnNewClickListener
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.veltebex.job.util.DataCleanManager

class SettingActivity : DataLoadActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    // UI组件
    private lateinit var mSwResumeHide: Switch

    private lateinit var mTvCacheSize: TextView

    private lateinit var mBtnLogout: TextView

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mSwResumeHide = findViewById(R.id.setting_sw_resume_hide)
        // The switch starts from the cached user's hide flag: 1 means checked, and any other value
        // means unchecked.
        mSwResumeHide.isChecked = F.mUser.hide == 1
        // 缓存大小显示
        mTvCacheSize = findViewById(R.id.setting_tv_cache_size)
        // The label is filled once here and refreshed again only after a cache clean.
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
        // 登录/退出按钮
        mBtnLogout = findViewById(R.id.setting_btn_logout)
    }

    private fun setListener() {
        // Each id must exist in activity_setting, because a missing view would make the
        // setOnClickListener call below fail.
        val ids = intArrayOf(
                R.id.btn_back,
                R.id.setting_btn_agreement,
                R.id.setting_ll_clean_cache,
                R.id.setting_btn_rating,
                R.id.setting_btn_permission,
                R.id.setting_btn_privacy,
                R.id.setting_btn_cancellation,
                R.id.setting_btn_logout)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // The switch listener is attached after its initial isChecked is set, so restoring the
        // saved state in initView does not send a RESUME_HIDE request.
        mSwResumeHide.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        // v may be null; then no branch matches and nothing happens.
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.setting_btn_agreement -> switchActivity(AgreementActivity::class.java, null)
            R.id.setting_ll_clean_cache -> showCleanCacheDialog()
            R.id.setting_btn_rating -> showNewHintDialog("欢迎好评", "请到应用市场打分，谢谢！", "好")
            R.id.setting_btn_permission -> switch2AppSetting()
            R.id.setting_btn_privacy -> switchActivity(PrivacyActivity::class.java, null)
            R.id.setting_btn_cancellation -> {
                // Cancellation and logout both need a logged-in user; otherwise the login screen
                // opens and the confirmation dialog is never shown.
                if (!F.isLogin()) {
                    switchActivity(LoginActivity::class.java, null)
                    return
                }
                showCancellationDialog()
            }
            R.id.setting_btn_logout -> {
                if (!F.isLogin()) {
                    switchActivity(LoginActivity::class.java, null)
                    return
                }
                showLogoutDialog()
            }
        }
    }

    private fun showCleanCacheDialog() {
        // The size in the message is read when the dialog opens; only the right-hand confirm
        // button clears, and the left-hand handler does nothing.
        showNewAlertsTitleDialog("提示",
                "确定要清除${DataCleanManager.getTotalCacheSize(this)}的缓存？",
                "取消", "确定",
                object : OnNewClickListener {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        cleanCache()
                    }
                })
    }

    private fun cleanCache() {
        // The label is recomputed after clearing rather than set to zero, so it shows whatever
        // size remains.
        DataCleanManager.clearAllCache(this)
        mTvCacheSize.text = DataCleanManager.getTotalCacheSize(this)
    }

    private fun switch2AppSetting() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The two checks cover every SDK level: 9 and above open the system app-details page for
        // this package through a package URI, while 8 and below address the older settings
        // activity by class name and pass the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        startActivity(intent)
    }

    private fun showCancellationDialog() {
        showNewAlertsTitleDialog("重要提示",
                "账号注销后，用户所有信息将完全删除，是否注销此账号？",
                "否", "是",
                object : OnNewClickListener {
                    override fun onLeftClick() {
                    }

                    override fun onRightClick() {
                        // Confirming sends ACCOUNT_CANCEL; disposeResult logs out only when the
                        // reply reports success.
                        loadData(API.ACCOUNT_CANCEL, true)
                    }
                })
    }

    private fun showLogoutDialog() {
        showNewAlertsTitleDialog("提示", "确认退出登录？",
                "取消", "确定",
                object : OnNewClickListener {
                    override fun onLeftClick() {

                    }

                    override fun onRightClick() {
                        // Confirming sends LOGOUT; the local logout waits for a successful reply
                        // in disposeResult.
                        loadData(API.LOGOUT, true)
                    }
                })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // When logged out, the change is undone. The listener is detached first because setting
        // isChecked would otherwise call this method again, flipping the switch a second time and
        // opening the login screen twice. Example: a logged-out user turns the switch on; it goes
        // back to off, the login screen opens and no request is sent.
        if (!F.isLogin()) {
            mSwResumeHide.setOnCheckedChangeListener(null)
            mSwResumeHide.isChecked = !mSwResumeHide.isChecked
            switchActivity(LoginActivity::class.java, null)
            mSwResumeHide.setOnCheckedChangeListener(this)
        } else {
            // The new checked state is not passed here; initParams reads it from the switch when
            // the request is built.
            loadData(API.RESUME_HIDE, true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the label follows a login made on the screen opened from
        // here.
        mBtnLogout.text = if (F.isLogin()) "退出登录" else ""
    }

    override fun initParams(param: MParam) {
        // Only RESUME_HIDE adds fields here; LOGOUT and ACCOUNT_CANCEL get nothing extra from this
        // method.
        when (param.api) {
            API.RESUME_HIDE -> {
                param.addParam("id", F.mUser.id)
                // The value is the switch state at request time; for example, checked sends
                // hide=1.
                param.addParam("hide", if (mSwResumeHide.isChecked) 1 else 0)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed. Every api gets the same generic toast, and a
        // hide request also puts the switch back.
        if (response == null) {
            if (api == API.RESUME_HIDE) {
                // The switch goes back to the value that the server last confirmed.
                mSwResumeHide.setOnCheckedChangeListener(null)
                mSwResumeHide.isChecked = F.mUser.hide == 1
                mSwResumeHide.setOnCheckedChangeListener(this)
            }
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.RESUME_HIDE -> {
                val result = fromJson<Result>(response, Result::class.java)
                // On a rejected change, the switch is flipped back to the value it had before the
                // user's tap. The listener is off during the flip, so no new request starts.
                if (!result.isSuccess) {
                    mSwResumeHide.setOnCheckedChangeListener(null)
                    mSwResumeHide.isChecked = !mSwResumeHide.isChecked
                    mSwResumeHide.setOnCheckedChangeListener(this@SettingActivity)
                    showToast(result.message)
                    return
                }
                // The cached user is updated only after the server accepts, so a later failed
                // request restores the switch to this confirmed value.
                F.mUser.hide = if (mSwResumeHide.isChecked) 1 else 0
                F.updateUserInfo()
            }
            API.LOGOUT -> {
                val result = fromJson<Result>(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Logout runs only when the user acknowledges the hint, and then the screen
                // closes.
                showNewHintDialog("提示", "已成功退出登录", "好的", object : OnHintListener {
                    override fun onHint() {
                        logout()
                        finish()
                    }
                })
            }
            API.ACCOUNT_CANCEL -> {
                val result = fromJson<Result>(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                showNewHintDialog("提示", "您的账号已注销", "知道了", object : OnHintListener {
                    override fun onHint() {
                        logout()
                        finish()
                    }
                })
            }
        }
    }

    private fun logout() {
        // Shared by the logout and cancellation replies; after F.logout, the button shows the
        // login caption.
        F.logout(this)
        mBtnLogout.text = "立即登录"
    }
}
