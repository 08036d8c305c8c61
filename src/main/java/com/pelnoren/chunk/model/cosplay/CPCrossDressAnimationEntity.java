/*
 * Immutable holder that pairs an animation asset with a gender value and a layer index;
 * CPCrossDressDrawEntity keeps one for each side.
 */
package com.pelnoren.chunk.model.cosplay;

import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;

public final class CPCrossDressAnimationEntity {
    public final int gender;
    public final BaseAssistInfo animation;
    public final int layer;

    public CPCrossDressAnimationEntity(int gender, BaseAssistInfo animation, int layer) {
        this.gender = gender;
        this.animation = animation;
        this.layer = layer;
    }
}
