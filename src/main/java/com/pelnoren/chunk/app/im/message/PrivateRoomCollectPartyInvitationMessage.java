/*
 * Models a private-chat invitation to a room party, made of invitation text and the room's name,
 * code, type and id. An incoming message is read from IM content JSON by the protected constructor
 * and marked received and unread. A sent message is built from a chat entity plus a JSON string
 * and marked sent and read. getSubContentJson returns the received content object unchanged when
 * one exists, and otherwise rebuilds an object from the fields. isValid also requires non-empty
 * invitation text, and the nested Builder only produces instances from IM JSON.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateRoomCollectPartyInvitationMessage extends PrivateAbstractMessage {

    private static final String KEY_TEXT = "text";
    private volatile String invitationText;
    private volatile String inviteRoomName;
    private volatile String inviteRoomCode;
    private volatile String inviteRoomType;
    private volatile String inviteRoomId;
    private volatile JSONObject jsonContent;

    /**
     * Throws JSONException on null or empty content, which Builder.build catches to return null.
     * Keys read with optString that are missing become empty strings, not null. The content object
     * is kept so getSubContentJson can return it as received.
     */
    protected PrivateRoomCollectPartyInvitationMessage(int imVersion, JSONObject jsonObject, JSONObject content,
                                                       String subId) throws JSONException {
        super(imVersion, jsonObject, ContentType.ROOM_COLLECT_PARTY_INVITATION);
        if (content == null || content.length() == 0) {
            throw new JSONException("content json is empty");
        }
        invitationText = content.optString("text");
        inviteRoomName = content.optString("roomName");
        inviteRoomCode = content.optString("roomCode");
        inviteRoomType = content.optString("roomType");
        inviteRoomId = content.optString("roomId");
        jsonContent = content;

        // Receive-side presentation: the incoming icon, unread state and user tag, the counterpart
        // of what the chat-entity constructor sets for sends.
        mIconType = IconType.ROOM_PARTY_INVITE_RECEIVE;
        mContentType = ContentType.ROOM_COLLECT_PARTY_INVITATION;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // A received message hands back its original content object, so keys beyond the five
        // fields survive. Only locally created messages, where jsonContent stays null, reach the
        // rebuild below.
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subContentJson = new JSONObject();
        subContentJson.put("type", getContentType().Code);
        // Null fields are written as empty strings, so all five keys plus type are present in a
        // rebuilt object.
        subContentJson.put(KEY_TEXT, invitationText != null ? invitationText : "");
        subContentJson.put("roomName", inviteRoomName != null ? inviteRoomName : "");
        subContentJson.put("roomCode", inviteRoomCode != null ? inviteRoomCode : "");
        subContentJson.put("roomType", inviteRoomType != null ? inviteRoomType : "");
        subContentJson.put("roomId", inviteRoomId != null ? inviteRoomId : "");
        return subContentJson;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            // Checked only after the base rules pass; null or empty invitation text makes the
            // message invalid.
            valid = !TextUtils.isEmpty(invitationText);
        }
        return valid;
    }

    /**
     * The invitationText argument is a JSON string, not display text. For example, {"text":"Join
     * us","roomId":"r1"} gives invitationText "Join us", inviteRoomId "r1" and empty strings for
     * the other three. Malformed JSON is ignored and leaves all five fields null.
     */
    public PrivateRoomCollectPartyInvitationMessage(BaseUserEntity chatObject, long sendTime, String invitationText) {
        super(chatObject, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.ROOM_PARTY_INVITE_SEND;
        mContentType = ContentType.ROOM_COLLECT_PARTY_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        if (!TextUtils.isEmpty(invitationText)) {
            try {
                JSONObject jsonObject = new JSONObject(invitationText);
                this.invitationText = jsonObject.optString("text");
                inviteRoomName = jsonObject.optString("roomName");
                inviteRoomCode = jsonObject.optString("roomCode");
                inviteRoomType = jsonObject.optString("roomType");
                inviteRoomId = jsonObject.optString("roomId");
            } catch (JSONException ignore) {
            }
        }
    }

    public String getInviteRoomCode() {
        return inviteRoomCode;
    }

    public String getInviteRoomId() {
        return inviteRoomId;
    }

    public String getInviteRoomName() {
        return inviteRoomName;
    }

    public String getInviteRoomType() {
        return inviteRoomType;
    }

    public String getInvitationText() {
        return invitationText;
    }

    @Override
    public String getPushDes() {
        // Combines the local user's nickname from BaseUserConfig with the invitation text; the
        // text passed may be null if it was never set.
        return ChatMessageTextUtil.createIMPrivateRoomCollectPartyInviteDisplayMsgText(BaseUserConfig.ins().getUserNickname(), getInvitationText());
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateRoomCollectPartyInvitationMessage, Builder> {

        public Builder(int minIMVersion, String subId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, subId, jsonObject, jsonContentObject);
        }

        /**
         * Sets no JSON, so build() on a builder made this way returns null.
         */
        public Builder() {
            super(1);
        }


        @Override
        public PrivateRoomCollectPartyInvitationMessage build() {
            PrivateRoomCollectPartyInvitationMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateRoomCollectPartyInvitationMessage(minIMVersion, jsonObject, jsonContentObject, null);
                    message.setMsgId(msgId);
                } catch (JSONException ignore) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }

}
