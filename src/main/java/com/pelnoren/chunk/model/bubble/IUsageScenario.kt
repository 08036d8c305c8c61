/*
 * Source-retained annotation whose companion holds the string keys for each usage scenario; the
 * annotation itself is dropped at compile time, so only the constants reach runtime code.
 */
package com.pelnoren.chunk.model.bubble

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class IUsageScenario {
    companion object {
        const val USAGE_SCENARIO_ROOM = "room"//听歌房
        const val USAGE_SCENARIO_CHAT_ROOM = "chatRoom"//语音房
        const val USAGE_SCENARIO_FLASH_CHAT_ROOM = "flashChat"//极速语音房
        const val USAGE_SCENARIO_GRAB_ROOM = "grabRoom"//抢玩
        const val USAGE_SCENARIO_PRIVATE_CHAT = "private_chat"//私聊
        const val USAGE_SCENARIO_PREVIEW = "preview"//预览
    }
}
