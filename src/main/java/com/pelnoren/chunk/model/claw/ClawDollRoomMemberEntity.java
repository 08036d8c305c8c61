/*
 * Describes one room member (user id, party id, avatar, entry time, nickname, gender), built from
 * a JSON item, from a room-enter or room-quit message, or from a Parcel. The message constructors
 * copy sender fields and set userId to 0, so such members fail the validity check that needs both
 * ids positive. Parcel writing, the Parcel constructor and readFromParcel share one field order.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 每个项的字段
 * INTEGER用户id
 * INTEGER partyId
 * STRING头像
 * INTEGER进入房间的时间戳
 * STRING昵称
 */
public class ClawDollRoomMemberEntity implements IEntity, Parcelable {
    public static final Creator<ClawDollRoomMemberEntity> CREATOR = new Creator<ClawDollRoomMemberEntity>() {
        @Override
        public ClawDollRoomMemberEntity createFromParcel(Parcel in) {
            return new ClawDollRoomMemberEntity(in);
        }

        @Override
        public ClawDollRoomMemberEntity[] newArray(int size) {
            return new ClawDollRoomMemberEntity[size];
        }
    };
    /**
     * 用户Id
     */
    private int userId;
    private int partyId;
    private String avatar;
    private long intoTime;
    private String nickname;
    private int gender;

    public ClawDollRoomMemberEntity(JSONObject entity) {
        initSelf(entity);
    }

    /**
     * The sender's user id is stored as partyId while userId is set to 0; the entry time is the
     * message send time.
     */
    public ClawDollRoomMemberEntity(RoomEnterMessage message) {
        BaseUserEntity sender = message.getSender();
        userId = 0;
        partyId = sender.getUserId();
        avatar = sender.getPortrait();
        nickname = sender.getNickname();
        intoTime = message.getSendTime();
        gender = sender.getGender();
    }

    /**
     * Same mapping as for an enter message, so intoTime here holds the quit message's send time.
     */
    public ClawDollRoomMemberEntity(RoomQuitMessage message) {
        BaseUserEntity sender = message.getSender();
        userId = 0;
        partyId = sender.getUserId();
        avatar = sender.getPortrait();
        nickname = sender.getNickname();
        intoTime = message.getSendTime();
        gender = sender.getGender();
    }

    protected ClawDollRoomMemberEntity(Parcel in) {
        userId = in.readInt();
        partyId = in.readInt();
        avatar = in.readString();
        intoTime = in.readLong();
        nickname = in.readString();
        gender = in.readInt();
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null == entity) return;
        userId = entity.optInt("userId");
        partyId = entity.optInt("partyId");
        avatar = entity.optString("avatar");
        intoTime = entity.optLong("intoTime");
        nickname = entity.optString("nickname");
        gender = entity.optInt("gender");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Both ids must be positive, so members built from enter or quit messages are always
        // rejected because their userId is 0.
        return userId > 0 && partyId > 0;
    }

    public int getUserId() {
        return userId;
    }

    public int getPartyId() {
        return partyId;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getIntoTime() {
        return intoTime;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(partyId);
        dest.writeString(avatar);
        dest.writeLong(intoTime);
        dest.writeString(nickname);
        dest.writeInt(gender);
    }

    /**
     * Refills this existing instance using the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        userId = source.readInt();
        partyId = source.readInt();
        avatar = source.readString();
        intoTime = source.readLong();
        nickname = source.readString();
        gender = source.readInt();
    }
}
