/*
 * Declares the hooks a game mode supplies to the room: checking a speech recognition result for a
 * language, filtering a member chat message into an optional Runnable, saying whether the game
 * starts automatically, and saying which room identities use voice recognition.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import android.content.res.Resources

import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity

/**
 * description: 游戏模块抽象类
 */
abstract class AbsGameModel {

    protected abstract fun checkRecognitionResult(@VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, content: String?);

    protected abstract fun filterMemberChatMessage(mResources: Resources, isSenderInSeat: Boolean, message: MemberChatMessage): Runnable?

    abstract fun isAutoStartGame(): Boolean

    abstract fun isVoiceRecognitionIdentity(@VoiceChatRoomIdentity identity: Int): Boolean

}
