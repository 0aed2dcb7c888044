/*
 * Lists City entries as item_hot_city rows that show regionName. The adapter itself handles clicks
 * for every row. Each bind stores the row's position in the view tag, and onClick hands that index
 * to the OnHotCitySelectListener set last. The caller then looks the city up in its own list.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.model.City

class HotCityAdapter(private val mContext: Context, private val mData: List<City>) :
        RecyclerView.Adapter<HotCityAdapter.MyHolder>(), View.OnClickListener {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_hot_city, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val city = mData[position]
        holder.setContent(city)
        // Rewritten on each bind because recycled views move between positions, and onClick relies
        // on it.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvName = itemView.findViewById<TextView>(R.id.item_hot_city_tv_name)!!

        fun setContent(item: City) {
            tvName.text = item.regionName.toString()
        }
    }

    /**
     * Stays null until setOnHotCitySelectListener is called; until then clicks do nothing.
     */
    private var mListener: OnHotCitySelectListener? = null;

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        if (mListener != null) {
            mListener!!.onHotCitySelect(position);
        }
    }

    fun setOnHotCitySelectListener(listener: OnHotCitySelectListener) {
        this.mListener = listener;
    }

    /**
     * Receives only the clicked index, not the City itself.
     */
    interface OnHotCitySelectListener {
        fun onHotCitySelect(position: Int)
    }
}
