/*
 * Subscription handle for a canvas's readable subscribers. It counts as unsubscribed once the
 * subscriber is absent from that canvas's mReadSubscribers, and unsubscribing removes it from that
 * collection.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleReadableSubscriber

/**
 * 画布模块可读事件订阅对象
 */
class ReadSubscriptionImpl constructor(
    module: CanvasModule,
    s: CanvasModuleReadableSubscriber
) :
    SubscriptionImpl<CanvasModule, CanvasModuleReadableSubscriber>(
        module,
        s
    ) {

    override fun isUnsubscribed(
        observer: CanvasModule,
        subscriber: CanvasModuleReadableSubscriber
    ): Boolean {
        return !observer.mReadSubscribers.contains(subscriber)
    }

    override fun unsubscribe(
        observer: CanvasModule,
        subscriber: CanvasModuleReadableSubscriber
    ) {
        observer.mReadSubscribers.remove(subscriber)
    }
}
