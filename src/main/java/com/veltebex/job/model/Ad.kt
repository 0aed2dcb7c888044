/*
 * Gson model of an ad: one image path, read from "img_path".
 */
package com.veltebex.job.model

import com.google.gson.annotations.SerializedName

data class Ad(@SerializedName("img_path") var imgPath: String? = null)
