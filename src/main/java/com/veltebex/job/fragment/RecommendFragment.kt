/*
 * Shows a paged, pull-to-refresh list of jobs, filtered by a type id from the fragment arguments
 * and, once one is chosen, by a city. A pull-down resets mPage to 1 and a pull-up raises it by
 * one; both call loadData with API.JOB_LIST. initParams builds the request from mPage, mTypeId and
 * mCity, and disposeResult replaces or extends mJobList from the reply. Like and forward actions
 * store the tapped row in mHandledPos before their request, because initParams and disposeResult
 * look up the job at that index. A successful like or forward reloads the list from page 1.
 */
package com.veltebex.job.fragment

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.CyPara
import com.veltebex.job.CyProc
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.activity.JobDetailActivity
import com.veltebex.job.adapter.JobAdapter
import com.veltebex.job.common.util.L
import com.veltebex.job.common.view.cptr.PtrClassicFrameLayout
import com.veltebex.job.common.view.cptr.PtrDefaultHandler
import com.veltebex.job.common.view.cptr.PtrFrameLayout
import com.veltebex.job.common.view.cptr.loadmore.OnLoadMoreListener
import com.veltebex.job.common.view.cptr.recyclerview.RecyclerAdapterWithHF
import com.veltebex.job.constants.API
import com.veltebex.job.model.City
import com.veltebex.job.model.Job
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.result.ResultJobList

class RecommendFragment : DataLoadFragment(), JobAdapter.OnJobActionListener, RecyclerAdapterWithHF.OnItemClickListener {
    private lateinit var mLlEmpty: View
    private lateinit var mPtrFrame: PtrClassicFrameLayout
    private lateinit var mRvJob: RecyclerView
    private var mType: Option? = null
    private var mTypeId: Int = 0
    private lateinit var mJobAdapter: JobAdapter
    private lateinit var mHfAdapter: RecyclerAdapterWithHF
    private val mJobList = ArrayList<Job>()
    /**
     * Page number sent as "Page". A value of 1 means the list is being replaced rather than
     * extended, and disposeResult uses it to choose refreshComplete over loadMoreComplete.
     */
    private var mPage = 1
    /**
     * Set only by refreshAfterSelectCity and never cleared here, so once a city is chosen it stays
     * on every later list request.
     */
    private var mCity: City? = null//城市参数,可选.
    /**
     * Row index of the last like, forward or detail action. It must be set before loadData,
     * because initParams and disposeResult index mJobList with it.
     */
    private var mHandledPos = 0

    override fun getLayoutResID(): Int {
        return R.layout.fragment_recommend
    }

    override fun init() {
        loadExtraData()

        initView()

        setListener()
    }

    private fun loadExtraData() {
        arguments?.let {
            // A missing argument bundle or key leaves mTypeId at 0, and that 0 is still sent as
            // "type".
            mTypeId = it.getInt("job_type", 0)
        }
        L.d("RecommendFragment", "JOB_TYPE:" + F.deviceModel)
    }

    private fun initView() {
        mLlEmpty = findViewById(R.id.recommend_ll_empty)
        mPtrFrame = findViewById(R.id.ptr_frame_layout) as PtrClassicFrameLayout
        mRvJob = findViewById(R.id.recommend_rv_jobs) as RecyclerView

        mRvJob.layoutManager = LinearLayoutManager(mContext)
        mJobAdapter = JobAdapter(mContext, mJobList)
        mHfAdapter = RecyclerAdapterWithHF(mJobAdapter)
        // The job adapter is wrapped by RecyclerAdapterWithHF, so list changes are announced
        // through notifyDataSetChangedHF on the wrapper, not on mJobAdapter.
        mRvJob.adapter = mHfAdapter

        //延迟加载
        mPtrFrame.postDelayed(object : Runnable {
            override fun run() {
                // The first load is started 150 ms after setup through autoRefresh, not by a
                // direct loadData call.
                mPtrFrame.autoRefresh()
            }
        }, 150)
    }

