package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;

/**
 * 自定义布局，无进出场动画。
 */
public class CustomNoneAnimationConfig extends ImmersiveTypeConfig {

    public CustomNoneAnimationConfig() {
        setAnimation(ANIMATION_NONE).setDuration(5000L);
    }
}
