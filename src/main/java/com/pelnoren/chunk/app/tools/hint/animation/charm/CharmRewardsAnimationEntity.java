/*
 * Immutable holder that passes a Lottie animation config to the base class and keeps a charm count
 * alongside the list of level-and-charm rewards.
 */
package com.pelnoren.chunk.app.tools.hint.animation.charm;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.List;

public class CharmRewardsAnimationEntity extends AbsLottieAnimationEntity {

    private final long charmNum;
    private final List<LevelAndCharmRewardEntity> rewards;

    public CharmRewardsAnimationEntity(LottieAnimationConfig config,long charmNum, List<LevelAndCharmRewardEntity> rewards) {
        super(config);
        this.charmNum = charmNum;
        // The list reference is stored exactly as passed and null is not rejected, so changes the
        // caller makes to it later are seen through getRewards.
        this.rewards = rewards;
    }

    public long getCharmNum() {
        return charmNum;
    }

    public List<LevelAndCharmRewardEntity> getRewards() {
        return rewards;
    }
}
