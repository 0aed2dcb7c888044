/*
 * Callbacks for choosing an upload photo source: the camera or the gallery.
 */
package com.veltebex.job.dialog

interface OnUploadMenuSelectListener {

     fun takePicture() // 直接拍照
     fun fromGallery() // 从相册获取
}
