/*
 * Sends the group detail, collect toggle and delete requests over OwnRequest and relays each
 * outcome to the listener stored by setGroupCallback. Each request is built, given its playlistId
 * only when that is non-null, and then enqueued. Results therefore arrive later through the
 * anonymous callbacks rather than as return values. When no listener is set, the safe calls drop
 * every outcome.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.detail

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class AccompanyGroupDetailModel : AbsAccompanyBaseModel(), AccompanyGroupDetailContract.IModel {
    /**
     * Single listener slot; a later setGroupCallback replaces the earlier one, and passing null
     * stops delivery.
     */
    private var mCallback: AccompanyGroupDetailContract.IModel.IRequestListener? = null

    override fun setGroupCallback(listener: AccompanyGroupDetailContract.IModel.IRequestListener?) {
        this.mCallback = listener
    }

    override fun requestAccompanyGroupDetail(context: Context, playlistId: String?) {
        var builder = OwnRequest.OwnRequestBuilder<UserAccompanyGroupDetailEntity>(context, object : OwnRequest.OwnRequestCallback<UserAccompanyGroupDetailEntity>() {
            override fun onRequestSuccess(result: UserAccompanyGroupDetailEntity?) {
                mCallback?.onRequestAccompanyGroupDetailSuccess(result!!)
            }

            override fun onRequestFailed(errno: Int, errmsg: String?) {
                mCallback?.onRequestAccompanyGroupDetailFail(errno, errmsg)
            }

            override fun onParseData(jsonObject: JSONObject?): UserAccompanyGroupDetailEntity? {
                // The entity is built straight from the response JSON object; a null body parses
                // to null.
                return if (jsonObject == null) null else UserAccompanyGroupDetailEntity(jsonObject)
            }
        })
                .interfaceName("/api/user/playlist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // A null playlistId is left out, so the request goes out without that parameter instead of
        // failing here.
        if (playlistId != null) {
            builder.param("playlistId", playlistId)
        }
        builder.buildOwn().enqueue()
    }


    override fun requestCollectAccompanyGroup(context: Context, isCollect: Boolean, playlistId: String?) {
        var builder = OwnRequest.OwnRequestBuilder<Int>(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(result: Int?) {
                // isCollect is the state before the call, so the listener receives the inverted
                // value as the new state together with the server's count.
                mCallback?.onRequestCollectAccompanyGroupSuccess(!isCollect, result!!)
            }

            override fun onRequestFailed(errno: Int, errmsg: String?) {
                mCallback?.onRequestCollectAccompanyGroupFail(errno, errmsg)
            }

            override fun onParseData(jsonObject: JSONObject?): Int? {
                // optInt yields 0 when collectNum is absent.
                return if (jsonObject == null) null else jsonObject.optInt("collectNum")
            }
        })
                .interfaceName("/api/collect/playlist")
                .httpMethodEnum(if (isCollect) HttpMethodEnum.DELETE else HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        if (playlistId != null) {
            builder.param("playlistId", playlistId)
        }
        builder.buildOwn().enqueue()
    }

    //删除歌单
    override fun deleteAccompanyGroup(context: Context, playlistId: String?) {
        // SimpleCallback has no parse step; the response body is ignored and only success or
        // failure is passed on.
        var builder = OwnRequest.OwnRequestBuilder<Any>(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(result: Any) {
                mCallback?.onDeleteAccompanyGroupSuccess()
            }

            override fun onRequestFailed(errno: Int, errmsg: String?) {
                mCallback?.onDeleteAccompanyGroupFail(errno, errmsg)
            }
        })
                .interfaceName("/api/user/playlist")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        if (playlistId != null) {
            builder.param("playlistId", playlistId)
        }
        builder.buildOwn().enqueue()
    }


}
