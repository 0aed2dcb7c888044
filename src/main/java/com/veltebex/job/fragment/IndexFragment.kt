/*
 * Shows three job-list pages in a ViewPager under a tab strip of three radio buttons and keeps the
 * two in step. A tab tap moves the pager, and a swipe restyles the tabs, both through
 * updateTabTxtSize. The city label opens a city picker, and the search button opens search. A city
 * returned from the picker is shown in the label and passed to all three pages. init must run
 * before any callback, because every callback uses the lateinit views and child fragments set in
 * initView.
 */
package com.veltebex.job.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.veltebex.job.R
import com.veltebex.job.activity.ChooseCityActivity
import com.veltebex.job.activity.SearchActivity
import com.veltebex.job.adapter.IndexPagerAdapter
import com.veltebex.job.constants.API
import com.veltebex.job.constants.RequestCode
import com.veltebex.job.model.City
import com.veltebex.job.model.MParam

/**
 * Registers itself as the click, tab-check and page-change listener, so every interaction with
 * this screen arrives through the overrides below.
 */
class IndexFragment : DataLoadFragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
    ViewPager.OnPageChangeListener {

    private lateinit var mRgTab: RadioGroup
    private lateinit var mTvCity: TextView
    private lateinit var mRbOptimize: RadioButton
    private lateinit var mRbHot: RadioButton
    private lateinit var mRbRecommend: RadioButton

    private lateinit var mViewPager: ViewPager
    private lateinit var mIndexPagerAdapter: IndexPagerAdapter
    private lateinit var mOptimizeFragment: OptimizeFragment
    private lateinit var mJobFragment: JobFragment
    private lateinit var mRecommendFragment: RecommendFragment

    override fun getLayoutResID(): Int = R.layout.fragment_index

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mRgTab = findViewById(R.id.index_rg_tab) as RadioGroup
        mRgTab.setOnCheckedChangeListener(this)

        mRbOptimize = findViewById(R.id.index_rb_optimize) as RadioButton
        mRbHot = findViewById(R.id.index_rb_hot) as RadioButton
        mRbRecommend = findViewById(R.id.index_rb_recommend) as RadioButton

        mTvCity = findViewById(R.id.index_tv_city) as TextView
        mTvCity.isSelected = true

        mOptimizeFragment = OptimizeFragment()
        // Each page gets a different job_type argument: 1, 2 or 3, in pager order.
        mOptimizeFragment.arguments = Bundle().apply { putInt("job_type", 1) }

        mJobFragment = JobFragment()
        mJobFragment.arguments = Bundle().apply { putInt("job_type", 2) }

        mRecommendFragment = RecommendFragment()
        mRecommendFragment.arguments = Bundle().apply { putInt("job_type", 3) }

        // The list order fixes the page indices: optimize is 0, job (the hot tab) is 1 and
        // recommend is 2. onCheckedChanged and updateTabTxtSize use these same indices.
        mIndexPagerAdapter = IndexPagerAdapter(
            childFragmentManager, arrayListOf(
                mOptimizeFragment as Fragment,
                mJobFragment, mRecommendFragment
            )
        )

        mViewPager = (findViewById(R.id.index_viewpager) as ViewPager).apply {
            setOnPageChangeListener(this@IndexFragment)
            adapter = mIndexPagerAdapter
            currentItem = 0
            // A chosen city refreshes all three pages, so all three are kept created.
            offscreenPageLimit = 2
        }
    }

    private fun setListener() {
        // Both views share this fragment as their click listener. onClick tells them apart by view
        // id.
        intArrayOf(R.id.index_btn_search, R.id.index_tv_city).forEach { id ->
            findViewById(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when (v?.id) {
            R.id.index_btn_search -> switchActivity(SearchActivity::class.java, null)
            // The picked city comes back through onActivityResult under RequestCode.SELECT_CITY.
            R.id.index_tv_city -> switchActivityForResult(
                ChooseCityActivity::class.java,
                RequestCode.SELECT_CITY, null
            )
        }
    }

    /**
     * Tab-tap path: restyle the tabs first, then move the pager to the same index. Ids other than
     * the three tabs are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.index_rb_optimize -> {
                updateTabTxtSize(0)
                mViewPager.currentItem = 0
            }
            R.id.index_rb_hot -> {
                updateTabTxtSize(1)
                mViewPager.currentItem = 1
            }
            R.id.index_rb_recommend -> {
                updateTabTxtSize(2)
                mViewPager.currentItem = 2
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Swipe path: fires when the pager settles on a new page and keeps the tab strip in step with
     * it.
     */
    override fun onPageSelected(position: Int) {
        updateTabTxtSize(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result, such as the picker being closed without a choice, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            RequestCode.SELECT_CITY -> {
                // If no intent comes back, nothing changes.
                data?.let {
                    val city: City = data.getParcelableExtra("city")
                    if (city != null) {
                        // The header label is updated first, then each page receives the same City
                        // object.
                        mTvCity.text = "${city.regionName}"
                        mOptimizeFragment.refreshAfterSelectCity(city)
                        mJobFragment.refreshAfterSelectCity(city)
                        mRecommendFragment.refreshAfterSelectCity(city)
                    }
                }
            }
        }
    }

    /**
     * Checks only the tab whose index equals position and makes it bold at the x44 size, in
     * pixels. The other tabs get x34 and the normal face. For example, position 1 checks mRbHot at
     * x44 bold and sets the other two to x34 plain. A position outside 0 to 2 unchecks all three
     * tabs.
     */
    private fun updateTabTxtSize(position: Int) {
        val fontSize44 = mContext.resources.getDimension(R.dimen.x44)
        val fontSize34 = mContext.resources.getDimension(R.dimen.x34)
        // Detach the listener so that checking the buttons here does not re-enter onCheckedChanged
        mRgTab.setOnCheckedChangeListener(null)

        mRbOptimize.apply {
            isChecked = position == 0
            setTextSize(TypedValue.COMPLEX_UNIT_PX, if (position == 0) fontSize44 else fontSize34)
            typeface = if (position == 0) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        mRbHot.apply {
            isChecked = position == 1
            setTextSize(TypedValue.COMPLEX_UNIT_PX, if (position == 1) fontSize44 else fontSize34)
            typeface = if (position == 1) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        mRbRecommend.apply {
            isChecked = position == 2
            setTextSize(TypedValue.COMPLEX_UNIT_PX, if (position == 2) fontSize44 else fontSize34)
            typeface = if (position == 2) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        // The listener is reattached so that later user taps still reach onCheckedChanged.
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun initParams(param: MParam) {
    }

    /**
     * Only a null response is handled, by showing a failure toast. A non-null response gets no
     * processing here.
     */
    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
    }

}
