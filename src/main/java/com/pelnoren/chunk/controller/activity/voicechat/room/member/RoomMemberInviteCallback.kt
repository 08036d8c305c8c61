/*
 * Turns the network result of a seat invite into IInviteUserListener calls. On success it passes
 * along the userId it was built with and does not read the response object.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import com.pelnoren.chunk.app.tools.network.OwnRequest

class RoomMemberInviteCallback(
    private val listener: RoomMemberContract.IModel.IInviteUserListener,
    private val userId : Int
) : OwnRequest.SimpleCallback() {

    override fun onRequestSuccess(o: Any) {
        listener.onInviteUserSuccess(userId)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        listener.onInviteUserFailed(errno, errMsg)
    }

}
