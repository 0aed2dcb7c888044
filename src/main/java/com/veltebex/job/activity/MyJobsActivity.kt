/*
 * Hosts three job lists in a swipeable pager with a matching radio tab bar, and opens on the tab
 * index passed in the intent. Each list is the same fragment type, told which list it is by a
 * job_apply argument of 0, 1 or 2 in pager order. Tapping a tab moves the pager through
 * onCheckedChanged, and swiping a page checks the tab through onPageSelected. onPageSelected
 * detaches the tab listener while it checks the tab, so the two callbacks do not trigger each
 * other.
 */
package com.veltebex.job.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.veltebex.job.R
import com.veltebex.job.adapter.IndexPagerAdapter
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.fragment.MyJobsFragment
import com.veltebex.job.model.MParam

class MyJobsActivity : DataLoadActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Index of the page and tab shown first, read from the my_jobs_pos extra; it is 0 when the
     * extra is absent.
     */
    private var mPosition: Int = 0

    private lateinit var mViewPager: ViewPager
    private lateinit var mRgTab: RadioGroup

    private lateinit var mRegisteredFragment: MyJobsFragment
    private lateinit var mAcceptedFragment: MyJobsFragment
    private lateinit var mCompletedFragment: MyJobsFragment
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_jobs
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            mPosition = bundle.getInt("my_jobs_pos", 0)
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mRgTab = findViewById(R.id.my_jobs_rg_tab)

        mRegisteredFragment = MyJobsFragment().also {
            val bundle = Bundle()
            bundle.putInt("job_apply", 0)
            it.arguments = bundle
        }

        mAcceptedFragment = MyJobsFragment().also {
            val bundle = Bundle()
            bundle.putInt("job_apply", 1)
            it.arguments = bundle
        }

        mCompletedFragment = MyJobsFragment().also {
            val bundle = Bundle()
            bundle.putInt("job_apply", 2)
            it.arguments = bundle
        }

        // The list order fixes the page indices that onCheckedChanged and onPageSelected use:
        // registered 0, accepted 1, completed 2.
        mIndexPagerAdapter = IndexPagerAdapter(
            supportFragmentManager,
            arrayListOf<Fragment>(mRegisteredFragment, mAcceptedFragment, mCompletedFragment)
        )
        mViewPager = findViewById<ViewPager>(R.id.my_jobs_viewpager).apply {
            setOnPageChangeListener(this@MyJobsActivity)
            adapter = mIndexPagerAdapter
            currentItem = mPosition
        }

        // The tab is checked before setListener attaches the change listener, so this first check
        // does not reach onCheckedChanged. Any index other than 1 or 2, for example 3, falls back
        // to the registered tab.
        mRgTab.check(
            when (mPosition) {
                0 -> R.id.my_obs_rb_registered
                1 -> R.id.my_obs_rb_accepted
                2 -> R.id.my_obs_rb_complete
                else -> R.id.my_obs_rb_registered
            }
        )
    }

    private fun setListener() {
        val btnIds = intArrayOf(R.id.btn_back)
        for (id in btnIds) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        when(checkId) {
            R.id.my_obs_rb_accepted -> mViewPager.currentItem = 1
            R.id.my_obs_rb_complete -> mViewPager.currentItem = 2
            R.id.my_obs_rb_registered -> mViewPager.currentItem = 0
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {

        }
    }

    override fun disposeResult(api: API, response: String?) {

        // No API is handled below, so a non-null response is ignored and only a null one shows the
        // failure toast.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }

        when (api) {

        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * This uses the same position-to-tab mapping as initView, so the two must change together.
     * Without the detach, check would run onCheckedChanged, which would set currentItem again.
     */
    override fun onPageSelected(position: Int) {
        mRgTab.setOnCheckedChangeListener(null)
        mRgTab.check(
            when (position) {
                0 -> R.id.my_obs_rb_registered
                1 -> R.id.my_obs_rb_accepted
                2 -> R.id.my_obs_rb_complete
                else -> R.id.my_obs_rb_registered
            }
        )
        mRgTab.setOnCheckedChangeListener(this)
    }
}
