package com.veltebex.job.model

/**
 * version is the version code as text; url is the APK path under the domain.
 */
data class AppVersion(var name: String = "", var version: String = "", var url: String = "")
