/*
 * Represents a private chat message sharing a grabbed image, carrying a link, a mode, a grab room
 * id and a room version. A message comes from a received JSON payload, from a Builder when
 * composing, or from a content string; the Builder path stamps the current room version, while the
 * two parsing paths default to ROOM_VERSION_BEFORE. Two serializers exist: getSubContentJson
 * leaves out the grab room id and getSubContentDBJson includes it. Both return the received
 * content object unchanged when one is stored.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享抢到的图片
 */
public class PrivateGrabShareImageMessage extends PrivateAbstractMessage {

    /**
     * Every read path parses GRAB_ROOM_ID, but only getSubContentDBJson writes it.
     */
    private final static String GRAB_ROOM_ID = "grab_room_id";
    private final static String LINK = "link";
    private final static String MODE = "mode";
    private final static String KEY_ROOM_VERSION = "roomVersion";
    /**
     * pk模式
     */
    public static final String MODE_PK = "pk";

    private String grabRoomId;
    private String link;
    private String mode;
    /**
     * 2.5.6之前的房间为0，之后为1
     */
    private int roomVersion;
    public static final int ROOM_VERSION_BEFORE = 0;
    public static final int ROOM_VERSION_2_5_6 = 1;
    /**
     * This instance field is fixed to ROOM_VERSION_2_5_6, and only the Builder constructor applies
     * it.
     */
    private final int CURR_ROOM_VERSION = ROOM_VERSION_2_5_6;

    /**
     * Only the received-JSON constructor sets this; while it is non-null, both serializers return
     * it unchanged.
     */
    private volatile JSONObject jsonContent;

    private PrivateGrabShareImageMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContentObject) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.SNATCH_SHARE_IMAGE);

        if (jsonContentObject == null || 0 == jsonContentObject.length())
            throw new JSONException("content json is empty");

        jsonContent = jsonContentObject;
        link = jsonContentObject.optString(LINK);
        mode = jsonContentObject.optString(MODE);
        // A payload without roomVersion reads as ROOM_VERSION_BEFORE; for example,
        // {"link":"x","mode":"pk"} gives roomVersion 0.
        roomVersion = jsonContentObject.optInt(KEY_ROOM_VERSION, ROOM_VERSION_BEFORE);
        grabRoomId = jsonContentObject.optString(GRAB_ROOM_ID);

        mIconType = IconType.SNATCH_SHARE_IMAGE_RECEIVE;
        mContentType = ContentType.SNATCH_SHARE_IMAGE;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
    }

    private PrivateGrabShareImageMessage(Builder builder) {
        super(builder, "CHAT_PRIVATE", 1);
        mIconType = IconType.SNATCH_SHARE_IMAGE_SEND;
        link = builder.link;
        mode = builder.mode;
        // Locally built messages always take CURR_ROOM_VERSION, whatever the builder was given.
        roomVersion = CURR_ROOM_VERSION;
        grabRoomId = builder.grabRoomId;

        mContentType = ContentType.SNATCH_SHARE_IMAGE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;
    }

    public PrivateGrabShareImageMessage(BaseUserEntity sender, long date, String content) throws JSONException {
        super(sender, "CHAT_PRIVATE", date, 1);
        mIconType = IconType.SNATCH_SHARE_IMAGE_SEND;
        mContentType = ContentType.SNATCH_SHARE_IMAGE;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        // Preset so that empty or malformed content still leaves roomVersion at
        // ROOM_VERSION_BEFORE.
        roomVersion = ROOM_VERSION_BEFORE;

        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);

                link = jsonObject.optString(LINK);
                mode = jsonObject.optString(MODE);
                grabRoomId = jsonObject.optString(GRAB_ROOM_ID);
                // As on the received path, a missing key falls back to ROOM_VERSION_BEFORE.
                roomVersion = jsonObject.optInt(KEY_ROOM_VERSION, ROOM_VERSION_BEFORE);
            } catch (JSONException e) {
            }
        }
    }

    public String getGrabRoomId() {
        return grabRoomId;
    }

    public String getLink() {
        return link;
    }

    /**
     * For a received message, getSubContentJson keeps returning the stored object, so changes made
     * through setLink or setMode are not serialized.
     */
    public void setLink(String link) {
        this.link = link;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRoomVersion() {
        return roomVersion;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createIMSnatchShareImagePrivateMsgText();
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        if (valid) {
            // After the superclass checks, both link and mode must be non-empty; grabRoomId is not
            // checked.
            valid = !TextUtils.isEmpty(link) && !TextUtils.isEmpty(mode);
        }
        return valid;
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subJSONObject = new JSONObject();
        subJSONObject.put("type", getContentType().Code);
        // Values are put directly, so with org.json a null link or mode leaves that key out
        // instead of writing an empty string.
        subJSONObject.put(LINK, getLink());
        subJSONObject.put(MODE, getMode());
        subJSONObject.put(KEY_ROOM_VERSION, roomVersion);
        return subJSONObject;
    }

    /**
     * The stored-content shortcut comes first here too, so a received message returns the same
     * object from both serializers.
     */
    public JSONObject getSubContentDBJson() throws JSONException {
        if (jsonContent != null) {
            return jsonContent;
        }
        JSONObject subJSONObject = new JSONObject();
        subJSONObject.put("type", getContentType().Code);
        subJSONObject.put(LINK, getLink());
        subJSONObject.put(MODE, getMode());
        subJSONObject.put(GRAB_ROOM_ID, getGrabRoomId());
        subJSONObject.put(KEY_ROOM_VERSION, roomVersion);
        return subJSONObject;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateGrabShareImageMessage,Builder>{

        private String mode;
        private String link;
        private String grabRoomId;

        public Builder(){
            super(1);
        }

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContentObject) {
            super(minIMVersion, msgId, jsonObject, jsonContentObject);
        }

        public String getMode() {
            return mode;
        }

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public String getLink() {
            return link;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setGrabRoomId(String grabRoomId) {
            this.grabRoomId = grabRoomId;
            return this;
        }

        @Override
        public PrivateGrabShareImageMessage build() {
            PrivateGrabShareImageMessage message = null;
            // The payload path wins whenever JSON was given; a JSONException, or a missing link or
            // mode on the local path, yields null.
            if (jsonObject != null) {
                try {
                    message = new PrivateGrabShareImageMessage(minIMVersion, jsonObject, jsonContentObject);
                    message.setMsgId(msgId);
                } catch (JSONException e) {
                    message = null;
                }
            } else {
                if ((!TextUtils.isEmpty(link) && !TextUtils.isEmpty(mode))) {
                    message = new PrivateGrabShareImageMessage(this);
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
