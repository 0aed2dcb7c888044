/*
 * Shows the discovery screen: a list whose header view is filled with three short job lists
 * fetched one after another. initView wraps the list adapter with a header, attaches it, and posts
 * an automatic refresh. The refresh handler starts the weekly request, and disposeResult chains
 * weekly to editor to hot, with initParams adding each request's fields. The refresh indicator is
 * closed when hot answers, or earlier when a response is null or unsuccessful.
 */
package com.veltebex.job.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.adapter.DummyAdapter
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.Dummy
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultJobList
import com.veltebex.job.view.DiscoveryHeaderView

class DiscoveryFragment : DataLoadFragment() {
    /**
     * Pull-to-refresh container that drives the request chain; only its refresh side is used,
     * since load-more is turned off.
     */
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvDummy:RecyclerView

    private lateinit var mDummyAdapter: DummyAdapter
    private var mDummyList: ArrayList<Dummy> = ArrayList()

    private lateinit var mHfAdapter: RecyclerAdapterWithHF

    private lateinit var mHeaderView:DiscoveryHeaderView

    override fun getLayoutResID(): Int {
        return R.layout.fragment_discovery
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mPtrFrame.setLoadMoreEnable(false)
        mRvDummy = findViewById(R.id.discovery_rv_discovery) as RecyclerView
        mRvDummy.layoutManager = LinearLayoutManager(mContext)

        mDummyAdapter = DummyAdapter(mContext,mDummyList)
        // The header-and-footer wrapper is what goes on the RecyclerView, so the header is placed
        // ahead of the adapter's own rows.
        mHfAdapter = RecyclerAdapterWithHF(mDummyAdapter)
        mHeaderView = DiscoveryHeaderView(mContext)
        mHfAdapter.addHeader(mHeaderView)

        mRvDummy.adapter = mHfAdapter

        // Posted to the frame's queue with a 150 ms delay, so the first refresh starts after init
        // has returned rather than during setup.
        mPtrFrame.postDelayed(Runnable { mPtrFrame.autoRefresh() }, 150)
    }

    private fun setListener(){
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler(){
            // Returns false for every frame, so this handler never reports that a refresh may
            // start.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return false
            }
             override fun onRefreshBegin(frame: PtrFrameLayout?) {
                 // Starts the chain with the first of its three requests; disposeResult issues the
                 // other two.
                 loadData(API.JOB_LIST_WEEKLY,false)
             }
        })
    }

    /**
     * Every listed API asks for page 1 with size 3; only the type value differs (3, 4 or 5). Any
     * other API gets no extra fields.
     */
    override fun initParams(param: MParam) {
        when(param.api) {
            API.JOB_LIST_WEEKLY -> {
                param.addParam("Page",1)
                param.addParam("Size",3)
                param.addParam("type",3)
            }
            API.JOB_LIST_EDITOR -> {
                param.addParam("Page",1)
                param.addParam("Size",3)
                param.addParam("type",4)
            }
            API.JOB_LIST_HOT -> {
                param.addParam("Page",1)
                param.addParam("Size",3)
                param.addParam("type",5)
            }
            else -> {

            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Hot is the last request of the chain, so the refresh indicator ends when it answers, or
        // when a null response ends the chain earlier.
        if(api == API.JOB_LIST_HOT || response == null) mPtrFrame.refreshComplete()

        // A null response stops the chain here, after the indicator has already been closed above.
        if(response == null){
            showToast(R.string.request_failed)
            return
        }

        when(api){
            API.JOB_LIST_WEEKLY -> {
               var result: ResultJobList = fromJson(response, ResultJobList::class.java)

                // An unsuccessful result ends the chain and the refresh; the next list is not loaded.
                if (!result.isSuccess) { mPtrFrame.refreshComplete(); return }

                // Null data skips the header update but still moves on to the editor request.
                result.data?.run {
                    mHeaderView.setWeeklyData(results)
                }
                loadData(API.JOB_LIST_EDITOR, false)
            }
            API.JOB_LIST_EDITOR -> {
                var result: ResultJobList = fromJson(response, ResultJobList::class.java)

                if (!result.isSuccess) { mPtrFrame.refreshComplete(); return }

                result.data?.run {
                    mHeaderView.setEditorData(results)
                }
                loadData(API.JOB_LIST_HOT, false)
            }
            API.JOB_LIST_HOT -> {
                var result: ResultJobList = fromJson(response, ResultJobList::class.java)

                // No refreshComplete here, because the top of this method has already closed the
                // indicator for hot.
                if (!result.isSuccess) return

                result.data?.run {
                    mHeaderView.setHotData(results)
                }
            }
            else -> {

            }
        }
    }



}
