/*
 * Runs two network calls for the song pool page: a GET that pages the pool and parses the beats
 * array into entities, and a POST that collects one beat. Each builds an OwnRequest with an
 * anonymous callback. Its parse step builds the result, and its success and failure methods
 * forward to the callback set by setCallback, dropping results when none is set. During parsing,
 * the collect call also records the returned ids and reports them.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.record.song

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager
import com.pelnoren.chunk.model.accompany.collect.AccompanyCollectResponseEntity
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelSongPoolEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SingerDuelRecordSongsModel : SingerDuelRecordSongsContract.IModel {
    private var callback: SingerDuelRecordSongsContract.IModel.SingerDuelRecordCallback? = null
    override fun setCallback(c: SingerDuelRecordSongsContract.IModel.SingerDuelRecordCallback) {
        this.callback = c
    }

    override fun onRequest(context: Context?, offsetTime: Long) {
        // A null context sends nothing and fires no callback.
        context?.let {
            val builder =
                OwnRequest.OwnRequestBuilder(
                    it,
                    object : OwnRequest.OwnRequestCallback<MutableList<SingerDuelSongPoolEntity>>() {
                        override fun onRequestSuccess(t: MutableList<SingerDuelSongPoolEntity>) {
                            // Refresh is decided by offsetTime alone. 0 means replace and any
                            // other value means append, including a negative value, which is never
                            // sent as a parameter.
                            callback?.onReceivedSingerDuelRecordSongsSuccess(
                                offsetTime == 0L,
                                t
                            )
                        }

                        override fun onRequestFailed(errno: Int, errMsg: String?) {
                            callback?.onReceivedSingerDuelRecordSongsFailed(errno, errMsg)
                        }

                        override fun onParseData(jsonObject: JSONObject?): MutableList<SingerDuelSongPoolEntity> {
                            // The list is never null. A missing body, a missing key or an empty
                            // array all give an empty list, which the presenter shows as empty on
                            // refresh.
                            val userList = mutableListOf<SingerDuelSongPoolEntity>()
                            jsonObject?.let { jsonObject ->
                                if (jsonObject.has("beats")) {
                                    val jsonArray = jsonObject.optJSONArray("beats")
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for (i in 0 until jsonArray.length()) {
                                            userList.add(
                                                SingerDuelSongPoolEntity(
                                                    jsonArray.optJSONObject(i)
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                            return userList
                        }
                    })
            builder.interfaceName("/v3/api/singerduel/song/pool")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            // Only a positive offset becomes the offsetTime parameter.
            if (offsetTime > 0) {
                builder.param("offsetTime", offsetTime.toString())
            }
            builder.buildOwn().enqueue()
        }
    }

    override fun onRequestCollectBeats(context: Context?, beatId: Int?) {
        // If either argument is null the call is skipped silently, so the presenter gets neither
        // success nor failure.
        if (context != null && beatId != null) {
            OwnRequest.OwnRequestBuilder(
                context,
                object : OwnRequest.OwnRequestCallback<AccompanyCollectResponseEntity>() {
                    override fun onRequestSuccess(response: AccompanyCollectResponseEntity) {
                        // Success reports the requested beatId, not the ids in the response.
                        callback?.onReceivedSingerDuelCollectSongSuccess(beatId)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        callback?.onReceivedSingerDuelCollectSongFailed(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): AccompanyCollectResponseEntity {
                        val result = AccompanyCollectResponseEntity(jsonObject)
                        // Each returned id is added to the collect manager, and all of them are
                        // reported in one collect event, spread as varargs. A null or empty id
                        // list does neither.
                        result.ids?.let { ids ->
                            if (ids.isNotEmpty()) {
                                ids.forEach { id ->
                                    AccompanyCollectManager.ins().addCollectedAccompanyId(id)
                                }
                                //上报打点
                                DGDataManager.ins()
                                    .reportData("collect", *ids)
                            }
                        }
                        return result
                    }
                }).apply {
                this.interfaceName("/api/collect/beats")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .filterErrorCode(350005, 350002).httpRequestLoadingEnum(
                        HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT
                    )
                this.param("beatId", beatId.toString())
                this.param("type", "singerduel")
            }.buildOwn().enqueue()
        }
    }

}
