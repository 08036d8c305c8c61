/*
 * Pairs a question change with the data needed to show a player who differs from the one on
 * screen. It wraps an already built GuessWordGameSubjectChangeParam and adds the play identifier,
 * the player, the decoration, the pendant and the round countdown. The Builder collects these, and
 * build(nowMillis) derives the countdown.
 */
package com.pelnoren.chunk.model.guess.param;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;

public final class GuessWordSubjectChangeWithActorMismatchParam {

    // 游戏题目变化参数
    public final GuessWordGameSubjectChangeParam param;
    // 消息序列号
    public final String playId;
    // 游戏选手用户
    public final BaseUserEntity actor;
    // 是否显示动态装扮
    public final boolean showDressInfo;
    // 动态装扮
    public final DressInfo actorEffect;
    // 挂件地址
    public final String pendantUrl;
    // 是否自己选手
    public final boolean isSelfActor;
    // 轮次结束倒计时
    public final long roundCountdownTimeMillis;

    /**
     * The wrapped param must be non-null, because its isSelfActor is read here.
     */
    public GuessWordSubjectChangeWithActorMismatchParam(Builder builder, long nowMillis) {
        this.param = builder.param;
        this.playId = builder.playId;
        this.actor = builder.actor;
        this.showDressInfo = builder.showDressInfo;
        this.actorEffect = builder.actorEffect;
        this.pendantUrl = builder.pendantUrl;
        // Copied from the wrapped change, not supplied separately, so the two objects always agree
        // on this flag.
        this.isSelfActor = param.isSelfActor;
        // Round end 200000 with now 185000 gives 15000. This clock reading is separate from the
        // one used to build the wrapped param, so the two countdowns can drift apart.
        this.roundCountdownTimeMillis = builder.roundEndTimeMillis - nowMillis;
    }

    public static final class Builder {

        public final GuessWordGameSubjectChangeParam param;
        public final String playId;
        public final BaseUserEntity actor;
        public final long roundEndTimeMillis;
        private boolean showDressInfo;
        private DressInfo actorEffect;
        /**
         * Public and non-final, so it can be set directly as well as through setPendantUrl.
         */
        public String pendantUrl;


        public Builder(GuessWordGameSubjectChangeParam param, String playId, BaseUserEntity actor, long roundEndTimeMillis) {
            this.param = param;
            this.playId = playId;
            this.actor = actor;
            this.roundEndTimeMillis = roundEndTimeMillis;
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

        public GuessWordSubjectChangeWithActorMismatchParam build(long nowMillis) {
            return new GuessWordSubjectChangeWithActorMismatchParam(this, nowMillis);
        }
    }
}
