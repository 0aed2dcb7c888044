/*
 * Feeds a fixed list of already built fragments to a FragmentPagerAdapter. Page i is mData[i], and
 * the page count equals the list size.
 */
package com.veltebex.job.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class IndexPagerAdapter(fm: FragmentManager,
                        private val mData: ArrayList<Fragment>) : FragmentPagerAdapter(fm){
    override fun getItem(position: Int): Fragment {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }
}
