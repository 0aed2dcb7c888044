package com.veltebex.job.constants

/**
 * 键名
 */
object Key {

    // 设备号
    const val DEVICE_ID = "device_id"

    // 最后一次登录的账号
    const val LAST_LOGIN_ACCOUNT = "last_login_account"

    // 账号信息
    const val SP_USER_INFO = "sp_user_info"

    // 工作年龄
    const val YEAR_AGE = "year_age"

    // 兼职 分类
    const val JOB_CLASSIFICATION = "job_classification"

    // 兼职类型
    const val JOB_TYPE = "job_type"

    // 兼职时间
    const val JOB_TIME = "job_time"

    // 兼职 审核
    const val JOB_APPLY = "job_apply"

    // 兼职ID
    const val JOB_ID = "job_id"

    // 公司ID
    const val COMPANY_ID = "company_id"

    // 城市
    const val CITY = "city"

    // 照片选择
    const val SELECT_PHOTO_PATH = "select_photo_path"

    // 照片选择
    const val SELECT_PHOTO_CODE = "select_photo_code"

    // 我的兼职
    const val MY_JOBS_POS = "my_jobs_pos"

}
