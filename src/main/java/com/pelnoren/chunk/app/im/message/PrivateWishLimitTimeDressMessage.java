/*
 * Extends the wish message with a duration for a time-limited dress item. It reuses the parent's
 * gift fields, parsing and validation, and overrides the content type. Each constructor first lets
 * the parent fill the gift fields and then reads duration from the same source. getSubContentJson
 * adds duration only when the parent built a fresh object, since a received content object already
 * carries it.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateWishLimitTimeDressMessage extends PrivateWishMessage {
    private static final String GIFT_DURATION = "duration";
    private volatile int duration;
    public int getDuration() {
        return duration;
    }

    /***
     * 接收的消息使用
     * @param imVersion
     * @param dataTopJson
     * @param dataContentJson
     * @throws JSONException
     */
    protected PrivateWishLimitTimeDressMessage(int imVersion, JSONObject dataTopJson, JSONObject dataContentJson) throws JSONException {
        // The parent throws on null or empty content, so dataContentJson is non-null when duration
        // is read. A missing duration reads as 0. The WISH content type set by the parent is
        // replaced here.
        super(imVersion, dataTopJson, dataContentJson);
        duration = dataContentJson.optInt(GIFT_DURATION);
        mContentType = ContentType.WISH_LIMIT_TIME_DRESS;
    }

    protected PrivateWishLimitTimeDressMessage(Builder builder) {
        super(builder);
        duration = builder.duration;
        mContentType = ContentType.WISH_LIMIT_TIME_DRESS;
    }

    /**
     * @param userEntity
     * @param time
     * @param giftInfo   json
     */
    public PrivateWishLimitTimeDressMessage(BaseUserEntity userEntity, long time, String giftInfo) {
        // The parent has already parsed giftInfo. It is parsed again here only for duration, which
        // stays 0 if the string is empty or malformed.
        super(userEntity, time, giftInfo);
        mContentType = ContentType.WISH_LIMIT_TIME_DRESS;
        if (!TextUtils.isEmpty(giftInfo)) {
            try {
                JSONObject objectJson = new JSONObject(giftInfo);
                duration = objectJson.optInt(GIFT_DURATION);
            } catch (JSONException e) {
            }
        }
    }



    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = super.getSubContentJson();
        // A non-null jsonContent means the parent returned the received object itself, and putting
        // a value here would modify that object in place. Duration is therefore added only to
        // freshly built objects.
        if (jsonContent == null && jsonObject != null) {
            jsonObject.put(GIFT_DURATION, duration);
        }
        return jsonObject;
    }

    public static class Builder extends PrivateWishMessage.Builder {
        private int duration;

        public Builder(int imVersion, String imId, JSONObject contentTopJsonJSONObject, JSONObject contentSubJsonJSONObject) {
            super(imVersion, imId, contentTopJsonJSONObject, contentSubJsonJSONObject);
        }

        /**
         * Implicitly calls the parent builder's no-argument constructor.
         */
        public Builder() {

        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return getSubBuilder();
        }

        @Override
        public PrivateWishLimitTimeDressMessage build() {
            PrivateWishLimitTimeDressMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateWishLimitTimeDressMessage(minIMVersion, jsonObject,jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            } else {
                // giftName comes from the parent builder, so setGiftName must have been called for
                // the field-based path to produce a message.
                if (TextUtils.isEmpty(giftName)) {
                    message = null;
                } else {
                    message = new PrivateWishLimitTimeDressMessage(this);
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
