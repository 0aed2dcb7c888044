/*
 * Shows a paged list of weekly jobs with pull-to-refresh and load-more, and opens a job's detail
 * page when an item is tapped. A refresh resets mPage to 1 and a load-more raises it before
 * calling loadData. initParams then turns mPage into request parameters, and disposeResult merges
 * the reply into mJobList. mPage is the shared state tying these together: a failed or
 * unsuccessful reply rolls a load-more back so the same page is asked for next time. mJobList is
 * the same list the adapter reads, so the wrapper adapter must be notified after every change.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.adapter.DsWeeklyAdapter
import com.veltebex.job.adapter.OnDsJobItemClickListener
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

class DsWeeklyActivity : DataLoadActivity(), View.OnClickListener, OnDsJobItemClickListener {

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJobs: RecyclerView

    private lateinit var mJobAdapter: DsWeeklyAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * This instance is handed to DsWeeklyAdapter and is only cleared or appended in place, never
     * reassigned, so the adapter always sees current data.
     */
    private val mJobList = ArrayList<Job>()

    /**
     * One-based number of the page most recently requested; disposeResult reads it to tell a
     * refresh reply (1) from a load-more reply (above 1).
     */
    private var mPage: Int = 1

    override fun getLayoutResID(): Int {
        return R.layout.activity_ds_weekly
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mLlEmpty = findViewById(R.id.ds_weekly_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJobs = findViewById(R.id.ds_weekly_rv_jobs)

        mRvJobs.layoutManager = LinearLayoutManager(this)
        mJobAdapter = DsWeeklyAdapter(this, mJobList)
        // The RecyclerView gets the header/footer wrapper rather than mJobAdapter, so list changes
        // must be announced through notifyDataSetChangedHF.
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJobs.adapter = mHfAdapter

        // The first page is fetched by starting the pull-to-refresh in code, which runs
        // onRefreshBegin below.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.JOB_LIST_WEEKLY, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Raised before the request so initParams sends the new value; after page 1 has
                // loaded, this asks for Page 2.
                ++mPage
                loadData(API.JOB_LIST_WEEKLY, false)
            }
        })
        intArrayOf(R.id.btn_back).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mJobAdapter.setOnDsJobItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            else -> {
            }
        }
    }

    override fun onDsJobItemClick(position: Int) {
        val bundle = Bundle().apply {
            // The tapped job's id goes to the detail screen under the key job_id.
            this.putLong("job_id", mJobList[position].id)
        }
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_LIST_WEEKLY -> {
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
                param.addParam("type", 3)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST_WEEKLY) {
            // The indicator is stopped before the response is checked, so it ends on success and
            // failure alike; mPage picks which one to end.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST_WEEKLY && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_LIST_WEEKLY -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // A reply the server marks unsuccessful rolls back the page like a network
                    // failure does, but shows no toast.
                    if (mPage > 1) mPage--
                    return
                }
                val data = result.data ?: return
                // Page 1 replaces the list and later pages append: 4 stale items plus a 10-item
                // refresh gives 10, then a 10-item page 2 gives 20.
                if (mPage == 1) {
                    mJobList.clear()
                }
                if (data.results != null && data.results.isNotEmpty()) {
                    mJobList.addAll(data.results)
                }
                mHfAdapter.notifyDataSetChangedHF()
                // The empty view depends on the merged list, so an empty later page does not show
                // it while earlier jobs remain.
                mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                // Load-more stays on only while the paging data reports more pages; missing paging
                // turns it off.
                mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
            }
            else -> {
            }
        }
    }

}
