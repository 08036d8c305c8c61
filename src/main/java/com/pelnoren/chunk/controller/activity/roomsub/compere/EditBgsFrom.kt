/*
 * Defines the runtime-retained annotation and the int values that tell the background-sound editor
 * which kind of room opened it.
 */
package com.pelnoren.chunk.controller.activity.roomsub.compere

/**
 * 进入背景音编辑页的来源
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class EditBgsFrom {
    companion object {
        /**编辑背景音来源：普通房间*/
        const val FROM_NORMAL_ROOM = 0

        /**编辑背景音来源：语音聊天房*/
        const val FROM_VOICE_CHAT_ROOM = 1
    }
}
