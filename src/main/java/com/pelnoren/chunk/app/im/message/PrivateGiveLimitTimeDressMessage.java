/*
 * Extends the private give message with a duration for a time-limited dress item, sent as an int
 * under "duration". Each of the three constructors calls the matching parent constructor, then
 * reads the duration and sets the content type to GIVE_LIMIT_TIME_DRESS, replacing the type the
 * parent assigned. On the way out, the duration is added to the parent's sub-content only when no
 * raw content object is held.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊赠送限时装扮消息
 */

public class PrivateGiveLimitTimeDressMessage extends PrivateGiveMessage {
    private static final String GIFT_DURATION = "duration";
    private volatile int duration;

    public PrivateGiveLimitTimeDressMessage(Builder builder) {
        super(builder);
        this.duration = builder.duration;
        // The content type is set after super(), so this subclass's type replaces the one the
        // parent set.
        this.mContentType = ContentType.GIVE_LIMIT_TIME_DRESS;
    }

    public PrivateGiveLimitTimeDressMessage(BaseUserEntity senderInfo, long time, String content) {
        super(senderInfo, time, content);
        // Empty or invalid content leaves duration at 0; the same string is also passed to the
        // parent constructor for its own fields.
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                this.duration = jsonObject.optInt(GIFT_DURATION);
            } catch (JSONException e) {
                // 内容不是合法JSON时忽略
            }
        }
        this.mContentType = ContentType.GIVE_LIMIT_TIME_DRESS;
    }

    public PrivateGiveLimitTimeDressMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, jsonContentObject);
        // Duration is 0 when the key is absent.
        this.duration = jsonContentObject.optInt(GIFT_DURATION);
        this.mContentType = ContentType.GIVE_LIMIT_TIME_DRESS;
    }

    public int getDuration() {
        return this.duration;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = super.getSubContentJson();
        // Duration is added only when jsonContent is null and the parent returned an object; when
        // jsonContent is set, the parent's result is left untouched.
        if (this.jsonContent == null && jsonObject != null) {
            jsonObject.put(GIFT_DURATION, this.duration);
        }

        return jsonObject;
    }

    public static class Builder extends PrivateGiveMessage.Builder {
        /**
         * Stays 0 if setDuration is never called.
         */
        protected int duration;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public Builder() {
            super();
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return getSubBuilder();
        }

        @Override
        public PrivateGiveLimitTimeDressMessage build() {
            PrivateGiveLimitTimeDressMessage message = null;
            // The JSON payload takes priority, and a parse failure returns null.
            if (null != this.jsonObject) {
                // 此处可能会出现JsonException,需要捕捉
                try {
                    message = new PrivateGiveLimitTimeDressMessage(this.minIMVersion, this.jsonObject, jsonContentObject);
                    // 设置ID
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    return message;
                }
            } else {
                // The outgoing build requires only a non-empty giftName, a field inherited from
                // the parent builder; duration may be 0.
                if (TextUtils.isEmpty(giftName)) return message;

                message = new PrivateGiveLimitTimeDressMessage(this);
            }

            return message;
        }

        /**
         * Returns this as the subclass Builder, so calls chained after setDuration keep the
         * subclass type.
         */
        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
