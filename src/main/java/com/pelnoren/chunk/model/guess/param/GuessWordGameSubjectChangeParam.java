/*
 * Immutable snapshot of one question change in the word-guessing game, built only through the
 * nested Builder. The Builder's constructor takes the fixed facts: the new and previous question,
 * the answerer and the score changes. Then either setVoiceAnswered or setInputTextAnswered records
 * how the previous question was answered. Finally build(nowMillis) copies everything and derives
 * the countdown and the duration from the caller's clock value. Object fields are shared by
 * reference between the Builder and every object it builds.
 */
package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;

public final class GuessWordGameSubjectChangeParam {

    // 是否自己为选手
    public final boolean isSelfActor;
    // 游戏当前题目
    public final GuessWordGameSubjectDetailEntity subject;
    // 当前题目开始时间戳
    public final long subjectStartTimeMillis;
    // 当前题目结束时间戳
    public final long subjectEndTimeMillis;
    // 当前题目结束倒计时
    public final long subjectCountdownTimeMillis;
    // 当前题目时长
    public final long subjectDurationTimeMillis;
    // 前一题目
    public final GuessWordSubjectEntity preSubject;
    // 前一题目是否被自己解答
    public final boolean isSelfAnswered;
    // 切题原因
    public final int subjectChangeReason;
    // 解答用户ID
    public final int answererUserId;
    // 解答用户
    public final VoiceChatRoomMemberEntity answerer;
    // 选手积分变更
    public final int actorScoreOffset;
    // 解答用户积分变更
    public final int answererScoreOffset;
    // 是否文字回答
    public final boolean isTextInputAnswered;
    // 文字回答时间戳
    public final long textAnswerTime;
    // 文字回答内容
    public final String textAnswerContent;
    // 是否为拼音
    public final boolean isPinyin;

    /**
     * Private, so instances come only from Builder.build; nowMillis is used only for the
     * countdown, so the same builder built at two different times gives two different countdowns.
     */
    private GuessWordGameSubjectChangeParam(Builder builder, long nowMillis) {
        isSelfActor = builder.isSelfActor;
        subject = builder.subject;
        subjectStartTimeMillis = builder.subjectStartTimeMillis;
        subjectEndTimeMillis = builder.subjectEndTimeMillis;
        // Time left measured from the caller's clock. For example, end 90000 and now 75000 gives
        // 15000; once now passes the end the value goes negative, since nothing clamps it.
        subjectCountdownTimeMillis = subjectEndTimeMillis - nowMillis;
        // Length of the question, independent of the clock: start 30000 and end 90000 gives 60000.
        subjectDurationTimeMillis = subjectEndTimeMillis - subjectStartTimeMillis;
        preSubject = builder.preSubject;
        isSelfAnswered = builder.isSelfAnswered;
        subjectChangeReason = builder.subjectChangeReason;
        answererUserId = builder.answererUserId;
        answerer = builder.answerer;
        actorScoreOffset = builder.actorScoreOffset;
        answererScoreOffset = builder.answererScoreOffset;
        isTextInputAnswered = builder.isTextInputAnswered;
        textAnswerTime = builder.textAnswerTime;
        textAnswerContent = builder.textAnswerContent;
        isPinyin = builder.isPinyin;
    }

    /**
     * If neither answer setter is called, the four answer-mode fields keep Java defaults (false,
     * 0, null, false), the same values setVoiceAnswered writes.
     */
    public static final class Builder {

        public final boolean isSelfActor;
        public final GuessWordGameSubjectDetailEntity subject;
        public final long subjectStartTimeMillis;
        public final long subjectEndTimeMillis;
        public final GuessWordSubjectEntity preSubject;
        public final boolean isSelfAnswered;
        public final int subjectChangeReason;
        public final int answererUserId;
        public final VoiceChatRoomMemberEntity answerer;
        public final int actorScoreOffset;
        public final int answererScoreOffset;
        public boolean isTextInputAnswered;
        private long textAnswerTime;
        public String textAnswerContent;
        public boolean isPinyin;

        /**
         * Parameter order differs from field order: answererScoreOffset comes before
         * actorScoreOffset, so swapped arguments at a call site silently swap the two score
         * changes.
         */
        public Builder(boolean isSelfActor, GuessWordGameSubjectDetailEntity subject, long subjectStartTimeMillis,
                       long subjectEndTimeMillis, GuessWordSubjectEntity preSubject, boolean isSelfAnswered,
                       int subjectChangeReason, int answererUserId, VoiceChatRoomMemberEntity answerer,
                       int answererScoreOffset, int actorScoreOffset) {
            this.isSelfActor = isSelfActor;
            this.subject = subject;
            this.subjectStartTimeMillis = subjectStartTimeMillis;
            this.subjectEndTimeMillis = subjectEndTimeMillis;
            this.preSubject = preSubject;
            this.isSelfAnswered = isSelfAnswered;
            this.subjectChangeReason = subjectChangeReason;
            this.answererUserId = answererUserId;
            this.answerer = answerer;
            this.actorScoreOffset = actorScoreOffset;
            this.answererScoreOffset = answererScoreOffset;
        }

        /**
         * Clears every text-answer field, so calling it after setInputTextAnswered undoes that
         * call; whichever of the two setters runs last wins.
         */
        public Builder setVoiceAnswered() {
            isTextInputAnswered = false;
            textAnswerTime = 0;
            textAnswerContent = null;
            isPinyin = false;
            return this;
        }

        public Builder setInputTextAnswered(long answerTime, String answerContent, boolean isPinyin) {
            isTextInputAnswered = true;
            textAnswerTime = answerTime;
            textAnswerContent = answerContent;
            this.isPinyin = isPinyin;
            return this;
        }

        /**
         * Can be called repeatedly, and each call captures the builder's state at that moment.
         */
        public GuessWordGameSubjectChangeParam build(long nowMillis) {
            return new GuessWordGameSubjectChangeParam(this, nowMillis);
        }
    }
}
