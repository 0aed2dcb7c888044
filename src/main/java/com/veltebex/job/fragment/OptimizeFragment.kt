/*
 * Shows a pull-to-refresh job list with a banner header, and runs every network step through the
 * base class's loadData, initParams and disposeResult. A refresh resets the page to 1 and asks for
 * ads first, and a parsed ads reply then asks for the job list, whose reply stops the refresh or
 * load-more spinner. Load-more raises mPage before its request, and a failed page lowers it again.
 * Like, transmit and detail taps store the adapter position in mHandledPos so that later steps can
 * read the same job. The filter popup is built from a FILTER_TYPE reply, and the chosen options
 * stay in fields that every later JOB_LIST request sends.
 */
package com.veltebex.job.fragment

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.CyPara
import com.veltebex.job.CyProc
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.activity.JobClassificationActivity
import com.veltebex.job.activity.JobDetailActivity
import com.veltebex.job.adapter.JobAdapter
import com.veltebex.job.common.util.L
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.City
import com.veltebex.job.model.Ad
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.result.ResultAds
import com.veltebex.job.result.ResultFilterType
import com.veltebex.job.result.ResultJobList
import com.veltebex.job.view.FilterPopupWindow
import com.veltebex.job.view.JobFilterView
import com.veltebex.job.view.OptimizeHeaderView
import com.youth.banner.listener.OnBannerListener

/**
 * The fragment is its own listener for header clicks, banner clicks, item clicks, job actions and
 * filter choices, so all user input ends in this class's fields and loadData calls.
 */
