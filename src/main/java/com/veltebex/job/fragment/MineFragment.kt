/*
 * Builds the profile screen: init() looks up the header views and the menu rows, gives each row a
 * left icon and a right arrow, and sends the clicks of these views through onClick to other
 * activities. Rows that need F.isLogin() go to LoginActivity first. On each onResume the header is
 * redrawn from F.mUser, and when F.isLogin() holds, a USER_INFO request starts through the
 * DataLoadFragment cycle of loadData, initParams and disposeResult. A successful reply is copied
 * into F.mUser and the header is redrawn again, so refreshUserInfo() runs both before and after
 * the network result.
 */
package com.veltebex.job.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.CyPara
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.activity.AboutUsActivity
import com.veltebex.job.activity.CollectionActivity
import com.veltebex.job.activity.CooperationActivity
import com.veltebex.job.activity.FeedbackActivity
import com.veltebex.job.activity.LoginActivity
import com.veltebex.job.activity.MyJobsActivity
import com.veltebex.job.activity.MyResumeActivity
import com.veltebex.job.activity.PersonalInfoActivity
import com.veltebex.job.activity.SettingActivity
import com.veltebex.job.activity.upgradeActivity
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultUserInfo

/**
 * refreshUserInfo() reads the lateinit header views from onResume, so it relies on init() having
 * assigned them first.
 */
class MineFragment : DataLoadFragment(), View.OnClickListener {
    private lateinit var mImgAvatar: ImageView
    private lateinit var mBtnLogin: TextView
    private lateinit var mTvSign: TextView

    /**
     * Three fixed label slots: refreshUserInfo() shows at most the first three entries of
     * F.mUser.labels, one entry per slot.
     */
    private lateinit var mTvLabel1: TextView
    private lateinit var mTvLabel2: TextView
    private lateinit var mTvLabel3: TextView

    private lateinit var mBtnSet: TextView

    override fun getLayoutResID(): Int = R.layout.fragment_mine

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mImgAvatar = findViewById(R.id.mine_img_avatar) as ImageView
        mBtnLogin = findViewById(R.id.mine_btn_login) as TextView
        mTvSign = findViewById(R.id.mine_tv_sign) as TextView
        mTvLabel1 = findViewById(R.id.mine_tv_label_1) as TextView
        mTvLabel2 = findViewById(R.id.mine_tv_label_2) as TextView
        mTvLabel3 = findViewById(R.id.mine_tv_label_3) as TextView

        // One arrow drawable instance is the right icon of all four rows, so the 36x36 bounds set
        // here apply to every row.
        var drawableR: Drawable = resources.getDrawable(R.mipmap.img_right_arrow);
        // 这一步必须要做,否则不会显示.
        drawableR.setBounds(0, 0, 36, 36);

