/*
 * Shows a paged, pull-to-refresh list of part-time jobs filtered by a category number passed in
 * the launching intent, and opens a job's detail screen when a row is tapped. The delayed
 * autoRefresh triggers onRefreshBegin, which resets mPage and calls loadData. The base class then
 * calls initParams to build the request and disposeResult with the response, which replaces or
 * appends to mJobList, the list shared with the adapter. mPage is the paging cursor: load-more
 * raises it before the request and failed loads lower it again.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.adapter.JobClassificationAdapter
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultJobList

/*
 *<h3>兼职大厅--兼职分类界面</h3>
 *
 */
class JobClassificationActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mLlAb: LinearLayout
    private lateinit var mTvTitle: TextView
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    private lateinit var mJobAdapter: JobClassificationAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * Category read from the intent; -1 makes the request filter by settle_id instead of type.
     */
    private var mType: Int = 0
    private var mPage = 1
    /**
     * The same instance is handed to JobClassificationAdapter, so it is changed in place with
     * clear and addAll and never reassigned, or the adapter would keep showing the old list.
     */
    private var mJobList = ArrayList<Job>()


    override fun getLayoutResID() = R.layout.activity_job_classification

    /**
     * Order matters: mType must be set before initView picks the title, and initView must assign
     * the lateinit views before setListener uses them.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        // Missing extras or a missing key give 0, which falls into the title's else branch.
        mType = intent.extras?.getInt("job_classification", 0) ?: 0
    }

    private fun initView() {
        // 沉浸式状态栏
        StatusBarCompat.translucentStatusBar(this, true)
        // 设置状态栏高度
        mLlAb = findViewById(R.id.ll_ab)
        // Height is the status bar height plus the y100 dimension, and the matching top padding
        // keeps the bar's content below the translucent status bar.
        mLlAb.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, statusBarHeight + resources.getDimensionPixelSize(R.dimen.y100))
        mLlAb.setPadding(0, statusBarHeight, 0, 0)
        // 类型
        mTvTitle = findViewById(R.id.job_classification_tv_name)
        // For example, mType 9 gives 品牌, while any unlisted value, including the default 0, gives
        // 匹配.
        mTvTitle.text = when (mType) {
            -1 -> "日结"
            9 -> "品牌"
            10 -> "宅家"
            11 -> "急聘"
            else -> "匹配"
        }
        // 空页面
        mLlEmpty = findViewById(R.id.job_classification_ll_empty)
        // 下拉刷新
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        // 兼职列表
        mRvJob = findViewById(R.id.job_classification_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(this)
        mJobAdapter = JobClassificationAdapter(this, mJobList)
        // List changes are announced through this wrapper's notifyDataSetChangedHF, and it also
        // delivers the item clicks.
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        // 自动刷新
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        // 刷新相关
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Refresh restarts at page 1, so disposeResult clears the list before adding
                // results.
                mPage = 1
                loadData(API.JOB_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // The page is raised before the request, and disposeResult lowers it again if the
                // load fails.
                mPage++
                loadData(API.JOB_LIST, false)
            }
        })
        // 单击事件
        intArrayOf(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
        // 列表点击事件
        mHfAdapter.setOnItemClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    /**
     * Passes the tapped job's id under "job_id" to JobDetailActivity, indexing mJobList by the
     * given position.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle().apply {
            // 兼职ID
            putLong("job_id", mJobList[position].id)
        }
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * With mType -1 only settle_id 0 is sent, with no type; otherwise type carries mType. The page
     * size is fixed at 10.
     */
    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST -> {
                // 类型
                if (mType == -1) {
                    param.addParam("settle_id", 0)
                } else {
                    param.addParam("type", mType)
                }
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
            }
        }
    }

    /**
     * The indicator to stop is chosen by mPage: page 1 means a pull-to-refresh, any later page
     * means a load-more.
     */
    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST) {
            // 停止刷新
            if (mPage == 1) mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // Rolls the page back so a later load-more asks for it again; the list and
                    // empty view stay unchanged.
                    if (mPage > 1) mPage--
                    return
                }
                // Null data changes nothing. Otherwise page 1 replaces the contents and later
                // pages append. The empty view shows only when the whole list is empty. Load-more
                // stays enabled only while paging reports more, and is off when paging is missing.
                result.data?.let { data ->
                    // 仅第一页时清空
                    if (mPage == 1) mJobList.clear()
                    // 添加兼职
                    data.results?.let { if (it.isNotEmpty()) mJobList.addAll(it) }
                    // 更新列表
                    mHfAdapter.notifyDataSetChangedHF()
                    // 空页面
                    mLlEmpty.visibility = if (mJobList.isNotEmpty()) View.GONE else View.VISIBLE
                    // 设置是否需要自动加载更多
                    mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
                }
            }
        }
    }
}
