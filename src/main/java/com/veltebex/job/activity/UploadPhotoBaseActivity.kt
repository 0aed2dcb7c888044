/*
 * Gives subclasses photo picking, compression and upload by delegating to a headless PhotoUploader
 * fragment kept under TAG_UPLOADER. Calls go from the protected helpers to the fragment, and
 * results come back through the fragment's onFinishUpload and onActivityResult to this activity.
 */
package com.veltebex.job.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltebex.job.fragment.UploadPhotoBaseFragment

/**
 * 上传照片基类: 拍照/相册、压缩和上传由一个无界面的 UploadPhotoBaseFragment 完成,
 * 它的结果交回本 activity.
 */
abstract class UploadPhotoBaseActivity : DataLoadActivity() {

    /**
     * Assigned only after super.onCreate returns. DataLoadActivity runs init inside
     * super.onCreate, so init must not call these helpers or read mCapturePhotoPath.
     */
    private lateinit var mUploader: PhotoUploader

    /**
     * Path the camera writes to; empty until a picture is taken.
     */
    protected val mCapturePhotoPath: String
        get() = mUploader.capturePhotoPath

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment kept across recreation is found by its tag and reused. Otherwise a new one is
        // added with commitNow, so it is attached before onCreate returns.
        mUploader = supportFragmentManager.findFragmentByTag(TAG_UPLOADER) as PhotoUploader?
                ?: PhotoUploader().also { supportFragmentManager.beginTransaction().add(it, TAG_UPLOADER).commitNow() }
    }

    /**
     * 弹出上传照片菜单对话框
     */
    protected fun showUploadMenuDialog() {
        mUploader.showMenu()
    }

    /**
     * 压缩照片后上传, 完成后调用 onFinishUpload
     */
    protected fun compressPhoto(photo: String) {
        mUploader.compress(photo)
    }

    /**
     * 完成上传图片后执行.
     * @param fileId 文件id
     * @param url 图片地址
     */
    protected abstract fun onFinishUpload(fileId: Long, url: String)

    class PhotoUploader : UploadPhotoBaseFragment() {

        // Valid only while the fragment is attached to an UploadPhotoBaseActivity; in any other
        // state the cast fails.
        private val mOwner: UploadPhotoBaseActivity
            get() = activity as UploadPhotoBaseActivity

        // Exposes the base fragment's mCapturePhotoPath to the activity.
        val capturePhotoPath: String
            get() = mCapturePhotoPath

        // With no layout and a null view, the fragment exists only to run the base fragment's
        // logic and to receive activity results.
        override fun getLayoutResID() = 0

        override fun init() {
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

        fun showMenu() = showUploadMenuDialog()

        fun compress(photo: String) = compressPhoto(photo)

        override fun onFinishUpload(fileId: Long, url: String) {
            mOwner.onFinishUpload(fileId, url)
        }

        // Camera and gallery results come back to this fragment; the activity handles them.
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            mOwner.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val TAG_UPLOADER = "photo_uploader"
    }
}
