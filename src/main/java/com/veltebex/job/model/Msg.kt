/*
 * Wraps a single numeric message id in a mutable data class.
 */
package com.veltebex.job.model

data class Msg(var id: Long)
