/*
 * Supplies the emote list for a room. getEmotes first returns a cached response, taking it from
 * the app-wide helper's stored voice-room or flash-duet data when none is held yet. Given a
 * context and a non-blank room id, it also fetches the list from the server. onParseData stores
 * the server JSON back into the helper when it is valid. onRequestSuccess then passes the reply
 * through EmoteCallback unless the cache already has a non-empty list with the same version.
 * sendEmote posts a chosen emote without touching the cache, and mLocalEmotes is the only state
 * kept between calls.
 */
package com.pelnoren.chunk.model.emotes

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class VoiceRoomEmotePanelManager {
    /**
     * Set from the helper's stored data the first time getEmotes finds a valid one. A server reply
     * replaces it only when the cache held a non-empty list of another version.
     */
    private var mLocalEmotes: EmoteResponse? = null

    fun getEmotes(context: Context?, roomId: String?, source: String?, callback: EmoteCallback?): List<EmoteEntity>? {
        mLocalEmotes ?: let {
            // Any source other than the voice-chat type reads the flash-duet store. Stored data
            // with a version of 0 or less is ignored, leaving the cache null so the next call
            // looks again.
            mLocalEmotes = if (source == RoomConfig.RoomTypeEnum.VoiceChat.type) {
                HelperUtils.getHelperAppInstance().voiceRoomEmotes?.takeIf { it.assertSelfNonNull() }
            } else {
                HelperUtils.getHelperAppInstance().flashDuetRoomEmotes?.takeIf { it.assertSelfNonNull() }
            }
        }
        if (context != null && !roomId.isNullOrBlank()) requestServerEmotes(context, roomId, source, callback)

        // Returns the cache as it is now; a newer server list can only reach the caller later
        // through the callback.
        return mLocalEmotes?.emotes
    }

    private fun requestServerEmotes(context: Context?, roomId: String?, source: String?, callback: EmoteCallback?) {
        OwnRequest.OwnRequestBuilder(context!!, object : OwnRequest.OwnRequestCallback<EmoteResponse>() {
            override fun onRequestSuccess(data: EmoteResponse) {
                data.let {
                    // Example: a cache at version 3 with emotes and a reply at version 4 gives a
                    // callback and a cache swap, while a reply at version 3 gives neither. An
                    // absent or empty cache always passes the reply to the callback.
                    mLocalEmotes?.let { localEmotes ->
                        if (!localEmotes.emotes.isNullOrEmpty()) {
                            if (localEmotes.version != it.version) {
                                callback?.onReceivedEmotes(it.emotes)
                                mLocalEmotes = it
                            }
                            return
                        }
                    }
                    callback?.onReceivedEmotes(it.emotes)
                }
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Failure is reported only when there is no cached response.
                mLocalEmotes ?: let {
                    callback?.onFailed()
                }
            }

            // Persists the raw JSON to the store that matches the source, but only when the parsed
            // version is positive, so later getEmotes calls can start from it.
            override fun onParseData(jsonObject: JSONObject?): EmoteResponse? {
                return jsonObject?.let {
                    EmoteResponse(it).apply {
                        if (assertSelfNonNull()) {
                            if (source == RoomConfig.RoomTypeEnum.VoiceChat.type) {
                                HelperUtils.getHelperAppInstance().setVoiceRoomEmoteJson(it.toString())
                            } else {
                                HelperUtils.getHelperAppInstance().setFlashDuetRoomEmoteJson(it.toString())
                            }
                        }
                    }
                }
            }
        }).interfaceName("/v3/api/emotes")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", source)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue()
    }

    fun sendEmote(context: Context?, emoteId: String?, type: String?, roomId: String?, source: String?, callback: SendEmoteCallback?) {
        // Nothing is sent when the context is null or any of room id, emote id or type is null or
        // blank; source may still be null.
        if (context == null || roomId.isNullOrBlank() || emoteId.isNullOrBlank() || type.isNullOrBlank()) return

        // Only success is passed on, because SendEmoteCallback has no failure method.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.IgnoreCallback() {
            override fun onRequestSuccess(data: Any) {
                callback?.onSendSuccess()
            }
        }).interfaceName("/v3/api/emote")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", source)
                .param("roomId", roomId)
                .param("emoteId", emoteId)
                .param("type", type)
                .buildOwn()
                .enqueue()
    }

    interface EmoteCallback {
        fun onReceivedEmotes(emotes: List<EmoteEntity>?)
        fun onFailed()
    }

    interface SendEmoteCallback {
        fun onSendSuccess()
    }
}
