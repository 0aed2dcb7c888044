/*
 * Binds a list of Job to rows inflated from itemLayout and reports row clicks to one listener as
 * positions. Each row's position is stored in its view's tag during binding, and onClick reads it
 * back, so the listener receives an index into mData. DsHotSAdapter reuses this binding with its
 * own layout and card sizing.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Job

/**
 * Full list of hot jobs, one per row of itemLayout, image from F.domain + advert.
 */
open class DsHotAdapter(protected val mContext: Context, private val mData: ArrayList<Job>,
        private val itemLayout: Int = R.layout.item_job_ds_editor) : RecyclerView.Adapter<DsHotAdapter.MyHolder>(), View.OnClickListener {
    /**
     * Set through setOnDsJobItemClickListener; clicks before that are dropped.
     */
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DsHotAdapter.MyHolder {
        // Any itemLayout must contain every view id that MyHolder looks up, because its properties
        // are non-null.
        return MyHolder(LayoutInflater.from(mContext).inflate(itemLayout, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: DsHotAdapter.MyHolder, position: Int) {
        holder.setContent(mData[position])

        // The position is kept on the view because one listener, this adapter, serves all rows.
        // Rebinding refreshes the tag whenever a view is reused.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val position: Int = view?.tag as Int
        mListener?.onDsJobItemClick(position)
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        mListener = listener
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_salary)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_time)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_gender)
        var tvName: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_name)
        var tvAddress: TextView = itemView.findViewById(R.id.item_job_ds_editor_tv_address)

        var img: RoundedImageView = itemView.findViewById(R.id.item_job_ds_editor_img)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_tv_unit)

        fun setContent(item: Job) {
            // The same placeholder shows while loading, for an empty uri and on failure. RGB_565
            // uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory.
            ImageLoaderUtil.display(F.domain + item.advert, img, DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.rmtj_1)
                    .showImageForEmptyUri(R.mipmap.rmtj_1)
                    .showImageOnFail(R.mipmap.rmtj_1)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build())

            tvName.text = item.name.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
            tvGender.text = item.gender.toString()
            tvSalary.text = item.salary.toString()
            tvAddress.text = item.address.toString()

            tvUnit.text = item.unit.toString()
        }
    }
}
