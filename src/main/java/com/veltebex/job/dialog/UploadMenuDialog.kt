/*
 * Shows a menu that slides in from the bottom with three buttons and passes a tap to the listener
 * set through setOnUploadMenuSelectListener. The picture button calls takePicture and the gallery
 * button calls fromGallery, and any tap, including cancel, then closes the dialog.
 */
package com.veltebex.job.dialog

import android.content.Context
import android.view.View
import com.veltebex.job.R
import com.veltebex.job.common.dialog.BaseDialog
import com.veltebex.job.common.dialog.effects.EffectsType

class UploadMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {
    private var mListener: OnUploadMenuSelectListener? = null
    override fun getLayoutResID(): Int {
        return R.layout.upload_menu_dialog
    }

    override fun initView() {
        mainView = findViewById(R.id.main)
        // The animation is set on the window in initView, so it applies to later show and dismiss
        // transitions. The window is null-checked because the Kotlin type is nullable.
        window?.setWindowAnimations(R.style.DialogSlideBottomAnimation)
    }

    override fun setListener() {
        super.setListener()
        for (id in intArrayOf(
            R.id.upload_menu_btn_take_picture,
            R.id.upload_menu_btn_from_gallery,
            R.id.upload_menu_btn_cancel
        )) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        // Cancel has no branch and falls through to the dismiss below. With no listener set, the
        // other two buttons also just close the dialog.
        when (v?.id) {
            R.id.upload_menu_btn_take_picture ->{
                mListener?.takePicture()
            }
            R.id.upload_menu_btn_from_gallery ->{
                mListener?.fromGallery()
            }
        }
        dismiss()
    }

    override fun initEffectsType(): EffectsType? {
        return null
    }

    fun setOnUploadMenuSelectListener(listener: OnUploadMenuSelectListener) {
        mListener = listener
    }
}
