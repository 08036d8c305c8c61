/*
 * Holds the end of a guessing round: the round's play identifier, the player whose round ended and
 * the last question. All are stored as given with no checks, so any reference may be null.
 */
package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

public final class GuessWordRoundFinishParam {

    // 消息序列号
    public final String playId;
    // 游戏选手用户
    public final BaseUserEntity actor;
    // 游戏最后题目
    public final GuessWordGameSubjectDetailEntity lastSubject;

    /**
     * 猜词轮次结束参数
     *
     * @param playId      消息序列号(同轮次)
     * @param actor       游戏选手用户
     * @param lastSubject 游戏最后题目
     */
    public GuessWordRoundFinishParam(String playId, BaseUserEntity actor, GuessWordGameSubjectDetailEntity lastSubject) {
        this.playId = playId;
        this.actor = actor;
        this.lastSubject = lastSubject;
    }
}
