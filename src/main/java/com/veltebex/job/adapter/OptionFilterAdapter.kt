/*
 * Shows Option names as a single-choice filter in which the row at mSelectedPos gets blue text and
 * the selected background and every other row is grey. Each row keeps its position in its tag and
 * sends taps to onClick, which calls setSelectedPos. That passes the chosen Option to the
 * listener, records the new position and redraws all rows.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.model.Option

import java.util.ArrayList

class OptionFilterAdapter(private val mContext: Context, private val mData: ArrayList<Option>) :
        RecyclerView.Adapter<OptionFilterAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Starts at 0, so the first option is highlighted before any tap; with an empty list no row is
     * highlighted.
     */
    private var mSelectedPos: Int = 0
    private var mListener: OnOptionFilterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_option_filter, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)
        // Colour and background are set in both cases because holders are reused, and a row that
        // was highlighted must be reset when it shows another option.
        holder.tvName.setTextColor(Color.parseColor(if (mSelectedPos == position) "#01A6FF" else "#666666"))
        holder.itemView.setBackgroundResource(if (mSelectedPos == position) R.drawable.option_select_bg else R.drawable.option_not_select_bg)
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvName: TextView

        init {
            tvName = itemView.findViewById(R.id.item_option_filter_tv_name)
        }

        fun setContent(item: Option) {
            tvName.text = item.name
        }
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        setSelectedPos(position)
    }

    fun setSelectedPos(position: Int) {
        // The listener hears about the option before the position changes, and it is called even
        // when the tapped row was already selected, so repeated taps report the same option again.
        this.mListener?.onOptionFilter(mData[position])
        this.mSelectedPos = position
        // A full refresh is used because both the previously selected row and the new one need
        // redrawing.
        notifyDataSetChanged()
    }

    /**
     * Highlights the first option again, as before any click, without calling the listener.
     */
    fun resetSelectedPos() {
        this.mSelectedPos = 0
        notifyDataSetChanged()
    }

    fun setOnOptionFilterListener(listener: OnOptionFilterListener) {
        this.mListener = listener
    }

    interface OnOptionFilterListener {
        fun onOptionFilter(item: Option)
    }
}
