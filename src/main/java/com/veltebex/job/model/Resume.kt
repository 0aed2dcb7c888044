package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

/**
 * Text fields come with the ids of their options (years, job_status, education) beside them.
 */
data class Resume(
    var name: String? = null,
    var gender: String? = null,
    @SerializedName("gender_id")
    var genderId: Int? = null,
    var phone: String? = null,
    var birthday: String? = null,
    var years: String? = null,
    @SerializedName("years_id")
    var yearsId: String? = null,
    @SerializedName("job_status")
    var jobStatus: String? = null,
    @SerializedName("job_status_id")
    var jobStatusId: String? = null,
    var education: String? = null,
    @SerializedName("education_id")
    var educationId: String? = null,
    var university: String? = null,
    @SerializedName("join_date")
    var joinDate: String? = null,
    @SerializedName("graduation_date")
    var graduationDate: String? = null,
    var major: String? = null,
    var company: String? = null,
    var position: String? = null,
    @SerializedName("start_date")
    var startDate: String? = null,
    @SerializedName("end_date")
    var endDate: String? = null,
    @SerializedName("work_content")
    var workContent: String? = null,
    var comment: String? = null
)
