/*
 * Shows a list of Job items in a RecyclerView with the item_job_ds_editor row layout, and the
 * adapter itself acts as the one click listener for every row. onBindViewHolder fills the holder's
 * text views from the Job at that position. It also stores the position in the row's tag and picks
 * a local image by position modulo 4. onClick reads the tag back and passes the position to the
 * listener registered through setOnDsJobItemClickListener, and until one is registered, clicks do
 * nothing.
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

class DsEditorAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<DsEditorAdapter.MyHolder>(), View.OnClickListener {
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DsEditorAdapter.MyHolder {
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_editor, parent, false))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: DsEditorAdapter.MyHolder, position: Int) {
        holder.setContent(mData[position])

        // The tag carries the position from this bind so the shared onClick can tell rows apart;
        // setting the listener on each bind is what routes row clicks to this adapter.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)

        // Cycles through four local images by position, e.g. position 6 gives 6 % 4 = 2 and so
        // img_editor_4.
        holder.img.setImageResource(when(position%4){
            0-> R.mipmap.jxtj_1
            1-> R.mipmap.jxtj_2
            2-> R.mipmap.img_editor_4
            3-> R.mipmap.img_editor_5
            else-> R.mipmap.img_editor_1
        })
    }

    override fun onClick(view: View?) {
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

        /**
         * Fills only the text views; the row image is chosen separately in onBindViewHolder.
         */
        fun setContent(item: Job) {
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
