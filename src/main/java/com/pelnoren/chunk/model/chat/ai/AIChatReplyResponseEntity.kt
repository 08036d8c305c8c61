/*
 * Parses a polled reply to a question. It reads a status from AIChatReplyStatus and a count of
 * remaining changes from the top level, and the chat id, creation time and text from a nested
 * "chat" object.
 */
package com.pelnoren.chunk.model.chat.ai

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class AIChatReplyResponseEntity(json: JSONObject?) : IEntity {

    @AIChatReplyStatus
    var status                      = AIChatReplyStatus.REPLY_STATUS_WAITING    ;private set
    var chatId                      = 0L        ;private set
    var remainChangeCount           = 0
    var createTimeSenconds          = 0L        ;private set
    var content                     :String?    = null      ;private set

    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(json: JSONObject?) {
        if(json != null) {
            // A missing status defaults to waiting; the null-json branch below sets status to 0,
            // which is the same value.
            status = json.optInt("status", AIChatReplyStatus.REPLY_STATUS_WAITING)
            remainChangeCount = json.optInt("changeTimes")
            val chat = json.optJSONObject("chat")
            if(chat != null) {
                chatId = chat.optLong("chatId")
                createTimeSenconds = chat.optLong("createTime")
                content = chat.optString("content")
            } else {
                chatId = 0
                createTimeSenconds = 0
                content = null
            }
        } else {
            status = 0
            chatId = 0
            remainChangeCount = 0
            createTimeSenconds = 0
            content = null
        }
    }

    /**
     * Every status requires a positive chat id. A positive creation time is demanded only for a
     * succeeded reply, so waiting or failed replies pass with a zero time.
     */
    override fun assertSelfNonNull(): Boolean {
        return if (chatId <= 0L) false else {
            if(status == AIChatReplyStatus.REPLY_STATUS_SUCCEED && createTimeSenconds <= 0L) false
                else true
        }
    }

}
