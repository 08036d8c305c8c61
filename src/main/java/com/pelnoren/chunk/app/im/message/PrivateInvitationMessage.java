/*
 * Models a private invitation message holding colored text, a link, an optional uuid and optional
 * push text. It can be created by parsing a received payload, by building an outgoing message, or
 * by restoring from stored JSON. Each path sets its own icon, status and read state.
 * getSubContentJson returns the received content object when there is one and otherwise rebuilds
 * type, text and link. PrivateInvitationPartyMessage reuses the protected constructors and fields
 * and changes the default push text.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateInvitationMessage extends PrivateAbstractMessage {

    private static final String KEY_TEXT = "text";
    private static final String KEY_LINK = "link";

    /**
     * Set only from received content. The other two paths leave it null, and the rebuilt content
     * JSON does not include it.
     */
    private volatile String uuid;
    protected volatile String colorText;
    /**
     * Comes from the builder rather than from the content JSON. It is filled with a default the
     * first time getPushDes is called.
     */
    protected volatile String pushText;
    private volatile String link;
    private volatile JSONObject jsonContent;

    /**
     * A null or key-less content object throws JSONException, and the builder turns that into a
     * null message. Missing text or link keys become "", which makes isValid false.
     */
    protected PrivateInvitationMessage(int platformType, JSONObject jsonObject, JSONObject contentJsonObj, String pushText) throws JSONException {
        super(platformType, jsonObject, ContentType.INVITATION);

        if (contentJsonObj == null || contentJsonObj.length() == 0) {
            throw new JSONException("content json is empty");
        }

        colorText = contentJsonObj.optString(KEY_TEXT);
        link = contentJsonObj.optString(KEY_LINK);
        uuid = contentJsonObj.optString("uuid");
        this.pushText = pushText;
        jsonContent = contentJsonObj;

        this.mIconType = IconType.INVITATION_RECEIVE;
        this.mContentType = ContentType.INVITATION;
        this.mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Builder.build calls this only after checking that colorText and link are both non-empty.
     */
    protected PrivateInvitationMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        colorText = builder.colorText;
        pushText = builder.pushText;
        link = builder.link;

        this.mIconType = IconType.INVITATION_SEND;
        this.mContentType = ContentType.INVITATION;
        this.mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * Restores only text and link, so uuid and pushText stay null. Malformed JSON is swallowed,
     * which leaves the message invalid.
     */
    public PrivateInvitationMessage(BaseUserEntity targetUser, long msgId, String contentJson) {
        super(targetUser, "CHAT_PRIVATE", msgId, 1);
        this.mIconType = IconType.INVITATION_SEND;
        this.mContentType = ContentType.INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (!TextUtils.isEmpty(contentJson)) {
            try {
                JSONObject jsonObject = new JSONObject(contentJson);
                colorText = jsonObject.optString(KEY_TEXT);
                link = jsonObject.optString(KEY_LINK);
            } catch (JSONException e) {

            }
        }
    }

    public String getColorText() {
        return colorText == null ? "" : colorText;
    }

    public String getPushText() {
        return pushText == null ? "" : pushText;
    }

    public String getLink() {
        return link == null ? "" : link;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getPushDes() {
        // The default is stored back into pushText, so later calls and getPushText return the same
        // value. Calling getPushText before the first getPushDes call returns "".
        if (TextUtils.isEmpty(pushText)) {
            pushText = ChatMessageTextUtil.createInvitationPushText();
        }
        return pushText;
    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        if (result) {
            // Both the colored text and the link must be non-empty, the same rule Builder.build
            // applies.
            if (!TextUtils.isEmpty(colorText) && !TextUtils.isEmpty(link)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received messages send their content on unchanged, including uuid and any other keys.
        // Otherwise only type, text and link are written.
        if (jsonContent != null) {
            return jsonContent;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_TEXT, colorText == null ? "" : colorText);
        jsonObject.put(KEY_LINK, link == null ? "" : link);
        return jsonObject;
    }

    /**
     * pushText can be set by the parsing constructor or by setPushText, and it feeds both kinds of
     * message that build creates.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateInvitationMessage, Builder> {

        protected String colorText;
        protected String pushText;
        protected String link;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject contentJsonObject, String pushText) {
            super(minIMVersion, msgId, jsonObject, contentJsonObject);
            this.pushText = pushText;
        }

        public Builder() {
            super(1);
        }

        public Builder setColorText(String colorText) {
            this.colorText = colorText;
            return getSubBuilder();
        }


        public Builder setPushText(String pushText) {
            this.pushText = pushText;
            return getSubBuilder();
        }


        public Builder setLink(String link) {
            this.link = link;
            return getSubBuilder();
        }

        @Override
        public PrivateInvitationMessage build() {
            // A jsonObject takes precedence. Otherwise colorText and link must both be non-empty,
            // and if either is missing the result is null.
            if (jsonObject != null) {
                try {
                    PrivateInvitationMessage message = new PrivateInvitationMessage(minIMVersion, jsonObject, jsonContentObject, pushText);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            } else if (!TextUtils.isEmpty(colorText) && !TextUtils.isEmpty(link)) {
                return new PrivateInvitationMessage(this);
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
