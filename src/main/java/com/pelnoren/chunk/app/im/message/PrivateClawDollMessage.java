/*
 * Models a private chat message that shares a claw-doll item, holding an image, a link, a share
 * title and share content. A Builder given an envelope parses its content into a received message
 * with the receive icon, status 53 and unread state. Without an envelope, build() uses the setter
 * values and needs a non-empty link, giving the send icon, status 2 and read state. The public
 * constructor restores a message from a stored content string. getSubContentJson reuses the parsed
 * content object when one was kept and otherwise rebuilds it, and isValid requires a non-empty
 * link.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateClawDollMessage extends PrivateAbstractMessage {

    private volatile String image;
    private volatile String link;
    private volatile String shareTitle;
    private volatile String shareContent;
    /**
     * Non-null only for parsed messages, where getSubContentJson returns it unchanged.
     */
    private volatile JSONObject jsonContent;

    private static final String KEY_IMAGE = "image";
    private static final String KEY_LINK = "link";
    public static final String KEY_SHARE_TITLE = "shareTitle";
    public static final String KEY_SHARE_CONTENT = "shareContent";

    /**
     * Throws on a null or empty content object, which build() turns into null. Missing keys become
     * "", so a received message without a link still builds but then fails isValid.
     */
    private PrivateClawDollMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.PRIMITIVE_CLAW_DOLL);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        image = jsonContent.optString(KEY_IMAGE);
        link = jsonContent.optString(KEY_LINK);
        shareTitle = jsonContent.optString(KEY_SHARE_TITLE);
        shareContent = jsonContent.optString(KEY_SHARE_CONTENT);
        this.jsonContent = jsonContent;
        mIconType = IconType.CLAW_DOLL_TEXT_RECEIVE;
        mContentType = ContentType.PRIMITIVE_CLAW_DOLL;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Strings the builder never set stay null, and getSubContentJson writes them as "".
     */
    private PrivateClawDollMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        image = builder.image;
        link = builder.link;
        shareTitle = builder.shareTitle;
        shareContent = builder.shareContent;
        mIconType = IconType.CLAW_DOLL_TEXT_SEND;
        mContentType = ContentType.PRIMITIVE_CLAW_DOLL;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * A null or empty string, or malformed JSON, leaves every field null, and isValid then returns
     * false because the link is empty.
     */
    public PrivateClawDollMessage (BaseUserEntity userEntity, long createTime, String jsonContent) {
        super(userEntity, "CHAT_PRIVATE", createTime, 1);
        mIconType = IconType.CLAW_DOLL_TEXT_SEND;
        mContentType = ContentType.PRIMITIVE_CLAW_DOLL;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (! TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject subJsonObject = new JSONObject(jsonContent);
                image = subJsonObject.optString(KEY_IMAGE);
                link = subJsonObject.optString(KEY_LINK);
                shareTitle = subJsonObject.optString(KEY_SHARE_TITLE);
                shareContent = subJsonObject.optString(KEY_SHARE_CONTENT);
            } catch (JSONException e) {
                // malformed content leaves the fields unset
            }
        }
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMClawDollMsgText();
    }

    @Override
    public boolean isValid() {
        // Because TextUtils.isEmpty treats null and "" alike, both an unset link and a missing key
        // fail this check.
        return super.isValid() && !TextUtils.isEmpty(link);
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subJsonObject = new JSONObject();
        subJsonObject.put("type", getContentType().Code);
        subJsonObject.put(KEY_IMAGE, image == null ? "" : image);
        subJsonObject.put(KEY_LINK, link == null ? "" : link);
        subJsonObject.put(KEY_SHARE_TITLE, shareTitle == null ? "" : shareTitle);
        subJsonObject.put(KEY_SHARE_CONTENT, shareContent == null ? "" : shareContent);
        return subJsonObject;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateClawDollMessage, Builder> {

        /**
         * These mirror the message fields and are copied once in the message constructor, so
         * setting them afterwards does not change an already built message.
         */
        private volatile String image;
        private volatile String link;
        private volatile String shareTitle;
        private volatile String shareContent;

        public Builder (int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public Builder setShareContent(String shareContent) {
            this.shareContent = shareContent;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public PrivateClawDollMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateClawDollMessage message = new PrivateClawDollMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            }
            if (TextUtils.isEmpty(link)) {
                return null;
            }
            return new PrivateClawDollMessage(this);
        }

    }

    /**
     * Returns false for every instance, since this type has no style field.
     */
    public boolean showDisplayStyle1() {
        return false;
    }
}
