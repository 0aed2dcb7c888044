/*
 * Lets the signed-in user edit their profile: avatar, nickname, signature and label tags. On start
 * it requests the label list, fills the tag cloud from the response and pre-selects the labels the
 * stored user already has. A new avatar goes from the camera or the picker to a square crop, then
 * to compressPhoto; once the base class reports an uploaded file through onFinishUpload, the
 * avatar-save request is sent. Saving copies the form into fields that initParams reads while
 * building the request, so those fields must be set before loadData runs. A successful save writes
 * the values into the shared F.mUser and calls F.updateUserInfo.
 */
package com.veltebex.job.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.adapter.LabelSelectAdapter
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.common.view.crop.Crop
import com.veltebex.job.constants.API
import com.veltebex.job.constants.RequestCode
import com.veltebex.job.model.MParam
import com.veltebex.job.model.Option
import com.veltebex.job.result.Result
import com.veltebex.job.result.ResultOptions
import com.veltebex.job.view.TagCloudLayout
import java.io.File

/**
 * 个人信息
 */
class PersonalInfoActivity : UploadPhotoBaseActivity(), View.OnClickListener, TagCloudLayout.OnTagItemClickListener {

    private lateinit var mImgAvatar: ImageView
    private lateinit var mEtNickname: EditText
    private lateinit var mEtSign: EditText
    private lateinit var mTclLabel: TagCloudLayout

