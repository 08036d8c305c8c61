/*
 * Holds two member-setting records for a chat group, one for the current user and one for the
 * target user. Each is built as a ChatGroupMemberSettingsUserEntity from the JSON object under
 * currentUser or targetUserInfo. assertSelfNonNull tells callers whether both records were found.
 * Both records are parcelled as nested Parcelables, the current user first and then the target
 * user.
 */
package com.pelnoren.chunk.controller.activity.chat.group.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ChatGroupMemberSettingsEntity implements IEntity, Parcelable {

    private ChatGroupMemberSettingsUserEntity currentUser;

    private ChatGroupMemberSettingsUserEntity targetUserInfo;

    public ChatGroupMemberSettingsEntity(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            JSONObject currentUserObj = json.optJSONObject("currentUser");
            // A missing key or a non-object value leaves the record null instead of creating an
            // empty record.
            if (currentUserObj != null) {
                this.currentUser = new ChatGroupMemberSettingsUserEntity(currentUserObj);
            }
            JSONObject targetUserInfoObj = json.optJSONObject("targetUserInfo");
            if (targetUserInfoObj != null) {
                this.targetUserInfo = new ChatGroupMemberSettingsUserEntity(targetUserInfoObj);
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only checks that each record is present. The records' own assertSelfNonNull is not
        // consulted.
        return this.currentUser != null && this.targetUserInfo != null;
    }

    public ChatGroupMemberSettingsUserEntity getCurrentUser() {
        return currentUser;
    }

    public ChatGroupMemberSettingsUserEntity getTargetUserInfo() {
        return targetUserInfo;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    protected ChatGroupMemberSettingsEntity(Parcel in) {
        // Reads in the same order writeToParcel writes. A record that was written as null comes
        // back as null.
        this.currentUser = in.readParcelable(ChatGroupMemberSettingsUserEntity.class.getClassLoader());
        this.targetUserInfo = in.readParcelable(ChatGroupMemberSettingsUserEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.currentUser, flags);
        dest.writeParcelable(this.targetUserInfo, flags);
    }

    public static final Creator<ChatGroupMemberSettingsEntity> CREATOR = new Creator<ChatGroupMemberSettingsEntity>() {
        @Override
        public ChatGroupMemberSettingsEntity createFromParcel(Parcel source) {
            return new ChatGroupMemberSettingsEntity(source);
        }

        @Override
        public ChatGroupMemberSettingsEntity[] newArray(int size) {
            return new ChatGroupMemberSettingsEntity[size];
        }
    };
}
