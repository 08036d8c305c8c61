/*
 * Aggregates the state of a room from a single JSON response: room configuration, current player,
 * the user's own record, queue, member list with a separate count, a list of successful grabs and
 * a "trtc" user signature. initSelf builds each nested entity from its sub-object, and most are
 * created even when their key is missing. Validation chains into the room configuration's own
 * check and also requires the signature. Parcelling writes nested objects as parcelables and lists
 * as typed lists in one fixed order.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间内相关信息
 */
public class ClawDollRoomInfo implements IEntity, Parcelable {
    public static final Creator<ClawDollRoomInfo> CREATOR = new Creator<ClawDollRoomInfo>() {
        @Override
        public ClawDollRoomInfo createFromParcel(Parcel in) {
            return new ClawDollRoomInfo(in);
        }

        @Override
        public ClawDollRoomInfo[] newArray(int size) {
            return new ClawDollRoomInfo[size];
        }
    };
    /**
     * 房间配置
     */
    private ClawDollRoomConfig room;
    /**
     * 当前玩家
     */
    private ClawDollRoomPlayerEntity player;
    /**
     * 当前用户信息
     */
    private ClawDollRoomUserEntity me;
    private ClawDollRoomQueueEntity queue;
    private int roomMemberCount;
    private List<ClawDollRoomMemberEntity> member;
    /**
     * 抓取成功记录
     */
    private ArrayList<ClawDollSuccessesRecordEntity> clawSuccessesRecordList;

    private String trtcUsersig;

    public ClawDollRoomInfo(JSONObject entity) {
        initSelf(entity);
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null == entity) return;
        // The room, user and queue objects are always constructed, receiving null when their key
        // is absent, so those getters return an empty entity rather than null.
        room = new ClawDollRoomConfig(entity.optJSONObject("room"));
        // The player is the only nested object left null when its key is missing, so getPlayer
        // must be null-checked.
        if (entity.has("player"))
            player = new ClawDollRoomPlayerEntity(entity.optJSONObject("player"));
        me = new ClawDollRoomUserEntity(entity.optJSONObject("user"));
        queue = new ClawDollRoomQueueEntity(entity.optJSONObject("queue"));
        JSONObject member = entity.optJSONObject("member");
        if (null != member) {
            // The count comes from "userCount" and is not derived from the users array, so it can
            // differ from the list size.
            roomMemberCount = member.optInt("userCount");
            JSONArray array = member.optJSONArray("users");
            if (null != array) {
                int length = array.length();
                this.member = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    this.member.add(new ClawDollRoomMemberEntity(array.optJSONObject(i)));
                }
            } else
                this.member = new ArrayList<>(0);
        } else {
            // Without a "member" object the count and list are explicitly reset to 0 and empty.
            roomMemberCount = 0;
            this.member = new ArrayList<>(0);
        }
        // A missing "successes" array gives an empty list, not null.
        JSONArray array = entity.optJSONArray("successes");
        if (null != array) {
            int length = array.length();
            clawSuccessesRecordList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                clawSuccessesRecordList.add(new ClawDollSuccessesRecordEntity(array.optJSONObject(i)));
            }
        } else
            clawSuccessesRecordList = new ArrayList<>(0);
        JSONObject trtc = entity.optJSONObject("trtc");
        // Without a "trtc" object the signature stays null, which then fails assertSelfNonNull.
        if (null != trtc)
            trtcUsersig = trtc.optString("usersig");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when the room has a positive id and non-empty group id and the signature is
        // non-empty; a missing room key yields an empty config with id 0 and so fails.
        return null != room && room.assertSelfNonNull() && !TextUtils.isEmpty(trtcUsersig);
    }

    public ClawDollRoomConfig getRoomConfig() {
        return room;
    }

    public ClawDollRoomPlayerEntity getPlayer() {
        return player;
    }

    public ClawDollRoomUserEntity getMe() {
        return me;
    }

    public ClawDollRoomQueueEntity getQueue() {
        return queue;
    }

    public int getRoomMemberCount() {
        return roomMemberCount;
    }

    public List<ClawDollRoomMemberEntity> getMember() {
        return member;
    }

    public ArrayList<ClawDollSuccessesRecordEntity> getClawSuccessesRecordList() {
        return clawSuccessesRecordList;
    }

    public String getTrtcUsersig() {
        return trtcUsersig;
    }

    /**
     * Reads in the same order writeToParcel writes; a player written as null reads back as null.
     */
    protected ClawDollRoomInfo(Parcel in) {
        room = in.readParcelable(ClawDollRoomConfig.class.getClassLoader());
        player = in.readParcelable(ClawDollRoomPlayerEntity.class.getClassLoader());
        me = in.readParcelable(ClawDollRoomUserEntity.class.getClassLoader());
        queue = in.readParcelable(ClawDollRoomQueueEntity.class.getClassLoader());
        roomMemberCount = in.readInt();
        member = in.createTypedArrayList(ClawDollRoomMemberEntity.CREATOR);
        clawSuccessesRecordList = in.createTypedArrayList(ClawDollSuccessesRecordEntity.CREATOR);
        trtcUsersig = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(room, flags);
        dest.writeParcelable(player, flags);
        dest.writeParcelable(me, flags);
        dest.writeParcelable(queue, flags);
        dest.writeInt(roomMemberCount);
        dest.writeTypedList(member);
        dest.writeTypedList(clawSuccessesRecordList);
        dest.writeString(trtcUsersig);
    }
}
