/*
 * Points the base resource manager at the float effect root and temp paths from SDCardConfig. The
 * temp path is the same for every resourceId.
 */
package com.pelnoren.chunk.model.user.effect

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig

class FloatEffectResourceManager : BaseResourceManager() {
    override fun provideResourceRootPath(): String {
        return SDCardConfig.USER_PROFILE_FLOAT_EFFECT
    }

    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.USER_PROFILE_FLOAT_EFFECT_TEMP
    }
}
