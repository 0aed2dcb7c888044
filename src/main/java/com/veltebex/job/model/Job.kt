/*
 * Gson model of a job posting. Counts such as good, transmit and apply, and the salary, all arrive
 * as text, while the three ids are numbers.
 */
package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

/**
 * Fields missing from the JSON keep these defaults: 0 for the ids and null for the text. The value
 * of "job_id" goes into jobId, separate from id.
 */
data class Job(
    var id: Long = 0,
    @SerializedName("job_id")
    var jobId: Long = 0,
    var name: String? = null,
    var job: String? = null,    //报名、收藏记录里的职位名
    var abbname: String? = null,    //公司简称
    var company: String? = null,
    var address: String? = null,
    var city: String? = null,
    var advert: String? = null,    //广告图地址
    var avatar: String? = null,
    var user_id: Long = 0,
    var user_name: String? = null,
    var ago: String? = null,
    var good: String? = null,    //点赞数
    var transmit: String? = null,    //转发数
    var apply: String? = null,    //报名数
    var salary: String? = null,
    var unit: String? = null,
    var settle: String? = null,
    var gender: String? = null,
    var age: String? = null,
    var time: String? = null,
    var experience: String? = null,
    var require: String? = null,
    var created: String? = null    //yyyy-MM-dd HH:mm:ss
)
