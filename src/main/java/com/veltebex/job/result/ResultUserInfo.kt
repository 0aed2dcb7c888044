/*
 * User-info response carrying a User under "d" with Result's status fields.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.User

class ResultUserInfo : Result() {
    @SerializedName("d")
    var data: User? = null
}
