/*
 * Issues the two network requests behind the room collection screen: a paged GET of collected
 * users and a POST that sends a room invite. The presenter stores the room id here through
 * setRoomId and reads it back with provideRoomId. Each request builds an OwnRequest, parses the
 * JSON in onParseData, and enqueues it. The result goes to the listener along with the roomId and
 * offsetTime the call was made with, so the caller can match each response to its request.
 */
package com.pelnoren.chunk.controller.activity.roomsub.collect

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.model.room.RoomCollectionEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

/**
 * 房间管理
 */
class RoomCollectionModel : RoomCollectionContract.IModel {
    /**
     * Null until setRoomId is called; only stored here, and not sent by the requests below.
     */
    private var mRoomId: String? = null

    override fun setRoomId(roomId: String?) {
        this.mRoomId = roomId
    }

    override fun provideRoomId(): String? {
        return this.mRoomId
    }

    override fun requestRoomCollectionListOffset(context: Context, roomId: String, offsetTime: Long, requestRoomCollectionListener: RoomCollectionContract.IModel.IRequestRoomCollectionList) {
        val builder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<RoomCollectionEntity>() {
            override fun onRequestSuccess(collectionEntity: RoomCollectionEntity) {
                // Echoes the request's own roomId and offsetTime so the presenter can drop
                // responses that no longer match.
                requestRoomCollectionListener.onRequestSuccess(roomId, offsetTime, collectionEntity)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                // A null message becomes an empty string, because the listener takes a non-null
                // String.
                requestRoomCollectionListener.onRequestFail(roomId, offsetTime, errno, errMsg ?: "")
            }

            override fun onParseData(jsonObject: JSONObject?): RoomCollectionEntity? {
                return RoomCollectionEntity(jsonObject)
            }
        }).interfaceName("/v2/api/room/collect/users").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param("roomId", roomId)
        // An offsetTime of 0 or below means the first page, so only roomId is sent; a positive
        // value asks for the page after that point.
        if (offsetTime > 0) {
            builder.param("offsetTime", offsetTime.toString())
        }
        // Toasts are turned off here, because the presenter decides which errors to show.
        builder.isShowToast(false).buildOwn().enqueue()
    }

    override fun requestRoomInvite(context: Context, roomId: String, inviteMsg: String, requestRoomInviteListener: RoomCollectionContract.IModel.IRequestRoomInvite) {
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
            override fun onRequestSuccess(availableInviteTimes: Int) {
                // 受邀机会
                requestRoomInviteListener.onRequestSuccess(roomId, availableInviteTimes)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requestRoomInviteListener.onRequestFail(roomId, errno, errMsg ?: "")
            }

            override fun onParseData(jsonObject: JSONObject?): Int? {
                // A null body parses to null rather than to a count.
                if (jsonObject == null) {
                    return null
                }
                // optInt gives 0 when the key is missing, so a response without the field reads as
                // no invites left.
                return jsonObject.optInt("availableInviteTimes")
            }
        }).interfaceName("/v2/api/room/invite").httpMethodEnum(HttpMethodEnum.POST).param("roomId", roomId).param("inviteMsg", inviteMsg).isShowToast(false).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue()
    }
}
