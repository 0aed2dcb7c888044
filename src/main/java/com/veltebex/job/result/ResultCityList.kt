/*
 * Response with a mutable City list nested under "d", plus the status and message it inherits from
 * Result.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.City

class ResultCityList : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: MutableList<City>? = null
    }
}
