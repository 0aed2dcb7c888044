/*
 * Shows Job items in a RecyclerView with the item_job_ds_editor_s row layout, giving each row a
 * fixed width derived from F.mDisplayWidth and loading each job's advert image into the row.
 * onBindViewHolder tags the row with its position, sets its layout params and a local image chosen
 * by position modulo 4, then calls setContent. setContent starts the image request and fills the
 * text views. The adapter is the one click listener for all rows: onClick maps the tag back to a
 * position and hands it to the listener set with setOnDsJobItemClickListener, if there is one.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Job

class DsEditorSAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<DsEditorSAdapter.MyHolder>(), View.OnClickListener {
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DsEditorSAdapter.MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_editor_s, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: DsEditorSAdapter.MyHolder, position: Int) {
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        val space = mContext.resources.getDimensionPixelSize(R.dimen.x11)
        // Replaces the row's layout params on every bind. The width is F.mDisplayWidth * 1.1 / 3
        // truncated to an int, e.g. 1080 gives 396 px, the height wraps its content, and the x11
        // dimension is applied as the margin on all four sides.
        holder.itemView.layoutParams = LinearLayout.LayoutParams((F.mDisplayWidth*1.1/3).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(space, space, space, space) }

        // Set before setContent starts the image request, so a cached advert image is not covered
        // by it. The resource is chosen by position%4, e.g. position 5 -> jxtj_2.
        holder.img.setImageResource(when(position%4){
            0-> R.mipmap.jxtj_1
            1-> R.mipmap.jxtj_2
            2-> R.mipmap.img_editor_4
            3-> R.mipmap.img_editor_5
            else-> R.mipmap.img_editor_1
        })
        holder.setContent(mData[position])
    }

    override fun onClick(view: View?) {
        // Reads back the position that onBindViewHolder stored, so the listener receives the
        // position from the last bind rather than the Job itself.
        val position: Int = view?.tag as Int
        if (mListener != null) {
            mListener?.onDsJobItemClick(position)
        }
    }

    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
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

            // The URL is F.domain with item.advert appended. The options show rmtj_1 while
            // loading, jxtj_1 for an empty URI and jxtj_2 on failure. They also cache in memory
            // and on disc and decode as RGB_565, which uses 2 bytes per pixel instead of the 4
            // that ARGB_8888 uses.
            ImageLoaderUtil.display(F.domain + item.advert, img, DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.rmtj_1)
                    .showImageForEmptyUri(R.mipmap.jxtj_1)
                    .showImageOnFail(R.mipmap.jxtj_2)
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
