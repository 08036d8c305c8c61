/*
 * Describes the waiting phase before a guessing round starts. A Builder gathers the player, the
 * scheduled start time, how the previous round ended and who played it. Optional setters add
 * decoration and pendant data. build(nowMillis) turns the absolute start time into a countdown
 * relative to the caller's clock.
 */
package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;

public final class GuessWordRoundPreparingParam {

    // 消息序列号(同轮次)
    public final String playId;
    // 游戏选手用户
    public final BaseUserEntity actor;
    // 是否显示动态装扮
    public final boolean showDressInfo;
    // 动态装扮
    public final DressInfo actorEffect;
    // 挂件地址
    public final String pendantUrl;
    // 轮次开始时间戳
    public final long roundStartTimeMillis;
    // 轮次开始倒计时毫秒数
    public final long roundStartCountdownTimeMillis;
    // 上轮结束原因
    public final int preRoundFinishReason;
    // 上轮游戏选手
    public final BaseUserEntity preActor;

    /**
     * Public, so callers can skip build and pass a builder directly; the result is the same.
     */
    public GuessWordRoundPreparingParam(Builder builder, long nowMillis) {
        this.playId = builder.playId;
        this.actor = builder.actor;
        this.showDressInfo = builder.showDressInfo;
        this.actorEffect = builder.actorEffect;
        this.pendantUrl = builder.pendantUrl;
        this.roundStartTimeMillis = builder.roundStartTimeMillis;
        // For example, start 100000 with now 97000 gives 3000; a start already past gives a
        // negative countdown.
        this.roundStartCountdownTimeMillis = builder.roundStartTimeMillis - nowMillis;
        this.preRoundFinishReason = builder.preRoundFinishReason;
        this.preActor = builder.preActor;
    }

    public static final class Builder {
        public final String playId;
        public final BaseUserEntity actor;
        /**
         * Private, so they are set only together through setActorEffect and stay false/null if it
         * is never called.
         */
        private boolean showDressInfo;
        private DressInfo actorEffect;
        /**
         * Public and non-final, so it can also be assigned directly instead of through
         * setPendantUrl.
         */
        public String pendantUrl;
        public final long roundStartTimeMillis;
        public final int preRoundFinishReason;
        public final BaseUserEntity preActor;

        public Builder(String playId, BaseUserEntity actor, long roundStartTimeMillis, int preRoundFinishReason, BaseUserEntity preActor) {
            this.playId = playId;
            this.actor = actor;
            this.roundStartTimeMillis = roundStartTimeMillis;
            this.preRoundFinishReason = preRoundFinishReason;
            this.preActor = preActor;
        }

        public Builder setActorEffect(boolean showDressInfo, DressInfo actorEffect) {
            this.showDressInfo = showDressInfo;
            this.actorEffect = actorEffect;
            return this;
        }

        public Builder setPendantUrl(String pendantUrl) {
            this.pendantUrl = pendantUrl;
            return this;
        }

        public GuessWordRoundPreparingParam build(long nowMillis) {
            return new GuessWordRoundPreparingParam(this, nowMillis);
        }
    }
}
