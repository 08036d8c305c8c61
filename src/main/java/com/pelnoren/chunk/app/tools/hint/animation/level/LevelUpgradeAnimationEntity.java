/*
 * Binds a level-upgrade config, passed to the base class, to the level-up notification being
 * animated. Because the constructor takes only LevelUpgradeAnimationConfig, no other config kind
 * can reach this entity.
 */
package com.pelnoren.chunk.app.tools.hint.animation.level;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;

public class LevelUpgradeAnimationEntity extends AbsLottieAnimationEntity {

    private final LevelUpNotificationEntity notification;

    public LevelUpgradeAnimationEntity(LevelUpgradeAnimationConfig config, LevelUpNotificationEntity notification) {
        super(config);
        this.notification = notification;
    }

    public LevelUpNotificationEntity getNotification() {
        return notification;
    }

}
