/*
 * Shows hot search words as tags, all in the unselected style, one Option per tag.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.model.Option

/**
 * Hot search words as tags for TagCloudLayout.
 */
class SearchHotAdapter(private val mContext: Context, private val mData: ArrayList<Option>) : BaseAdapter() {

    override fun getCount(): Int = mData.size

    override fun getItem(position: Int): Option = mData[position]

    /**
     * Ids are plain positions, so they change if the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.item_option_filter, parent, false)
        // The background is set on every bind, so a recycled view never carries over another
        // style.
        view.setBackgroundResource(R.drawable.option_not_select_bg)
        view.findViewById<TextView>(R.id.item_option_filter_tv_name).text = mData[position].name
        return view
    }
}
