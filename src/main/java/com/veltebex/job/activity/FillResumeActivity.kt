/*
 * Shows an editable resume form, fills it from the server when it opens, and sends it back after
 * every field has been checked. Free-text fields are typed into EditTexts, while gender, years,
 * option lists and work months come from pop-up pickers whose callbacks write both a label and a
 * matching m* field. Each server exchange goes through loadData with an API value: initParams
 * supplies that call's parameters and disposeResult handles its response. Saving is a chain, with
 * each step starting only if the previous one succeeded: checkBeforeSubmit, then RESUME_SAVE, then
 * RESUME_HIDE, then a confirmation dialog that closes the screen.
 */
package com.veltebex.job.activity

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.common.util.NumberParser
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.dialog.SelectOptionsDialog
import com.veltebex.job.dialog.SelectSexDialog
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.model.Sex
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultOptions
import com.veltebex.job.result.ResultResume
import com.veltebex.job.util.DateUtil
import com.veltebex.job.view.CustomDatePicker
import com.veltebex.job.view.SelectYearDialog
import java.util.Date

/**
 * Resume form. It is pre-filled from EMPLOYEE when it opens and submitted through RESUME_SAVE
 * followed by RESUME_HIDE. The m* fields mirror the views and are what gets sent.
 */
class FillResumeActivity : DataLoadActivity(), View.OnClickListener {
    // 姓名
    private lateinit var mEtName: EditText

    /**
     * EditText-backed values such as this one are copied from their views only in
     * checkBeforeSubmit and during pre-fill, so between those points they can lag behind what the
     * user has typed.
     */
    private var mName = ""

    // 性别
    private lateinit var mTvGender: TextView

    /**
     * Stays null until the user picks a gender or the EMPLOYEE response supplies one, and
     * checkBeforeSubmit refuses to save while it is null; its value (1 or 2 from the picker) is
     * sent as "gender".
     */
    private var mSex: Sex? = null

    // 联系方式
    private lateinit var mEtContact: EditText

    private var mContact = ""
    // 出生年份
    private lateinit var mTvBirthYear: TextView

    /**
     * Holds only the year digits, without the 年 suffix shown in the label; picking 1995 stores
     * "1995" and displays "1995年".
     */
    private var mBirthYear = ""
    // 工作年限
    private lateinit var mTvWorkingYear: TextView

    /**
     * Picker-backed Option fields are the only source for their request values: the TextView is
     * display-only, and the Option's id is what RESUME_SAVE sends.
     */
    private var mWorkYear: Option? = null
    // 求职状态
    private lateinit var mTvJobStatus: TextView

    private var mJobStatus: Option? = null
    // 学历
    private lateinit var mTvEducation: TextView

    private var mEducation: Option? = null

    // 学校名称
    private lateinit var mEtSchoolName: EditText

    private var mSchoolName = ""

    // 入学年份
    private lateinit var mTvEnrollmentYear: TextView

    private var mEnrollmentYear = ""

    // 毕业年份
    private lateinit var mTvGraduationYear: TextView

    private var mGraduationYear = ""

    // 所学专业
    private lateinit var mEtMajor: EditText

    private var mMajor = ""

    // 公司名称
    private lateinit var mEtCompanyName: EditText

    private var mCompanyName = ""

    // 岗位
    private lateinit var mEtPosition: EditText

    private var mPosition = ""

    // 工作开始时间
    private lateinit var mTvStartTime: TextView

    /**
     * Holds the month in "yyyy.MM" form when set by the picker, e.g. "2018.03", but keeps the
     * server's text unchanged when pre-filled.
     */
    private var mWorkStartTime = ""
    // 工作结束时间
    private lateinit var mTvEndTime: TextView

    private var mWorkEndTime = ""
    // 工作内容
    private lateinit var mEtJobContent: EditText

    private var mJobContent = ""

    // 个人介绍
    private lateinit var mEtIntro: EditText

