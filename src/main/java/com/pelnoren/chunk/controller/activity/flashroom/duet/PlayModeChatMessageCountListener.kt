package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.im.IMManagerPartyExtChat

/**
 * Hands the private chat unread counts to the view while the room is in tacit mode. The
 * listener only carries the friend and stranger counts; the other counts the view shows stay 0.
 */
internal class PlayModeChatMessageCountListener(private val presenter: FlashDuetRoomPresenter) : IMManagerPartyExtChat.IRemindChatMessageCountListener {
    override fun onExtChatNotifyOfUnreadChatMessageCountChanged(
        chatRemindVersion: Long,
        friendTotalUnReadCountOfRemind: Long,
        strangerTotalUnReadCountOfRemind: Long
    ) {
        presenter.mView?.onReceivedPrivateChatUnreadCountChanged(friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind,
            0, 0, 0, 0, 0)
    }
}
