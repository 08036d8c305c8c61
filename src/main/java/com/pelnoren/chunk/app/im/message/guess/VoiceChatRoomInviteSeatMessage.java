/*
 * Parses a seat invitation from "content" into an invite id, an expiry timestamp, a seat number
 * and the inviting user's id. The fields are not final and keep Java defaults when "content" is
 * absent, because it is read with optJSONObject. isValid then fails, since it needs a non-empty
 * inviteId. A message built locally through the Builder also carries no invite fields.
 */
package com.pelnoren.chunk.app.im.message.guess;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.AbsRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatRoomInviteSeatMessage extends AbsRoomMessage {

    public static final String ACTION = "CHAT_ROOM_INVITE_SEAT";
    private static final int VERSION = 1;
    private String inviteId; //邀请id
    private long expireTime; // 过期时间（时间戳）
    private int seatNo;
    private int inviteUserId;
    private VoiceChatRoomInviteSeatMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);

        // Without content, inviteId stays null and every number stays 0.
        JSONObject content = jsonObject.optJSONObject("content");
        if (content != null) {
            // optString gives an empty string for a missing key, which isValid treats as invalid.
            inviteId = content.optString("inviteId");
            expireTime = content.optLong("expireTime");
            seatNo = content.optInt("seatNo");
            inviteUserId = content.optInt("inviteUserId");
        }
    }

    public static class Builder extends AbsRoomMessage.Builder<VoiceChatRoomInviteSeatMessage, Builder> {
        public Builder(int minVersionCode, JSONObject jsonObject) {
            super(minVersionCode, jsonObject);
        }

        @Override
        public VoiceChatRoomInviteSeatMessage build() {
            VoiceChatRoomInviteSeatMessage message = null;
            if (null != jsonObject) {
                try {
                    message = new VoiceChatRoomInviteSeatMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                // This local path sets only base fields, so the result has no inviteId and fails
                // isValid.
                message = new VoiceChatRoomInviteSeatMessage(this);
            }
            return message;
        }

        @Override
        public boolean isValid() {
            // Same rule as the gift Builder: JSON alone is enough, but a local build needs a
            // version, a valid sender and a roomId.
            return jsonObject != null || (minIMVersion > 0 && sender != null && sender.assertSelfNonNull() && !TextUtils.isEmpty(roomId));
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

    /**
     * The invite fields are left at their defaults.
     */
    private VoiceChatRoomInviteSeatMessage(Builder builder) {
        super(builder, ACTION, VERSION);

    }
    public String getInviteId() {
        return inviteId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public int getInviteUserId() {
        return inviteUserId;
    }


    @Override
    public boolean isValid() {
        // A non-empty inviteId is the only content this class checks.
        return !TextUtils.isEmpty(inviteId) && super.isValid();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }

}
