/*
 * Models a private-chat VIP animated sticker message whose payload names a category, a chartlet, a
 * still image, and an effect image with its pixel size. There are three ways to create it. The
 * Builder parses an incoming JSON payload into a received message, or uses its setters for an
 * outgoing message when no JSON is given, and a public constructor parses a raw content string.
 * getSubContentJson writes the same keys back out, replacing null strings with empty ones. isValid
 * adds the rule that a chartlet ID must be present.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贵族中的炫彩表情
 */

public class PrivateGifImageMessage extends PrivateAbstractMessage {
    /**
     * These JSON keys are used both when parsing and in getSubContentJson, so renaming one changes
     * both directions of the payload format.
     */
    private static final String KEY_EFFECT_ID = "categoryId";
    private static final String KEY_CHARTLET_ID = "chartletId";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_EFFECT_IMAGE = "effectImage";
    private static final String EFFECT_IMAGE_WIDTH = "effectImageWidth";
    private static final String EFFECT_IMAGE_HEIGHT = "effectImageHeight";

    private volatile String categoryId;
    private volatile String chartletId;
    private volatile String image;
    private volatile String effectImage;
    private int effectImageWidth;
    private int effectImageHeight;

    /**
     * Holds the raw incoming content object; of the constructors shown, only the received-message
     * constructor sets it.
     */
    private JSONObject jsonContent;

