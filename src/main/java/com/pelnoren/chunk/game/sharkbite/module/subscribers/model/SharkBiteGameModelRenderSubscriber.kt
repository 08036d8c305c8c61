/*
 * Render-side listener for the shark model. It covers updates to the model's float array and
 * requests to sync it to the server, per-tooth state syncs, and remote rotate instructions. It
 * also covers teeth resets and mouth closing with the outed player.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.model

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity

/**
 * 3D模型Matrix变化以及牙齿状态变化。
 */
interface SharkBiteGameModelRenderSubscriber {
    fun onModelMatrixShouldSyncToServer(roomId: String, playId: String, mm: FloatArray)
    fun onModelMatrixUpdated(mm: FloatArray)
    /**
     * The state takes a SharkBiteConfig.SharkModel.SharkToothState value.
     */
    fun onToothStateSynced(toothIndex: Int, @SharkBiteConfig.SharkModel.SharkToothState state: Int)
    fun onReceivedRemoteModelRotateInstruction(rotateX: Float, rotateY: Float)
    /**
     * A null index array is allowed.
     */
    fun onTeethReset(unavailableToothIndices: IntArray?)
    fun onSharkMouthClosed(
        outedPlayer: SharkBiteOutedPlayerEntity?,
        isSelf: Boolean,
        @SharkBiteConfig.SharkModel.SharkToothState teethState: IntArray
    )
}
