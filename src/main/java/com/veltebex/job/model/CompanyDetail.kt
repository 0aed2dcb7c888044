/*
 * Gson model of a company's details. Every field is nullable text, so numbers such as score,
 * capital and the coordinates arrive as strings. Only credit_code has its JSON name mapped.
 */
package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

data class CompanyDetail(
    var name: String? = null,
    var score: String? = null,
    var trade: String? = null,
    var intro: String? = null,
    var address: String? = null,
    var longitude: String? = null,
    var latitude: String? = null,
    var type: String? = null,
    var status: String? = null,    //"0" 注销
    var capital: String? = null,
    var created: String? = null,
    var registrar: String? = null,
    var code: String? = null,
    @SerializedName("credit_code")
    var creditCode: String? = null,
    var business: String? = null
)
