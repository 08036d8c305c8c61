/*
 * Supplies the folders for one bubble effect to the resource manager base class. Dialogues use the
 * big-effect folder plus the effect index and a side subfolder. All other bubbles use the
 * small-effect folder plus the index.
 */
package com.pelnoren.chunk.model.bubble

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig
import java.io.File

/**
 * 聊天气泡动效资源管理器
 */
class ChatBubbleEffectManager(private val isDialogue: Boolean, private val isSend: Boolean,
                              private val effectIndex: Int) : BaseResourceManager()
{

    override fun provideResourceRootPath(): String
    {
        return if (isDialogue)
        {
            // Sent gives "r" and received gives "s"; e.g. index 2, sent, gives
            // CHAT_BUBBLE_EFFECT_BIG + "2/r/" on Android.
            if (isSend)
            {
                SDCardConfig.CHAT_BUBBLE_EFFECT_BIG + effectIndex + File.separator + "r" + File.separator
            } else
            {
                SDCardConfig.CHAT_BUBBLE_EFFECT_BIG + effectIndex + File.separator + "s" + File.separator
            }
        } else
        {
            SDCardConfig.CHAT_BUBBLE_EFFECT_SMALL + effectIndex + File.separator
        }
    }

    /**
     * resourceId is ignored, so every effect shares one temp folder.
     */
    override fun provideResourceTempRootPath(resourceId: String): String
    {
        return SDCardConfig.CHAT_BUBBLE_TEMP
    }
}
