/*
 * Callback that reports the position of a tapped job item.
 */
package com.veltebex.job.adapter

interface OnDsJobItemClickListener {
    fun onDsJobItemClick(position: Int)
}
