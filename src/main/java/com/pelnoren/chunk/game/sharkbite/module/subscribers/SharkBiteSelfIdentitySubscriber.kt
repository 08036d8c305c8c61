/*
 * Notifies the local player's seating status with an optional seat, and separately whether the
 * player is obsoleted.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

/**
 * @desc 自己的是否入座或者是否失效的状态变化时通知接口
 */
interface SharkBiteSelfIdentitySubscriber {
    fun onSelfIdentifyChanged(inSeat: Boolean, seat: SharkBiteSeatEntity?)
    fun onSelfObsolescenceChanged(isObsoleted: Boolean)
}
