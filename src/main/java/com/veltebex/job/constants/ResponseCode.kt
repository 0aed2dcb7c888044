package com.veltebex.job.constants

/**
 * Response 错误码
 */
enum class ResponseCode(
        var cName: String,
        var code: Int
) {

    // 成功
    SUCCESS("成功", 0),

    // 用户未登录
    ERROR_10003("用户未登录！", 10003)


}
