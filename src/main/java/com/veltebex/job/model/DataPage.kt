package com.veltebex.job.model

/**
 * Paging of a list reply: the page returned, its size and the total count.
 */
data class DataPage(var page: Int = 0, var size: Int = 0, var total: Int = 0) {

    fun hasMore() = page * size < total
}
