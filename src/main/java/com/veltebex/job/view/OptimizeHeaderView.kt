/*
 * Header view holding a row of shortcut entries and an ad banner, with a content block that is
 * made visible once banner data arrives. Shortcut clicks go to one caller-supplied listener, and
 * the banner is rebuilt each time data is set.
 */
package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.veltebex.job.R
import com.veltebex.job.adapter.BannerImageAdapter
import com.veltebex.job.model.Ad
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class OptimizeHeaderView : LinearLayout {
    private lateinit var mLlContent: View
    private lateinit var mBanner: Banner<Ad, BannerImageAdapter>
    private var mBannerListener: OnBannerListener<Ad>? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        inflate(context, R.layout.optimize_header, this)
        init()
    }

    private fun init() {
        initView()
    }

    private fun initView() {
        mLlContent = findViewById(R.id.optimize_header_ll_content)
        mBanner = findViewById(R.id.optimize_banner)
    }

    /**
     * One listener serves all five shortcut views, so it must tell them apart by view id.
     */
    fun setClickListener(listener: View.OnClickListener) {
        intArrayOf(R.id.optimize_header_tv_daily, R.id.optimize_header_tv_brand, R.id.optimize_header_tv_home,
                R.id.optimize_header_tv_urgent, R.id.optimize_header_tv_match).forEach {
            findViewById<View>(it).setOnClickListener(listener)
        }
    }

    /**
     * The banner hands its listener to its adapter, so it is given again with each new adapter.
     */
    fun setBannerListener(listener: OnBannerListener<Ad>) {
        mBannerListener = listener
    }

    fun setBannerData(data: List<Ad>) {
        mBanner.apply {
            // Each call installs a fresh indicator and adapter, then reapplies the stored
            // listener. That listener is null if setBannerListener was not called first.
            setIndicator(CircleIndicator(context))
            setAdapter(BannerImageAdapter(data))
            setOnBannerListener(mBannerListener)
        }
        // The content block is switched to visible here, only after banner data has been set.
        mLlContent.visibility = View.VISIBLE
    }
}
