package com.pelnoren.chunk.app.im.chat;

/**
 * 聊天会话
 */
public interface AbsConversation<Target, MessageSender> {

    /**
     * 恢复订阅的未读信息数量
     */
    void resumeUnreadCount();

    /**
     * 暂停订阅的未读信息数量
     */
    void pauseUnreadCount();

    /**
     * 获取消息会话的目标用户
     *
     * @return 目标用户信息
     */
    Target getTarget();

    /**
     * 获取消息发送器
     *
     * @return 消息发送器
     */
    MessageSender messageSender();
}
