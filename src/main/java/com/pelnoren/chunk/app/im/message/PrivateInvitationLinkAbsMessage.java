/*
 * Base class for private messages whose payload is mainly a link. It reads the link from received
 * content, from a builder or from stored JSON. isValid requires a non-empty link, and
 * getSubContentJson either returns the received content object or builds type plus link.
 * Subclasses set the icon, content type and status. The generic Builder carries the link and
 * returns the subclass builder type from getSubBuilder so chains stay typed.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PrivateInvitationLinkAbsMessage extends PrivateAbstractMessage {

    private static final String KEY_LINK = "link";

    protected volatile String link;
    /**
     * Only the received constructor sets this. When it is set, getSubContentJson returns it
     * unchanged, so any extra keys in a received payload are kept.
     */
    protected volatile JSONObject jsonContent;

    /**
     * Throws when the content is null or has no keys. A missing link key leaves link as "" so
     * isValid fails.
     */
    protected PrivateInvitationLinkAbsMessage(int platformType, JSONObject jsonObject, ContentType contentType, JSONObject contentJsonObj) throws JSONException {
        super(platformType, jsonObject, contentType);

        if (contentJsonObj == null || contentJsonObj.length() == 0) {
            throw new JSONException("content json is empty");
        }

        link = contentJsonObj.optString(KEY_LINK);
        jsonContent = contentJsonObj;
    }

    /**
     * The builder path sets only the link. Status, icon and read state are left to the subclass
     * constructor.
     */
    protected PrivateInvitationLinkAbsMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        link = builder.link;
    }

    /**
     * Malformed or empty stored JSON leaves link null, so getLink returns "" and isValid reports
     * false.
     */
    protected PrivateInvitationLinkAbsMessage(BaseUserEntity targetUser, long msgId, String contentJson) {
        super(targetUser, "CHAT_PRIVATE", msgId, 1);

        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if (!TextUtils.isEmpty(contentJson)) {
            try {
                JSONObject jsonObject = new JSONObject(contentJson);
                link = jsonObject.optString(KEY_LINK);
            } catch (JSONException e) {

            }
        }
    }

    public String getLink() {
        return link == null ? "" : link;
    }

    @Override
    public boolean isValid() {
        boolean result = super.isValid();
        return result ? !TextUtils.isEmpty(link) : false;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received messages return their original content object unchanged. Other messages rebuild
        // a minimal one holding only type and link.
        if (jsonContent != null) {
            return jsonContent;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_LINK, link == null ? "" : link);
        return jsonObject;
    }

    public static abstract class Builder<Message extends PrivateInvitationLinkAbsMessage, ChildBuilder extends Builder<Message, ChildBuilder>>
            extends PrivateAbstractMessage.Builder<Message, ChildBuilder> {

        protected String link;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject contentJsonObject) {
            super(minIMVersion, msgId, jsonObject, contentJsonObject);
        }

        public Builder(int minIMVersion, String chatType) {
            super(minIMVersion, chatType);
        }

        public Builder(int type) {
            super(type);
        }

        /**
         * Returning getSubBuilder keeps the concrete builder type, so calls chained after setLink
         * can still reach subclass setters.
         */
        public ChildBuilder setLink(String link) {
            this.link = link;
            return getSubBuilder();
        }

        /**
         * A builder without a link is invalid, which matches the message-level check.
         */
        @Override
        public boolean isValid() {
            boolean result = super.isValid();
            return result ? !TextUtils.isEmpty(link) : false;
        }
    }
}
