/*
 * Declares the callbacks a guess-word game holder uses to report outward: network loss, the user
 * no longer belonging on a seat or in the room, game phase commands and states, taps on seats,
 * members and invite, typed answers, and changes to the user's own actor status.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

/**
 * Waiting and none are the only phase callbacks that carry bottomYInLayout; the seat and member
 * callbacks may deliver a null member, which implementers must handle.
 */
interface GuessWordGameHolderListener {

    /**
     * 您的网络出问题了
     */
    fun onDisconnected()

    /**
     * 你应该不在麦位上，不在语聊房中
     */
    fun onSelfShouldNotInRoom()

    /**
     * 收到 游戏准备中 指令
     */
    fun onReceivedGamePreparing()

    /**
     * 收到 游戏结束 指令
     */
    fun onReceivedGameFinished()

    /**
     * 猜词游戏开始中
     */
    fun onGuessWordGameStaring()

    /**
     * 猜词游戏等待中
     */
    fun onGuessWordGameWaiting(bottomYInLayout: Int)

    /**
     * 猜词游戏未开始
     */
    fun onGuessWordGameNone(bottomYInLayout: Int)

    /**
     * 猜词游戏进行中
     */
    fun onGuessWordGameGaming()

    /**
     * 提示用户加入游戏
     */
    fun onShouldHintUserJoinGame()

    /**
     * 点击麦位
     */
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

    /**
     * 点击邀请
     */
    fun onInviteClick()

    /**
     * 点击成员
     */
    fun onMemberClicked(member: VoiceChatRoomMemberEntity?)

    /**
     * 收到用户的文字答案
     */
    fun onGuessWordGameTextAnswered(userId: Int, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean)

    /**
     * 自己的表演者身份变化
     */
    fun onSelfActorStatusChanged(isActor: Boolean)

    /**
     * 打开视频引导
     */
    fun onGuessWordOpenVideoGuide()
}
