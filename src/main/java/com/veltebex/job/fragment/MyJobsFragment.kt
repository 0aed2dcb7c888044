/*
 * Lists the user's job applications for an apply value taken from the arguments, with
 * pull-to-refresh, load-more and two row actions. A refresh sets mPage to 1 and a load-more raises
 * it. initParams sends that page with Size 10 and mApply, and disposeResult replaces or appends
 * rows in mJobList. Cancel and confirm store the row in mHandledPos before calling loadData,
 * because initParams reads that row's jobId to build the request. A successful action reply
 * reloads page 1.
 */
package com.veltebex.job.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.activity.JobDetailActivity
import com.veltebex.job.adapter.MyJobsAdapter
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultJobList

/**
 * 我的职位
 */
class MyJobsFragment : DataLoadFragment(),
        MyJobsAdapter.OnMyJobsActionListener,
        RecyclerAdapterWithHF.OnItemClickListener {

    // 列表空视图
    private lateinit var mLlEmpty: View

    // 下拉刷新管理器
    private lateinit var mPtrFrame: PtrClassicFrameLayout

    // 职位列表
    private lateinit var mRvJob: RecyclerView
    /**
     * Read by MyJobsAdapter, onItemClick and initParams. Within this class, only disposeResult
     * changes it.
     */
    private val mJobList = arrayListOf<Job>()
    private lateinit var mJobAdapter: MyJobsAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    // 列表请求的 apply 参数，取自传入的 "job_apply"
    private var mApply = 0
    /**
     * Page number of the list request; 1 means the next reply replaces the list instead of
     * extending it.
     */
    private var mPage = 1

    // 当前操作的列表项位置
    private var mHandledPos = 0

    override fun getLayoutResID() = R.layout.fragment_my_jobs

    override fun init() {
        // loadExtraData runs first so mApply is set before initView posts the first list request.
        this.loadExtraData()
        this.initView()
        this.setListener()
    }

    /**
     * 读取传入参数
     */
    private fun loadExtraData() {
        val args = this.arguments
        if (args != null) {
            // With no arguments or no "job_apply" key, mApply stays 0.
            mApply = args.getInt("job_apply", 0)
        }
    }

    /**
     * 视图初始化
     */
    private fun initView() {
        this.mLlEmpty = findViewById(R.id.my_jobs_ll_empty)
        this.mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        this.mRvJob = findViewById(R.id.my_jobs_rv_jobs) as RecyclerView
        this.mRvJob.layoutManager = LinearLayoutManager(this.mContext)
        mJobAdapter = MyJobsAdapter(mContext, mJobList)
        this.mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        this.mRvJob.adapter = mHfAdapter

        // Starts the first load 150 ms after setup by triggering the frame's refresh, which the
        // handler below turns into a page-1 request.
        mPtrFrame.postDelayed(object : Runnable {
            override fun run() {
                mPtrFrame.autoRefresh()
            }
        }, 150)
    }

    /**
     * 监听器
     */
    private fun setListener() {
        this.mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
        })
        this.mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // mPage is raised before the request so that initParams sends the next page.
                mPage++
                loadData(API.JOB_APPLY_LIST, false)
            }
        })

        // Row buttons report to onCancelRegister and onConfirmAccept, while whole-row taps arrive
        // at onItemClick through the wrapper adapter.
        mJobAdapter.setOnMyJobsActionListener(this)
        this.mHfAdapter.setOnItemClickListener(this)
    }

    /*
    对MyJobsAdapter点击的处理
     */

    override fun onCancelRegister(position: Int) {
        // initParams has no other input that names the row, so the position must be stored before
        // loadData is called.
        mHandledPos = position
        loadData(API.JOB_APPLY_CANCEL, true)
    }

    override fun onConfirmAccept(position: Int) {
        mHandledPos = position
        loadData(API.JOB_APPLY_CONFIRM, true)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val data = Bundle().apply {
            // position is used directly as an index into mJobList.
            putLong("job_id", mJobList[position].jobId)
        }
        this.switchActivity(JobDetailActivity::class.java, data)
    }

    /*
    处理服务器交互
     */

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_APPLY_LIST -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
                // Sends the value read from "job_apply" unchanged, 0 when none was given.
                param.addParam("apply", mApply)
            }
            // Both actions send the jobId of the row at mHandledPos, with fixed apply values of 0
            // for cancel and 3 for confirm.
            API.JOB_APPLY_CANCEL -> {
                param.addParam("job_id", mJobList[mHandledPos].jobId)
                param.addParam("apply", 0)
            }
            API.JOB_APPLY_CONFIRM -> {
                param.addParam("job_id", mJobList[mHandledPos].jobId)
                param.addParam("apply", 3)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_APPLY_LIST) {
            // mPage picks the spinner to close: 1 means a refresh, anything higher means
            // load-more. This runs before the null check, so a failed request still stops its
            // spinner.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_APPLY_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_APPLY_LIST -> {
                val resultJobList = this.fromJson(response, ResultJobList::class.java)
                if (!resultJobList.isSuccess) {
                    // An unsuccessful list reply shows no toast. A load-more of page 3 drops mPage
                    // back to 2, so the next load-more asks for page 3 again.
                    if (mPage > 1) mPage--
                    return
                }

                val pageData = resultJobList.data
                if (pageData != null) {
                    // Page 1 replaces the list and later pages append, so 10 rows plus a page-2
                    // reply of 10 leaves 20 rows.
                    if (mPage == 1) {
                        mJobList.clear()
                    }

                    if (pageData.results != null && pageData.results.isNotEmpty()) {
                        mJobList.addAll(pageData.results)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // 空列表提示
                    val isEmpty = mJobList.isEmpty()
                    mLlEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    // 加载更多
                    val paging = pageData.paging
                    // A missing paging object counts as no more pages, which turns load-more off.
                    mPtrFrame.setLoadMoreEnable(paging?.hasMore() ?: false)
                }
            }
            // A failed action shows the server's message and leaves the list unchanged. A
            // successful one resets to page 1 and reloads, so after three pages were loaded only
            // page 1's 10 rows remain and load-more starts over.
            API.JOB_APPLY_CANCEL, API.JOB_APPLY_CONFIRM -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
        }
    }
}
