/*
 * Builds one entry of a gift contribution ranking from a JSON object: the ranked user, their total
 * given value, an online flag and the room they are in. The user and room are built only when
 * their nested objects are present, so either may stay null. The total falls back to a second key
 * when the first is missing or not positive.
 */
package com.pelnoren.chunk.model.user.gift;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;

import org.json.JSONObject;

/**
 * 描述 礼物贡献排名信息
 *
 */
public class GiftRankInfo {

    private BaseUserEntity user;//排行人信息
    private int kdNum;//排行人总的赠送值
    /**
     * Raw flag as received; isOnline() treats only 1 as online, so 0, 2 or a missing key all read
     * as offline.
     */
    private int isOnline;//是否在线
    private SketchyRoomEntity currentRoom;//当前所在房间

    public GiftRankInfo(final JSONObject jsonObject) {
        JSONObject userObj = jsonObject.optJSONObject("user");
        if (userObj != null) {
            user = new BaseUserEntity(userObj);
        }
        isOnline = jsonObject.optInt("isOnline");
        JSONObject currentRoomObj = jsonObject.optJSONObject("currentRoom");
        if (currentRoomObj != null) {
            currentRoom = new SketchyRoomEntity(currentRoomObj);
        }
        kdNum = jsonObject.optInt("kdNum");
        // optInt gives 0 for a missing key, so a missing or non-positive kdNum is replaced by
        // goldNum. For example, kdNum 0 and goldNum 30 give 30; if goldNum is missing too, the
        // result is 0.
        if (kdNum < 1) {
            //kdNum 无效时改用 goldNum
            int goldNum = jsonObject.optInt("goldNum");
            kdNum = goldNum;
        }
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public void setUser(BaseUserEntity user) {
        this.user = user;
    }

    public int getKdNum() {
        return kdNum;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }

    public boolean isOnline() {
        return isOnline == 1;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public SketchyRoomEntity getCurrentRoom() {
        return currentRoom;
    }

    public void setCurrentRoom(SketchyRoomEntity currentRoom) {
        this.currentRoom = currentRoom;
    }
}
