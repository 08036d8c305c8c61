/*
 * Holds one room entry of the song home list, filled either from a server JSON object through
 * initSelf or restored from a Parcel, on top of the fields kept by BaseRoomInfo. Both paths run
 * the superclass first and then set the same subclass fields. writeToParcel writes those fields in
 * exactly the order the Parcel constructor reads them, so any field added to one must be added to
 * the other at the same position. The remaining accessors read the stored values: playMode is
 * checked against the room type, status against the playing flag, and the tag against the ordinary
 * type.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.BaseRoomInfo;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 单一房间内容
 *
 */

public class SongHomeRecEntity extends BaseRoomInfo implements Parcelable {

    /**
     * Reads the subclass fields in the same sequence writeToParcel writes them, after the
     * superclass has consumed its own part of the Parcel.
     */
    protected SongHomeRecEntity(Parcel in) {
        super(in);
        createTime = in.readLong();
        mRoomTagsEntity = in.readParcelable(RoomTagsEntity.class.getClassLoader());
        notTag = in.readByte() != 0;
        playMode = in.readString();
        Object[] members = in.readArray(VoiceChatRoomMemberEntity.class.getClassLoader());
        // readArray yields an Object[], so Arrays.copyOf with the element class turns it into a
        // typed member array; a null array read back stays null.
        chatMembers = members == null ? null : Arrays.copyOf(members, members.length, VoiceChatRoomMemberEntity[].class);
        isMySelfRoom = in.readByte() != 0;
        styleEntity = in.readParcelable(GuessSongStyleChooseEntity.class.getClassLoader());
        // writeToParcel stores a null seat mode as an empty string, and lookForServerName is given
        // null as the fallback.
        seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(in.readString(), null);
        gameBoxClassify = in.readParcelable(MultiLanguageString.class.getClassLoader());
        inSeatNum = in.readInt();
        isAutoStart = in.readByte() != 0;
        isInActivity = in.readByte() != 0;
        commonInSeatNum = in.readInt();
        unLockSeatNum = in.readInt();
        status = in.readInt();
        singerDuelStyle = in.readParcelable(SingerDuelStyleEntity.class.getClassLoader());
    }

    public static final Creator<SongHomeRecEntity> CREATOR = new Creator<SongHomeRecEntity>() {
        @Override
        public SongHomeRecEntity createFromParcel(Parcel in) {
            return new SongHomeRecEntity(in);
        }

        @Override
        public SongHomeRecEntity[] newArray(int size) {
            return new SongHomeRecEntity[size];
        }
    };

    public SongHomeRecEntity() {
    }

    /**
     * Builds an entry with only a room type and an empty roomId, which makes assertSelfNonNull
     * return false for it.
     */
    public SongHomeRecEntity(String roomType) {
        this.roomId = "";
        this.roomType = roomType;
    }

    public SongHomeRecEntity(JSONObject jsonObject, boolean notTag) {
        initSelf(jsonObject);
        // Set after initSelf because initSelf never touches notTag; the flag comes only from the
        // caller or a Parcel.
        this.notTag = notTag;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {

            createTime = jsonObject.optLong("createTime");
            JSONObject tag = jsonObject.optJSONObject("tag");
            if (tag != null) {
                mRoomTagsEntity = new RoomTagsEntity();
                mRoomTagsEntity.initSelf(tag);
            }
            playMode = jsonObject.optString("playMode");

            JSONArray msArray = jsonObject.optJSONArray("members");
            // Always allocates eight slots indexed by seat number minus one, so seats missing from
            // the JSON stay null. For example, seat 3 lands at index 2, while a seat number of 0
            // or above 8 is dropped. A later member with the same seat number overwrites the
            // earlier one.
            chatMembers = new VoiceChatRoomMemberEntity[8];
            if (msArray != null && msArray.length() > 0) {
                for (int i = 0; i < msArray.length(); i++) {
                    VoiceChatRoomMemberEntity vcrme = new VoiceChatRoomMemberEntity(msArray.optJSONObject(i), false);
                    // 座位号从 1 开始
                    int n = vcrme.getSeatNo();
                    if ((n >= 1) && n <= chatMembers.length) {
                        chatMembers[n - 1] = vcrme;
                    }
                }
            }

            JSONObject styleObject = jsonObject.optJSONObject("songquiz");
            if (styleObject != null) {
                styleEntity = new GuessSongStyleChooseEntity(styleObject);
            } else {
                // Cleared explicitly so that calling initSelf again without a quiz object removes
                // a style left from an earlier parse.
                styleEntity = null;
            }
            seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(jsonObject.optString("seatMode"), null);
            inSeatNum = jsonObject.optInt("inSeatNum");
            // Always constructed, even when the gameboxClassify key is absent, so the object is
            // passed whatever optJSONObject returned.
            gameBoxClassify = new MultiLanguageString(jsonObject.optJSONObject("gameboxClassify"));
            // Only the integer 1 counts as true, and a missing key defaults to 0, which gives
            // false; isInActivity follows the same rule.
            isAutoStart = 1 == jsonObject.optInt("isAutoStart", 0);
            isInActivity = 1 == jsonObject.optInt("isInActivity", 0);
            commonInSeatNum = jsonObject.optInt("commonInSeatNum", 0);
            unLockSeatNum = jsonObject.optInt("unLockSeatNum", 0);
            status = jsonObject.optInt("status", 0);

            // Assigned only when the singerduel object exists and carries a style key; otherwise
            // singerDuelStyle keeps whatever value it already held.
            if (jsonObject.has("singerduel")) {
                JSONObject singerDuelJSONObj = jsonObject.optJSONObject("singerduel");
                if (singerDuelJSONObj != null && singerDuelJSONObj.has("style")) {
                    singerDuelStyle = new SingerDuelStyleEntity(singerDuelJSONObj.optJSONObject("style"));
                }
            }
        }
    }

