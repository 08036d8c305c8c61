/*
 * Receives each red packet animation id when it is due to play.
 */
package com.pelnoren.chunk.controller.activity.room.observable

interface RedPacketSubscriber {
    fun onNextRedPacketAnimation(animationId: Int)
}
