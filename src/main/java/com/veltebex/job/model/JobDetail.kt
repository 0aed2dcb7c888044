/*
 * Holds one job posting's details as a mutable data class read from JSON by Gson; the
 * SerializedName annotations map keys such as isCollect, company_id, work_time and detail_xml onto
 * camel-case properties.
 */
package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

/**
 * hasCollect is an Int read from the key isCollect, not a Boolean; the properties without a
 * question mark are declared non-null.
 */
data class JobDetail(var id: Long, var name: String?, var good: Int, var transmit: Int, var user_id: Int, var user_name: String?, var avatar: String?, var ago: String, @SerializedName("isCollect") var hasCollect: Int,
				var company: String?, @SerializedName("company_id") var companyId: String?, var score: String, var vip: Int, var trade: String, var type: String, var publish: Int,
				var apply: Int, var collect: Int, var settle: String?, var gender: String?, var salary: String?, var age: String?, var experience: String?,
				var require: String?, var unit: String?, var time: String?, @SerializedName("work_time") var workTime: String?, var contact: String?, var address: String?, var intro: String?,
				@SerializedName("detail_xml") var detailXml: String?)
