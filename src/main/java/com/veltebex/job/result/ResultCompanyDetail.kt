/*
 * Response whose "d" key holds one CompanyDetail beside Result's status fields.
 */
package com.veltebex.job.result

import com.google.gson.annotations.SerializedName
import com.veltebex.job.model.CompanyDetail

class ResultCompanyDetail : Result() {
    @SerializedName("d")
    var data: CompanyDetail? = null
}
