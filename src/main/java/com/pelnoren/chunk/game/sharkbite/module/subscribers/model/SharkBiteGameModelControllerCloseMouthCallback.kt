/*
 * Single callback invoked once the shark's close-mouth operation finishes.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.model

/**
 * 鲨鱼闭嘴操作回调。
 */
interface SharkBiteGameModelControllerCloseMouthCallback {
    fun onMouseClosed()
}
