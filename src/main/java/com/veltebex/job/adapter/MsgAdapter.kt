/*
 * Shows one message row per Job, with the company as title, a shortened creation time and a
 * thank-you line naming the job. Every row uses the same company image. MyHolder.setContent does
 * all the formatting, and onBindViewHolder only passes it the Job at the requested position.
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
import com.veltebex.job.util.DateUtil

class MsgAdapter(private val mContext : Context, private val mData : ArrayList<Job>)
    : RecyclerView.Adapter<MsgAdapter.MyHolder>() {

    inner class MyHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar : ImageView = itemView.findViewById(R.id.item_msg_img_avatar)
        var tvTitle : TextView = itemView.findViewById(R.id.item_msg_tv_title)
        var tvTime : TextView = itemView.findViewById(R.id.item_msg_tv_time)
        var tvContent : TextView = itemView.findViewById(R.id.item_msg_tv_content)

        fun setContent(item : Job) {
            imgAvatar.setImageResource(R.mipmap.img_position_company)
            tvTitle.text = item.company.toString()
            // DateUtil turns the created text, read as yyyy-MM-dd HH:mm:ss, into a long, then back
            // into text as MM-dd HH:mm, so the row drops the year and the seconds.
            tvTime.text = DateUtil.longToString(DateUtil.stringToLong(item.created, "yyyy-MM-dd HH:mm:ss"), "MM-dd HH:mm")
            // The message thanks the user for signing up for the job, with the job name placed
            // inside the 【】 brackets.
            tvContent.text = "感谢您报名【${item.job}】"
        }
    }

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MyHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        return MyHolder(mLayoutInflater.inflate(R.layout.item_msg, parent, false))
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder : MyHolder, position : Int) {
        val item = mData[position]
        holder.setContent(item)
    }
}
