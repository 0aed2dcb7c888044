/*
 * Starts crash reporting and analytics, then runs F.init so settings and the saved user are ready
 * when onCreate returns.
 */
package com.veltebex.job

import com.baidu.mobstat.StatService
import com.tencent.bugly.crashreport.CrashReport
import com.veltebex.job.common.CMApplication

class PTApplication : CMApplication() {
    override fun onCreate() {
        super.onCreate()

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        StatService.autoTrace(this, true, false)
        F.init(this)
    }
}
