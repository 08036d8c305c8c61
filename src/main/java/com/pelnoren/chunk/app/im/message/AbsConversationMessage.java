/*
 * Extends room messages with a creation time. The time comes from the builder's send time or the
 * given createTime, and it stays 0 when the message is parsed from JSON. getCreateTime falls back
 * to the send time whenever the stored value is not positive. cloneTo copies the value, so clones
 * keep the same creation time.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsConversationMessage extends AbsRoomMessage {

    public AbsConversationMessage(int cmd, JSONObject json) throws JSONException {
        super(cmd, json);
    }

    public AbsConversationMessage(AbsRoomMessage.Builder builder, String conversationId, int conversationType) {
        super(builder, conversationId, conversationType);
        // The 0L field initializer has already run right after super(...), so this assignment is
        // not overwritten.
        this.mCreateTime = builder.sendTime;
    }

    /**
     * 以 createTime 同时作为发送时间和创建时间
     */
    public AbsConversationMessage(BaseUserEntity sender, String conversationId, long createTime,
                                  int conversationType) {
        super(sender, conversationId, null, null, null, createTime, conversationType);
        this.mCreateTime = createTime;
    }

    /**
     * 消息创建时间
     */
    private volatile long mCreateTime = 0L;

    public long getCreateTime() {
        return mCreateTime > 0 ? mCreateTime : getSendTime();
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    @Override
    protected void cloneTo(AbstractMessage clonedMessage) {
        super.cloneTo(clonedMessage);
        if (clonedMessage instanceof AbsConversationMessage) {
            ((AbsConversationMessage) clonedMessage).mCreateTime = mCreateTime;
        }
    }

}
