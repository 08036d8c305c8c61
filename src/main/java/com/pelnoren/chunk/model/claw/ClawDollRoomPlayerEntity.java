/*
 * Represents the player currently at the machine: identity, round id, whether a grab happened,
 * miss count and two end timestamps. It is built from JSON, from a start-game message combined
 * with the user's own record, or from a Parcel. The grab flag is stored as an int and read as a
 * boolean where only 1 means grabbed; setGrabbed sets it one way. Parcel writing, the Parcel
 * constructor and readFromParcel share one field order.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.claw.websocket.StartGameMsg;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 房间内当前玩家
 */
public class ClawDollRoomPlayerEntity implements IEntity, Parcelable {
    public static final Creator<ClawDollRoomPlayerEntity> CREATOR = new Creator<ClawDollRoomPlayerEntity>() {
        @Override
        public ClawDollRoomPlayerEntity createFromParcel(Parcel in) {
            return new ClawDollRoomPlayerEntity(in);
        }

        @Override
        public ClawDollRoomPlayerEntity[] newArray(int size) {
            return new ClawDollRoomPlayerEntity[size];
        }
    };
    private int userId;
    private int partyId;
    private String nickname;
    private String avatar;
    private int roundId;
    private int isGrabbed; // 0-初始，未抓取；1-已抓取
    private int missCount;
    private long endAt;
    private long prepareEndAt;

    public ClawDollRoomPlayerEntity(JSONObject entity) {
        initSelf(entity);
    }

    /**
     * Identity fields come from the user record and round data from the message; isGrabbed starts
     * at 0 and prepareEndAt stays 0 because the message supplies none.
     */
    public ClawDollRoomPlayerEntity(StartGameMsg msg, ClawDollRoomUserEntity user) {
        userId = user.getUserId();
        try {
            // A null or non-numeric party user id makes parseInt throw; the exception is swallowed
            // and partyId stays 0, which later fails assertSelfNonNull.
            partyId = Integer.parseInt(user.getPartyUserId());
        } catch (Exception exception) {
        }
        nickname = user.getNickname();
        avatar = user.getAvatar();
        roundId = msg.getRoundId();
        isGrabbed = 0;
        missCount = msg.getMissCount();
        endAt = msg.getEndAt();
    }

    /**
     * Reads in the same order as writeToParcel and readFromParcel.
     */
    protected ClawDollRoomPlayerEntity(Parcel in) {
        userId = in.readInt();
        partyId = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        roundId = in.readInt();
        isGrabbed = in.readInt();
        missCount = in.readInt();
        endAt = in.readLong();
        prepareEndAt = in.readLong();
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null == entity) return;
        userId = entity.optInt("userId");
        partyId = entity.optInt("partyId");
        nickname = entity.optString("nickname");
        avatar = entity.optString("avatar");
        roundId = entity.optInt("roundId");
        isGrabbed = entity.optInt("isGrabbed");
        missCount = entity.optInt("missCount");
        endAt = entity.optLong("endAt");
        // Negative end times are clamped, so -1 becomes 0; prepareEndAt gets no such clamp.
        if (endAt < 0) endAt = 0;
        prepareEndAt = entity.optLong("prepareEndAt");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires both ids positive; a missing "partyId" or an unparsed party user id gives 0 and
        // fails.
        return userId > 0 && partyId > 0;
    }

    public int getUserId() {
        return userId;
    }

    public int getPartyId() {
        return partyId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRoundId() {
        return roundId;
    }

    public boolean isGrabbed() {
        // Only the value 1 counts as grabbed; 0 or any other number, such as 2, gives false.
        return isGrabbed == 1;
    }

    public void setGrabbed() {
        // Only ever sets the flag; it is cleared again only by re-parsing or reading from a
        // Parcel.
        isGrabbed = 1;
    }

    public int getMissCount() {
        return missCount;
    }

    public long getEndAt() {
        return endAt;
    }

    public long getPrepareEndAt() {
        return prepareEndAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(partyId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(roundId);
        dest.writeInt(isGrabbed);
        dest.writeInt(missCount);
        dest.writeLong(endAt);
        dest.writeLong(prepareEndAt);
    }

    public void readFromParcel(Parcel source) {
        // Refills this existing instance in the same order as writeToParcel.
        userId = source.readInt();
        partyId = source.readInt();
        nickname = source.readString();
        avatar = source.readString();
        roundId = source.readInt();
        isGrabbed = source.readInt();
        missCount = source.readInt();
        endAt = source.readLong();
        prepareEndAt = source.readLong();
    }
}
