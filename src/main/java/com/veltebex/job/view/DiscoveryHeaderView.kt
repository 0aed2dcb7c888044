/*
 * Header for a discovery screen that previews three job sections: a weekly list, editor picks and
 * hot jobs. During construction the view inflates its layout, then gives each RecyclerView a
 * layout manager and an adapter built from one of the view's own ArrayLists. The setters clear and
 * refill those same list objects and then notify the matching adapter. Tapping an item opens
 * JobDetailActivity with that job's id, and tapping a section button opens that section's
 * full-list activity. Only setHotData reveals the content container.
 */
package com.veltebex.job.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.activity.DsEditorActivity
import com.veltebex.job.activity.DsHotActivity
import com.veltebex.job.activity.DsWeeklyActivity
import com.veltebex.job.activity.JobDetailActivity
import com.veltebex.job.adapter.DsEditorSAdapter
import com.veltebex.job.adapter.DsHotSAdapter
import com.veltebex.job.adapter.DsWeeklyAdapter
import com.veltebex.job.adapter.OnDsJobItemClickListener
import com.veltebex.job.model.Job

class DiscoveryHeaderView : LinearLayout, View.OnClickListener {
    private lateinit var mLlContent: View
    private lateinit var mRvWeeklyList: RecyclerView
    private lateinit var mWeeklyAdapter: DsWeeklyAdapter
    /**
     * Handed to mWeeklyAdapter at construction and read by the click handler to turn a position
     * into a job; the setters refill it in place, so this object is never replaced.
     */
    private var mWeeklyList = ArrayList<Job>()
    private lateinit var mRvEditorRecommend: RecyclerView
    private lateinit var mEditorAdapter: DsEditorSAdapter
    private var mEditorList = ArrayList<Job>()
    private lateinit var mRvHotJobs: RecyclerView
    private lateinit var mHotAdapter: DsHotSAdapter
    private var mHotList = ArrayList<Job>()

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Inflating before init() matters, because initView's findViewById calls need the header's
     * children to exist already.
     */
    init {
        inflate(context, R.layout.discovery_header, this)
        init()
    }

    private fun init() {
        // initView must run before setListener, since the listeners are attached to adapters that
        // are lateinit and created in initView.
        initView()
        setListener()
    }

    private fun initView() {
        mLlContent = findViewById(R.id.discovery_header_ll_content)

        mRvWeeklyList = findViewById(R.id.discovery_rv_weekly_list)
        mRvWeeklyList.layoutManager = LinearLayoutManager(context)
        mWeeklyAdapter = DsWeeklyAdapter(context, mWeeklyList)
        mRvWeeklyList.adapter = mWeeklyAdapter

        mRvEditorRecommend = findViewById(R.id.discovery_rv_editor_recommend)
        // Editor picks scroll horizontally, unlike the weekly list, whose LinearLayoutManager
        // keeps the default vertical orientation.
        mRvEditorRecommend.layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
        mEditorAdapter = DsEditorSAdapter(context, mEditorList)
        mRvEditorRecommend.adapter = mEditorAdapter

        mRvHotJobs = findViewById(R.id.discovery_rv_hot_jobs)
        mRvHotJobs.layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
        mHotAdapter = DsHotSAdapter(context, mHotList)
        mRvHotJobs.adapter = mHotAdapter

    }

    private fun setListener() {
        // All three section buttons share this view's onClick, which dispatches on the clicked
        // view's id.
        intArrayOf(R.id.discovery_btn_weekly_list, R.id.discovery_btn_editor_recommend, R.id.discovery_btn_hot_jobs).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }

        mWeeklyAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(
                        Intent(context, JobDetailActivity::class.java).apply {
                            // The position indexes mWeeklyList directly, so it must fall within
                            // that list's current size when the click arrives.
                            putExtra("job_id", mWeeklyList[position].id)
                        }
                )
            }
        })
        mEditorAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(
                        Intent(context, JobDetailActivity::class.java).apply {
                            putExtra("job_id", mEditorList[position].id)
                        }
                )
            }
        })
        mHotAdapter.setOnDsJobItemClickListener(object : OnDsJobItemClickListener {
            override fun onDsJobItemClick(position: Int) {
                context.startActivity(
                        Intent(context, JobDetailActivity::class.java).apply {
                            putExtra("job_id", mHotList[position].id)
                        }
                )
            }
        })
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch, and nothing happens.
        when (view?.id) {
            R.id.discovery_btn_weekly_list -> {
                context.startActivity(Intent(context, DsWeeklyActivity::class.java))
            }
            R.id.discovery_btn_editor_recommend -> {
                context.startActivity(Intent(context, DsEditorActivity::class.java))
            }
            R.id.discovery_btn_hot_jobs -> {
                context.startActivity(Intent(context, DsHotActivity::class.java))
            }
        }
    }

    fun setWeeklyData(data: List<Job>?) {
        mWeeklyList.clear()
        // Null or empty input leaves the list cleared, and the notify below still runs, so the
        // section shows no items.
        if (data != null && data.isNotEmpty()) {
            // Keeps at most three jobs: for 7 jobs subList(0, 3) adds the first three, and for 2
            // jobs both are added.
            mWeeklyList.addAll(if (data.size > 3) data.subList(0, 3) else data)
        }
        mWeeklyAdapter.notifyDataSetChanged()
    }

    fun setEditorData(data: List<Job>?) {
        mEditorList.clear()
        if (data != null && data.isNotEmpty()) {
            // Editor picks are capped at five, so 8 jobs give the first five and 4 jobs give all
            // four.
            mEditorList.addAll(if (data.size > 5) data.subList(0, 5) else data)
        }
        mEditorAdapter.notifyDataSetChanged()
    }

    fun setHotData(data: List<Job>?) {
        mHotList.clear()
        if (data != null && data.isNotEmpty()) {
            // Hot jobs use the same five-item cap as the editor picks.
            mHotList.addAll(if (data.size > 5) data.subList(0, 5) else data)
        }
        mHotAdapter.notifyDataSetChanged()

        // The content is revealed here even when the hot list is empty, so the header becomes
        // visible only after setHotData is called.
        mLlContent.visibility = View.VISIBLE
    }
}
