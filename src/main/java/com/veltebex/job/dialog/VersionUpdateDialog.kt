/*
 * Runs an update prompt through three visible stages: an update button, then a numeric progress
 * bar while downloading, then an install button. Tapping update hides the button, shows the bar
 * and asks the listener to start. The caller then reports progress through updateDownloadProgress,
 * and at 100 the bar is swapped for the install button, whose tap goes back to the listener.
 * initView must run before onClick or updateDownloadProgress, since both use non-null asserts on
 * the views it finds.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType
import com.veltebex.job.common.view.NumberProgressBar
import com.veltebex.job.model.AppVersion

class VersionUpdateDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private var tvVer: TextView? = null
    private var btnUpdate: TextView? = null
    private var btnInstall: TextView? = null
    private var npb: NumberProgressBar? = null
    private var mListener: OnVersionUpdateListener? = null

    override fun getLayoutResID(): Int {
        return R.layout.version_update_dialog
    }
    override fun initView() {
        // By default the back key cancels but outside touches do not. setForceUpdate may later
        // change both.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        mainView =  findViewById(R.id.main)
        tvVer = findViewById(R.id.version_update_tv_ver)
        btnUpdate = findViewById(R.id.version_update_btn_update)
        npb = findViewById(R.id.version_update_number_pb)
        btnInstall = findViewById(R.id.version_update_btn_install)
    }
    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
            R.id.version_update_btn_update,
            R.id.version_update_btn_install,
            R.id.version_update_btn_close
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.version_update_btn_update -> {
                btnUpdate!!.visibility = View.GONE
                npb!!.visibility = View.VISIBLE
                mListener?.onVersionUpdate()
            }
            R.id.version_update_btn_install -> {
                mListener?.onClickToInstall()
            }
            R.id.version_update_btn_close -> dismiss()
        }
    }
    fun setOnVersionUpdateListener(listener: OnVersionUpdateListener) {
        mListener = listener
    }


    fun setAppVersion(appVersion: AppVersion){
        // Before initView has run, tvVer is null and the call does nothing.
        tvVer?.text = mContext?.getString(R.string.version_name,appVersion.name)
    }

    fun setForceUpdate(forceUpdate: Boolean){
        // A forceUpdate of true passes false to both, so back key and outside taps are ignored and
        // the close button is the remaining way out. A value of false makes both cancel the
        // dialog.
        this.setCancelable(!forceUpdate)
        this.setCanceledOnTouchOutside(!forceUpdate)
    }

    fun updateDownloadProgress(progress:Int){
        npb!!.progress = progress
        // Only an exact 100 triggers the swap. A progress that jumps past 100 or stops at 99
        // leaves the bar shown and the install button hidden.
        if(progress == 100){
            npb!!.visibility = View.GONE
            btnInstall!!.visibility = View.VISIBLE
        }
    }
    override fun initEffectsType(): EffectsType? {
        return null
    }

    interface OnVersionUpdateListener {
        fun onVersionUpdate()
        fun onClickToInstall()
    }
}
