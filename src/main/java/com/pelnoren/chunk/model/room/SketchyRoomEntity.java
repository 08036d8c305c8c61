/*
 * Describes a room: its code, id, name, password flag, member count, owner, type, song, labels,
 * play mode and seat mode. It is parsed from JSON and passed as a Parcelable. With no source
 * object, initSelf fills defaults instead: empty strings, type "normal" and the shared default
 * owner. buildFancied hands out one lazily created instance built that way. The type and play-mode
 * strings are mapped to enums on demand through the config lookups.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:     房间数据实体类
 */
public class SketchyRoomEntity implements IEntity, Parcelable {
    public static final Creator<SketchyRoomEntity> CREATOR = new Creator<SketchyRoomEntity>() {
        @Override
        public SketchyRoomEntity createFromParcel(Parcel in) {
            return new SketchyRoomEntity(in);
        }

        @Override
        public SketchyRoomEntity[] newArray(int size) {
            return new SketchyRoomEntity[size];
        }
    };

    //房间码
    private String roomCode;

    //房间的唯一id
    private String roomId;

    //房间的名称
    private String name;

    //是否有密码
    private int hasPassword;

    //房间内的在线人数
    private int memberNum;

    //当前房间的主播
    private BaseUserEntity owner;

    //房间的类型
    private String type;

    private int beatId;         //开始唱的时候用到的歌ID
    private String beatName;    //开始唱的时候用到的歌名

    private RoomLabelListEntity labelEntity;

    private String playMode;

    private String seatMode;

    /**
     * volatile so that the double-checked creation in buildFancied publishes the finished instance
     * to all threads.
     */
    private static volatile SketchyRoomEntity mFanciedInstance;

    public SketchyRoomEntity() {
        initSelf(null);
    }

    public SketchyRoomEntity(JSONObject dataObject)    {
        initSelf(dataObject);
    }

    public SketchyRoomEntity(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Creates the default room once, under the class lock, and returns the same object every time.
     * Because the class has setters, a change made to it is seen by every caller.
     */
    public static SketchyRoomEntity buildFancied()    {
        if(mFanciedInstance == null){
            synchronized (SketchyRoomEntity.class){
                if(mFanciedInstance == null){
                    mFanciedInstance = new SketchyRoomEntity();
                }
            }
        }
        return mFanciedInstance;
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        if(dataObject != null){
            this.roomCode = dataObject.optString("roomCode", "");
            this.roomId = dataObject.optString("roomId", "");
            this.name = dataObject.optString("name", "");
            this.hasPassword = dataObject.optInt("hasPassword", 0);
            this.memberNum = dataObject.optInt("memberNum", 0);
            // A new owner object is always built here, even when the "owner" key is absent.
            this.owner= new BaseUserEntity(dataObject.optJSONObject("owner"));

            this.type = dataObject.optString("type");
            this.beatId = dataObject.optInt("beatId", 0);
            this.beatName = dataObject.optString("beatName");

            // labelEntity is set only when the "tag" key exists; otherwise it keeps its previous
            // value, which is null for a fresh object. optJSONObject gives null when "tag" is not
            // an object.
            if (dataObject.has("tag")) {
                JSONObject tag = dataObject.optJSONObject("tag");
                this.labelEntity = new RoomLabelListEntity(tag);
            }

            this.playMode = dataObject.optString("playMode");
            this.seatMode = dataObject.optString("seatMode");
        }else{
            this.roomCode = "";
            this.roomId = "";
            this.name = "";
            // The default owner is the shared instance from BaseUserEntity.buildFancied.
            this.owner = BaseUserEntity.buildFancied();

            this.type = "normal";
            this.beatId = 0;
            this.beatName = "";

            this.labelEntity = null;

            this.playMode = "";
            this.seatMode = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // When parsed from JSON, roomId and name are never null because optString supplies
        // defaults. They can become null through the setters or a parcel, and owner can become
        // null through setOwner.
        return roomId != null &&
                name != null &&
                owner != null;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }

    public boolean hasPassword() {
        // Only the value 1 counts as having a password; 0, 2 or any other value returns false.
        return (hasPassword == 1);
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public void setOwner(BaseUserEntity owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public RoomConfig.RoomTypeEnum getTypeEnum() {
        // Maps the raw type string to the enum through RoomConfig's lookup on each call.
        return RoomConfig.RoomTypeEnum.look(type);
    }

    public int getBeatId() {
        return beatId;
    }

    public String getBeatName() {
        return beatName;
    }

    public RoomLabelListEntity getLabelEntity() {
        return labelEntity;
    }

    public String getPlayMode() {
        return playMode;
    }

    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getVoiceChatPlayMode(){
        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(getPlayMode());
    }

    public String getSeatMode() {
        return seatMode;
    }

    /**
     * Reads in the same order writeToParcel writes. Each nested entity is read with its own
     * class's loader.
     */
    protected SketchyRoomEntity(Parcel in) {
        roomCode = in.readString();
        roomId = in.readString();
        name = in.readString();
        hasPassword = in.readInt();
        memberNum = in.readInt();
        owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        type = in.readString();
        beatId = in.readInt();
        beatName = in.readString();
        labelEntity = in.readParcelable(RoomLabelListEntity.class.getClassLoader());
        playMode = in.readString();
        seatMode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomCode);
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeInt(hasPassword);
        dest.writeInt(memberNum);
        dest.writeParcelable(owner, flags);
        dest.writeString(type);
        dest.writeInt(beatId);
        dest.writeString(beatName);
        dest.writeParcelable(labelEntity, flags);
        dest.writeString(playMode);
        dest.writeString(seatMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
