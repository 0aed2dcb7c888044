/*
 * Base class for screens that let the user take or pick one photo, compress it and upload it.
 * showUploadMenuDialog opens a bottom menu whose choice comes back through takePicture or
 * fromGallery. Each of these asks for its runtime permission before starting the camera or
 * MediaPickerActivity for a result. A subclass passes the resulting file path to compressPhoto,
 * which compresses on an IO thread; uploadFile then posts the compressed copy and hands the
 * server's file id and url to onFinishUpload. onDestroy removes the photos left in F.imageFolder.
 */
package com.veltebex.job.fragment

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.view.Gravity
import androidx.core.content.FileProvider
import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.veltebex.job.F
import com.veltebex.job.common.util.ImageTools
import com.veltebex.job.common.util.L
import com.veltebex.job.common.util.compressor.Compressor
import com.veltebex.job.constants.API
import com.veltebex.job.constants.RequestCode
import com.veltebex.job.dialog.OnUploadMenuSelectListener
import com.veltebex.job.dialog.UploadMenuDialog
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultUpload
import com.veltebex.job.view.mediapicker.activity.MediaPickerActivity
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.io.File
import okhttp3.Call
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 上传照片基类
 */
abstract class UploadPhotoBaseFragment : DataLoadFragment(), OnUploadMenuSelectListener {
    /**
     * Absolute path the camera is told to write to, set just before each capture starts. It stays
     * empty until the first capture, and each capture gets a new millisecond-stamped name in
     * F.imageFolder.
     */
    protected var mCapturePhotoPath: String = ""

    /**
     * 弹出上传照片菜单对话框
     */
    protected fun showUploadMenuDialog() {
        val dialog = UploadMenuDialog(mContext)
        dialog.setOnUploadMenuSelectListener(this)
        val lp = dialog.window?.attributes
        // Setting the width to F.mDisplayWidth and the gravity to bottom makes the menu span the
        // screen along its bottom edge.
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }

    override fun takePicture() {
        // activity!! throws if the fragment is no longer attached when the menu choice arrives.
        RxPermissions(activity!!).request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted) {
                        //创建Image对象
                        val photoFile = File(F.imageFolder, System.currentTimeMillis().toString() + ".jpg")
                        mCapturePhotoPath = photoFile.absolutePath//赋值给拍摄照片全路径

                        val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        //沙盒里的照片文件需要借助FileProvider获取Uri
                        val photoOutputUri = FileProvider.getUriForFile(mContext, "com.veltebex.job.FileProvider", photoFile)
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri)
                        // With EXTRA_OUTPUT set, the photo is written to photoFile, so
                        // mCapturePhotoPath is what locates it after CAPTURE_PHOTO returns.
                        startActivityForResult(openCameraIntent, RequestCode.CAPTURE_PHOTO)
                    } else
                        showToast("相机权限授权失败，请到设置里开启权限")
                }
    }

    override fun fromGallery() {
        // RxPermissions emits true here only when both storage permissions are granted.
        RxPermissions(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        val intent = Intent(mContext, MediaPickerActivity::class.java)
                        intent.putExtra("maxSum", 1)
                        intent.putExtra("type", 1)
                        startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                    } else
                        showToast("手机存储权限授权失败，请到设置里开启权限")
                }
    }

    /**
     * 拍摄/选择照片后统一调用该方法进行压缩操作.
     *
     * @param photo 照片路径
     */
    protected fun compressPhoto(photo: String) {
        showLoadingDialog()
        // The loading dialog shown above is closed on a compression error, on an upload error, or
        // when a non-null upload reply arrives. Compressed output is written into F.imageFolder.
        Compressor.Builder(mContext)
                .setDestinationDirectoryPath(F.imageFolder)
                .build()
                .compressToFileAsObservable(File(photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 {
                    // Compression runs on Schedulers.io(), and this callback is delivered on the
                    // main thread, so uploadFile and its dialogs start from the UI thread.
                    uploadFile(it!!.path)
                }, Action1 {
                    // On a compression error the upload is skipped and the error message is shown
                    // in a hint dialog.
                    dismissLoadingDialog()
                    showNewHintDialog("提示", it.message.toString(), "知道了")
                })
    }

    /**
     * 上传文件到服务器
     *
     * @param filePath 文件路径
     */
    private fun uploadFile(filePath: String) {
        val map = HashMap<String, File>()
        // The path serves as both the map key and the file, and the file is sent under the form
        // field "img".
        map.put(filePath, File(filePath))
        OkHttpUtils.post().files("img", map).url(MParam(API.IMG_UPLOAD, false).getRequestUrl()).build().execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception?, id: Int) {
                e!!.printStackTrace()
                CrashReport.postCatchedException(e)
                showNewHintDialog("提示", e.message.toString(), "知道了")
                dismissLoadingDialog()
            }

            override fun onResponse(response: String?, id: Int) {
                // The loading dialog is dismissed only inside this check and before success is
                // examined, so a rejected reply closes it too.
                if (response != null) {
                    L.d(response)
                    val resultUpload = fromJson(response, ResultUpload::class.java)
                    dismissLoadingDialog()
                    if (resultUpload.isSuccess) {
                        // A successful reply without data closes the dialog but never calls
                        // onFinishUpload.
                        resultUpload.data?.let {
                            onFinishUpload(it.fileId, it.url)
                        }
                    } else {
                        showToast(resultUpload.message)
                    }
                }
            }
        })
    }

    /**
     * 完成上传图片后执行.
     * @param fileId 文件id
     * @param url 图片地址
     */
    protected abstract fun onFinishUpload(fileId: Long, url: String)

    override fun onDestroy() {
        super.onDestroy()
        //删除所有的照片文件
        ImageTools.deleteAllPhoto(F.imageFolder)
    }

}
