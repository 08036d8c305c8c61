/*
 * Holds one room entry parsed from a server JSON object and carries it between Android components
 * through a Parcel. initSelf fills the fields from JSON keys and places members into a fixed
 * eight-slot array indexed by seat number minus one, while accessors such as hasHasPassword,
 * isClosed and isGamePlaying turn integer flags into booleans. writeToParcel, the Parcel
 * constructor and readFromParcel must list the fields in the same order and with matching types,
 * so adding a field means updating all three. isMySelfRoom is not read from JSON; it is only set
 * through setMySelfRoom, though it does survive parceling.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongHomeRoomEntity implements IEntity, Parcelable {

    private long   createTime;
    private String roomCode;
    private String roomId;
    private String name;
    private long   hasPassword;
    private String type;
    private BaseUserEntity owner; // 房主的基本信息
    private int  memberNum;
    private RoomTagsEntity                        tag;
    private String                           playMode; // 玩法
    private int                              isClosed; // 是否封闭
    private VoiceChatRoomMemberEntity[] chatMembers; // K聊房成员们(数组，有可能缺项，但第{seatNo-1}位一定代表该座位号)
    private boolean isMySelfRoom=false;//是否自己的房间
    private GuessSongStyleChooseEntity              styleEntity;
    private RoomFamilyEntity family;
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;
    private int inSeatNum;

    /** 语音直播间主动发起的游戏所属分类*/
    private MultiLanguageString gameboxClassify;
    private boolean isInActivity = false; // 0不参与活动，1参与活动
    private int commonInSeatNum; // 当前房间坐席已占用多少
    private int unLockSeatNum; // 当前房间坐席总共多少
    private int status; // 当前的游戏状态，0：未进入游戏，1：进入游戏中
    /*聊歌PK房扩充字段**/
    private SingerDuelStyleEntity singerDuelStyle;


    /**
     * Leaves every other field at its default, so roomId is "" and assertSelfNonNull returns false
     * whatever type is given; chatMembers stays null here.
     */
    public SongHomeRoomEntity(String type){
        roomId="";
        this.type=type;
    }

    public SongHomeRoomEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            createTime = jsonObject.optLong("createTime");
            roomCode = jsonObject.optString("roomCode");
            roomId = jsonObject.optString("roomId");
            name = jsonObject.optString("name");
            hasPassword = jsonObject.optLong("hasPassword");
            type = jsonObject.optString("type");
            // The owner object is always constructed, so owner is non-null after parsing; when the
            // "owner" key is missing, BaseUserEntity receives null from optJSONObject.
            owner = new BaseUserEntity(jsonObject.optJSONObject("owner"));
            memberNum = jsonObject.optInt("memberNum");

            JSONObject tagJson = jsonObject.optJSONObject("tag");
            // tag is only assigned when a "tag" object is present, and hasOrdinary treats a null
            // tag as ordinary.
            if (tagJson != null) {
                tag = new RoomTagsEntity();
                tag.initSelf(tagJson);
            }

            playMode = jsonObject.optString("playMode");
            isClosed = jsonObject.optInt("isClosed");

            JSONArray array = jsonObject.optJSONArray("members");
            // A fresh eight-slot array is made on each parse, and slots with no member stay null.
            // A member with seatNo 3 lands at index 2. A seatNo of 0, a negative number or 9 and
            // above is dropped. If two members share a seat, the later one in the JSON array
            // overwrites the earlier.
            chatMembers = new VoiceChatRoomMemberEntity[8];
            if(array!=null && array.length()>0){
                for (int i = 0; i < array.length(); i++) {
                    VoiceChatRoomMemberEntity entity=new VoiceChatRoomMemberEntity(array.optJSONObject(i),false);
                    int seatNo=entity.getSeatNo();
                    if(1<=seatNo &&seatNo<=chatMembers.length){
                        seatNo=seatNo-1;
                        //防止有错，用错坐席位置
                        chatMembers[seatNo]=entity;
                    }
                }

            }

            JSONObject songquizJson = jsonObject.optJSONObject("songquiz");
            // A missing or non-object "songquiz" value yields null, so callers must null-check
            // getStyleEntity; the same holds for family below.
            if (songquizJson != null) {
                styleEntity = new GuessSongStyleChooseEntity(songquizJson);
            } else {
                styleEntity = null;
            }

            JSONObject familyJson = jsonObject.optJSONObject("family");
            if (familyJson != null) {
                family = new RoomFamilyEntity(familyJson);
            } else {
                family = null;
            }

            // An absent seatMode key gives "" from optString, and null is passed as the fallback
            // for names that do not match.
            seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(jsonObject.optString("seatMode"), null);
            inSeatNum = jsonObject.optInt("inSeatNum");

            // The check uses has() rather than the object itself, so a key present with a
            // non-object value still builds a MultiLanguageString from null.
            if (jsonObject.has("gameboxClassify")) {
                gameboxClassify = new MultiLanguageString(jsonObject.optJSONObject("gameboxClassify"));
            } else {
                gameboxClassify = null;
            }

            // Only the exact value 1 counts as taking part; 0, 2 or a missing key all give false.
            isInActivity = 1 == jsonObject.optInt("isInActivity", 0);
            commonInSeatNum = jsonObject.optInt("commonInSeatNum", 0);
            unLockSeatNum = jsonObject.optInt("unLockSeatNum", 0);
            status = jsonObject.optInt("status", 0);
            // singerDuelStyle is assigned only when "singerduel" is an object that has a "style"
            // key.
            if (jsonObject.has("singerduel")) {
                JSONObject duelJson = jsonObject.optJSONObject("singerduel");
                if (duelJson != null && duelJson.has("style")) {
                    singerDuelStyle = new SingerDuelStyleEntity(duelJson.optJSONObject("style"));
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString returns "" for missing keys, so an entry without roomId or type fails this
        // check.
        return !TextUtils.isEmpty(roomId)&& !TextUtils.isEmpty(type);
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public long getHasPassword() {
        return hasPassword;
    }

    public String getType() {
        return type;
    }

    public RoomConfig.RoomTypeEnum getTypeEnum(){
        return RoomConfig.RoomTypeEnum.look(type);
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public RoomTagsEntity getTag() {
        return tag;
    }

    /**
     * Null tag counts as ordinary, so rooms without tag data are treated as ordinary.
     */
    public boolean hasOrdinary(){
        return tag == null || tag.hasOrdinary();
    }

    /**
     * Only exactly 1 means the room has a password; any other value, including 0 or 2, returns
     * false.
     */
    public boolean hasHasPassword(){
        return hasPassword == 1;
    }

    public int getInSeatNum() {
        return inSeatNum;
    }

    public RoomFamilyEntity getFamily() {
        return family;
    }

    public RoomConfig.RoomPlayMode getNormalRoomPlayMode(){
        // playMode is interpreted as a normal-room mode only for Normal rooms; any other room type
        // returns ERROR without looking at playMode.
        if(getTypeEnum()== RoomConfig.RoomTypeEnum.Normal){
           return RoomConfig.RoomPlayMode.look(playMode);
        }
        return RoomConfig.RoomPlayMode.ERROR;
    }

    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getChatRoomPlayMode(){
        // Mirrors getNormalRoomPlayMode for VoiceChat rooms, returning Unknown for every other
        // type.
        if(getTypeEnum() == RoomConfig.RoomTypeEnum.VoiceChat){
            return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(playMode);
        }
        return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
    }

    public String getPlayMode() {
        return playMode;
    }

    public boolean isClosed() {
        return isClosed == 1;
    }

    /**
     * Returns the internal array itself, so writes by a caller change this entity. After initSelf
     * its length is 8 and seat N sits at index N-1.
     */
    public VoiceChatRoomMemberEntity[] getChatMembers() {
        return chatMembers;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public SongHomeRoomEntity setMySelfRoom(boolean mySelfRoom) {
        isMySelfRoom = mySelfRoom;
        return  this;
    }

    public boolean isMySelf() {
        return isMySelfRoom;
    }

    public GuessSongStyleChooseEntity getStyleEntity() {
        return styleEntity;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    public MultiLanguageString getGameboxClassify() {
        return gameboxClassify;
    }

    public boolean isInActivity(){
        return isInActivity;
    }

    public int getCommonInSeatNum() {
        return commonInSeatNum;
    }

    public int getUnLockSeatNum() {
        return unLockSeatNum;
    }

    public int getStatus() {
        return status;
    }

    public SingerDuelStyleEntity getSingerDuelStyle() {
        return singerDuelStyle;
    }

    /**
     * Only status 1 means a game is running; 0 and any other value return false.
     */
    public boolean isGamePlaying() {
        return 1 == status;
    }

    /**
     * android中序列化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and types here are the wire format; the Parcel constructor and
        // readFromParcel read them back in exactly this sequence, and any mismatch shifts every
        // later read.
        dest.writeLong(createTime);
        dest.writeString(roomCode);
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeLong(hasPassword);
        dest.writeString(type);
        dest.writeParcelable(owner, flags);
        dest.writeInt(memberNum);
        dest.writeParcelable(tag, flags);
        dest.writeString(playMode);
        dest.writeInt(isClosed);
        // writeArray writes each element through writeValue, so null seat slots round-trip as
        // nulls and the array length is preserved.
        dest.writeArray(chatMembers);
        dest.writeByte((byte) (isMySelfRoom ? 1 : 0));
        dest.writeParcelable(styleEntity, flags);
        dest.writeParcelable(family, flags);
        // The enum is written by its server name, with "" standing for null, and is rebuilt
        // through the same lookForServerName lookup that initSelf uses.
        dest.writeString((seatMode == null) ? "" : seatMode.serverName);
        dest.writeInt(inSeatNum);
        dest.writeParcelable(gameboxClassify, flags);
        dest.writeByte((byte) (isInActivity ? 1 : 0));
        dest.writeInt(commonInSeatNum);
        dest.writeInt(unLockSeatNum);
        dest.writeInt(status);
        dest.writeParcelable(singerDuelStyle, flags);
    }
    /**
     * Reads fields in the exact order writeToParcel writes them; CREATOR calls this when a Parcel
     * is unpacked.
     */
    protected SongHomeRoomEntity(Parcel in) {
        createTime = in.readLong();
        roomCode = in.readString();
        roomId = in.readString();
        name = in.readString();
        hasPassword = in.readLong();
        type = in.readString();
        owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        memberNum = in.readInt();
        tag = in.readParcelable(RoomTagsEntity.class.getClassLoader());
        playMode = in.readString();
        isClosed = in.readInt();
        chatMembers = readChatMembers(in);
        isMySelfRoom = in.readByte() != 0;
        styleEntity = in.readParcelable(GuessSongStyleChooseEntity.class.getClassLoader());
        family = in.readParcelable(RoomFamilyEntity.class.getClassLoader());
        seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(
                in.readString(), null);
        inSeatNum = in.readInt();
        gameboxClassify = in.readParcelable(MultiLanguageString.class.getClassLoader());
        isInActivity = in.readByte() != 0;
        commonInSeatNum = in.readInt();
        unLockSeatNum = in.readInt();
        status = in.readInt();
        singerDuelStyle = in.readParcelable(SingerDuelStyleEntity.class.getClassLoader());
    }

    /**
     * Same sequence as the Parcel constructor, but it overwrites this existing instance in place.
     */
    public void readFromParcel(Parcel in){
        createTime = in.readLong();
        roomCode = in.readString();
        roomId = in.readString();
        name = in.readString();
        hasPassword = in.readLong();
        type = in.readString();
        owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        memberNum = in.readInt();
        tag = in.readParcelable(RoomTagsEntity.class.getClassLoader());
        playMode = in.readString();
        isClosed = in.readInt();
        chatMembers = readChatMembers(in);
        isMySelfRoom = in.readByte() != 0;
        styleEntity = in.readParcelable(GuessSongStyleChooseEntity.class.getClassLoader());
        family = in.readParcelable(RoomFamilyEntity.class.getClassLoader());
        seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(
                in.readString(), null);
        inSeatNum = in.readInt();
        gameboxClassify = in.readParcelable(MultiLanguageString.class.getClassLoader());
        isInActivity = in.readByte() != 0;
        commonInSeatNum = in.readInt();
        unLockSeatNum = in.readInt();
        status = in.readInt();
        singerDuelStyle = in.readParcelable(SingerDuelStyleEntity.class.getClassLoader());
    }

    // Parcel.readArray always yields an Object[], so copy it into a typed array
    private static VoiceChatRoomMemberEntity[] readChatMembers(Parcel in) {
        // A null array written by writeToParcel stays null. Arrays.copyOf throws
        // ArrayStoreException if any element is not a VoiceChatRoomMemberEntity.
        Object[] members = in.readArray(VoiceChatRoomMemberEntity.class.getClassLoader());
        return members == null ? null : Arrays.copyOf(members, members.length, VoiceChatRoomMemberEntity[].class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances through the protected Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Creator<SongHomeRoomEntity> CREATOR = new Creator<SongHomeRoomEntity>() {
        @Override
        public SongHomeRoomEntity createFromParcel(Parcel in) {
            return new SongHomeRoomEntity(in);
        }

        @Override
        public SongHomeRoomEntity[] newArray(int size) {
            return new SongHomeRoomEntity[size];
        }
    };
}
