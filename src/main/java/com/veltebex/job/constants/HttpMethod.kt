package com.veltebex.job.constants

/**
 * 请求类型
 */
enum class HttpMethod {

    // get 请求
    GET,
    // post 请求
    POST,
    // paramsPost 请求
    POST_,
    // post json 请求
    POST_JSON

}
