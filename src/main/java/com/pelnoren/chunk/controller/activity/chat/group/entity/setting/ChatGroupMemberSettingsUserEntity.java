/*
 * Holds one member's settings in a chat group: a role, a title, an invite permission stored as an
 * int and a muted time stored as a long, each read from the JSON key of the same name. hasOwner is
 * true when the role is either owner or deputy. The fields are parcelled in the order role, title,
 * canInvite, mutedTime.
 */
package com.pelnoren.chunk.controller.activity.chat.group.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ChatGroupMemberSettingsUserEntity implements IEntity, Parcelable {

    private String role;

    private String title;

    private int canInvite;

    private long mutedTime;

    public ChatGroupMemberSettingsUserEntity(JSONObject json) {
        initSelf(json);
    }

    public String getRole() {
        return role;
    }

    public String getTitle() {
        return title;
    }

    public int getCanInvite() {
        return canInvite;
    }

    public long getMutedTime() {
        return mutedTime;
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // optString never returns null, so once this branch runs, role and title are non-null.
            // Missing numeric keys read as 0 for canInvite and mutedTime.
            this.role = json.optString("role");
            this.title = json.optString("title");
            this.canInvite = json.optInt("canInvite");
            this.mutedTime = json.optLong("mutedTime");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Fails only when initSelf was given a null object, or when a Parcel carried null strings.
        return this.title != null && this.role != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected ChatGroupMemberSettingsUserEntity(Parcel in) {
        // The order matches writeToParcel.
        this.role = in.readString();
        this.title = in.readString();
        this.canInvite = in.readInt();
        this.mutedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.role);
        dest.writeString(this.title);
        dest.writeInt(this.canInvite);
        dest.writeLong(this.mutedTime);
    }

    public boolean hasOwner() {
        // Both roles count, so a deputy also makes this true. Any other value, or null, gives
        // false.
        return "owner".equals(role) || "deputy".equals(role);
    }

    public static final Creator<ChatGroupMemberSettingsUserEntity> CREATOR = new Creator<ChatGroupMemberSettingsUserEntity>() {
        @Override
        public ChatGroupMemberSettingsUserEntity createFromParcel(Parcel source) {
            return new ChatGroupMemberSettingsUserEntity(source);
        }

        @Override
        public ChatGroupMemberSettingsUserEntity[] newArray(int size) {
            return new ChatGroupMemberSettingsUserEntity[size];
        }
    };
}
