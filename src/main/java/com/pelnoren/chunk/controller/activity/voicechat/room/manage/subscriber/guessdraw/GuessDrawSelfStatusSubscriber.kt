/*
 * Reports changes to the local player. A role or word change carries a reason constant and both
 * the previous and the new real role, display role and word, so listeners can compare them without
 * storing old values. A reconnect-allowed event gives the room, the former seat, the play and the
 * round. A call with no parameters asks listeners to clear the invite-on-seat tips.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity

interface GuessDrawSelfStatusSubscriber {

    /**
     * 自己身份变化
     * @param seatPlayStatus 玩家状态 可空
     * @param word  词语 可空
     */
    fun onSelfRoleOrWordChanged(@GuessDrawConfig.SelfStatusChangeReason reason: Int,
                                preReallyRole: String,
                                preGameDisplayRole: String,
                                preWord: GuessDrawWordEntity?,
                                reallyRole: String,
                                gameDisplayRole: String,
                                seatPlayStatus: GuessDrawPlayersEntity?,
                                word: GuessDrawWordEntity?)

    /**
     * 重连允许
     * @param roomId 房间标识
     * @param offlineSeatNo 断线前座位号
     * @param playId 对局标识
     * @param roundNo 回合
     */
    fun onSelfOfflineReconnectedAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int)


    fun clearInviteRoomOnSeatTips()
}
