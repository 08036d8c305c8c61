package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat

/**
 * Hands the private chat unread counts to the view while the room is in tacit mode.
 */
internal class PlayModeChatMessageCountListener(private val presenter: FlashDuetRoomPresenter) : IMManagerPartyExtChat.IRemindChatMessageCountListener {
    override fun onExtChatNotifyOfUnreadChatMessageCountChanged(
        chatRemindVersion: Long,
        friendTotalUnReadCountOfRemind: Long,
        strangerTotalUnReadCountOfRemind: Long,
        commentCount: Long,
        likeCount: Long,
        chorusCount: Long,
        moodGiftCount: Long,
        chatVisitorRemind: Int
    ) {
        presenter.mView?.onReceivedPrivateChatUnreadCountChanged(friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind,
            commentCount, likeCount, chorusCount, moodGiftCount, chatVisitorRemind)
    }
}
