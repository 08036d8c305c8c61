/*
 * Models a private-chat gift message that carries a gift ID, name, image, animation, charm and
 * discount, all held as strings. Received messages are parsed from JSON through the Builder and
 * keep the raw content object, which getSubContentJson then returns as it is. Outgoing messages
 * come from Builder setters or from a content string and are serialized field by field. isValid
 * and the outgoing build both require a gift ID and an animation. resourceStatus is not part of
 * the payload and changes only through its setter.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊送礼消息
 */

public class PrivateGiftMessage extends PrivateAbstractMessage {
    /**
     * Keys shared by parsing and serialization; KEY_GIFT_ID and KEY_ANIMATION are public, so
     * classes outside this one can refer to them.
     */
    public static final String KEY_GIFT_ID = "giftId";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_CHARM = "charm";
    public static final String KEY_ANIMATION = "animation";
    private static final String KEY_DISCOUNT = "discount";

    private volatile String giftId;
    private volatile String name;
    private volatile String image;
    private volatile String animation;
    private volatile String charm;
    private volatile String discount;
    /**
     * Never read from or written to JSON; it stays 0 until setResourceStatus is called.
     */
    private volatile int resourceStatus;

    /**
     * Non-null only on the received path; when it is set, getSubContentJson returns this exact
     * object, including any keys this class does not parse.
     */
    private volatile JSONObject jsonContent;

    /**
     * Received path: the base parses the envelope with GIFT, then missing or empty content throws
     * JSONException, which build() turns into null. Absent keys become "" through optString.
     */
    private PrivateGiftMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.GIFT);

        if (jsonContentObject == null || jsonContentObject.length() == 0) {
            throw new JSONException("content json is empty");
        }

        this.giftId = jsonContentObject.optString(KEY_GIFT_ID);
        this.name = jsonContentObject.optString(KEY_NAME);
        this.image = jsonContentObject.optString(KEY_IMAGE);
        this.animation = jsonContentObject.optString(KEY_ANIMATION);
        this.charm = jsonContentObject.optString(KEY_CHARM);
        this.discount = jsonContentObject.optString(KEY_DISCOUNT);

        this.jsonContent = jsonContentObject;

        // Received defaults: status 53 and unread.
        this.mIconType = IconType.GIFT_RECEIVE;
        this.mContentType = ContentType.GIFT;
        this.mStatus = 53;
        this.mReadStatus = ReadStatus.UNREAD;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Outgoing path built from the builder fields; jsonContent stays null, so serialization
     * rebuilds the JSON from the fields.
     */
    private PrivateGiftMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.giftId = builder.giftId;
        this.name = builder.name;
        this.image = builder.image;
        this.animation = builder.animation;
        this.charm = builder.charm;
        this.discount = builder.discount;
        // Outgoing defaults: status 2 and read.
        this.mIconType = IconType.GIFT_SEND;
        this.mContentType = ContentType.GIFT;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Creates an outgoing gift from a raw content string. The outgoing flags are set before
     * parsing, so they hold even when the content is empty or invalid JSON; in that case the
     * payload fields stay null.
     */
    public PrivateGiftMessage(BaseUserEntity senderInfo, long time, String content) {
        super(senderInfo, "CHAT_PRIVATE", time, 1);
        this.mIconType = IconType.GIFT_SEND;
        this.mContentType = ContentType.GIFT;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                this.giftId = jsonObject.optString(KEY_GIFT_ID);
                this.name = jsonObject.optString(KEY_NAME);
                this.image = jsonObject.optString(KEY_IMAGE);
                this.animation = jsonObject.optString(KEY_ANIMATION);
                this.charm = jsonObject.optString(KEY_CHARM);
                this.discount = jsonObject.optString(KEY_DISCOUNT);
            } catch (JSONException e) {
                // 内容不是合法JSON时忽略
            }
        }
    }

    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAnimation() {
        return animation;
    }

    public String getCharm() {
        return charm;
    }

    public String getDiscount() {
        return discount;
    }

    public int getResourceStatus() {
        return resourceStatus;
    }

    /**
     * The only writer of resourceStatus; because the field is volatile, a value set on one thread
     * is visible to readers on other threads.
     */
    public void setResourceStatus(int resourceStatus) {
        this.resourceStatus = resourceStatus;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createGiftPushText();
    }

    @Override
    public boolean isValid() {
        // Base validity comes first, then giftId and animation must both be non-empty; for
        // example, giftId "12" with animation "" is invalid.
        boolean valid = super.isValid();
        if (valid){
            valid = !(TextUtils.isEmpty(giftId) || TextUtils.isEmpty(animation));
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Returning the stored object also means the "type" key is whatever the incoming content
        // held, not recomputed here.
        if (this.jsonContent != null) return this.jsonContent;
        JSONObject json = new JSONObject();
        // The rebuilt form holds the type code plus every field, with null written as an empty
        // string so each key is always present.
        json.put("type", getContentType().Code);
        json.put(KEY_GIFT_ID, giftId == null ? "" : giftId);
        json.put(KEY_NAME, name == null ? "" : name);
        json.put(KEY_IMAGE, image == null ? "" : image);
        json.put(KEY_ANIMATION, animation == null ? "" : animation);
        json.put(KEY_CHARM, charm == null ? "" : charm);
        json.put(KEY_DISCOUNT, discount == null ? "" : discount);
        return json;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGiftMessage, Builder> {
        protected String giftId;
        protected String name;
        protected String image;
        protected String animation;
        protected String charm;
        protected String discount;

        public Builder() {
            // Defaults the minimum IM version to 1.
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public Builder setGiftId(String giftId) {
            this.giftId = giftId;
            return getSubBuilder();
        }

        public Builder setName(String name) {
            this.name = name;
            return getSubBuilder();
        }

        public Builder setImage(String image) {
            this.image = image;
            return getSubBuilder();
        }

        public Builder setCharm(String charm) {
            this.charm = charm;
            return getSubBuilder();
        }

        public Builder setAnimation(String animation) {
            this.animation = animation;
            return getSubBuilder();
        }

        public Builder setDiscount(String discount) {
            this.discount = discount;
            return getSubBuilder();
        }

        @Override
        public PrivateGiftMessage build() {
            PrivateGiftMessage message = null;
            // A JSON payload wins over the setter values whenever it is present.
            if (null != this.jsonObject) {
                // 此处可能会出现JsonException,需要捕捉
                try {
                    message = new PrivateGiftMessage(this.minIMVersion, this.jsonObject, jsonContentObject);
                    // 设置ID
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    // A parse failure yields null, not an exception.
                    return message;
                }
            } else {

                // The outgoing build returns null unless animation and giftId are non-empty, the
                // same field rule isValid applies; name, image, charm and discount may stay unset.
                if (TextUtils.isEmpty(animation)
                        ||TextUtils.isEmpty(giftId)) return message;

                message = new PrivateGiftMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
