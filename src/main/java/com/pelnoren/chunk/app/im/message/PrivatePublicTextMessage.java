/*
 * Models a public-text private message with a title, description, push text and link. It can be
 * created from a received JSON payload, from Builder setters, or from a JSON text string on the
 * sending side. The receive path marks it unread with the receive icon, while both local paths
 * mark it read with the send icon. All four fields are written back under the same keys by
 * getSubContentJson.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivatePublicTextMessage extends PrivateAbstractMessage {
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_PUSH_TEXT = "pushText";
    private static final String KEY_LINK = "link";

    private volatile String title;
    private volatile String describe;
    private volatile String pushText;
    private volatile String link;

    /**
     * This is the receive path, reached through Builder.build when a payload is present. An absent
     * or empty content object throws, and build turns that into a null result. Missing keys become
     * empty strings, so pushText may be "" here.
     */
    private PrivatePublicTextMessage(int version, JSONObject jsonOrigin, JSONObject jsonContent) throws JSONException {
        super(version, jsonOrigin, ContentType.PUBLIC_TEXT);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        title = jsonContent.optString(KEY_TITLE);
        describe = jsonContent.optString(KEY_DESCRIBE);
        pushText = jsonContent.optString(KEY_PUSH_TEXT);
        link = jsonContent.optString(KEY_LINK);

        mIconType = IconType.PUBLIC_TEXT_RECEIVE;
        mContentType = ContentType.PUBLIC_TEXT;
        mStatus = 0x35;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * This is the setter path. It copies the four builder fields unchanged, so unset ones stay
     * null. build reaches this only with a non-empty title.
     */
    protected PrivatePublicTextMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.title = builder.title;
        this.describe = builder.describe;
        this.pushText = builder.pushText;
        this.link = builder.link;
        mIconType = IconType.PUBLIC_TEXT_SEND;
        mContentType = ContentType.PUBLIC_TEXT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public PrivatePublicTextMessage(BaseUserEntity sender, long sendTime, String text) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.PUBLIC_TEXT_SEND;
        mContentType = ContentType.PUBLIC_TEXT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        // Empty or malformed text leaves every field null, so isValid fails and getSubContentJson
        // writes empty strings.
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONObject textJson = new JSONObject(text);
                title = textJson.optString(KEY_TITLE);
                describe = textJson.optString(KEY_DESCRIBE);
                pushText = textJson.optString(KEY_PUSH_TEXT);
                link = textJson.optString(KEY_LINK);
            } catch (JSONException e) {
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getPushText() {
        return pushText;
    }

    public String getLink() {
        return link;
    }

    @Override
    public boolean isValid() {
        // Valid only when the base checks pass and the title is non-empty.
        boolean valid = super.isValid();
        return valid ? !TextUtils.isEmpty(title) : valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Nulls become empty strings so every key is present. For example, title "T" with no other
        // fields yields describe, pushText and link all "".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_TITLE, (title == null) ? "" : title);
        jsonObject.put(KEY_DESCRIBE, (describe == null) ? "" : describe);
        jsonObject.put(KEY_PUSH_TEXT, (pushText == null) ? "" : pushText);
        jsonObject.put(KEY_LINK, (link == null) ? "" : link);
        return jsonObject;
    }

    @Override
    public String getPushDes() {
        // Returns the title, not the stored pushText field, so the title is what appears as the
        // push description. It is null when the text constructor could not parse its input.
        return getTitle();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivatePublicTextMessage, Builder> {
        private String title;
        private String describe;
        private String pushText;
        private String link;

        public Builder(int version, String chatType, JSONObject jsonOrigin, JSONObject jsonContent) {
            super(version, chatType, jsonOrigin, jsonContent);
        }

        public Builder() {
            super(1);
        }

        protected Builder(int version, String chatType) {
            super(version, chatType);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return getSubBuilder();
        }

        public Builder setDescribe(String describe) {
            this.describe = describe;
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
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivatePublicTextMessage build() {
            // The payload takes precedence over setter values. Without a payload a non-empty title
            // is required. If it is missing, or the constructor throws a JSONException, the result
            // is null.
            PrivatePublicTextMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivatePublicTextMessage(minIMVersion, this.jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            } else if (!TextUtils.isEmpty(title)) {
                message = new PrivatePublicTextMessage(this);
            }
            return message;
        }
    }
}
