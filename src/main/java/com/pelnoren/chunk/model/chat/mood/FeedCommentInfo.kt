package com.pelnoren.chunk.model.chat.mood

import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * A comment on the user's feed (sendToFeedUser) or a reply to one of the user's comments; when
 * replyUser is set the comment answers that user.
 */
data class FeedCommentInfo(
    var id: Int = 0,
    var user: BaseUserEntity? = null,
    val replyUser: BaseUserEntity? = null,
    var feedId: String? = null,
    var commentId: String? = null,
    var content: String? = null,
    var cover: String? = null,
    var createTime: Long = 0,
    var sendToFeedUser: Boolean = false,
    var isReadStatus: Boolean = false
)
