/*
 * Standalone response, not a Result subclass, with message m and an AppVersion d that defaults to
 * a new instance.
 */
package com.veltebex.job.result

import com.veltebex.job.model.AppVersion

class ResultVersion {

    var m = ""
    var d: AppVersion = AppVersion()

}
