package com.pelnoren.chunk.app.tools.hint.immersive.custom;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveTypeConfig;

/**
 * 私聊消息提醒：自定义布局，从顶部滑入。
 */
public class PrivateChatConfig extends ImmersiveTypeConfig {

    public PrivateChatConfig() {
        setDuration(5000L);
    }
}
