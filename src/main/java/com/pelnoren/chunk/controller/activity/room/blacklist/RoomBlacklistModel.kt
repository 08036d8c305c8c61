/*
 * Runs the two blacklist network calls for a room on the project's request builder and passes
 * their results to one stored callback. Both calls use the same interface path: GET loads the
 * list, and DELETE removes users. setCallback has to be called before a request finishes, or that
 * request's result is dropped, because every callback call is made with a safe call.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist

import android.content.Context
import com.pelnoren.chunk.model.room.RoomBlacklistEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class RoomBlacklistModel : RoomBlacklistConsole.IModel {

    /**
     * Stays null until setCallback runs, and each result that arrives while it is null is dropped.
     */
    var mCallBack: RoomBlacklistConsole.IModel.RoomBlacklistCallback? = null

    /**
     * Loads the list without a loading indicator, because the activity shows its own loading
     * state.
     */
    override fun requestBlacklist(context: Context, roomId: String) {
        com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder(context, object : com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestCallback<RoomBlacklistEntity>() {
            override fun onRequestSuccess(t: RoomBlacklistEntity) {
                mCallBack?.onRequestBlacklistSuccess(t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestBlacklistFailed(errno, errMsg)
            }

            // A missing JSON body parses to null instead of an entity.
            override fun onParseData(jsonObject: JSONObject?): RoomBlacklistEntity? {
                if (jsonObject == null) {
                    return null
                }
                return RoomBlacklistEntity(jsonObject)
            }

        }).interfaceName("/api/room/blacklist")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .buildOwn().enqueue()
    }

    /**
     * Shows the default loading indicator, and on success ignores the returned JSON body and only
     * signals that the delete finished.
     */
    override fun requestDeleteUserFormBlacklist(context: Context, roomId: String, users: String) {
        com.pelnoren.chunk.app.tools.network.OwnRequest.OwnRequestBuilder(context, object : com.pelnoren.chunk.app.tools.network.OwnRequest.JsonCallback() {
            override fun onRequestSuccess(t: JSONObject) {
                mCallBack?.onRequestDeleteUserSuccess()
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mCallBack?.onRequestDeleteUserFailed(errno, errMsg)
            }
        }).interfaceName("/api/room/blacklist")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("users", users)
                .buildOwn()
                .enqueue()
    }

    override fun setCallback(callback: RoomBlacklistConsole.IModel.RoomBlacklistCallback) {
        mCallBack = callback
    }
}
