package com.pelnoren.chunk.model.chat.mood

import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * A like on one of the user's feeds (or on a comment of it, when commentId is set), as kept in
 * the mood message list.
 */
data class FeedLikeInfo(
    var id: Int = 0,
    var user: BaseUserEntity? = null,
    var feedId: String? = null,
    var commentId: String? = null,
    var cover: String? = null,
    var createTime: Long = 0,
    var isReadStatus: Boolean = false
)
