/*
 * Shows a paged list of jobs loaded from the server, with pull-to-refresh, load-more, like and
 * share actions, and extra filters picked in a popup. Every request goes through loadData from
 * DataLoadFragment. That path calls initParams to fill parameters for the given API, then
 * disposeResult with the raw response, where null means failure. Page number, filter options, city
 * and the handled row position are shared fields that must be set before loadData is called,
 * because initParams reads them. Like and share record the row position first and reload page one
 * on success. Opening the filter popup first fetches its option lists.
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
import com.veltebex.job.activity.JobDetailActivity
import com.veltebex.job.adapter.JobAdapter
import com.veltebex.job.common.util.L
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF.OnItemClickListener
import com.veltebex.job.constants.API
import com.veltebex.job.model.City
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.result.ResultFilterType
import com.veltebex.job.result.ResultJobList
import com.veltebex.job.view.FilterPopupWindow
import com.veltebex.job.view.JobFilterView
import com.veltebex.job.view.JobFilterView.OnJobFilterListener

/**
 * Implements the adapter's row actions, header-footer item clicks and filter view callbacks, and
 * turns each of them into a field update, a request or a screen switch.
 */
class JobFragment : DataLoadFragment(), JobAdapter.OnJobActionListener, OnItemClickListener,
        OnJobFilterListener {

    private var mLlEmpty: View? = null
    private var mPtrFrame: PtrClassicFrameLayout? = null
    private var mRvJob: RecyclerView? = null

    private var mJobAdapter: JobAdapter? = null
    /**
     * Wraps mJobAdapter, and this wrapper is the adapter that gets notified after every list
     * change.
     */
    private var mHfAdapter: RecyclerAdapterWithHF? = null

    /**
     * 职位分类
     */
    private var mTypeId: Int = 0
    /**
     * 更多筛选 popupwindow
     */
    private var mPopupWindow: PopupWindow? = null
    /**
     * 更多筛选view
     */
    private var mJobFilterView: JobFilterView? = null
    /**
     * popupwindow anchor view
     */
    private var anchor: View? = null

    /**
     * 时间
     */
    private var mTime: Option? = null
    /**
     * 类型
     */
    private var mType: Option? = null
    /**
     * 结算方式
     */
    private var mSettle: Option? = null
    /**
     * 性别要求
     */
    private var mGender: Option? = null

    /**
     * JobAdapter holds this same list, so refreshes clear and refill it in place and never replace
     * it.
     */
    private val mJobList = ArrayList<Job>()
    /**
     * 分页页码
     */
    private var mPage = 1
    /**
     * 最后一次操作的索引index
     */
    private var mHandledPos: Int = 0
    /**
     * While null, no city parameter is sent; refreshAfterSelectCity sets it.
     */
    private var mCity: City? = null


    override fun getLayoutResID(): Int {
        return R.layout.fragment_job
    }

    /**
     * setListener must follow initView because it dereferences mPtrFrame and mJobAdapter, which
     * initView creates.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = arguments
        if (bundle != null) {
            // With no arguments, mTypeId stays 0.
            mTypeId = bundle.getInt("job_type", 0)
            // The key check matters because getInt returns 0 for a missing key, which would
            // otherwise turn into a time filter of 0.
            if (bundle.containsKey("job_time")) mTime = Option(bundle.getInt("job_time").toLong(), "")
        }

        L.d("JOB_TYPE", "JOB_TYPE:" + F.deviceModel)
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.job_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvJob = findViewById(R.id.job_rv_jobs) as RecyclerView
        mRvJob!!.layoutManager = LinearLayoutManager(mContext)
        mJobAdapter = JobAdapter(mContext, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob!!.adapter = mHfAdapter
        // The 150 ms delay posts the first automatic refresh onto the frame after setup, so page
        // one loads through the handler registered in setListener.
        mPtrFrame!!.postDelayed({ mPtrFrame!!.autoRefresh() }, 150)
    }


    private fun setListener() {

        mPtrFrame!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Resetting to page 1 makes disposeResult clear the list before it adds the new
                // results.
                mPage = 1
                loadData(API.JOB_LIST, false)
            }
        })

        // The page is raised before the request; disposeResult lowers it again if the load fails.
        mPtrFrame!!.setOnLoadMoreListener { ++mPage; loadData(API.JOB_LIST, false) }

        mJobAdapter!!.setOnJobActionListener(this)

    }

    /**
     * The position is kept because initParams and disposeResult later read the job through
     * mHandledPos, not through a parameter.
     */
    override fun onTransmit(position: Int) {
        mHandledPos = position
        loadData(API.JOB_TRANSMIT, true)
    }

    override fun onLove(position: Int) {
        mHandledPos = position
        loadData(API.JOB_LOVE, true)
    }

    /**
     * Opens the detail screen by job id, and unlike onItemClick it also records the position.
     */
    override fun onItemDetail(position: Int) {
        mHandledPos = position
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * 显示更多筛选弹窗
     */
    fun showFilterPopup(view: View) {
        // The anchor is stored so the popup can be placed once the FILTER_TYPE response arrives.
        anchor = view
        loadData(API.FILTER_TYPE, true)
    }

    /**
     * 显示筛选弹窗
     * @param typeData
     * @param settleData
     * @param genderData
     */
    private fun showFilterPopup(typeData: List<Option>?, settleData: List<Option>?, genderData: List<Option>?) {
        // A new popup is built on every call, while the filter view is created once and reused.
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

    /**
     * autoRefresh goes through the refresh handler, so the new city applies to a fresh page 1.
     */
    fun refreshAfterSelectCity(city: City) {
        mCity = city
        mPtrFrame!!.autoRefresh()
    }

    /**
     * The filter callbacks only store choices, and nothing is requested until onJobFilterConfirm.
     */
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

    override fun onJobFilterConfirm() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
        // Confirming restarts paging, so the filtered results replace the current list.
        mPage = 1
        loadData(API.JOB_LIST, true)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                // For example, the second load-more after a refresh sends Page=3 and Size=10.
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
                // A type chosen in the filter wins over the argument; with no choice and argument
                // 3, it sends type=3.
                param.addParam("type", mType?.id ?: mTypeId)
                // Each optional filter is left out entirely when it has not been set.
                if (mTime != null) param.addParam("time", mTime!!.id)
                if (mSettle != null) param.addParam("settle", mSettle!!.id)
                if (mGender != null) param.addParam("gender", mGender!!.id)
                if (mCity != null) param.addParam("city", mCity!!.id)
            }
            API.JOB_LOVE -> {
                // Relies on onLove having stored mHandledPos before the request.
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "点赞")
            }
            API.JOB_TRANSMIT -> {
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "转发")
            }
            API.FILTER_TYPE -> {
                param.addParam("type", 9999)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST)
            // Stops the refresh or load-more indicator before any check on the response, so it
            // also stops on failure; mPage == 1 tells a refresh from a load-more.
            if (mPage == 1) mPtrFrame!!.refreshComplete() else mPtrFrame!!.loadMoreComplete(true)
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST -> {

                val resultJobList = fromJson(response, ResultJobList::class.java)
                if (!resultJobList.isSuccess) {
                    // A server-side failure rolls the page back just like a network failure, so a
                    // failed page 3 leaves mPage at 2 and the next load-more asks for 3 again.
                    if (mPage > 1) mPage--
                    return
                }

                val data = resultJobList.data ?: return
                // Page 1 replaces the list, and later pages append to it.
                if (mPage == 1) mJobList.clear()

                if (data.results != null && !data.results.isEmpty()) {
                    mJobList.addAll(data.results)
                }

                mHfAdapter!!.notifyDataSetChangedHF()

                // The empty view shows only when the merged list is empty.
                mLlEmpty!!.visibility = (if (!mJobList.isEmpty()) View.GONE else View.VISIBLE)

                // Load-more stays enabled only when paging info is present and reports more pages.
                mPtrFrame!!.setLoadMoreEnable(if (data.paging != null) data.paging.hasMore() else false)

            }
            API.JOB_LOVE -> {
                // Parsed only to read the success flag and the message.
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Reloads from page 1 so the list shows the server's updated state.
                mPage = 1
                loadData(API.JOB_LIST, true)
                showToast("谢谢您的点赞")
            }
            API.JOB_TRANSMIT -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                mPage = 1
                loadData(API.JOB_LIST, true)
                // After a successful share request, passes the handled row's name and abbname to
                // the share call.
                CyProc.mCyProc.shareWeb(
                        CyPara.mCyPara.context,
                        CyPara.mCyPara.AppID_WeiXin,
                        "http://jobs.example:8080",
                        mJobList[mHandledPos].name,
                        mJobList[mHandledPos].abbname,
                        null, "", 0
                )
                // Starts another app's launcher activity through an explicit component in a new
                // task.
                val intent = Intent(Intent.ACTION_MAIN)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                startActivity(intent)
                showToast("转发成功")
            }
            API.FILTER_TYPE -> {
                val resultFilterType = fromJson(response, ResultFilterType::class.java)
                if (!resultFilterType.isSuccess) {
                    showToast(resultFilterType.message)
                    return
                }
                if (resultFilterType != null) {
                    // The d5, d2 and d4 results feed the type, settle and gender lists, in that
                    // order.
                    showFilterPopup(resultFilterType.d5?.results, resultFilterType.d2?.results, resultFilterType.d4?.results)
                }
            }
            else -> {
            }
        }
    }
}
