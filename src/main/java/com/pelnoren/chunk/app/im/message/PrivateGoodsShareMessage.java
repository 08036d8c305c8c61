/*
 * Represents a private chat message that shares a goods item through a title, cover, price and
 * link. A message comes from a received JSON payload, from a Builder when one is composed, or from
 * a content string. Builder.build takes the payload path whenever a JSON object is present, and
 * otherwise requires a title. getSubContentJson always rebuilds the content from the four fields,
 * even for a received message.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateGoodsShareMessage extends PrivateAbstractMessage {
    private static final String KEY_TITLE = "title";
    private static final String KEY_COVER = "cover";
    private static final String PRICE = "price";
    private static final String KEY_LINK = "link";

    private volatile String title;
    private volatile String cover;
    private volatile String price;
    private volatile String link;
    private JSONObject jsonContent;

    private PrivateGoodsShareMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.GOODS_SHARE);

        // Empty or absent content throws, which makes Builder.build return null.
        if (jsonContentObject == null || 0 == jsonContentObject.length())
            throw new JSONException("content json is empty");

        // optString gives an empty string for a missing key, so on this path the four fields are
        // non-null.
        title = jsonContentObject.optString(KEY_TITLE);
        cover = jsonContentObject.optString(KEY_COVER);
        price = jsonContentObject.optString(PRICE);
        link = jsonContentObject.optString(KEY_LINK);
        jsonContent = jsonContentObject;

        // Received messages take the receive icon and start unread; builder-made ones take the
        // send icon and read state.
        mIconType = IconType.GOODS_RECEIVE;
        mContentType = ContentType.GOODS_SHARE;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    protected PrivateGoodsShareMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);

        title = builder.title;
        cover = builder.cover;
        price = builder.price;
        link = builder.link;

        mIconType = IconType.GOODS_SEND;
        mContentType = ContentType.GOODS_SHARE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * Rebuilds the four fields from a JSON content string; an empty string skips parsing and
     * leaves them null.
     */
    public PrivateGoodsShareMessage(BaseUserEntity sender, long date, String content) {
        super(sender, "CHAT_PRIVATE", date, 1);

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                title = jsonObject.optString(KEY_TITLE);
                cover = jsonObject.optString(KEY_COVER);
                price = jsonObject.optString(PRICE);
                link = jsonObject.optString(KEY_LINK);
                mContentType = ContentType.GOODS_SHARE;
            } catch (JSONException e) {
                // A parse error is logged and leaves all four fields null, so isValid then returns
                // false.
                LogUtil.e(e);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getPushDes() {
        // This type supplies no push description, so callers of getPushDes get null here.
        return null;
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        // Only the title is required after the superclass checks; cover, price and link may be
        // blank.
        valid = valid ? !TextUtils.isEmpty(title) : false;
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Null fields become empty strings so every key is present; the type code comes from
        // getContentType.
        JSONObject subJSONObject = new JSONObject();
        subJSONObject.put("type", getContentType().Code);
        subJSONObject.put(KEY_TITLE, title==null?"":title);
        subJSONObject.put(KEY_COVER, cover==null?"":cover);
        subJSONObject.put(PRICE, price==null?"":price);
        subJSONObject.put(KEY_LINK, link==null?"":link);
        return subJSONObject;
    }

    /**
     * Unlike the gift builder, these setters return this directly instead of going through
     * getSubBuilder.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGoodsShareMessage, Builder> {
        private volatile String title;
        private volatile String cover;
        private volatile String price;
        private volatile String link;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public Builder() {
            super(1);
        }

        /**
         * Supplies only a version and message id, with no JSON, so build takes the local path and
         * needs a title.
         */
        protected Builder(int imVersion, String msgId) {
            super(imVersion, msgId);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateGoodsShareMessage build() {
            PrivateGoodsShareMessage message = null;
            // A payload takes priority over setter values; a JSONException, or a missing title on
            // the local path, yields null.
            if (jsonObject != null) {
                try {
                    message = new PrivateGoodsShareMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    message = null;
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    message = new PrivateGoodsShareMessage(this);
                }
            }
            return message;
        }
    }

}
