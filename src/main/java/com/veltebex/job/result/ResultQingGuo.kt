/*
 * Response whose "d" key holds one QingGuo alongside the status and message.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.QingGuo

class ResultQingGuo : Result() {
    @SerializedName("d")
    var data: QingGuo? = null
}
