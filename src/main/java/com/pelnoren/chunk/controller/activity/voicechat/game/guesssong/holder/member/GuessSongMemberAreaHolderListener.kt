/*
 * Declares the callbacks the guess-song member area uses to report game results, chat answers,
 * seat and member clicks, mic requests and view lifecycle events to its host. None of the methods
 * has a default body, so an implementer must supply every one.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam

import org.json.JSONArray

interface GuessSongMemberAreaHolderListener {
    fun onGuessSongResult(param: GuessSongGameOverParam)
    /**
     * The parameter order differs from the model's onChatAnswerPreNotify, where isPinyin comes
     * before the content. Here the time and content are nullable, while the model passes a
     * non-null time.
     */
    fun onReceivedChatMessageAnsweredParams(
        userId: Int,
        textAnswerTime: Long?,
        textAnswerContent: JSONArray?,
        isPinyin: Boolean
    )

    fun grabStartPlay()
    fun onReceivedOpenStyleDialog()
    fun onMemberClicked(member: VoiceChatRoomMemberEntity)
    fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
    fun requestChatRoomTurnMic()
    fun onMemberEscapeMidway()
    fun onViewCreated()
    fun onAnimEnd()
}
