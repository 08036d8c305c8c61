/*
 * Represents a like on a feed comment, parsed from received JSON or assembled through the Builder.
 * A parsed instance keeps its content object and getSubContentJson returns that object directly. A
 * built instance serializes its fields instead. With the push flag at 1, it offers push text built
 * from the sender nickname and an extension whose link always targets the like list. isValid needs
 * a sender, a feedId and a network cover URL.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentLikeMessage extends FeedAbstractMessage {

    public static final String ACTION = "FEED_COMMENT_LIKE";

    protected static final int VERSION = 7;

    public static final String FEED_ID = "feedId";
    private static final String COVER = "cover";
    private static final String CREATE_TIME = "createTime";
    private static final String COMMENT_ID = "commentId";

    private final String HAS_PUSH = "push";

    private final String feedId;
    private final String cover;
    private int hasPush;
    private final long createTime;
    /**
     * Unlike feedId and cover, commentId can be replaced after construction through setCommentId.
     */
    private volatile String commentId;

    private volatile JSONObject jsonContent;

    private FeedCommentLikeMessage(int minIMVersion, JSONObject rootObj) throws JSONException {
        super(minIMVersion, rootObj);

        final JSONObject contentObj = rootObj.optJSONObject("content");
        // An empty content object counts as a parse failure, so build() yields null.
        if (contentObj == null || contentObj.length() == 0) {
            throw new JSONException("content json is empty");
        }

        feedId = contentObj.optString(FEED_ID);
        cover = contentObj.optString(COVER);
        createTime = contentObj.optLong(CREATE_TIME);
        hasPush = contentObj.optInt(HAS_PUSH);
        commentId = contentObj.optString(COMMENT_ID);

        this.jsonContent = contentObj;
    }

    /**
     * Copies the builder's values; build() calls this only after checking that feedId and cover
     * are non-empty.
     */
    private FeedCommentLikeMessage(FeedCommentLikeMessage.Builder builder) {
        super(builder, ACTION, VERSION);

        feedId = builder.feedId;
        cover = builder.cover;
        hasPush = builder.hasPush;
        commentId = builder.commentId;
        createTime = builder.createTime;
    }

    public String getFeedId() {
        return feedId;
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

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    @Override
    public boolean isValid() {
        boolean isValid = super.isValid();

        if (isValid) {
            BaseUserEntity sender = getSender();
            if (sender != null && sender.assertSelfNonNull()) {
                // commentId is not checked, and cover must be an http or https URL, not merely
                // non-empty.
                if (TextUtils.isEmpty(feedId) ||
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
        // For parsed messages the received content object is returned directly.
        if (jsonContent != null) {
            return jsonContent;
        }

        JSONObject contentObject = new JSONObject();
        contentObject.put(FEED_ID, feedId == null ? "" : feedId);
        contentObject.put(COVER, cover == null ? "" : cover);
        contentObject.put(CREATE_TIME, createTime);
        contentObject.put(HAS_PUSH, hasPush);
        // Unlike the text keys above, a null commentId gets no "" default; org.json drops a key
        // put with a null value, so the output then has no commentId.
        contentObject.put(COMMENT_ID, commentId);

        return contentObject;
    }

    @Override
    public String getPushDes() {
        if (hasPush != 1) {
            return null;
        }
        // sender is dereferenced directly, so push text needs a sender, which isValid also
        // demands.
        return ChatMessageTextUtil.createIMSnatchShareFeedCommentLikeMsgText(sender.getNickname());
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
            // The link is always "feed/likeList" with an empty data object, whatever the feedId or
            // commentId.
            linkObject.put("url", "feed/likeList");
            linkObject.put("target", "app");

            JSONObject dataObject = new JSONObject();
            linkObject.put("data", dataObject);
            body.put("link", Base64Utils.encode(linkObject.toString()));

        } catch (JSONException ignored) {}

        return Base64Utils.encodeToBytes(body.toString(), 0);
    }

    /**
     * The no-argument constructor prepares an outgoing message with this class's VERSION; the JSON
     * constructor wraps a received one, and JSON wins in build().
     */
    public static class Builder extends AbsRoomMessage.Builder<FeedCommentLikeMessage, Builder> {

        private volatile String feedId;
        private volatile String cover;
        private int hasPush;
        private volatile long createTime;
        private volatile String commentId;

        public Builder() {
            super(VERSION);
        }

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder setFeedId(String feedId) {
            this.feedId = feedId;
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

        public Builder setCommentId(String commentId) {
            this.commentId = commentId;
            return this;
        }

        public int hasPush() {
            return hasPush;
        }

        public Builder setHasPush(int hasPush) {
            this.hasPush = hasPush;
            return this;
        }

        @Override
        public FeedCommentLikeMessage build() {

            FeedCommentLikeMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FeedCommentLikeMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }

            } else if (!TextUtils.isEmpty(feedId) &&
                    !TextUtils.isEmpty(cover)) {
                message = new FeedCommentLikeMessage(this);
            }

            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
