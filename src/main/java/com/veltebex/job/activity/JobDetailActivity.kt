/*
 * Shows one job posting fetched by id and lets the user like, forward, collect, apply for it and
 * copy its contact. The job id comes from the launching intent and is sent with every request.
 * Requests go out through loadData: initParams adds the parameters for each API, and disposeResult
 * parses the reply and updates the screen. The JOB_DETAIL reply fills the views and stores
 * mJobDetail, which later actions read, so they have no effect until it has loaded. Applying runs
 * as a chain: login check, ApplyDialog, JOB_APPLY, the success dialog, JOB_COPY, then copyTxt.
 */
package com.veltebex.job.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.adapter.JobLikeAdapter
import com.veltebex.job.common.dialog.OnNewClickListener
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.dialog.ApplyDialog
import com.veltebex.job.dialog.ApplySuccessDialog
import com.veltebex.job.model.CollectEvent
import com.veltebex.job.model.Job
import com.veltebex.job.model.JobDetail
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultJobDetail
import com.veltebex.job.util.PhoneUtil

import de.greenrobot.event.EventBus

import java.util.Calendar

/**
 * 兼职信息详情页面
 */
class JobDetailActivity : DataLoadActivity(), View.OnClickListener, JobLikeAdapter.OnJobLikeActionListener {

    private lateinit var mImgAvatar: RoundedImageView
    private lateinit var imgHeart: ImageView
    private lateinit var imgTransmit: ImageView
    private lateinit var mTvUser: TextView
    private lateinit var mTvHour: TextView
    private lateinit var mTvApply: TextView
    //内容
    private lateinit var mLlContent: View
    // 兼职名
    private lateinit var mTvName: TextView
    private lateinit var mTvGood: TextView
    private lateinit var mTvTransmit: TextView
    // 薪资金额
    private lateinit var mTvSalary: TextView
    // 单位
    private lateinit var mTvUnit: TextView
    private lateinit var mTvType: TextView
    private lateinit var mTvSettle: TextView
    private lateinit var mTvPeriod: TextView
    private lateinit var mTvGender: TextView
    // 公司名称
    private lateinit var mTvCompanyName: TextView
    // 公司认证
    private lateinit var mImgVip: ImageView
    // 公司评分
    private lateinit var mTvScore: TextView
    // 兼职分类
    private lateinit var mTvTrade: TextView
    // 兼职时间
    private lateinit var mTvTime: TextView
    // 兼职地点
    private lateinit var mTvAddress: TextView
    // 兼职详情内容
    private lateinit var mTvContentDesc: TextView
    // 收藏入口
    private lateinit var mLlCollect: LinearLayout
    // 收藏按钮
    private lateinit var mTvCollect: TextView
    // 联系方式
    private lateinit var mTvContact: TextView
    private lateinit var mBtnShowContact: TextView
    // 同类兼职
    private lateinit var mRvJob: RecyclerView

    private lateinit var mJobAdapter: JobLikeAdapter
    /**
     * Holds the similar jobs. The adapter is built on this same list instance, so it is cleared
     * and refilled in place and never reassigned.
     */
    private val mJobList = ArrayList<Job>()

    /**
     * Stays 0 when the intent carries no job_id extra, and 0 is then sent as the id in every
     * request.
     */
    private var mJobId: Long = 0
    /**
     * Null until a JOB_DETAIL reply arrives. Every action that reads it is null-guarded, so before
     * then those actions do nothing or send fewer parameters.
     */
    private var mJobDetail: JobDetail? = null

    override fun getLayoutResID() = R.layout.activity_job_detail

