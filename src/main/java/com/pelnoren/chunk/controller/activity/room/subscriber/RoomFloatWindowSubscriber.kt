/*
 * Ties a subscription to a float window manager's registration of one observable, holding both
 * through weak references only. The subscription counts as ended once either referent is collected
 * or the manager no longer reports the observable. Unsubscribing removes the observable only while
 * both are reachable, then clears both references, so repeated calls do nothing.
 */
package com.pelnoren.chunk.controller.activity.room.subscriber

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable

import java.lang.ref.WeakReference

/**
 * 浮窗订阅者，订阅浮窗管理工具关于浮窗状态的改变
 */
class RoomFloatWindowSubscriber(roomFloatWindowManager: RoomFloatWindowManager, roomFloatWindowObservable: RoomFloatWindowObservable) : Subscription {
    private val roomFloatWindowManagerRef: WeakReference<RoomFloatWindowManager> = WeakReference(roomFloatWindowManager)
    private val roomFloatWindowObservableRef: WeakReference<RoomFloatWindowObservable> = WeakReference(roomFloatWindowObservable)
    override fun isUnsubscribed(): Boolean {
        val roomFloatWindowManager = roomFloatWindowManagerRef.get()
        val roomFloatWindowObservable = roomFloatWindowObservableRef.get()
        return roomFloatWindowManager == null || roomFloatWindowObservable == null || !roomFloatWindowManager.hasObservable(roomFloatWindowObservable)
    }

    override fun unsubscribe() {
        val roomFloatWindowManager = roomFloatWindowManagerRef.get()
        val roomFloatWindowObservable = roomFloatWindowObservableRef.get()
        if (roomFloatWindowManager != null && roomFloatWindowObservable != null) {
            roomFloatWindowManager.removeObservable(roomFloatWindowObservable)
        }
        // Clearing here also makes isUnsubscribed return true from now on.
        roomFloatWindowManagerRef.clear()
        roomFloatWindowObservableRef.clear()
    }
}
