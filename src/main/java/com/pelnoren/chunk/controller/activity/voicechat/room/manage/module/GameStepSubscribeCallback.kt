package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawGameStepSubscriber

/**
 * Lets a caller receive a guess-draw step subscriber when subscribing.
 */
interface GameStepSubscribeCallback {

    fun callbackBySubscribe(subscriber: GuessDrawGameStepSubscriber)

}
