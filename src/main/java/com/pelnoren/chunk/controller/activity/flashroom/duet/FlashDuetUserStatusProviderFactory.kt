/*
 * Works as a function that returns a new FlashDuetUserStatusProvider on every call; the object
 * itself holds no state.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.provider.UserStatusProvider

internal object FlashDuetUserStatusProviderFactory : () -> UserStatusProvider {

    override fun invoke(): UserStatusProvider {
        return FlashDuetUserStatusProvider()
    }

}
