package com.pelnoren.chunk.controller.activity.chat;

/**
 * 聊天界面底部编辑栏选择输入的类型 打字 表情 ，扩展栏
 */
public enum ESendEditInputType
{
    /**
     * Keyboard text input.
     */
    TEXT,//文字，键盘
    EMOJI,//表情
    /**
     * Extension panel.
     */
    EXT;//扩展栏
}