    /**
     * Received path: the base parses the envelope with VIP_GIF, then missing or empty content
     * throws JSONException, which build() converts to null. optString yields "" and optInt yields
     * 0 for absent keys, so a payload lacking effectImageWidth gives a width of 0.
     */
    private PrivateGifImageMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.VIP_GIF);

        if (jsonContentObject == null || jsonContentObject.length() == 0) {
            throw new JSONException("content json is empty");
        }
        this.categoryId = jsonContentObject.optString(KEY_EFFECT_ID);
        this.chartletId = jsonContentObject.optString(KEY_CHARTLET_ID);
        this.image = jsonContentObject.optString(KEY_IMAGE);
        this.effectImage = jsonContentObject.optString(KEY_EFFECT_IMAGE);
        this.effectImageWidth = jsonContentObject.optInt(EFFECT_IMAGE_WIDTH);
        this.effectImageHeight = jsonContentObject.optInt(EFFECT_IMAGE_HEIGHT);
        this.jsonContent = jsonContentObject;
        // Marks the message as received: status 53 and unread.
        this.mIconType = IconType.VIP_GIF_RECEIVE;
        this.mContentType = ContentType.VIP_GIF;
        this.mStatus = 53;
        this.mReadStatus = ReadStatus.UNREAD;
        this.mSysTag = SysTag.USER;
    }

    /**
     * Send path built from the builder fields; no raw content object is stored here, so
     * jsonContent stays null.
     */
    protected PrivateGifImageMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        this.categoryId = builder.categoryId;
        this.effectImageWidth = builder.effectImageWidth;
        this.effectImageHeight = builder.effectImageHeight;
        this.chartletId = builder.chartletId;
        this.image = builder.image;
        this.effectImage = builder.effectImage;
        // Outgoing defaults: status 2 and already read.
        this.mIconType = IconType.VIP_GIF_SEND;
        this.mContentType = ContentType.VIP_GIF;
        this.mStatus = 2;
        this.mReadStatus = ReadStatus.READ;
        this.mSysTag = SysTag.USER;
    }

    //贵族中的炫彩表情
    public PrivateGifImageMessage(BaseUserEntity senderInfo, long time, String content) {
        // Parses a raw content string. An empty string or invalid JSON leaves every payload field
        // null or 0, and the error is only logged. Icon, status, read state and tag are not
        // assigned in this constructor.
        super(senderInfo, "CHAT_PRIVATE", time, 1);
        if (!TextUtils.isEmpty(content)) {
            try {
                final JSONObject jsonObject = new JSONObject(content);
                this.categoryId = jsonObject.optString(KEY_EFFECT_ID);
                this.chartletId = jsonObject.optString(KEY_CHARTLET_ID);
                this.image = jsonObject.optString(KEY_IMAGE);
                this.effectImageWidth = jsonObject.optInt(EFFECT_IMAGE_WIDTH);
                this.effectImageHeight = jsonObject.optInt(EFFECT_IMAGE_HEIGHT);
                this.effectImage = jsonObject.optString(KEY_EFFECT_IMAGE);
                this.mContentType = ContentType.VIP_GIF;
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public boolean isValid() {
        // Chains to the base check first; a null or empty chartletId makes the message invalid
        // even when the base accepts it.
        boolean isValid = super.isValid();
        if (isValid) {
            isValid = !TextUtils.isEmpty(this.chartletId);
        }
        return isValid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getChartletId() {
        return chartletId;
    }

    public String getImage() {
        return image;
    }

    public String getEffectImage() {
        return effectImage;
    }

    public int getEffectImageWidth() {
        return effectImageWidth;
    }

    public int getEffectImageHeight() {
        return effectImageHeight;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        // Null strings are written as empty strings so each key is always present; width and
        // height go out as ints, and are 0 when never set.
        jsonObject.put(KEY_EFFECT_ID, this.categoryId == null ? "" : this.categoryId);
        jsonObject.put(KEY_CHARTLET_ID, this.chartletId == null ? "" : this.chartletId);
        jsonObject.put(KEY_IMAGE, this.image == null ? "" : this.image);
        jsonObject.put(KEY_EFFECT_IMAGE, this.effectImage == null ? "" : this.effectImage);
        jsonObject.put(EFFECT_IMAGE_WIDTH, this.effectImageWidth);
        jsonObject.put(EFFECT_IMAGE_HEIGHT, this.effectImageHeight);
        return jsonObject;
    }

    @Override
    public String getPushDes() {
        // The push text comes from a shared helper, not from this message's fields.
        return ChatMessageTextUtil.createIMVipGifPrivateMsgText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGifImageMessage, Builder> {
        /**
         * Builder-side copies of the payload, read only by the protected constructor on the
         * outgoing path.
         */
        private volatile String categoryId;
        private volatile String chartletId;
        private volatile String image;
        private volatile String effectImage;
        private int effectImageWidth;
        private int effectImageHeight;

        public Builder() {
            // Defaults the minimum IM version to 1.
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        protected Builder(int minIMVersion, String msgId) {
            super(minIMVersion, msgId);
        }

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            // Returns getSubBuilder(), which is this builder, so setter calls can be chained.
            return getSubBuilder();
        }

        public Builder setChartletId(String chartletId) {
            this.chartletId = chartletId;
            return getSubBuilder();
        }

        public Builder setImage(String image) {
            this.image = image;
            return getSubBuilder();
        }

        public Builder setEffectImage(String effectImage) {
            this.effectImage = effectImage;
            return getSubBuilder();
        }

        public Builder setEffectImageWidth(int effectImageWidth) {
            this.effectImageWidth = effectImageWidth;
            return getSubBuilder();
        }

        public Builder setEffectImageHeight(int effectImageHeight) {
            this.effectImageHeight = effectImageHeight;
            return getSubBuilder();
        }

        @Override
        public PrivateGifImageMessage build() {
            PrivateGifImageMessage message = null;
            // A JSON payload takes priority: when it is present, the setter values are ignored and
            // the payload is parsed instead.
            if (null != this.jsonObject) {
                // 此处可能会出现JsonException,需要捕捉
                try {
                    message = new PrivateGifImageMessage(this.minIMVersion, this.jsonObject, jsonContentObject);
                    // 设置ID
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    // A parse failure returns null instead of throwing.
                    return message;
                }
            } else {
                // The outgoing path requires effectImage, categoryId and chartletId to be
                // non-empty, while image and the size fields may stay unset; for example, a
                // builder with only chartletId set returns null.
                if (TextUtils.isEmpty(effectImage)
                        ||TextUtils.isEmpty(categoryId)
                        ||TextUtils.isEmpty(chartletId)) return message;

                message = new PrivateGifImageMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
