/*
 * Shows the user's notice messages as a paged list with pull-to-refresh and load-more. A refresh
 * sets mPage to 1 and a load-more raises it, and both then ask for API.JOB_NOTICE_LIST. initParams
 * sends that page with the user id and a size of 10. disposeResult closes the matching spinner,
 * then replaces the list on page 1 or appends to it on later pages. mMsgList is shared by the
 * adapter and the click handler, so a tapped row opens the detail screen with that row's jobId.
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

/**
 * 消息的通知
 */
class MsgNoticeFragment : DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    // 空列表提示视图
    private lateinit var mLlEmpty: View

    // 下拉刷新控件
    private lateinit var mPtrFrame: PtrClassicFrameLayout

    // 消息列表视图
    private lateinit var mRvMsg: RecyclerView
    // 消息列表
    private val mMsgList = ArrayList<Job>()
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mMsgAdapter: MsgAdapter

    // 页码
    private var mPage = 1

    override fun getLayoutResID() = R.layout.fragment_msg_list

    override fun init() {
        this.initView()
        this.setListener()
    }

    private fun initView() {
        this.mLlEmpty = findViewById(R.id.msg_ll_empty)
        this.mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        this.mRvMsg = findViewById(R.id.msg_rv_msgs) as RecyclerView
        this.mRvMsg.layoutManager = LinearLayoutManager(this.mContext)
        mMsgAdapter = MsgAdapter(mContext, mMsgList)
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        this.mRvMsg.adapter = mHfAdapter

        // Starts the first load 150 ms after setup by triggering the frame's refresh, which the
        // handler below turns into a page-1 request.
        mPtrFrame.postDelayed(object : Runnable {
            override fun run() {
                mPtrFrame.autoRefresh()
            }
        }, 150)
    }

    private fun setListener() {
        this.mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A refresh always restarts at page 1, which disposeResult reads as "replace the
                // list and close the refresh header".
                mPage = 1
                loadData(API.JOB_NOTICE_LIST, false)
            }
        })
        this.mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // mPage is raised before the request so that initParams sends the next page.
                mPage++
                loadData(API.JOB_NOTICE_LIST, false)
            }
        })

        this.mHfAdapter.setOnItemClickListener(this)
    }

    /**
     * position is used directly as an index into mMsgList.
     */
    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val data = Bundle().apply {
            putLong("job_id", mMsgList[position].jobId)
        }
        switchActivity(MsgDetailActivity::class.java, data)
    }

    /*
    处理服务器交互
     */

    override fun initParams(param: MParam) {
        when (param.api) {
            API.JOB_NOTICE_LIST -> {
                // Page is the current mPage, and Size fixes 10 rows per request.
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_NOTICE_LIST) {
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
            if (api == API.JOB_NOTICE_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.JOB_NOTICE_LIST -> {
                val resultJobList = this.fromJson(response, ResultJobList::class.java)
                // An unsuccessful reply shows no toast. A load-more of page 3 drops mPage back to
                // 2, so the next load-more asks for page 3 again; page 1 stays at 1.
                if (!resultJobList.isSuccess) {
                    if (mPage > 1) mPage--
                    return
                }

                val pageData = resultJobList.data
                if (pageData != null) {
                    // Page 1 replaces the list and later pages append, so 10 rows plus a page-2
                    // reply of 10 leaves 20 rows.
                    if (mPage == 1) {
                        mMsgList.clear()
                    }

                    if (pageData.results != null && pageData.results.isNotEmpty()) {
                        mMsgList.addAll(pageData.results)
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // 空列表提示
                    val isEmpty = mMsgList.isEmpty()
                    // The empty hint follows the whole list, not the last page, so an empty page 2
                    // after a full page 1 keeps the hint hidden.
                    mLlEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    // 加载更多
                    val paging = pageData.paging
                    // A missing paging object counts as no more pages, which turns load-more off.
                    mPtrFrame.setLoadMoreEnable(paging?.hasMore() ?: false)
                }
            }
        }
    }
}
