/*
 * Models a private chat message that carries a CP invitation, holding an invitation id and a
 * memento slice image reference. Three constructors cover three sources: the Builder for a locally
 * sent message, a sender plus stored content string, and a server envelope plus content JSON. Each
 * fills the same two fields and sets the content type to CP_INVITE. Sent and received paths set
 * different icon types, status codes and read states. getSubContentJson returns the received
 * content JSON unchanged when it is present, otherwise rebuilds it from the fields under the same
 * keys the parsers read.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description CP邀请消息
 */

public class PrivateCpInviteMessage extends PrivateAbstractMessage {
    /**
     * JSON keys shared by both parsing constructors and getSubContentJson, so a rebuilt content
     * object reads back into the same fields.
     */
    private static final String CP_INVITE_ID = "invitationId";
    private static final String MEMENTO_SLICE_IMAGE = "mementoSliceImage";
    private volatile int invitationId;
    private volatile String mementoSliceImage;
    /**
     * Set only by the envelope constructor; when non-null, getSubContentJson returns it as is, so
     * keys from the server that this class does not model are kept.
     */
    protected volatile JSONObject jsonContent;

    /**
     * Local send path: copies the builder fields and marks the message READ with status 2 and the
     * send icon; jsonContent stays null, so serialisation rebuilds from the fields.
     */
    public PrivateCpInviteMessage(PrivateCpInviteMessage.Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.invitationId = builder.invitationId;
        this.mementoSliceImage = builder.mementoSliceImage;

        this.mIconType = IconType.CP_INVITE_SEND;
        this.mContentType = ContentType.CP_INVITE;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Parses a stored content string; empty or unparsable content leaves invitationId at 0, so
     * isValid fails, but the content type is still set on every path.
     */
    public PrivateCpInviteMessage(BaseUserEntity sender, long sendTime, String content) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                this.mContentType = ContentType.CP_INVITE;
                return;
            }
            // optInt falls back to 0 for a missing key instead of throwing, which isValid then
            // rejects.
            this.invitationId = json.optInt(CP_INVITE_ID);
            this.mementoSliceImage = json.optString(MEMENTO_SLICE_IMAGE);
        }
        this.mContentType = ContentType.CP_INVITE;
    }

    public PrivateCpInviteMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.CP_INVITE);
        // A null or empty content object throws JSONException, which Builder.build swallows, so
        // the build returns null.
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        this.invitationId = jsonContent.optInt(CP_INVITE_ID);
        this.mementoSliceImage = jsonContent.optString(MEMENTO_SLICE_IMAGE);
        this.jsonContent = jsonContent;

        this.mIconType = IconType.CP_INVITE_RECEIVE;
        this.mStatus = 53;
        this.mReadStatus = ReadStatus.UNREAD;
        this.mSysTag = SysTag.USER;
    }

    public int getInvitationId() {
        return invitationId;
    }

    public String getMementoSliceImage() {
        return mementoSliceImage;
    }

    @Override
    public boolean isValid() {
        boolean isValid = super.isValid();
        // A positive id is required on top of the base checks: a content JSON without invitationId
        // parses to 0 and fails here.
        return isValid && invitationId > 0;
    }

    @Override
    public String getPushTitle() {
        BaseUserEntity sender = this.sender;
        return sender == null ? null : sender.getNickname();
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMPrivateCpInviteDisplayMsgText();
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (this.jsonContent != null) {
            return this.jsonContent;
        }
        // Rebuild path for locally created or string-parsed messages; the type code is written
        // alongside the two fields.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(CP_INVITE_ID, invitationId);
        jsonObject.put(MEMENTO_SLICE_IMAGE, mementoSliceImage);

        return jsonObject;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateCpInviteMessage, Builder> {

        protected int invitationId;
        protected String mementoSliceImage;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setInvitationId(int invitationId) {
            this.invitationId = invitationId;
            return getSubBuilder();
        }

        public Builder setMementoSliceImage(String mementoSliceImage) {
            this.mementoSliceImage = mementoSliceImage;
            return getSubBuilder();
        }

        @Override
        public PrivateCpInviteMessage build() {
            // An envelope means a received message; a parse failure leaves message null. The local
            // path builds only when invitationId is non-zero, so callers must handle a null result
            // on both paths.
            PrivateCpInviteMessage message = null;
            //如果是服务器发布的消息
            if (this.jsonObject != null) {
                try {
                    message = new PrivateCpInviteMessage(this.minIMVersion, this.jsonObject, this.jsonContentObject);
                    message.setMsgId(this.msgId);
                } catch (JSONException e) {
                }

            } else {//如果客户端发出的消息
                if (invitationId != 0) {
                    message = new PrivateCpInviteMessage(this);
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
