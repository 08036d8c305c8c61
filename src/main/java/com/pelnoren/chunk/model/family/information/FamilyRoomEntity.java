/*
 * Holds the data of one room, filled either from a server JSON object through initSelf or from a
 * Parcel when it is passed between Android components. The JSON path keeps flag integers for the
 * boolean accessors to test, builds nested entities for owner, tag, quiz, game classification,
 * family and singer-duel style, and places members into a fixed array by seat number. The Parcel
 * constructor and writeToParcel share one field order, so they must be edited together.
 * assertSelfNonNull reports whether a usable room id was parsed.
 */
package com.pelnoren.chunk.model.family.information;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.RoomTagsEntity;
import com.pelnoren.chunk.model.family.room.RoomFamilyEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyRoomEntity implements IEntity, Parcelable {

    private String roomId;
    private int roomCode;
    private String roomType;
    /** 房间玩法 */
    private String playMode;
    private String roomName;
    private BaseUserEntity ownUserEntity;
    private int memberNum;
    /** 是否有密码 */
    private int hasPassword;
    /** 是否关闭 */
    private int isClosed;
    /**
     * Null when the JSON carries no "tag" key or when reset through initSelf(null).
     */
    private RoomTagsEntity tagsEntity;
    /** 房间模式 */
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;
    private int inSeatNum;
    /**
     * Seat-indexed: slot i holds the member on seat i+1 and empty seats stay null. After JSON
     * parsing it always has eight slots; after initSelf(null) the array itself is null.
     */
    private VoiceChatRoomMemberEntity[] members;
    /** 房间游戏选项 */
    private GuessSongStyleChooseEntity songquiz;
    /** 游戏字段 */
    private MultiLanguageString gameboxClassify;
    /** 公会房间属性 */
    private RoomFamilyEntity roomFamilyEntity;

    /** 是否在活动中 0：否 1：是 */
    private boolean isInActivity = false;

    /** 普通座位数量 */
    private int commonInSeatNum;

    /** 解锁位数量 */
    private int unLockSeatNum;

    /** 是否正在游戏中：0：否 1：是 */
    private int status;

    /** Pk模式房间 */
    private SingerDuelStyleEntity singerDuelStyle;

    public FamilyRoomEntity() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; moving a read on either side
     * shifts every later value into the wrong field.
     */
    protected FamilyRoomEntity(Parcel in) {
        roomId = in.readString();
        roomCode = in.readInt();
        roomType = in.readString();
        playMode = in.readString();
        roomName = in.readString();
        ownUserEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        memberNum = in.readInt();
        hasPassword = in.readInt();
        isClosed = in.readInt();
        tagsEntity = in.readParcelable(RoomTagsEntity.class.getClassLoader());
        // The seat mode travels as its server name string, the same form the JSON uses, and is
        // mapped back here.
        seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(in.readString(), null);
        inSeatNum = in.readInt();
        // If null was written, members is not assigned and keeps its default null. Null seat slots
        // come back as null elements, so the array length and seat positions are kept.
        Parcelable[] parcelables = in.readParcelableArray(VoiceChatRoomMemberEntity.class.getClassLoader());
        if (parcelables != null) {
            // readParcelableArray returns Parcelable[], so copy element by element
            members = new VoiceChatRoomMemberEntity[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                members[i] = (VoiceChatRoomMemberEntity) parcelables[i];
            }
        }
        songquiz = in.readParcelable(GuessSongStyleChooseEntity.class.getClassLoader());
        gameboxClassify = in.readParcelable(MultiLanguageString.class.getClassLoader());
        roomFamilyEntity = in.readParcelable(RoomFamilyEntity.class.getClassLoader());
        // The boolean travels as a single byte, 1 or 0.
        isInActivity = in.readByte() != 0;
        commonInSeatNum = in.readInt();
        unLockSeatNum = in.readInt();
        status = in.readInt();
        singerDuelStyle = in.readParcelable(SingerDuelStyleEntity.class.getClassLoader());
    }

    public static final Creator<FamilyRoomEntity> CREATOR = new Creator<FamilyRoomEntity>() {
        @Override
        public FamilyRoomEntity createFromParcel(Parcel in) {
            return new FamilyRoomEntity(in);
        }

        @Override
        public FamilyRoomEntity[] newArray(int size) {
            return new FamilyRoomEntity[size];
        }
    };

    public FamilyRoomEntity(JSONObject json) {
        this();
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // optString gives "" for a missing key, which assertSelfNonNull then rejects.
            roomId = json.optString("roomId");
            roomCode = json.optInt("roomCode", 0);
            roomType = json.optString("roomType");
            playMode = json.optString("playMode");
            roomName = json.optString("roomName");
            ownUserEntity = new BaseUserEntity(json.optJSONObject("owner"));
            memberNum = json.optInt("memberNum", 0);
            hasPassword = json.optInt("hasPassword", 0);
            isClosed = json.optInt("isClosed",0);
            if (json.has("tag")) {
                tagsEntity = new RoomTagsEntity();
                tagsEntity.initSelf(json.optJSONObject("tag"));
            } else {
                tagsEntity = null;
            }

            seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(json.optString("seatMode"), null);
            inSeatNum = json.optInt("inSeatNum", 0);
            JSONArray jsonArray = json.optJSONArray("members");
            // Always eight slots, whatever the JSON holds. Seat number n goes to slot n-1, so
            // seatNo 3 lands in members[2]. Seat 0 or 9 falls outside 1..8 and is dropped. If two
            // entries share a seat, the later one wins.
            members = new VoiceChatRoomMemberEntity[8];
            if (jsonArray != null) {
                VoiceChatRoomMemberEntity entity;
                int index;
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    entity = new VoiceChatRoomMemberEntity(jsonArray.optJSONObject(i), false);
                    index = entity.getSeatNo();
                    if (index >= 1 && index <= members.length) {
                        members[index - 1] = entity;
                    }
                }
            }

            JSONObject songquiz = json.optJSONObject("songquiz");
            if (songquiz != null) {
                this.songquiz = new GuessSongStyleChooseEntity(songquiz);
            } else {
                this.songquiz = null;
            }

            JSONObject gameboxClassify = json.optJSONObject("gameboxClassify");
            if (gameboxClassify != null) {
                this.gameboxClassify = new MultiLanguageString(gameboxClassify);
            } else {
                this.gameboxClassify = null;
            }

            JSONObject family = json.optJSONObject("family");
            if (family != null) {
                this.roomFamilyEntity = new RoomFamilyEntity(family);
            } else {
                this.roomFamilyEntity = null;
            }

            // Only exactly 1 counts as active. A value of 2 or a missing key gives false.
            isInActivity = 1 == json.optInt("isInActivity", 0);

            commonInSeatNum = json.optInt("commonInSeatNum", 0);

            unLockSeatNum = json.optInt("unLockSeatNum", 0);

            status = json.optInt("status", 0);

            // Assigned only when a "singerduel" object exists and has a "style" key; the else
            // branch of the outer null check is the only place that clears it.
            if (json.has("singerduel")) {
                JSONObject singerduel = json.optJSONObject("singerduel");
                if (singerduel != null && singerduel.has("style")) {
                    singerDuelStyle = new SingerDuelStyleEntity(singerduel.optJSONObject("style"));
                }
            }

        } else {
            roomId = null;
            roomCode = 0;
            roomType = null;
            playMode = null;
            roomName = null;
            ownUserEntity = null;
            memberNum = 0;
            hasPassword = 0;
            isClosed = 0;
            tagsEntity = null;
            seatMode = null;
            inSeatNum = 0;
            members = null;
            songquiz = null;
            gameboxClassify = null;
            roomFamilyEntity = null;

            isInActivity = false;

            commonInSeatNum = 0;

            unLockSeatNum = 0;

            status = 0;

            singerDuelStyle = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Validity rests on the room id alone. A missing id parsed as "" fails, as does a reset
        // instance.
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeInt(roomCode);
        dest.writeString(roomType);
        dest.writeString(playMode);
        dest.writeString(roomName);
        dest.writeParcelable(ownUserEntity, flags);
        dest.writeInt(memberNum);
        dest.writeInt(hasPassword);
        dest.writeInt(isClosed);
        dest.writeParcelable(tagsEntity, flags);
        // A null mode is written as an empty string so the reading side always receives a string
        // to look up.
        dest.writeString(seatMode == null ? "" : seatMode.serverName);
        dest.writeInt(inSeatNum);
        // Null seat slots are written as null elements so seat positions survive the round trip.
        dest.writeParcelableArray(members, flags);
        dest.writeParcelable(songquiz, flags);
        dest.writeParcelable(gameboxClassify, flags);
        dest.writeParcelable(roomFamilyEntity, flags);
        dest.writeByte((byte) (isInActivity ? 1 : 0));
        dest.writeInt(commonInSeatNum);
        dest.writeInt(unLockSeatNum);
        dest.writeInt(status);
        dest.writeParcelable(singerDuelStyle, flags);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRoomCode() {
        return roomCode;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getRoomName() {
        return roomName;
    }

    public BaseUserEntity getOwnUserEntity() {
        return ownUserEntity;
    }

    public int getMemberNum() {
        return memberNum;
    }

    /**
     * True only for the value 1; 0, 2 or any other value read as no password.
     */
    public boolean hasPassword() {
        return hasPassword == 1;
    }

    /**
     * Same rule as hasPassword: only 1 means closed.
     */
    public boolean isClosed() {
        return isClosed == 1;
    }

    public RoomTagsEntity getTagsEntity() {
        return tagsEntity;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    public int getInSeatNum() {
        return inSeatNum;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public GuessSongStyleChooseEntity getSongquiz() {
        return songquiz;
    }

    public MultiLanguageString getGameboxClassify() {
        return gameboxClassify;
    }

    public RoomFamilyEntity getRoomFamilyEntity() {
        return roomFamilyEntity;
    }

    public boolean isInActivity() {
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

    /**
     * Matches the documented status code, where 1 means a game is running; any other value,
     * including the default 0, gives false.
     */
    public boolean isGamePlaying() {
        return 1 == status;
    }

    public SingerDuelStyleEntity getSingerDuelStyle() {
        return singerDuelStyle;
    }
}
