/*
 * Carries the data for a user panel inside a chat group. The group id, group type, family id and
 * target user id are fixed when the object is built. Source, user, relationship, the block flag
 * and the report source are set afterwards through setters. The object is written to and read from
 * a Parcel field by field. writeToParcel and the Parcel constructor must keep the same order
 * (groupId, source, user, relationShip, hasBlockAdd, reportSource, targetUserId, groupType,
 * familyId), or every later field is read from the wrong bytes.
 */
package com.pelnoren.chunk.controller.activity.chat.group.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

public class ChatGroupUserPanelEntity implements Parcelable {

    private final String groupId;

    private String source;

    /**
     * The settable fields start at their defaults until their setters are called: null for the
     * strings and the user, 0 for relationShip and false for hasBlockAdd.
     */
    public ChatGroupUserPanelEntity(String groupId, int groupType, int familyId, int targetUserId) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.familyId = familyId;
        this.targetUserId = targetUserId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The final fields are
     * assigned here because this constructor runs in place of the public one.
     */
    protected ChatGroupUserPanelEntity(Parcel in) {
        this.groupId = in.readString();
        this.source = in.readString();
        this.user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.relationShip = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false, to match writeByte.
        this.hasBlockAdd = in.readByte() != 0;
        this.reportSource = in.readString();
        this.targetUserId = in.readInt();
        this.groupType = in.readInt();
        this.familyId = in.readInt();
    }

    public static final Creator<ChatGroupUserPanelEntity> CREATOR = new Creator<ChatGroupUserPanelEntity>() {
        @Override
        public ChatGroupUserPanelEntity createFromParcel(Parcel in) {
            return new ChatGroupUserPanelEntity(in);
        }

        @Override
        public ChatGroupUserPanelEntity[] newArray(int size) {
            return new ChatGroupUserPanelEntity[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public boolean isHasBlockAdd() {
        return hasBlockAdd;
    }

    public void setHasBlockAdd(boolean hasBlockAdd) {
        this.hasBlockAdd = hasBlockAdd;
    }

    public String getReportSource() {
        return reportSource;
    }

    public void setReportSource(String reportSource) {
        this.reportSource = reportSource;
    }

    /**
     * State filled in after construction. All of it is parcelled together with the final fields.
     */
    private BaseUserEntity user;
    private int relationShip;
    private boolean hasBlockAdd;
    private String reportSource;

    public int getTargetUserId() {
        return targetUserId;
    }

    /**
     * These final fields are set only in the two constructors and have no setters.
     */
    private final int targetUserId;
    private final int groupType;
    private final int familyId;

    public int getGroupType() {
        return groupType;
    }

    public int getFamilyId() {
        return familyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.source);
        // A null user is allowed: writeParcelable writes a null marker, and readParcelable then
        // returns null.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.relationShip);
        dest.writeByte((byte) (this.hasBlockAdd ? 1 : 0));
        dest.writeString(this.reportSource);
        dest.writeInt(this.targetUserId);
        dest.writeInt(this.groupType);
        dest.writeInt(this.familyId);
    }
}
