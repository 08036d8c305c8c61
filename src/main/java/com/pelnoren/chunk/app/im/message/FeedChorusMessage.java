/*
 * Represents a chorus feed event, either parsed from received JSON or assembled locally through
 * the Builder's setters. A parsed message keeps its content object, and getSubContentJson returns
 * it with the push flag kept in step; a built message gets fresh content made from its fields.
 * When the push flag is 1, getPushDes formats text from the sender nickname and chorus name. In
 * that case getPushExt also returns bytes of a body whose link is an encoded JSON object pointing
 * at the feed or the chorus list. isValid requires a sender, an originalId, a chorusId and a
 * network cover URL.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedChorusMessage extends FeedAbstractMessage {

    public static final String ACTION = "FEED_CHORUS";

    protected static final int VERSION = 14;

    public static final String ORIGINAL_ID = "originalId";
    private static final String COVER = "cover";
    public static final String CHORUS_ID = "chorusId";
    public static final String CHORUS_NAME = "chorusName";
    private static final String CREATE_TIME = "createTime";
    private static final String IS_INVITE = "isInvite";

    private final String HAS_PUSH = "push";

    private final String originalId;
    private final String chorusId;
    private final String chorusName;
    private final String cover;
    /**
     * Unlike the other content fields, hasPush is mutable through setHasPush; the value 1 turns on
     * push text and push extension.
     */
    private int hasPush;
    private final long createTime;
    private final int isInvite;

    /**
     * Set only by the JSON constructor; for builder-made messages it stays null, so
     * getSubContentJson builds content from the fields instead.
     */
    private volatile JSONObject jsonContent;

    private FeedChorusMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);

        final JSONObject contentObj = rootObj.optJSONObject("content");
        // An empty content object counts as a parse failure, so build() returns null instead of a
        // message full of defaults.
        if (contentObj == null || contentObj.length() == 0) {
            throw new JSONException("content json is empty");
        }

        // Missing keys become "" or 0 here; whether the values are usable is decided later by
        // isValid.
        originalId = contentObj.optString(ORIGINAL_ID);
        chorusId = contentObj.optString(CHORUS_ID);
        chorusName = contentObj.optString(CHORUS_NAME);
        cover = contentObj.optString(COVER);
        createTime = contentObj.optLong(CREATE_TIME);
        isInvite = contentObj.optInt(IS_INVITE);
        hasPush = contentObj.optInt(HAS_PUSH);

        // Keeping the received content lets getSubContentJson send it back with the current push
        // flag, including keys this class does not read.
        this.jsonContent = contentObj;
    }

    /**
     * Copies the builder's values; build() reaches this only after checking that originalId,
     * chorusId and cover are non-empty.
     */
    private FeedChorusMessage(FeedChorusMessage.Builder builder) {
        super(builder, ACTION, VERSION);

        originalId = builder.originalId;
        chorusId = builder.chorusId;
        chorusName = builder.chorusName;
        cover = builder.cover;
        hasPush = builder.hasPush;
        createTime = builder.createTime;
        isInvite = builder.isInvite;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getChorusId() {
        return chorusId;
    }

    public String getChorusName() {
        return chorusName;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public JSONObject getJsonContent() {
        return jsonContent;
    }

    public int hasPush() {
        return hasPush;
    }

    public void setHasPush(int hasPush) {
        this.hasPush = hasPush;
    }

    /**
     * Only the value 1 counts as an invite, while getIsInvite exposes the raw number used in
     * serialization.
     */
    public boolean isInvite() {
        return isInvite == 1;
    }

    public int getIsInvite() {
        return isInvite;
    }

    @Override
    public boolean isValid() {
        boolean isValid = super.isValid();

        if (isValid) {
            BaseUserEntity sender = getSender();
            // A missing sender, or one failing its own check, makes the message invalid even after
            // the base check passed.
            if (sender != null && sender.assertSelfNonNull()) {
                // chorusName is not checked, and cover must be an http or https URL, so a
                // non-empty local path accepted by build() still fails here.
                if (TextUtils.isEmpty(originalId) ||
                        TextUtils.isEmpty(chorusId) ||
                        !URLUtil.isNetworkUrl(cover)) {
                    isValid = false;
                }

            } else {
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            // The stored content is updated in place, so getJsonContent sees the same change; for
            // example, received push 0 followed by setHasPush(1) writes "push": 1 here.
            if (jsonContent.optInt(HAS_PUSH) != hasPush) {
                jsonContent.put(HAS_PUSH, hasPush);
            }
            return jsonContent;
        }

        JSONObject contentObject = new JSONObject();
        // Null strings become "" so every text key is present in the output; createTime, push and
        // isInvite are written as numbers.
        contentObject.put(ORIGINAL_ID, originalId == null ? "" : originalId);
        contentObject.put(CHORUS_ID, chorusId == null ? "" : chorusId);
        contentObject.put(CHORUS_NAME, chorusName == null ? "" : chorusName);
        contentObject.put(COVER, cover == null ? "" : cover);
        contentObject.put(CREATE_TIME, createTime);
        contentObject.put(HAS_PUSH, hasPush);
        contentObject.put(IS_INVITE, isInvite);

        return contentObject;
    }

    @Override
    public String getPushDes() {
        if (hasPush != 1) {
            return null;
        }
        // sender is dereferenced directly, so push text needs a sender, which isValid also
        // demands.
        return ChatMessageTextUtil.createIMSnatchShareFeedChorusMsgText(sender.getNickname(), chorusName, isInvite());
    }

    @Override
    public byte[] getPushExt() {
        if (hasPush != 1) {
            return null;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("action", IM_PUSH_ACTION_OF_SYSTEM);

            JSONObject linkObject = new JSONObject();
            // An invite links to "feed" with chorusId sent as feedId; otherwise the link is
            // "feed/chorusList" with an empty data object.
            linkObject.put("url", isInvite() ? "feed" : "feed/chorusList");
            linkObject.put("target", "app");

            JSONObject dataObject = new JSONObject();
            if (isInvite()) {
                dataObject.put("feedId", chorusId);
            }
            linkObject.put("data", dataObject);
            body.put("link", Base64Utils.encode(linkObject.toString()));

        } catch (JSONException ignored) {}

        return Base64Utils.encodeToBytes(body.toString(), 0);
    }

    /**
     * The no-argument constructor prepares an outgoing message with this class's VERSION; the JSON
     * constructor wraps a received one, and build() prefers the JSON whenever it is present.
     */
    public static class Builder extends AbsRoomMessage.Builder<FeedChorusMessage, Builder> {

        private volatile String originalId;
        private volatile String chorusId;
        private volatile String chorusName;
        private volatile String cover;
        private int hasPush;
        private volatile long createTime;
        private volatile int isInvite;

        public Builder() {
            super(VERSION);
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setOriginalId(String originalId) {
            this.originalId = originalId;
            return this;
        }

        public Builder setChorusId(String chorusId) {
            this.chorusId = chorusId;
            return this;
        }

        public Builder setChorusName(String chorusName) {
            this.chorusName = chorusName;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public int hasPush() {
            return hasPush;
        }

        public Builder setHasPush(int hasPush) {
            this.hasPush = hasPush;
            return this;
        }

        public Builder setIsInvite(int isInvite) {
            this.isInvite = isInvite;
            return this;
        }

        @Override
        public FeedChorusMessage build() {

            FeedChorusMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FeedChorusMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }

            } else if (!TextUtils.isEmpty(originalId) &&
                    !TextUtils.isEmpty(chorusId) &&
                    !TextUtils.isEmpty(cover)) {
                message = new FeedChorusMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
