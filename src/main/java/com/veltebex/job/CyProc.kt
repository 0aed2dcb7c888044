/*
 * Shares a web page to WeChat through the open SDK, and callers reach it through the single
 * instance mCyProc.
 */
package com.veltebex.job

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 全局共享的操作
 */
class CyProc {

    /**
     * 分享网页到微信
     * @param scene 0 会话, 1 朋友圈
     */
    fun shareWeb(context: Context, appId: String, webUrl: String, title: String?, description: String?,
                 thumb: Bitmap?, transaction: String, scene: Int) {
        // A new API object is created and registered with appId on every call, so no SDK state is
        // kept between shares.
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        val msg = WXMediaMessage(WXWebpageObject(webUrl))
        msg.title = title
        msg.description = description
        // The thumbnail is optional; without one the message carries only the link, title and
        // description.
        thumb?.let { msg.setThumbImage(it) }
        val req = SendMessageToWX.Req()
        // transaction tags the request so that the SDK's reply can be matched to this share.
        req.transaction = transaction
        req.message = msg
        req.scene = scene
        // The result of sendReq is not examined, so the caller gets no sign of whether WeChat
        // accepted the request.
        api.sendReq(req)
    }

    companion object {
        val mCyProc = CyProc()
    }
}
