/*
 * Drives a job search screen: a hot-search tag cloud is filled at start, and typing a keyword or
 * tapping a tag requests a paged job list. Each loadData call names an API; the overridden
 * initParams adds the parameters for that API, and disposeResult parses the reply, ends the
 * refresh or load-more indicator and updates the lists in place. The mKeyword and mPage fields are
 * shared by these steps, so they must be set before a JOB_LIST load begins. Tapping a result opens
 * JobDetailActivity with that job's id.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.adapter.SearchHotAdapter
import com.veltebex.job.adapter.SearchResultAdapter
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.result.ResultHotSearch
import com.veltebex.job.result.ResultJobList
import com.veltebex.job.view.TagCloudLayout

/**
 * 搜索页面
 */
class SearchActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener, TagCloudLayout.OnTagItemClickListener {

    private lateinit var mEtKeyword: EditText
    private lateinit var mLlSearchHot: View
    private lateinit var mTclSearchHot: TagCloudLayout
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView

    private lateinit var mSearchHotAdapter: SearchHotAdapter
    private lateinit var mJobAdapter: SearchResultAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    /**
     * The hot-search adapter holds this list, so replies change its contents and then call notify
     * instead of swapping the list.
     */
    private var mSearchHotList = ArrayList<Option>()
    /**
     * Shared with mJobAdapter and indexed directly by onItemClick; page 1 replaces its contents
     * and later pages append to it.
     */
    private var mJobList = ArrayList<Job>()

    /**
     * One-based page number sent with each JOB_LIST request; it is raised before a load-more and
     * lowered again when that load fails.
     */
    private var mPage = 1
    private var mKeyword = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_search
    }

    override fun init() {
        initView()
        setListener()
        loadData(API.FILTER_TYPE, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtKeyword = findViewById(R.id.search_et_keyword)
        mLlSearchHot = findViewById<View>(R.id.search_ll_hot)
        mSearchHotList = ArrayList()
        mTclSearchHot = findViewById(R.id.search_tcl_hot)
        mSearchHotAdapter = SearchHotAdapter(this, mSearchHotList)
        mTclSearchHot.setAdapter(mSearchHotAdapter)
        mLlEmpty = findViewById<View>(R.id.search_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout)
        mRvJob = findViewById(R.id.search_rv_jobs)
        mRvJob.layoutManager = LinearLayoutManager(this)
        mJobAdapter = SearchResultAdapter(this, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        mRvJob.adapter = mHfAdapter
        // The automatic refresh runs 150 ms after posting and only reaches onRefreshBegin, which
        // sets mPage back to 1.
        mPtrFrame.postDelayed(Runnable { mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.search_et_keyword)
        for (id in ids) {
            // Returning false makes the field focusable on the first touch and still lets the
            // normal touch handling place the cursor.
            findViewById<View>(id).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    v.isFocusable = true
                    v.isFocusableInTouchMode = true
                    return false
                }
            })
        }
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            // Returning false here means a user pull never starts a refresh. The automatic refresh
            // only resets the page and ends at once, since a search loads its own results.
            public override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return false
            }

            public override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1
                mPtrFrame.refreshComplete()
            }
        })
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            public override fun loadMore() {
                // Raised before loading so initParams sends the next page; disposeResult lowers it
                // again if the reply is null or unsuccessful.
                mPage++
                loadData(API.JOB_LIST, false)
            }
        })
        mEtKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every edit with text left starts a fresh page-1 search; typing "abc" sends three
                // requests. Clearing the text only shows the hot list and keeps the old results.
                mKeyword = s?.toString() ?: ""
                if (TextUtils.isEmpty(mKeyword)) {
                    mLlSearchHot.setVisibility(View.VISIBLE)
                } else {
                    mLlSearchHot.setVisibility(View.GONE)
                    mPage = 1
                    loadData(API.JOB_LIST, false)
                }
            }
        })
        val clickIds = intArrayOf(R.id.btn_back)
        for (id in clickIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mTclSearchHot.setOnTagItemClickListener(this)
        mHfAdapter.setOnItemClickListener(this)
    }

    /**
     * Only the back button is registered with this listener, so any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    /**
     * Long presses on tags are ignored.
     */
    public override fun OnTagItemLongClick(position: Int) {}

    public override fun OnTagItemClick(position: Int) {
        // The tag's name becomes the search keyword.
        mKeyword = mSearchHotList.get(position).name
        // setText fires the text watcher, which hides the hot list, sets mPage to 1 and sends its
        // own request before this method's request.
        mEtKeyword.setText(mKeyword)
        mLlSearchHot.setVisibility(View.GONE)
        loadData(API.JOB_LIST, true)
    }

    public override fun onItemClick(adapter: RecyclerAdapterWithHF, vh: RecyclerView.ViewHolder, position: Int) {
        val bundle = Bundle()
        // The job id is passed under "job_id" so the detail screen can look up that job.
        bundle.putLong("job_id", mJobList[position].id)
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.FILTER_TYPE -> {
                param.addParam("type", 1)
            }
            API.JOB_LIST -> {
                // Sends the current keyword with page number mPage and a page size of 10.
                param.addParam("search", mKeyword)
                param.addParam("Page", mPage)
                param.addParam("Size", 10)
            }
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (api == API.JOB_LIST) {
            // Stops the indicator that matches the request: page 1 was a refresh and later pages
            // were load-more. This runs before the null check, so the indicator also stops on
            // failure.
            if (mPage == 1) {
                mPtrFrame.refreshComplete()
            } else {
                mPtrFrame.loadMoreComplete(true)
            }
        }
        if (response == null) {
            // A failed load-more leaves its page to be asked for again.
            if (api == API.JOB_LIST && mPage > 1) mPage--
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.FILTER_TYPE -> {
                val result = fromJson<ResultHotSearch>(response, ResultHotSearch::class.java)
                // An unsuccessful hot-search reply is dropped with no message, which leaves the
                // tag cloud empty.
                if (!result.isSuccess) {
                    return
                }
                result.data?.run {
                    this.types?.run {
                        if (!this.isEmpty()) {
                            mSearchHotList.addAll(this)
                        }
                    }
                    mSearchHotAdapter.notifyDataSetChanged()
                }
            }
            API.JOB_LIST -> {
                val result = fromJson<ResultJobList>(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    // The page number is rolled back just as for a null reply, so the next
                    // load-more asks for the same page.
                    if (mPage > 1) mPage--
                    return
                }
                result.data?.run {
                    // Clearing only on page 1 means a new search replaces the results, while
                    // load-more adds to the end.
                    if (mPage == 1) {
                        mJobList.clear()
                    }
                    this.results?.run {
                        if (!this.isEmpty()) {
                            mJobList.addAll(this)
                        }
                    }
                    mHfAdapter.notifyDataSetChangedHF()
                    // Load-more stays on only while paging reports more pages; a missing paging
                    // object turns it off.
                    mPtrFrame.setLoadMoreEnable(this.paging?.hasMore() ?: false)
                    // The empty view uses the whole merged list, so a later page with no items
                    // does not hide results that are already loaded.
                    mLlEmpty.setVisibility(if (mJobList.isEmpty()) View.VISIBLE else View.GONE)
                }
            }
            else -> {
            }
        }
    }
}
