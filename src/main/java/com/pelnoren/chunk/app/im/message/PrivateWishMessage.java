/*
 * Represents a private wish message carrying a gift's name, image, animation, price, original
 * price and product id, plus a text. It is created through three constructors. The receiving one,
 * used by Builder when top-level JSON is present, keeps the content object for later
 * serialization. The builder one copies setter values into an outgoing message. The public one
 * parses a JSON string for an outgoing message. isValid requires a non-empty gift name on top of
 * the base check. getSubContentJson either echoes the received content or builds a new object from
 * the fields. The limited-time dress subclass reuses these paths and reads jsonContent directly.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateWishMessage extends PrivateAbstractMessage {
    private static final String KEY_TEXT = "text";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_GIFT_NAME = "giftName";
    public static final String KEY_GIFT_ANIMATION = "giftAnimation";
    private static final String GIFT_IMAGE = "giftImage";
    private static final String GIFT_PRICE = "giftPrice";
    private static final String GIFT_ORIGINAL_PRICE = "giftOriginalPrice";

    private volatile String giftName;
    private volatile String giftImage;
    private volatile String giftAnimation;
    private volatile String text;
    private volatile int productId;
    private volatile int giftPrice;
    private volatile int giftOriginalPrice;

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getGiftAnimation() {
        return giftAnimation;
    }

    public String getText() {
        return text;
    }

    public int getProductId() {
        return productId;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public int getGiftOriginalPrice() {
        return giftOriginalPrice;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMWishMsgText();
    }


    /**
     * Holds the received content object, or null for outgoing messages. It decides which
     * serialization path getSubContentJson takes, and the subclass reads it to make the same
     * choice.
     */
    protected volatile JSONObject jsonContent;

    /***
     * 接收的消息使用
     * @param imVersion
     * @param dataTopJson
     * @param dataContentJson
     * @throws JSONException
     */
    protected PrivateWishMessage(int imVersion, JSONObject dataTopJson, JSONObject dataContentJson) throws JSONException {
        // Receiving path. Null or empty content throws, and Builder.build then returns null.
        // Missing strings become empty and missing numbers become 0, so content without giftName
        // later fails isValid.
        super(imVersion, dataTopJson, ContentType.WISH);
        if (dataContentJson == null || dataContentJson.length() == 0) {
            throw new JSONException("content json is empty");
        }
        giftName = dataContentJson.optString(KEY_GIFT_NAME);
        giftImage = dataContentJson.optString(GIFT_IMAGE);
        giftPrice = dataContentJson.optInt(GIFT_PRICE);
        giftOriginalPrice = dataContentJson.optInt(GIFT_ORIGINAL_PRICE);
        giftAnimation = dataContentJson.optString(KEY_GIFT_ANIMATION);
        text = dataContentJson.optString(KEY_TEXT);
        productId = dataContentJson.optInt(KEY_PRODUCT_ID);
        this.jsonContent = dataContentJson;

        mIconType = IconType.WISH_RECEIVE;
        mContentType = ContentType.WISH;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Copies builder values as set, with no defaults: unset strings stay null, and unset prices
     * and id stay 0. The fixed icon, status and read values mark an outgoing, read message.
     */
    protected PrivateWishMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        giftName = builder.giftName;
        giftAnimation = builder.giftAnimation;
        text = builder.text;
        giftImage = builder.giftImage;
        productId = builder.productId;
        giftPrice = builder.giftPrice;
        giftOriginalPrice = builder.giftOriginalPrice;
        mIconType = IconType.WISH_SEND;
        mContentType = ContentType.WISH;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * @param userEntity
     * @param time
     * @param giftInfo   json
     */
    public PrivateWishMessage(BaseUserEntity userEntity, long time, String giftInfo) {
        super(userEntity, "CHAT_PRIVATE", time, 1);
        mIconType = IconType.WISH_SEND;
        mContentType = ContentType.WISH;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        // An empty string or a parse failure leaves every gift field at null or 0, so isValid
        // returns false for such a message.
        if (!TextUtils.isEmpty(giftInfo)) {
            try {
                JSONObject objectJson = new JSONObject(giftInfo);
                giftName = objectJson.optString(KEY_GIFT_NAME);
                giftAnimation = objectJson.optString(KEY_GIFT_ANIMATION);
                text = objectJson.optString(KEY_TEXT);
                giftImage = objectJson.optString(GIFT_IMAGE);
                productId = objectJson.optInt(KEY_PRODUCT_ID);
                giftPrice = objectJson.optInt(GIFT_PRICE);
                giftOriginalPrice = objectJson.optInt(GIFT_ORIGINAL_PRICE);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        if (result) {
            // An empty check covers both null and the empty string that optString returns for a
            // missing key.
            if (TextUtils.isEmpty(giftName)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received content is returned rather than copied, so a caller that modifies the result
        // changes the stored object.
        if (jsonContent != null) {
            return jsonContent;
        }
        // Example: a builder-made message with giftName "rose", giftPrice 10 and nothing else
        // serializes to type, giftName "rose", empty animation, image and text, productId 0,
        // giftPrice 10 and giftOriginalPrice 0.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_GIFT_NAME, giftName == null ? "" : giftName);
        jsonObject.put(KEY_GIFT_ANIMATION, giftAnimation == null ? "" : giftAnimation);
        jsonObject.put(GIFT_IMAGE, giftImage == null ? "" : giftImage);
        jsonObject.put(KEY_TEXT, text == null ? "" : text);
        jsonObject.put(KEY_PRODUCT_ID, productId);
        jsonObject.put(GIFT_PRICE, giftPrice);
        jsonObject.put(GIFT_ORIGINAL_PRICE, giftOriginalPrice);
        return jsonObject;
    }

    /**
     * The string fields are protected so the limited-time subclass builder can read giftName. Each
     * setter returns getSubBuilder so calls can be chained.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateWishMessage, Builder> {
        protected String giftName;
        protected String giftImage;
        protected String giftAnimation;
        protected String text;
        private int productId;
        private int giftPrice;
        private int giftOriginalPrice;

        public Builder(int imVersion, String imId, JSONObject contentTopJsonJSONObject, JSONObject contentSubJsonJSONObject) {
            super(imVersion, imId, contentTopJsonJSONObject, contentSubJsonJSONObject);
        }

        public Builder() {
            super(1);
        }

        public Builder setGiftPrice(int giftPrice) {
            this.giftPrice = giftPrice;
            return getSubBuilder();
        }

        public Builder setGiftOriginalPrice(int giftOriginalPrice) {
            this.giftOriginalPrice = giftOriginalPrice;
            return getSubBuilder();
        }

        public Builder setProductId(int productId) {
            this.productId = productId;
            return getSubBuilder();
        }

        public Builder setGiftName(String giftName) {
            this.giftName = giftName;
            return getSubBuilder();
        }

        public Builder setGiftImage(String giftImage) {
            this.giftImage = giftImage;
            return getSubBuilder();
        }

        public Builder setGiftAnimation(String giftAnimation) {
            this.giftAnimation = giftAnimation;
            return getSubBuilder();
        }

        public Builder setText(String text) {
            this.text = text;
            return getSubBuilder();
        }

        @Override
        public PrivateWishMessage build() {
            // Stays null when JSON is given but the constructor throws.
            PrivateWishMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new PrivateWishMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                }
            } else {
                // Without top-level JSON, a message is built only when a gift name was set, which
                // matches the check in isValid.
                if (TextUtils.isEmpty(giftName)) {
                    message = null;
                } else {
                    message = new PrivateWishMessage(this);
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
