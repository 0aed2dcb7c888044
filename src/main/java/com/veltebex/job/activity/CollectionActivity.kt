/*
 * Shows the user's saved jobs in a pull-to-refresh list that loads more pages on demand, opens a
 * job's details on tap and removes a saved job after the user confirms. Refresh and load-more both
 * change mPage and then request the list; disposeResult either replaces the list (page 1) or
 * appends to it, then redraws it. A delete first stores the row in mHandledPos, and both
 * initParams and disposeResult read that field. A CollectEvent posted on EventBus reloads the list
 * from page 1.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.adapter.CollectionAdapter
import com.veltebex.job.common.dialog.OnNewClickListener
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.CollectEvent
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultJobList
import de.greenrobot.event.EventBus

/**
 * 收藏列表页
 */
class CollectionActivity : DataLoadActivity(), View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener,
	CollectionAdapter.OnCollectionActionListener {

	private lateinit var mLlEmpty: View
	private lateinit var mPtrFrame: PtrClassicFrameLayout
	private lateinit var mRvCollection: RecyclerView
	private lateinit var mCollectionAdapter: CollectionAdapter
	/**
	 * Shared with CollectionAdapter, so every change here is followed by notifyDataSetChangedHF to
	 * redraw the rows.
	 */
	private val mCollectionList = ArrayList<Job>()
	private lateinit var mHfAdapter: RecyclerAdapterWithHF
	/**
	 * One-based page number. It is moved before each request and moved back when a later page
	 * fails.
	 */
	private var mPage = 1
	/**
	 * Row picked for deletion, which is the list index sent with the JOB_COLLECT request and
	 * removed when that request succeeds.
	 */
	private var mHandledPos = 0

	override fun getLayoutResID(): Int {
		return R.layout.activity_collection
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Registration lets onEventMainThread receive CollectEvent, and onDestroy removes it.
		EventBus.getDefault().register(this)
	}

	override fun onDestroy() {
		super.onDestroy()
		EventBus.getDefault().unregister(this)
	}

	override fun init() {
		initView()
		setListener()
	}

	private fun initView() {
		StatusBarCompat.changeToLightStatusBar(this)
		mLlEmpty = findViewById(R.id.collection_ll_empty)
		mPtrFrame = findViewById(R.id.ptr_frame_layout)
		mRvCollection = findViewById(R.id.collection_rv_collection)
		mRvCollection.layoutManager = LinearLayoutManager(this@CollectionActivity)
		mCollectionAdapter = CollectionAdapter(this, mCollectionList)
		mHfAdapter = RecyclerAdapterWithHF(mCollectionAdapter)
		mRvCollection.adapter = mHfAdapter
		// Starts the first load 150 ms after setup through onRefreshBegin.
		mPtrFrame.postDelayed({ mPtrFrame.autoRefresh() }, 150)
	}

	private fun setListener() {
		mPtrFrame.ptrHandler = object : PtrDefaultHandler() {
			override fun onRefreshBegin(frame: PtrFrameLayout) {
				mPage = 1
				loadData(API.JOB_COLLECT_LIST, false)
			}
		}
		mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
			override fun loadMore() {
				mPage++
				loadData(API.JOB_COLLECT_LIST, false)
			}
		})
		intArrayOf(R.id.btn_back).forEach { findViewById<View>(it).setOnClickListener(this) }
		mCollectionAdapter.setOnCollectionActionListener(this)
		mHfAdapter.setOnItemClickListener(this)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btn_back -> finish()
		}
	}

	override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
		// The click position is used directly as an index into mCollectionList.
		val bundle = Bundle().apply { putLong("job_id", mCollectionList[position].jobId) }
		switchActivity(JobDetailActivity::class.java, bundle)
	}

	override fun onCollectionDel(position: Int) {
		mHandledPos = position
		showNewAlertsTitleDialog("温馨提示", "确认要删除吗？", "取消", "确定", object : OnNewClickListener {
			override fun onLeftClick() {}

			override fun onRightClick() {
				loadData(API.JOB_COLLECT, true)
			}
		})
	}

	override fun initParams(param: MParam) {
		when (param.api) {
			API.JOB_COLLECT_LIST -> {
				// Asks for ten items per page.
				param.addParam("Page", mPage)
				param.addParam("Size", 10)
			}
			API.JOB_COLLECT -> {
				param.addParam("job_id", mCollectionList[mHandledPos].jobId)
				// Sends isCollect 0 with the chosen job's id.
				param.addParam("isCollect", 0)
			}
		}
	}

	override fun disposeResult(api: API, response: String?) {
		when (api) {
			API.JOB_COLLECT_LIST -> {
				// Stops the refresh or load-more indicator before the response is checked, so it
				// also stops on failure.
				if (mPage == 1) mPtrFrame.refreshComplete() else mPtrFrame.loadMoreComplete(true)
			}
		}

		if (response == null) {
			// A failed load-more leaves its page to be asked for again.
			if (api == API.JOB_COLLECT_LIST && mPage > 1) mPage--
			showToast(R.string.request_failed)
			return
		}

		when (api) {
			API.JOB_COLLECT_LIST -> {
				val result = fromJson(response, ResultJobList::class.java)
				if (!result.isSuccess) {
					// For example, if page 3 fails, mPage returns to 2 and the next load-more asks
					// for page 3 again.
					if (mPage > 1) mPage--
					return
				}

				result.data?.let {
					// A page-1 result replaces the list, while later pages are appended.
					if (mPage == 1) mCollectionList.clear()
					if (!it.results.isNullOrEmpty()) mCollectionList.addAll(it.results)
					mHfAdapter.notifyDataSetChangedHF()
					mLlEmpty.visibility = if (!mCollectionList.isEmpty()) View.GONE else View.VISIBLE

					// Load-more stays on only while the paging data reports more pages; when
					// paging data is missing, it is turned off.
					mPtrFrame.setLoadMoreEnable(it.paging?.hasMore() ?: false)
				}
			}

			API.JOB_COLLECT -> {
				val result = fromJson(response, Result::class.java)
				if (!result.isSuccess) {
					showToast(result.message)
					return
				}
				// The row is removed from the local list, so the list is not requested again.
				mCollectionList.removeAt(mHandledPos)
				mHfAdapter.notifyDataSetChangedHF()
				mLlEmpty.visibility = if (!mCollectionList.isEmpty()) View.GONE else View.VISIBLE
			}
		}
	}

	fun onEventMainThread(event: CollectEvent) {
		// Any CollectEvent reloads from page 1, because autoRefresh triggers onRefreshBegin.
		mPtrFrame.autoRefresh()
	}
}
