/*
 * Holds app-wide settings and the current user in one singleton that init fills once at startup.
 * init picks the server domain, creates the storage folders and reads the display size. It then
 * opens a private SharedPreferences file and a Gson instance, and records device and version
 * values both as fields and as entries in mHeaders. Last, it restores the saved user from JSON in
 * preferences; login and logout change mUser, add or drop the AuthToken header, and save the user
 * back. The preference and JSON helpers use lateinit fields, so they work only after init has run.
 */
package com.veltebex.job

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.gson.Gson
import com.veltebex.job.common.util.L
import com.veltebex.job.common.util.ScreenUtil
import com.veltebex.job.common.util.VersionUtil
import com.veltebex.job.model.User
import com.veltebex.job.util.TelephoneUtil
import java.io.File
import java.lang.reflect.Type

object F {

    /**
     * Fixed at true, so init always enables logging and picks the test domain.
     */
    private var isDebug = true

    private var PREFS_NAME = "LSR_Pref"
    private lateinit var mPrefs: SharedPreferences
    private lateinit var mEditor: SharedPreferences.Editor
    private lateinit var mGson: Gson

    // 软件版本号
    var VERSION_CODE: Int = 0
    var VERSION_NAME: String = ""
    var deviceId = ""
    var device = "2"
    var mUser = User()

    //Http请求域名
    var domain = ""
    var verDomain = ""

    //应用图片存储根目录
    var imageFolder = ""
    var shareFolder = ""
    var downloadFolder = ""
    /**
     * Filled by putHeader during init and changed again by login and logout, so it holds whatever
     * the latest of those calls left.
     */
    var mHeaders: HashMap<String, String> = HashMap()
    var schoolId = 1

    var mDisplayWidth: Int = 0
    var mDisplayHeight: Int = 0

    var deviceModel = ""
    var deviceSystem = ""

    /**
     * 应用启动时调用
     */
    fun init(context: Context) {

        if (isDebug) {
            L.enableLogging()
        } else {
            L.disableLogging()
        }

        initDomain(context)
        initAppDataFolderPath(context)
        initHttpHeader(context)
        initDisplayInfo(context)

        // Must run before loadUserInfo, which reads mPrefs and mGson; both are lateinit and throw
        // if read before this assigns them.
        initPrefAndGson(context)

        initDeviceId(context)
        initVersionInfo(context)
        initDeviceModel(context)
        initDeviceSystem(context)

        loadUserInfo(context)
    }

    private fun initDomain(context: Context) {
        domain = context.getString(if (isDebug) R.string.test_domain else R.string.domain)
        verDomain = context.getString(R.string.ver_domain)
        L.d("domain->", domain)
    }

    private fun initAppDataFolderPath(context: Context) {
        // Each folder is an app-specific directory on external storage, and mkdirs runs only when
        // the directory is absent.
        imageFolder = context.getExternalFilesDir("image")!!.absolutePath
        var imageDir = File(imageFolder)
        if (!imageDir.exists()) {
            imageDir.mkdirs()
        }

        shareFolder = context.getExternalFilesDir("share")!!.absolutePath
        var shareDir = File(shareFolder)
        if (!shareDir.exists()) {
            shareDir.mkdirs()
        }

        downloadFolder = context.getExternalFilesDir("download")!!.absolutePath
        var downloadDir = File(downloadFolder)
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
    }

    private fun initHttpHeader(context: Context) {
    }

    private fun initDisplayInfo(context: Context) {
        mDisplayWidth = ScreenUtil.getDisplayWidth(context)
        mDisplayHeight = ScreenUtil.getDisplayHeight(context)

        L.d("initDisplayInfo", "Width:$mDisplayWidth,Height:$mDisplayHeight")

    }

    private fun initPrefAndGson(context: Context) {

        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        mEditor = mPrefs.edit()
        mGson = Gson()
    }

