/*
 * Shows Option labels as tags and toggles each label's selection by its id, redrawing all tags
 * after each toggle. Because selection is keyed by id rather than by position, a choice stays with
 * its label if the list order changes.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.model.Option

/**
 * Labels as tags for TagCloudLayout, any number selected. mSelectMap maps a label id to whether
 * it is selected.
 */
class LabelSelectAdapter(private val mContext: Context, private val mData: MutableList<Option>) : BaseAdapter() {

    val mSelectMap = HashMap<Long, Boolean>()

    override fun getCount(): Int = mData.size

    override fun getItem(position: Int): Option = mData[position]

    override fun getItemId(position: Int): Long = mData[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.item_option_filter, parent, false)
        // A missing entry and a false entry both count as unselected, so a new map shows no label
        // chosen.
        val selected = mSelectMap[mData[position].id] == true
        val tvName = view.findViewById<TextView>(R.id.item_option_filter_tv_name)
        tvName.text = mData[position].name
        tvName.setTextColor(Color.parseColor(if (selected) "#01A6FF" else "#666666"))
        view.setBackgroundResource(if (selected) R.drawable.option_select_bg else R.drawable.option_not_select_bg)
        return view
    }

    /**
     * Toggles the label at position.
     */
    fun setSelectedPos(position: Int) {
        val id = mData[position].id
        // The first toggle stores true and the second stores false. Entries are never removed, so
        // callers must check each value, not just whether a key is present.
        mSelectMap[id] = mSelectMap[id] != true
        notifyDataSetChanged()
    }
}
