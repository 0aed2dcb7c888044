/*
 * Lists saved Job entries, each row with a delete button and a stock picture. Binding fills the
 * text fields and tags the delete button with the row position, and a click hands that position to
 * the registered OnCollectionActionListener. The adapter never removes rows or calls a notify
 * method itself.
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

class CollectionAdapter constructor(context: Context, data: ArrayList<Job>)
    : RecyclerView.Adapter<CollectionAdapter.MyHolder>(), View.OnClickListener {

    private var mContext: Context = context
    /**
     * The list object passed in is the one read for every count and bind, so changes to it show
     * once the adapter is notified.
     */
    private var mData: ArrayList<Job> = data

    /**
     * Stays null until setOnCollectionActionListener runs; delete clicks before that do nothing.
     */
    private var mListener: OnCollectionActionListener? = null

    interface OnCollectionActionListener {
        fun onCollectionDel(position: Int)
    }

    inner class MyHolder: RecyclerView.ViewHolder {
        var img: ImageView
        var tvName: TextView
        var btnDel: ImageView
        var tvAddress: TextView
        var tvSalary: TextView
        var tvUnit: TextView
        var tvTime: TextView
        var tvSettle: TextView
        var tvGender: TextView

        constructor(itemView: View): super(itemView) {
            img = itemView.findViewById(R.id.item_collection_img)
            tvName = itemView.findViewById(R.id.item_collection_tv_name)
            btnDel = itemView.findViewById(R.id.item_collection_btn_del)
            tvAddress = itemView.findViewById(R.id.item_collection_tv_address)
            tvSalary = itemView.findViewById(R.id.item_collection_tv_salary)
            tvUnit = itemView.findViewById(R.id.item_collection_tv_unit)
            tvTime = itemView.findViewById(R.id.item_collection_tv_time)
            tvSettle = itemView.findViewById(R.id.item_collection_tv_settle)
            tvGender = itemView.findViewById(R.id.item_collection_tv_gender)
        }

        fun setContent(item: Job) {
            tvName.text = item.job.toString()
            tvAddress.text = item.address.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
            tvTime.text = item.time.toString()
            tvSettle.text = item.settle.toString()
            tvGender.text = item.gender.toString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view: View = LayoutInflater.from(mContext)
                .inflate(R.layout.item_collection, parent, false)

        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData.get(position))
        // The tag holds the position from this bind, which onClick reads back.
        holder.btnDel.tag = position
        holder.btnDel.setOnClickListener(this)

        holder.run {
            // Pictures repeat every five rows: position 7 gives 7 % 5 = 2 and img_job_position_3,
            // while position 5 gives 0, which falls to the else branch and img_job_position_1.
            img.setImageResource(when(position % 5) {
                1 -> R.mipmap.img_job_position_2
                2 -> R.mipmap.img_job_position_3
                3 -> R.mipmap.img_job_position_4
                4 -> R.mipmap.img_job_position_5
                else -> R.mipmap.img_job_position_1
            })
        }
    }

    override fun onClick(v: View?) {
        val position: Int = v?.tag as Int
        // Only the delete button's id is acted on, and it is also the only view this adapter
        // registers itself on.
        when(v.id) {
            R.id.item_collection_btn_del -> {
                mListener?.onCollectionDel(position)
            }
        }
    }

    fun setOnCollectionActionListener(listener: OnCollectionActionListener) {
        mListener = listener
    }

}
