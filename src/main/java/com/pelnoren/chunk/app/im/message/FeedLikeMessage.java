/*
 * Represents a notification that a feed post was liked: a room message with action FEED_LIKE and
 * version 7 that holds the feed id, cover, creation time and push flag. The Builder either parses
 * received JSON or takes values from its setters, and build() picks the matching constructor.
 * Parsed messages keep their content object and return it from getSubContentJson. Built messages
 * assemble a flat object with the same four keys. Push text and the push extra exist only when the
 * push flag is 1.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedLikeMessage extends FeedAbstractMessage {
    public static final String ACTION = "FEED_LIKE";

    protected static final int VERSION = 7;

    public static final  String FEED_ID     = "feedId";
    private static final String COVER       = "cover";
    private static final String CREATE_TIME = "createTime";
    private final        String HAS_PUSH    = "push";

    private final String feedId;
    private final String cover;
    private final long   createTime;
    private       int    hasPush;
    private volatile JSONObject jsonContent;

    private FeedLikeMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        feedId = builder.feedId;
        cover = builder.cover;
        hasPush = builder.hasPush;
        createTime = builder.createTime;
    }

    /**
     * Requires a non-empty content object and throws otherwise; build() turns that into a null
     * result.
     */
    private FeedLikeMessage(int version, JSONObject json) throws JSONException {
        super(version, json);
        JSONObject jsonObject = json.optJSONObject("content");
        if(jsonObject == null || jsonObject.length() == 0) {
            throw new JSONException("content json is empty");
        }
        // Missing keys fall back to optString's empty string and to 0 for the numbers.
        feedId = jsonObject.optString(FEED_ID);
        cover = jsonObject.optString(COVER);
        createTime = jsonObject.optLong(CREATE_TIME);
        hasPush = jsonObject.optInt(HAS_PUSH);
        jsonContent = jsonObject;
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

    /**
     * On top of the base checks, needs a sender passing assertSelfNonNull, a non-empty feedId, and
     * an http or https cover URL.
     */
    @Override
    public boolean isValid() {
        boolean ret = super.isValid();
        if(ret) {
            BaseUserEntity sender = getSender();
            ret = !(sender == null || !sender.assertSelfNonNull())
                    && (!TextUtils.isEmpty(feedId))
                    && URLUtil.isNetworkUrl(cover);
        }
        return ret;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // Received messages echo their original content, so a later setHasPush change is not sent.
        if(jsonContent != null) {
            return jsonContent;
        }
        JSONObject ret = new JSONObject();
        // A null id or cover becomes an empty string, so all four keys are always present.
        ret.put(FEED_ID, feedId==null ? "" : feedId);
        ret.put(COVER, cover == null ? "" : cover);
        ret.put(CREATE_TIME, createTime);
        ret.put(HAS_PUSH,hasPush);
        return ret;
    }

    @Override
    public String getPushDes() {
        // Push is enabled only when the flag equals 1; otherwise there is no push text.
        if(hasPush!=1){
            return null;
        }
        // The text is built from the sender's nickname.
        return ChatMessageTextUtil.createIMSnatchShareFeedLikeMsgText(sender.getNickname());
    }

    @Override
    public byte[] getPushExt() {
        if(hasPush!=1){
            return null;
        }
        // Same layout as the comment push extra, but the Base64 link points at feed/likeList.
        JSONObject extJson = new JSONObject();
        try {
            extJson.put("action","SYSTEM_PUSH_MESSAGE");
            JSONObject linkJson = new JSONObject();
            linkJson.put("url","feed/likeList");
            linkJson.put("target","app");
            linkJson.put("data",new JSONObject());
            String link = Base64Utils.encode(linkJson.toString());
            extJson.put("link",link);
        } catch (JSONException e) {
        }
        return Base64Utils.encodeToBytes(extJson.toString(), 0);
    }

    public static class Builder extends AbsRoomMessage.Builder<FeedLikeMessage, Builder> {
        private volatile String feedId;
        private volatile String cover;
        private volatile long   createTime;
        private          int    hasPush;

        public Builder() {
            super(VERSION);
        }

        public Builder(int version, JSONObject json) {
            super(version, json);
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

        public int hasPush() {
            return hasPush;
        }

        public Builder setHasPush(int hasPush) {
            this.hasPush = hasPush;
            return this;
        }

        @Override
        protected FeedLikeMessage.Builder getSubBuilder() {
            return this;
        }

        @Override
        public FeedLikeMessage build() {
            FeedLikeMessage     message   = null;
            if (jsonObject != null) {
                try {
                    message = new FeedLikeMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            } else {
                if(!TextUtils.isEmpty(feedId)
                        && !TextUtils.isEmpty(cover)) {
                    message = new FeedLikeMessage(this);
                }
            }
            return message;
        }
    }

}
