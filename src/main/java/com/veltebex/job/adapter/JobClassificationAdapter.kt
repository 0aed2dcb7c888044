/*
 * Lists jobs in a RecyclerView, one row per Job in the supplied list. Each row shows name,
 * address, salary, time, settle, gender and unit text plus one of five position images.
 * RecyclerView calls onCreateViewHolder to inflate a row and look up its views once in MyHolder,
 * then calls onBindViewHolder to fill that holder for a position, so recycled rows are refilled
 * rather than rebuilt. The list is held by reference, so its current size drives getItemCount.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.model.Job

class JobClassificationAdapter(private val mContext : Context, private val mData : ArrayList<Job>)
    : RecyclerView.Adapter<JobClassificationAdapter.MyHolder>() {

    /*
    内部类
     */
    inner class MyHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once, when the holder is created, so binding a recycled row only
         * changes its text and image.
         */
        var img : ImageView = itemView.findViewById(R.id.item_job_classification_img)
        var tvName : TextView = itemView.findViewById(R.id.item_job_classification_tv_name)
        var tvAddress : TextView = itemView.findViewById(R.id.item_job_classification_tv_address)
        var tvSalary : TextView = itemView.findViewById(R.id.item_job_classification_tv_salary)
        var tvTime : TextView = itemView.findViewById(R.id.item_job_classification_tv_time)
        var tvSettle : TextView = itemView.findViewById(R.id.item_job_classification_tv_settle)
        var tvGender : TextView = itemView.findViewById(R.id.item_job_classification_tv_gender)
        var tvUnit : TextView = itemView.findViewById(R.id.item_job_classification_tv_unit)

        fun setContent(item : Job) {
            /*
            设置内容
             */
            tvName.text = item.name.toString()
            tvAddress.text = item.address.toString()
            tvSalary.text = item.salary.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
            tvGender.text = item.gender.toString()
            tvUnit.text = item.unit.toString()
        }
    }

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MyHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still lets the row take its layout params from it.
        return MyHolder(mLayoutInflater.inflate(R.layout.item_job_classification, parent, false))
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder : MyHolder, position : Int) {
        val item = mData[position]
        holder.setContent(item)
        // The image depends only on position and cycles through five drawables, so position 7
        // gives 7 % 5 = 2 and shows img_job_position_3.
        holder.img.setImageResource(when(position % 5) {
            0 -> R.mipmap.img_job_position_1
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })
    }
}