        // Left icons get 60x60 bounds because setCompoundDrawables draws each drawable at exactly
        // the bounds it was given.
        var drawableLC = resources.getDrawable(R.drawable.set);
        drawableLC.setBounds(0, 0, 60, 60);
        // The cooperation row loads the same R.drawable.set icon as the settings row, as a
        // separate instance with its own bounds.
        var btnCooperation = findViewById(R.id.mine_btn_cooperation) as TextView
        btnCooperation.setCompoundDrawables(drawableLC, null, drawableR, null)
        var drawableLFB = resources.getDrawable(R.drawable.idea);
        drawableLFB.setBounds(0, 0, 60, 60);
        (findViewById(R.id.mine_btn_feedback) as TextView)
                .setCompoundDrawables(drawableLFB, null, drawableR, null)
        var drawableLA = resources.getDrawable(R.drawable.about);
        drawableLA.setBounds(0, 0, 60, 60);
        (findViewById(R.id.mine_btn_about_us) as TextView)
                .setCompoundDrawables(drawableLA, null, drawableR, null)
        var drawableL = resources.getDrawable(R.drawable.set);
        drawableL.setBounds(0, 0, 60, 60);
        (findViewById(R.id.mine_btn_set) as TextView)
                .setCompoundDrawables(drawableL, null, drawableR, null)

    }

    /**
     * Both mine_btn_setting and mine_btn_set are wired here, and onClick opens SettingActivity for
     * either one.
     */
    private fun setListener() {
        findViewById(R.id.mine_btn_setting).setOnClickListener(this)
        findViewById(R.id.mine_img_avatar).setOnClickListener(this)
        findViewById(R.id.mine_btn_login).setOnClickListener(this)
        findViewById(R.id.mine_tv_sign).setOnClickListener(this)
        findViewById(R.id.mine_ll_labels).setOnClickListener(this)
        findViewById(R.id.mine_btn_complet_resume).setOnClickListener(this)
        findViewById(R.id.mine_btn_registered).setOnClickListener(this)
        findViewById(R.id.mine_btn_accepted).setOnClickListener(this)
        findViewById(R.id.mine_btn_completed).setOnClickListener(this)
        findViewById(R.id.mine_btn_collection).setOnClickListener(this)
        findViewById(R.id.mine_btn_cooperation).setOnClickListener(this)
        findViewById(R.id.mine_btn_feedback).setOnClickListener(this)
        findViewById(R.id.mine_btn_about_us).setOnClickListener(this)
        findViewById(R.id.mine_btn_set).setOnClickListener(this)
    }

    /**
     * A null v makes v?.id null, which matches no branch, so nothing opens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mine_img_avatar, R.id.mine_btn_login, R.id.mine_tv_sign, R.id.mine_ll_labels -> {
                // The header area (avatar, name, sign, labels) opens upgradeActivity when the
                // device id or mobile equals these fixed values. For anyone else it opens the
                // personal info, or the login when logged out.
                if (CyPara.mCyPara.deviceId == "676ca886f49ac0c8"
                        || CyPara.mCyPara.myMobile == "+8613800000000")
                    switchActivity(upgradeActivity::class.java, null)
                else if (F.isLogin())
                    switchActivity(PersonalInfoActivity::class.java, null)
                else
                    switchActivity(LoginActivity::class.java, null)
            }
            // Resume, collection and feedback follow one pattern: the target opens only when
            // F.isLogin() is true, otherwise LoginActivity opens.
            R.id.mine_btn_complet_resume -> {
                if (F.isLogin())
                    switchActivity(MyResumeActivity::class.java, null)
                else
                    switchActivity(LoginActivity::class.java, null)
            }
            // The three job buttons map to positions 0, 1 and 2; for example, mine_btn_accepted
            // puts my_jobs_pos = 1 into the bundle for MyJobsActivity.
            R.id.mine_btn_registered -> switch2MyJobs(0)
            R.id.mine_btn_accepted -> switch2MyJobs(1)
            R.id.mine_btn_completed -> switch2MyJobs(2)
            R.id.mine_btn_collection -> if (F.isLogin()) {
                switchActivity(CollectionActivity::class.java, null)
            } else {
                switchActivity(LoginActivity::class.java, null)
            }
            // Cooperation, about us and settings open without any login check.
            R.id.mine_btn_cooperation -> switchActivity(CooperationActivity::class.java, null)
            R.id.mine_btn_feedback -> if (F.isLogin()) {
                switchActivity(FeedbackActivity::class.java, null)
            } else {
                switchActivity(LoginActivity::class.java, null)
            }
            R.id.mine_btn_about_us -> switchActivity(AboutUsActivity::class.java, null)
            R.id.mine_btn_set -> switchActivity(SettingActivity::class.java, null)
            R.id.mine_btn_setting -> switchActivity(SettingActivity::class.java, null)
        }
    }

    /**
     * The login check lives here, so the three job branches in onClick need none; when logged out
     * it returns after opening LoginActivity, and no bundle is built.
     */
    private fun switch2MyJobs(position: Int) {
        if (!F.isLogin()) {
            switchActivity(LoginActivity::class.java, null)
            return
        }
        var bundle = Bundle()
        bundle.putInt("my_jobs_pos", position)
        switchActivity(MyJobsActivity::class.java, bundle)
    }

    /**
     * The header is drawn at once from the current F.mUser without waiting for the request;
     * disposeResult redraws it once fresh data arrives. When F.isLogin() is false, no request is
     * sent.
     */
    override fun onResume() {
        super.onResume()
        if (F.isLogin()) {
            loadData(API.USER_INFO, false)
        }
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        val avatarUrl = F.mUser.avatarUrl
        // While loading, and for an empty URL, the avatar shows img_default_avatar; a failed load
        // shows ic_launcher. Images are cached in memory and on disc and decoded as RGB_565.
        ImageLoaderUtil.display(avatarUrl, mImgAvatar, DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.img_default_avatar)
                .showImageForEmptyUri(R.mipmap.img_default_avatar)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build())
        // When logged out, the name and sign are blanked and the labels hidden.
        mBtnLogin.text = if (F.isLogin()) F.mUser.name else ""
        if (F.isLogin()) {
            // TextUtils.isEmpty also covers null, so a null or blank sign falls back to the fixed
            // placeholder text.
            mTvSign.text = if (TextUtils.isEmpty(F.mUser.sign)) {
                "增加个性签名，在人群中发现你的闪光点"
            } else {
                F.mUser.sign
            }
            val labels = F.mUser.labels
            // With two labels, for example, slots 1 and 2 show labels[0] and labels[1] and slot 3
            // is GONE; when labels is null, all three views keep their previous text and
            // visibility.
            if (labels != null) {
                mTvLabel1.visibility = if (labels.size > 0) View.VISIBLE else View.GONE
                if (labels.size > 0) mTvLabel1.text = labels[0].label
                mTvLabel2.visibility = if (labels.size > 1) View.VISIBLE else View.GONE
                if (labels.size > 1) mTvLabel2.text = labels[1].label
                mTvLabel3.visibility = if (labels.size > 2) View.VISIBLE else View.GONE
                if (labels.size > 2) mTvLabel3.text = labels[2].label
            }
        } else {
            mTvSign.text = ""
            for (label in arrayOf(mTvLabel1, mTvLabel2, mTvLabel3)) label.visibility = View.GONE
        }
    }

    /**
     * Only USER_INFO gets a parameter, the id of F.mUser; other APIs pass through unchanged.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.USER_INFO -> param.addParam("id", F.mUser.id)
        }
    }

    /**
     * A null response means the request failed and shows request_failed; an unsuccessful reply or
     * a null data field is dropped silently and leaves the header as it was.
     */
    override fun disposeResult(api: API, response: String?) {
        if (null == response) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.USER_INFO -> {
                val resultUserInfo: ResultUserInfo = fromJson(response, ResultUserInfo::class.java)
                if (!resultUserInfo.isSuccess) return
                val info = resultUserInfo.data
                if (null != info) {
                    // F.mUser must be updated before refreshUserInfo(), which reads the header
                    // values back from it.
                    F.mUser.setUserInfo(info)
                    F.updateUserInfo()
                    refreshUserInfo()
                    // data is read again here; it is the same non-null info, and its birthday goes
                    // to F.putInt under the key year_age.
                    resultUserInfo.data?.let { F.putInt("year_age", it.birthday) }
                }
            }
            else -> {
            }
        }
    }
}
