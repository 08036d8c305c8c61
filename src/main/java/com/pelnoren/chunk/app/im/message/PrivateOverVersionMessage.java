/*
 * Wraps a text message that is always marked with the not-supported receive icon, the TEXT content
 * type, an unread state and the system tag, whichever Builder constructor produced it. The msg id
 * is copied from the builder in the constructor itself.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public final class PrivateOverVersionMessage extends PrivateTextMessage {
    private PrivateOverVersionMessage(Builder builder) {
        super(builder);
        setMsgId(builder.msgId);
        mIconType = IconType.TEXT_RECEIVE_NOT_SUPPORT;
        mContentType = ContentType.TEXT;
        mStatus = 0x35;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.SYSTEM;
    }

    public static class Builder extends PrivateTextMessage.Builder {

        public Builder(int version, String chatType, JSONObject jsonOrigin, JSONObject jsonContent) {
            super(version, chatType, jsonOrigin, jsonContent);
        }

        public Builder(String chatType, BaseUserEntity sender, long sendTime, String text) {
            super(1, chatType);
            // A null sender is replaced with a locally built system user whose id is -1, so the
            // message always has a sender.
            this.sender = (sender == null) ? defaultSystem() : sender;
            this.sendTime = sendTime;
            this.text = text;
        }

        private BaseUserEntity defaultSystem() {
            BaseUserEntity defaultSystem = new BaseUserEntity(-1, "系统",
                    "", 0, 0, 0L, 0, 0L, 0, 0, 0);
            return defaultSystem;
        }

        @Override
        public PrivateOverVersionMessage build() {
            // Always constructs a message with no payload or field check, so this build never
            // returns null.
            return new PrivateOverVersionMessage(this);
        }
    }
}
