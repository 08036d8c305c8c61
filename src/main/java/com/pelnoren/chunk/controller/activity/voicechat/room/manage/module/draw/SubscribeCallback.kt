/*
 * Callback with one onSubscribe overload for each subscriber kind, chosen at compile time by the
 * argument's declared type, so readable and writeable subscriptions are reported through separate
 * methods.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw

import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleReadableSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.canvas.CanvasModuleWriteableSubscriber

/**
 * 订阅者订阅画布可读事件通知回调
 * 当CanvasModule订阅改变时，通知外部订阅
 * @see CanvasModuleWriteableSubscriber 写数据订阅事件被通知
 * @see CanvasModuleReadableSubscriber 读数据订阅事件被通知
 */
interface SubscribeCallback {

    fun onSubscribe(s: CanvasModuleReadableSubscriber)

    fun onSubscribe(s: CanvasModuleWriteableSubscriber)
}
