package com.veltebex.job.adapter

import android.content.Context
import android.widget.LinearLayout
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.model.Job

/**
 * Hot jobs in the discovery header: DsHotAdapter's rows as fixed-width cards in a horizontal row.
 */
class DsHotSAdapter(context: Context, data: ArrayList<Job>) : DsHotAdapter(context, data, R.layout.item_job_ds_editor_s) {

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val space = mContext.resources.getDimensionPixelSize(R.dimen.x11)
        holder.itemView.layoutParams = LinearLayout.LayoutParams((F.mDisplayWidth*1.1/3).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply { setMargins(space, space, space, space) }
    }
}
