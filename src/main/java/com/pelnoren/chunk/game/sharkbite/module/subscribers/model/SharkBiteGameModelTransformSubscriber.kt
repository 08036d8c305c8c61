/*
 * Separates operated from rotated transform updates, each passing a float array.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.model

/**
 * 3D模型旋转和操作回调。
 */
interface SharkBiteGameModelTransformSubscriber {
    fun onModelMatrixOperated(mm: FloatArray)
    fun onModelMatrixRotated(mm: FloatArray)
}
