/*
 * RedPacketManager reports queue heads, counts, countdowns and the user's own promo packet state
 * through this interface. Most callbacks come from its main-looper handler, but init, release and
 * large-packet notices call it on the caller's thread.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import com.pelnoren.chunk.model.room.RedPacketEntity

interface RedPacketSubscriber {

    fun onRedPacketQueueEmpty()

    fun onPromoRedPacketQueueEmpty()

    fun onRedPacketQueueTopChanged(redPacketEntity: RedPacketEntity, coldTime: Int, queueCount: Int)

    fun onRedPacketQueueTopTimeCountdownUpdated(coldTime: Int)

    fun onRedPacketQueueCountChanged(queueCount: Int)

    fun onReceivedLargeRedPackedAppeared(redPacketEntity: RedPacketEntity)

    /**推广红包*/
    fun onPromoRedPacketChanged(redPacketEntity: RedPacketEntity, coldTime: Long)

    fun onMyPromoRedPacketChanged(usable: Boolean, redPacketId: Long)

    fun onPromoRedPacketTimeCountdownUpdated(coldTime: Long, totalColdTime: Int)

}
