package com.pelnoren.chunk.controller.activity.chat.detail.holder;

/**
 * 控制语音聊天邀请型聊天室是否允许显示有效聊天引导功能
 */

public interface VoiceChatInviteImmersiveHintDependency {
    /**
     * 是否显示引导
     * @return true:可显示；false:不能显示
     */
    boolean shouldVoiceChatInviteShowImmersiveHint();
}
