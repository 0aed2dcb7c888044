/*
 * Gives a RecyclerView one item_dummy row per Dummy in mDummyList. setContent receives each item
 * but writes nothing to its row, so every row looks the same as the freshly inflated layout.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.veltebex.job.R
import com.veltebex.job.model.Dummy

class DummyAdapter (private val mContext: Context, private val mDummyList: ArrayList<Dummy>)
    : RecyclerView.Adapter<DummyAdapter.MyHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_dummy, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mDummyList.size
    }

    /**
     * The row count comes from mDummyList.size, so position always indexes an existing element.
     */
    override fun onBindViewHolder(holder: MyHolder, position : Int) {
        val dummy = mDummyList[position]
        holder.setContent(dummy)
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun setContent(item : Dummy){

        }
    }
}
