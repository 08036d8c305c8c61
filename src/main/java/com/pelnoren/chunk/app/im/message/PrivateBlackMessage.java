/*
 * Models a blacklist option message that holds a single text string. A Builder with an envelope
 * parses the text out of the content object. A Builder without one takes the text from setText,
 * and the public constructor reads it from a stored content string. Every path uses the black-list
 * icon and read state, with status 53 for parsed messages and 3 for the other two. isValid always
 * returns true, and getSubContentJson rebuilds the content from the current text on each call.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单选项，暂不支持该功能
 */
@Deprecated
public class PrivateBlackMessage extends PrivateAbstractMessage {

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateBlackMessage, Builder> {

        private String text;

        public Builder (int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        /**
         * Takes a version and a msgId but no envelope, so build() takes the setter path.
         */
        protected Builder(int minIMVersion, String msgId) {
            super(minIMVersion, msgId);
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateBlackMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateBlackMessage message = new PrivateBlackMessage(minIMVersion, jsonObject,
                            jsonContentObject);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            }
            return new PrivateBlackMessage(this);
        }

    }

    private static final String TEXT = "text";

    /**
     * Throws on a null or empty content object. A missing text key gives "" through optString.
     */
    private PrivateBlackMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.BLACK);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        mIconType = IconType.BLACK_LIST_TYPE;
        mStatus = 53;
        mContentType = ContentType.BLACK;
        mReadStatus = ReadStatus.READ;
        text = jsonContent.optString(TEXT);
        mSysTag = SysTag.USER;
    }

    private PrivateBlackMessage (Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        mIconType = IconType.BLACK_LIST_TYPE;
        mContentType = ContentType.BLACK;
        text = builder.text;
        mStatus = 3;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * A null or empty string, or malformed JSON, leaves the text null.
     */
    public PrivateBlackMessage (BaseUserEntity userEntity, long createTime, String jsonContent) {
        super(userEntity, "CHAT_PRIVATE", createTime, 1);
        mIconType = IconType.BLACK_LIST_TYPE;
        mContentType = ContentType.BLACK;
        mStatus = 3;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (! TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject subJsonObject = new JSONObject(jsonContent);
                text = subJsonObject.optString(TEXT);
            } catch (JSONException e) {
                // malformed content leaves the text unset
            }
        }
    }

    public String getText() {
        return text;
    }

    /**
     * The text can change after construction, and the next getSubContentJson call reflects the new
     * value.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // When the text is null, JSONObject.put drops the key, so the content then holds only the
        // type code.
        JSONObject subJsonObject = new JSONObject();
        subJsonObject.put("type", getContentType().Code);
        subJsonObject.put(TEXT, getText());
        return subJsonObject;
    }

    @Override
    public boolean isValid() {
        // Returns true without consulting the base checks, so any message of this kind passes.
        return true;
    }

    /**
     * Shared by all three constructors and by setText, and read back when the content is
     * serialised.
     */
    private String text;

    @Override
    public String getPushDes() {
        return null;
    }
}
