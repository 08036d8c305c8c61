package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;

/**
 * 自定义布局，从右侧水平滑入、向左滑出。
 */
public class CustomHorizontalConfig extends ImmersiveTypeConfig {

    public CustomHorizontalConfig() {
        setAnimation(ANIMATION_HORIZONTAL).setDuration(5000L);
    }
}
