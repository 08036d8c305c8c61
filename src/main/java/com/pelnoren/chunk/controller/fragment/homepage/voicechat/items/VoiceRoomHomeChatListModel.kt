/*
 * Reports a banner tap to the server with a POST to /api/banner/click that carries the banner id,
 * shows no loading indicator and ignores the response.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

import android.app.Activity

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

/**
 * 语音房间页面Model
 */
open class VoiceRoomHomeChatListModel : VoiceRoomHomeListContract.IModel {
    override fun requestBannerClicked(onProvideActivity: Activity?, info: VoiceBannerChildEntity?): Boolean {

        // Returns false without sending when the activity is missing or finishing or the banner
        // fails its own check. True means only that the request was queued.
        if (onProvideActivity == null || onProvideActivity.isFinishing || !info!!.assertSelfNonNull()) {
            return false
        }
        OwnRequest.OwnRequestBuilder(onProvideActivity, OwnRequest.IgnoreCallback())
                .interfaceName("/api/banner/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("bannerId", "${info.bannerId}")
                .buildOwn()
                .enqueue()
        return true
    }

}
