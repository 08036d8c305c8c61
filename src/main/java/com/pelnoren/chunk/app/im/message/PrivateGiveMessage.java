/*
 * Represents a private chat gift message and moves its six gift fields between three forms: a
 * received JSON payload, a Builder for a message composed locally, and a content string parsed
 * back into fields. Each constructor fills the same fields but sets its own icon, status and read
 * state, so received messages start unread and the other two paths start read. Builder.build takes
 * the payload path whenever a JSON object is present, and otherwise requires a gift name and
 * product type. getSubContentJson either returns the received content object or rebuilds one from
 * the fields.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateGiveMessage extends PrivateAbstractMessage {

    /**
     * These keys are read by both parsing constructors and written by getSubContentJson, so
     * renaming one changes the format in both directions.
     */
    private static final String KEY_GIFT_NAME = "giftName";
    private static final String GIFT_IMAGE = "giftImage";
    public static final String KEY_GIFT_ANIMATION = "giftAnimation";
    public static final String KEY_GIFT_ID = "giftId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_PRODUCT_TYPE = "productType";

    private volatile String giftId;
    private volatile String giftName;
    private volatile String giftImage;
    private volatile String giftAnimation;
    private volatile String text;
    private volatile String productType;

    /**
     * Only the received-JSON constructor sets this. While it is non-null, getSubContentJson
     * returns it unchanged, so keys this class never reads are kept as well.
     */
    protected volatile JSONObject jsonContent;

    protected PrivateGiveMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.GIVE);
        // An absent or empty content object throws, and Builder.build turns that into a null
        // message rather than a gift with blank fields.
        if (jsonContentObject == null || 0 == jsonContentObject.length())
            throw new JSONException("content json is empty");
        // optString returns an empty string for a missing key, so these fields are never null on
        // this path; isValid then rejects a payload without giftName or productType.
        giftId = jsonContentObject.optString(KEY_GIFT_ID);
        giftName = jsonContentObject.optString(KEY_GIFT_NAME);
        giftImage = jsonContentObject.optString(GIFT_IMAGE);
        giftAnimation = jsonContentObject.optString(KEY_GIFT_ANIMATION);
        text = jsonContentObject.optString(KEY_TEXT);
        productType = jsonContentObject.optString(KEY_PRODUCT_TYPE);

        jsonContent = jsonContentObject;

        // Received messages take the receive icon and start unread; the builder and content-string
        // paths below use the send icon and the read state.
        mIconType = IconType.GIVE_RECEIVE;
        mContentType = ContentType.GIVE;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    protected PrivateGiveMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);

        // Builder values are copied as given and may be null, except giftName and productType,
        // which build has already checked. jsonContent stays null, so getSubContentJson assembles
        // a fresh object.
        giftId = builder.giftId;
        giftName = builder.giftName;
        giftAnimation = builder.giftAnimation;
        text = builder.text;
        giftImage = builder.giftImage;
        productType = builder.productType;

        mIconType = IconType.GIVE_SEND;
        mContentType = ContentType.GIVE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public PrivateGiveMessage(BaseUserEntity sender, long date, String content) {
        super(sender, "CHAT_PRIVATE", date, 1);

        // The flags are set before parsing, so the message keeps the send icon and read state even
        // when the content is empty or malformed.
        mIconType = IconType.GIVE_SEND;
        mContentType = ContentType.GIVE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                giftId = jsonObject.optString(KEY_GIFT_ID);
                giftName = jsonObject.optString(KEY_GIFT_NAME);
                giftImage = jsonObject.optString(GIFT_IMAGE);
                giftAnimation = jsonObject.optString(KEY_GIFT_ANIMATION);
                text = jsonObject.optString(KEY_TEXT);
                productType = jsonObject.optString(KEY_PRODUCT_TYPE);
            } catch (JSONException e) {
            }
        }
    }


    public String getGiftId() {
        return giftId;
    }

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

    public String getProductType() {
        return productType;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMGiveMsgText();
    }

    @Override
    public boolean isValid() {
        // The superclass checks run first; after them, a gift name and a product type are
        // required, the same pair Builder.build demands.
        boolean valid = super.isValid();
        if (valid) {
            valid = !TextUtils.isEmpty(giftName) && !TextUtils.isEmpty(productType);
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // A received message gets back its stored object itself, not a copy, so changes made by a
        // caller appear in later calls.
        if (jsonContent != null)
            return jsonContent;
        JSONObject subJSONObject = new JSONObject();
        subJSONObject.put("type", getContentType().Code);
        // Each null field is written as an empty string, so the rebuilt object always carries
        // every key alongside the type code.
        subJSONObject.put(KEY_GIFT_ID, giftId==null?"":giftId);
        subJSONObject.put(KEY_GIFT_NAME, giftName==null?"":giftName);
        subJSONObject.put(GIFT_IMAGE, giftImage==null?"":giftImage);
        subJSONObject.put(KEY_GIFT_ANIMATION, giftAnimation==null?"":giftAnimation);
        subJSONObject.put(KEY_TEXT, text==null?"":text);
        subJSONObject.put(KEY_PRODUCT_TYPE, productType==null?"":productType);
        return subJSONObject;
    }

    /**
     * Collects fields for an outgoing gift, or carries a received payload: the four-argument
     * constructor supplies the JSON that sends build down the parsing path.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGiveMessage, Builder> {

        protected String giftId;
        protected String giftName;
        protected String giftImage;
        protected String giftAnimation;
        protected String text;
        protected String productType;

        public Builder(){
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public Builder setGiftId(String giftId) {
            this.giftId = giftId;
            // getSubBuilder returns this, so setters can be chained.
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

        public Builder setProductType(String productType) {
            this.productType = productType;
            return getSubBuilder();
        }

        @Override
        public PrivateGiveMessage build() {
            PrivateGiveMessage message = null;
            // When a payload was given, any values set through the setters are ignored. Both
            // failure cases return null: a JSONException here, or a missing gift name or product
            // type below. Callers must check for null.
            if (jsonObject != null) {
                try {
                    message = new PrivateGiveMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    message = null;
                }
            } else {
                if (!TextUtils.isEmpty(giftName) && !TextUtils.isEmpty(productType)) {
                    message = new PrivateGiveMessage(this);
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
