/*
 * Shows jobs as clickable rows with name, company, salary and unit text, plus a rounded image
 * picked from five by position, and reports taps to an optional listener. onBindViewHolder fills a
 * row, stores its position in the row's tag and registers the adapter itself as the row's click
 * listener. onClick reads that tag back and passes it to OnJobLikeActionListener.onJobLikeDetail.
 * If no listener has been set, taps do nothing.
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

class JobLikeAdapter(private val mContext : Context, private val mData : ArrayList<Job>)
    : RecyclerView.Adapter<JobLikeAdapter.MyHolder>(), View.OnClickListener {
    /*
    注册监听
     */
    private var mListener : OnJobLikeActionListener? = null

    fun setOnJobLikeActionListener(listener : OnJobLikeActionListener) {
        mListener = listener
    }

    /*
    定义接口回调
     */
    interface OnJobLikeActionListener {
        /**
         * Receives the adapter position of the tapped row, which the caller can use to index the
         * same list it gave the adapter.
         */
        fun onJobLikeDetail(position : Int)
    }

    /*
    内部类
     */
    inner class MyHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        var tvName : TextView = itemView.findViewById(R.id.item_job_tv_name)
        var tvCompany : TextView = itemView.findViewById(R.id.item_job_tv_company)
        var tvSalary : TextView = itemView.findViewById(R.id.item_job_tv_salary)
        var tvUnit : TextView = itemView.findViewById(R.id.item_job_tv_unit)
        var mImgAvatar : RoundedImageView = itemView.findViewById(R.id.img_avatar)

        fun setContent(item : Job) {
            /*
            设置内容
             */
            tvName.text = item.name.toString()
            tvCompany.text = item.company.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
        }
    }

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : MyHolder {
        val mLayoutInflater = LayoutInflater.from(mContext)
        return MyHolder(mLayoutInflater.inflate(R.layout.item_job_like, parent, false))
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder : MyHolder, position : Int) {
        val item = mData[position]
        holder.setContent(item)
        // The tag is rewritten on every bind, so a recycled row reports the position it currently
        // shows rather than the one it first held.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
        // Uses the same five-way cycle as the classification list, so position 11 gives 11 % 5 = 1
        // and shows img_job_position_2.
        holder.mImgAvatar.setImageResource(when(position % 5) {
            0 -> R.mipmap.img_job_position_1
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })
    }

    override fun onClick(view : View?) {
        // Reads back the position that onBindViewHolder stored in the tapped row's tag.
        val position = view?.tag as Int
        if (mListener != null) {
            mListener?.onJobLikeDetail(position)
        }
    }
}