    /**
     * Order matters here: setListener attaches the listener to mJobAdapter, which initView
     * creates, and the detail request comes last so its reply finds every view bound.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()

        loadData(API.JOB_DETAIL, true)
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Falls back to 0 when the key is missing, the same as the field default.
            mJobId = bundle.getLong("job_id", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mLlContent = findViewById(R.id.job_detail_ll_content)
        mTvName = findViewById(R.id.job_detail_tv_name)
        mTvSalary = findViewById(R.id.job_detail_tv_salary)
        mTvUnit = findViewById(R.id.job_detail_tv_unit)
        mTvType = findViewById(R.id.job_detail_tv_type)
        mTvSettle = findViewById(R.id.job_detail_tv_settle)
        mTvPeriod = findViewById(R.id.job_detail_tv_period)
        mTvGender = findViewById(R.id.job_detail_tv_gender)
        mTvCompanyName = findViewById(R.id.job_detail_tv_company_name)
        mImgVip = findViewById(R.id.job_detail_img_vip)
        mTvScore = findViewById(R.id.job_detail_tv_score)
        mTvTrade = findViewById(R.id.job_detail_tv_trade)
        mTvContact = findViewById(R.id.job_detail_tv_contact)
        mBtnShowContact = findViewById(R.id.job_detail_btn_copy_contact)
        mTvTime = findViewById(R.id.job_detail_tv_time)
        mTvAddress = findViewById(R.id.job_detail_tv_address)
        mTvContentDesc = findViewById(R.id.job_detail_tv_content_desc)
        mLlCollect = findViewById(R.id.job_detail_ll_collect)
        mTvCollect = findViewById(R.id.job_detail_tv_collect)
        mTvGood=findViewById(R.id.item_job_good)
        mTvTransmit=findViewById(R.id.item_job_transmit)
        imgHeart=findViewById(R.id.img_job_heart)
        imgTransmit=findViewById(R.id.img_job_transmit)
        mTvUser=findViewById(R.id.item_job_user)
        mTvHour=findViewById(R.id.item_job_hour)
        mTvApply=findViewById(R.id.item_job_apply)

        mImgAvatar=findViewById(R.id.img_avatar)


        mRvJob = findViewById(R.id.job_detail_rv_like)
        mRvJob.layoutManager = LinearLayoutManager(this)
        // Passes mJobList itself, so a clear/addAll on the field followed by notifyDataSetChanged
        // is enough to refresh the list.
        mJobAdapter = JobLikeAdapter(this, mJobList)
        mRvJob.adapter = mJobAdapter
    }

    private fun setListener() {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.job_detail_ll_company).setOnClickListener(this)
        findViewById<View>(R.id.job_detail_btn_copy_contact).setOnClickListener(this)
        findViewById<View>(R.id.job_detail_ll_collect).setOnClickListener(this)
        findViewById<View>(R.id.job_detail_btn_register).setOnClickListener(this)
        findViewById<View>(R.id.img_job_heart).setOnClickListener(this)
        findViewById<View>(R.id.img_job_transmit).setOnClickListener(this)
        findViewById<View>(R.id.item_job_good).setOnClickListener(this)
        findViewById<View>(R.id.item_job_transmit).setOnClickListener(this)

        mJobAdapter.setOnJobLikeActionListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.job_detail_ll_company -> {
                // If the detail has not loaded, the tap is ignored instead of opening the company
                // page with no id.
                mJobDetail?.let {
                    val bundle = Bundle()
                    bundle.putString("company_id", it.companyId)
                    switchActivity(CompanyDetailActivity::class.java, bundle)
                }
            }
            R.id.job_detail_btn_copy_contact -> {
                mJobDetail?.let {
                    copyTxt(it.contact.toString())
                }
            }
            R.id.job_detail_ll_collect -> {
                // Collecting needs a logged-in user; otherwise the login screen opens and no
                // request is sent.
                if (F.isLogin()) {
                    loadData(API.JOB_COLLECT, true)
                } else {
                    switchActivity(LoginActivity::class.java, null)
                }
            }
            R.id.job_detail_btn_register -> {
                if (!F.isLogin()) {
                    switchActivity(LoginActivity::class.java, null)
                } else {
                    // A user whose hide flag is 1 is sent to fill in a resume, and the apply
                    // dialog is not shown.
                    if (F.mUser.hide == 1) { //完善简历隐藏状态
                        showFillResumeDialog()
                    } else {
                        showApplyDialog()
                    }
                }
            }
            // The heart icon and the like count share one handler, and the forward icon and its
            // count share the next.
            R.id.img_job_heart,R.id.item_job_good -> {
                loadData(API.JOB_LOVE, true)
            }
            R.id.img_job_transmit,R.id.item_job_transmit -> {
                loadData(API.JOB_TRANSMIT, true)
            }
        }
    }

    private fun showFillResumeDialog() {
        // The left button only closes the dialog; the right one opens the resume screen.
        showNewAlertsTitleDialog("完善简历", "您暂时没有添加简历\n无法进行投递", "取消", "确定", object : OnNewClickListener {
            override fun onLeftClick() {

            }

            override fun onRightClick() {
                switchActivity(FillResumeActivity::class.java, null)
            }
        })
    }

    private fun showApplyDialog() {
        val dialog = ApplyDialog(this)
        // Receives mJobDetail as it stands, which can still be null if the detail request has not
        // succeeded.
        dialog.setData(mJobDetail)
        dialog.setOnApplyListener(object :ApplyDialog.OnApplyListener{
            override fun onApply() {
                loadData(API.JOB_APPLY, true)
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        // Stretches the dialog to the full display width, and the next lines pin it to the bottom
        // edge.
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    /**
     * visibility controls two views in opposite ways: View.GONE hides the year row and shows the
     * content text, and any other value shows the year row and hides the text. The only caller
     * passes View.GONE.
     */
    private fun showApplySuccessDialog(title: String, content: String, btnTitle: String, visibility: Int) {
        val dialog = ApplySuccessDialog(this)
        val calendar = Calendar.getInstance()
        val yearSys = calendar.get(Calendar.YEAR)
        dialog.setOnApplySuccessListener(object :ApplySuccessDialog.OnApplySuccessListener{
            // Stores the chosen year under "year_age" and then requests JOB_COPY, whose successful
            // reply copies the contact.
            override fun onApplySuccess(year: Int) {
                F.putInt("year_age", year)
                loadData(API.JOB_COPY, true)
            }
        })
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.TOP)
        dialog.setTitle(title)
        dialog.setBtnTitle(btnTitle)
        dialog.mLLYear?.visibility = visibility
        dialog.mainContent?.text = content
        dialog.mainContent?.visibility = if (visibility == View.GONE) View.VISIBLE else View.GONE
        dialog.show()
        // Runs after show(). It passes the stored year minus 1950. With nothing stored, the
        // default is 20 years before the current year, so the value passed is the current year
        // minus 1970.
        dialog.setYear(F.getInt("year_age", yearSys - 20) - 1950)
    }

    /**
     * Opens a fresh instance of this screen for the tapped similar job, using the position to read
     * its id from mJobList.
     */
    override fun onJobLikeDetail(position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * Every API sends job_id. The remaining parameters depend on mJobDetail, so they are left out
     * when the detail is still null.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_DETAIL -> {
                param.addParam("job_id", mJobId)
            }
            API.JOB_COLLECT -> {
                param.addParam("job_id", mJobId)
                mJobDetail?.let {
                    // Requests the opposite of the current state: a stored 1 sends 0, and any
                    // other value sends 1. The local flag is flipped only once the server
                    // confirms.
                    param.addParam("isCollect", if (it.hasCollect == 1) 0 else 1)
                }
            }
            API.JOB_APPLY -> {
                param.addParam("job_id", mJobId)
                param.addParam("apply", 1)
            }
            API.JOB_COPY ->{
                param.addParam("job_id", mJobId)
                mJobDetail?.let {
                    param.addParam("contact",it.contact.toString())
                }
            }
            API.JOB_LOVE->{
                param.addParam("job_id", mJobId)
                mJobDetail?.let {
                    // Like and forward reuse the "contact" key with a fixed label instead of the
                    // real contact.
                    param.addParam("contact","点赞")
                }
            }
            API.JOB_TRANSMIT->{
                param.addParam("job_id", mJobId)
                mJobDetail?.let {
                    param.addParam("contact","转发")
                }
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed, so a generic toast is shown and nothing
        // changes for any API.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {
            API.JOB_DETAIL -> {
                val resultJobDetail = fromJson(response, ResultJobDetail::class.java)
                if (!resultJobDetail.isSuccess) {
                    showToast(resultJobDetail.message)
                    return
                }
                val detail = resultJobDetail.data
                if (detail != null) {
                    mTvGood.text = detail.good.toString()
                    mTvTransmit.text = detail.transmit.toString()
                    // The red heart is used only when the posting's user_id equals the signed-in
                    // user's id and that id is nonzero. Otherwise the outline heart is used.
                    if (detail.user_id.toLong()==F.mUser.id&&F.mUser.id!=0L){
                        val drawableR = resources.getDrawable(R.mipmap.redheart)
                        drawableR.setBounds(0, 0, 36, 36)
                        imgHeart.setImageDrawable(drawableR)
                    }else{
                        val drawableR = resources.getDrawable(R.mipmap.heart)
                        drawableR.setBounds(0, 0, 36, 36)
                        imgHeart.setImageDrawable(drawableR)
                    }
                    // The avatar path from the server is joined to F.domain. The default avatar
                    // covers loading, empty and failed loads, and the image is cached in memory
                    // and on disk as RGB_565.
                    val avatarUrl=F.domain + detail.avatar
                    ImageLoaderUtil.display(avatarUrl, mImgAvatar, DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.mipmap.img_default_avatar)
                                    .showImageForEmptyUri(R.mipmap.img_default_avatar)
                                    .showImageOnFail(R.mipmap.img_default_avatar)
                                    .cacheInMemory(true)
                                    .cacheOnDisc(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .build()
                    )
                    mTvUser.text = detail.user_name.toString()
                    mTvHour.text = detail.ago.toString()
                    mTvName.text = detail.name.toString()
                    mTvApply.text = detail.apply.toString()
                    mTvSalary.text = detail.salary.toString()
                    mTvUnit.text = detail.unit.toString()
                    mTvType.text = detail.age.toString()
                    mTvSettle.text = detail.experience.toString()
                    mTvPeriod.text = detail.require.toString()
                    mTvCompanyName.text = detail.company.toString()
                    // INVISIBLE rather than GONE keeps the badge's space, so the layout does not
                    // shift between VIP and non-VIP companies.
                    mImgVip.visibility = if (detail.vip == 1) View.VISIBLE else View.INVISIBLE
                    mTvScore.text = detail.score.toString()
                    mTvTrade.text = detail.trade.toString()
                    mTvContact.text = detail.contact.toString()
                    mTvTime.text = detail.time.toString()
                    mTvAddress.text = detail.address.toString()
                    // The body is rendered as HTML markup, not plain text.
                    mTvContentDesc.text = Html.fromHtml(detail.detailXml)
                    updateCollectStatus(detail.hasCollect)
                }
                // Assigned even when data is null, which leaves every detail-dependent action
                // disabled.
                mJobDetail = detail

                // The similar-job list is replaced only when the reply has a like section. If that
                // section is absent, the previous list stays on screen.
                val like = resultJobDetail.like
                if (like != null) {
                    // 重新加载详情时替换同类兼职列表
                    mJobList.clear()
                    val results = like.results
                    if (results != null && results.isNotEmpty()) {
                        mJobList.addAll(results)
                    }
                    mJobAdapter.notifyDataSetChanged()
                }

                // The content area becomes visible only after a successful detail reply, so failed
                // loads leave it in its layout default state.
                mLlContent.visibility = View.VISIBLE
            }
            API.JOB_COLLECT -> {
                val resultCollect = fromJson(response, Result::class.java)
                if (!resultCollect.isSuccess) {
                    showToast(resultCollect.message)
                    return
                }
                // Flips the local flag to match the request that just succeeded, e.g. 1 becomes 0,
                // and restyles the button without reloading the detail.
                mJobDetail?.let {
                    it.hasCollect = if (it.hasCollect == 1) 0 else 1
                    updateCollectStatus(it.hasCollect)
                }

                // Posts a CollectEvent on the default EventBus so other subscribers can refresh
                // their collection views.
                EventBus.getDefault().post(CollectEvent())
            }
            API.JOB_APPLY -> {
                val resultJobApply = fromJson(response, Result::class.java)
                if (!resultJobApply.isSuccess) {
                    showToast(resultJobApply.message)
                    return
                }
                // View.GONE makes the success dialog show this message and hide its year picker.
                showApplySuccessDialog("参与成功", "请主动联系公司了解真实内容，完成参与流程，否则将影响你的信誉!", "复制并跳转", View.GONE)
            }
            API.JOB_COPY->{
               val result=fromJson(response,Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                mJobDetail?.let {
                    copyTxt(it.contact.toString())
                }
            }
            API.JOB_LOVE->{
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Reloads the whole detail so the like count and heart icon come from the server.
                loadData(API.JOB_DETAIL, true)
                showToast("谢谢您的点赞")
            }
            API.JOB_TRANSMIT->{
                val result=fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                loadData(API.JOB_DETAIL, true)
                showToast("转发成功")
            }
        }
    }

    private fun updateCollectStatus(hasCollect: Int) {
        // Only hasCollect == 1 gets the collected style, text and icon; 0 or any other value gets
        // the uncollected look.
        mLlCollect.setBackgroundResource(if (hasCollect == 1) R.drawable.btn_collected_bg else R.drawable.btn_uncollect_bg)
        mTvCollect.setTextColor(Color.parseColor(if (hasCollect == 1) "#00A3FB" else "#B8C4D1"))
        mTvCollect.text = if (hasCollect == 1) "已收藏" else "收藏"
        mTvCollect.setCompoundDrawablesWithIntrinsicBounds(if (hasCollect == 1) R.mipmap.img_collected else R.mipmap.img_uncollect, 0, 0, 0)
    }

    /**
     * 跳转QQ
     *
     * @param qqNum qq号
     */
    fun joinQQ(qqNum: String) {
        // If nothing can handle the URI, startActivity throws, and the catch shows a toast instead
        // of crashing.
        try {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=$qqNum"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("请检查是否安装QQ")
        }
    }

    /**
     * The clipboard gets the text with every label word removed, e.g. "QQ号12345" is copied as
     * "12345". The first label found then picks the follow-up: QQ号 opens a chat with the rest, 微信号
     * opens WeChat, 公众号 passes the stripped text to joinQQ, and 手机号 dials the number.
     */
    private fun copyTxt(txt: String){
       try {
           //获取剪贴板管理器：
           val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

           // 创建普通字符型ClipData
           val clipData = ClipData.newPlainText("Label", txt.replace("微信号", "")
                   .replace("微信公众号", "")
                   .replace("QQ号", "")
                   .replace("手机号", ""))
           // 将ClipData内容放到系统剪贴板里
           cm.setPrimaryClip(clipData)

           // QQ号 is tested first, so text with several labels goes down the QQ branch.
           if(txt.indexOf("QQ号")>=0){
               joinQQ(txt.replace("QQ号", ""))
           }else if(txt.indexOf("微信号")>=0){//根据包名和类名，启动微信
               val intent: Intent = Intent(Intent.ACTION_MAIN)
               // Targets WeChat's launcher activity by explicit package and class. NEW_TASK starts
               // it as a separate task.
               val cmp: ComponentName = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
               intent.addCategory(Intent.CATEGORY_LAUNCHER)
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
               intent.setComponent(cmp)
               startActivity(intent)
           }else if(txt.indexOf("公众号")>=0){
               joinQQ(txt.replace("微信公众号", "")
                       .replace("公众号", "")
                       .replace("微信", ""))
           }else if(txt.indexOf("手机号")>=0){
               // Only the 手机号 label is removed before dialing, and the rest is passed as the
               // number.
               PhoneUtil.dial(this,txt.replace("手机号", ""))
           }

           // Shown whether or not any label matched. joinQQ handles its own errors, so a failure
           // there still ends with this success toast, while other exceptions lead to the failure
           // toast.
           showToast("复制成功")
       }catch (e:Exception){
           showToast("复制失败")
       }

    }
}
