/*
 * Shows one job's details, loaded by the job id passed in the launching intent, and lets the user
 * copy its contact text. init reads the id, binds the views and listeners, then starts a
 * JOB_DETAIL load. initParams attaches the id to that request, and disposeResult fills the text
 * views and caches the detail. The copy button sends a JOB_COPY request, and only a successful
 * reply copies the cached contact to the clipboard, so copying depends on the detail reply having
 * arrived first.
 */
package com.veltebex.job.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.JobDetail
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultJobDetail

class MsgDetailActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Id sent with the JOB_DETAIL request; it stays 0 when the intent has no extras or no job_id
     * key, and 0 is then sent as is.
     */
    private var mJobId: Long = 0

    private lateinit var mTvTitle: TextView
    private lateinit var mTvContact: TextView
    private lateinit var mTvJobName: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvSettle: TextView
    private lateinit var mTvGender: TextView
    private lateinit var mTvSalary: TextView
    private lateinit var mTvUnit: TextView

    /**
     * Detail from the last JOB_DETAIL reply, read by the JOB_COPY branch; it is null until a reply
     * with data arrives.
     */
    private var mJobDetail:JobDetail? =null

    override fun getLayoutResID(): Int {
        return R.layout.activity_msg_detail
    }

    /**
     * Order matters: the id must be read before loadData so that initParams can add it, and the
     * views are bound before the load starts.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
        loadData(API.JOB_DETAIL, true)
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if(bundle != null) {
            mJobId = bundle.getLong("job_id", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mTvTitle = findViewById(R.id.msg_detail_tv_title)
        mTvTitle.setSelected(true)
        mTvContact = findViewById(R.id.msg_detail_tv_contact)
        mTvJobName = findViewById(R.id.msg_detail_tv_job_name)
        mTvAddress = findViewById(R.id.msg_detail_tv_address)
        mTvTime = findViewById(R.id.msg_detail_tv_time)
        mTvSettle = findViewById(R.id.msg_detail_tv_settle)
        mTvGender = findViewById(R.id.msg_detail_tv_gender)
        mTvSalary = findViewById(R.id.msg_detail_tv_salary)
        mTvUnit = findViewById(R.id.msg_detail_tv_unit)
    }

    private fun setListener() {
        val btnIds = intArrayOf(R.id.btn_back, R.id.msg_detail_btn_copy)
        for(id in btnIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_back ->finish()
            R.id.msg_detail_btn_copy -> loadData(API.JOB_COPY, true)
        }
    }

    /**
     * Only JOB_DETAIL gets a parameter; nothing is added here for JOB_COPY requests.
     */
    override fun initParams(param: MParam) {
        when(param.api) {
            API.JOB_DETAIL ->{
                param.addParam("job_id", mJobId)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {

        // For either API, a null response counts as a failed request and is handled before any
        // parsing.
        if(response == null) {
            showToast(R.string.request_failed)
            return
        }

        when(api) {
            API.JOB_DETAIL -> {
                val result = fromJson(response, ResultJobDetail::class.java)
                if(!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                val jobDetail = result.data
                if(jobDetail != null) {
                    mTvTitle.text = jobDetail.company.toString()
                    mTvContact.text = jobDetail.contact.toString()
                    mTvJobName.text = jobDetail.name.toString()
                    mTvAddress.text = jobDetail.address.toString()
                    mTvTime.text = jobDetail.time.toString()
                    mTvSettle.text = jobDetail.settle.toString()
                    mTvGender.text = jobDetail.gender.toString()
                    mTvSalary.text = jobDetail.salary.toString()
                    mTvUnit.text = jobDetail.unit.toString()
                }

                // This is stored even when data is null, which clears any earlier detail and makes
                // a later copy do nothing.
                mJobDetail = jobDetail
            }
            API.JOB_COPY -> {
                val result = fromJson(response, Result::class.java)
                if(!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // If no detail is cached yet, a successful copy reply copies nothing and shows no
                // toast.
                mJobDetail?.let {
                    copyTxt(it.contact.toString())
                }
            }
        }
    }

    /**
     * Every occurrence of the four label substrings is removed before copying, so a contact of
     * "手机号" followed by digits becomes just the digits. Any exception from the service lookup, the
     * cast or the clip write shows the failure toast instead.
     */
    private fun copyTxt(txt: String) {
        try {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val clipData = ClipData.newPlainText("Label", txt.replace("微信号", "").replace("微信公众号", "").replace("QQ号", "").replace("手机号", ""))
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(clipData)
            showToast("复制成功")
        } catch (e: Exception) {
            showToast("复制失败")
        }
    }
}
