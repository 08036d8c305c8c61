/*
 * Holds the state of one room as read from a server JSON object, and carries it between Android
 * components as a Parcelable. The JSON constructor hands the work to initSelf, which fills the
 * scalar and string fields, nested entities and lists; a null object instead resets strings and
 * lists to empty defaults. Raw server codes for sing mode, role, ban flag, seat status, type,
 * restrict type, sing count, cut-song mode and play mode are kept exactly as read. The convert
 * methods turn them into RoomConfig enums on first use and cache the result in volatile fields.
 * The Parcel constructor and writeToParcel must walk the fields in the same order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both constructors leave the cached enum fields below null; each is filled on the first call to
 * its convert method.
 */
public class RoomEntity implements IEntity, Parcelable {
    /**
     * Cached enum views of the raw codes further down. They are volatile so the double-checked
     * locking in the convert methods hands other threads a fully set value. None of them is
     * written to the Parcel, so an unparcelled copy computes them again.
     */
    private volatile RoomConfig.SingModeEnum mSingModel;
    private volatile RoomConfig.RoleEnum mRole;
    private volatile RoomConfig.BanMicModeEnum mBanMode;
    private volatile RoomConfig.VoiceSeatStatusEnum mVoiceSeatStatus;
    private volatile RoomConfig.RoomTypeEnum mRoomType;
    private volatile RoomConfig.RoomRestrictMode restrictMode;
    private volatile RoomConfig.RoomSingCountMode singCountMode;
    private volatile RoomConfig.RoomCutSongMode roomCutSongMode;
    private volatile RoomConfig.RoomPlayMode roomPlayMode;

    private int memberNum;
    private int micQueueLen;
    /**
     * Raw server value; isPrivate() treats only 1 as private, while getIsPrivate returns the
     * number unchanged.
     */
    private int isPrivate;
    /**
     * Raw ban flag; it is read only through convertBanMode.
     */
    private int isBanMicQueue;
    private int passwordSwitch;//房间密码开关状态(0：关闭；1：开启)
    private String seatsStatus;//麦位状态：OP开麦 CD禁麦 LM锁麦
    private int seatsMode;//麦位模式：0麦位隐藏 1显示声波图 2显示排麦用户头像
    private List<VoiceSeatsUserEntity> seats;//麦位数据

    private String roomId;
    private String roomCode;
    private String singMode;
    private String name;
    private String password;
    private String roomToolsUrl;
    private String roomBuyMicrophoneUrl;//房间购买麦位地址
    private String role;
    private String channel;
    private String groupId;
    private BaseUserEntity owner;
    private UserSettingEntity userSetting;
    private VoteEntity vote;
    private List<SketchyPresentRankUserEntity> ranking;
    private List<MembersUserEntity> members;
    private List<MicQueueUserEntity> micQueue;
    private List<BaseUserEntity> administrators;
    private DecorationEntity pendant;
    private long currentTime;
    private long micQueueUpdateTime;
    private long latestSingerChangeTime;
    private long latestDuetChangeTime;
    /**
     * Read by isLowLatencyMode, where only the value 1 means on.
     */
    private int lowLatencyMode;
    private TreasureEntity treasure;
    private int treasureNum;
    private long treasureVersion;
    private String roomNotice;
    private String type;
    private int background;
    private String backgroundUrl;
    private int isCollect;
    private long restrictModeUpdateTimestamp;
    /**
     * Numeric restrict code. When the key is absent, and in the null-object branch, it defaults to
     * the server value of RoomRestrictMode.None.
     */
    private int restrictType;
    private int singCount;
    private String cutSongMode;
    private String voteUrl;
    private String supportUrl;