    /**
     * The adapter holds this same list instance, so addAll followed by notifyDataSetChanged is
     * enough to show the fetched labels.
     */
    private var mLabelList: MutableList<Option> = mutableListOf()
    private lateinit var mLabelAdapter: LabelSelectAdapter
    private var mNickname: String = ""
    private var mSign: String = ""
    /**
     * Comma-joined ids of the selected labels, such as "3,7". It is built in checkBeforeSubmit and
     * sent as "label_ids" by initParams.
     */
    private var mLabelIds: String = ""
    /**
     * The id of the uploaded file, sent as "avatar" in the avatar-save request.
     */
    private var mFileId: Long = 0
    private var mCropPhotoPath = ""
    /**
     * Held until the avatar save succeeds, and only then copied into F.mUser.avatar.
     */
    private var mUrl: String = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_personal_info
    }

    override fun init() {
        initView()
        setListener()
        // The response is handled in disposeResult under API.LABEL.
        loadData(API.LABEL, false)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mImgAvatar = findViewById(R.id.personal_info_img_avatar)
        mEtNickname = findViewById(R.id.personal_info_et_nickname)
        mEtSign = findViewById(R.id.personal_info_et_sign)
        // Filled once, so a return from the camera or the picker keeps what the user has typed.
        mEtNickname.setText(F.mUser.nickname)
        mEtSign.setText(F.mUser.sign)

        // A fresh list is created just before the adapter is built, so both share it; reassigning
        // it after this point would cut the adapter off from later additions.
        mLabelList = mutableListOf()
        mTclLabel = findViewById(R.id.personal_info_tcl_labels)
        mLabelAdapter = LabelSelectAdapter(this, mLabelList)
        mTclLabel.setAdapter(mLabelAdapter)
    }

    private fun setListener() {
        for (id in intArrayOf(R.id.personal_info_et_nickname, R.id.personal_info_et_sign)) {
            // Returning false lets the touch carry on to the field's normal handling after focus
            // is enabled.
            findViewById<View>(id).setOnTouchListener { v, _ ->
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                false
            }
        }
        for (id in intArrayOf(R.id.btn_back, R.id.personal_info_ll_avatar, R.id.personal_info_btn_save)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        mTclLabel.setOnTagItemClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.personal_info_ll_avatar -> showUploadMenuDialog()
            R.id.personal_info_btn_save -> checkBeforeSubmit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.CAPTURE_PHOTO) {
                // The camera writes to the path kept by the base class, and that file then goes
                // into the crop step.
                val source = Uri.fromFile(File(mCapturePhotoPath))
                beginCrop(source)
            } else if (requestCode == RequestCode.SELECT_MEDIA) {
                addSelectPhoto(data!!)
            } else if (requestCode == Crop.REQUEST_CROP) {
                // result of the crop screen
                mCropPhotoPath = Crop.getOutput(data).path ?: ""
                compressPhoto(mCropPhotoPath)
            }
        }
    }

    private fun beginCrop(source: Uri) {
        // The timestamp in the file name gives each crop its own output file.
        val destination = Uri.fromFile(File(F.imageFolder, "cropped" + System.currentTimeMillis()))
        Crop.of(source, destination).asSquare().start(this)
    }

    private fun addSelectPhoto(data: Intent) {
        val code = data.getIntExtra("select_photo_code", -1)
        // Any other code, including the -1 default when the extra is absent, ends here without
        // cropping.
        if (code != 100) {
            return
        }
        val selectArray = data.getStringArrayListExtra("select_photo_path")
        // Only the first selected path is cropped.
        val source = Uri.fromFile(File(selectArray[0]))
        beginCrop(source)
    }

    override fun OnTagItemLongClick(position: Int) {
    }

    override fun OnTagItemClick(position: Int) {
        // The adapter tracks the choice in mSelectMap, which checkBeforeSubmit later reads.
        mLabelAdapter.setSelectedPos(position)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored user's avatar each time the screen comes back.
        ImageLoaderUtil.display(F.mUser.avatarUrl, mImgAvatar,
                DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_avatar).showImageForEmptyUri(R.mipmap.img_default_avatar)
                        .showImageOnFail(R.mipmap.img_default_avatar).cacheInMemory(true)
                        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build())
    }

    override fun onFinishUpload(fileId: Long, url: String) {
        mFileId = fileId
        mUrl = url
        // The stored user is not changed until the server accepts this request in disposeResult.
        loadData(API.USER_SAVE_AVATAR, true)
    }

    override fun initParams(param: MParam) {
        // API.LABEL falls through both branches, so the label request adds no parameters here.
        when (param.api) {
            API.USER_SAVE_AVATAR -> {
                param.addParam("avatar", mFileId)
            }
            API.USER_SAVE -> {
                param.addParam("nickname", mNickname)
                param.addParam("sign", mSign)
                param.addParam("label_ids", mLabelIds)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response is treated as a failed request for every api.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.LABEL -> {
                val result = fromJson(response, ResultOptions::class.java)
                // A failed label load shows no message and leaves the tag cloud empty.
                if (!result.isSuccess) {
                    return
                }
                result.data?.run {
                    results?.let {
                        if (it.isNotEmpty()) {
                            mLabelList.addAll(it)
                        }
                    }
                    // Labels the user already has are marked by id, so they show as selected when
                    // the list refreshes.
                    F.mUser.labels?.forEach {
                        mLabelAdapter.mSelectMap[it.id] = true
                    }
                    mLabelAdapter.notifyDataSetChanged()
                }
            }
            API.USER_SAVE_AVATAR -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // The avatar is updated and persisted only after the server confirms. The image is
                // then reloaded through F.mUser.avatarUrl.
                F.mUser.avatar = mUrl
                F.updateUserInfo()
                ImageLoaderUtil.display(F.mUser.avatarUrl, mImgAvatar,
                        DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_avatar).showImageForEmptyUri(R.mipmap.img_default_avatar)
                                .showImageOnFail(R.mipmap.img_default_avatar).cacheInMemory(true)
                                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build())
            }
            API.USER_SAVE -> {
                val result = fromJson(response, Result::class.java)
                if (!result.isSuccess) {
                    showToast(result.message)
                    return
                }
                // Only nickname and sign are copied into the stored user; the label selection is
                // not written back.
                F.mUser.nickname = mNickname
                F.mUser.sign = mSign
                F.updateUserInfo()
                showNewHintDialog("提示", "保存成功", "好的", object : OnHintListener {
                    override fun onHint() {
                        finish()
                    }
                })
            }
        }
    }

    /**
     * Checks run in order: nickname, then sign, then labels. The first failure shows its toast and
     * stops the save.
     */
    private fun checkBeforeSubmit() {
        mNickname = mEtNickname.text.toString()
        mSign = mEtSign.text.toString()
        if (TextUtils.isEmpty(mNickname)) {
            showToast("请输入昵称")
            return
        }
        if (TextUtils.isEmpty(mSign)) {
            showToast("请输入个性签名")
            return
        }
        val selectMap = mLabelAdapter.mSelectMap
        val builder = StringBuilder()
        // Only entries equal to true are kept. For example, {3=true, 5=false, 7=true} builds
        // "3,7,", and the trailing comma is removed below, giving "3,7".
        for ((k, v) in selectMap) {
            if (v == true) {
                builder.append("$k,")
            }
        }
        // An empty builder means no labels are selected, so nothing is sent.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
            mLabelIds = builder.toString()
            loadData(API.USER_SAVE, true)
        } else {
            showToast("请选择标签")
        }
    }

}
