/*
 * Starts background downloads of animation resources for two sets of ids: popular car animations
 * fetched from the server, and the decorations the current user has equipped. Both paths end in
 * load, which looks up the stored URL for an id and type and hands it to an AnimationManagerV2 for
 * that type, skipping ids without a network URL. Popular cars download at priority 10 and the
 * user's own decorations at 30. Profile effects and chat bubbles go through their own managers.
 */
package com.pelnoren.chunk.model.animation

import android.content.Context
import android.os.Looper
import android.webkit.URLUtil
import com.pelnoren.chunk.app.common.download.manager.DownloadTypeDef
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.ResConfManager
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.user.UserProfileEffectManager
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 常用动画 预加载 / 更新用户动画
 */
object CommonAnimUtil {

    /**
     * The download starts from onParseData rather than onRequestSuccess, so it begins as soon as
     * the response is parsed, and the success callback has nothing left to do.
     */
    fun getCommonCar(context: Context, reason: String = "preload") {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<Int>>() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                LogUtil.d(errMsg)
            }

            override fun onRequestSuccess(t: List<Int>) {}

            override fun onParseData(jsonObject: JSONObject?): List<Int>? {
                jsonObject ?: return null
                val array = jsonObject.optJSONArray("cars") ?: return null
                val carList = mutableListOf<Int>()
                (0 until array.length()).forEach { index ->
                    val id = array.optInt(index)
                    // optInt returns 0 for missing or non-numeric entries, so zero is dropped as
                    // not a car id.
                    if (id != 0) {
                        carList.add(id)
                    }
                }
                downloadCarAnim(context, carList, reason)
                return carList
            }
        }).interfaceName("/api/decoration/car/populars")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue()
    }

    private fun downloadCarAnim(context: Context, ids: List<Int>, reason: String) {
        // Lookups and download requests for every id run in one background task, one id after
        // another.
        Task(-1) { _, _, _ ->
            ids.forEach {
                load(context, it, reason, ResConfManager.Internal.Type.CAR)
            }
        }.postToBackground()
    }

    private fun load(context: Context, id: Int, reason: String, type: ResConfManager.Internal.Type, priority: Int = 10) {
        val animInfo = AnimDaoHelper.getAnimUrlById(context, id, type)
        // A missing record gives an empty URL, which the network-URL check rejects, so unknown ids
        // are skipped without error.
        val url = animInfo?.url ?: ""
        if (!URLUtil.isNetworkUrl(url)) {
            return
        }
        AnimationManagerV2(type).getResourceFileById(id.toString(), url, null, DownloadTypeDef.convertType(type), reason, priority)
    }

    fun getMine(context: Context, reason: String = "preload") {
        // When called on the main thread, this method re-posts itself to a background task,
        // because the loads below read through AnimDaoHelper. The second call runs past this
        // check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Task(-1) { _, _, _ ->
                getMine(context, reason)
            }.postToBackground()
            return
        }
        BaseUserConfig.ins().run {
            usingCarDecoration?.let {
                load(context, it.decorationId, reason, ResConfManager.Internal.Type.CAR, priority = 30)
            }
            usingPanelDecoration?.let {
                load(context, it.decorationId, reason, ResConfManager.Internal.Type.PANEL, priority = 30)
            }
            // In-mic and on-mic ids are passed with no null or zero check; load drops any id that
            // has no network URL.
            load(context, usingInMicDecorationAnimationId, reason, ResConfManager.Internal.Type.IN_MIC, priority = 30)
            load(context, usingOnMicDecorationAnimationId, reason, ResConfManager.Internal.Type.ON_MIC, priority = 30)
            usingProfileDecoration?.let {
                UserProfileEffectManager().getResourceFileById(context, it.decorationId.toString(), false, null, reason, 30)
            }
            // Only positive bubble ids are preloaded.
            if (usingBubbleDecorationId > 0) {
                ChatBubbleLoadManager.loadManager.preload(context, usingBubbleDecorationId)
            }
        }
    }
}
