/*
 * Points the base resource manager at the profile background effect root and temp paths from
 * SDCardConfig. resourceId does not change the temp path.
 */
package com.pelnoren.chunk.model.user.effect

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig

class UserProfileBgEffectResourceManager : BaseResourceManager() {

    override fun provideResourceRootPath(): String {
        return SDCardConfig.USER_PROFILE_BG_EFFECT
    }

    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.USER_PROFILE_BG_EFFECT_TEMP
    }
}
