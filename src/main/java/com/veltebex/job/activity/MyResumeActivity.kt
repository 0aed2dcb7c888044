/*
 * Shows the signed-in user's resume on a read-only screen. Views are bound once in init. Each time
 * the screen resumes, it asks the DataLoadActivity base to load the EMPLOYEE endpoint; the base
 * calls initParams to add the user id and later passes the raw response to disposeResult.
 * disposeResult parses a ResultResume, fills the text fields from the response and uses "---" for
 * missing ones. The labels and avatar come from the cached F.mUser instead of the response. The
 * edit button opens FillResumeActivity, and the reload on resume refreshes the screen after
 * returning from it.
 */
package com.veltebex.job.activity

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultResume

class MyResumeActivity : DataLoadActivity(), View.OnClickListener {
    //view
    private lateinit var mLlAb: LinearLayout
    private lateinit var mLlContent: View
    private lateinit var mBtnEdit: TextView

    private lateinit var mTvName: TextView
    private lateinit var mTvLabel1: TextView
    private lateinit var mTvLabel2: TextView
    private lateinit var mTvLabel3: TextView
    private lateinit var mImgAvatar: ImageView
    private lateinit var mTvBirth: TextView
    private lateinit var mTvWorkingYear: TextView
    private lateinit var mTvPhone: TextView
    private lateinit var mTvJobStatus: TextView

    private lateinit var mTvSchoolStartDate: TextView
    private lateinit var mTvSchool: TextView
    private lateinit var mTvSchoolEndDate: TextView
    private lateinit var mTvMajor: TextView

    private lateinit var mTvWorkFromTo: TextView
    private lateinit var mTvCompany: TextView
    private lateinit var mTvPosition: TextView

    private lateinit var mTvIntro: TextView

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_resume
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.translucentStatusBar(this, true)
        mLlAb = findViewById<View>(R.id.ll_ab) as LinearLayout
        // The bar's height is the status bar height plus the y100 dimension, and the top padding
        // of statusBarHeight keeps its contents below the translucent status bar set just above.
        // For example, a 24px status bar and a 100px dimension give a 124px bar whose contents sit
        // in the lower 100px.
        mLlAb.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
        mLlContent = findViewById(R.id.my_resume_ll_content)
        mBtnEdit = findViewById<View>(R.id.my_resume_btn_edit) as TextView

        mTvName = findViewById<View>(R.id.my_resume_tv_name) as TextView
        mTvLabel1 = findViewById<View>(R.id.my_resume_tv_label1) as TextView
        mTvLabel2 = findViewById<View>(R.id.my_resume_tv_label2) as TextView
        mTvLabel3 = findViewById<View>(R.id.my_resume_tv_label3) as TextView
        mImgAvatar = findViewById<View>(R.id.my_resume_img_avatar) as ImageView
        mTvBirth = findViewById<View>(R.id.my_resume_tv_birth) as TextView
        mTvWorkingYear = findViewById<View>(R.id.my_resume_tv_working_year) as TextView
        mTvPhone = findViewById<View>(R.id.my_resume_tv_phone) as TextView
        mTvJobStatus = findViewById<View>(R.id.my_resume_tv_job_status) as TextView

        mTvSchoolStartDate = findViewById<View>(R.id.my_resume_tv_school_start_date) as TextView
        mTvSchool = findViewById<View>(R.id.my_resume_tv_school) as TextView
        mTvSchoolEndDate = findViewById<View>(R.id.my_resume_tv_school_end_date) as TextView
        mTvMajor = findViewById<View>(R.id.my_resume_tv_major) as TextView

        mTvWorkFromTo = findViewById<View>(R.id.my_resume_tv_work_from_to) as TextView
        mTvCompany = findViewById<View>(R.id.my_resume_tv_company) as TextView
        mTvPosition = findViewById<View>(R.id.my_resume_tv_position) as TextView

