/*
 * Response whose "d" object holds its Option list under types rather than results.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.Option

class ResultHotSearch : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        var types: List<Option>? = null
    }
}
