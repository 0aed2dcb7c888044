/*
 * Response pairing one JobDetail under "d" with a like block of paged Job results; like has no
 * SerializedName, so it is mapped by its own name.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.DataPage
import com.veltebex.job.model.Job
import com.veltebex.job.model.JobDetail

class ResultJobDetail : Result() {
    @SerializedName("d")
    var data: JobDetail? = null
    var like: JobLike? = null

    class JobLike {
        var paging: DataPage? = null
        var results: List<Job>? = null
    }
}
