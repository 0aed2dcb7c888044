package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

/**
 * Pages and contact of the platform: agreement and privacy URLs, business contact.
 */
data class QingGuo(
    @SerializedName("user_agree")
    var userAgree: String? = null,
    var privacy: String? = null,
    var business: String? = null
)
