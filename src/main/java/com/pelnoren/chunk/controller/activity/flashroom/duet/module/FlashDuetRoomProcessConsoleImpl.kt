/*
 * Forwards room-process requests (subscribing, reading the current accompaniment, skipping) to a
 * FlashDuetProcessModule held only through a weak reference, so this console does not keep the
 * module alive. Once the module has been collected, every call does nothing and the nullable
 * results come back null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomProcessConsole
import com.pelnoren.chunk.controller.activity.flashroom.duet.subscriber.FlashDuetRoomProcessSubscriber
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

import java.lang.ref.WeakReference

internal class FlashDuetRoomProcessConsoleImpl(module: FlashDuetProcessModule) :
    FlashDuetRoomProcessConsole {

    private val moduleRef = WeakReference(module)

    override fun subscribe(subscriber: FlashDuetRoomProcessSubscriber?): Subscription? {
        return moduleRef.get()?.subscribe(subscriber)
    }

    override fun provideCurrentAccompany(): FlashDuetAccompanyEntity? {
        return moduleRef.get()?.provideCurrentAccompany()
    }

    override fun skip() {
        moduleRef.get()?.skip()
    }
}
