/*
 * When triggered, this asks the group-chat presenter to show the copy dialog for the message
 * stored as the tag.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.controller.activity.room.RoomConfig

internal class CopyMessageHintAction(private val activity: GroupChatActivity, private val tag: Any) :
    HintAction2<RoomConfig.DesignV100BottomMode> {
    /**
     * The bottom-mode argument is ignored, and both casts throw ClassCastException if the
     * presenter or tag has another type.
     */
    override fun onAction(t: RoomConfig.DesignV100BottomMode?) {
        (activity.mPresenter as GroupChatContract.IPresenter)
        .provideCopyDialogNotify(tag as AbsGroupChatMessage)
    }
}
