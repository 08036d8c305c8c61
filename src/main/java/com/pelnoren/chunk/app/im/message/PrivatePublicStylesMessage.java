/*
 * Models a public-styles private message with a title, description, cover and link. It can be
 * created from a received JSON payload, from Builder setters, or from a JSON text string on the
 * sending side. The receive path marks it unread with the receive icon, while both local paths
 * mark it read with the send icon. getSubContentJson writes the four fields back under the same
 * keys, and the title also serves as the push description.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivatePublicStylesMessage extends PrivateAbstractMessage {
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIBE = "describe";
    private static final String KEY_COVER = "cover";
    private static final String KEY_LINK = "link";

    private volatile String title;
    private volatile String describe;
    private volatile String cover;
    private volatile String link;

    /**
     * This is the receive path, reached through Builder.build when a payload is present. An absent
     * or empty content object throws, and build turns that into a null result. Missing keys become
     * empty strings.
     */
    private PrivatePublicStylesMessage(int version, JSONObject jsonOrigin, JSONObject jsonContent) throws JSONException {
        super(version, jsonOrigin, ContentType.PUBLIC_STYLES);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        title = jsonContent.optString(KEY_TITLE);
        describe = jsonContent.optString(KEY_DESCRIBE);
        cover = jsonContent.optString(KEY_COVER);
        link = jsonContent.optString(KEY_LINK);

        mIconType = IconType.PUBLIC_STYLES_RECEIVE;
        mContentType = ContentType.PUBLIC_STYLES;
        mStatus = 0x35;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * This is the setter path. It copies the four builder fields as they are, so unset ones stay
     * null. build calls this only when the title is non-empty.
     */
    protected PrivatePublicStylesMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.title = builder.title;
        this.describe = builder.describe;
        this.cover = builder.cover;
        this.link = builder.link;
        mIconType = IconType.PUBLIC_STYLES_SEND;
        mContentType = ContentType.PUBLIC_STYLES;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public PrivatePublicStylesMessage(BaseUserEntity sender, long sendTime, String text) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.PUBLIC_STYLES_SEND;
        mContentType = ContentType.PUBLIC_STYLES;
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
                cover = textJson.optString(KEY_COVER);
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

    public String getCover() {
        return cover;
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
        // Nulls are written as empty strings. For example, a message with only title "A" yields
        // title "A", and describe, cover and link all "", next to the type code.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_TITLE, (title == null) ? "" : title);
        jsonObject.put(KEY_DESCRIBE, (describe == null) ? "" : describe);
        jsonObject.put(KEY_COVER, (cover == null) ? "" : cover);
        jsonObject.put(KEY_LINK, (link == null) ? "" : link);
        return jsonObject;
    }

    @Override
    public String getPushDes() {
        // Returns null for a message from the text constructor whose text did not parse.
        return getTitle();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivatePublicStylesMessage, Builder> {
        private String title;
        private String describe;
        private String cover;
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

        public Builder setCover(String cover) {
            this.cover = cover;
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
        public PrivatePublicStylesMessage build() {
            // The payload takes precedence, so if jsonObject is set the setter values are ignored.
            // Without a payload a non-empty title is required. If it is missing, or the
            // constructor throws a JSONException, the result is null.
            PrivatePublicStylesMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivatePublicStylesMessage(minIMVersion, this.jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            } else if (!TextUtils.isEmpty(title)) {
                message = new PrivatePublicStylesMessage(this);
            }
            return message;
        }
    }
}
