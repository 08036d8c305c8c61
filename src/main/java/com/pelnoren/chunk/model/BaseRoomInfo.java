/*
 * Holds the common fields of a room parsed from server JSON and lets rooms pass between Android
 * components as a Parcelable. buildRoomInfo reads the room type and picks a subclass for normal
 * and voice chat rooms, falling back to this base class otherwise. initSelf fills the fields, and
 * assertSelfNonNull treats a room as valid only when it has a non-empty roomId. writeToParcel and
 * both parcel readers share one field order, so adding a field means changing all three together.
 */
package com.pelnoren.chunk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity;
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class BaseRoomInfo implements IEntity,Parcelable{
    protected String roomType;
    protected String roomId;
    private String roomCode;
    private String name;
    private int hasPassword;
    private int isClosed;
    private int memberNum;
    private RoomFamilyEntity family;

    /**
     * The "type" key wins over "roomType" when both are present. A null object still yields a
     * BaseRoomInfo whose fields stay at their defaults, because initSelf returns early. A type
     * that is neither Normal nor VoiceChat also falls back to the base class.
     */
    public static BaseRoomInfo buildRoomInfo(JSONObject jsonObject){
        BaseRoomInfo infoEntity = null;
        if (jsonObject != null){
            RoomConfig.RoomTypeEnum typeEnum;
            if (jsonObject.has("type")){
                typeEnum = RoomConfig.RoomTypeEnum.look(jsonObject.optString("type"));
            }else {
                typeEnum = RoomConfig.RoomTypeEnum.look(jsonObject.optString("roomType"));
            }
            if (typeEnum == RoomConfig.RoomTypeEnum.Normal){
                infoEntity = new SongHomeRecEntity(jsonObject,true);
            }else if (typeEnum == RoomConfig.RoomTypeEnum.VoiceChat) {
                infoEntity = new VoiceChatCardEntity(jsonObject);
            }else {
                infoEntity = new BaseRoomInfo(jsonObject);
            }
        }else {
            infoEntity = new BaseRoomInfo(jsonObject);
        }
        return infoEntity;
    }

    /**
     * Set only when the owner JSON parses into a user that passes its own validity check;
     * otherwise it keeps its previous value.
     */
    private BaseUserEntity owner;

    public BaseRoomInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Null input leaves every field untouched, so the object keeps whatever values it already
        // had.
        if (jsonObject == null) {
            return;
        }
        if (jsonObject.has("type")){
            roomType = jsonObject.optString("type");
        }else {
            roomType = jsonObject.optString("roomType");
        }
        roomId = jsonObject.optString("roomId");
        roomCode = jsonObject.optString("roomCode");
        name = jsonObject.optString("name");
        // optInt yields 0 for a missing key, which the boolean getters read as false.
        hasPassword = jsonObject.optInt("hasPassword");
        isClosed = jsonObject.optInt("isClosed");
        memberNum = jsonObject.optInt("memberNum");
        JSONObject ownerJson = jsonObject.optJSONObject("owner");
        BaseUserEntity user = new BaseUserEntity(ownerJson);
        // An invalid owner does not overwrite an owner set by an earlier call, whereas family
        // below is reset to null when its key is absent.
        if (user.assertSelfNonNull()) {
            owner = user;
        }
        JSONObject familyJson = jsonObject.optJSONObject("family");
        if (familyJson != null){
            family = new RoomFamilyEntity(familyJson);
        }else {
            family = null;
        }
    }

    /**
     * A room counts as valid only when roomId is non-empty; no other field is checked.
     */
    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(roomId);
    }


    public String getRoomCode() {
        return roomCode;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Only the value 1 means true; 0, 2 or any other number gives false.
     */
    public boolean hasPassword() {
        return hasPassword == 1;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    /**
     * The enum is looked up again from the stored string on each call rather than cached.
     */
    public RoomConfig.RoomTypeEnum getRoomTypeEnum() {
        return RoomConfig.RoomTypeEnum.look(roomType);
    }

    public boolean isClosed() {
        return isClosed == 1;
    }

    public RoomFamilyEntity getFamilyInfo() {
        return family;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel and the Parcel constructor: four strings, then
     * three ints, then owner and family.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomType);
        dest.writeString(this.roomId);
        dest.writeString(this.roomCode);
        dest.writeString(this.name);
        dest.writeInt(this.hasPassword);
        dest.writeInt(this.isClosed);
        dest.writeInt(this.memberNum);
        dest.writeParcelable(this.owner, flags);
        dest.writeParcelable(this.family, flags);
    }

    /**
     * Refills an existing instance from a parcel written by writeToParcel, replacing every field.
     */
    public void readFromParcel(Parcel source) {
        this.roomType = source.readString();
        this.roomId = source.readString();
        this.roomCode = source.readString();
        this.name = source.readString();
        this.hasPassword = source.readInt();
        this.isClosed = source.readInt();
        this.memberNum = source.readInt();
        this.owner = source.readParcelable(BaseUserEntity.class.getClassLoader());
        this.family = source.readParcelable(RoomFamilyEntity.class.getClassLoader());
    }

    public  BaseRoomInfo() {
    }

    protected BaseRoomInfo(Parcel in) {
        this.roomType = in.readString();
        this.roomId = in.readString();
        this.roomCode = in.readString();
        this.name = in.readString();
        this.hasPassword = in.readInt();
        this.isClosed = in.readInt();
        this.memberNum = in.readInt();
        this.owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        this.family = in.readParcelable(RoomFamilyEntity.class.getClassLoader());
    }

    /**
     * createFromParcel constructs a plain BaseRoomInfo, never a subclass.
     */
    public static final Creator<BaseRoomInfo> CREATOR = new Creator<BaseRoomInfo>() {
        @Override
        public BaseRoomInfo createFromParcel(Parcel source) {
            return new BaseRoomInfo(source);
        }

        @Override
        public BaseRoomInfo[] newArray(int size) {
            return new BaseRoomInfo[size];
        }
    };
}
