/*
 * Represents a singer-duel invitation in a private chat, holding an invite id, an expiry time, an
 * invite status and a style id. An incoming message is parsed from IM content JSON and marked
 * received and unread. An outgoing message comes from the Builder's setters or from a chat entity
 * plus a JSON string, and is marked sent and read. getSubContentJson reuses the received content
 * object when one is present, and otherwise writes the four fields. The invite status is the only
 * field that setInviteStatus changes after construction.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateSingerDuelInvitationMessage extends PrivateAbstractMessage {

    private volatile String inviteId;
    private volatile long expireTime;
    /**
     * Values are meant to follow SingerDuelConfig.InviteStatus; a missing key in parsed JSON
     * leaves 0.
     */
    @SingerDuelConfig.InviteStatus
    private volatile int inviteStatus;
    private volatile int styleId;
    private volatile JSONObject jsonContent;

    /**
     * Rejects null or empty content with a JSONException. A missing inviteId becomes an empty
     * string, and missing numbers become 0. Because the fields are volatile, values written here
     * are visible to other threads that read them later.
     */
    protected PrivateSingerDuelInvitationMessage(int imVersion, JSONObject jsonObject, JSONObject content,
                                                 String subId) throws JSONException {
        super(imVersion, jsonObject, ContentType.SINGER_DUEL_INVITATION);
        if (content == null || content.length() == 0) {
            throw new JSONException("content json is empty");
        }

        inviteId = content.optString("inviteId");
        expireTime = content.optLong("expireTime");
        inviteStatus = content.optInt("inviteStatus");
        styleId = content.optInt("styleId");
        jsonContent = content;

        mIconType = IconType.SINGER_DUEL_INVITE_RECEIVE;
        mContentType = ContentType.SINGER_DUEL_INVITATION;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Used by Builder.build when no IM JSON was given. It copies the four builder fields and
     * leaves jsonContent null, so getSubContentJson later writes them out.
     */
    private PrivateSingerDuelInvitationMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        inviteId = builder.inviteId;
        expireTime = builder.expireTime;
        inviteStatus = builder.inviteStatus;
        styleId = builder.styleId;

        mIconType = IconType.SINGER_DUEL_INVITE_SEND;
        mContentType = ContentType.SINGER_DUEL_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // A received message returns its stored content object, which setInviteStatus does not
        // touch. Only the freshly built object below reflects the current inviteStatus.
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subContentJson = new JSONObject();
        subContentJson.put("type", getContentType().Code);
        subContentJson.put("inviteId", inviteId != null ? inviteId : "");
        // Numbers are written as they are, so an expiry, status or style that was never set
        // appears as 0.
        subContentJson.put("expireTime", expireTime);
        subContentJson.put("inviteStatus", inviteStatus);
        subContentJson.put("styleId", styleId);
        return subContentJson;
    }

    @Override
    public boolean isValid() {
        // Adds no rule of its own, so an empty inviteId still passes if the base checks do.
        return super.isValid();
    }

    /**
     * content is a JSON string. For example, {"inviteId":"a","expireTime":1000} gives inviteId
     * "a", expireTime 1000, and 0 for status and style. If parsing fails, inviteId stays null and
     * the numbers stay 0.
     */
    public PrivateSingerDuelInvitationMessage(BaseUserEntity chatObject, long sendTime, String content) {
        super(chatObject, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.SINGER_DUEL_INVITE_SEND;
        mContentType = ContentType.SINGER_DUEL_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                inviteId = jsonObject.optString("inviteId");
                expireTime = jsonObject.optLong("expireTime");
                inviteStatus = jsonObject.optInt("inviteStatus");
                styleId = jsonObject.optInt("styleId");
            } catch (JSONException ignore) {
            }
        }
    }

    public String getInviteId() {
        return inviteId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    @SingerDuelConfig.InviteStatus
    public int getInviteStatus() {
        return inviteStatus;
    }

    /**
     * Accepts any int; the value is not checked against the InviteStatus values.
     */
    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public int getStyleId() {
        return styleId;
    }

    @Override
    public String getPushDes() {
        // The push text uses none of this message's fields.
        return ChatMessageTextUtil.createIMPrivateSingerDuelInviteDisplayMsgText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateSingerDuelInvitationMessage, Builder> {

        /**
         * Values for a locally sent invitation, read only by the private constructor. They are
         * ignored when jsonObject is set.
         */
        private String inviteId;
        private long expireTime;
        private int inviteStatus;
        private int styleId;

        public Builder setInviteId(String inviteId) {
            this.inviteId = inviteId;
            return this;
        }

        public Builder setExpireTime(long expireTime) {
            this.expireTime = expireTime;
            return this;
        }

        public Builder setInviteStatus(@SingerDuelConfig.InviteStatus int inviteStatus) {
            this.inviteStatus = inviteStatus;
            return this;
        }

        public Builder setStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder(int minIMVersion, String subId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, subId, jsonObject, jsonContentObject);
        }

        public Builder() {
            super(1);
        }


        @Override
        public PrivateSingerDuelInvitationMessage build() {
            PrivateSingerDuelInvitationMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateSingerDuelInvitationMessage(minIMVersion, jsonObject, jsonContentObject, null);
                    message.setMsgId(msgId);
                } catch (JSONException ignore) {
                }
            } else {
                message = new PrivateSingerDuelInvitationMessage(this);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
