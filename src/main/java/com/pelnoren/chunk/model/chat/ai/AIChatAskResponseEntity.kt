/*
 * Holds the server's answer to a submitted question. The chat id and creation time come from a
 * nested "chat" object, while kd and the remaining free count are read from the top level. The
 * constructor fills every field through initSelf, and assertSelfNonNull accepts the entity only
 * when both the chat id and the creation time are positive.
 */
package com.pelnoren.chunk.model.chat.ai

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * @className AIChatAskResponseEntity
 *
 * 送Q结果;
 *
 * @packageName com.pelnoren.chunk.model.chat.ai
 *
 */
class AIChatAskResponseEntity(json: JSONObject?) : IEntity {
    var chatId                      = 0L        ;private set;
    var kd                          = 0L        ;private set;
    var createTimeSeconds           = 0L        ;private set           
    var leftFreeTimes               = 0         ;private set
    
    init {
        initSelf(json)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(json: JSONObject?) {
        if(json != null) {
            val chat = json.optJSONObject("chat")
            if(chat != null) {
                chatId = chat.optLong("chatId")
                createTimeSeconds = chat.optLong("createTime")
            } else {
                chatId = 0
                createTimeSeconds = 0
            }

            kd = json.optLong("kd")
            leftFreeTimes = json.optInt("leftFreeTimes")
        } else {
            chatId = 0
            createTimeSeconds = 0
            kd = 0
            leftFreeTimes = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return chatId > 0L && createTimeSeconds > 0L
    }
}
