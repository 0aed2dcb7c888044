package com.veltebex.job.constants

/**
 *
 * 请求码
 */

object RequestCode {

    /**
     * 拍照
     * 请求码
     */
    var CAPTURE_PHOTO = 2

    /**
     * 上传文件
     * 请求码
     */
    var UPLOAD_FILE = 3

    /**
     * 选择媒体
     * 请求码
     */
    var SELECT_MEDIA = 4

    /**
     * 选择 城市
     */
    var SELECT_CITY = 8

}
