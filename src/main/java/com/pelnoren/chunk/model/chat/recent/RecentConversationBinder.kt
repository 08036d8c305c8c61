/*
 * Callback contract for recent-conversation listeners; the nested variant receives unread count
 * updates.
 */
package com.pelnoren.chunk.model.chat.recent

interface RecentConversationBinder {

    interface UnreadCountBinder : RecentConversationBinder {

        fun onUnreadCountChanged(count: Int)

    }

}
