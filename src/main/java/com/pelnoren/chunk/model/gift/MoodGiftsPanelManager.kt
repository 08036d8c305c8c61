/*
 * Delivers the gift list to a callback. It looks in the in-memory copy first, then a JSON string
 * in the helper prefs, then InternalData, and finally sends a GET to /api/gifts with scene feed. A
 * successful parse stores the version and raw JSON and replaces the memory copy. A failed request
 * falls back to the cache, or to an empty list. The companion compares a server version with the
 * stored ones and refreshes only the persisted cache in the background.
 */
package com.pelnoren.chunk.model.gift

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.chunk.model.room.PresentsListEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONException
import org.json.JSONObject

class MoodGiftsPanelManager {

    /**
     * Per instance; only onParseData of requestServerGifts assigns it.
     */
    private var mMemoryCache: PresentsListEntity? = null

    /**
     * A null context or callback returns without ever calling back. Any other call ends in exactly
     * one callback, now or after the request.
     */
    fun provideGifts(context: Context?, useCache: Boolean, callback: GiftsCallback?) {
        if (callback == null || context == null) {
            return
        }
        // 有缓存的时候找下缓存对应的礼物数组，没有缓存的话从服务器
        if (useCache) {
            mMemoryCache?.run {
                // Only null is checked here, so an empty memory list is still delivered as the
                // result.
                if (list != null) {
                    callback.onReceivedGifts(list)
                    return
                }
            }
            val giftsEntity = requestCacheGifts()
            giftsEntity?.run {
                // An empty cached list counts as a miss and goes to the server.
                if (list != null && list.size > 0) {
                    callback(callback, list)
                } else {
                    requestServerGifts(context, useCache, callback)
                }
            } ?: requestServerGifts(context, useCache, callback)
        } else {
            // 没有缓存的时候，直接从服务器获取礼物列表
            requestServerGifts(context, useCache, callback)
        }
    }

    // 有缓存的时候找下缓存对应的礼物数组
    private fun requestCacheGifts(): PresentsListEntity? {
        // 从内存取
        if (mMemoryCache?.list != null && mMemoryCache!!.list.size > 0) {
            // The memory copy wins only when its list is non-empty.
            return mMemoryCache
        }
        // 从Prefs取
        var giftsEntity: PresentsListEntity? = null
        val jsonString = provideLocalCacheData()
        // A non-empty prefs string is the only source tried. If it fails to parse, the result is
        // null and InternalData is not consulted. InternalData is read only when the prefs string
        // is empty.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                giftsEntity = PresentsListEntity(jsonString)
            } catch (e: JSONException) { }
        } else {
            // 从InternalData取
            val giftsJson = InternalData().moodGiftsCache
            if (giftsJson != null) {
                giftsEntity = PresentsListEntity(giftsJson)
            }
        }
        return giftsEntity
    }

    private fun requestServerGifts(context: Context?, useCache: Boolean, callback: GiftsCallback?) {
        if (context == null || callback == null) {
            return
        }
        // onParseData builds the entity and updates all three caches. onRequestSuccess only
        // forwards its list.
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<PresentsListEntity>() {
            override fun onRequestSuccess(presentsListEntity: PresentsListEntity) {
                callback(callback, presentsListEntity.list)
            }

            // With useCache false, or nothing cached, the caller gets an empty list instead of no
            // callback.
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                var giftsList : MutableList<ImagePresentEntity>? = null
                if (useCache) {
                    requestCacheGifts()?.run {
                        giftsList = list
                    }
                }
                if (giftsList != null) {
                    callback(callback, giftsList!!)
                } else {
                    callback(callback, ArrayList())
                }
            }

            override fun onParseData(jsonObject: JSONObject?): PresentsListEntity? {
                if (jsonObject == null) {
                    return null
                }
                val giftsEntity = PresentsListEntity(jsonObject)
                updateLocalCacheVersion(giftsEntity.version)
                updateLocalCacheData(jsonObject.toString())
                // Later provideGifts calls with useCache on this instance are answered from memory
                // without a request.
                mMemoryCache = giftsEntity
                return giftsEntity
            }
        })
                .interfaceName("/api/gifts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("scene", "feed")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A quiet request: no toast and no loading indicator.
        builder.isShowToast(false)
        builder.buildOwn().enqueue()
    }

    private fun callback(callback: GiftsCallback, gifts: List<ImagePresentEntity>) {
        callback.onReceivedGifts(gifts)
    }

    interface GiftsCallback {
        fun onReceivedGifts(gifts: List<ImagePresentEntity>)
    }

    companion object {
        /**
         * Uses the helper-stored version when there is one (-1 means none) and otherwise the
         * InternalData version. Example: stored 5 and server 6 triggers a refresh; server 5 does
         * not.
         */
        fun checkVersionUpdate(serverVersion: Long) {
            val cacheVersion = HelperUtils.getHelperAppInstance().getMoodGiftsVersion(-1L)
            val localVersion = InternalData.getLocalMoodGiftsCacheVersion()
            val needAsync = if (cacheVersion != -1L) serverVersion > cacheVersion else serverVersion > localVersion
            if (needAsync) {
                val context = BaseApplication.getContext()
                // With no application context, nothing is refreshed.
                context?.run {
                    updateGiftsCache(this)
                }
            }
        }

        /**
         * Sends the same request as requestServerGifts but only persists the version and JSON.
         * Managers that already hold a memory copy keep serving their old list.
         */
        private fun updateGiftsCache(context: Context) {
            val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<PresentsListEntity>() {
                override fun onParseData(jsonObject: JSONObject?): PresentsListEntity? {
                    if (jsonObject == null) {
                        return null
                    }
                    val giftsEntity = PresentsListEntity(jsonObject)
                    updateLocalCacheVersion(giftsEntity.version)
                    updateLocalCacheData(jsonObject.toString())
                    return giftsEntity
                }

                override fun onRequestSuccess(presentsListEntity: PresentsListEntity) {

                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {

                }
            })
                    .interfaceName("/api/gifts")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .param("scene", "feed")
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            builder.isShowToast(false)
            builder.buildOwn().enqueue()
        }

        internal fun updateLocalCacheVersion(version: Long) {
            HelperUtils.getHelperAppInstance().setMoodGiftsVersion(version)
        }

        /**
         * Null is stored as an empty string, which provideLocalCacheData callers treat as no prefs
         * cache.
         */
        internal fun updateLocalCacheData(jsonString: String?) {
            HelperUtils.getHelperAppInstance().setValue("mood_gifts_cache", jsonString ?: "")
        }

        private fun provideLocalCacheData(): String {
            return HelperUtils.getHelperAppInstance().getSValue("mood_gifts_cache", "")
        }
    }
}
