package com.veltebex.job.model

/**
 * Pairs the shown text with the value sent as "gender" (1 男, 2 女).
 */
data class Sex(var sex: String, var value: Int)
