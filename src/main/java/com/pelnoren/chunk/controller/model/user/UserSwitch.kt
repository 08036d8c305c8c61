/*
 * Clears the signed-in user's state in a fixed order: resets IM, wipes user data, force-releases
 * the current voice chat room if one exists, then logs out of BranchManager.
 */
package com.pelnoren.chunk.controller.model.user

import android.content.Context
import com.pelnoren.branch.analysis.BranchManager
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager

/**
 * description: 登出、登录
 */
class UserSwitch {

    companion object {

        @JvmStatic
        fun clear(context: Context) {
            IMManagerParty.reset(context)

            UserDataClear.clearUserData()

            val room = VoiceChatRoomManager.currentNullableInstance()
            room?.mandatoryReleaseManager()

            BranchManager.ins().logout(context)
        }
    }
}