    private fun setListener() {
        //设置下拉刷新监听
        mPtrFrame.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                mPage = 1//将页码设为起始页
                loadData(API.JOB_LIST, false)
            }
        })
        //设置上拉加载更多监听
        mPtrFrame.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun loadMore() {
                // If this page fails, disposeResult steps mPage back, so the next pull-up asks for
                // the same page again. For example, if page 3 fails, mPage returns to 2 and the
                // next pull-up requests 3 again.
                mPage++//请求数据页码+1
                loadData(API.JOB_LIST, false)
            }
        })

        //设置item操作监听
        mJobAdapter.setOnJobActionListener(this)
    }

    /**
     * Forward and like each send only the row's job id plus a fixed contact word. The row is
     * remembered here so that initParams can find the job.
     */
    override fun onTransmit(position: Int) {
        mHandledPos = position
        loadData(API.JOB_TRANSMIT, true)
    }

    override fun onLove(position: Int) {
        mHandledPos = position
        loadData(API.JOB_LOVE, true)
    }

    /**
     * Unlike onItemClick, this also records the row in mHandledPos. Both open JobDetailActivity
     * with the job's id under "job_id".
     */
    override fun onItemDetail(position: Int) {
        mHandledPos = position
        val bundle = Bundle().apply {
            putLong("job_id", mJobList[position].id)
        }
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    override fun onItemClick(adapter: RecyclerAdapterWithHF?, vh: RecyclerView.ViewHolder?, position: Int) {
        val bundle = Bundle().apply {
            putLong("job_id", mJobList[position].id)
        }
        switchActivity(JobDetailActivity::class.java, bundle)
    }

    /**
     * (由宿主调用)刷新当前列表.
     */
    fun refreshAfterSelectCity(city: City) {
        mCity = city
        // The refresh starts again from page 1, and initParams now adds the chosen city's id.
        mPtrFrame.autoRefresh()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            //获取招聘列表
            API.JOB_LIST -> {
                param.addParam("type", mTypeId)
                param.addParam("Page", mPage)
                // Page size is fixed at 10. The server's paging.hasMore decides whether pull-up
                // stays enabled afterwards.
                param.addParam("Size", 10)

                mCity?.let { param.addParam("city", it.id) }
            }
            //招聘点赞
            API.JOB_LOVE -> {
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "点赞")
            }
            //招聘转发
            API.JOB_TRANSMIT -> {
                param.addParam("job_id", mJobList[mHandledPos].id)
                param.addParam("contact", "转发")
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        //不论请求结果怎样,无论成功还是失败,都要将头部和底部视图消除
        if (api == API.JOB_LIST) {
            // Every list reply, success or failure, must close the header or footer, so this runs
            // before the null check. A reload after a like or forward has mPage at 1 and closes
            // the refresh header.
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
            //获取招聘列表
            API.JOB_LIST -> {
                val resultJobList = fromJson(response, ResultJobList::class.java)
                if (!resultJobList.isSuccess) {
                    // A rejected page is stepped back in the same way as a failed one, but no
                    // toast is shown.
                    if (mPage > 1) mPage--
                    return
                }

                resultJobList.data?.let { data ->
                    //若是第一页则清空原来的数据
                    if (mPage == 1) {
                        // Clearing happens only inside the data block, so a successful reply
                        // without data keeps the old list on screen.
                        mJobList.clear()
                    }

                    //将参数直接添加到列表中
                    data.results?.let {
                        if (!it.isEmpty()) {
                            mJobList.addAll(it)
                        }
                    }

                    //不论有没有新增数据,都要通知adapter数据集已改变.
                    mHfAdapter.notifyDataSetChangedHF()

                    //如果数据为空则显示空布局
                    mLlEmpty.visibility = if (mJobList.isEmpty()) View.VISIBLE else View.GONE

                    //判断是否还有更多数据,用于控制是否可以进行上拉加载
                    mPtrFrame.setLoadMoreEnable(data.paging?.hasMore() ?: false)
                }
            }
            //招聘点赞
            API.JOB_LOVE -> {
                // Only isSuccess and message are read, so the list result type is reused to parse
                // this reply.
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Reloads the list from page 1.
                mPage = 1
                loadData(API.JOB_LIST, true)
                showToast("谢谢您的点赞")
            }
            //招聘转发
            API.JOB_TRANSMIT -> {
                val result = fromJson(response, ResultJobList::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                mPage = 1
                loadData(API.JOB_LIST, true)
                //分享招聘信息并打开微信
                CyProc.mCyProc.shareWeb(CyPara.mCyPara.context, CyPara.mCyPara.AppID_WeiXin,
                        "http://jobs.example:8080",mJobList[mHandledPos].name,
                        mJobList[mHandledPos].abbname,null,"",0)
                // After the share call, the launcher activity of the package named in cmp is
                // opened in a new task.
                val intent = Intent(Intent.ACTION_MAIN)
                val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cmp
                startActivity(intent)
                showToast("转发成功")
            }
        }
    }
}
