/*
 * Shows the user's job applications as a paged list with pull-to-refresh and load-more. A refresh
 * resets mPage to 1 and a load-more increments it, and both call loadData(API.JOB_APPLY_LIST).
 * initParams then sends user_id, the page and a page size of 10, and disposeResult stops the
 * spinner, replaces or appends the list, and sets whether more pages can load. mPage is the state
 * shared between the handlers and the reply, and it is rolled back when a later page fails.
 * Tapping an item opens MsgDetailActivity with its job id.
 */
package com.veltebex.job.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.activity.MsgDetailActivity
import com.veltebex.job.adapter.MsgAdapter
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultJobList

class MsgChatFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvMsg: RecyclerView

    private lateinit var mMsgAdapter: MsgAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    /**
     * The same list object is handed to MsgAdapter, so disposeResult changes it in place and never
     * replaces it.
     */
    private var mMsgList: ArrayList<Job> = ArrayList()

    /**
     * One-based number of the page last requested.
     */
    private var mPage = 1

    override fun getLayoutResID(): Int = R.layout.fragment_msg_list

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.msg_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvMsg = findViewById(R.id.msg_rv_msgs) as RecyclerView
        mRvMsg.layoutManager = LinearLayoutManager(mContext)

        mMsgAdapter = MsgAdapter(mContext, mMsgList)
        // The RecyclerView holds the header/footer wrapper, so refreshes go through
        // notifyDataSetChangedHF and clicks come through its listener.
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        mRvMsg.adapter = mHfAdapter

        // The first load comes from this autoRefresh, delayed 150 ms, which runs onRefreshBegin
        // and so requests page 1.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                loadData(API.JOB_APPLY_LIST, false)
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // Incrementing before the request makes initParams send the next page; for
                // example, after page 2 has loaded, page 3 is requested.
                mPage++
                loadData(API.JOB_APPLY_LIST, false)
            }
        })
        mHfAdapter.setOnItemClickListener(this)
    }

    /**
     * position is used directly as an index into mMsgList.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle()
        bundle.putLong("job_id", mMsgList[position].jobId)
        switchActivity(MsgDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_APPLY_LIST -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_APPLY_LIST) {
            // The matching spinner is stopped before the null check, so a failed request does not
            // leave it running.
            if (mPage == 1) mPtrFrame.refreshComplete()
            else mPtrFrame.loadMoreComplete(true)
        }
        if (null == response) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_APPLY_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_APPLY_LIST -> {
                val resultJobList: ResultJobList = fromJson(response, ResultJobList::class.java)
                if (!resultJobList.isSuccess) {
                    // An unsuccessful reply undoes the increment too; page 1 is never decremented.
                    if (mPage > 1) mPage--
                    return
                }
                val resultData = resultJobList.data
                resultData?.let {
                    // Page 1 replaces the list and later pages append; null or empty results only
                    // re-notify the adapter.
                    if (mPage == 1) mMsgList.clear()
                    val results = resultData.results
                    if (null != results && results.isNotEmpty()) mMsgList.addAll(results)
                    mHfAdapter.notifyDataSetChangedHF()
                    // The empty view shows only when no page has filled the list.
                    mLlEmpty.visibility = if (mMsgList.isNotEmpty()) View.GONE else View.VISIBLE

                    val paging = resultData.paging
                    // Load-more stays enabled only when paging is present and hasMore() is true;
                    // for example, a reply without paging disables it.
                    mPtrFrame.setLoadMoreEnable(null != paging && paging.hasMore())
                }
            }
        }
    }
}
