/*
 * Shows search results as rows of job details, each with a stock picture chosen by its position,
 * and handles no clicks. onBindViewHolder fills a MyHolder through setContent and then sets the
 * picture. setContent copies name, salary, unit, company short name and experience into text
 * views. It hides an optional detail view when that value is exactly the empty string.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.veltebex.job.R
import com.veltebex.job.model.Job

import java.util.ArrayList

class SearchResultAdapter(private val mContext: Context, private val mData: ArrayList<Job>) :
        RecyclerView.Adapter<SearchResultAdapter.MyHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)

        // Uses the same five-image cycle by position: position 12 gives 12 % 5 = 2 and
        // img_job_position_3, and position 10 gives 0 and img_job_position_1.
        holder.mImgAvatar.setImageResource(when (position % 5) {
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvName: TextView
        lateinit var tvSalary: TextView
        lateinit var tvUnit: TextView
        lateinit var tvSettle: TextView
        lateinit var tvGender: TextView
        lateinit var tvAge: TextView
        lateinit var tvTime: TextView
        lateinit var tvRequire: TextView
        lateinit var tvAbbName: TextView
        lateinit var mImgAvatar: RoundedImageView

        /**
         * Each view is found once per holder, so binding a recycled row only changes text and
         * visibility.
         */
        init {
            tvName = itemView.findViewById(R.id.item_job_tv_name)
            tvSalary = itemView.findViewById(R.id.item_job_tv_salary)
            tvUnit = itemView.findViewById(R.id.item_job_tv_unit)
            tvSettle = itemView.findViewById(R.id.item_job_tv_settle)
            tvGender = itemView.findViewById(R.id.item_job_gender)
            tvAge = itemView.findViewById(R.id.item_job_age)
            tvTime = itemView.findViewById(R.id.item_job_time)
            tvRequire = itemView.findViewById(R.id.item_job_require)
            tvAbbName = itemView.findViewById(R.id.item_job_abbname)

            mImgAvatar = itemView.findViewById(R.id.img_avatar)
        }

        fun setContent(item: Job) {
            tvName.text = "${item.name}"
            tvSalary.text = "${item.salary}"
            tvUnit.text = "${item.unit}"
            tvAbbName.text = "${item.abbname}"
            // The experience value is what fills the requirement view.
            tvRequire.text = "${item.experience}"
            // The comparison is with the empty string only, so a null value takes the else branch
            // and its text becomes null.
            if (item.settle == "") {
                tvSettle.visibility = View.GONE
            } else {
                tvSettle.text = "${item.settle}"
                tvSettle.visibility = View.GONE
            }
            // Visibility is set in both branches because holders are reused, so a view hidden for
            // one job must be shown again when the next job has a value.
            if (item.age == "") {
                tvAge.visibility = View.GONE
            } else {
                tvAge.text = "${item.age}"
                tvAge.visibility = View.VISIBLE
            }
            if (item.time == "") {
                tvTime.visibility = View.GONE
            } else {
                tvTime.text = "${item.time}"
                tvTime.visibility = View.GONE
            }
            // Same rule for gender: an empty string hides the view, and any other value is shown
            // with its text.
            if (item.gender == "") {
                tvGender.visibility = View.GONE
            } else {
                tvGender.text = "${item.gender}"
                tvGender.visibility = View.VISIBLE
            }
        }
    }
}
