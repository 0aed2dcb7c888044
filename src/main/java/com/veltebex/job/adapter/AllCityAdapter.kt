/*
 * Shows a list of City rows grouped under first-letter headings and narrows it with a text filter.
 * The constructor's list stays the full source, while the rows shown live in a separate list that
 * updateFilteredData or the NameFilter from getFilter fills. A click maps the shown row back to
 * its index in the full list before calling the registered listener.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltebex.job.R
import com.veltebex.job.model.City

class AllCityAdapter  constructor(context: Context, data: List<City>): RecyclerView.Adapter<AllCityAdapter.MyHolder>(), View.OnClickListener {

    private var mContext: Context = context
    private var mData: List<City> = data
    /**
     * The rows actually shown. Empty until updateFilteredData or a filter pass fills it, so
     * getItemCount is 0 until then. A filter pass builds a new list off the main thread and
     * publishResults puts it in place on the main thread.
     */
    private var mFilteredData: MutableList<City> = ArrayList()
    private var mNameFilter: AllCityAdapter.NameFilter? = null

    private var mListener: AllCityAdapter.OnAllCitySelectListener? = null

    inner class MyHolder : RecyclerView.ViewHolder {
        var tvLetter: TextView
        var tvCity: TextView
        constructor(itemView: View) : super(itemView) {
            tvLetter = itemView.findViewById(R.id.item_all_city_tv_letter)
            tvCity = itemView.findViewById(R.id.item_all_city_tv_city)
        }

        fun setContent(item: City) {
            tvLetter.text = item.sortLetters.toString()
            tvCity.text = item.regionName.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.item_all_city, parent, false)

        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mFilteredData.size
    }

    override fun onBindViewHolder(holder: AllCityAdapter.MyHolder, position: Int) {
        holder.setContent(mFilteredData.get(position))

        //更新A-Z
        val section = mFilteredData.get(position).sortLetters[0].toInt()
        holder.tvLetter.visibility =
                if(getPositionForSection(section) == position)
                    View.VISIBLE
                else
                    View.GONE

        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    /**
     * Scans the shown rows from the top and returns the first whose upper-cased first sort
     * character has the given code, or -1 when none does.
     */
    fun getPositionForSection(section: Int): Int {
        for (i in 0 until itemCount) {
            val sortStr = mFilteredData.get(i).sortLetters
            val firstChar = sortStr.toUpperCase().get(0)
            if (firstChar.toInt() == section) {
                return i
            }
        }

        return -1
    }

    override fun onClick(v: View?) {
        // The row's index in the filtered rows is turned into its index in the data passed to the
        // constructor, which the listener reads.
        val position: Int = v?.tag as Int
        mListener?.onAllCitySelect(mData.indexOf(mFilteredData[position]))
    }

    fun setOnAllCitySelectListener(listener: AllCityAdapter.OnAllCitySelectListener) {
        mListener = listener
    }

    interface OnAllCitySelectListener {
        fun onAllCitySelect(position: Int)
    }

    /**
     * Appends every source city without clearing the shown rows first, so each call grows the list
     * by the source size.
     */
    fun updateFilteredData() {
        mFilteredData.addAll(mData)
    }

    /**
     * Creates the NameFilter on first use and returns that same instance afterwards.
     */
    fun getFilter(): NameFilter {
        return mNameFilter ?: NameFilter().also { mNameFilter = it }
    }

    inner class NameFilter : Filter() {
        /**
         * An empty constraint keeps every city; otherwise a city matches when its sort letters, as
         * stored or lower-cased, contain the text, or its region name does, so typing bj matches
         * sort letters BJ.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            val filteredData = ArrayList<City>()

            if(TextUtils.isEmpty(constraint)) {
                filteredData.addAll(mData)
            }
            else {
                for(item in mData) {
                    if (item.sortLetters.contains(constraint)
                            || item.sortLetters.toLowerCase().contains(constraint)
                            || item.regionName?.contains(constraint) == true) {
                        filteredData.add(item)
                    }
                }
            }

            return Filter.FilterResults().apply { values = filteredData }
        }

        /**
         * Swaps in the new list instead of editing the shown one, then redraws every row.
         */
        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            mFilteredData = results?.values as MutableList<City>
            notifyDataSetChanged()
        }
    }
}
