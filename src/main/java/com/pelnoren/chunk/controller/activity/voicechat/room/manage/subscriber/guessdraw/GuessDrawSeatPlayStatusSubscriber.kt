/*
 * A single callback passes the whole array of seat play states on each change, rather than one
 * seat at a time.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

interface GuessDrawSeatPlayStatusSubscriber {


    /**
     * 座位状态改变
     * @param seatPlayStates 座位状态
     */
    fun onSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity>)
}
