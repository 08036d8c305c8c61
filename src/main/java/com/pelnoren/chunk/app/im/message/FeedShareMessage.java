/*
 * Represents a feed post shared in a private chat, sent as a CHAT_PRIVATE message at version 1
 * with content type FEED_SHARE. Three constructors fill it: the Builder path for a message the
 * local user sends, the Builder's JSON path for a received one, and a public constructor that
 * parses a content string. The paths set different icon types, statuses and read states.
 * getSubContentJson returns received content as it came, or builds content that includes the
 * sharer's user fields. A chorus-invite flag switches the push text.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedShareMessage extends PrivateAbstractMessage {

    public  static final String FEED_ID             = "feedId";
    private static final String COVER               = "cover";
    private static final String CREATE_TIME         = "createTime";
    private static final String IS_CHORUS_INVITE    = "isChorusInvite";

    private volatile String          feedId;
    private volatile String          cover;
    private volatile long            createTime;
    private volatile int             isChorusInvite;
    private volatile BaseUserEntity  userEntity;
    private volatile JSONObject      jsonContent;

    /**
     * Outgoing message, marked with the send icon, status 2 and already read.
     */
    private FeedShareMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        feedId = builder.feedId;
        cover = builder.cover;
        createTime = builder.createTime;
        isChorusInvite = builder.isChorusInvite;
        userEntity = builder.user;
        mIconType = IconType.FEED_SHARE_SEND;
        mContentType = ContentType.FEED_SHARE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    /**
     * Received message; the caller passes the content object separately, and it must be non-empty.
     * createTime copies sendTime as set by the superclass, so the content's own createTime key is
     * not read. The message is marked unread, with status 53 and the receive icon.
     */
    private FeedShareMessage(final int version, JSONObject json, JSONObject content) throws JSONException {
        super(version, json, ContentType.FEED_SHARE);
        if (content == null || content.length() == 0) {
            throw new JSONException("content json is empty");
        }
        feedId = content.optString(FEED_ID);
        cover = content.optString(COVER);
        isChorusInvite = content.optInt(IS_CHORUS_INVITE);
        createTime = sendTime;
        userEntity = new BaseUserEntity(content.optString("user"));
        jsonContent = content;
        mIconType = IconType.FEED_SHARE_RECEIVE;
        mContentType = ContentType.FEED_SHARE;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Rebuilds a sent, read message from a sender, a send time and a content string. An empty
     * string, or one that fails to parse, leaves feedId, cover and userEntity null and createTime
     * 0, so getCreateTime falls back to the send time.
     */
    public FeedShareMessage(BaseUserEntity sender, long sendTime, String content) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.FEED_SHARE_SEND;
        mContentType = ContentType.FEED_SHARE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
        if(!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                feedId = json.optString(FEED_ID);
                cover = json.optString(COVER);
                createTime = json.optLong(CREATE_TIME);
                userEntity = new BaseUserEntity(json.optJSONObject("user"));
                isChorusInvite = json.optInt(IS_CHORUS_INVITE);
            } catch (JSONException e) {
            }
        }
    }

    public String getFeedId() {
        return feedId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Only the value 1 counts as a chorus invite.
     */
    public boolean isChorusInvite() {
        return isChorusInvite == 1;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    @Override
    public long getCreateTime() {
        // A createTime of 0 or below, as left by an empty or unparsable content string, falls back
        // to the send time.
        return createTime > 0 ? createTime : getSendTime();
    }

    public JSONObject getJsonContent() {
        return jsonContent;
    }

    @Override
    public String getPushDes() {
        return isChorusInvite() ? ChatMessageTextUtil.createIMMoodChorusInviteMsgText() : ChatMessageTextUtil.createIMSnatchFeedShareMsgText();
    }

    public static class Builder extends PrivateAbstractMessage.Builder<FeedShareMessage, Builder> {
        private volatile String         feedId;
        private volatile String         cover;
        private volatile long           createTime;
        private volatile int            isChorusInvite;
        public   volatile BaseUserEntity user;

        public Builder() {
            super(1);
        }

        public Builder(int version, String action, JSONObject json, JSONObject content) {
            super(version, action, json, content);
        }

        public Builder setFeedId(String feedId) {
            this.feedId = feedId;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        @Override
        public Builder setSendTime(long sendTime) {
            createTime = sendTime;
            return super.setSendTime(sendTime);
        }

        public Builder setChorusInvite(boolean chorusInvite) {
            // Stored as 1 or 0 to match the integer isChorusInvite field in the JSON.
            isChorusInvite = chorusInvite ? 1 : 0;
            return this;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public FeedShareMessage build() {
            FeedShareMessage     message   = null;
            if (jsonObject != null) {
                try {
                    final FeedShareMessage     tmp = new FeedShareMessage(minIMVersion, jsonObject, jsonContentObject);
                    tmp.setMsgId(msgId);
                    message = tmp;
                } catch (JSONException e) {
                }
            } else {
                if(!TextUtils.isEmpty(feedId)
                        && !TextUtils.isEmpty(cover)) {
                    message = new FeedShareMessage(this);
                }
            }
            return message;
        }
    }


    @Override
    public boolean isValid() {
        // On top of the base checks, needs both feedId and cover non-empty; unlike the feed
        // notifications, cover need not be a URL here.
        boolean ret = super.isValid();
        if(ret) {
            ret = !(TextUtils.isEmpty(feedId) || TextUtils.isEmpty(cover));
        }
        return ret;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if(jsonContent != null) {
            return jsonContent;
        }
        JSONObject ret = new JSONObject();
        // Adds the content type code under type, and writes sendTime as createTime.
        ret.put("type", getContentType().Code);
        ret.put(FEED_ID, feedId==null ? "" : feedId);
        ret.put(COVER, cover == null ? "" : cover);
        ret.put(IS_CHORUS_INVITE, isChorusInvite);
        ret.put(CREATE_TIME, sendTime);
        // userEntity must be non-null here, since its getters are called without a check.
        JSONObject userJson = new JSONObject();
        userJson.put("userId", userEntity.getUserId());
        userJson.put("nickname", userEntity.getNickname());
        userJson.put("gender", userEntity.getGender());
        userJson.put("portrait", userEntity.getPortrait());
        userJson.put("level", userEntity.getLevel());
        ret.put("user", userJson);

        return ret;
    }
}
