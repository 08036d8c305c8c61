/*
 * Declares event hooks for the guess-draw room lifecycle: entering and quitting the room, taking
 * and leaving a seat, and starting, preparing and ending a play. It also declares a query for the
 * current member entity. Each event carries the room class and room status ints, and every event
 * except eventEnterRoom also carries a playId. Implementers receive plain values, and no state is
 * shared through this interface.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

import com.pelnoren.chunk.branch.BranchConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface GuessDrawBranchLogSubscriber {

    /**
     * Unlike the other events, theme comes before rootId here; both are String?, so swapped
     * arguments still compile.
     */
    fun eventEnterRoom(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.ChatEnterRoomSourceDef source: String?, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int,
                       playNumber: Int, theme: String?, rootId: String?)

    fun eventRoomQuit(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int,
                      rootId: String?, theme: String?, quitReason: Int)

    fun eventSeatOn(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int, rootId: String?, theme: String?)

    fun eventSeatOff(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int, rootId: String?,
                     theme: String?, offReason: Int, score: Int)

    fun eventPlayStart(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int, rootId: String?)

    fun eventPlayEnd(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int, rootId: String?,
                     endReason: Int, result: String?)

    fun eventPreparation(@BranchConfig.ChatRoomClassDef roomClass: Int, @BranchConfig.GuessDrawRoomStatusDef roomStatus: Int, playId: String?, playNumber: Int, rootId: String?)

    /**
     * The result is nullable, so every caller needs a branch for a missing member.
     */
    fun queryMemberEntity(): VoiceChatRoomMemberEntity?
}
