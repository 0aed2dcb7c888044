/*
 * Lists jobs page by page under pull-to-refresh and opens a job's detail screen on tap. Pulling
 * sets mPage to 1 and loading more raises it, and both call loadData for JOB_LIST_HOT. initParams
 * sends mPage with that request. disposeResult ends whichever spinner is running, undoes the page
 * step when the request fails, and then merges or replaces mJobList before refreshing the adapter,
 * the empty view and the load-more switch.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.adapter.DsHotAdapter
import com.veltebex.job.adapter.OnDsJobItemClickListener
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultJobList

class DsHotActivity : DataLoadActivity(), View.OnClickListener,
    OnDsJobItemClickListener {

    /**
     * Keeps the jobs from all pages since the last refresh; the adapter is built over it and taps
     * index into it.
     */
    private val mJobList: ArrayList<Job> = ArrayList()

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJobs: RecyclerView
    private lateinit var mJobAdapter: DsHotAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * One-based number of the page to request next; disposeResult compares it with 1 to tell a
     * refresh from a load-more.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.activity_ds_hot

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlEmpty = findViewById(R.id.ds_hot_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJobs = findViewById(R.id.ds_hot_rv_jobs)
        mRvJobs.layoutManager = LinearLayoutManager(this)
        mJobAdapter = DsHotAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJobs.adapter = mHfAdapter
        // A refresh is started 150 ms after posting, so the first page loads just as a pull would
        // load it.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // This is set before loadData because initParams reads mPage while the request is
                // built.
                mPage = 1
                loadData(API.JOB_LIST_HOT, false)
            }
        }
        mPtrFrame.setOnLoadMoreListener {
            // With pages 1 and 2 loaded, this makes 3, which the next request then asks for.
            mPage++
            loadData(API.JOB_LIST_HOT, false)
        }

        listOf<Int>(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
        mJobAdapter.setOnDsJobItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            else -> {}
        }
    }

    override fun onDsJobItemClick(position: Int) {
        val bundle = Bundle()
        // The tapped position is used directly as an index into mJobList.
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }
    override fun initParams(param: MParam) {
        when(param.api) {
            API.JOB_LIST_HOT -> {
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
                param.addParam("type", 5)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST_HOT) {
            // mPage of 1 marks the end of a refresh; anything higher ends a load-more.
            if (mPage == 1) mPtrFrame.refreshComplete()
            else mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST_HOT && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when(api) {
            API.JOB_LIST_HOT -> {
                val resultJobList = fromJson(response, ResultJobList::class.java)
                // An unsuccessful but parsed reply also steps the page back, without a toast.
                if (!resultJobList.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }
                resultJobList.data?.apply {
                    // Clearing only once page 1 arrives leaves the old rows visible during a
                    // refresh; other pages append.
                    if (mPage == 1) mJobList.clear()
                    results?.apply { if (isNotEmpty()) mJobList.addAll(this) }
                    mHfAdapter.notifyDataSetChangedHF()

                    // The empty view shows only when no page has filled the list.
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // A missing paging turns load-more off, just as when no more pages remain.
                    mPtrFrame.loadMoreEnable = paging?.hasMore() ?: false
                }
            }
            else -> {}
        }
    }
}
