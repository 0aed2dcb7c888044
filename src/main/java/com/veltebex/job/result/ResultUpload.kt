/*
 * Upload response whose "d" gives the stored file's id (as fileId), filename, url, md5sum and
 * create_time string (as createTime).
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName

class ResultUpload : Result() {
    @SerializedName("d")
    var data: Data? = null

    class Data {
        @SerializedName("id")
        var fileId: Long = 0

        var filename = ""

        var url = ""

        var md5sum = ""

        @SerializedName("create_time")
        var createTime = ""
    }
}
