/*
 * Response with three optional Option lists, d2, d4 and d5, which have no SerializedName
 * annotations.
 */
package com.veltebex.job.result

import com.veltebex.job.model.Option

class ResultFilterType : Result() {
    var d2: Data? = null
    var d4: Data? = null
    var d5: Data? = null

    class Data {
        var results: List<Option>? = null
    }
}
