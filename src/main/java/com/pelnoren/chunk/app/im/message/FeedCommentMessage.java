/*
 * Represents a notification that someone commented on, or replied to a comment on, a feed post. It
 * is carried as a room message with action FEED_COMMENT and version 7. The Builder makes it either
 * from its setters or from received JSON, and build() chooses the matching private constructor.
 * The JSON path keeps the parsed content object, and getSubContentJson returns that object
 * unchanged. The setter path rebuilds the object with nested comment and reply parts. Push text
 * and the push extra are produced only when the push flag is 1.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCommentMessage extends FeedAbstractMessage {
    public static final String ACTION = "FEED_COMMENT";

    protected static final int VERSION = 7;

    /**
     * Key names of the content object. The comment and reply sub-objects use the same key strings,
     * so REPLY_COMMENT_ID and REPLY_CONTENT equal COMMENT_ID and CONTENT.
     */
    private final String SEND_TO_FEED_USER = "sendToFeedUser";
    private final String COVER             = "cover";
    private final String FEED_ID           = "feedId";
    private final String REPLY_USER        = "replyUser";
    private final String COMMENT           = "comment";
    private final String COMMENT_ID        = "commentId";
    private final String CONTENT           = "content";
    private final String REPLY             = "reply";
    private final String CREATE_TIME       = "createTime";
    private final String REPLY_COMMENT_ID  = "commentId";
    private final String REPLY_CONTENT     = "content";
    private final String PUSH              = "push";

    private String        feedId;
    private String        cover;
    private BaseUserEntity replyUser;
    private String        commentId;
    private String        contentText;
    private long          createTime;
    private String        replyCommentId;
    private String        replyContent;
    private long          replyCreateTime;
    /**
     * Push flag. Only the value 1 enables getPushDes and getPushExt.
     */
    private int       hasPush;
    /**
     * Parsed content object, set only on the JSON path. When it is non-null, getSubContentJson
     * returns it directly, so a received payload is sent back as it came.
     */
    private volatile JSONObject jsonContent;
    /**
     * getPushDes compares this with 1 to choose the comment text over the reply text.
     */
    private int sendToFeedUser;

    private FeedCommentMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        feedId = builder.feedId;
        cover = builder.cover;
        hasPush = builder.hasPush;
        replyCommentId = builder.replyCommentId;
        replyContent = builder.replyContent;
        replyCreateTime = builder.replyCreateTime;
        commentId = builder.commentId;
        contentText = builder.contentText;
        sendToFeedUser = builder.sendToFeedUser;
        createTime = builder.createTime;
        replyUser = builder.replyUser;
    }

    /**
     * Parses a received message. An empty outer object throws JSONException, and build() turns
     * that into a null result. A missing content object is not an error: every field keeps its
     * default and jsonContent stays null.
     */
    private FeedCommentMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        if(json.length() == 0) {
            throw new JSONException("content json is empty");
        }
        JSONObject jsonObject = json.optJSONObject("content");
        if(jsonObject != null) {
            // A BaseUserEntity is created from whatever optJSONObject returns, including null when
            // the replyUser key is absent.
            replyUser = new BaseUserEntity(jsonObject.optJSONObject(REPLY_USER));
            cover = jsonObject.optString(COVER);
            sendToFeedUser = jsonObject.optInt(SEND_TO_FEED_USER);
            feedId = jsonObject.optString(FEED_ID);
            hasPush = jsonObject.optInt(PUSH);
            // The comment and reply sub-objects are optional. When one is absent, its id and text
            // stay null and its time stays 0. Both sub-objects read their time from the createTime
            // key.
            JSONObject sub = jsonObject.optJSONObject(COMMENT);
            if (sub != null) {
                commentId = sub.optString(COMMENT_ID);
                contentText = sub.optString(CONTENT);
                createTime = sub.optLong(CREATE_TIME);
            }
            sub = jsonObject.optJSONObject(REPLY);
            if (sub != null) {
                replyCommentId = sub.optString(REPLY_COMMENT_ID);
                replyContent = sub.optString(REPLY_CONTENT);
                replyCreateTime = sub.optLong(CREATE_TIME);
            }
            jsonContent = jsonObject;
        }
    }

    /**
     * Collects fields for an outgoing message. Through the two-argument constructor, it instead
     * holds received JSON for parsing.
     */
    public static class Builder extends AbsRoomMessage.Builder<FeedCommentMessage, Builder> {
        private String feedId;
        private String cover;
        private BaseUserEntity replyUser;
        private String commentId;
        private String contentText;
        private long createTime;
        private String replyCommentId;
        private String replyContent;
        private long replyCreateTime;
        private int hasPush;
        private int sendToFeedUser;

        public Builder() {
            super(VERSION);
        }

        public Builder(int version, JSONObject json) {
            super(version, json);
        }

        public Builder setReplyUser(BaseUserEntity replyUser) {
            this.replyUser = replyUser;
            return this;
        }

        public Builder setCommentId(String commentId) {
            this.commentId = commentId;
            return this;
        }

        /**
         * setContent and setContentText both write the same contentText field.
         */
        public Builder setContent(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setReplyCommentId(String replyCommentId) {
            this.replyCommentId = replyCommentId;
            return this;
        }

        public Builder setReplyContent(String replyContent) {
            this.replyContent = replyContent;
            return this;
        }

        public Builder setReplyCreateTime(long replyCreateTime) {
            this.replyCreateTime = replyCreateTime;
            return this;
        }

        public Builder setFeedId(String feedId) {
            this.feedId = feedId;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public int hasPush() {
            return hasPush;
        }

        public Builder setHasPush(int hasPush) {
            this.hasPush = hasPush;
            return this;
        }

        public Builder setSendToFeedUser(int sendToFeedUser) {
            this.sendToFeedUser = sendToFeedUser;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public FeedCommentMessage build() {
            FeedCommentMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new FeedCommentMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                if(!TextUtils.isEmpty(feedId)
                        && !TextUtils.isEmpty(cover)) {
                    message = new FeedCommentMessage(this);
                }
            }
            return message;
        }
    }


    public String getFeedId() {
        return feedId;
    }

    public String getCover() {
        return cover;
    }

    public String getContentText() {
        return contentText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BaseUserEntity getReplyUser() {
        return replyUser;
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * Returns the same value as getContentText.
     */
    public String getContent() {
        return contentText;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public long getReplyCreateTime() {
        return replyCreateTime;
    }

    public JSONObject getJsonContent() {
        return jsonContent;
    }

    public int isHasPush() {
        return hasPush;
    }

    public void setHasPush(int hasPush) {
        this.hasPush = hasPush;
    }

    public int getSendToFeedUser() {
        return sendToFeedUser;
    }

    /**
     * Stricter than build(). Besides the base checks, it needs a sender that passes
     * assertSelfNonNull, a non-empty feedId, and a cover that URLUtil accepts as an http or https
     * URL. A cover such as "img/a.png" therefore builds but is invalid.
     */
    @Override
    public boolean isValid() {
        boolean ret = super.isValid();
        if(ret) {
            BaseUserEntity sender = getSender();
            ret = !(sender == null || !sender.assertSelfNonNull())
                    && !TextUtils.isEmpty(feedId)
                    && URLUtil.isNetworkUrl(cover);
        }
        return ret;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received messages return their original content object, so later changes such as
        // setHasPush do not appear in it.
        if(jsonContent != null) {
            return jsonContent;
        }
        JSONObject ret = new JSONObject();
        BaseUserEntity replyUser = this.replyUser;
        if(replyUser != null) {
            ret.put(REPLY_USER, replyUser.toBaseJsonObject());
        }
        // Null texts and ids are written as empty strings, so both sub-objects always carry all
        // three keys. replyUser, by contrast, is added only when it is set.
        JSONObject replyObj = new JSONObject();
        replyObj.put(CONTENT, replyContent == null ? "" : replyContent);
        replyObj.put(REPLY_COMMENT_ID, replyCommentId == null ? "" : replyCommentId);
        replyObj.put(CREATE_TIME, replyCreateTime);
        ret.put(REPLY, replyObj);
        JSONObject commentObj = new JSONObject();
        commentObj.put(CONTENT, contentText==null ? "": contentText);
        commentObj.put(COMMENT_ID, commentId == null ? "" : commentId);
        commentObj.put(CREATE_TIME, createTime);
        ret.put(COMMENT, commentObj);

        // feedId and cover are put as they are. JSONObject.put removes a key whose value is null,
        // so a null feedId or cover is left out.
        ret.put(FEED_ID, feedId);
        ret.put(SEND_TO_FEED_USER, sendToFeedUser);
        ret.put(COVER, cover);
        ret.put(PUSH,hasPush);

        return ret;
    }

    @Override
    public String getPushDes() {
        // Returns null when push is off, and an empty string when push is on but there is no
        // sender.
        if(hasPush!=1){
            return null;
        }
        if(sender != null) {
            // A sendToFeedUser of 1 selects the comment text. Any other value, including 0,
            // selects the reply text.
            if(sendToFeedUser==1){
                return ChatMessageTextUtil.createIMSnatchShareFeedCommentMsgText(sender.getNickname());
            }else{
                return ChatMessageTextUtil.createIMSnatchShareFeedCommentReplyMsgText(sender.getNickname());
            }
        }
        return "";
    }

    @Override
    public byte[] getPushExt() {
        if(hasPush!=1){
            return null;
        }
        // The extra is a JSON object whose link field holds Base64 text of a link object targeting
        // feed/commentList in the app. The whole extra is then Base64 encoded to bytes with flag
        // 0.
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("action","SYSTEM_PUSH_MESSAGE");
            JSONObject linkJson = new JSONObject();
            linkJson.put("url","feed/commentList");
            linkJson.put("target","app");
            linkJson.put("data",new JSONObject());

            String link = Base64Utils.encode(linkJson.toString());
            extJson.put("link",link);

        } catch (JSONException e) {
        }
        return Base64Utils.encodeToBytes(extJson.toString(), 0);
    }

}
