/*
 * Represents a private chat invitation to a group, carrying the group id, name, cover and an
 * invite id. A message comes from a received JSON payload, from a Builder when an invite is
 * composed, or from a content string; the received path marks it unread and the others mark it
 * read. Builder.build uses the payload whenever one is present and otherwise requires a group id
 * and name. getPushTitle and getPushDes supply the sender's nickname and a fixed invite text for
 * notifications.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateGroupInviteMessage extends PrivateAbstractMessage {

    public static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_NAME = "name";
    private static final String KEY_COVER = "cover";
    private static final String KEY_INVITE_ID = "inviteId";

    private volatile String groupId;
    private volatile String name;
    private volatile String cover;
    private volatile String inviteId;

    /**
     * Only the received-JSON constructor sets this; while it is non-null, getSubContentJson
     * returns it unchanged.
     */
    private volatile JSONObject jsonContent;

    private PrivateGroupInviteMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.GROUP_INVITATION);
        // Absent or empty content throws, so Builder.build returns null instead of an invite with
        // blank fields.
        if (jsonContentObject == null || 0 == jsonContentObject.length())
            throw new JSONException("content json is empty");

        // optString returns an empty string for a missing key, so these fields are non-null here;
        // isValid still rejects a blank groupId or name.
        name = jsonContentObject.optString(KEY_NAME);
        groupId = jsonContentObject.optString(KEY_GROUP_ID);
        cover = jsonContentObject.optString(KEY_COVER);
        inviteId = jsonContentObject.optString(KEY_INVITE_ID);

        jsonContent = jsonContentObject;

        // Received invites take the receive icon and start unread; the other two constructors use
        // the send icon and read state.
        mIconType = IconType.GROUP_INVITE_RECEIVE;
        mContentType = ContentType.GROUP_INVITATION;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    /**
     * Values are copied from the builder, which has already checked groupId and name; cover and
     * inviteId may be null.
     */
    private PrivateGroupInviteMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        name = builder.name;
        cover = builder.cover;
        inviteId = builder.inviteId;
        groupId = builder.groupId;

        mIconType = IconType.GROUP_INVITE_SEND;
        mContentType = ContentType.GROUP_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }


    public PrivateGroupInviteMessage(BaseUserEntity sender, long date, String content) {
        super(sender, "CHAT_PRIVATE", date, 1);

        mIconType = IconType.GROUP_INVITE_SEND;
        mContentType = ContentType.GROUP_INVITATION;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        // Empty content skips parsing, and a malformed string leaves all four fields null, so
        // isValid returns false.
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                groupId = jsonObject.optString(KEY_GROUP_ID);
                name = jsonObject.optString(KEY_NAME);
                cover = jsonObject.optString(KEY_COVER);
                inviteId = jsonObject.optString(KEY_INVITE_ID);
            } catch (JSONException e) {
            }
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getInviteId() {
        return inviteId;
    }

    @Override
    public String getPushTitle() {
        // The push title is the sender's nickname, or null when the message has no sender.
        return sender==null?null:sender.getNickname();
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createGroupInvitePushText();
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            // Group id and name are the required pair, matching the check in Builder.build.
            valid = !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(name);
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        // A received invite returns its stored object itself, not a copy, so caller changes appear
        // in later calls.
        if (jsonContent != null)
            return jsonContent;
        JSONObject subJSONObject = new JSONObject();
        subJSONObject.put("type", getContentType().Code);
        // Null fields become empty strings so the rebuilt object always holds all four keys plus
        // the type code.
        subJSONObject.put(KEY_GROUP_ID, groupId == null ? "" : groupId);
        subJSONObject.put(KEY_NAME, name == null ? "" : name);
        subJSONObject.put(KEY_COVER, cover == null ? "" : cover);
        subJSONObject.put(KEY_INVITE_ID, inviteId == null ? "" : inviteId);
        return subJSONObject;
    }

    /**
     * The fields are package-private so the private constructor can read them directly; setters
     * return this for chaining.
     */
    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGroupInviteMessage, Builder> {
        volatile String groupId;
        volatile String name;
        volatile String cover;
        volatile String inviteId;

        public Builder(){
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder setInviteId(String inviteId) {
            this.inviteId = inviteId;
            return this;
        }

        @Override
        public PrivateGroupInviteMessage build() {
            PrivateGroupInviteMessage message = null;
            // A payload takes priority over setter values; a JSONException, or a missing group id
            // or name on the local path, yields null.
            if (jsonObject != null) {
                try {
                    message = new PrivateGroupInviteMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    message = null;
                }
            } else {
                if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(name)) {
                    message = new PrivateGroupInviteMessage(this);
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
