/*
 * Listener contract for the local player's outed-player data; both callbacks accept a null entity.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity

/**
 * @desc 出局数据变化接口
 */
interface SharkBiteSelfGameDataSubscriber {
    fun onSelfOutPlayerDataChanged(outedPlayerEntity: SharkBiteOutedPlayerEntity?)

    // 接收到自己出局的消息
    fun onReceivedSelfOuted(outedPlayerEntity: SharkBiteOutedPlayerEntity?)
}
