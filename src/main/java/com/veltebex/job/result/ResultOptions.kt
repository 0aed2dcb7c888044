/*
 * Response with a list of Option nested under "d", beside Result's status and message.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.Option

class ResultOptions : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        var results: List<Option>? = null
    }
}