    private var mIntro = ""

    /**
     * Earliest and latest dates the work-time pickers allow, in the "yyyy-MM-dd HH:mm" form
     * CustomDatePicker receives; nothing in this class changes them.
     */
    private var mStartDate = "1990-01-01 00:00"
    private var mEndDate = "2030-01-01 00:00"

    override fun getLayoutResID(): Int = R.layout.activity_fill_resume

    /**
     * The views must be bound before the EMPLOYEE request starts, because its response writes
     * straight into them.
     */
    override fun init() {
        initView()
        setListener()
        loadData(API.EMPLOYEE, true)
    }

    /**
     * Each lateinit view is assigned here, and reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtName = findViewById(R.id.fill_resume_et_name)
        mTvGender = findViewById(R.id.fill_resume_tv_gender)
        mEtContact = findViewById(R.id.fill_resume_et_contact)
        mTvBirthYear = findViewById(R.id.fill_resume_tv_birth_year)
        mTvWorkingYear = findViewById(R.id.fill_resume_tv_working_year)
        mTvJobStatus = findViewById(R.id.fill_resume_tv_job_status)
        mTvEducation = findViewById(R.id.fill_resume_tv_education)
        mEtSchoolName = findViewById(R.id.fill_resume_et_school_name)
        mTvEnrollmentYear = findViewById(R.id.fill_resume_tv_enrollment_year)
        mTvGraduationYear = findViewById(R.id.fill_resume_tv_graduation_year)
        mEtMajor = findViewById(R.id.fill_resume_et_major)
        mEtCompanyName = findViewById(R.id.fill_resume_et_company_name)
        mEtPosition = findViewById(R.id.fill_resume_et_post)
        mTvStartTime = findViewById(R.id.fill_resume_tv_work_start_time)
        mTvEndTime = findViewById(R.id.fill_resume_tv_work_end_time)
        mEtJobContent = findViewById(R.id.fill_resume_et_job_content)
        mEtIntro = findViewById(R.id.fill_resume_et_personal_desc)
    }

    /**
     * The touch listener makes each EditText focusable when it is touched, then returns false so
     * the touch still reaches the view's own handling (cursor placement, keyboard).
     */
    private fun setListener() {
        val editTextIds = intArrayOf(R.id.fill_resume_et_name, R.id.fill_resume_et_contact, R.id.fill_resume_et_school_name,
                R.id.fill_resume_et_major, R.id.fill_resume_et_company_name, R.id.fill_resume_et_post,
                R.id.fill_resume_et_job_content, R.id.fill_resume_et_personal_desc)
        for (id in editTextIds) {
            findViewById<View>(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }

        // Every id here must exist in the layout; findViewById would otherwise give null and the
        // setOnClickListener call would throw.
        val clickIds = intArrayOf(R.id.btn_back, R.id.fill_resume_ll_gender, R.id.fill_resume_ll_birth_year,
                R.id.fill_resume_ll_working_year, R.id.fill_resume_ll_job_status, R.id.fill_resume_ll_education,
                R.id.fill_resume_ll_enrollment_year, R.id.fill_resume_ll_graduation_year, R.id.fill_resume_ll_working_start_time,
                R.id.fill_resume_ll_working_end_time, R.id.fill_resume_btn_save)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    /**
     * The three option lists are not cached: each tap fetches the list again, and the matching
     * dialog opens only when disposeResult receives it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.fill_resume_ll_gender -> showSelectSexDialog()
            R.id.fill_resume_ll_birth_year -> showSelectBirthYearDialog()
            R.id.fill_resume_ll_working_year -> loadData(API.YEARS, true)
            R.id.fill_resume_ll_job_status -> loadData(API.JOB_STATUS, true)
            R.id.fill_resume_ll_education -> loadData(API.EDUCATION, true)
            R.id.fill_resume_ll_enrollment_year -> showEnrollmentYearDialog()
            R.id.fill_resume_ll_graduation_year -> showGraduateYearDialog()
            R.id.fill_resume_ll_working_start_time -> showStartDateDialog()
            R.id.fill_resume_ll_working_end_time -> showEndDateDialog()
            R.id.fill_resume_btn_save -> checkBeforeSubmit()
        }
    }

    /**
     * Gender choices are fixed locally with values 1 and 2, while the other option lists come from
     * the server. Each dialog in this class sets its window width to F.mDisplayWidth and bottom
     * gravity before show().
     */
    private fun showSelectSexDialog() {
        val dialog = SelectSexDialog(this)
        dialog.setData(mutableListOf(Sex("男", 1), Sex("女", 2)))
        dialog.setOnSelectSexListener(object : SelectSexDialog.OnSelectSexListener {
            override fun onSelectSex(sex: Sex?) {
                if (sex == null) return
                this@FillResumeActivity.mSex = sex
                mTvGender.text = sex.sex
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择出生年份对话框
     */
    private fun showSelectBirthYearDialog() {
        // SelectYearDialog reports every pick through onSelectBirthYear, so the enrollment and
        // graduation dialogs implement that same callback.
        val dialog = SelectYearDialog(this)
        dialog.setTitle("出生年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener {
            override fun onSelectBirthYear(year: Int) {
                mBirthYear = year.toString()
                mTvBirthYear.text = "${year}年"
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择学历弹窗
     */
    private fun showSelectEducationDialog(data: List<Option>) {
        // The option list is the EDUCATION response; a null pick returns early, so any earlier
        // choice stays in place.
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("学历")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener {
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mEducation = option
                mTvEducation.text = option.name
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择工作年限弹窗
     */
    private fun showSelectWorkYearDialog(data: List<Option>) {
        // Shown after the YEARS response; picking an option replaces mWorkYear and its label
        // together, so both always match.
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("工作年限")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener {
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mWorkYear = option
                mTvWorkingYear.text = option.name
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择求职状态弹窗
     */
    private fun showSelectJobStatusDialog(data: List<Option>) {
        // Shown after the JOB_STATUS response; a null pick leaves the current status unchanged.
        val dialog = SelectOptionsDialog(this)
        dialog.setTitle("求职状态")
        dialog.setData(data)
        dialog.setOnSelectOptionListener(object : SelectOptionsDialog.OnSelectOptionListener {
            override fun onSelectOption(option: Option?) {
                if (option == null) return
                mJobStatus = option
                mTvJobStatus.text = option.name
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择入学时间对话框
     */
    private fun showEnrollmentYearDialog() {
        // Works like the birth-year dialog but writes mEnrollmentYear, keeping the bare year for
        // the request and the 年 suffix only in the label.
        val dialog = SelectYearDialog(this)
        dialog.setTitle("入学年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener {
            override fun onSelectBirthYear(year: Int) {
                mEnrollmentYear = year.toString()
                mTvEnrollmentYear.text = "${year}年"
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择毕业时间对话框
     */
    private fun showGraduateYearDialog() {
        // Only a non-empty graduation year is needed to save; it is not compared with the
        // enrollment year.
        val dialog = SelectYearDialog(this)
        dialog.setTitle("毕业年份")
        dialog.setOnSelectYearListener(object : SelectYearDialog.OnSelectYearListener {
            override fun onSelectBirthYear(year: Int) {
                mGraduationYear = year.toString()
                mTvGraduationYear.text = "${year}年"
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        if (lp != null) lp.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * 显示选择工作开始时间对话框
     */
    private fun showStartDateDialog() {
        // The picker returns "yyyy-MM-dd HH:mm", and the result is parsed and reformatted to
        // "yyyy.MM", dropping the day and time; "2018-03-01 00:00" becomes "2018.03". A null
        // result is ignored.
        val datePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String?) {
                if (time == null) return
                mWorkStartTime = DateUtil.dateToString(DateUtil.stringToDate(time, "yyyy-MM-dd HH:mm"), "yyyy.MM")
                mTvStartTime.text = mWorkStartTime
            }
        }, mStartDate, mEndDate)
        // 不显示时和分
        datePicker.showSpecificTime(false)
        datePicker.setIsLoop(false)
        datePicker.setCancel(true)
        datePicker.setDayIsLoop(false)
        datePicker.setMonIsLoop(false)
        // Opens with today's date selected, limited to the range set by mStartDate and mEndDate.
        datePicker.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    /**
     * Same picker setup as showStartDateDialog, except the reformatted month goes to mWorkEndTime
     * and its label.
     */
    private fun showEndDateDialog() {
        val datePicker = CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String?) {
                if (time == null) return
                mWorkEndTime = DateUtil.dateToString(DateUtil.stringToDate(time, "yyyy-MM-dd HH:mm"), "yyyy.MM")
                mTvEndTime.text = mWorkEndTime
            }
        }, mStartDate, mEndDate)
        // 不显示时和分
        datePicker.showSpecificTime(false)
        datePicker.setIsLoop(false)
        datePicker.setCancel(true)
        datePicker.setDayIsLoop(false)
        datePicker.setMonIsLoop(false)
        datePicker.show(DateUtil.dateToString(Date(), "yyyy-MM-dd"))
    }

    /**
     * First copies every EditText into its field, then checks the fields in screen order and stops
     * at the first missing one with a toast, so only one problem is reported per tap.
     * TextUtils.isEmpty only tests length, so text made only of spaces counts as filled.
     */
    private fun checkBeforeSubmit() {
        mName = mEtName.text.toString()
        mContact = mEtContact.text.toString()
        mSchoolName = mEtSchoolName.text.toString()
        mMajor = mEtMajor.text.toString()
        mCompanyName = mEtCompanyName.text.toString()
        mPosition = mEtPosition.text.toString()
        mJobContent = mEtJobContent.text.toString()
        mIntro = mEtIntro.text.toString()

        if (TextUtils.isEmpty(mName)) {
            showToast("请输入姓名")
            return
        }
        if (mSex == null) {
            showToast("请选择性别")
            return
        }
        if (TextUtils.isEmpty(mContact)) {
            showToast("请输入联系方式")
            return
        }
        if (TextUtils.isEmpty(mBirthYear)) {
            showToast("请选择出生年份")
            return
        }
        if (mWorkYear == null) {
            showToast("请选择工作年限")
            return
        }
        if (mJobStatus == null) {
            showToast("请选择求职状态")
            return
        }
        if (mEducation == null) {
            showToast("请选择学历")
            return
        }
        if (TextUtils.isEmpty(mSchoolName)) {
            showToast("请输入学校名称")
            return
        }
        if (TextUtils.isEmpty(mEnrollmentYear)) {
            showToast("请选择入学年份")
            return
        }
        if (TextUtils.isEmpty(mGraduationYear)) {
            showToast("请选择毕业年份")
            return
        }
        if (TextUtils.isEmpty(mMajor)) {
            showToast("请输入所学专业")
            return
        }
        if (TextUtils.isEmpty(mCompanyName)) {
            showToast("请输入公司名称")
            return
        }
        if (TextUtils.isEmpty(mPosition)) {
            showToast("请输入工作岗位")
            return
        }
        if (TextUtils.isEmpty(mWorkStartTime)) {
            showToast("请选择开始时间")
            return
        }
        if (TextUtils.isEmpty(mWorkEndTime)) {
            showToast("请选择结束年份")
            return
        }
        if (TextUtils.isEmpty(mJobContent)) {
            showToast("请输入工作内容")
            return
        }
        if (TextUtils.isEmpty(mIntro)) {
            showToast("请输入个人介绍")
            return
        }
        // Reached only when every check passed; the save response then decides whether RESUME_HIDE
        // follows.
        loadData(API.RESUME_SAVE, true)
    }

    /**
     * Adds the parameters for the API being requested. APIs without a branch here, such as the
     * three option lists, get no extra parameters.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            // The profile is fetched with the id read from F.mUser.
            API.EMPLOYEE -> param.addParam("id", F.mUser.id)
            API.RESUME_SAVE -> {
                param.addParam("user_id", F.mUser.id)
                // mName is sent twice, under "nickname" and under "name".
                param.addParam("nickname", mName)
                param.addParam("name", mName)
                param.addParam("birthday", mBirthYear)
                param.addParam("phone", mContact)
                // On the only path shown here, checkBeforeSubmit has already checked these Option
                // fields and mSex, so the fallbacks 1 and "" are not used there.
                param.addParam("gender", mSex?.value ?: 1)
                param.addParam("years", mWorkYear?.id ?: "")
                param.addParam("job_status", mJobStatus?.id ?: "")
                param.addParam("education", mEducation?.id ?: "")
                param.addParam("university", mSchoolName)
                param.addParam("join_date", mEnrollmentYear)
                param.addParam("graduation_date", mGraduationYear)
                param.addParam("major", mMajor)
                param.addParam("company", mCompanyName)
                param.addParam("position", mPosition)
                param.addParam("start_date", mWorkStartTime)
                param.addParam("end_date", mWorkEndTime)
                param.addParam("work_content", mJobContent)
                param.addParam("comment", mIntro)
            }
            API.RESUME_HIDE -> {
                param.addParam("id", F.mUser.id)
                // hide is sent as 0; after this request succeeds, disposeResult writes the same
                // value into F.mUser.hide.
                param.addParam("hide", 0)
            }
            else -> {
            }
        }
    }

    /**
     * A null response shows the generic failure toast for every API before any parsing, so the
     * branches below can assume text is present.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.EMPLOYEE -> {
                val resultResume = fromJson(response, ResultResume::class.java)
                // A failed profile load shows the server message and leaves the form empty. A
                // successful one fills only fields whose value is non-empty, so anything missing
                // keeps its default.
                if (!resultResume.isSuccess) { showToast(resultResume.message); return }
                val resume = resultResume.data

                resume?.let {
                    if (!TextUtils.isEmpty(it.name)) {
                        mName = it.name.toString()
                        mEtName.setText(mName)
                    }
                    if (!TextUtils.isEmpty(it.gender)) {
                        // If the gender id is missing, 1 is used, and "男" is only a null guard
                        // because the isEmpty check has already passed.
                        mSex = Sex(it.gender ?: "男", it.genderId ?: 1)
                        mTvGender.text = it.gender.toString()
                    }
                    if (!TextUtils.isEmpty(it.phone)) {
                        mContact = it.phone.toString()
                        mEtContact.setText(mContact)
                    }
                    if (!TextUtils.isEmpty(it.birthday)) {
                        mBirthYear = it.birthday ?: ""
                        // The raw birthday value becomes mBirthYear and is sent back unchanged,
                        // and the label adds 年; "1995" shows as "1995年".
                        mTvBirthYear.text = it.birthday + "年"
                    }
                    if (!TextUtils.isEmpty(it.years)) {
                        mTvWorkingYear.text = it.years.toString()
                        // The id text is parsed with 0L passed as the default, and the Option
                        // pairs that id with the display name shown in the label.
                        mWorkYear = Option(NumberParser.parseLong(it.yearsId ?: "", 0L), it.years.toString())
                    }
                    if (!TextUtils.isEmpty(it.jobStatus)) {
                        mTvJobStatus.text = it.jobStatus.toString()
                        mJobStatus = Option(NumberParser.parseLong(it.jobStatusId ?: "", 0L), it.jobStatus.toString())
                    }
                    if (!TextUtils.isEmpty(it.education)) {
                        mTvEducation.text = it.education.toString()
                        mEducation = Option(NumberParser.parseLong(it.educationId ?: "", 0L), it.education.toString())
                    }
                    if (!TextUtils.isEmpty(it.university)) {
                        mSchoolName = it.university.toString()
                        mEtSchoolName.setText(mSchoolName)
                    }
                    if (!TextUtils.isEmpty(it.joinDate)) {
                        mEnrollmentYear = it.joinDate.toString()
                        mTvEnrollmentYear.text = mEnrollmentYear + "年"
                    }
                    if (!TextUtils.isEmpty(it.graduationDate)) {
                        mGraduationYear = it.graduationDate.toString()
                        mTvGraduationYear.text = mGraduationYear + "年"
                    }
                    if (!TextUtils.isEmpty(it.major)) {
                        mMajor = it.major.toString()
                        mEtMajor.setText(mMajor)
                    }
                    if (!TextUtils.isEmpty(it.company)) {
                        mCompanyName = it.company.toString()
                        mEtCompanyName.setText(mCompanyName)
                    }
                    if (!TextUtils.isEmpty(it.position)) {
                        mPosition = it.position.toString()
                        mEtPosition.setText(mPosition)
                    }
                    if (!TextUtils.isEmpty(it.startDate)) {
                        // The start and end dates are stored exactly as the server returns them,
                        // not reformatted to "yyyy.MM" as picker choices are.
                        mWorkStartTime = it.startDate.toString()
                        mTvStartTime.text = mWorkStartTime
                    }
                    if (!TextUtils.isEmpty(it.endDate)) {
                        mWorkEndTime = it.endDate.toString()
                        mTvEndTime.text = mWorkEndTime
                    }
                    if (!TextUtils.isEmpty(it.workContent)) {
                        mJobContent = it.workContent.toString()
                        mEtJobContent.setText(mJobContent)
                    }
                    if (!TextUtils.isEmpty(it.comment)) {
                        mIntro = it.comment.toString()
                        mEtIntro.setText(mIntro)
                    }
                }
            }
            // A failed option-list request returns with no toast, unlike EMPLOYEE and the save
            // steps, and a null data or results field simply opens no dialog.
            API.YEARS -> {
                val resultOptions = fromJson(response, ResultOptions::class.java)
                if (!resultOptions.isSuccess) return

                val options = resultOptions.data
                options?.let {
                    val results = it.results
                    results?.let {
                        showSelectWorkYearDialog(it)
                    }
                }
            }
            API.JOB_STATUS -> {
                val resultOptions = fromJson(response, ResultOptions::class.java)
                if (!resultOptions.isSuccess) return

                val options = resultOptions.data
                options?.let {
                    val results = it.results
                    results?.let {
                        showSelectJobStatusDialog(it)
                    }
                }
            }
            API.EDUCATION -> {
                val resultOptions = fromJson(response, ResultOptions::class.java)
                if (!resultOptions.isSuccess) return

                val options = resultOptions.data
                options?.let {
                    val results = it.results
                    results?.let {
                        showSelectEducationDialog(it)
                    }
                }
            }
            // RESUME_HIDE is started only after the save succeeds, so a failed hide request leaves
            // the resume saved without the confirmation dialog.
            API.RESUME_SAVE -> {
                val resultJobSave = fromJson(response, Result::class.java)
                if (!resultJobSave.isSuccess) { showToast(resultJobSave.message); return }
                loadData(API.RESUME_HIDE, true)
            }
            API.RESUME_HIDE -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) { showToast(result.message); return }
                // The local user follows the server, as SettingActivity does for the same setting.
                F.mUser.hide = 0
                F.updateUserInfo()
                // The screen stays open until the user confirms the dialog, and then onHint closes
                // it.
                showNewHintDialog("恭喜", "您已完善了简历", "好的", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
            else -> {
            }
        }
    }
}
