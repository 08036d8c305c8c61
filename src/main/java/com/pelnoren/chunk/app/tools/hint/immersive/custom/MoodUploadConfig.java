package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;

/**
 * 心情上传进度：自定义布局，从顶部滑入，展示时间较长。
 */
public class MoodUploadConfig extends ImmersiveTypeConfig {

    public MoodUploadConfig() {
        setDuration(5000L);
    }
}
