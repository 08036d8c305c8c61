package com.pelnoren.chunk.controller.activity.voicechat.room.member

import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.room.PanelUserEntity

/**
 * Gives the user panel opened from the member list a listener built on the dialog's adapter class,
 * overriding only the follow-status callback.
 */
class RoomMemberUserPanelListener : UserPanelDialog.UserPanelListenerAdapter() {

    /**
     * 关注状态回调
     */
    override fun onFollowStatusChanged(user: PanelUserEntity?, relationShip: Int) {


    }

}
