/*
 * Shows a list of Job records as rows, each with a cycling stock picture, a remote avatar, text
 * fields and two action buttons, and passes taps on those buttons to an outside listener.
 * onBindViewHolder fills a MyHolder, stores the row position in each button's tag and makes the
 * adapter itself the click handler. onClick reads the tag back and picks the listener method by
 * view id. The adapter keeps the list it was given rather than a copy, so callers must notify it
 * after changing that list.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Job

import java.util.ArrayList

class MyJobsAdapter(private val mContext: Context, private val mData: ArrayList<Job>) :
        RecyclerView.Adapter<MyJobsAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Stays null until setOnMyJobsActionListener is called, and button taps are silently ignored
     * until then.
     */
    private var mListener: OnMyJobsActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyJobsAdapter.MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_my_jobs, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyJobsAdapter.MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)

        // The position goes in the tag because one click handler serves every row; recycled
        // holders get their tag overwritten on each bind, so a tap reports the row currently
        // shown.
        holder.btnCancelRegistered.tag = position
        holder.btnCancelRegistered.setOnClickListener(this)

        holder.btnConfirmAccept.tag = position
        holder.btnConfirmAccept.setOnClickListener(this)


        // Picks one of five stock images by position modulo 5, so pictures repeat every five rows:
        // position 7 gives 7 % 5 = 2 and img_job_position_3, while position 5 gives 0 and falls to
        // img_job_position_1.
        holder.img.setImageResource(when (position % 5) {
            1 -> R.mipmap.img_job_position_2
            2 -> R.mipmap.img_job_position_3
            3 -> R.mipmap.img_job_position_4
            4 -> R.mipmap.img_job_position_5
            else -> R.mipmap.img_job_position_1
        })
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var img: ImageView

        lateinit var btnCancelRegistered: TextView
        lateinit var btnConfirmAccept: TextView

        lateinit var tvName: TextView
        lateinit var tvCompany: TextView
        lateinit var tvSalary: TextView
        lateinit var tvUnit: TextView
        lateinit var mImgAvatar: RoundedImageView

        init {
            // Views are looked up once here so that each later bind only sets content on them.
            img = itemView.findViewById(R.id.item_my_jobs_img)
            btnCancelRegistered = itemView.findViewById(R.id.item_my_jobs_btn_cancel_register)
            btnConfirmAccept = itemView.findViewById(R.id.item_my_jobs_btn_confirm_accept)

            tvName = itemView.findViewById(R.id.item_job_tv_name)
            tvCompany = itemView.findViewById(R.id.item_job_tv_company)
            tvSalary = itemView.findViewById(R.id.item_job_tv_salary)
            tvUnit = itemView.findViewById(R.id.item_job_tv_unit)
            mImgAvatar = itemView.findViewById(R.id.img_avatar)
        }

        fun setContent(item: Job) {
            // The image address is F.domain with item.advert appended; the options built below
            // decide what shows while loading, on an empty address and on failure.
            ImageLoaderUtil.display(F.domain + item.advert, mImgAvatar, DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.img_default_avatar) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.img_default_avatar)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.img_default_avatar)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                    .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片以如何的编码方式显示
                    .build())
            // If a field is null, the string template shows it as the text null rather than
            // leaving the view blank.
            tvName.text = "${item.job}"
            tvCompany.text = "${item.abbname}"
            tvSalary.text = "${item.salary}"

            tvUnit.text = "${item.unit}"
        }
    }

    override fun onClick(v: View?) {
        // Reads back the position stored in onBindViewHolder; the clicked view's id then decides
        // which listener method receives it.
        val position = v?.tag as Int
        when (v.id) {
            R.id.item_my_jobs_btn_cancel_register -> mListener?.onCancelRegister(position)

            R.id.item_my_jobs_btn_confirm_accept -> mListener?.onConfirmAccept(position)
        }
    }

    fun setOnMyJobsActionListener(listener: OnMyJobsActionListener) {
        this.mListener = listener
    }

    interface OnMyJobsActionListener {
        fun onCancelRegister(position: Int)
        fun onConfirmAccept(position: Int)
    }
}
