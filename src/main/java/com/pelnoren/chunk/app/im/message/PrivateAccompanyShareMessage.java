/*
 * Models a private chat message that shares an accompaniment track, holding its id, name, singer
 * name and singer avatar. A Builder can be handed a JSON envelope, and build() then parses its
 * content object into a received message with the receive icon, status 53 and unread state.
 * Without an envelope, build() uses the setter values and gives the send icon, status 2 and read
 * state. The public constructor rebuilds a message from a user entity, a creation time and a
 * stored content string. getSubContentJson turns the fields back into a content object, and
 * isValid also requires a positive accompaniment id.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateAccompanyShareMessage extends PrivateAbstractMessage {

    private volatile int accompanyId;
    private volatile String accompanyName;
    private volatile String singerName;
    private volatile String singerAvatar;
    /**
     * Set only by the parsing constructor. While it is non-null, getSubContentJson returns it
     * as-is instead of rebuilding from the fields.
     */
    private volatile JSONObject jsonContent;

    private static final String KEY_SINGER_NAME = "singerName";
    private static final String KEY_SINGER_AVATAR = "singerAvatar";
    public static final String KEY_ACCOMPANY_ID = "accompanyId";
    public static final String KEY_ACCOMPANY_NAME = "accompanyName";

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateAccompanyShareMessage, PrivateAccompanyShareMessage.Builder> {

        private volatile int accompanyId;
        private volatile String accompanyName;
        private volatile String singerName;
        private volatile String singerAvatar;

        /**
         * Holds a received envelope and content object, so that build() takes the parsing path.
         */
        public Builder (int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setAccompanyId(int accompanyId) {
            this.accompanyId = accompanyId;
            return this;
        }

        public Builder setAccompanyName(String accompanyName) {
            this.accompanyName = accompanyName;
            return this;
        }

        public Builder setSingerName(String singerName) {
            this.singerName = singerName;
            return this;
        }

        public Builder setSingerAvatar(String singerAvatar) {

            this.singerAvatar = singerAvatar;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateAccompanyShareMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateAccompanyShareMessage message = new PrivateAccompanyShareMessage(minIMVersion, jsonObject, jsonContentObject);
                    // The parsing constructor takes no msgId, so the builder's msgId is copied on
                    // afterwards.
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            }
            if (accompanyId <= 0) {
                return null;
            }
            return new PrivateAccompanyShareMessage(this);
        }

    }

    /**
     * A null content object or an empty one ({}) throws, which build() turns into null. Missing
     * keys fall back to 0 and "" through optInt and optString. For example, {"accompanyName":"x"}
     * gives id 0, so isValid returns false.
     */
    private PrivateAccompanyShareMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.SHARE_ACCOMPANY);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        accompanyId = jsonContent.optInt(KEY_ACCOMPANY_ID);
        accompanyName = jsonContent.optString(KEY_ACCOMPANY_NAME);
        singerName = jsonContent.optString(KEY_SINGER_NAME);
        singerAvatar = jsonContent.optString(KEY_SINGER_AVATAR);
        this.jsonContent = jsonContent;
        mIconType = IconType.SHARE_ACCOMPANY_RECEIVE;
        mContentType = ContentType.SHARE_ACCOMPANY;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Copies the setter values without null checks. Unset strings stay null, and getSubContentJson
     * writes them as "".
     */
    private PrivateAccompanyShareMessage (Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        accompanyId = builder.accompanyId;
        accompanyName = builder.accompanyName;
        singerName = builder.singerName;
        singerAvatar = builder.singerAvatar;
        mIconType = IconType.SHARE_ACCOMPANY_SEND;
        mContentType = ContentType.SHARE_ACCOMPANY;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * A null or empty string, or malformed JSON, leaves the id at 0 and the strings null. This
     * path never keeps the parsed object, so getSubContentJson always rebuilds the content from
     * the fields.
     */
    public PrivateAccompanyShareMessage(BaseUserEntity userEntity, long createTime, String jsonContent) {
        super(userEntity, "CHAT_PRIVATE", createTime, 1);
        mIconType = IconType.SHARE_ACCOMPANY_SEND;
        mContentType = ContentType.SHARE_ACCOMPANY;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (! TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject subJsonObject = new JSONObject(jsonContent);
                accompanyId = subJsonObject.optInt(KEY_ACCOMPANY_ID);
                accompanyName = subJsonObject.optString(KEY_ACCOMPANY_NAME);
                singerName = subJsonObject.optString(KEY_SINGER_NAME);
                singerAvatar = subJsonObject.optString(KEY_SINGER_AVATAR);
            } catch (JSONException e) {
                // malformed content leaves the fields unset
            }
        }
    }

    public int getAccompanyId() {
        return accompanyId;
    }

    public String getAccompanyName() {
        return accompanyName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSingerAvatar() {
        return singerAvatar;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMPrivateAccompanySharePushMsgText();
    }

    @Override
    public boolean isValid() {
        // Adds the positive-id rule to the base checks, so a message parsed without an accompanyId
        // key fails here.
        return super.isValid() && accompanyId > 0;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subJsonObject = new JSONObject();
        subJsonObject.put("type", getContentType().Code);
        subJsonObject.put(KEY_SINGER_NAME, singerName == null ? "" : singerName);
        subJsonObject.put(KEY_SINGER_AVATAR, singerAvatar == null ? "" : singerAvatar);
        subJsonObject.put(KEY_ACCOMPANY_ID, accompanyId);
        subJsonObject.put(KEY_ACCOMPANY_NAME, accompanyName == null ? "" : accompanyName);
        return subJsonObject;
    }
}
