/*
 * Represents a plain text chat message that may carry a chat effect id. Text from IM content, from
 * the Builder's setText and from the chat-entity constructors passes through
 * CharactersFilter.replaceSindhiFuckIOS13WithAsterisk before it is stored. getSubContentJson
 * always rebuilds its object from the current fields. isValid requires non-empty text, and getText
 * and getChatEffectId normalise empty values for callers.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateTextMessage extends PrivateAbstractMessage {

    private static final String KEY_TEXT = "text";

    /**
     * Final, so it is set once by whichever constructor runs and never changes afterwards.
     */
    private final String text;

    private volatile String chatEffectId;

    /**
     * Throws JSONException on null or empty content. A missing text key yields an empty string,
     * which later fails isValid.
     */
    public PrivateTextMessage(int imVersion, JSONObject jsonObject, JSONObject content) throws JSONException {
        super(imVersion, jsonObject, ContentType.TEXT);
        if (content == null || content.length() == 0) {
            throw new JSONException("content json is empty");
        }

        text = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(content.optString(KEY_TEXT));

        mIconType = IconType.TEXT_RECEIVE;
        mContentType = ContentType.TEXT;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
        // A missing key gives an empty string, which getChatEffectId reports as null.
        chatEffectId = content.optString("chatEffectId");

    }

    /**
     * Copies text as setText already filtered it, so no second filtering pass happens here.
     */
    public PrivateTextMessage(PrivateTextMessage.Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        text = builder.text;
        mIconType = IconType.TEXT_SEND;
        mContentType = ContentType.TEXT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        chatEffectId = builder.chatEffectId;
    }

    /**
     * chatEffectId stays null with this constructor.
     */
    public PrivateTextMessage(BaseUserEntity chatObject, long sendTime, String text) {
        super(chatObject, "CHAT_PRIVATE", sendTime, 1);
        this.text = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(text);
        mIconType = IconType.TEXT_SEND;
        mContentType = ContentType.TEXT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public PrivateTextMessage(BaseUserEntity chatObject, long sendTime, String text, String chatEffectId) {
        super(chatObject, "CHAT_PRIVATE", sendTime, 1);
        this.text = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(text);
        mIconType = IconType.TEXT_SEND;
        mContentType = ContentType.TEXT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        this.chatEffectId = chatEffectId;
    }

    public String getText() {
        // Never returns null, so getPushDes always has a string.
        return text != null ? text : "";
    }

    public String getChatEffectId() {
        // Both null and empty come back as null, so callers need to test only for null.
        return TextUtils.isEmpty(chatEffectId) ? null : chatEffectId;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            valid = !TextUtils.isEmpty(text);
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject subContentJson = new JSONObject();
        subContentJson.put("type", getContentType().Code);
        subContentJson.put(KEY_TEXT, text != null ? text : "");
        // No empty-string default is applied here. Putting a null value with org.json removes the
        // key, so a message without an effect has no chatEffectId key.
        subContentJson.put("chatEffectId", chatEffectId);
        return subContentJson;
    }

    @Override
    public String getPushDes() {
        return getText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateTextMessage, PrivateTextMessage.Builder> {

        protected String text;
        protected String chatEffectId;

        public Builder(int minIMVersion, String subId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, subId, jsonObject, jsonContentObject);
        }

        public Builder() {
            super(1);
        }

        protected Builder(int minIMVersion, String subId) {
            super(minIMVersion, subId);
        }

        /**
         * IM JSON takes precedence. Otherwise a message is built only when setText left non-empty
         * text, and every other case returns null, including a parse failure.
         */
        @Override
        public PrivateTextMessage build() {
            PrivateTextMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateTextMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException ignore) {
                }
            } else if (!TextUtils.isEmpty(text)) {
                message = new PrivateTextMessage(this);
            }
            return message;
        }

        public PrivateTextMessage.Builder setText(String text) {
            // Filtering at this point lets the builder constructor copy text straight across.
            this.text = CharactersFilter.replaceSindhiFuckIOS13WithAsterisk(text);
            return getSubBuilder();
        }

        public Builder setChatEffectId(String chatEffectId) {
            this.chatEffectId = chatEffectId;
            return getSubBuilder();
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }


}
