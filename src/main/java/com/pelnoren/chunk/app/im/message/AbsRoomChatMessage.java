/*
 * Base for chat messages shown in a room. On top of the room message fields it keeps location,
 * pendant URL, chat effect, sender type and role, family nameplate, family role and extra user
 * data. Values specific to a subclass are left to parseSelfValue and appendSelfValue. Instances
 * are built either from a JSON message's "content" object or from a typed Builder, and the two
 * reuse methods overwrite an existing instance in place. getSubContentJson writes the shared
 * content keys and then lets the subclass append its own, while the sender type is resolved lazily
 * from the sender when left at 0.
 */
package com.pelnoren.chunk.app.im.message;

import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserExtraEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间聊天类消息的抽象类
 *
 */
public abstract class AbsRoomChatMessage<
        T extends AbsRoomChatMessage.Builder<? extends AbsRoomChatMessage<T>, T>>
        extends AbsRoomMessage {

    /**
     * Read and written only through synchronized accessors; both reuse methods clear it.
     */
    private boolean isChatListUnused = false;
    /**
     * Not reset by either reuse method, so a reused message keeps its previous state.
     */
    private byte state;
    private String location;
    private volatile String pendantUrl;
    private volatile String chatEffectId;
    /**
     * 0 means not yet known; getSenderType then derives a value from the sender and caches it.
     */
    private int senderType;
    private int role;
    private volatile FamilyNameplateGroupEntity familyNameplate;
    private volatile GroupRoleEntity userFamilyRole;
    private volatile UserExtraEntity userExtra;

    /**
     * Throws JSONException when "content" is missing or not an object; the other content fields
     * are optional.
     */
    AbsRoomChatMessage(int cmd, JSONObject json, int senderType) throws JSONException {
        super(cmd, json);
        JSONObject content = json.getJSONObject("content");
        this.location = content.optString("location");
        this.pendantUrl = content.optString("pendantUrl");
        this.chatEffectId = content.optString("chatEffectId");
        this.senderType = senderType;
        // A missing role becomes the UNKNOWN value of RoomConfig.RoleEnum.
        this.role = content.optInt("role", RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue);
        // Nameplate and family info are built only when their key is present; otherwise they stay
        // null.
        if (content.has("familyNameplate")) {
            this.familyNameplate = new FamilyNameplateGroupEntity(content.optJSONObject("familyNameplate"));
        }
        if (content.has("userFamilyInfo")) {
            this.userFamilyRole = new GroupRoleEntity(content.optJSONObject("userFamilyInfo"));
        }
        UserExtraEntity userExtra = null;
        if (content.has("userExt")) {
            UserExtraEntity entity = new UserExtraEntity(content.optJSONObject("userExt"));
            // User extras are kept only if assertSelfNonNull accepts them, so callers see either
            // null or an accepted entity.
            if (entity.assertSelfNonNull()) {
                userExtra = entity;
            }
        }
        this.userExtra = userExtra;
        // This runs during construction, before subclass field initializers. Subclass fields set
        // in parseSelfValue must therefore have no initial values, or they would be reset
        // afterwards.
        this.parseSelfValue(content);
    }

    /**
     * T is the concrete Builder type, which lets parseSelfValue(T) read subclass builder fields
     * without casts.
     */
    protected AbsRoomChatMessage(T builder, String roomId, int roomType) {
        super(builder, roomId, roomType);
        this.location = builder.location;
        this.pendantUrl = builder.pendantUrl;
        this.chatEffectId = builder.chatEffectId;
        this.senderType = builder.type;
        this.role = builder.senderRole;
        this.familyNameplate = builder.familyNameplate;
        this.userFamilyRole = builder.userFamilyRole;
        this.userExtra = builder.userExtra;
        this.parseSelfValue(builder);
    }

    /**
     * Resets this instance from json so it can be reused; state keeps its old value.
     */
    protected final void reuse(JSONObject json, int senderType) {
        // Fields are cleared first, so no value from the previous use survives when the JSON lacks
        // it.
        this.sender = null;
        this.client = null;
        this.pendantUrl = null;
        this.chatEffectId = null;
        this.location = null;
        this.isChatListUnused = false;
        JSONObject senderJson = json.optJSONObject("sender");
        // An empty sender object leaves sender null, which makes isValid false.
        if (senderJson != null && senderJson.length() > 0) {
            this.sender = new BaseUserEntity(senderJson);
        } else {
            this.sender = null;
        }

        String client = json.optString("client");
        // Only "android", "ios" and "server" are copied; any other value leaves client null from
        // the reset above.
        if (TextUtils.equals(client, "android")) {
            this.client = "android";
        } else if (TextUtils.equals(client, "ios")) {
            this.client = "ios";
        } else if (TextUtils.equals(client, "server")) {
            this.client = "server";
        }
        // Absent room fields read as "", and an absent sendTime reads as 0.
        this.roomId = json.optString("roomId");
        this.roomCode = json.optString("roomCode");
        this.roomType = json.optString("roomType");
        this.sendTime = json.optLong("sendTime");
        // Storing the passed type replaces any sender type that getSenderType cached for the
        // previous use. Passing 0 makes it derive again from the new sender.
        this.senderType = senderType;
        JSONObject content = json.optJSONObject("content");
        if (content != null) {
            this.location = content.optString("location");
            this.pendantUrl = content.optString("pendantUrl");
            this.chatEffectId = content.optString("chatEffectId");
            this.role = content.optInt("role");
            this.familyNameplate = content.has("familyNameplate")
                    ? new FamilyNameplateGroupEntity(content.optJSONObject("familyNameplate")) : null;
            this.userFamilyRole = content.has("userFamilyInfo")
                    ? new GroupRoleEntity(content.optJSONObject("userFamilyInfo")) : null;
            UserExtraEntity userExtra = null;
            if (content.has("userExt")) {
                UserExtraEntity entity = new UserExtraEntity(content.optJSONObject("userExt"));
                if (entity.assertSelfNonNull()) {
                    userExtra = entity;
                }
            }
            this.userExtra = userExtra;
            this.imChatTypeOfAVChatRoom = false;
        } else {
            this.location = null;
            this.pendantUrl = null;
            this.role = RoomConfig.RoleEnum.UNKNOWN.chatMessageRoleValue;
            this.chatEffectId = null;
            this.familyNameplate = null;
            this.userFamilyRole = null;
            this.userExtra = null;
            this.imChatTypeOfAVChatRoom = false;
        }
    }

    /**
     * Overwrites the instance from values that are already parsed. client is always set to
     * "android" and state is kept. As in the JSON variant, subclass fields are left to the caller.
     */
    protected final void reuse(int senderType, BaseUserEntity sender, String roomId, String roomCode, String roomType,
                               long sendTime, String location, String pendantUrl, int role, String chatEffectId,
                               FamilyNameplateGroupEntity familyNameplate, GroupRoleEntity userFamilyRole, UserExtraEntity userExtra,
                               boolean imChatTypeOfAVChatRoom) {
        this.isChatListUnused = false;
        this.sender = sender;
        this.client = "android";
        this.roomId = roomId;
        this.roomCode = roomCode;
        this.roomType = roomType;
        this.sendTime = sendTime;
        this.senderType = senderType;
        this.location = location;
        this.pendantUrl = pendantUrl;
        this.chatEffectId = chatEffectId;
        this.role = role;
        this.familyNameplate = familyNameplate;
        this.userFamilyRole = userFamilyRole;
        this.userExtra = userExtra;
        this.imChatTypeOfAVChatRoom = imChatTypeOfAVChatRoom;
    }

    public final byte getState() {
        return state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final String getLocation() {
        return location;
    }

    public final String getPendantUrl() {
        return pendantUrl;
    }

    public final String getChatEffectId() {
        // An empty or null effect id comes back as null, so callers need only a null check.
        return TextUtils.isEmpty(chatEffectId) ? null : chatEffectId;
    }

    public final boolean isSystem() {
        // These checks go through getSenderType, so a type left at 0 is resolved from the sender
        // before comparing.
        return getSenderType() == 1;
    }

    public final boolean isRoomNotice() {
        return getSenderType() == 3;
    }

    public final boolean isUser() {
        // A user message also needs a sender with a non-negative user id; type 2 with no sender
        // returns false.
        return getSenderType() == 2 && sender != null && sender.getUserId() >= 0;
    }

    public final synchronized boolean isChatListUnused() {
        return isChatListUnused;
    }

    public final synchronized void setChatListUnused(boolean isChatListUnused) {
        this.isChatListUnused = isChatListUnused;
    }

    public final synchronized void setChatEffectId(String chatEffectId) {
        this.chatEffectId = chatEffectId;
    }

    /**
     * @return 发送者成员角色
     * @see RoomConfig.RoleEnum
     */
    public final int getSenderRole() {
        return role;
    }

    public final FamilyNameplateGroupEntity getFamilyNameplate() {
        return familyNameplate;
    }

    public GroupRoleEntity getUserFamilyRole() {
        return userFamilyRole;
    }

    public abstract boolean isAnotherDisplayFlavourUnused();

    public abstract void setAnotherDisplayFlavourUnused(boolean isUnused);

    /**
     * 获取发送者类型
     *
     * @return SenderType
     * @see RoomChatMessageConfig
     */
    public final int getSenderType() {
        // The unlocked check skips locking once a non-zero type is cached; the check is repeated
        // under the lock before computing.
        if (this.senderType == 0) {
            synchronized (this) {
                if (this.senderType == 0) {
                    // With no sender the type defaults to 1, the value isSystem tests for;
                    // otherwise it is derived from the sender's user id.
                    int type = 1;
                    BaseUserEntity sender = this.sender;
                    if (sender != null) {
                        type = RoomChatMessageConfig.SenderType.getMessageType(sender.getUserId());
                    }
                    // If the derived type is 0, nothing sticks, and the next call computes it
                    // again.
                    this.senderType = type;
                }
            }
        }

        return this.senderType;
    }

    public final UserExtraEntity getUserExtra() {
        return userExtra;
    }

    /**
     * 反序列化 self
     */
    protected abstract void parseSelfValue(JSONObject json);

    /**
     * 从 builder 读取 self
     */
    protected abstract void parseSelfValue(T builder);

    /**
     * 添加 self
     */
    protected abstract void appendSelfValue(JSONObject content) throws JSONException;

    @Override
    protected final JSONObject getSubContentJson() throws JSONException {
        JSONObject content = new JSONObject();
        // Null strings are written as "", so these three keys are always present in the content.
        content.put("location", location == null ? "" : location);
        content.put("pendantUrl", pendantUrl == null ? "" : pendantUrl);
        content.put("chatEffectId", chatEffectId == null ? "" : chatEffectId);
        content.put("role", role);
        // Nameplate and family info are nested objects, written only when set and under the same
        // keys the JSON constructor reads.
        if (familyNameplate != null) {
            JSONObject json = new JSONObject();
            json.put("familyId", familyNameplate == null ? 0 : familyNameplate.getFamilyId());
            json.put("level", familyNameplate == null ? 0 : familyNameplate.getLevel());
            json.put("nameplateId", familyNameplate == null ? 0 : familyNameplate.getNameplateId());
            json.put("nameplateName", familyNameplate == null ? "" : familyNameplate.getNameplateName());
            content.put("familyNameplate", json);
        }
        if (userFamilyRole != null) {
            JSONObject json = new JSONObject();
            json.put("role", userFamilyRole == null ? "" : userFamilyRole.getRole());
            json.put("title", userFamilyRole == null ? "" : userFamilyRole.getTitle());
            content.put("userFamilyInfo", json);
        }
        UserExtraEntity userExtra = this.userExtra;
        if (userExtra != null) {
            content.put("userExt", userExtra.toJSONObject());
        }
        // The subclass appends last, so its keys can add to or replace the shared ones.
        this.appendSelfValue(content);
        return content;
    }

    @Override
    public boolean isValid() {
        // A message without a sender is invalid, whatever the base class decides.
        return sender != null && super.isValid();
    }

    public abstract int getMessageType();

    /**
     * 纯文字内容
     */
    public abstract CharSequence getTextContent();

    /**
     * B is the concrete builder; each setter returns getSubBuilder() so that chained calls keep
     * the subclass type.
     */
    public static abstract class Builder<M extends AbsRoomChatMessage<B>, B extends Builder<M, B>> extends AbsRoomMessage.Builder<M, B> {
        /**
         * 发送者类型：见 RoomChatMessageConfig.SenderType
         */
        protected volatile int type = 0;
        protected volatile String location;
        protected volatile String pendantUrl;
        /**
         * 发送者角色：见 RoomConfig.RoleEnum
         */
        protected volatile int senderRole;
        protected volatile String chatEffectId;
        protected volatile FamilyNameplateGroupEntity familyNameplate;
        protected volatile GroupRoleEntity userFamilyRole;
        protected volatile UserExtraEntity userExtra;

        /**
         * 反序列化用
         */
        public Builder(int cmd, JSONObject json) {
            super(cmd, json);
        }

        /**
         * 序列化用
         */
        public Builder(int cmd, int type) {
            super(cmd);
            // A type of 0, here or through setType, leaves the message to derive its sender type
            // from the sender.
            this.type = type;
        }

        public final B setPendantUrl(String pendantUrl) {
            this.pendantUrl = pendantUrl;
            return this.getSubBuilder();
        }

        public final B setLocation(String location) {
            this.location = location;
            return this.getSubBuilder();
        }

        public final B setType(int type) {
            this.type = type;
            return this.getSubBuilder();
        }
        /**
         * @param role 见RoomConfig.RoleEnum
         */
        public final B setSenderRole(int role) {
            // senderRole starts at 0 unless set, and the message constructor copies it as it is.
            this.senderRole = role;
            return this.getSubBuilder();
        }

        public final B setChatEffectId(String chatEffectId) {
            this.chatEffectId = chatEffectId;
            return this.getSubBuilder();
        }

        public final B setFamilyNameplate(FamilyNameplateGroupEntity familyNameplate) {
            this.familyNameplate = familyNameplate;
            return this.getSubBuilder();
        }

        public final B setUserFamilyRole(GroupRoleEntity userFamilyRole) {
            this.userFamilyRole = userFamilyRole;
            return this.getSubBuilder();
        }

        public final B setUserExtra(UserExtraEntity userExtra) {
            this.userExtra = userExtra;
            return this.getSubBuilder();
        }

    }
}
