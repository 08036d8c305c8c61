package com.pelnoren.chunk.model.chat.mood

import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * Someone sang a chorus of the user's work (or invited the user to one, when isInvite is set);
 * chorusId is the feed of that chorus.
 */
data class FeedChorusInfo(
    var id: Int = 0,
    var user: BaseUserEntity? = null,
    var chorusId: String? = null,
    var cover: String? = null,
    var createTime: Long = 0,
    var isInvite: Boolean = false,
    var isReadStatus: Boolean = false
)
