/*
 * Ties a writeable canvas subscriber to its canvas module so the generic subscription base can
 * query and end it.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteableSubscriber

internal class WriteSubscriptionImpl(module: CanvasModule, s: CanvasModuleWriteableSubscriber) : SubscriptionImpl<CanvasModule, CanvasModuleWriteableSubscriber>(module, s) {

    override fun isUnsubscribed(observer: CanvasModule, subscriber: CanvasModuleWriteableSubscriber) : Boolean{
        // No flag is stored here; the subscription counts as ended whenever the module stops
        // treating this subscriber as writing.
        return !observer.isWriting(subscriber)
    }

    override fun unsubscribe(observer: CanvasModule, subscriber: CanvasModuleWriteableSubscriber) {
        observer.stopWrite(subscriber)
    }
}
