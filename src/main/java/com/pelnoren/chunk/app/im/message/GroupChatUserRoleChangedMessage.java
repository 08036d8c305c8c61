/*
 * Represents a group-chat notice that a member's role was set or removed, carrying the affected
 * user, the role, the group id and the group type. Incoming messages are parsed from the content
 * object, and outgoing ones are assembled through the Builder setters. getSubContentJson writes
 * the same four keys back. isValid requires both the user and the role to exist and to pass their
 * own self-checks.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>群设置消息</p>
 * <p>
 * 群聊群设置，包括取消管理设置和设置管理操作提示消息
 */
public class GroupChatUserRoleChangedMessage extends AbsRoomMessage {

    /**
     * 消息协议动作
     */
    public static final String ACTION = "GROUP_SETTING";

    /**
     * 消息协议版本
     */
    private static final int VERSION = 1;

    private final BaseUserEntity user;
    private final GroupRoleEntity role;
    private final String groupId;
    @GroupConfig.GroupType
    private final int groupType;

    private GroupChatUserRoleChangedMessage(int minIMVersion, JSONObject jsonObject) throws JSONException {
        super(minIMVersion, jsonObject);
        final JSONObject contentObj = jsonObject.getJSONObject("content");
        // Missing user or role objects do not throw here: optJSONObject yields null and an entity
        // is still constructed from it, so whether the data was present is decided later by
        // assertSelfNonNull in isValid.
        this.user = new BaseUserEntity(contentObj.optJSONObject("user"));
        this.role = new GroupRoleEntity(contentObj.optJSONObject("role"));
        this.groupId = contentObj.optString("groupId");
        // A missing groupType defaults to 1, whereas a Builder that never calls setGroupType
        // leaves its int field at 0.
        this.groupType = contentObj.optInt("groupType", 1);
    }

    private GroupChatUserRoleChangedMessage(Builder builder) {
        super(builder, ACTION, VERSION);
        this.user = builder.user;
        this.groupId = builder.groupId;
        this.role = builder.role;
        this.groupType = builder.groupType;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        final JSONObject object = new JSONObject();
        // User and role are written only when set; groupId is always put, and org.json drops a key
        // whose value is null, so an unset groupId is simply absent from the output.
        if (user != null) {
            object.put("user", user.toJsonObject());
        }
        if (role != null) {
            object.put("role", role.toJson());
        }
        object.put("groupId", groupId);
        object.put("groupType", groupType);
        return object;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public GroupRoleEntity getRole() {
        return role;
    }

    public String getGroupId() {
        return groupId;
    }

    @GroupConfig.GroupType
    public int getGroupType() {
        return groupType;
    }

    @Override
    public boolean isValid() {
        // The null checks come first because the Builder path can leave user or role null, and
        // calling the self-checks on null would throw.
        return super.isValid() && user != null && role != null && role.assertSelfNonNull() && user.assertSelfNonNull();
    }

    public static class Builder extends AbsRoomMessage.Builder<GroupChatUserRoleChangedMessage, Builder> {

        public BaseUserEntity user;
        public GroupRoleEntity role;
        public String groupId;
        @GroupConfig.GroupType
        public int groupType;

        public Builder(int minIMVersion, JSONObject jsonObject) {
            super(minIMVersion, jsonObject);
        }

        public Builder() {
            super(VERSION);
        }

        /**
         * 设置操作的User
         *
         * @param user 用户实体
         * @return Builder
         */
        public Builder setUser(BaseUserEntity user) {
            this.user = user;
            return this;
        }

        /**
         * 设置角色
         *
         * @param role 角色
         * @return Builder
         */
        public Builder setRole(GroupRoleEntity role) {
            this.role = role;
            return this;
        }

        /**
         * 设置群id
         *
         * @param groupId 群id
         * @return Builder
         */
        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * 设置群类型
         *
         * @param groupType 群类型
         * @return Builder
         */
        public Builder setGroupType(@GroupConfig.GroupType int groupType) {
            this.groupType = groupType;
            return this;
        }

        /**
         * A JSON object takes priority over the Builder fields; if parsing it fails the result is
         * null rather than falling back to the setters.
         */
        @Override
        public GroupChatUserRoleChangedMessage build() {
            if (jsonObject != null) {
                try {
                    return new GroupChatUserRoleChangedMessage(minIMVersion, jsonObject);
                } catch (JSONException ignored) {
                }
            } else {
                return new GroupChatUserRoleChangedMessage(this);
            }
            return null;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
