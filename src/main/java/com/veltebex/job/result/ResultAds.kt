/*
 * Response with a list of Ad under key "d", plus the status and message it inherits from Result.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.Ad

class ResultAds : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: List<Ad>? = null
    }
}
