/*
 * Runs the network calls behind the accompany-group screen through the OwnRequest builder and
 * forwards each outcome to the one listener kept in callback. Both list requests parse the
 * response the same way: a list of UserAccompanyGroupEntity plus an integer count. They report
 * through the same success and failure methods, so the listener cannot tell which endpoint
 * answered. Creation reads three fields from the raw JSON. Deletion reports back only the id it
 * was given. Every request is enqueued asynchronously, and a result that arrives while callback is
 * null is dropped.
 */
package com.pelnoren.chunk.controller.activity.users.home.fr.group

import android.content.Context

import androidx.core.util.Pair

import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.user.UserAccompanyGroupEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import org.json.JSONObject

class AccompanyGroupModel: AccompanyGroupContract.IModel {
    /**
     * Holds the single listener. Setting it again replaces the old one, so the latest caller of
     * setCallback receives every pending response.
     */
    private var callback: AccompanyGroupContract.IModel.IRequestListener? = null

    override fun setCallback(callback: AccompanyGroupContract.IModel.IRequestListener?) {
        this.callback = callback
    }
    override fun requestAccompanyGroup(context: Context, userId: String?, source: String?, offsetTime: Long) {
        val builder = OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<Pair<MutableList<UserAccompanyGroupEntity>, Int>>() {
            override fun onRequestSuccess(t: Pair<MutableList<UserAccompanyGroupEntity>, Int>) {
                // offsetTime is captured from the method call, so with offsetTime 0 the result is
                // a fresh page (isLoadMore false), and with offsetTime 5 it is an append
                // (isLoadMore true).
                callback?.onRequestAccompanyGroupSuccess(t.first, t.second, offsetTime > 0)
            }

            override fun onParseData(dataJson: JSONObject?): Pair<MutableList<UserAccompanyGroupEntity>, Int>? {
                if(dataJson == null) {
                    return null
                }
                // Starts as an empty list, so a response with no "playlists" key or an empty array
                // still yields an empty list rather than null.
                var aryList: MutableList<UserAccompanyGroupEntity>? = mutableListOf()
                // optInt returns 0 when "playlistNum" is absent or not numeric, so a missing count
                // reports as zero.
                val playListNum = dataJson.optInt("playlistNum")
                if(dataJson.has("playlists")) {
                    val ary = dataJson.optJSONArray("playlists")
                    if(ary != null && ary.length() > 0) {
                        val length = ary.length()
                        for(i in 0 until length) {
                            val obj = ary.optJSONObject(i)
                            aryList?.add(UserAccompanyGroupEntity(obj))
                        }
                    }
                }
                // The count travels in the Pair's second slot, and onRequestSuccess unpacks it as
                // playlistNum.
                return Pair(aryList, playListNum)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRequestAccompanyGroupFail(errno, errMsg)
            }
        })
        // This is a GET with offsetTime always included and no loading indicator, so paging
        // requests run without blocking the UI.
        builder.interfaceName("/api/user/playlists")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("offsetTime", offsetTime.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        // Optional parameters are added only when non-null, so their keys are left out entirely.
        if(userId != null) {
            builder.param("userId", userId)
        }
        if(source != null) {
            builder.param("source", source)
        }
        builder.buildOwn().enqueue()
    }

    /**
     * Fetches collected groups. The parsing is the same as in requestAccompanyGroup, except that
     * the count comes from a different field.
     */
    override fun requestCollectAccompanyGroup(context: Context, offsetTime: Long) {
        OwnRequest.OwnRequestBuilder(context, object: OwnRequest.OwnRequestCallback<Pair<MutableList<UserAccompanyGroupEntity>, Int>>(){
            override fun onRequestSuccess(t: Pair<MutableList<UserAccompanyGroupEntity>, Int>) {
                callback?.onRequestAccompanyGroupSuccess(t.first, t.second, offsetTime > 0)
            }

            override fun onParseData(dataJson: JSONObject?): Pair<MutableList<UserAccompanyGroupEntity>, Int>? {
                if(dataJson == null) {
                    return null
                }
                var aryList: MutableList<UserAccompanyGroupEntity>? = mutableListOf()
                // collectNum goes into the same Pair slot, and the listener receives it as
                // playlistNum, so for this request the reported total is the collect count.
                val collectNum = dataJson.optInt("collectNum")
                if(dataJson.has("playlists")) {
                    val ary = dataJson.optJSONArray("playlists")
                    if(ary != null && ary.length() > 0) {
                        val length = ary.length()
                        for(i in 0 until length) {
                            val obj = ary.optJSONObject(i)
                            aryList?.add(UserAccompanyGroupEntity(obj))
                        }
                    }
                }
                return Pair(aryList, collectNum)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRequestAccompanyGroupFail(errno, errMsg)
            }
        })
                .interfaceName("/api/collect/playlist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("offsetTime", offsetTime.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue()
    }

    override fun requestCreateAccompanyGroup(context: Context, groupName: String, source: String?) {
        // JsonCallback hands over the raw JSON object. Each field falls back to its opt getter
        // default when absent, and missing keys do not fail the request.
        val builder = OwnRequest.OwnRequestBuilder(context, object: OwnRequest.JsonCallback(){
            override fun onRequestSuccess(dataJson: JSONObject) {
                val playlistId = dataJson.optString("playlistId")
                val name = dataJson.optString("name")
                val maxBeatNum = dataJson.optLong("maxBeatNum")
                callback?.onRequestCreateAccompanyGroupSuccess(playlistId, name, maxBeatNum)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onRequestCreateAccompanyGroupFail(errno, errMsg)
            }
        })
        // POST with the default loading indicator, because creation is a user action awaited from
        // the dialog. The name is always sent and source only when non-null.
        builder.interfaceName("/api/user/playlist")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("name", groupName)
        if(source != null) {
            builder.param("source", source)
        }
        builder.buildOwn().enqueue()
    }

    override fun deleteAccompanyGroup(context: Context, playlistId: String?) {
        // The success payload is ignored, and the listener gets the playlistId captured from this
        // call. The caller therefore already knows which item to remove.
        val builder = OwnRequest.OwnRequestBuilder(context, object: OwnRequest.SimpleCallback(){
            override fun onRequestSuccess(collectNum: Any) {
                callback?.onDeleteAccompanyGroupSuccess(playlistId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                callback?.onDeleteAccompanyGroupFail(errno, errMsg)
            }
        })
        // DELETE goes to the same path that requestCollectAccompanyGroup reads with GET. When
        // playlistId is null, the request is sent without any id parameter.
        builder.interfaceName("/api/collect/playlist")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
        if(playlistId != null) {
            builder.param("playlistId", playlistId)
        }
        builder.buildOwn().enqueue()
    }
}
