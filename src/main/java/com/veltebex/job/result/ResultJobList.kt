/*
 * Response with one page of Job results and its DataPage paging info, both nested under "d"; Data
 * exposes them read-only.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.DataPage
import com.veltebex.job.model.Job

class ResultJobList : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        val paging: DataPage? = null
        val results: List<Job>? = null
    }
}
