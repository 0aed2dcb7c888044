/*
 * Response whose "d" key holds one Resume alongside the status and message.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.Resume

class ResultResume : Result() {
    @SerializedName("d")
    var data: Resume? = null
}
