/*
 * Models the older private follow message, which carries operator and target profile JSON and
 * exposes them as FollowProfileEntity values. A received message comes through the Builder's
 * envelope path and keeps its content JSON. A stored one is rebuilt by the public string
 * constructor, which first delegates to the send-side constructor and then parses. A locally sent
 * one takes the raw operator and target JSON from the Builder. getSubContentJson returns the kept
 * content JSON when present, otherwise writes operator and target back under the same keys.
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
@Deprecated
public class PrivateFollowMessage extends PrivateAbstractMessage {

    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_TARGET = "target";

    /**
     * Raw JSON and parsed entity are held side by side: getSubContentJson writes the JSON, while
     * the getters return the entity.
     */
    private JSONObject operatorJson;
    private FollowProfileEntity operatorEntity;

    private JSONObject targetJson;
    private FollowProfileEntity targetEntity;
    private volatile JSONObject jsonContent;

    /**
     * Received path; a null jsonContent is accepted here and leaves all four profile fields null.
     */
    private PrivateFollowMessage(int minIMVersion, JSONObject jsonObject, JSONObject jsonContent) throws JSONException {
        super(minIMVersion, jsonObject, ContentType.FOLLOW);
        this.jsonContent = jsonContent;
        mIconType = IconType.FOLLOW_RECEIVE;
        mContentType = ContentType.FOLLOW;
        mStatus = 53;
        mReadStatus = ReadStatus.UNREAD;
        mSysTag = SysTag.USER;
        if (jsonContent != null) {
            operatorJson = jsonContent.optJSONObject(KEY_OPERATOR);
            // optJSONObject gives null for a missing key, and that null is passed on to the entity
            // constructor.
            operatorEntity = new FollowProfileEntity(operatorJson);

            targetJson = jsonContent.optJSONObject(KEY_TARGET);
            targetEntity = new FollowProfileEntity(targetJson);
        }
    }

    public PrivateFollowMessage(BaseUserEntity sender, long sendTime, String content) {
        // Delegating with null JSON first sets the send-side status, READ state and icon; the
        // parse below then fills the JSON and entity fields.
        this(sender, sendTime, null, null);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                operatorJson = json.optJSONObject(KEY_OPERATOR);
                operatorEntity = new FollowProfileEntity(operatorJson);

                targetJson = json.optJSONObject(KEY_TARGET);
                targetEntity = new FollowProfileEntity(targetJson);
            } catch (JSONException e) {
                // An unparsable string is only logged, leaving all four profile fields null.
                LogUtil.e(e);
            }
        }
    }

    /**
     * Stores only the JSON; the entities are not built here, so getOperatorEntity and
     * getTargetEntity return null for locally built messages.
     */
    private PrivateFollowMessage(BaseUserEntity sender, long sendTime, JSONObject operatorJson, JSONObject targetJson) {
        super(sender, "CHAT_PRIVATE", sendTime, 1);
        mIconType = IconType.FOLLOW_SEND;
        mContentType = ContentType.FOLLOW;
        mStatus = 2;
        mReadStatus = ReadStatus.READ;
        mSysTag = SysTag.USER;

        this.operatorJson = operatorJson;
        this.targetJson = targetJson;
    }

    @Override
    public String getPushDes() {
        return ChatMessageTextUtil.createFollowPushOldText();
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
        return jsonObject;
    }

    public FollowProfileEntity getOperatorEntity() {
        return operatorEntity;
    }

    public FollowProfileEntity getTargetEntity() {
        return targetEntity;
    }

    @Override
    public boolean isValid() {
        // Accepts every message, whatever the profile fields hold.
        return true;
    }

    public static class Builder extends PrivateAbstractMessage.Builder<PrivateFollowMessage, Builder> {

        private JSONObject operatorJson;
        private JSONObject targetJson;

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

        @Override
        public PrivateFollowMessage build() {
            PrivateFollowMessage message = null;
            //如果是服务器发布的消息
            if (this.jsonObject != null) {
                try {
                    message = new PrivateFollowMessage(this.minIMVersion, this.jsonObject, this.jsonContentObject);
                    message.setMsgId(this.msgId);
                } catch (JSONException e) {
                    LogUtil.e(e);
                }

            } else {//如果客户端发出的消息

                // sender and sendTime come from the base builder; this branch always returns a new
                // message.
                message = new PrivateFollowMessage(sender, sendTime, operatorJson, targetJson);
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
