/*
 * Pairs a user with their role in a group and with that group's type and id, parsed from one JSON
 * object and passable through a parcel. initSelf builds the user from the "user" sub-object and
 * the role from "userGroupInfo". The entity counts as complete whenever a user object exists.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.config.GroupConfig;
import com.pelnoren.chunk.model.family.GroupRoleEntity;

import org.json.JSONObject;

/**
 * description: 禁用了的群用户信息
 */
public class DisabledGroupUserEntity implements Parcelable, IEntity {

    private BaseUserEntity user;
    private GroupRoleEntity role;
    @GroupConfig.GroupType
    private int groupType;// 群类型
    private String groupId;// 群id，与groupType联立是唯一确定一个群

    public DisabledGroupUserEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Order must match writeToParcel: user, role, type, id. readParcelable returns null where null
     * was written, so a missing role survives the round trip.
     */
    protected DisabledGroupUserEntity(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        role = in.readParcelable(GroupRoleEntity.class.getClassLoader());
        groupType = in.readInt();
        groupId = in.readString();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The user is built even when "user" is absent, because optJSONObject then passes null
            // to the constructor; after non-null input, user is set whenever that constructor
            // returns.
            user = new BaseUserEntity(jsonObject.optJSONObject("user"));
            JSONObject userGroupInfo = jsonObject.optJSONObject("userGroupInfo");
            // role stays null when the group info is missing, so callers of getRole must handle
            // null.
            if (userGroupInfo != null)
                role = new GroupRoleEntity(userGroupInfo);
            // groupType falls back to 0 when the key is missing.
            groupType = jsonObject.optInt("groupType", 0);
            groupId = jsonObject.optString("groupId");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return user != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(role, flags);
        dest.writeInt(groupType);
        dest.writeString(groupId);
    }

    public static final Creator<DisabledGroupUserEntity> CREATOR = new Creator<DisabledGroupUserEntity>() {
        @Override
        public DisabledGroupUserEntity createFromParcel(Parcel in) {
            return new DisabledGroupUserEntity(in);
        }

        @Override
        public DisabledGroupUserEntity[] newArray(int size) {
            return new DisabledGroupUserEntity[size];
        }
    };

    public BaseUserEntity getUser() {
        return user;
    }

    public GroupRoleEntity getRole() {
        return role;
    }

    @GroupConfig.GroupType
    public int getGroupType() {
        return groupType;
    }

    public String getGroupId() {
        return groupId;
    }
}