    private int roomNoticeIsForbidden;
    private RoomLabelListEntity roomLabel;
    private int isTreasureCaptcha;
    private int systemIsTreasureCaptcha;
    private String playMode;
    private String trtcRoomId;
    private int duetEnabled;//演唱方式 0 未开启     1开启
    private DuetPromptEntity duetPrompt;
    /**
     * Stored as a boolean that is true only when the JSON value is exactly 1, and parcelled as a
     * single byte.
     */
    private boolean showDuetOnMicQueue;//0 不显示    1显示
    private int duetRoomEnableSing;//0 不开启        1开启 就表示房间允许一起唱

    private FamilyEntity family;//家族信息

    /**
     * All parsing happens in initSelf, so a null object gives the empty defaults instead of
     * throwing.
     */
    public RoomEntity(JSONObject json) {
        initSelf(json);
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once a value is cached, and the
     * second check inside the lock stops two threads from both calling look. The cached value is
     * kept for the life of the object, so a later initSelf that changes singMode does not change
     * what this returns.
     */
    public RoomConfig.SingModeEnum convertSingMode() {
        if (mSingModel == null) {
            synchronized (RoomEntity.this) {
                if (mSingModel == null) {
                    mSingModel = RoomConfig.SingModeEnum.look(singMode);
                }
            }
        }
        return mSingModel;
    }

    /**
     * Same lazy, locked caching as convertSingMode, keyed on the role string.
     */
    public RoomConfig.RoleEnum convertRole() {
        if (mRole == null) {
            synchronized (RoomEntity.this) {
                if (mRole == null) {
                    mRole = RoomConfig.RoleEnum.look(role);
                }
            }
        }
        return mRole;
    }

    /**
     * Converts the numeric isBanMicQueue flag, cached the same way.
     */
    public RoomConfig.BanMicModeEnum convertBanMode() {
        if (mBanMode == null) {
            synchronized (RoomEntity.this) {
                if (mBanMode == null) {
                    mBanMode = RoomConfig.BanMicModeEnum.look(isBanMicQueue);
                }
            }
        }
        return mBanMode;
    }

    /**
     * Converts the seatsStatus string, cached the same way.
     */
    public RoomConfig.VoiceSeatStatusEnum convertVoiceSeatStatus() {
        if (mVoiceSeatStatus == null) {
            synchronized (RoomEntity.this) {
                if (mVoiceSeatStatus == null) {
                    mVoiceSeatStatus = RoomConfig.VoiceSeatStatusEnum.look(seatsStatus);
                }
            }
        }
        return mVoiceSeatStatus;
    }

    /**
     * Converts the type string. After a JSON parse this is "normal" when the key was missing.
     */
    public RoomConfig.RoomTypeEnum convertRoomType() {
        if (mRoomType == null){
            synchronized (RoomEntity.this){
                if (mRoomType == null) {
                    mRoomType = RoomConfig.RoomTypeEnum.look(type);
                }
            }
        }
        return mRoomType;
    }

    /**
     * Returns the raw background number with no conversion or caching, unlike the other convert
     * methods.
     */
    public int convertBackground(){
       return background;
    }

    /**
     * Returns the same field as getBackgroundUrl.
     */
    public String convertBackgroundUrl(){
        return backgroundUrl;
    }

    /**
     * Keyed on the numeric restrictType rather than a string.
     */
    public RoomConfig.RoomRestrictMode convertRestrictMode() {
        if (restrictMode == null){
            synchronized (RoomEntity.this){
                if (restrictMode == null){
                    restrictMode = RoomConfig.RoomRestrictMode.look(restrictType);
                }
            }
        }
        return restrictMode;
    }

    /**
     * Keyed on the numeric singCount.
     */
    public RoomConfig.RoomSingCountMode convertSingCountMode() {
        if (singCountMode == null) {
            synchronized (RoomEntity.this){
                if (singCountMode == null){
                    singCountMode = RoomConfig.RoomSingCountMode.look(singCount);
                }
            }
        }
        return singCountMode;
    }
    /**
     * Keyed on the cutSongMode string.
     */
    public RoomConfig.RoomCutSongMode convertCutSongMode(){
        if (roomCutSongMode == null){
            synchronized (RoomEntity.this){
                if (roomCutSongMode == null){
                    roomCutSongMode = RoomConfig.RoomCutSongMode.look(cutSongMode);
                }
            }
        }
        return roomCutSongMode;
    }
    /**
     * Keyed on the playMode string, which is independent of the duetEnabled flag read by
     * isPlayModeEnabled.
     */
    public RoomConfig.RoomPlayMode convertPlayMode(){
        if (roomPlayMode == null){
            synchronized (RoomEntity.this){
                if (roomPlayMode == null){
                    roomPlayMode = RoomConfig.RoomPlayMode.look(playMode);
                }
            }
        }
        return roomPlayMode;
    }

    /**
     * Overwrites fields in place. Some members are assigned only when their JSON is present or
     * valid: roomLabel, pendant, treasure and duetPrompt. On a repeated call, a missing one keeps
     * its earlier value.
     */
    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            // optInt and optLong return the given fallback when a key is missing or not numeric,
            // so none of these reads throws.
            memberNum = json.optInt("memberNum", 0);
            micQueueLen = json.optInt("micQueueLen", 0);
            isPrivate = json.optInt("isPrivate", 0);
            isBanMicQueue = json.optInt("isBanMicQueue", 0);
            passwordSwitch = json.optInt("passwordSwitch", 0);
            // With no fallback, optString gives an empty string for a missing key.
            seatsStatus = json.optString("seatsStatus");
            seatsMode = json.optInt("seatsMode", 0);

            currentTime = json.optLong("currentTime", 0);
            micQueueUpdateTime = json.optLong("micQueueUpdateTime", 0);
            latestSingerChangeTime = json.optLong("latestSingerChangeTime", 0);
            latestDuetChangeTime = json.optLong("latestDuetChangeTime", 0);
            roomCode = json.optString("roomCode", "");
            roomId = json.optString("roomId", "");
            singMode = json.optString("singMode", "");
            name = json.optString("name", "");
            password = json.optString("password", "");
            roomToolsUrl = json.optString("roomToolsUrl", "");
            roomBuyMicrophoneUrl = json.optString("roomBuyMicrophoneUrl","");
            role = json.optString("role", "");
            channel = json.optString("channel", "");
            groupId = json.optString("groupId", "");
            roomNotice = json.optString("roomNotice", "");
            lowLatencyMode = json.optInt("lowLatencyMode", 0);

            // These three are constructed even when the key is missing; optJSONObject then passes
            // null to the entity constructor.
            owner = new BaseUserEntity(json.optJSONObject("owner"));
            userSetting = new UserSettingEntity(json.optJSONObject("userSetting"));
            vote = new VoteEntity(json.optJSONObject("vote"));
            // Each list is rebuilt from scratch. Array entries that are not JSON objects are
            // skipped, so a ranking array of an object, the number 5 and another object gives two
            // entries.
            ranking = new ArrayList<>();
            JSONArray jaRanking = json.optJSONArray("ranking");
            if (jaRanking != null) {
                JSONObject joRanking;
                for (int i = 0; i < jaRanking.length(); i++) {
                    joRanking = jaRanking.optJSONObject(i);
                    if (joRanking != null) {
                        ranking.add(new SketchyPresentRankUserEntity(joRanking));
                    }
                }
            }
            // The room label comes from the "tag" key and is replaced only when that key holds an
            // object.
            JSONObject  jsonTagObj = json.optJSONObject("tag");
            if(jsonTagObj != null){
                roomLabel = new RoomLabelListEntity(jsonTagObj);
            }
            members = new ArrayList<>();
            JSONArray jaMembers = json.optJSONArray("members");
            if (jaMembers != null) {
                JSONObject joMembers;
                for (int i = 0; i < jaMembers.length(); i++) {
                    joMembers = jaMembers.optJSONObject(i);
                    if (joMembers != null) {
                        members.add(new MembersUserEntity(joMembers));
                    }
                }
            }

            administrators = new ArrayList<>();
            JSONArray jaAdministrators = json.optJSONArray("administrators");
            if (jaAdministrators != null) {
                JSONObject joAdministrators;
                for (int i = 0; i < jaAdministrators.length(); i++) {
                    joAdministrators = jaAdministrators.optJSONObject(i);
                    if (joAdministrators != null) {
                        administrators.add(new BaseUserEntity(joAdministrators));
                    }
                }
            }
            micQueue = new ArrayList<>();
            JSONArray jaMic = json.optJSONArray("micQueue");
            if (jaMic != null) {
                JSONObject joMic;
                for (int i = 0; i < jaMic.length(); i++) {
                    joMic = jaMic.optJSONObject(i);
                    if (joMic != null) {
                        micQueue.add(new MicQueueUserEntity(joMic));
                    }
                }
            }
            // The pendant comes only from mainMicQueue.pendant; if either level is missing or not
            // an object, the field stays as it was.
            if (json.has("mainMicQueue")) {
                JSONObject mainMicQueueObj = json.optJSONObject("mainMicQueue");
                if (mainMicQueueObj != null && mainMicQueueObj.has("pendant")) {
                    JSONObject pendantObj = mainMicQueueObj.optJSONObject("pendant");
                    if (pendantObj != null) {
                        pendant = new DecorationEntity(pendantObj);
                    }
                }
            }
            // The seats list is always replaced, so it is empty rather than null when the key is
            // missing.
            seats = new ArrayList<>();
            JSONArray jaSeats = json.optJSONArray("seats");
            // A seat is kept only when its own assertSelfNonNull passes, so incomplete seat
            // objects are dropped.
            if (jaSeats != null && jaSeats.length() > 0) {
                JSONObject joSeats;
                for (int i = 0; i < jaSeats.length(); i++) {
                    joSeats = jaSeats.optJSONObject(i);
                    if(joSeats != null){
                        VoiceSeatsUserEntity et = new VoiceSeatsUserEntity(joSeats);
                        if(et.assertSelfNonNull()){
                            seats.add(et);
                        }
                    }
                }
            }
            // The treasure entity is always built, even from null, but is stored only if it
            // validates; otherwise the field keeps its earlier value, which is null on a new
            // object.
            TreasureEntity ett = new TreasureEntity(json.optJSONObject("treasure"));
            if (ett.assertSelfNonNull()) {
                treasure = ett;
            }
            // With no fallback, these read 0 when absent.
            treasureNum = json.optInt("treasureNum");
            treasureVersion = json.optLong("treasureVersion");
            // A missing type falls back to "normal", so type is never null after a JSON parse,
            // unlike the null-object branch.
            type = json.optString("type", "normal");
            background = json.optInt("background", 0);
            backgroundUrl = json.optString("backgroundUrl");
            isCollect = json.optInt("isCollect", 0);
            restrictType = json.optInt("restrictType", RoomConfig.RoomRestrictMode.None.serverTypeValue);
            restrictModeUpdateTimestamp = json.optLong("restrictUpdated", 0);
            isTreasureCaptcha = json.optInt("isTreasureCaptcha", 0);
            systemIsTreasureCaptcha = json.optInt("systemIsTreasureCaptcha", 0);
            // Read with no fallback, so a missing singCount gives 0.
            singCount = json.optInt("singCount");
            cutSongMode = json.optString("cutSongMode");
            voteUrl = json.optString("voteUrl");
            supportUrl = json.optString("supportUrl");
            roomNoticeIsForbidden = json.optInt("roomNoticeIsForbidden");
            playMode = json.optString("playMode");
            trtcRoomId = json.optString("trtcRoomId");
            duetEnabled = json.optInt("duetEnabled");
            // Treated like treasure: duetPrompt is stored only when the parsed entity validates.
            DuetPromptEntity et = new DuetPromptEntity(json.optJSONObject("duetPrompt"));
            if(et.assertSelfNonNull()){
                duetPrompt = et;
            }
            showDuetOnMicQueue = json.optInt("showDuetOnMicQueue",0) == 1;
            duetRoomEnableSing = json.optInt("duetRoomEnableSing",0);
            // family is cleared explicitly when absent, unlike roomLabel and pendant.
            JSONObject familyJson = json.optJSONObject("family");
            if(familyJson != null){
                family = new FamilyEntity(familyJson);
            }else{
                family = null;
            }
        } else {
            // Null input: strings become empty, lists become empty, and the restrict, sing-count
            // and cut-song codes take the None and ORDINARY server values. type is set to null, so
            // assertSelfNonNull returns false for such an object. owner, userSetting, vote,
            // treasure, roomLabel and the numeric counts are not touched here.
            roomCode = "";
            roomId = "";
            singMode = "";
            name = "";
            password = "";
            roomToolsUrl = "";
            roomBuyMicrophoneUrl = "";
            role = "";
            channel = "";
            groupId = "";
            roomNotice = "";
            ranking = new ArrayList<>();
            members = new ArrayList<>();
            micQueue = new ArrayList<>();
            administrators = new ArrayList<>();
            seats = new ArrayList<>();
            pendant = null;
            type = null;
            isCollect = 0;
            restrictType = RoomConfig.RoomRestrictMode.None.serverTypeValue;
            restrictModeUpdateTimestamp = 0L;
            isTreasureCaptcha = 0;
            systemIsTreasureCaptcha = 0;
            singCount = RoomConfig.RoomSingCountMode.None.serverTypeValue;
            cutSongMode = RoomConfig.RoomCutSongMode.ORDINARY.serverTypeValue;
            voteUrl = "";
            supportUrl = "";
            roomNoticeIsForbidden = 0;
            playMode = "";
            trtcRoomId = "";
            duetEnabled = 0;
            duetPrompt = null;
            showDuetOnMicQueue = false;
            duetRoomEnableSing = 0;
            family = null;
        }
    }

    /**
     * True only when the core strings, members and type are non-null and the treasure rule holds:
     * a stored treasure requires treasureNum above 0. Example: treasureNum 0 with a stored
     * treasure gives false, while treasureNum 0 with treasure null passes that part.
     */
    @Override
    public boolean assertSelfNonNull() {
        return roomId != null && singMode != null && name != null && password != null && role != null && channel != null && members != null
                && (treasureNum > 0 || treasure == null) && type != null;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public int getMicQueueLen() {
        return micQueueLen;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    /**
     * Only the exact value 1 counts; for example, 2 reads as not private.
     */
    public boolean isPrivate() {
        return isPrivate == 1;
    }

    /**
     * Only the exact value 1 counts as on.
     */
    public boolean isPasswordOn() {
        return passwordSwitch == 1;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getRoomToolsUrl() {
        return roomToolsUrl;
    }

    public String getRoomBuyMicrophoneUrl() {
        return roomBuyMicrophoneUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getGroupId() {
        return groupId;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public UserSettingEntity getUserSetting() {
        return userSetting;
    }

    public VoteEntity getVote() {
        return vote;
    }

    public List<SketchyPresentRankUserEntity> getRanking() {
        return ranking;
    }

    public List<MembersUserEntity> getMembers() {
        return members;
    }

    public List<BaseUserEntity> getAdministrators() {
        return administrators;
    }

    public List<MicQueueUserEntity> getMicQueue() {
        return micQueue;
    }

    public DecorationEntity getPendant() {
        return pendant;
    }

    public int getSeatsMode() {
        return seatsMode;
    }

    public List<VoiceSeatsUserEntity> getSeats() {
        return seats;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getMicQueueUpdateTime() {
        return micQueueUpdateTime;
    }

    public long getLatestSingerChangeTime() {
        return latestSingerChangeTime;
    }

    public long getLatestDuetChangeTime() {
        return latestDuetChangeTime;
    }

    public TreasureEntity getTreasure() {
        return treasure;
    }

    public int getTreasureNum() {
        return treasureNum;
    }

    public long getTreasureVersion() {
        return treasureVersion;
    }

    public String getRoomNotice() {
        return roomNotice;
    }

    /**
     * True only for the value 1; any other number, including a missing key read as 0, means off.
     */
    public boolean isLowLatencyMode() {
        return lowLatencyMode == 1;
    }

    public String getType() {
        return type;
    }

    /**
     * True only when the raw value is 1.
     */
    public boolean isCollect() {
        return isCollect == 1;
    }

    public long getRestrictModeUpdateTimestamp() {
        return restrictModeUpdateTimestamp;
    }

    public RoomLabelListEntity getRoomLabel() {
        return roomLabel;
    }
    /**
     * Returns the raw number; the system-level flag below is exposed as a boolean instead.
     */
    public int getTreasureCaptcha(){
        return isTreasureCaptcha;
    }

    public boolean isSystemTreasureCaptcha(){
        return systemIsTreasureCaptcha == 1;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public int getRoomNoticeIsForbidden() {
        return roomNoticeIsForbidden;
    }

    public String getTrtcRoomId() {
        return trtcRoomId;
    }

    /**
     * True only when duetEnabled is 1; playMode is not consulted.
     */
    public boolean isPlayModeEnabled(){
        return duetEnabled == 1;
    }

    public DuetPromptEntity getDuetPrompt() {
        return duetPrompt;
    }

    public boolean isShowDuetOnMicQueue() {
        return showDuetOnMicQueue;
    }

    /**
     * True only when duetRoomEnableSing is 1.
     */
    public boolean isDuetRoomEnableSing(){
        return duetRoomEnableSing == 1;
    }

    public FamilyEntity getRoomFamilyEntity() {
        return family;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field that is added or
     * moved must change in both places, or every later read is shifted. The cached enums are not
     * read and stay null until a convert call.
     */
    protected RoomEntity(Parcel in) {
        memberNum = in.readInt();
        micQueueLen = in.readInt();
        isPrivate = in.readInt();
        isBanMicQueue = in.readInt();
        passwordSwitch = in.readInt();
        seatsStatus = in.readString();
        seatsMode = in.readInt();
        // createTypedArrayList rebuilds the list through the element type's CREATOR, matching
        // writeTypedList on the write side.
        seats = in.createTypedArrayList(VoiceSeatsUserEntity.CREATOR);
        roomId = in.readString();
        roomCode = in.readString();
        singMode = in.readString();
        name = in.readString();
        password = in.readString();
        roomToolsUrl = in.readString();
        roomBuyMicrophoneUrl = in.readString();
        role = in.readString();
        channel = in.readString();
        groupId = in.readString();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        owner = in.readParcelable(BaseUserEntity.class.getClassLoader());
        userSetting = in.readParcelable(UserSettingEntity.class.getClassLoader());
        vote = in.readParcelable(VoteEntity.class.getClassLoader());
        ranking = in.createTypedArrayList(SketchyPresentRankUserEntity.CREATOR);
        members = in.createTypedArrayList(MembersUserEntity.CREATOR);
        micQueue = in.createTypedArrayList(MicQueueUserEntity.CREATOR);
        administrators = in.createTypedArrayList(BaseUserEntity.CREATOR);
        currentTime = in.readLong();
        micQueueUpdateTime = in.readLong();
        latestSingerChangeTime = in.readLong();
        latestDuetChangeTime = in.readLong();
        lowLatencyMode = in.readInt();
        pendant = in.readParcelable(DecorationEntity.class.getClassLoader());
        treasure = in.readParcelable(TreasureEntity.class.getClassLoader());
        treasureNum = in.readInt();
        treasureVersion = in.readLong();
        roomNotice = in.readString();
        type = in.readString();
        background = in.readInt();
        backgroundUrl = in.readString();
        isCollect = in.readInt();
        restrictModeUpdateTimestamp = in.readLong();
        restrictType = in.readInt();
        singCount = in.readInt();
        cutSongMode = in.readString();
        voteUrl = in.readString();
        supportUrl = in.readString();
        roomNoticeIsForbidden = in.readInt();
        roomLabel = in.readParcelable(RoomLabelListEntity.class.getClassLoader());
        isTreasureCaptcha = in.readInt();
        systemIsTreasureCaptcha = in.readInt();
        playMode = in.readString();
        trtcRoomId = in.readString();
        duetEnabled = in.readInt();
        duetPrompt = in.readParcelable(DuetPromptEntity.class.getClassLoader());
        // The boolean travels as one byte, and any nonzero byte reads as true.
        showDuetOnMicQueue = in.readByte() != 0x00;
        duetRoomEnableSing = in.readInt();
        family = in.readParcelable(FamilyEntity.class.getClassLoader());
    }

    /**
     * Mirror of the Parcel constructor: the order of writes here defines the order of reads there.
     * The cached enum fields are deliberately absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberNum);
        dest.writeInt(micQueueLen);
        dest.writeInt(isPrivate);
        dest.writeInt(isBanMicQueue);
        dest.writeInt(passwordSwitch);
        dest.writeString(seatsStatus);
        dest.writeInt(seatsMode);
        // writeTypedList writes the list length first, then each element through its own
        // writeToParcel.
        dest.writeTypedList(seats);
        dest.writeString(roomId);
        dest.writeString(roomCode);
        dest.writeString(singMode);
        dest.writeString(name);
        dest.writeString(password);
        dest.writeString(roomToolsUrl);
        dest.writeString(roomBuyMicrophoneUrl);
        dest.writeString(role);
        dest.writeString(channel);
        dest.writeString(groupId);
        dest.writeParcelable(owner, flags);
        dest.writeParcelable(userSetting, flags);
        dest.writeParcelable(vote, flags);
        dest.writeTypedList(ranking);
        dest.writeTypedList(members);
        dest.writeTypedList(micQueue);
        dest.writeTypedList(administrators);
        dest.writeLong(currentTime);
        dest.writeLong(micQueueUpdateTime);
        dest.writeLong(latestSingerChangeTime);
        dest.writeLong(latestDuetChangeTime);
        dest.writeInt(lowLatencyMode);
        dest.writeParcelable(pendant, flags);
        dest.writeParcelable(treasure, flags);
        dest.writeInt(treasureNum);
        dest.writeLong(treasureVersion);
        dest.writeString(roomNotice);
        dest.writeString(type);
        dest.writeInt(background);
        dest.writeString(backgroundUrl);
        dest.writeInt(isCollect);
        dest.writeLong(restrictModeUpdateTimestamp);
        dest.writeInt(restrictType);
        dest.writeInt(singCount);
        dest.writeString(cutSongMode);
        dest.writeString(voteUrl);
        dest.writeString(supportUrl);
        dest.writeInt(roomNoticeIsForbidden);
        dest.writeParcelable(roomLabel,flags);
        dest.writeInt(isTreasureCaptcha);
        dest.writeInt(systemIsTreasureCaptcha);
        dest.writeString(playMode);
        dest.writeString(trtcRoomId);
        dest.writeInt(duetEnabled);
        dest.writeParcelable(duetPrompt, flags);
        // Written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (showDuetOnMicQueue ? 0x01 : 0x00));
        dest.writeInt(duetRoomEnableSing);
        dest.writeParcelable(family,flags);
    }

    /**
     * Returns 0, declaring no special content such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor when a RoomEntity is read back from a
     * Parcel or Bundle.
     */
    public static final Creator<RoomEntity> CREATOR = new Creator<RoomEntity>() {
        @Override
        public RoomEntity createFromParcel(Parcel in) {
            return new RoomEntity(in);
        }

        @Override
        public RoomEntity[] newArray(int size) {
            return new RoomEntity[size];
        }
    };
}