    public boolean hasOrdinary() {
        // A room with no tag counts as ordinary; a room with a tag counts only when the tag type
        // equals "ordinary".
        return mRoomTagsEntity != null ? "ordinary".equals(mRoomTagsEntity.getType()) : true;
    }

    @Override
    public boolean assertSelfNonNull() {
        // An entry is valid only when roomId is non-empty.
        return !TextUtils.isEmpty(roomId);
    }

    private long createTime;

    private RoomTagsEntity mRoomTagsEntity;

    public RoomTagsEntity getRoomTagsEntity() {
        return mRoomTagsEntity;
    }

    public long getCreateTime() {
        return createTime;
    }

    private boolean notTag;

    public boolean isNotTag() {
        return notTag;
    }

    private String playMode;

    public String getPlayMode() {
        return playMode;
    }

    //房间游戏模式
    public RoomConfig.RoomPlayMode getNormalRoomPlayMode() {
        // playMode is mapped to a normal room mode only for Normal rooms; every other room type
        // yields ERROR without looking at playMode.
        if (getRoomTypeEnum() == RoomConfig.RoomTypeEnum.Normal) {
            return RoomConfig.RoomPlayMode.look(playMode);
        } else {
            return RoomConfig.RoomPlayMode.ERROR;
        }
    }

    //房间游戏模式
    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getChatRoomPlayMode() {
        // playMode is mapped to a voice chat mode only for VoiceChat rooms; every other room type
        // yields Unknown.
        if (getRoomTypeEnum() == RoomConfig.RoomTypeEnum.VoiceChat) {
            return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(playMode);
        } else {
            return VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
        }
    }

    private VoiceChatRoomMemberEntity[] chatMembers;

    public VoiceChatRoomMemberEntity[] getChatMembers() {
        return chatMembers;
    }

    /**
     * Never set from JSON; only the setter or a Parcel changes it.
     */
    private boolean isMySelfRoom = false;

    public void setMySelfRoom(boolean isMySelfRoom) {
        this.isMySelfRoom = isMySelfRoom;
    }

    public boolean isMySelf() {
        return isMySelfRoom;
    }

    public boolean isDuetModel() {
        // Compares the raw playMode string with the Duet value, whatever the room type is.
        return RoomConfig.RoomPlayMode.Duet.value.equals(playMode);
    }

    private GuessSongStyleChooseEntity styleEntity;

    public GuessSongStyleChooseEntity getStyleEntity() {
        return styleEntity;
    }

    private VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode;

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getSeatMode() {
        return seatMode;
    }

    private MultiLanguageString gameBoxClassify;

    public MultiLanguageString getGameBoxClassify() {
        return gameBoxClassify;
    }

    private boolean isAutoStart = false;

    public boolean isAutoStart() {
        return isAutoStart;
    }

    private int inSeatNum;

    public int getInSeatNum() {
        return inSeatNum;
    }

    //是否在活动中
    private boolean isInActivity = false;

    public boolean isInActivity() {
        return isInActivity;
    }

    //普通座位就坐人
    private int commonInSeatNum;

    public int getCommonInSeatNum() {
        return commonInSeatNum;
    }

    private int unLockSeatNum;

    public int getUnLockSeatNum() {
        return unLockSeatNum;
    }

    //房间游戏状态:1-游戏中
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * A status of 1 means a game is in progress; any other value, including the default 0, means
     * it is not.
     */
    public boolean isGamePlaying() {
        return 1 == status;
    }

    private SingerDuelStyleEntity singerDuelStyle;

    public SingerDuelStyleEntity getSingerDuelStyle() {
        return singerDuelStyle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(createTime);
        dest.writeParcelable(mRoomTagsEntity, flags);
        dest.writeByte((byte) (notTag ? 1 : 0));
        dest.writeString(playMode);
        dest.writeArray(chatMembers);
        dest.writeByte((byte) (isMySelfRoom ? 1 : 0));
        dest.writeParcelable(styleEntity, flags);
        // A null seat mode is written as an empty string, so that a string is always present at
        // this position.
        dest.writeString(null == seatMode ? "" : seatMode.serverName);
        dest.writeParcelable(gameBoxClassify, flags);
        dest.writeInt(inSeatNum);
        dest.writeByte((byte) (isAutoStart ? 1 : 0));
        dest.writeByte((byte) (isInActivity ? 1 : 0));
        dest.writeInt(commonInSeatNum);
        dest.writeInt(unLockSeatNum);
        dest.writeInt(status);
        dest.writeParcelable(singerDuelStyle, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
