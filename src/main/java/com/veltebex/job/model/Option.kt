/*
 * Pairs a numeric id with a name in a mutable data class.
 */
package com.veltebex.job.model

data class Option(var id: Long, var name: String)
