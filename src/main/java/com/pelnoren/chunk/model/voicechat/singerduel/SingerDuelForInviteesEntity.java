/*
 * Immutable record of one duel invitation: style, invite id, inviting user id, send time, status
 * and the user entity. It is built directly from values rather than JSON and carried across
 * components as a Parcelable. Fields are final and set once, by the value constructor or by the
 * Parcel constructor, which must read them in writeToParcel's order.
 */
package com.pelnoren.chunk.model.voicechat.singerduel;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

public class SingerDuelForInviteesEntity implements Parcelable {
    private final int styleId;
    private final String inviteId;
    private final int inviteUserId;
    private final long sendTime;
    private final int inviteStatus;
    private final BaseUserEntity user;

    /**
     * The parameters put inviteStatus before sendTime, unlike the field and parcel order, so
     * callers must pass arguments by this signature.
     */
    public SingerDuelForInviteesEntity(int styleId, String inviteId, int inviteUserId, int inviteStatus, long sendTime, BaseUserEntity user) {
        this.styleId = styleId;
        this.inviteId = inviteId;
        this.inviteUserId = inviteUserId;
        this.sendTime = sendTime;
        this.inviteStatus = inviteStatus;
        this.user = user;
    }

    /**
     * The nested user is read with BaseUserEntity's class loader so its CREATOR can be found; a
     * null user written by writeParcelable reads back as null.
     */
    protected SingerDuelForInviteesEntity(Parcel in) {
        styleId = in.readInt();
        inviteId = in.readString();
        inviteUserId = in.readInt();
        sendTime = in.readLong();
        inviteStatus = in.readInt();
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    public static final Creator<SingerDuelForInviteesEntity> CREATOR = new Creator<SingerDuelForInviteesEntity>() {
        @Override
        public SingerDuelForInviteesEntity createFromParcel(Parcel in) {
            return new SingerDuelForInviteesEntity(in);
        }

        @Override
        public SingerDuelForInviteesEntity[] newArray(int size) {
            return new SingerDuelForInviteesEntity[size];
        }
    };

    public int getStyleId() {
        return styleId;
    }

    public String getInviteId() {
        return inviteId;
    }

    public int getInviteUserId() {
        return inviteUserId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * sendTime is written as a long and before inviteStatus, and the Parcel constructor depends on
     * this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(styleId);
        dest.writeString(inviteId);
        dest.writeInt(inviteUserId);
        dest.writeLong(sendTime);
        dest.writeInt(inviteStatus);
        dest.writeParcelable(user, flags);
    }
}
