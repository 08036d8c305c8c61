/*
 * Supplies the current user's id and VIP availability by reading them from the BaseUserConfig
 * singleton on every call, so no value is cached in this class.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider

internal class FlashDuetUserStatusProvider : UserStatusProvider {

    override fun userId(): Int {
        return BaseUserConfig.ins().userIdInt
    }

    override fun isVipAvailable(): Boolean {
        return BaseUserConfig.ins().isVipAvailable
    }

}
