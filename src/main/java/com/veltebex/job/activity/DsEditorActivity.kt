/*
 * Shows a paged list of jobs in a pull-to-refresh frame and opens a job's detail screen when one
 * is tapped. A refresh resets mPage to 1 and a load-more raises it, and both request
 * JOB_LIST_EDITOR through loadData. initParams puts mPage into that request. disposeResult stops
 * the matching spinner, steps mPage back on failure, and then replaces or extends mJobList before
 * updating the adapter, the empty view and the load-more switch.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.adapter.DsEditorAdapter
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

class DsEditorActivity : DataLoadActivity(), View.OnClickListener,
    OnDsJobItemClickListener {

    /**
     * Holds every job loaded since the last refresh; the adapter is built over it and tapped
     * positions index into it.
     */
    private val mJobList: ArrayList<Job> = ArrayList()

    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJobs: RecyclerView
    private lateinit var mJobAdapter: DsEditorAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * One-based page that the next request sends; disposeResult also reads it to tell a refresh
     * from a load-more.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.activity_ds_editor

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlEmpty = findViewById(R.id.ds_editor_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJobs = findViewById(R.id.ds_editor_rv_jobs)
        mRvJobs.layoutManager = LinearLayoutManager(this)
        mJobAdapter = DsEditorAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJobs.adapter = mHfAdapter
        // The first page comes from a refresh started 150 ms later, so it takes the same path as a
        // manual pull.
        mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // This must come before loadData, because initParams reads mPage when the request
                // is built.
                mPage = 1
                loadData(API.JOB_LIST_EDITOR, false)
            }
        }
        mPtrFrame.setOnLoadMoreListener {
            // After pages 1 and 2 have loaded, this makes 3, the page the next request asks for.
            mPage++
            loadData(API.JOB_LIST_EDITOR, false)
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
        // The position is used unchanged as an index into mJobList.
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }
    override fun initParams(param: MParam) {
        when(param.api) {
            API.JOB_LIST_EDITOR -> {
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
                param.addParam("type", 4)
            }
            else -> {}
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST_EDITOR) {
            // Page 1 means the reply ends a refresh; any higher page ends a load-more.
            if (mPage == 1) mPtrFrame.refreshComplete()
            else mPtrFrame.loadMoreComplete(true)
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST_EDITOR && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when(api) {
            API.JOB_LIST_EDITOR -> {
                val resultJobList = fromJson(response, ResultJobList::class.java)
                // A reply that parses but is not a success rolls the page back the same way, with
                // no toast.
                if (!resultJobList.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }
                resultJobList.data?.apply {
                    // Clearing only once the reply arrives keeps the old rows on screen during a
                    // refresh; later pages are appended instead.
                    if (mPage == 1) mJobList.clear()
                    results?.apply { if (isNotEmpty()) mJobList.addAll(this) }
                    mHfAdapter.notifyDataSetChangedHF()

                    // The empty view shows only when no page has filled the list.
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays on only while paging reports more; a missing paging turns it
                    // off.
                    mPtrFrame.loadMoreEnable = paging?.hasMore() ?: false
                }
            }
            else -> {}
        }
    }
}