class OptimizeFragment : DataLoadFragment(), JobAdapter.OnJobActionListener,
    View.OnClickListener, OnBannerListener<Ad>, RecyclerAdapterWithHF.OnItemClickListener,
    JobFilterView.OnJobFilterListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    /**
     * Passed to JobAdapter once and changed only in place, never reassigned; disposeResult clears
     * it for page 1 and appends to it for later pages.
     */
    private val mJobList = ArrayList<Job>()
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mJobAdapter: JobAdapter
    /**
     * Page to request next, starting at 1. A failed load-more of page 3 puts it back to 2, so the
     * next load-more asks for page 3 again.
     */
    private var mPage = 1
    private lateinit var mHeaderView: OptimizeHeaderView
    private var mTypeId = 0 //职位类型

    // 筛选项
    private var mJobFilterView: JobFilterView? = null

    private var mPopupWindow: PopupWindow? = null
    /**
     * View that the next filter popup drops down from; it is stored before FILTER_TYPE is
     * requested because the popup appears only once that reply arrives.
     */
    private var anchor: View? = null
    /**
     * Current filter choices. A null choice is left out of JOB_LIST requests. The JobFilterView
     * callbacks set them, refreshAfterSelectCity sets the city, and they are kept across
     * refreshes.
     */
    private var mCity: City? = null //城市
    private var mType: Option? = null
    private var mSettle: Option? = null
    private var mGender: Option? = null
    private var mTime: Option? = null

    /**
     * Position of the job last liked, transmitted or opened. initParams and disposeResult index
     * mJobList with it after loadData, so the list must still hold that position then.
     */
    private var mHandledPos: Int = 0


    override fun getLayoutResID(): Int {
        return R.layout.fragment_optimize
    }

    /**
     * Arguments are read first and the views and adapters are built next. Listeners come last
     * because setListener uses mHeaderView and mJobAdapter, which initView creates.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = arguments
        if (bundle != null) {
            mTypeId = bundle.getInt("job_type", 0)
        }
        L.d("OptimizeFragment", "JOB_TYPE:" + F.deviceModel)
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout

        mRvJob = findViewById(R.id.optimize_rv_jobs) as RecyclerView //职位列表
        mRvJob.layoutManager = LinearLayoutManager(mContext)
        mJobAdapter = JobAdapter(mContext, mJobList)
        // Wrapping the job adapter lets the header view sit above the jobs inside one
        // RecyclerView.
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mHeaderView = OptimizeHeaderView(mContext)
        mHfAdapter.addHeader(mHeaderView)
        mRvJob.adapter = mHfAdapter


        // 延迟刷新
        mPtrFrame.postDelayed(
            { mPtrFrame.autoRefresh() },
            150
        )
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Resetting the page makes the coming JOB_LIST reply replace mJobList instead of
                // appending to it.
                mPage = 1
                // A refresh starts with the ads request, and its reply then requests the job list.
                loadData(API.ADS, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is raised before the request because initParams reads mPage when it
                // builds the parameters.
                mPage += 1
                loadData(API.JOB_LIST, false)
            }
        })
        mHeaderView.setClickListener(this)
        mHeaderView.setBannerListener(this)
        mJobAdapter.setOnJobActionListener(this)
    }

    /**
     * 转发工作
     */
    override fun onTransmit(position: Int) {
        // Stored before loadData because initParams for JOB_TRANSMIT reads the job id at this
        // position.
        mHandledPos = position
        loadData(API.JOB_TRANSMIT, true)
    }

    override fun onLove(position: Int) { //点赞
        mHandledPos = position
        loadData(API.JOB_LOVE, true)
    }

    override fun onItemDetail(position: Int) {
        mHandledPos = position
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java,bundle)
    }



    /**
     * Maps each header shortcut to the classification code that JobClassificationActivity
     * receives; any other id does nothing.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.optimize_header_tv_daily -> switch2JobClassification(-1)
            R.id.optimize_header_tv_brand -> switch2JobClassification(9)
            R.id.optimize_header_tv_home -> switch2JobClassification(10)
            R.id.optimize_header_tv_urgent -> switch2JobClassification(11)
            R.id.optimize_header_tv_match -> switch2JobClassification(0)
        }
    }

    private fun switch2JobClassification(type: Int) {
        val bundle = Bundle()
        bundle.putInt("job_classification", type)
        switchActivity(JobClassificationActivity::class.java, bundle)
    }

    override fun OnBannerClick(data: Ad?, position: Int) {
        showToast(position.toString())
    }

    /**
     * Opens the detail screen with the id of the job at this position, as onItemDetail does.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java,bundle)
    }

    /**
     * The city is kept for later JOB_LIST requests, and autoRefresh goes through onRefreshBegin,
     * so ads and then page 1 are reloaded.
     */
    fun refreshAfterSelectCity(city: City) {
        mCity = city
        mPtrFrame.autoRefresh()
    }


    /**
     * 【弹出职位筛选】
     */
    fun showFilterPopup(view: View?) {
        // Nothing is shown here; the FILTER_TYPE reply in disposeResult calls the private
        // overload, which anchors the popup to this view.
        anchor = view
        loadData(API.FILTER_TYPE, true)
    }

    /**
     * 展示筛选项
     */
    private fun showFilterPopup(typeData: List<Option>, settleData: List<Option>, genderData: List<Option>) {
        // A new window is made on every call while the filter view is kept, so the same
        // JobFilterView becomes the content of each new window.
        mPopupWindow = FilterPopupWindow(mContext)
        if (mJobFilterView == null) {
            mJobFilterView = JobFilterView(mContext)
        }
        mJobFilterView?.setTypeData(typeData)
        mJobFilterView?.setSettleData(settleData)
        mJobFilterView?.setGenderData(genderData)
        mJobFilterView?.setOnJobFilterListener(this)
        mPopupWindow?.contentView = mJobFilterView
        mPopupWindow?.showAsDropDown(anchor, 0, 0)
    }

    override fun onJobFilterTime(time: Option?) {
        mTime = time
    }

    override fun onJobFilterType(type: Option?) {
        mType = type
    }

    override fun onJobFilterSettle(settle: Option?) {
        mSettle = settle
    }

    override fun onJobFilterGender(gender: Option?) {
        mGender = gender
    }

    /**
     * Applies the stored choices by reloading page 1, which replaces the list once the reply
     * arrives; unlike a pull refresh, no ads request is made.
     */
    override fun onJobFilterConfirm() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
        mPage = 1
        loadData(API.JOB_LIST, true)
    }

    /**
     * Fills the request that the base class is about to send; ADS and any other API not listed
     * here get no parameters from this method.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                // Page numbers start at 1. Each filter is sent only when one has been chosen.
                param.addParam("Page", mPage)
                // Each page holds at most 10 jobs, so page 3 asks for jobs 21 to 30.
                param.addParam("Size", 10)

                if (mType != null) {
                    param.addParam("type", mType!!.id)
                }
                if (mTime != null) param.addParam("time", mTime!!.id)
                if (mSettle != null) param.addParam("settle", mSettle!!.id)
                if (mGender != null) param.addParam("gender", mGender!!.id)
                if (mCity != null) {
                    param.addParam("city", mCity!!.id)
                }
            }

            API.JOB_LOVE -> {
                // Reads the job at mHandledPos, which onLove set just before loadData.
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "点赞")
            }

            API.JOB_TRANSMIT -> {
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "转发")
            }

            API.FILTER_TYPE -> param.addParam("type", 9999)
        }
    }

    /**
     * Receives every reply, with response null when the request failed.
     */
    override fun disposeResult(api: API, response: String?) {
        // The JOB_LIST spinner is stopped before any parsing, so a failed or unsuccessful page
        // never leaves it running: page 1 ends the refresh, and a later page ends the load-more.
        if (api == API.JOB_LIST) {
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }

        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST && mPage > 1) mPage--
            // A failed ads request ends the refresh that it started.
            if (api == API.ADS) mPtrFrame.refreshComplete()
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.ADS -> {
                val resultAds = fromJson<ResultAds>(response, ResultAds::class.java)
                if (!resultAds.isSuccess) {
                    // The job list still loads without the banner, and its reply ends the refresh.
                    loadData(API.JOB_LIST, false)
                    return
                }
                val ad = resultAds.data

                if (ad?.results != null && !ad.results!!.isEmpty()) {//Banner广告
                    mHeaderView.setBannerData(ad.results!!)
                }
                loadData(API.JOB_LIST, false)
            }

            API.JOB_LIST -> { // 职位
                val resultPositionList = fromJson<ResultJobList>(response, ResultJobList::class.java)
                if (!resultPositionList.isSuccess) {
                    // An unsuccessful page is undone as a failed request is, but without a toast.
                    if (mPage > 1) mPage--
                    return
                }
                val dataPage = resultPositionList.data
                // A reply without data changes neither the list nor the load-more state.
                dataPage?.let {
                    if (mPage == 1) {
                        // Page 1 replaces the list, so jobs from before a refresh or a filter
                        // change are dropped.
                        mJobList.clear()
                    }
                    if (dataPage.results != null && !dataPage.results.isEmpty()) {
                        mJobList.addAll(dataPage.results)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // Load-more stays on only while paging reports more results; a missing paging
                    // block turns it off.
                    mPtrFrame.setLoadMoreEnable(dataPage.paging?.hasMore() ?: false)
                }

            }

            API.JOB_LOVE -> {
                val result = fromJson<ResultJobList>(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // A like reloads only the first page, so any pages loaded past it are cleared when
                // that reply arrives.
                mPage = 1
                loadData(API.JOB_LIST, true)
                showToast("谢谢您的点赞")
            }

            API.JOB_TRANSMIT -> { // 转发职位
                val result = fromJson<ResultJobList>(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }

                // The job list is reloaded from page 1 after a transmit, and then the job at the
                // handled position is shared.
                mPage = 1
                loadData(API.JOB_LIST, true)
                // Passes the handled job's name and abbname to the share call.
                CyProc.mCyProc.shareWeb(CyPara.mCyPara.context, CyPara.mCyPara.AppID_WeiXin, "http://share.example:8080",
                    mJobList[mHandledPos].name, mJobList[mHandledPos].abbname, null, "", 0)

                // 转发到微信
                val intent = Intent(Intent.ACTION_MAIN)
                // The component is set explicitly and the new-task flag is added, so the intent
                // opens that one launcher activity rather than offering a choice.
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                startActivity(intent)
                showToast("转发成功")
            }

            API.FILTER_TYPE -> { // 筛选项
                // Missing option groups become empty lists, so the popup still opens with
                // whichever groups arrived.
                val resultFilterType = fromJson<ResultFilterType>(response, ResultFilterType::class.java)
                if (!resultFilterType.isSuccess) {
                    showToast(resultFilterType.message)
                    return
                }
                // Type, settle and gender options, in the order that showFilterPopup takes them.
                showFilterPopup(resultFilterType.d5?.results ?: listOf(), resultFilterType.d2?.results ?: listOf(),
                    resultFilterType.d4?.results ?: listOf())
            }
        }
    }
}
