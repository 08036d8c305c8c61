/*
 * Models the second version of the private follow message: the same operator and target profile
 * JSON as the older follow message plus a source string, using FOLLOW_V2 content and icon types.
 * Construction follows the same three routes: server envelope, stored string, and local Builder.
 * getSubContentJson either returns the kept received JSON or rebuilds it with the operator, target
 * and source keys. The entity getters build FollowProfileEntity lazily from the stored JSON, so
 * locally built messages, whose constructor sets only the JSON, still yield entities.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowProfileEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 关注消息
 */

public class PrivateFollowV2Message extends PrivateAbstractMessage {

    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_TARGET = "target";
    private static final String KEY_SOURCE = "source";

    private JSONObject operatorJson;
    private FollowProfileEntity operatorEntity;

    private JSONObject targetJson;
    private FollowProfileEntity targetEntity;
    /**
     * Where the follow came from, kept as plain text and written back under the source key.
     */
    private String source;
    private volatile JSONObject jsonContent;

    /**
     * Received path: UNREAD with status 53; a null jsonContent leaves the profile fields and
     * source null.
     */
    private PrivateFollowV2Message(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.FOLLOW_V2);
        this.jsonContent = jsonContent;
        mIconType = IconType.FOLLOW_V2_RECEIVE;
        mContentType = ContentType.FOLLOW_V2;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
        if (jsonContent != null) {
            operatorJson = jsonContent.optJSONObject(KEY_OPERATOR);
            operatorEntity = new FollowProfileEntity(operatorJson);

            targetJson = jsonContent.optJSONObject(KEY_TARGET);
            targetEntity = new FollowProfileEntity(targetJson);

            // optString does not return null for a missing key, so a parsed message always has a
            // non-null source.
            source = jsonContent.optString(KEY_SOURCE);
        }
    }

    public PrivateFollowV2Message(BaseUserEntity sender, long sendTime, String content) {
        // Delegating with nulls applies the send-side status, READ state and icon before the
        // string is parsed into the fields.
        this(sender, sendTime, null, null, null);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                operatorJson = json.optJSONObject(KEY_OPERATOR);
                operatorEntity = new FollowProfileEntity(operatorJson);

                targetJson = json.optJSONObject(KEY_TARGET);
                targetEntity = new FollowProfileEntity(targetJson);

                source = json.optString(KEY_SOURCE);
            } catch (JSONException e) {
                // An unparsable string is only logged; the JSON, entity and source fields stay
                // null.
                LogUtil.e(e);
            }
        }
    }

    /**
     * Stores only JSON and source; the entities are created on first access by the getters.
     */
    private PrivateFollowV2Message(BaseUserEntity sender, long sendTime, JSONObject operatorJson, JSONObject targetJson, String source) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.FOLLOW_V2_SEND;
        mContentType = ContentType.FOLLOW_V2;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        this.operatorJson = operatorJson;
        this.targetJson = targetJson;
        this.source = source;
    }

    @Override
    public String getPushDes() {
        // The sender's nickname goes into the push text, so this reads getSender without a null
        // check.
        return ChatMessageTextUtil.createFollowPushText2(getSender().getNickname());
    }

    @Override
    public JSONObject getSubContentJson() throws JSONException {
        if (this.jsonContent != null) {
            return this.jsonContent;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", getContentType().Code);
        jsonObject.put(KEY_OPERATOR, this.operatorJson);
        jsonObject.put(KEY_TARGET, this.targetJson);
        jsonObject.put(KEY_SOURCE, source);
       return jsonObject;
    }

    public FollowProfileEntity getOperatorEntity() {
        // Builds the entity on first call from operatorJson and caches it; returns null only while
        // operatorJson is null too.
        if (operatorEntity == null) {
            if (null != operatorJson) {
                operatorEntity = new FollowProfileEntity(operatorJson);
            }
        }

        return operatorEntity;
    }

    public FollowProfileEntity getTargetEntity() {
        // Same lazy build and cache as the operator getter, from targetJson.
        if (targetEntity == null) {
            if (null != targetJson) {
                targetEntity = new FollowProfileEntity(targetJson);
            }
        }
        return targetEntity;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean isValid() {
        // Accepts every message, whatever the profile fields hold.
        return true;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateFollowV2Message, Builder> {

        private JSONObject operatorJson;
        private JSONObject targetJson;
        private String source;

        public Builder(int minIMVersion, String msgId, JSONObject jsonObject, JSONObject jsonContent) {
            super(minIMVersion, msgId, jsonObject, jsonContent);
        }

        public Builder() {
            super(1);
        }

        public Builder setOperatorJson(JSONObject value) {
            operatorJson = value;
            return getSubBuilder();
        }

        public Builder setTargetJson(JSONObject value) {
            targetJson = value;
            return getSubBuilder();
        }

        /**
         * Sets the plain source string that getSubContentJson writes under the source key.
         */
        public Builder setSourceJson(String source) {
            this.source = source;
            return getSubBuilder();
        }

        @Override
        public PrivateFollowV2Message build() {
            PrivateFollowV2Message message = null;
            //如果是服务器发布的消息
            if (this.jsonObject != null) {
                try {
                    message = new PrivateFollowV2Message(this.minIMVersion, this.jsonObject, this.jsonContentObject);
                    message.setMsgId(this.msgId);
                } catch (JSONException e) {
                    LogUtil.e(e);
                }

            } else {//如果客户端发出的消息

                // Passes sender and sendTime from the base builder with the three content values;
                // this branch always returns a new message.
                message = new PrivateFollowV2Message(sender, sendTime, operatorJson, targetJson, source);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
