/*
 * Represents a private message inviting the receiver to a voice party room, holding the invitation
 * text and the room's name, id and code. Builder creates received messages from the top-level and
 * content JSON and keeps the content object itself, so getSubContentJson returns it unchanged.
 * Sent messages parse the same four keys from a JSON string and are serialized afresh, with empty
 * strings in place of nulls. isValid accepts a message only when the base check passes and the
 * invitation text is non-empty. The fields are volatile, so a value written on one thread is
 * visible to readers on other threads.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateVoiceCollectPartyInvitationMessage extends PrivateAbstractMessage {
    private static final String KEY_TEXT = "text";

    /**
     * 归集派对邀请信息
     */
    private volatile  String invitationText;

    /**
     * 邀请的房间名称
     */
    private volatile  String inviteRoomName;
    /**
     * 邀请的房间ID
     */
    private volatile  String inviteRoomId;

    /**
     * Room code read from the roomCode key. It is an empty string when a received content object
     * lacks that key.
     */
    private volatile String inviteRoomCode;


    /**
     * Set only by the receiving constructor. When non-null, serialization echoes exactly what was
     * received.
     */
    private volatile JSONObject jsonContent;

    /**
     *
     * @return 邀请的房间码
     */
    public String getInviteRoomCode() {
        return inviteRoomCode;
    }

    public String getInviteRoomId() {
        return inviteRoomId;
    }

    public String getInviteRoomName() {
        return inviteRoomName;
    }
    /**
     * @return 获取邀请信息
     */
    public String getInvitationText() {
        return invitationText;
    }

    @Override
    public String getPushDes() {
        // Combines the local user's nickname from BaseUserConfig with the invitation text to form
        // the push description.
        return ChatMessageTextUtil.createIMPrivateRoomCollectPartyInviteDisplayMsgText(BaseUserConfig.ins().getUserNickname(),getInvitationText());
    }
    /**
     * 接收的消息使用
     * @param imVersion
     * @param dataTopJson
     * @param dataContentJson
     * @throws JSONException
     */
    protected PrivateVoiceCollectPartyInvitationMessage(int imVersion, JSONObject dataTopJson, JSONObject dataContentJson,String imId) throws JSONException {
        // Throws on null or empty content, which Builder.build turns into a null result. Absent
        // keys read as empty strings.
        super(imVersion, dataTopJson, ContentType.VOICE_COLLECT_PARTY_INVITATION);
        if (dataContentJson == null || dataContentJson.length() == 0) {
            throw new JSONException("content json is empty");
        }
        invitationText = dataContentJson.optString(KEY_TEXT);
        inviteRoomName = dataContentJson.optString("roomName");
        inviteRoomId = dataContentJson.optString("roomId");
        inviteRoomCode = dataContentJson.optString("roomCode");

        this.jsonContent = dataContentJson;
        mIconType = IconType.VOICE_PARTY_INVITE_RECEIVE;
        mContentType = ContentType.VOICE_COLLECT_PARTY_INVITATION;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /***
     * 发送消息使用
     */
    public PrivateVoiceCollectPartyInvitationMessage(BaseUserEntity sendToUser, long timeStamp, String title) {
        // Sending path. The icon, status and read values mark an outgoing, already-read message. A
        // malformed title string is ignored, which leaves every field null, so isValid fails.
        super(sendToUser, "CHAT_PRIVATE", timeStamp, 1);
        mIconType = IconType.VOICE_PARTY_INVITE_SEND;
        mContentType = ContentType.VOICE_COLLECT_PARTY_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (!TextUtils.isEmpty(title)) {
            try {
                JSONObject object = new JSONObject(title);
                invitationText = object.optString(KEY_TEXT);
                inviteRoomName = object.optString("roomName");
                inviteRoomCode = object.optString("roomCode");
                inviteRoomId = object.optString("roomId");

            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        if (result) {
            // A received message without a text key fails here, because optString returned an
            // empty string for it.
            if (TextUtils.isEmpty(invitationText)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received content is returned unchanged, including any keys this class does not read.
        if (jsonContent != null) {
            return jsonContent;
        }
        // Example: a sent message built from {"text":"hi"} yields type, text "hi", and empty
        // roomName, roomId and roomCode.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_TEXT, invitationText == null ? "" : invitationText);
        jsonObject.put("roomName",inviteRoomName == null ? "" :inviteRoomName);
        jsonObject.put("roomId",inviteRoomId == null ? "" :inviteRoomId);
        jsonObject.put("roomCode", inviteRoomCode == null?"":inviteRoomCode);
        return jsonObject;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateVoiceCollectPartyInvitationMessage, Builder> {


        public Builder(int imVersion, String imId, JSONObject contentTopJsonJSONObject, JSONObject contentSubJsonJSONObject) {
            super(imVersion, imId, contentTopJsonJSONObject, contentSubJsonJSONObject);
        }
        public Builder() {
            super(1);
        }
        @Override
        public PrivateVoiceCollectPartyInvitationMessage build() {
            // The result is null when no top-level JSON is present or when the constructor throws.
            final PrivateVoiceCollectPartyInvitationMessage message;
            if (jsonObject != null) {
                PrivateVoiceCollectPartyInvitationMessage msg = null;
                try {
                    msg = new PrivateVoiceCollectPartyInvitationMessage(minIMVersion, jsonObject, jsonContentObject,null);
                    msg.setMsgId(msgId);
                } catch (JSONException e) {
                }
                message = msg;
            } else {
                message = null;
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