        mTvIntro = findViewById<View>(R.id.my_resume_tv_intro) as TextView
    }

    private fun setListener() {
        // Both buttons share this activity as their listener, so onClick tells them apart by view
        // id.
        intArrayOf(R.id.btn_back, R.id.my_resume_btn_edit).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                finish()
            }
            R.id.my_resume_btn_edit -> {
                switchActivity(FillResumeActivity::class.java, null)
            }
        }
    }


    /**
     * Loading here rather than in init refetches the resume every time the screen comes back to
     * the foreground, including after editing.
     */
    override fun onResume() {
        super.onResume()
        loadData(API.EMPLOYEE, true)
    }

    /**
     * Only the EMPLOYEE request gets a parameter, the cached user's id.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.EMPLOYEE -> {
                param.addParam("id", F.mUser.id)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response counts as a failed request, and the views keep whatever they showed
        // before.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.EMPLOYEE -> {
                val resume = fromJson(response, ResultResume::class.java)
                if (resume.isSuccess) {
                    val employee = resume.data
                    // With null data, no field is updated, but the content and edit button are
                    // still made visible below.
                    if (employee != null) {
                        mTvName.text = employee.name.toString()
                        val labels = F.mUser.labels
                        // Each of the three label slots is shown only if the list has that many
                        // entries. For example, two labels show label1 and label2 and set label3
                        // to GONE. A null list leaves all three as they were.
                        if (labels != null) {
                            mTvLabel1.visibility = if (labels.size > 0) View.VISIBLE else View.GONE
                            if (labels.size > 0) {
                                mTvLabel1.text = labels[0].label
                            }
                            mTvLabel2.visibility = if (labels.size > 1) View.VISIBLE else View.GONE
                            if (labels.size > 1) {
                                mTvLabel2.text = labels[1].label
                            }
                            mTvLabel3.visibility = if (labels.size > 2) View.VISIBLE else View.GONE
                            if (labels.size > 2) {
                                mTvLabel3.text = labels[2].label
                            }
                        }

                        val avatarUrl = F.mUser.avatarUrl
                        // The default avatar is shown while loading, for an empty URI and on
                        // failure. RGB_565 decodes at 2 bytes per pixel instead of 4.
                        ImageLoaderUtil.display(avatarUrl, mImgAvatar, DisplayImageOptions.Builder()
                                .showImageOnLoading(R.mipmap.img_default_avatar)
                                .showImageForEmptyUri(R.mipmap.img_default_avatar)
                                .showImageOnFail(R.mipmap.img_default_avatar)
                                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                                .build())

                        mTvBirth.text = employee.birthday ?: "---"
                        mTvWorkingYear.text = employee.years ?: "---"
                        mTvPhone.text = employee.phone ?: "---"
                        mTvJobStatus.text = employee.jobStatus ?: "---"

                        // The year suffix is appended even to the fallback, so a missing joinDate
                        // shows "---年".
                        mTvSchoolStartDate.text = (employee.joinDate ?: "---") + '年'
                        mTvSchool.text = employee.university ?: "---"
                        mTvSchoolEndDate.text = (employee.graduationDate ?: "---") + '年'
                        // Major and education are joined by a slash, and each falls back on its
                        // own, so a missing major reads "---/" followed by the education.
                        mTvMajor.text = (employee.major ?: "---") + '/' + (employee.education ?: "---")

                        // With both dates missing, this reads as seven dashes: "---", "-", "---".
                        mTvWorkFromTo.text = (employee.startDate ?: "---") + '-' + (employee.endDate ?: "---")
                        mTvCompany.text = employee.company ?: "---"
                        mTvPosition.text = employee.position ?: "---"

                        mTvIntro.text = employee.comment ?: "---"
                    }
                    // These become visible on any successful result, even when data was null.
                    mLlContent.visibility = View.VISIBLE
                    mBtnEdit.visibility = View.VISIBLE
                } else {
                    // On an unsuccessful result, the server's message is shown and the content
                    // visibility is left unchanged.
                    showToast(resume.message)
                }
            }
        }

    }
}
