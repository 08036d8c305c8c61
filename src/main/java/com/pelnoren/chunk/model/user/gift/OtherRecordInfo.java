/*
 * Describes one treasure-box record: the box name and type, the room it came from and that room's
 * kind, the time, two multipliers and a guaranteed-box flag. It is filled from JSON and is
 * Parcelable. The Parcel constructor must read its values in exactly the order that writeToParcel
 * writes them.
 */
package com.pelnoren.chunk.model.user.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

/**
 * 描述 其他记录信息
 *
 */

public class OtherRecordInfo implements Parcelable {

    /**
     * String values that treasureType can hold. BoxTypeDef can mark fields, methods, parameters
     * and local variables that take one of them.
     */
    public interface BoxType {
        String BOX_GOLD = "gold";
        String BOX_SILVER = "silver";
        String BOX_BRONZE = "bronze";
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface BoxTypeDef {}
    }
    /**
     * Maps the raw roomType string to a room kind and to the string resource used to name that
     * kind.
     */
    public enum RoomTypeEnum{
        VoiceChat("chatRoom",R.string.search_guess_room_title),
        Room("room", R.string.song_room);
        public final String type;
        public final int typeName;
        RoomTypeEnum(String type,int typeName){
            this.type = type;
            this.typeName = typeName;
        }

        /**
         * Compares case-insensitively against every constant, keeps the last match and defaults to
         * Room. For example, "CHATROOM" gives VoiceChat, while null, empty or unknown text gives
         * Room because equalsIgnoreCase returns false for each of them.
         */
        public static RoomTypeEnum look(String type){
            RoomTypeEnum result = RoomTypeEnum.Room;
            RoomTypeEnum[] values = RoomTypeEnum.values();
            for(RoomTypeEnum roomTypeEnum:values){
                if(roomTypeEnum.type.equalsIgnoreCase(type)){
                    result = roomTypeEnum;
                }
            }
            return result;
        }
    }

    private String giftName;//    宝箱名称
    private int roomCode;//    房间code
    private String treasureType;//    宝箱类型（gold 金 silver 银 bronze 铜）
    private long createTime;//    产出时间
    private int multiple;// 	中奖倍数
    private int bombBatter;//    	炸弹倍数
    private int isEnsure;// 	是否是保底包 0：否 1：是
    private RoomTypeEnum roomType;// 房间类型

    public OtherRecordInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            giftName = jsonObject.optString("giftName");
            roomCode = jsonObject.optInt("roomCode");
            treasureType = jsonObject.optString("treasureType");
            createTime = jsonObject.optLong("createTime");
            multiple = jsonObject.optInt("multiple");
            bombBatter = jsonObject.optInt("bombBatter");
            // optString yields an empty string for a missing key, and look maps that to Room, so
            // roomType is set whenever the JSON object is non-null.
            roomType = RoomTypeEnum.look(jsonObject.optString("roomType"));
            isEnsure = jsonObject.optInt("isEnsure",0);
        }
    }

    public String getGiftName() {
        return giftName;
    }

    public int getRoomCode() {
        return roomCode;
    }

    public String getTreasureType() {
        return treasureType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getBombBatter() {
        return bombBatter;
    }

    /**
     * Only a raw 1 counts as a guaranteed box; 0 or a missing key give false.
     */
    public boolean isEnsure() {
        return isEnsure == 1;
    }

    public RoomTypeEnum getRoomType(){
        return roomType;
    }

    /**
     * Reads seven values with the same order and types that writeToParcel writes. Changing one
     * side alone shifts every later field.
     */
    protected OtherRecordInfo(Parcel in) {
        giftName = in.readString();
        roomCode = in.readInt();
        treasureType = in.readString();
        createTime = in.readLong();
        multiple = in.readInt();
        bombBatter = in.readInt();
        isEnsure = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(giftName);
        dest.writeInt(roomCode);
        dest.writeString(treasureType);
        dest.writeLong(createTime);
        dest.writeInt(multiple);
        dest.writeInt(bombBatter);
        dest.writeInt(isEnsure);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OtherRecordInfo> CREATOR = new Creator<OtherRecordInfo>() {
        @Override
        public OtherRecordInfo createFromParcel(Parcel in) {
            return new OtherRecordInfo(in);
        }

        @Override
        public OtherRecordInfo[] newArray(int size) {
            return new OtherRecordInfo[size];
        }
    };
}
