/*
 * Room state for the Grab room type, built from room JSON plus caller context: the role, the
 * caller's own user id and how the room was entered. It is passed between Android components as a
 * Parcelable. initSelf fills the fields that come from JSON and drops members, songs and nested
 * objects that fail their own checks. The constructor then derives identity from the parsed owner.
 * The parcel constructor and writeToParcel must handle the same fields in the same order.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyRoomEntity implements IEntity, Parcelable {

    private String groupId;
    private String roomId;
    private List<GoldenMelodyRoomMembersUserEntity> members;
    private int memberNum;
    private String playId;
    private int remainTimes;
    private int highestScore;
    private int grabPassedTimes;
    private long lastIMMessageUpdateTime;
    private String lastIMMessage;
    private StreamConfigEntity streamConfig;
    /**
     * identity and the two isIntoRoomFrom flags are final, so they are set only by a constructor.
     * initSelf never changes them.
     */
    private final RoomConfig.RoleEnum identity;
    private GoldenMelodyStyleEntity style;
    private int currentSongSeq;
    private ArrayList<GoldenMelodySongEntity> songs;
    private BaseUserEntity owner;
    private long leaveTime;
    private final boolean isIntoRoomFromModeSelected;
    private final boolean isIntoRoomFromInvite;
    private String grabRoomMode;
    private ReviewOptionsEntity reviewOptions;
    private int isPublic;

    public GoldenMelodyRoomEntity(JSONObject jsonObject, RoomConfig.RoleEnum roleEnum, int myUserId, boolean isIntoRoomFromModeSelected, boolean isIntoRoomFromInvite) {
        // initSelf has to run before identity is chosen, because initSelf is what sets owner.
        initSelf(jsonObject);
        // With owner userId 42 and myUserId 42, identity is OWNER whatever roleEnum says. If the
        // owner is missing or invalid, roleEnum is used as passed.
        if (owner != null && owner.getUserId() == myUserId) {
            this.identity = RoomConfig.RoleEnum.OWNER;
        } else {
            this.identity = roleEnum;
        }
        this.isIntoRoomFromModeSelected = isIntoRoomFromModeSelected;
        this.isIntoRoomFromInvite = isIntoRoomFromInvite;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with roomId and then
     * groupId. Reading out of order would shift every later value.
     */
    protected GoldenMelodyRoomEntity(Parcel in) {
        roomId = in.readString();
        groupId = in.readString();
        memberNum = in.readInt();
        members = in.createTypedArrayList(GoldenMelodyRoomMembersUserEntity.CREATOR);
        style = in.readParcelable(GoldenMelodyStyleEntity.class.getClassLoader());
        owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        leaveTime = in.readLong();
        playId = in.readString();
        remainTimes = in.readInt();
        grabPassedTimes = in.readInt();
        highestScore = in.readInt();
        lastIMMessageUpdateTime = in.readLong();
        lastIMMessage = in.readString();
        streamConfig = in.readParcelable(StreamConfigEntity.class.getClassLoader());
        songs = in.createTypedArrayList(GoldenMelodySongEntity.CREATOR);
        grabRoomMode = in.readString();
        reviewOptions = in.readParcelable(ReviewOptionsEntity.class.getClassLoader());
        isIntoRoomFromModeSelected = in.readByte() != 0;
        isIntoRoomFromInvite = in.readByte() != 0;
        // The role travels as its ordinal, so the mapping depends on the enum's declaration order
        // at both ends.
        identity = RoomConfig.RoleEnum.values()[in.readInt()];
        currentSongSeq = in.readInt();
        isPublic = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(groupId);
        dest.writeInt(memberNum);
        dest.writeTypedList(members);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(owner, flags);
        dest.writeLong(leaveTime);
        dest.writeString(playId);
        dest.writeInt(remainTimes);
        dest.writeInt(grabPassedTimes);
        dest.writeInt(highestScore);
        dest.writeLong(lastIMMessageUpdateTime);
        dest.writeString(lastIMMessage);
        dest.writeParcelable(streamConfig, flags);
        dest.writeTypedList(songs);
        dest.writeString(grabRoomMode);
        dest.writeParcelable(reviewOptions, flags);
        dest.writeByte((byte) (isIntoRoomFromModeSelected ? 1 : 0));
        dest.writeByte((byte) (isIntoRoomFromInvite ? 1 : 0));
        dest.writeInt(identity.ordinal());
        dest.writeInt(currentSongSeq);
        dest.writeInt(isPublic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoldenMelodyRoomEntity> CREATOR = new Creator<GoldenMelodyRoomEntity>() {
        @Override
        public GoldenMelodyRoomEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRoomEntity(in);
        }

        @Override
        public GoldenMelodyRoomEntity[] newArray(int size) {
            return new GoldenMelodyRoomEntity[size];
        }
    };

    /**
     * Always returns Grab, whatever the parsed data says.
     */
    public RoomConfig.RoomTypeEnum convertRoomType() {
        return RoomConfig.RoomTypeEnum.Grab;
    }

    @Override
    public void initSelf(JSONObject roomJson) {
        if (roomJson != null) {
            // optString returns "" for a missing key, not null. After parsing non-null JSON,
            // roomId and groupId are therefore never null.
            roomId = roomJson.optString("roomId");
            groupId = roomJson.optString("groupId");
            // The -1 default makes assertSelfNonNull fail when memberNum is absent.
            memberNum = roomJson.optInt("memberNum", -1);
            // members
            JSONArray membersJsonArray = roomJson.optJSONArray("members");
            // Without a "members" array the list stays null rather than empty. Entries are kept
            // only if they pass their own check, so the list can be shorter than memberNum.
            if (membersJsonArray != null) {
                members = new ArrayList<>();
                for (int i = 0; i < membersJsonArray.length(); i++) {
                    GoldenMelodyRoomMembersUserEntity entity = new GoldenMelodyRoomMembersUserEntity(membersJsonArray.optJSONObject(i));
                    if (entity.assertSelfNonNull()) {
                        members.add(entity);
                    }
                }
            }
            GoldenMelodyStyleEntity style = new GoldenMelodyStyleEntity(roomJson.optJSONObject("style"));
            if (style.assertSelfNonNull()) {
                this.style = style;
            }
            // The owner is parsed the same way as in the style-change response: leaveTime comes
            // from the owner object, defaults to 0 and is stored even if the owner fails
            // validation.
            if (roomJson.has("owner")) {
                JSONObject owner = roomJson.optJSONObject("owner");
                if(owner != null){
                    BaseUserEntity userEntity = new BaseUserEntity(owner);
                    if (userEntity.assertSelfNonNull()) {
                        this.owner = userEntity;
                    }
                    this.leaveTime = owner.optLong("leaveTime", 0);
                }
            }
            playId = roomJson.optString("playId");
            // These counters default to 0, not -1. They never affect assertSelfNonNull.
            remainTimes = roomJson.optInt("remainTimes", 0);
            grabPassedTimes = roomJson.optInt("grabPassedTimes", 0);
            highestScore = roomJson.optInt("highestScore", 0);
            // -1 is the value when no message time is given.
            lastIMMessageUpdateTime = roomJson.optLong("lastIMMessageUpdateTime", -1);
            lastIMMessage = roomJson.optString("lastIMMessage");
            grabRoomMode = roomJson.optString("grabRoomMode");

                // streamConfig is kept only if it validates, and stays null otherwise.
                StreamConfigEntity streamConfig = new StreamConfigEntity(roomJson.optJSONObject("streamConfig"));
            if (streamConfig.assertSelfNonNull()) {
                this.streamConfig = streamConfig;
            }

            JSONArray songsJsonArray = roomJson.optJSONArray("songs");
            if (songsJsonArray != null) {
                songs = new ArrayList<>();
                for (int i = 0; i < songsJsonArray.length(); i++) {
                    GoldenMelodySongEntity entity = new GoldenMelodySongEntity(songsJsonArray.optJSONObject(i));
                    if (entity.assertSelfNonNull()) {
                        songs.add(entity);
                    }
                }
            }
            // reviewOptions stays null when its own check fails.
            ReviewOptionsEntity reviewOptionsEntity = new ReviewOptionsEntity(roomJson.optJSONObject("reviewOptions"));
            if(reviewOptionsEntity.assertSelfNonNull()){
                reviewOptions = reviewOptionsEntity;
            }
            //从INFO中获取抢唱的场次
            currentSongSeq = roomJson.optInt("currentSongSeq", 1);
            isPublic = roomJson.optInt("isPublic",0);
        } else {
            groupId = null;
            roomId = null;
            members = null;
            memberNum = -1;
            playId = null;
            remainTimes = 0;
            grabPassedTimes = 0;
            highestScore = 0;
            isPublic = 0;
            lastIMMessageUpdateTime = -1;
            lastIMMessage = null;
            streamConfig = null;
            songs = null;
            reviewOptions = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only these three fields are checked. Since optString never yields null, for non-null
        // JSON the result depends on memberNum being at least 0.
        return roomId != null &&
                groupId != null &&
                memberNum >= 0;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public List<GoldenMelodyRoomMembersUserEntity> getMembers() {
        return members;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public long getLastIMMessageUpdateTime() {
        return lastIMMessageUpdateTime;
    }

    public String getLastIMMessage() {
        return lastIMMessage;
    }

    public StreamConfigEntity getStreamConfig() {
        return streamConfig;
    }

    /**
     * Returns the identity fixed in the constructor: either OWNER or the role that was passed in.
     */
    public RoomConfig.RoleEnum convertRole() {
        return identity;
    }

    public String getPlayId() {
        return playId;
    }

    public GoldenMelodyStyleEntity getStyle() {
        return style;
    }

    public int getGrabPassedTimes() {
        return grabPassedTimes;
    }

    /**
     * Returns the list field itself, so changes the caller makes to it show up in this entity.
     */
    public ArrayList<GoldenMelodySongEntity> getSongs() {
        return songs;
    }

    public int getCurrentSongSeq() {
        return currentSongSeq;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public long getLeaveTime(){
        return leaveTime;
    }

    public boolean isIntoRoomFromModeSelected() {
        return isIntoRoomFromModeSelected;
    }

    public boolean isIntoRoomFromInvite() {
        return isIntoRoomFromInvite;
    }

    public String getGrabRoomMode() {
        return grabRoomMode;
    }

    public void setGrabRoomMode(String grabRoomMode){
        this.grabRoomMode = grabRoomMode;
    }

    public ReviewOptionsEntity getReviewOptions() {
        return reviewOptions;
    }
}
