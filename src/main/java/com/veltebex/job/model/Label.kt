/*
 * Pairs a numeric id with a label string in a mutable data class.
 */
package com.veltebex.job.model

data class Label(var id: Long, var label: String)
