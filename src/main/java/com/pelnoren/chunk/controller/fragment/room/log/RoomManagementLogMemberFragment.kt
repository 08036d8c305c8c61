/*
 * Reuses the operator log screen but loads the member log: voice-chat rooms pass false instead of
 * true, and other rooms call requestLogMemberList.
 */
package com.pelnoren.chunk.controller.fragment.room.log

import com.pelnoren.chunk.controller.activity.room.RoomConfig

class RoomManagementLogMemberFragment : RoomManagementLogOperatorFragment() {

    override fun requestData(offset: Long) {
        roomId?.let {
            context?.let { context ->
                if (roomType == RoomConfig.RoomTypeEnum.VoiceChat.type) {
                    logData?.requestVoiceRoomLogList(context, false, it, offset, this)
                } else {
                    logData?.requestLogMemberList(context, it, offset, this)
                }
            }
        }
        // Only a first-page load (offset 0) sets the refresh flag, as in the parent.
        if (offset == 0L) {
            currentRefreshing = true
            notifyRefreshState()
        }
    }

}
