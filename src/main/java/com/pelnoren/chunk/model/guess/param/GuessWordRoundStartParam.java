/*
 * Describes a guessing round that has begun, including its first question. The Builder takes the
 * player, the round end time, the question window and how the previous round ended. Optional
 * setters add decoration and pendant data. build(nowMillis) derives two countdowns (round and
 * question) and the question duration from those absolute times, so both countdowns use the same
 * clock reading.
 */
package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;

public final class GuessWordRoundStartParam {
    // 消息序列号(同轮次)
    public final String playId;
    // 游戏选手用户
    public final BaseUserEntity actor;
    // 是否自己选手
    public final boolean isSelfActor;
    // 是否显示动态装扮
    public final boolean showDressInfo;
    // 动态装扮
    public final DressInfo actorEffect;
    // 挂件地址
    public final String pendantUrl;
    // 轮次结束时间戳
    public final long roundEndTimeMillis;
    // 轮次结束倒计时
    public final long roundFinishCountdownTimeMillis;
    // 游戏当前题目
    public final GuessWordGameSubjectDetailEntity subject;
    // 当前题目开始时间戳
    public final long subjectStartTimeMillis;
    // 当前题目结束时间戳
    public final long subjectEndTimeMillis;
    // 时间长度
    public final long subjectDurationTimeMillis;
    // 当前题目结束倒计时
    public final long subjectFinishCountdownTimeMillis;
    // 上轮结束原因
    public final int preRoundFinishReason;

    /**
     * Builder fields named ...Ms are copied into ...Millis fields; both hold the same
     * epoch-millisecond values.
     */
    private GuessWordRoundStartParam(Builder builder, long nowMillis) {
        this.playId = builder.playId;
        this.actor = builder.actor;
        this.isSelfActor = builder.isSelfActor;
        this.showDressInfo = builder.showDressInfo;
        this.actorEffect = builder.actorEffect;
        this.pendantUrl = builder.pendantUrl;
        this.roundEndTimeMillis = builder.roundEndTimeMs;
        // Round end 180000 with now 120000 gives 60000; past the end it turns negative.
        this.roundFinishCountdownTimeMillis = builder.roundEndTimeMs - nowMillis;
        this.subject = builder.subject;
        this.subjectStartTimeMillis = builder.subjectStartTimeMillis;
        this.subjectEndTimeMillis = builder.subjectEndTimeMs;
        // Question start 120000 and end 150000 gives 30000, regardless of nowMillis.
        this.subjectDurationTimeMillis = builder.subjectEndTimeMs - builder.subjectStartTimeMillis;
        // With the numbers above, now 120000 leaves 30000 on the question and 60000 on the round,
        // so the question expires first.
        this.subjectFinishCountdownTimeMillis = builder.subjectEndTimeMs - nowMillis;
        this.preRoundFinishReason = builder.preRoundFinishReason;
    }

    public static final class Builder {
        public final String playId;
        public final BaseUserEntity actor;
        public final boolean isSelfActor;
        private DressInfo actorEffect;
        public String pendantUrl;
        public final long roundEndTimeMs;
        private boolean showDressInfo;
        public final GuessWordGameSubjectDetailEntity subject;
        public final long subjectStartTimeMillis;
        public final long subjectEndTimeMs;
        public final int preRoundFinishReason;

        /**
         * preRoundFinishReason comes before subject in the parameters but after it in the field
         * order; the three long parameters are easy to transpose because the compiler cannot tell
         * them apart.
         */
        public Builder(String playId, BaseUserEntity actor, boolean isSelfActor, long roundEndTimeMs, int preRoundFinishReason, GuessWordGameSubjectDetailEntity subject, long subjectStartTimeMillis, long subjectEndTimeMs) {
            this.playId = playId;
            this.actor = actor;
            this.isSelfActor = isSelfActor;
            this.roundEndTimeMs = roundEndTimeMs;
            this.subject = subject;
            this.subjectStartTimeMillis = subjectStartTimeMillis;
            this.subjectEndTimeMs = subjectEndTimeMs;
            this.preRoundFinishReason = preRoundFinishReason;
        }

        /**
         * Sets the flag and the decoration together; if this is never called, they stay false and
         * null.
         */
        public Builder setActorEffect(boolean showDressInfo, DressInfo actorEffect) {
            this.showDressInfo = showDressInfo;
            this.actorEffect = actorEffect;
            return this;
        }

        public Builder setPendant(String pendantUrl) {
            this.pendantUrl = pendantUrl;
            return this;
        }

        public GuessWordRoundStartParam build(long nowMillis) {
            return new GuessWordRoundStartParam(this, nowMillis);
        }
    }
}
