/*
 * Builds a filter panel with three four-column option grids (type, settle, gender) and two
 * buttons, and relays the user's choices to one OnJobFilterListener. The constructor inflates the
 * layout. initView then creates each adapter over its own backing list, and setListener wires
 * adapter picks and button clicks; this order matters because the wiring uses the adapters.
 * Callers fill the grids through the three set...Data methods and register the listener. Picks
 * made before a listener is set are dropped by the safe calls.
 */
package com.veltebex.job.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzmyjx.staff.util.SpacesItemDecoration
import com.veltebex.job.R
import com.veltebex.job.adapter.OptionFilterAdapter
import com.veltebex.job.model.Option

class JobFilterView : LinearLayout, View.OnClickListener {

    private var mRvType: RecyclerView? = null
    private var mTypeAdapter: OptionFilterAdapter? = null
    /**
     * Backing list for the type grid. It is a val, so setTypeData refills this same object rather
     * than replacing it; the settle and gender lists below follow the same pattern.
     */
    private val mTypeList = ArrayList<Option>()

    private var mRvSettle: RecyclerView? = null
    private var mSettleAdapter: OptionFilterAdapter? = null
    private val mSettleList = ArrayList<Option>()

    private var mRvGender: RecyclerView? = null
    private var mGenderAdapter: OptionFilterAdapter? = null
    private val mGenderList = ArrayList<Option>()

    /**
     * Single receiver for all filter events. It is null until setOnJobFilterListener is called,
     * and every forwarding call is a safe call.
     */
    private var mListener: OnJobFilterListener? = null

    constructor(context: Context) : super(context) {
        //构造方法
        inflate(context, R.layout.popup_job_filter, this)
        // Runs after inflate because initView looks up children that only exist once the layout is
        // attached to this view.
        init()
    }

    private fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mRvType = findViewById(R.id.job_filter_rv_type)
        mTypeAdapter = OptionFilterAdapter(context, mTypeList)
        mRvType?.apply {
            // Four options per row; the settle and gender grids below use the same count and
            // spacing.
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(SpacesItemDecoration(HashMap<Int, Int>().apply {
                //实现间距的函数
                val space = resources.getDimensionPixelSize(R.dimen.x10)
                // The vertical gap between rows is twice the horizontal margin. For example, if
                // x10 resolves to 10 px, each item gets 20 px below and 10 px on each side.
                put(SpacesItemDecoration.BOTTOM_DECORATION, space * 2)
                put(SpacesItemDecoration.LEFT_DECORATION, space)
                put(SpacesItemDecoration.RIGHT_DECORATION, space)
            }))
            adapter = mTypeAdapter
        }

        mRvSettle = findViewById(R.id.job_filter_rv_settle)
        mSettleAdapter = OptionFilterAdapter(context, mSettleList)
        mRvSettle?.apply {
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(SpacesItemDecoration(HashMap<Int, Int>().apply {
                val space = resources.getDimensionPixelSize(R.dimen.x10)
                put(SpacesItemDecoration.BOTTOM_DECORATION, space * 2)
                put(SpacesItemDecoration.LEFT_DECORATION, space)
                put(SpacesItemDecoration.RIGHT_DECORATION, space)
            }))
            adapter = mSettleAdapter
        }

        mRvGender = findViewById(R.id.job_filter_rv_gender)
        mGenderAdapter = OptionFilterAdapter(context, mGenderList)
        mRvGender?.apply {
            layoutManager = GridLayoutManager(context, 4)
            addItemDecoration(SpacesItemDecoration(HashMap<Int, Int>().apply {
                val space = resources.getDimensionPixelSize(R.dimen.x10)
                put(SpacesItemDecoration.BOTTOM_DECORATION, space * 2)
                put(SpacesItemDecoration.LEFT_DECORATION, space)
                put(SpacesItemDecoration.RIGHT_DECORATION, space)
            }))
            adapter = mGenderAdapter
        }
    }

    //项目类型布局
    fun setTypeData(data: List<Option>?) {
        // Clearing first means a null or empty argument leaves the grid empty rather than keeping
        // the old options. notifyDataSetChanged then redraws the whole grid.
        mTypeList.clear()
        if (!data.isNullOrEmpty()) {
            mTypeList.addAll(data)
        }
        mTypeAdapter?.notifyDataSetChanged()
    }

    //薪资结算布局
    fun setSettleData(data: List<Option>?) {
        mSettleList.clear()
        if (!data.isNullOrEmpty()) {
            mSettleList.addAll(data)
        }
        mSettleAdapter?.notifyDataSetChanged()
    }

    //性别要求布局
    fun setGenderData(data: List<Option>?) {
        mGenderList.clear()
        if (!data.isNullOrEmpty()) {
            mGenderList.addAll(data)
        }
        mGenderAdapter?.notifyDataSetChanged()
    }

    private fun setListener() {
        // Both buttons route to onClick, which tells them apart by id.
        intArrayOf(R.id.job_filter_btn_reset, R.id.job_filter_btn_confirm).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        mTypeAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                // Each grid forwards only to its own callback, so the listener knows which
                // category the pick came from.
                mListener?.onJobFilterType(item)
            }
        })
        mSettleAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                mListener?.onJobFilterSettle(item)
            }
        })
        mGenderAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                mListener?.onJobFilterGender(item)
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.job_filter_btn_reset -> {
                // Reset first sends null to the three grid callbacks so the receiver can clear its
                // criteria, then clears each adapter's selection. It does not call
                // onJobFilterConfirm.
                mListener?.onJobFilterType(null)
                mListener?.onJobFilterSettle(null)
                mListener?.onJobFilterGender(null)
                mTypeAdapter?.resetSelectedPos()
                mSettleAdapter?.resetSelectedPos()
                mGenderAdapter?.resetSelectedPos()
            }
            R.id.job_filter_btn_confirm -> {
                // Confirm carries no values, so the receiver must have collected the picks from
                // the earlier per-grid callbacks.
                mListener?.onJobFilterConfirm()
            }
        }
    }

    fun setOnJobFilterListener(listener: OnJobFilterListener) {
        mListener = listener
    }

    interface OnJobFilterListener {
        fun onJobFilterType(type: Option?)
        fun onJobFilterSettle(settle: Option?)
        fun onJobFilterTime(time: Option?)
        fun onJobFilterGender(gender: Option?)
        fun onJobFilterConfirm()
    }
}
