/*
 * Sends two requests through OwnRequest builders that are then enqueued: a GET for the room's
 * member list and a POST seat invite. Each request gets its own callback object, which carries the
 * arguments to echo back. If roomId is empty, both methods return without sending anything and
 * without calling the listener, so the view gets neither a result nor a failure.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import android.content.Context
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

class RoomMemberModel : RoomMemberContract.IModel {

    override fun requestRoomNumber(
        context: Context,
        isFromSearch: Boolean,
        roomId: String,
        lastJoinTime: Long,
        key: String,
        listener: RoomMemberContract.IModel.IRequestRoomNumberListener
    ) {
        if (TextUtils.isEmpty(roomId)) {
            return
        }
        // A nonzero lastJoinTime marks a load-more request. At 0 the parameter is left out, which
        // asks for the first page.
        val isLoadMore = lastJoinTime != 0L
        val builder = OwnRequest.OwnRequestBuilder(context, RoomMemberRoomNumberCallback(listener, lastJoinTime, key))
            .interfaceName("/v3/api/room/members")
            .httpMethodEnum(HttpMethodEnum.GET)
            .param("roomId", roomId)
            .param("source", "seatInvite")
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        if (isLoadMore){
            builder.param("lastJoinTime",lastJoinTime.toString())
        }
        // The keyword is sent only for searches. Otherwise key is ignored here but still handed
        // back through the callback.
        if (isFromSearch) {
            builder.param("keyword", key)
        }
        builder.buildOwn()
            .enqueue()
    }

    /**
     * Unlike the list request, this one uses the default loading mode and passes three error codes
     * to filterErrorCode.
     */
    override fun inviteUser(context: Context,userId : Int, roomId: String, seatNo: Int, listener: RoomMemberContract.IModel.IInviteUserListener) {
        if (TextUtils.isEmpty(roomId)) {
            return
        }
        OwnRequest.OwnRequestBuilder(context, RoomMemberInviteCallback(listener, userId))
            .interfaceName("/v3/api/room/seat/invite")
            .httpMethodEnum(HttpMethodEnum.POST)
            .filterErrorCode(443125, 443110, 443034)
            .param("roomId", roomId)
            .param("userId", userId.toString())
            .param("seatNo",seatNo.toString())
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
            .buildOwn()
            .enqueue()
    }

}
