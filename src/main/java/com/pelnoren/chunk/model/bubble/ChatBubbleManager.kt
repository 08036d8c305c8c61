/*
 * Picks the folder for bubble images that the resource manager base class uses. Dialogue bubbles
 * get separate big folders for sent and received, others share one small folder, and all share one
 * temp folder.
 */
package com.pelnoren.chunk.model.bubble

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig

/**
 * 聊天文字气泡管理
 */
class ChatBubbleManager @JvmOverloads constructor(
    private val isDialogue: Boolean = true,
    private val isSend: Boolean = true
) : BaseResourceManager()
{

    override fun provideResourceRootPath(): String
    {
        return if (isDialogue)
        {
            if (isSend)
            {
                SDCardConfig.CHAT_BUBBLE_BIG_SEND
            } else
            {
                SDCardConfig.CHAT_BUBBLE_BIG_RECEIVE
            }
        } else
        {
            SDCardConfig.CHAT_BUBBLE_SMALL
        }
    }

    /**
     * resourceId is ignored.
     */
    override fun provideResourceTempRootPath(resourceId: String): String
    {
        return SDCardConfig.CHAT_BUBBLE_TEMP
    }
}
