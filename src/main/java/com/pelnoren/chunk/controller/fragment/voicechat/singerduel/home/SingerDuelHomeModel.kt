/*
 * Issues the three singer duel home requests and reports each outcome to the single callback
 * stored by setCallback. Every handler reads that callback when its response arrives, so nothing
 * is delivered while it is null. The home request can carry a source. The match check is skipped
 * entirely when there is no match mode. The room-state check reports error 443010 as the no-room
 * outcome rather than as a failure.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.home

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.voicechat.CheckMyRoomStateEntity
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelHomeEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class SingerDuelHomeModel : SingerDuelHomeContract.IModel {

    /**
     * This is read on each response rather than captured at request time, so replacing it
     * redirects results that are still pending.
     */
    private var callback: SingerDuelHomeContract.IModel.SingerDuelHomeCallback? = null

    override fun setCallback(callback: SingerDuelHomeContract.IModel.SingerDuelHomeCallback) {
        this.callback = callback
    }


    override fun onRequest(c: Context?, source: String?) {
        // Without a context the request is dropped and no callback method fires.
        if (c == null) return
        val builder = OwnRequest.OwnRequestBuilder(c, object :
            OwnRequest.OwnRequestCallback<SingerDuelHomeEntity>() {
            override fun onRequestSuccess(t: SingerDuelHomeEntity) {
                callback?.apply {
                    onReceivedSingerDuelHomeSuccess(t)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                callback?.apply {
                    // Only the error code is forwarded; errMsg is not passed on.
                    onReceivedSingerDuelHomeFailed(errCode)
                }
            }

            override fun onParseData(jsonObject: JSONObject): SingerDuelHomeEntity {
                return SingerDuelHomeEntity(jsonObject)
            }
        })
            .interfaceName("/v3/api/singerduel/home")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A null or empty source sends no source parameter at all.
        if (!source.isNullOrEmpty()) {
            builder.param("source", source)
        }
        builder.buildOwn().enqueue()
    }

    override fun onRequestMatchCheck(c: Context?, matchMode: String?) {
        if (c == null) return
        // A null or empty match mode returns without any callback, so the caller receives no
        // result.
        if(matchMode.isNullOrEmpty()){
            return
        }
        val builder = OwnRequest.OwnRequestBuilder(c, object : OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(o: Any) {
                callback?.apply {
                    // The response payload is ignored; the callback gets back the match mode that
                    // was sent.
                    onReceivedSingerDuelMatchCheckSuccess(matchMode)
                }
            }

            override fun onRequestFailed(errCode: Int, errMsg: String?) {
                callback?.apply {
                    onReceivedSingerDuelMatchCheckFailed(errCode, errMsg)
                }
            }
        })
                .interfaceName("/v3/api/singerduel/match/check")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(443150)
        builder.param("matchMode", matchMode)
        builder.buildOwn().enqueue()
    }

    override fun onRequestCheckMyRoomState(c: Context?) {
        if (c == null) {
            // Unlike the other two requests, a missing context here is reported as a failure, with
            // code -1 and an empty message.
            callback?.onSingerDuelCheckMyRoomStateFailed(-1, "")
            return
        }
        OwnRequest.OwnRequestBuilder(c, object : OwnRequest.SimpleCallback() {
            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // Error 443010, the same code passed to filterErrorCode below, means the user has
                // no room and is reported through the no-room method.
                if (errno == 443010) {
                    callback?.onSingerDuelCheckMyRoomStateNoRoomSuccess()
                } else {
                    callback?.onSingerDuelCheckMyRoomStateFailed(errno, errMsg)
                }
            }

            // Success is reported here, while the response is parsed, rather than in
            // onRequestSuccess; the returned GENERIC_OBJECT carries no data of its own.
            override fun onParseData(jsonObject: JSONObject): Any {
                callback?.onSingerDuelCheckMyRoomStateSuccess(
                    CheckMyRoomStateEntity(jsonObject)
                )
                return OwnRequest.SimpleCallback.GENERIC_OBJECT
            }
        })
            .interfaceName("/v3/api/my/room")
            .httpMethodEnum(HttpMethodEnum.GET)
            .filterErrorCode(443010)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }
}
