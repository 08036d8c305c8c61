/*
 * Resource manager for chat animations that stores finished files under a fixed chat root and
 * downloads in progress under a separate temp root.
 */
package com.pelnoren.chunk.model.animation

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig

class ChatAnimationManagerV2 : BaseResourceManager() {
    override fun provideResourceRootPath() = SDCardConfig.ANIMATION_CHAT_ROOT_V2

    override fun provideResourceTempRootPath(resourceId: String) = SDCardConfig.ANIMATION_CHAT_ROOT_V2_TEMP
}
