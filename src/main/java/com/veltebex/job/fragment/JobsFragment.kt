/*
 * Shows five JobFragment pages in a ViewPager and keeps a RadioGroup of tabs in step with the page
 * that is showing. Each page gets a different "job_time" argument. Checking a tab moves the pager.
 * Selecting a page updates the current fragment and checks the matching tab. The filter button
 * asks whichever page is current to show its filter popup, anchored to the jobs_rl_ab view. init
 * must run before any listener fires, because every lateinit field is set there.
 */
package com.veltebex.job.fragment

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.veltebex.job.R
import com.veltebex.job.adapter.IndexPagerAdapter
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam

class JobsFragment : DataLoadFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    override fun getLayoutResID() = R.layout.fragment_jobs

    private lateinit var mRgTab: RadioGroup
    private lateinit var mViewPager: ViewPager
    private lateinit var mAllFragment: JobFragment
    private lateinit var mLongPeriodFragment: JobFragment
    private lateinit var mShortPeriodFragment: JobFragment
    private lateinit var mWeekendFragment: JobFragment
    private lateinit var mHolidayFragment: JobFragment
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter
    /**
     * The page the filter button acts on. It starts as mAllFragment and is reassigned only in
     * onPageSelected.
     */
    private lateinit var mCurrentFragment: JobFragment
    private lateinit var mRlAb: View

    override fun init() {

        initView()

        setListener()

    }

    private fun initView() {
        mRlAb = findViewById(R.id.jobs_rl_ab)


        mRgTab = (findViewById(R.id.jobs_rg_tab) as RadioGroup).apply {
            setOnCheckedChangeListener(this@JobsFragment)
        }


        // Pager position and job_time differ for two pages: position 1 carries job_time 2 and
        // position 2 carries job_time 1.
        mAllFragment = JobFragment().apply {
            arguments = Bundle().apply {
                putInt("job_time", 0)
            }
        }

        mLongPeriodFragment = JobFragment().apply {
            arguments = Bundle().apply {
                putInt("job_time", 2)
            }
        }

        mShortPeriodFragment = JobFragment().apply {
            arguments = Bundle().apply {
                putInt("job_time", 1)
            }
        }

        mWeekendFragment = JobFragment().apply {
            arguments = Bundle().apply {
                putInt("job_time", 3)
            }
        }

        mHolidayFragment = JobFragment().apply {
            arguments = Bundle().apply {
                putInt("job_time", 4)
            }
        }

        // The list order fixes the pager positions: 0 all, 1 long period, 2 short period, 3
        // weekend, 4 holiday. Both onCheckedChanged and onPageSelected index by this order.
        mIndexPagerAdapter = IndexPagerAdapter(childFragmentManager, arrayListOf<Fragment>(mAllFragment, mLongPeriodFragment,
                mShortPeriodFragment, mWeekendFragment, mHolidayFragment))

        mViewPager = (findViewById(R.id.jobs_viewpager) as ViewPager).apply {
            setOnPageChangeListener(this@JobsFragment)
            adapter = mIndexPagerAdapter
            currentItem = 0
        }

        // This matches currentItem 0, so the filter button has a target before any page change.
        mCurrentFragment = mAllFragment
    }

    private fun setListener() {
        // onClick dispatches by view id, so another button can be wired by adding its id to this
        // array.
        for (id in intArrayOf(R.id.jobs_btn_filter)) {
            findViewById(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.jobs_btn_filter ->
                mCurrentFragment.showFilterPopup(mRlAb)
        }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // For example, checking jobs_rb_holiday sets item 4. If the page changes,
        // onPageSelected(4) then checks the same tab again with the listener detached.
        when (checkedId) {
            R.id.jobs_rb_all -> {
                mViewPager.currentItem = 0
            }
            R.id.jobs_rb_holiday -> {
                mViewPager.currentItem = 4
            }
            R.id.jobs_rb_long_period -> {
                mViewPager.currentItem = 1
            }
            R.id.jobs_rb_short_period -> {
                mViewPager.currentItem = 2
            }
            R.id.jobs_rb_weekend -> {
                mViewPager.currentItem = 3
            }
        }
    }

    override fun initParams(param: MParam) {
        // No request parameters are set for any API here.
        when (param.api) {

        }
    }

    override fun disposeResult(api: API, response: String?) {
        // Only a null response is handled, by showing a failure toast. Non-null responses are
        // ignored.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Detach the listener so checking the tab does not switch the page again
        mRgTab.setOnCheckedChangeListener(null)
        mCurrentFragment = when (position) {
            0 -> mAllFragment
            1 -> mLongPeriodFragment
            2 -> mShortPeriodFragment
            3 -> mWeekendFragment
            4 -> mHolidayFragment
            else -> mAllFragment
        }

        // Any position outside 0 to 4 falls back to the first tab, as the fragment choice above
        // does.
        val id = when (position) {
            0 -> R.id.jobs_rb_all
            1 -> R.id.jobs_rb_long_period
            2 -> R.id.jobs_rb_short_period
            3 -> R.id.jobs_rb_weekend
            4 -> R.id.jobs_rb_holiday
            else -> R.id.jobs_rb_all
        }
        mRgTab.check(id)
        // The listener is reattached after check, so later tab taps still move the pager.
        mRgTab.setOnCheckedChangeListener(this)
    }
}
