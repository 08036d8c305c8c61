/*
 * Forwards group chat messages and emote messages to model._messageSender as codes 33 and 38,
 * passing each possibly null message as the object argument. Every other callback keeps the
 * behavior inherited from FlashRoomMessageModuleSubscriberImpl.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber.FlashRoomMessageModuleSubscriberImpl

class MessageSubscriber(private val model: FlashDuetRoomModel) : FlashRoomMessageModuleSubscriberImpl() {

    override fun onGroupChatMessage(message: AbsRoomChatMessage<*>?) {
        model._messageSender.s(33, message)
    }

    override fun onReceiveEmoteMessage(message: VoiceRoomChatEmoteMessage?) {
        model._messageSender.s(38, message)
    }

}
