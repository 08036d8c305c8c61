/*
 * Callback for the end of a shark rotation, flagging whether it was cancelled.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.model

/**
 * 鲨鱼旋转操作回调。
 */
interface SharkBiteGameModelControllerRotateCallback {
    fun onRotateFinished(isCancel: Boolean)
}
