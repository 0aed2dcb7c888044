/*
 * Shows a paged list of job invitations, which the user can pull down to refresh or scroll to load
 * more. A refresh resets mPage to 1, and load-more increments it; both send JOB_INVITE_LIST, with
 * initParams adding the user id, page and a size of 10. disposeResult ends whichever indicator
 * mPage points to and steps the page back on failure. On success it replaces or appends items,
 * toggles the empty view, and enables load-more from the reply's paging data.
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
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultJobList

/** 消息邀请fragment */
class MsgInviteFragment: DataLoadFragment(), RecyclerAdapterWithHF.OnItemClickListener {

    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvMsg: RecyclerView
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private lateinit var mMsgAdapter: MsgAdapter
    private lateinit var mLlEmpty: View
    private val mMsgList: ArrayList<Job> = ArrayList()

    /**
     * This is the 1-based page sent as "Page". It names the last page requested, because it is
     * stepped back whenever a load-more fails.
     */
    private var mPage =  1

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
        mHfAdapter = RecyclerAdapterWithHF(mMsgAdapter)
        mRvMsg.adapter = mHfAdapter

        // The first load comes from the frame's auto refresh, posted to run 150 ms later rather
        // than inside init.
        mPtrFrame.postDelayed({
            mPtrFrame.autoRefresh()
        }, 150)
    }

    private fun setListener() {
        mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                mPage =  1
                loadData(API.JOB_INVITE_LIST, false)
            }
        }

        mPtrFrame.setOnLoadMoreListener {
            mPage++
            loadData(API.JOB_INVITE_LIST, false)
        }

        mHfAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        switchActivity(MsgDetailActivity::class.java,  Bundle().apply {
            // The detail screen receives only the job id, under the key job_id.
            putLong("job_id", mMsgList[position].jobId)
        })
    }

    override fun initParams(param: MParam) {
        when(param.api) {
            API.JOB_INVITE_LIST -> {
                param.addParam("user_id", F.mUser.id)
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_INVITE_LIST) {
            // mPage shows which request is ending: page 1 means the pull refresh, and any later
            // page means load-more.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }

        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_INVITE_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }

        when(api) {
            API.JOB_INVITE_LIST -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // A reply that is not a success also gives back a load-more page, but it shows
                    // no toast and leaves the list unchanged.
                    if (mPage > 1) mPage--
                    return
                }
                result.data?.let {
                    // For example, a refresh returning 10 items leaves 10 in the list, and then
                    // page 2 returning 4 items makes 14. An empty later page adds nothing, but the
                    // adapter and empty view are still updated.
                    if (mPage == 1) mMsgList.clear()
                    it.results?.takeIf { it.isNotEmpty() }?.let {
                        mMsgList += it
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    mLlEmpty.visibility = if (mMsgList.isEmpty()) View.VISIBLE else View.GONE
                    // Load-more stays enabled only while paging reports more pages. A missing
                    // paging object turns it off.
                    mPtrFrame.loadMoreEnable = it.paging?.hasMore() ?: false
                }
            }
        }
    }
}