    private fun initDeviceId(context: Context) {
        // The id is also put into the headers, so every request built from mHeaders carries it.
        deviceId = TelephoneUtil.getLocalDeviceId(context, "")
        putHeader("DeviceId", deviceId)
    }

    private fun initVersionInfo(context: Context) {
        VERSION_CODE = VersionUtil.getVersionCode(context)
        L.d("VERSION_CODE", "VERSION_CODE:$VERSION_CODE")
        putHeader("ClientVersionCode", VERSION_CODE.toString())

        VERSION_NAME = VersionUtil.getVersionName(context)
        L.d("VERSION_NAME", "VERSION_NAME:$VERSION_NAME")
        putHeader("ClientVersion", VERSION_NAME)
    }

    private fun initDeviceModel(context: Context) {
        // Joined with commas, e.g. manufacturer "Acme", brand "Acme" and model "X1" give
        // "Acme,Acme,X1".
        deviceModel = Build.MANUFACTURER + "," + Build.BRAND + "," + Build.MODEL
        L.d("deviceModel", "deviceModel:$deviceModel")
        putHeader("DeviceModel", deviceModel)
    }

    private fun initDeviceSystem(context: Context) {
        // e.g. a release of "13" yields "Android 13".
        deviceSystem = "Android " + Build.VERSION.RELEASE
        L.d("deviceSystem", "deviceSystem:$deviceSystem")
        putHeader("DeviceSystem", deviceSystem)
    }

    private fun loadUserInfo(context: Context) {
        // Falls back to the JSON of a new User, so a first launch with no saved key still parses a
        // default user.
        val json = getString("sp_user_info", F.toJson(User()))
        L.json(json ?: "")

        mUser = F.fromJson(json ?: "", User::class.java)

        // Only a restored logged-in user gets its token put back into the headers.
        if (isLogin()) setAccessToken(mUser.token ?: "")
    }

    fun isLogin() = mUser.isLogin

    fun login(context: Context, user: User) {
        user.isLogin = true
        // mUser is updated through update instead of being reassigned, so code holding the same
        // User object sees the change.
        mUser.update(user)
        // An absent token is stored as an empty AuthToken header.
        setAccessToken(mUser.token ?: "")

        updateUserInfo()
    }

    fun logout(context: Context) {
        removeAccessToken()
        // The header is dropped first, then mUser is updated from a new User and saved by
        // updateUserInfo.
        mUser.update(User())

        updateUserInfo()
    }

    fun updateUserInfo() {
        val json = toJson(mUser)
        // Saved under the same key that loadUserInfo reads on the next start.
        putString("sp_user_info", json)

    }

    private fun setAccessToken(token: String) {
        putHeader("AuthToken", token)
    }

    private fun removeAccessToken() {
        removeHeader("AuthToken")
    }

    private fun putHeader(key: String, value: String) {
        mHeaders[key] = value
    }

    private fun removeHeader(key: String) {
        mHeaders.remove(key)
    }

    fun putString(key: String, value: String) {
        // commit writes synchronously, so the calling thread waits until the preferences file is
        // saved; the other put methods do the same.
        mEditor.putString(key, value).commit()
    }

    fun getString(key: String, defValue: String): String? {
        return mPrefs.getString(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value).commit()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mPrefs.getBoolean(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        mEditor.putLong(key, value).commit()
    }

    fun getLong(key: String, defValue: Long): Long {
        return mPrefs.getLong(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        mEditor.putInt(key, value).commit()
    }

    fun getInt(key: String, defValue: Int): Int {
        return mPrefs.getInt(key, defValue)
    }

    fun toJson(src: Any): String {
        return mGson.toJson(src)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return mGson.fromJson(json, clazz)
    }

    /**
     * This overload takes a Type, so it can target generic types such as lists, which a Class
     * object cannot describe because of erasure.
     */
    fun <T> fromJson(json: String, typeOfT: Type): T {
        return mGson.fromJson(json, typeOfT)
    }


}
