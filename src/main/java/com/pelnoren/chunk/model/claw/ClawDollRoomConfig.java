/*
 * Holds one room's configuration parsed from JSON: machine, award, cost, duration, status, detail
 * images, possible prizes, an optional pinch block and a group id. initSelf fills every field,
 * with missing keys falling back to 0 or "" and both lists always ending up non-null. The room is
 * valid only with a positive room id and a non-empty group id. Several helpers interpret the raw
 * values: the currency string becomes a boolean, and pinch-backed getters fall back when no pinch
 * was parsed. Parcelling writes and reads all fields in one matching order, with the auto-dismount
 * flag last.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间配置数据
 */
public class ClawDollRoomConfig implements IEntity, Parcelable {
    public static final Creator<ClawDollRoomConfig> CREATOR = new Creator<ClawDollRoomConfig>() {
        @Override
        public ClawDollRoomConfig createFromParcel(Parcel in) {
            return new ClawDollRoomConfig(in);
        }

        @Override
        public ClawDollRoomConfig[] newArray(int size) {
            return new ClawDollRoomConfig[size];
        }
    };

    /**
     * 自动脱机设置
     */
    private int isAutoDismount = 0;

    private int roomId;
    private int machineId;
    private String machineState;
    private int awardId;
    private String awardName;
    private int awardType;
    private String coverImage;
    private ArrayList<ClawDollRoomDetailEntity> details;
    private int gameDuration;
    private String currency;
    private int coin;
    private int status;
    private int isPresentable;
    private int promiseTarget;
    private ArrayList<ClawDollPrizesEntity> prizes;
    private ClawDollPinchEntity pinch;
    private String groupId;

    /**
     * Field order here must mirror writeToParcel exactly, including isAutoDismount being read
     * last.
     */
    protected ClawDollRoomConfig(Parcel in) {
        roomId = in.readInt();
        machineId = in.readInt();
        machineState = in.readString();
        awardId = in.readInt();
        awardName = in.readString();
        awardType = in.readInt();
        coverImage = in.readString();
        details = in.createTypedArrayList(ClawDollRoomDetailEntity.CREATOR);
        gameDuration = in.readInt();
        currency = in.readString();
        coin = in.readInt();
        status = in.readInt();
        isPresentable = in.readInt();
        promiseTarget = in.readInt();
        prizes = in.createTypedArrayList(ClawDollPrizesEntity.CREATOR);
        pinch = in.readParcelable(ClawDollPinchEntity.class.getClassLoader());
        groupId = in.readString();
        isAutoDismount = in.readInt();
    }

    public ClawDollRoomConfig(JSONObject entity) {
        initSelf(entity);
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null == entity) return;
        // The room id comes from the JSON key "id", not "roomId".
        roomId = entity.optInt("id");
        machineId = entity.optInt("machineId");
        machineState = entity.optString("machineState");
        awardId = entity.optInt("awardId", 0);
        awardName = entity.optString("awardName");
        awardType = entity.optInt("awardType");
        coverImage = entity.optString("coverImage");
        JSONArray array = entity.optJSONArray("details");
        if (null != array) {
            int length = array.length();
            details = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // A non-object element gives null from optJSONObject, and the detail is still
                // added with empty fields.
                details.add(new ClawDollRoomDetailEntity(array.optJSONObject(i)));
            }
        } else details = new ArrayList<>(0);
        gameDuration = entity.optInt("gameDuration");
        currency = entity.optString("currency");
        coin = entity.optInt("coin");
        status = entity.optInt("status");
        isPresentable = entity.optInt("isPresentable");
        promiseTarget = entity.optInt("promiseTarget");
        // The same local is reused for the prizes array after the details loop has finished.
        array = entity.optJSONArray("prizes");
        if (null != array) {
            int length = array.length();
            prizes = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                prizes.add(new ClawDollPrizesEntity(array.optJSONObject(i)));
            }
        } else prizes = new ArrayList<>(0);
        // Without a "pinch" key the field stays null, and getCleanNotice and getInstruction fall
        // back for that case.
        if (entity.has("pinch")) pinch = new ClawDollPinchEntity(entity.optJSONObject("pinch"));
        groupId = entity.optString("groupId");
        isAutoDismount = entity.optInt("isAutoDismount");
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString returns "" for a missing "groupId", so a room lacking it fails this check even
        // with a valid id.
        return roomId > 0 && !TextUtils.isEmpty(groupId);
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomIdStr() {
        return String.valueOf(roomId);
    }

    public int getMachineId() {
        return machineId;
    }

    public String getMachineState() {
        return machineState;
    }

    public int getAwardId() {
        return awardId;
    }

    public String getAwardName() {
        return awardName;
    }

    public int getAwardType() {
        return awardType;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public ArrayList<ClawDollRoomDetailEntity> getDetails() {
        return details;
    }

    public int getGameDuration() {
        return gameDuration;
    }

    public int getCoin() {
        return coin;
    }

    public boolean isGameCoin() {
        // True only when currency is exactly "token"; any other value, including empty or null,
        // gives false.
        return TextUtils.equals(this.currency, "token");
    }

    public int getStatus() {
        return status;
    }

    public int getIsPresentable() {
        return isPresentable;
    }

    public int getPromiseTarget() {
        return promiseTarget;
    }

    public ArrayList<ClawDollPrizesEntity> getPrizes() {
        return prizes;
    }

    public ClawDollPinchEntity getPinch() {
        return pinch;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isAutoDismount() {
        // Returns true when the stored value is 0, which is also the result when the JSON has no
        // "isAutoDismount" key; a value of 1 gives false.
        return isAutoDismount == 0;
    }

    public String getCleanNotice() {
        // Gives "" rather than null when no pinch was parsed.
        if (null != pinch) return pinch.getCleanNotice();
        else return "";
    }

    public ArrayList<ClawDollRoomInstructionEntity> getInstruction() {
        // Returns null when no pinch was parsed, so callers must check before iterating.
        if (null != pinch) return pinch.getInstruction();
        else return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomId);
        dest.writeInt(machineId);
        dest.writeString(machineState);
        dest.writeInt(awardId);
        dest.writeString(awardName);
        dest.writeInt(awardType);
        dest.writeString(coverImage);
        dest.writeTypedList(details);
        dest.writeInt(gameDuration);
        dest.writeString(currency);
        dest.writeInt(coin);
        dest.writeInt(status);
        dest.writeInt(isPresentable);
        dest.writeInt(promiseTarget);
        dest.writeTypedList(prizes);
        dest.writeParcelable(pinch, flags);
        dest.writeString(groupId);
        dest.writeInt(isAutoDismount);
    }
}
