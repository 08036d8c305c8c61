/*
 * Declares the callbacks a listener receives for the word-guessing game. They cover game
 * preparation and the preload of member dress info, the start countdown, round preparing, start
 * and finish with their countdowns, subject changes including the actor-mismatch case, game finish
 * and procedure timeout. They also report the local user's spoken or typed answers and spoken
 * keywords. The interface extends GameModelSubscriber, so implementers must also supply that
 * type's methods.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber;

import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam;
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam;
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;

import java.util.List;

/**
 * @describe 你画我猜模块订阅者
 */
public interface GuessWordGameModuleSubscriber extends GameModelSubscriber{

    void onGamePreparing(long gameTime);

    void onPreloadDressInfo(List<MemberPreloadDressInfo> preloadDressInfos);

    void onGameStartCountdownTimeUpdated(long countdown);

    void onRoundFinished(GuessWordRoundFinishParam finishParam);

    void onRoundPreparing(GuessWordRoundPreparingParam preparingEntity);

    void onRoundStarted(GuessWordRoundStartParam startEntity);

    void onRoundStartCountdownTimeUpdated(GuessWordRoundPreparingParam preparingEntity, long countdown);

    void onSubjectChanged(GuessWordGameSubjectChangeParam changeParam);

    void onSubjectChangedWithActorMismatched(GuessWordSubjectChangeWithActorMismatchParam mismatchParam);

    /**
     * subjectObject is typed Object, so a listener must check its runtime type before using it.
     */
    void onSubjectFinishCountdownTimeUpdated(Object subjectObject, long countdown);

    void onRoundFinishCountdownTimeUpdated(GuessWordRoundStartParam startParam, long countdown);

    void onGameFinished(GuessWordGameFinishedParam finishedParam);

    /**
     * pinyinAnswerEntity reuses the pinyin answer type that the recognition module builds for
     * pinyin-row matches. fuzzy and speaked are passed as separate flags alongside it.
     */
    void onSelfSaidAnswer(String memberId, String contentId, String content, int roundNum, int type, boolean speaked,
                          boolean fuzzy, GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswerEntity);

    void onSelfSaidKeyword(String memberId, String contentId, String content, int type, boolean gameOver);

    /**
     * Typed answers carry a long type, while spoken answers carry an int type.
     */
    void onSelfTextedAnswer(String memberId, String memberName, String contentId, long type, String content,
                            boolean identityCorrect, GuessSongSubjectAnswerEntity.PinyinAnswerEntity pinyinAnswerEntity);

    void onGameProcedureTimeout();
}
