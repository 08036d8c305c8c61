/*
 * Runs the accompaniment-group requests through OwnRequest builders against the playlist endpoints
 * and forwards each result to one stored listener. The detail request first checks
 * AccompanyGroupSongTemporary.detailEditEntity and answers from it without touching the network.
 * All other paths enqueue asynchronous requests, and their callbacks relay success or failure
 * through mCallback via safe calls. The rename request is skipped entirely for a blank name. The
 * beat update sends "[]" when it is given no ids.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group.edit

import android.content.Context

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupSongTemporary
import com.pelnoren.chunk.model.user.UserAccompanyGroupDetailEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class AccompanyGroupEditModel : AccompanyGroupEditContract.IModel {

    /**
     * Stays null until setCallback is called. Every result goes through it with ?., so when it is
     * null, finished requests report nothing.
     */
    private var mCallback: AccompanyGroupEditContract.IModel.IRequestListener? = null

    override fun setCallback(callback: AccompanyGroupEditContract.IModel.IRequestListener?) {
        mCallback = callback
    }

    override fun requestAccompanyGroupDetail(context: Context, playlistId: String?) {
        // a locally edited copy takes precedence over the server's version
        val entity = AccompanyGroupSongTemporary.detailEditEntity
        if (entity != null) {
            // This reply happens synchronously, inside requestAccompanyGroupDetail, before the
            // call returns, whereas a network reply arrives later through the callbacks.
            mCallback?.onRequestAccompanyGroupDetailSuccess(entity)
            return
        }
        OwnRequest.OwnRequestBuilder<UserAccompanyGroupDetailEntity>(context,
                object : OwnRequest.OwnRequestCallback<UserAccompanyGroupDetailEntity>() {

                    override fun onRequestSuccess(t: UserAccompanyGroupDetailEntity) {
                        mCallback?.onRequestAccompanyGroupDetailSuccess(t)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        mCallback?.onRequestAccompanyGroupDetailFail(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): UserAccompanyGroupDetailEntity? {
                        // A null JSON body yields a null entity instead of constructing one from
                        // nothing.
                        if (jsonObject == null) {
                            return null
                        }
                        return UserAccompanyGroupDetailEntity(jsonObject)
                    }

                })
                .interfaceName("/api/user/playlist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .apply { playlistId?.let {
                    // The id is added only when it is non-null; with a null playlistId the GET
                    // goes out without it.
                    param("playlistId", it)
                } }
                .buildOwn()
                .enqueue()
    }

    override fun requestAccompanyGroupReName(context: Context, playlistId: String?, groupName: String?) {
        // A null, empty or whitespace-only name returns at once, with no request and neither
        // rename callback, so the caller gets no reply at all.
        if(groupName.isNullOrBlank()) {
            return
        }
        OwnRequest.OwnRequestBuilder<String>(context,
                object : OwnRequest.OwnRequestCallback<String>() {
                    override fun onRequestSuccess(name: String) {
                        // This passes the name read from the response's "name" field, not the
                        // groupName that was sent.
                        mCallback?.onRequestAccompanyGroupReNameSuccess(name)
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        mCallback?.onRequestAccompanyGroupReNameFail(errno, errMsg)
                    }

                    override fun onParseData(jsonObject: JSONObject?): String? {
                        // Returns null when the response JSON is null.
                        return jsonObject?.optString("name")
                    }
                })
                .interfaceName("/api/user/playlist")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .apply {
                    playlistId?.let {
                        param("playlistId", it)
                    }
                }
                .param("name", groupName)
                .buildOwn()
                .enqueue()
    }

    override fun requestChangeAccompany(context: Context, playlistId: String?, beatIds: String?) {
        OwnRequest.OwnRequestBuilder<Any>(context,
                object : OwnRequest.SimpleCallback() {
                    override fun onRequestSuccess(o: Any) {
                        mCallback?.onRequestChangeAccompanyGroupSuccess()
                    }

                    override fun onRequestFailed(errno: Int, errMsg: String?) {
                        mCallback?.onRequestChangeAccompanyGroupFail(errno, errMsg)
                    }
                })
                .interfaceName("/api/user/playlist/beats")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatsId", if(beatIds.isNullOrBlank()) {
                    "[]"
                } else {
                    beatIds
                })
                .apply {
                    // A null playlistId leaves this parameter out, while beatsId is still sent.
                    playlistId?.let {
                        param("playlistId", it)
                    }
                }
                .buildOwn()
                .enqueue()
    }
}
