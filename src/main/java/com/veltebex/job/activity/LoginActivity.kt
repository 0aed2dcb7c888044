/*
 * Phone-number and SMS-code login screen: the user types an 11-digit mobile number, requests a
 * code, then submits the number with the code. The two check methods validate input and copy it
 * into mPhone and mCaptcha before calling loadData, and initParams turns those fields into request
 * parameters chosen by the API value, so the fields must be set before each request. disposeResult
 * parses the reply for the same API: a sent code starts a 60-second TimeCount that locks the
 * resend button, and a successful login hands the user to F.login, remembers the phone for prefill
 * and closes the screen.
 */
package com.veltebex.job.activity

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.numberseparateedittext.NumberSeparateEditText
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.model.User
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultLogin
import com.veltebex.job.util.PhoneUtil

/**
 * 功能 : 登录
 */
class LoginActivity : DataLoadActivity(), View.OnClickListener {
    /**
     * Formatted phone field, read through getNumber rather than its text; the length of getNumber
     * decides whether the code button is enabled.
     */
    private lateinit var mEtPhone: NumberSeparateEditText //手机号
    private lateinit var mEtCaptcha: EditText //验证码
    private lateinit var mBtnGetCaptcha: TextView //获取验证码按钮
    /**
     * Snapshots taken by the check methods at click time; initParams sends these, not the live
     * field contents.
     */
    private var mPhone = "" //手机号
    private var mCaptcha = "" //验证码
    private var mTimeCount: TimeCount? = null //重发倒计时

    override fun getLayoutResID(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtPhone = findViewById(R.id.login_et_phone)
        //手机号最多11位,在下标3和7处分隔
        mEtPhone.setExpand(
            11
        ) { index: Int -> index == 3 || index == 7 }
        // Prefills the number saved under last_login_account after a successful login, so the
        // button state set just below reflects it.
        mEtPhone.setText(getString("last_login_account", ""))
        mEtCaptcha = findViewById(R.id.login_et_captcha)
        mBtnGetCaptcha = findViewById(R.id.login_btn_get_captcha)
        mBtnGetCaptcha.isEnabled = mEtPhone.getNumber().length == 11
    }


    private fun setListener() {
        //触摸时使输入框可获取焦点
        for (id in intArrayOf(
            R.id.login_et_phone,
            R.id.login_et_captcha
        )) {
            findViewById<View>(id).setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(
                    v: View?,
                    event: MotionEvent?
                ): Boolean {
                    v!!.isFocusable = true
                    v.isFocusableInTouchMode = true
                    // Returning false leaves the touch unconsumed, so the field still handles the
                    // tap and takes focus and the cursor as usual.
                    return false
                }

            })
        }
        //手机号输入监听
        mEtPhone.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Re-evaluated on every edit, so the code button is enabled only while exactly 11
                // digits are entered, and deleting one disables it again.
                mBtnGetCaptcha.isEnabled = mEtPhone.getNumber().length == 11
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        //设置点击事件
        for (id in intArrayOf(
            R.id.btn_back,
            R.id.login_btn_get_captcha,
            R.id.login_btn_agreement,
            R.id.login_btn_login
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_back -> {
                finish()
            }

            R.id.login_btn_get_captcha -> {
                checkBeforeGetCaptcha()
            }

            R.id.login_btn_login -> {
                checkBeforeLogin()
            }

            R.id.login_btn_agreement -> {
                switchActivity(AgreementActivity::class.java, null)
            }
        }
    }

    /**
     * 获取验证码前校验
     */
    private fun checkBeforeGetCaptcha() {
        mPhone = mEtPhone.getNumber()
        // Checks run in order and stop at the first failure with a single toast; only a number
        // that passes PhoneUtil.isMobileNum leads to a request.
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        loadData(API.SEND_CODE, true)
    }

    /**
     * 登录前校验
     */
    private fun checkBeforeLogin() {
        mPhone = mEtPhone.getNumber()
        mCaptcha = mEtCaptcha.text.toString()
        if (TextUtils.isEmpty(mPhone)) {
            showToast("请输入手机号")
            return
        }
        if (!PhoneUtil.isMobileNum(mPhone)) {
            showToast("请输入正确的手机号")
            return
        }
        // The code is only checked for being non-empty; whether it is correct is decided by the
        // server reply.
        if (TextUtils.isEmpty(mCaptcha)) {
            showToast("请输入验证码")
            return
        }
        loadData(API.USER_LOGIN, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {

            API.SEND_CODE -> {
                param.addParam("to", mPhone)
            }

            API.USER_LOGIN -> {
                param.addParam("phone", mPhone)
                param.addParam("verification_code", mCaptcha)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request for either API, before any JSON parsing.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {

            API.SEND_CODE -> {
                val resultSendSmsCode = fromJson(
                    response,
                    Result::class.java
                )
                if (!resultSendSmsCode.isSuccess) {
                    showToast(resultSendSmsCode.message)
                    return
                }
                showToast("验证码发送成功")
                // The countdown starts only after the server confirms the send, so a failed send
                // leaves the button usable.
                startCountDownForNextSend()
            }

            API.USER_LOGIN -> {
                val resultLogin = fromJson(response, ResultLogin::class.java)
                if (!resultLogin.isSuccess) {
                    showToast(resultLogin.message)
                    return
                }
                val user: User? = resultLogin.data
                // A success reply without user data does nothing, and the screen stays open.
                if(user != null) {
                    F.login(this, user)
                    // This saved number is what initView prefills the next time the screen opens.
                    putString(
                        "last_login_account",
                        mPhone
                    )
                    //年龄
                    F.putInt("year_age", user.birthday)
                    finish()
                }
            }
        }
    }

    /**
     * 重发短信倒计时
     */
    private fun startCountDownForNextSend() {
        val time = 60000 //毫秒值
        val interval = 1000 //毫秒值
        // 60000 ms at 1000 ms steps gives about 60 ticks; each send replaces mTimeCount, so
        // onDestroy cancels the most recent timer.
        val timeCount = TimeCount(time.toLong(), interval.toLong())
        mTimeCount = timeCount
        timeCount.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown would keep this closed screen alive and go on updating its button.
        mTimeCount?.cancel()
    }

    /**
     * 发送短信倒计时
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) { //计时过程
            mBtnGetCaptcha.isEnabled = false
            // Integer division drops the fraction: 42,600 ms remaining shows 42.
            mBtnGetCaptcha.text =
                (millisUntilFinished / 1000).toString() + "秒后重试"
        }

        override fun onFinish() { //计时完毕时触发
            // Restores the button and its original label once the 60 seconds have run out.
            mBtnGetCaptcha.isEnabled = true
            mBtnGetCaptcha.text = "获取验证码"
        }
    }
}
