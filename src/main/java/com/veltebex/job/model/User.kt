/*
 * Holds one user's profile, read from JSON through Gson, where @SerializedName maps the snake_case
 * keys onto the camelCase properties. The session fields isLogin and token are declared in the
 * class body, so the generated equals, hashCode, copy and toString ignore them. An existing
 * instance is refreshed in place with update or setUserInfo rather than being replaced.
 */
package com.veltebex.job.model

import com.google.gson.annotations.SerializedName
import com.veltebex.job.F

data class User(
    var username: String?,
    var gender: String?,
    var nickname: String?,
    var name: String?,
    var email: String?,
    var phone: String?,
    var qq: String?,
    var identity: Int, //身份证
    var birthday: Int, //生日
    var type: Int,
    var hide: Int,
    var ip: String?, //上次登录ip
    var id: Long,
    var avatar: String?,  //头像地址
    var role: Int,    //身份
    @SerializedName("role_name")
    var roleName: String?,    //身份文字
    var sign: String?,
    var labels: List<Label>?,
    var manage: Boolean,
    var admin: Boolean,
    @SerializedName("company_id")
    var companyId: String?,
    @SerializedName("company_name")
    var companyName: String?,
    @SerializedName("companyType_name")
    var companyTypeName: String?,
    var director: Boolean
) {
    /**
     * Gives placeholder values: empty strings, zeros, false, an empty labels list, and the fixed
     * numbers 1999 and 1605.
     */
    constructor() : this(
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        1999,
        0,
        0,
        "",
        1605,
        "",
        0,
        "",
        "",
        ArrayList(),
        false,
        false,
        "",
        "",
        "",
        false
    )

    var isLogin = false
    var token: String? = ""
    /**
     * This is recomputed on every read, so it follows later changes to avatar.
     */
    val avatarUrl: String
        get() = F.domain + avatar

    /**
     * This copies the session state first, then every profile field.
     */
    fun update(user: User) {
        isLogin = user.isLogin
        token = user.token
        setUserInfo(user)
    }

    /**
     * This leaves isLogin and token as they are. labels is assigned by reference, so both users
     * then share one list.
     */
    fun setUserInfo(user: User) {
        username = user.username
        gender = user.gender
        nickname = user.nickname
        name = user.name
        email = user.email
        phone = user.phone
        qq = user.qq
        identity = user.identity
        birthday = user.birthday
        type = user.type
        hide = user.hide
        ip = user.ip
        id = user.id
        avatar = user.avatar
        role = user.role
        roleName = user.roleName
        sign = user.sign
        labels = user.labels
        manage = user.manage
        admin = user.admin
        companyId = user.companyId
        companyName = user.companyName
        companyTypeName = user.companyTypeName
        director = user.director
    }

}
