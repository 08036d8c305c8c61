/*
 * Fetches paged room-management logs from the server and hands them back through
 * ILogRoomListCallback. requestLogRoomList and requestLogMemberList both call requestLogList,
 * which chooses between two v2 endpoints using isRoomLog. requestVoiceRoomLogList instead uses a
 * single v3 endpoint and sends that choice as the card parameter. Each request turns the logs
 * array into RoomManagementLogRoomEntity objects and passes the caller's offset back on both
 * success and failure, so the caller can tell which page a reply belongs to. No state is kept
 * between calls.
 */
package com.pelnoren.chunk.model.room.log

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class RoomManagementLogData {
    //回调
    interface ILogRoomListCallback {
        /**
         * offsetTime is the offset the request was made with, passed back unchanged; it is not
         * read from the response.
         */
        fun onSuccess(offsetTime: Long, list: List<RoomManagementLogRoomEntity>)
        fun onFail(offsetTime: Long, errno: Int, errMsg: String?)
    }

    /**
     * 请求房间操作记录
     * @param context
     * @param roomId 房间ID
     * @param offset 翻页
     */
    fun requestLogRoomList(context: Context, roomId: String, offset: Long, logRoomListCallback: ILogRoomListCallback?) {
        requestLogList(context, true, roomId, offset, logRoomListCallback)
    }

    /**
     * 房间成员管理记录
     * @param context
     * @param roomId
     * @param offset
     */
    fun requestLogMemberList(context: Context, roomId: String, offset: Long, logRoomMemberCallback: ILogRoomListCallback?) {
        requestLogList(context, false, roomId, offset, logRoomMemberCallback)
    }

    /**
     * 房间操作记录
     * @param context
     * @param isRoomLog 是否是房间操作记录 true 是 false 不是-->房间成员管理记录 false
     * @param roomId
     * @param offset
     */
    private fun requestLogList(context: Context, isRoomLog: Boolean, roomId: String, offset: Long, logRoomMemberCallback: ILogRoomListCallback?) {

        val ownRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<RoomManagementLogRoomEntity>>() {
            override fun onRequestSuccess(t: List<RoomManagementLogRoomEntity>) {
                // The callback is optional; when it is null, the outcome is dropped without
                // notice.
                logRoomMemberCallback?.onSuccess(offset, t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                logRoomMemberCallback?.onFail(offset, errno, errMsg)
            }

            // A null body, or a body without a logs array, yields an empty list rather than null.
            override fun onParseData(jsonObject: JSONObject?): List<RoomManagementLogRoomEntity> {
                val list: MutableList<RoomManagementLogRoomEntity> = mutableListOf()
                jsonObject?.optJSONArray("logs")?.let {
                    for (index in 0 until it.length()) {
                        // optJSONObject gives null for an element that is not a JSON object, and
                        // that null goes to the entity constructor as is.
                        list.add(RoomManagementLogRoomEntity(it.optJSONObject(index)))
                    }
                }
                return list
            }

        }).interfaceName(if (isRoomLog) "/v2/api/room/admin/logs" else "/v2/api/room/admin/log/users")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(200001)
        ownRequest.param("roomId", roomId)
        // Only a positive offset is sent as offsetTime; 0, as for a first page, leaves the
        // parameter out entirely.
        if (offset > 0) ownRequest.param("offsetTime", offset.toString())
        ownRequest.buildOwn()
                .enqueue()
    }

    /**
     * 房间操作记录
     * @param context
     * @param isRoomLog 是否是房间操作记录 true 是 false 不是-->房间成员管理记录 false
     * @param roomId
     * @param offset
     */
    fun requestVoiceRoomLogList(context: Context, isRoomLog: Boolean, roomId: String, offset: Long, logRoomMemberCallback: ILogRoomListCallback?) {

        val ownRequest = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<RoomManagementLogRoomEntity>>() {
            override fun onRequestSuccess(t: List<RoomManagementLogRoomEntity>) {
                logRoomMemberCallback?.onSuccess(offset, t)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                logRoomMemberCallback?.onFail(offset, errno, errMsg)
            }

            override fun onParseData(jsonObject: JSONObject?): List<RoomManagementLogRoomEntity>? {
                // Unlike requestLogList, a null body yields null here instead of an empty list; a
                // body without logs still yields an empty list.
                if (jsonObject == null) return null
                val list: MutableList<RoomManagementLogRoomEntity> = mutableListOf()
                jsonObject.optJSONArray("logs")?.let {
                    for (index in 0 until it.length()) {
                        list.add(RoomManagementLogRoomEntity(it.optJSONObject(index)))
                    }
                }
                return list
            }

        }).interfaceName("/v3/api/room/admin/logs")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(200001)
                .param("roomId", roomId)
                .param("card", if (isRoomLog) "room" else "member")
        if (offset > 0) ownRequest.param("offsetTime", offset.toString())
        ownRequest.buildOwn().enqueue()
    }
}
