/*
 * Models a private chat message that shares a claw item, holding a style, a name and a link. A
 * Builder given an envelope parses its content into a received message with the receive icon,
 * status 53 and unread state. Without an envelope, build() uses the setter values and needs a
 * non-empty style and name, giving the send icon, status 2 and read state. The public constructor
 * restores a message from a stored content string. The style, read as an integer, decides
 * showDisplayStyle1, and that choice in turn picks the push text.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateClawsMessage extends PrivateAbstractMessage {

    private volatile String style;
    private volatile String name;
    private volatile String link;
    /**
     * Kept only by the parsing constructor; while it is non-null, getSubContentJson returns it
     * instead of rebuilding.
     */
    private volatile JSONObject jsonContent;

    private static final String KEY_STYLE = "style";
    private static final String KEY_NAME = "name";
    public static final String KEY_LINK = "link";

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateClawsMessage, PrivateClawsMessage.Builder> {

        private String style;
        private String name;
        private String link;

        public Builder (int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setStyle(String style) {
            this.style = style;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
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
        public PrivateClawsMessage build() {
            if (jsonObject != null) {
                try {
                    PrivateClawsMessage message = new PrivateClawsMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                    return message;
                } catch (JSONException e) {
                    return null;
                }
            }
            if (TextUtils.isEmpty(style) || TextUtils.isEmpty(name)) {
                return null;
            }
            return new PrivateClawsMessage(this);
        }

    }

    /**
     * Throws on a null or empty content object. Missing keys become "", so a received message
     * without a style or name still builds but fails isValid.
     */
    private PrivateClawsMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.CLAWS);
        if (jsonContent == null || jsonContent.length() == 0) {
            throw new JSONException("content json is empty");
        }
        style = jsonContent.optString(KEY_STYLE);
        name = jsonContent.optString(KEY_NAME);
        link = jsonContent.optString(KEY_LINK);
        this.jsonContent = jsonContent;
        mIconType = IconType.CLAWS_RECEIVE;
        mContentType = ContentType.CLAWS;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    private PrivateClawsMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        style = builder.style;
        name = builder.name;
        link = builder.link;
        mIconType = IconType.CLAWS_SEND;
        mContentType = ContentType.CLAWS;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * A null or empty string, or malformed JSON, leaves all three fields null, so isValid returns
     * false.
     */
    public PrivateClawsMessage(BaseUserEntity userEntity, long createTime, String jsonContent) {
        super(userEntity, "CHAT_PRIVATE", createTime, 1);
        mIconType = IconType.CLAWS_SEND;
        mContentType = ContentType.CLAWS;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (! TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject subJsonObject = new JSONObject(jsonContent);
                style = subJsonObject.optString(KEY_STYLE);
                name = subJsonObject.optString(KEY_NAME);
                link = subJsonObject.optString(KEY_LINK);
            } catch (JSONException e) {
                // malformed content leaves the fields unset
            }
        }
    }

    /**
     * True only when the style parses to 1. For example, "1" and "01" give true, and "2" gives
     * false. Null, "" or " 1" make Integer.parseInt throw, and the catch turns that into false.
     */
    public boolean showDisplayStyle1() {
        boolean result = false;
        try {
            result = Integer.parseInt(style) == 1;
        } catch(Exception e) {
            // a missing or non-numeric style counts as not style 1
        }
        return result;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getPushDes() {
        // The push text depends on the style, so a style change alters the notification wording.
        return ChatMessageTextUtil.createIMClawsMsgText(showDisplayStyle1());
    }

    @Override
    public boolean isValid() {
        // Mirrors the builder's rule that the style and name are both required, while the link may
        // be empty.
        return super.isValid() && !TextUtils.isEmpty(style) && !TextUtils.isEmpty(name);
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subJsonObject = new JSONObject();
        subJsonObject.put("type", getContentType().Code);
        subJsonObject.put(KEY_STYLE, style == null ? "" : style);
        subJsonObject.put(KEY_NAME, name == null ? "" : name);
        subJsonObject.put(KEY_LINK, link == null ? "" : link);
        return subJsonObject;
    }


}
