package com.pelnoren.chunk.controller.activity.flashroom.duet.provider

/**
 * 提供一些用户状态信息的功能类
 */
interface UserStatusProvider {
    /**
     * 是否是 VIP
     */
    fun isVipAvailable(): Boolean
    /**
     * 当前用户id
     */
    fun userId(): Int
}
