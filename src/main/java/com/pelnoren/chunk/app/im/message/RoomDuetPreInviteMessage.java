package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class Note: 合唱预邀请消息
 * <p>
 * Class Detail: 携带合唱任务、伴奏、歌词与邀请用户信息
 */
public class RoomDuetPreInviteMessage extends AbsRoomMessage {
    /**
     * Action string sent with every outgoing duet pre-invite; peers route incoming room messages
     * on this value, so it must not change.
     */
    public static final String ACTION = "ROOM_DUET_PRE_INVITE";

    /**
     * 当前消息体协议版本
     **/
    private static final int VERSION = 27;


    /**
     * the duet task id.
     */
    private final String taskId;
    /**
     * the preinvited accompanyId.
     */
    private final int accompanyId;
    /**
     * the preinvited accompanyName.
     */
    private final String accompanyName;
    /**
     * 歌词链接
     */
    private final String lyricUrl;
    /**
     * 邀请ID
     */
    private final String inviteId;
    /**
     * 邀请用户
     */
    private final BaseUserEntity inviteUser;


    /**
     * Two modes: the JSON constructor parses a received message, the field constructor builds one
     * to send. build() picks the mode by whether jsonObject is set.
     */
    public static class Builder extends AbsRoomMessage.Builder<RoomDuetPreInviteMessage, Builder> {

        /**
         * the duet task id.
         */
        private final String taskId;
        /**
         * the preinvited accompanyId.
         */
        private final int accompanyId;
        /**
         * the preinvited accompanyName.
         */
        private final String accompanyName;
        /**
         * 歌词链接
         */
        private final String lyricUrl;
        /**
         * 邀请ID
         */
        private final String inviteId;
        /**
         * 邀请用户
         */
        private final BaseUserEntity user;

        /**
         * 用于解析消息构造时使用
         *
         * @param version    协议版本
         * @param jsonObject json数据
         */
        public Builder(int version, JSONObject jsonObject) {
            // Parsing mode leaves every field empty because the message reads its values straight
            // from the JSON, not from this builder.
            super(version, jsonObject);
            this.taskId = null;
            this.accompanyId = 0;
            this.accompanyName = null;
            this.lyricUrl = null;
            this.inviteId = null;
            this.user = null;
        }

        /**
         * 用于构造当前消息发送消息构造时使用
         *
         * @param duetTaskId    the duet task id.
         * @param accompanyId   the preinvited accompanyId.
         * @param accompanyName the preinvited accompanyName.
         * @param lyricUrl      歌词链接
         * @param inviteId      邀请ID
         * @param user          邀请用户
         */
        public Builder(String duetTaskId, int accompanyId, String accompanyName, String lyricUrl, String inviteId, BaseUserEntity user) {
            // Sending mode always stamps the current protocol version, 27, not a version passed in
            // by the caller.
            super(VERSION);
            this.taskId = duetTaskId;
            this.accompanyId = accompanyId;
            this.accompanyName = accompanyName;
            this.lyricUrl = lyricUrl;
            this.inviteId = inviteId;
            this.user = user;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }

        @Override
        public RoomDuetPreInviteMessage build() {
            // Returns null when the JSON lacks "content" or "inviteUser", so callers must
            // null-check the result.
            if (null != jsonObject) {
                try {
                    return new RoomDuetPreInviteMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {

                }
            } else {
                return new RoomDuetPreInviteMessage(this);
            }
            return null;
        }
    }




    /**
     * The "content" and "inviteUser" objects are required and throw if absent; the other fields
     * fall back to empty strings or 0.
     */
    private RoomDuetPreInviteMessage(int version, JSONObject jsonObject) throws JSONException {
        super(version, jsonObject);
        JSONObject contentJsonObj = jsonObject.getJSONObject("content");
        this.taskId = contentJsonObj.optString("taskId");
        this.accompanyId = contentJsonObj.optInt("accompanyId");
        this.accompanyName = contentJsonObj.optString("accompanyName");
        this.lyricUrl = contentJsonObj.optString("lyricUrl", "");
        this.inviteId = contentJsonObj.optString("inviteId");
        this.inviteUser = new BaseUserEntity(contentJsonObj.getJSONObject("inviteUser"));
    }

    /**
     * 用于构建将要发送的预邀请消息，构造方法不对外开放
     * @param builder 用于构造协议的Builder
     */
    private RoomDuetPreInviteMessage(Builder builder) {
        super(builder, ACTION, builder.minIMVersion);
        this.taskId = builder.taskId;
        this.accompanyId = builder.accompanyId;
        this.accompanyName = builder.accompanyName;
        this.lyricUrl = builder.lyricUrl;
        this.inviteId = builder.inviteId;
        this.inviteUser = builder.user;
    }


    @Override
    public boolean isValid() {
        // accompanyId is not checked, so 0 still passes; all four strings must be non-empty and
        // the invite user must pass its own non-null check.
        return super.isValid() && !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(accompanyName) && !TextUtils.isEmpty(lyricUrl) && !TextUtils.isEmpty(inviteId) && null != inviteUser && inviteUser.assertSelfNonNull();
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        // Null strings are written as "" and a null user as an empty object, so the payload always
        // has every key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("taskId", null == taskId ? "" : taskId);
        jsonObject.put("accompanyId", accompanyId);
        jsonObject.put("accompanyName", null == accompanyName ? "" : accompanyName);
        jsonObject.put("lyricUrl", null == lyricUrl ? "" : lyricUrl);
        jsonObject.put("inviteId", null == inviteId ? "" : inviteId);
        jsonObject.put("inviteUser", null == inviteUser ? new JSONObject() : inviteUser.toJsonObject());
        return jsonObject;
    }

    /**
     * getter method of taskId , used to get the duet task id.
     *
     * @return taskId
     */
    public String getTaskId() {
        return taskId;
    }

    /**
     * getter method of accompanyId , used to get the preinvited accompanyId.
     *
     * @return accompanyId
     */
    public int getAccompanyId() {
        return accompanyId;
    }

    /**
     * getter method of accompanyName , used to get the preinvited accompanyName.
     *
     * @return accompanyName
     */
    public String getAccompanyName() {
        return accompanyName;
    }

    /**
     * getter method of lyricUrl , used to get the lyricUrl
     *
     * @return lyricUrl
     */
    public String getLyricUrl() {
        return lyricUrl;
    }

    /**
     * getter method of inviteId , used to get the 邀请ID
     *
     * @return inviteId
     */
    public String getInviteId() {
        return inviteId;
    }

    /**
     * getter method of inviteUser , used to get the 邀请用户
     *
     * @return inviteUser
     */
    public BaseUserEntity getInviteUser() {
        return inviteUser;
    }
}
