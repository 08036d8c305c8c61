/*
 * Represents a private message about a yacht gift that carries only a text. Received messages go
 * from Builder, given top-level JSON, into the private receiving constructor, which keeps the
 * content object. Outgoing ones come either from Builder's setText path or from the public
 * constructor parsing a JSON string. getSubContentJson returns the received object as is, or else
 * builds one holding the type and the text. isValid adds nothing to the base check, so an outgoing
 * message with null text can still pass it.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateYachtMessage extends PrivateAbstractMessage {
    private static final String KEY_TEXT = "text";

    private volatile String text;
    public String getText() {
        return text;
    }

    /**
     * Non-null only for received messages, and selects the echo path in getSubContentJson.
     */
    private volatile JSONObject jsonContent;

    /**
     * 用户收到的消息使用
     *
     * @param imVersion
     * @param dataTopJson
     * @param dataContentJson
     * @throws JSONException
     */
     private PrivateYachtMessage(int imVersion, JSONObject dataTopJson, JSONObject dataContentJson) throws JSONException {
        // Throws on null or empty content, which build turns into a null result. A missing text
        // key yields an empty string.
        super(imVersion, dataTopJson, ContentType.GIVE_YACHT);
        if (dataContentJson == null || dataContentJson.length() == 0) {
            throw new JSONException("content json is empty");
        }
        text = dataContentJson.optString(KEY_TEXT);
        this.jsonContent = dataContentJson;
        mIconType = IconType.GIVE_YACHT_RECEIVE;
        mContentType = ContentType.GIVE_YACHT;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Reached only from build when text is non-empty. The icon, status and read values mark an
     * outgoing, read message.
     */
    private PrivateYachtMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        text = builder.text;
        mIconType = IconType.GIVE_YACHT_SEND;
        mContentType = ContentType.GIVE_YACHT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }


    /**
     * @param userEntity
     * @param time
     * @param json json
     */
    public PrivateYachtMessage(BaseUserEntity userEntity, long time, String json) {
        super(userEntity, "CHAT_PRIVATE", time, 1);
        mIconType = IconType.GIVE_YACHT_SEND;
        mContentType = ContentType.GIVE_YACHT;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        // A malformed json string is ignored and text stays null, in which case serialization
        // writes an empty string.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject objectJson = new JSONObject(json);
                text = objectJson.optString(KEY_TEXT);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean isValid() {
        // Delegates entirely to the base check. Text is checked only by Builder.build on its field
        // path.
        return super.isValid();
    }


    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        // Null text is written as an empty string, so the text key is always present in the
        // output.
        jsonObject.put(KEY_TEXT, text == null ? "" : text);
        return jsonObject;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMPrivateYachtMsgText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateYachtMessage, Builder> {
        protected String text;

        public Builder(int imVersion, String imId, JSONObject contentTopJsonJSONObject, JSONObject contentSubJsonJSONObject) {
            super(imVersion, imId, contentTopJsonJSONObject, contentSubJsonJSONObject);
        }

        public Builder() {
            super(1);
        }

        public Builder setText(String text) {
            this.text = text;
            return getSubBuilder();
        }

        @Override
        public PrivateYachtMessage build() {
            final PrivateYachtMessage message;
            // With top-level JSON, the result is null when the constructor throws.
            if (jsonObject != null) {
                PrivateYachtMessage privateYachtMessage = null;
                try {
                    privateYachtMessage = new PrivateYachtMessage(minIMVersion, jsonObject,jsonContentObject);
                    privateYachtMessage.setMsgId(msgId);
                } catch (JSONException e) {
                }
                message = privateYachtMessage;
            } else {
                // Without top-level JSON, an empty text yields null rather than an empty yacht
                // message.
                if (TextUtils.isEmpty(text)) {
                    message = null;
                } else {
                    message = new PrivateYachtMessage(this);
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
