/*
 * Pairs a user with that user's group role, parsing each from its own nested JSON object and
 * writing both to a Parcel as nested Parcelables. assertSelfNonNull passes only when both parts
 * exist and the role holds a non-empty role string.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GroupMemberSimpleEntity implements IEntity, Parcelable {

    private BaseUserEntity user;
    private GroupRoleEntity userGroupInfo;

    public GroupMemberSimpleEntity(JSONObject json) {
        initSelf(json);
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public GroupRoleEntity getUserGroupInfo() {
        return userGroupInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.userGroupInfo, flags);
    }

    /**
     * If a key is present but its value is not an object, the nested entity is still constructed,
     * from a null JSON object. GroupRoleEntity then keeps its default fields, so its empty role
     * makes assertSelfNonNull fail.
     */
    @Override
    public void initSelf(JSONObject json) {
        if (null != json) {
            if (json.has("user"))
                this.user = new BaseUserEntity(json.optJSONObject("user"));
            if (json.has("userGroupInfo"))
                this.userGroupInfo = new GroupRoleEntity(json.optJSONObject("userGroupInfo"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return null != user && null != userGroupInfo && userGroupInfo.assertSelfNonNull();
    }

    /**
     * Reads in the same order writeToParcel writes, and passes each class's loader so
     * readParcelable can resolve the nested type.
     */
    protected GroupMemberSimpleEntity(Parcel in) {
        this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.userGroupInfo = in.readParcelable(GroupRoleEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<GroupMemberSimpleEntity> CREATOR = new Parcelable.Creator<GroupMemberSimpleEntity>() {
        @Override
        public GroupMemberSimpleEntity createFromParcel(Parcel source) {
            return new GroupMemberSimpleEntity(source);
        }

        @Override
        public GroupMemberSimpleEntity[] newArray(int size) {
            return new GroupMemberSimpleEntity[size];
        }
    };
}
