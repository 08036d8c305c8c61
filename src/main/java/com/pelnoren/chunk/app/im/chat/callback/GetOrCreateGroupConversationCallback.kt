/*
 * Reports the outcome of getting or creating a group conversation: a failure with errno and
 * message, an error, or success.
 */
package com.pelnoren.chunk.app.im.chat.callback

import com.pelnoren.chunk.app.im.chat.ConversationGroup

interface GetOrCreateGroupConversationCallback {

    fun onGetOrCreateGroupConversationFailed(errno: Int,errMsg: String)//errno 错误码 errMsg 错误描述

    fun onGetOrCreateGroupConversationError()

    fun onGetOrCreateGroupConversationSucceed(conversation: ConversationGroup)

}
