/*
 * Base response that Gson fills from keys "c" and "m"; status is compared with ResponseCode values
 * to detect success or an expired login.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.constants.ResponseCode

open class Result {
    @SerializedName("c")
    var status = 0
        private set

    @SerializedName("m")
    var message = ""

    val isSuccess: Boolean
        get() = status == ResponseCode.SUCCESS.code

    val isLoginExpire: Boolean
        get() = status == ResponseCode.ERROR_10003.code
}
