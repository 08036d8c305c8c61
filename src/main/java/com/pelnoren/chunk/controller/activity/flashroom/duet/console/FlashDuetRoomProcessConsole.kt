/*
 * Song-progress contract for a duet room: subscribe to process events, read the current
 * accompaniment, which may be null, and request skip().
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomProcessSubscriber
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

interface FlashDuetRoomProcessConsole {

    fun subscribe(subscriber: FlashDuetRoomProcessSubscriber?): Subscription?

    fun provideCurrentAccompany(): FlashDuetAccompanyEntity?

    fun skip()

}
