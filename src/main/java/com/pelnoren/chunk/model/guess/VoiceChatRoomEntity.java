/*
 * Holds the state of one voice chat room as parsed from a server JSON object, and exposes it
 * through getters. The constructors fix the entry source, the invite id and a two-slot exclusive
 * seat array, then call initSelf. initSelf reads each field from the JSON or, for null input,
 * resets fields to sentinels such as -1, null and Unknown. Nested objects for puzzles, votes, song
 * quiz, treasure, family, game box and several games are built from sub-objects by their own
 * entity classes. assertSelfNonNull then decides whether the parsed room is complete enough to
 * use; a room built from null input never passes, because roomId is null.
 */
package com.pelnoren.chunk.model.guess;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteStatusEntity;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelStatusEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawStatusEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectSkipEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IEntity: initSelf fills the fields and assertSelfNonNull validates them. Several
 * values parsed in initSelf feed later steps of the same parse, so the order of its blocks
 * matters.
 */
public class VoiceChatRoomEntity implements IEntity {
    private String roomId;
    private String trtcRoomId;
    private String pullAddr;
    private String roomCode;
    private String name;
    private String notice;
    private VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode;
    private String asrCustomizationId;// 自定义语音识别ID

    private String groupId;
    private String playId;

    /**
     * 1 means password protected and 0 means open; the null-input reset stores -1, which
     * assertSelfNonNull rejects because only 0 or 1 pass.
     */
    private int hasPassword;
    private String password;
    private VoiceChatRoomConfig.VoiceRoomMicPermissionEnum seatPermission;

    private int memberNum;
    private BaseUserEntity owner;
    /**
     * Eight slots indexed by seat: seat n is stored at index n-1, and seats nobody occupies stay
     * null. The whole array is null when the JSON has no members array.
     */
    private VoiceChatRoomMemberEntity[] members;
    private long guessActorOfflineSkipTime;

    /**
     * Defaults to -1 when the key is missing. initSelf overwrites it with 3 when the current user
     * is found in an exclusive seat, and getSelfIdentity returns this same value.
     */
    private int inSeatStatus;

    private long destroyTime;

    private long lastUpdateTime;

    private long watchUserUpdateTime;// 房间--用户状态更新时间

    private int seatApplyNum;// 抢麦的人数

    private String pullType;

    private String stage;

    private long lastMessageUpdateTime;
    private String lastMessage;

    private VoiceChatRoomRtmpConfigEntity chatRoomRtmpConfig;
    private VoiceChatRoomPuzzleEntity puzzle;

    private int background;
    private String backgroundUrl;

    /**
     * Only replaced when the JSON contains the lockSeats key, so a fresh instance parsed without
     * that key keeps null here, while the null-input reset stores an empty list.
     */
    private List<Integer> lockSeats;
    private int isCollect;

    private PuzzleRootEntity puzzleRoot;

    private VoteEntity voteEntity;
    private String pullTaskId;
    private String voteUrl;
    private long lockSeatUpdateTime;
    private boolean enableAsrResultLog;

    private GuessSongStyleChooseEntity styleEntity;
    private long beginEndTime;
    private GuessSongSubjectSkipEntity songSubjectSkipEntity;

    private TreasureEntity treasure;
    private int treasureNum;
    private long treasureVersion;
    private int isTreasureCaptcha;
    private int systemIsTreasureCaptcha;
    private List<BaseUserEntity> ranking;//宝箱排行榜
    private String supportUrl;

    /**
     * Set once by the constructor and never touched by initSelf, so the entry source and invite id
     * survive a later call to initSelf.
     */
    private final String enterRoomSource;
    private final String wantPlayInviteId;

    private long exclusiveSeatUpdateTime;
    private boolean exclusiveSeatSwitch;
    private List<Integer> admins;
    private RoomWantPlayInfo wantPlayInfo;
    /**
     * Final two-slot array that initSelf clears and refills in place. A reference obtained from
     * getExclusiveSeatMembers therefore sees the contents of the latest parse.
     */
    private final VoiceChatRoomMemberEntity[] exclusiveSeatMembers;
    private FamilyEntity roomFamily;
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode chatSeatMode;
    private VoiceChatRoomGameBoxEntity gameBox;
    private boolean isAutoStart;
    private long autoStartTime;
    /**
     * Either null or a non-empty array of seat numbers; an empty JSON array is stored as null,
     * never as a zero-length array.
     */
    private int[] leavedSeatsNo;
    private long prepareTimeout;
    private GuessDrawStatusEntity drawguess;
    private long punishmentEndTime;
    /**
     * Set only by the four-argument constructor, after parsing; it stays 0 otherwise.
     */
    private int autoSeatNo;
    private SingerDuelStatusEntity singerDuelStatus;
    /**
     * Bit value 1 tracks the song quiz title and bit value 2 the singer duel title; initSelf sets
     * or clears only these two bits.
     */
    private int beginnerFlags;
    /**
     * Kept as the raw server string and converted to an enum on each call to getGameSeatMode.
     */
    private String gameSeatMode;//房间席位方式
    private SharkBiteStatusEntity sharkBiteStatus;

    public VoiceChatRoomEntity(JSONObject jsonObject, String source, String wantPlayInviteId) {
        this.enterRoomSource = source;
        this.wantPlayInviteId = wantPlayInviteId;
        // Has to exist before initSelf runs, because initSelf calls Arrays.fill on it in both of
        // its branches.
        exclusiveSeatMembers = new VoiceChatRoomMemberEntity[2];
        initSelf(jsonObject);
    }

    public VoiceChatRoomEntity(JSONObject jsonObject, String source, String wantPlayInviteId, int autoClickSeatNo) {
        this(jsonObject, source, wantPlayInviteId);
        // Assigned after this(...) has finished parsing; initSelf does not touch autoSeatNo, so
        // the value sticks.
        this.autoSeatNo = autoClickSeatNo;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            roomId = jsonObject.optString("roomId");
            trtcRoomId = jsonObject.optString("trtcRoomId");
            pullAddr = jsonObject.optString("pullAddr");
            roomCode = jsonObject.optString("roomCode");
            name = jsonObject.optString("name");
            notice = jsonObject.optString("notice");
            String playModeStr = jsonObject.optString("playMode");
            if (!TextUtils.isEmpty(playModeStr)) {
                // A missing or empty playMode maps to Unknown instead of going through look; later
                // steps read playMode.type.
                playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(playModeStr);
            } else {
                playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
            }
            asrCustomizationId = jsonObject.optString("asrCustomizationId");
            groupId = jsonObject.optString("groupId");
            playId = jsonObject.optString("playId");

            hasPassword = jsonObject.optInt("hasPassword", 0);
            password = jsonObject.optString("password");
            seatPermission = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.look(jsonObject.optInt("seatPermission", 0));

            memberNum = jsonObject.optInt("memberNum", 0);
            // The owner entity is always built, even from a missing sub-object, and is kept only
            // if it validates; otherwise owner is null.
            BaseUserEntity ownerEntity = new BaseUserEntity(jsonObject.optJSONObject("owner"));
            if (ownerEntity.assertSelfNonNull()) {
                owner = ownerEntity;
            } else {
                owner = null;
            }
            JSONArray membersJA = jsonObject.optJSONArray("members");
            if (membersJA != null) {
                // Example: a member with seatNo 3 lands in members[2], while a member with seatNo
                // 9 is dropped because 9 is greater than 8. Members that fail their own validation
                // are skipped.
                members = new VoiceChatRoomMemberEntity[8];
                if (membersJA.length() > 0) {
                    for (int i = 0; i < membersJA.length(); i++) {
                        VoiceChatRoomMemberEntity member = new VoiceChatRoomMemberEntity(membersJA.optJSONObject(i), false);
                        if (member.assertSelfNonNull()) {
                            if (member.getSeatNo() <= members.length) {
                                members[member.getSeatNo() - 1] = member;
                            }
                        }
                    }
                }
            } else {
                members = null;
            }
            guessActorOfflineSkipTime = jsonObject.optLong("guessActorOfflineSkipTime", 0);

            JSONObject puzzleJO = jsonObject.optJSONObject("puzzle");
            if (puzzleJO != null) {
                puzzleRoot = new PuzzleRootEntity();
                puzzleRoot.initSelf(puzzleJO);
            } else {
                puzzleRoot = null;
            }

            voteUrl = jsonObject.optString("voteUrl");

            JSONObject voteJO = jsonObject.optJSONObject("vote");
            if (voteJO != null) {
                voteEntity = new VoteEntity();
                voteEntity.initSelf(voteJO);
            } else {
                voteEntity = null;
            }

            // Read before the exclusive seat loop further down, which may replace it with 3.
            inSeatStatus = jsonObject.optInt("inSeatStatus", -1);
            destroyTime = jsonObject.optLong("destroyTime", 0);

            lastUpdateTime = jsonObject.optLong("lastUpdateTime", -1);

            watchUserUpdateTime = jsonObject.optLong("watchUserUpdateTime", -1);

            seatApplyNum = jsonObject.optInt("seatApplyNum", 0);

            pullType = jsonObject.optString("pullType");

            // Defaults to an empty string here, while the null-input branch sets stage to null.
            stage = jsonObject.optString("stage", "");

            lastMessageUpdateTime = jsonObject.optLong("lastMessageUpdateTime", -1);

            lastMessage = jsonObject.optString("lastMessage");

            // The RTMP config and the puzzle entity are built from the whole room object, not from
            // a sub-object, so they read their own keys at top level.
            chatRoomRtmpConfig = new VoiceChatRoomRtmpConfigEntity(jsonObject);

            puzzle = new VoiceChatRoomPuzzleEntity(jsonObject);

            background = jsonObject.optInt("background");
            backgroundUrl = jsonObject.optString("backgroundUrl");
            // The key must be present for the list to be replaced; a key whose value is null or
            // not an array yields an empty list.
            if (jsonObject.has("lockSeats")) {
                lockSeats = new ArrayList<>();
                JSONArray lockSeatA = jsonObject.optJSONArray("lockSeats");

                if (lockSeatA != null && lockSeatA.length() > 0) {
                    for (int i = 0; i < lockSeatA.length(); i++) {
                        // -1 marks entries that are not integers, so a literal -1 in the array is
                        // skipped as well.
                        int lockSeat = lockSeatA.optInt(i, -1);
                        if (lockSeat != -1) {
                            lockSeats.add(lockSeat);
                        }
                    }
                }
            }
            isCollect = jsonObject.optInt("isCollect", 0);

            pullTaskId = jsonObject.optString("pullTaskId");
            lockSeatUpdateTime = jsonObject.optLong("lockSeatUpdateTime");

            // Only the exact value 1 enables logging; any other number or a missing key gives
            // false.
            enableAsrResultLog = jsonObject.optInt("enableAsrResultLog", 0) == 1;

            JSONObject songQuizJSO = jsonObject.optJSONObject("songquiz");
            if (songQuizJSO != null) {
                styleEntity = new GuessSongStyleChooseEntity(songQuizJSO);
                beginEndTime = songQuizJSO.optLong("beginEndTime");
                songSubjectSkipEntity = new GuessSongSubjectSkipEntity(songQuizJSO.optJSONObject("skip"));
                // Relies on playId having been parsed earlier in this method; moving this block
                // above that line would pass the previous or null playId.
                songSubjectSkipEntity.setPlayId(playId);
            } else {
                styleEntity = null;
                beginEndTime = 0;
                songSubjectSkipEntity = null;
            }

            // The treasure field is only assigned when the parsed treasure validates. Otherwise it
            // keeps whatever it held before, which is null on a fresh instance.
            TreasureEntity treasureEntity = new TreasureEntity(jsonObject.optJSONObject("treasure"));
            if (treasureEntity.assertSelfNonNull()) {
                treasure = treasureEntity;
            }
            treasureNum = jsonObject.optInt("treasureNum");
            treasureVersion = jsonObject.optLong("treasureVersion");
            isTreasureCaptcha = jsonObject.optInt("isTreasureCaptcha", 0);
            systemIsTreasureCaptcha = jsonObject.optInt("systemIsTreasureCaptcha", 0);
            supportUrl = jsonObject.optString("supportUrl");
            // Rebuilt on every parse. Entries are added without validation; only array items that
            // are not JSON objects are skipped.
            ranking = new ArrayList<>();
            JSONArray rankingJA = jsonObject.optJSONArray("ranking");
            if (rankingJA != null) {
                for (int i = 0; i < rankingJA.length(); i++) {
                    JSONObject itemJO = rankingJA.optJSONObject(i);
                    if (itemJO != null) {
                        ranking.add(new BaseUserEntity(itemJO));
                    }
                }
            }
            exclusiveSeatUpdateTime = jsonObject.optLong("exclusiveSeatUpdateTime");
            exclusiveSeatSwitch = jsonObject.optInt("exclusiveSeatSwitch", 0) == 1;

            JSONArray adminsJA = jsonObject.optJSONArray("admins");
            if (adminsJA != null) {
                admins = new ArrayList<>();
                for (int i = 0; i < adminsJA.length(); i++) {
                    // Items that are not numbers become 0, because optInt falls back to 0.
                    int item = adminsJA.optInt(i);
                    admins.add(item);
                }
            }

            // Clears seats from a previous parse so that a vacated exclusive seat does not linger.
            Arrays.fill(exclusiveSeatMembers, null);
            JSONArray exclusiveSeats = jsonObject.optJSONArray("exclusiveSeats");
            if (exclusiveSeats != null && exclusiveSeats.length() > 0) {
                for (int i = 0; i < exclusiveSeats.length(); i++) {
                    VoiceChatRoomMemberEntity member = new VoiceChatRoomMemberEntity(exclusiveSeats.optJSONObject(i), true);
                    if (member.assertSelfNonNull()) {
                        // The same 1-based rule as for members, with two slots: seatNo 2 goes to
                        // index 1, and seatNo 3 is dropped.
                        if (member.getSeatNo() <= exclusiveSeatMembers.length) {
                            exclusiveSeatMembers[member.getSeatNo() - 1] = member;
                            // the current user sits in an exclusive seat
                            if (member.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                                // Overrides the inSeatStatus read earlier from JSON, which is why
                                // this loop has to run after that read.
                                inSeatStatus = 3;
                            }
                        }
                    }
                }
            }

            if (jsonObject.has("wantplay")) {
                // Uses the playMode resolved above, so this block depends on playMode being set
                // first.
                wantPlayInfo = new RoomWantPlayInfo(jsonObject.optJSONObject("wantplay"), playMode.type);
            } else {
                wantPlayInfo = null;
            }

            JSONObject familyJO = jsonObject.optJSONObject("family");
            if (familyJO != null) {
                roomFamily = new FamilyEntity(familyJO);
            } else {
                roomFamily = null;
            }

            // An unknown or missing seatMode gives null, and assertSelfNonNull then rejects the
            // whole room.
            chatSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(jsonObject.optString("seatMode"), null);

            // has() is used, so a gamebox key holding null still builds an entity from a null
            // object.
            if (jsonObject.has("gamebox")) {
                gameBox = new VoiceChatRoomGameBoxEntity(jsonObject.optJSONObject("gamebox"));
            } else {
                gameBox = null;
            }

            isAutoStart = jsonObject.optInt("isAutoStart", 0) == 1;
            autoStartTime = jsonObject.optLong("autoStartTime", 0);
            JSONArray leavedSeatJA = jsonObject.optJSONArray("playUserOffSeats");
            if (leavedSeatJA != null) {
                int length = leavedSeatJA.length();
                if (length > 0) {
                    leavedSeatsNo = new int[length];
                    for (int i = 0; i < length; i++) {
                        leavedSeatsNo[i] = leavedSeatJA.optInt(i);
                    }
                } else {
                    leavedSeatsNo = null;
                }
            } else {
                leavedSeatsNo = null;
            }
            prepareTimeout = jsonObject.optLong("prepareTimeout", 0);

            // As with the treasure, an invalid draw-guess status leaves the field unchanged
            // instead of clearing it.
            GuessDrawStatusEntity drawGuessEntity = new GuessDrawStatusEntity(jsonObject.optJSONObject("drawguess"));
            if (drawGuessEntity.assertSelfNonNull()) {
                drawguess = drawGuessEntity;
            }
            punishmentEndTime = jsonObject.optLong("punishmentEndTime", 0);

            // The singer duel status is required: assertSelfNonNull fails when it is null or does
            // not validate.
            SingerDuelStatusEntity singerDuelStatusEntity = new SingerDuelStatusEntity(jsonObject.optJSONObject("singerduel"));
            if (singerDuelStatusEntity.assertSelfNonNull()) {
                this.singerDuelStatus = singerDuelStatusEntity;
            } else {
                this.singerDuelStatus = null;
            }

            boolean songquizTitleOn = (jsonObject.optInt("currentSongquizTitle", 0) == 1);
            boolean singerduelTitleOn = (jsonObject.optInt("currentSingerduelTitle") == 1);
            // Example: starting from 0, with the song quiz title on and the singer duel title off,
            // the result is 1; starting from 3 with both off, the result is 0. Bits other than 1
            // and 2 are left as they were.
            if (songquizTitleOn) {
                beginnerFlags |= 1;
            } else {
                beginnerFlags &= ~1;
            }
            if (singerduelTitleOn) {
                beginnerFlags |= 2;
            } else {
                beginnerFlags &= ~2;
            }

            gameSeatMode = jsonObject.optString("gameSeatMode");

            // Only replaced when the key exists; without it the previous status stays, and it is
            // null on a fresh instance.
            if (jsonObject.has("sharkbite")) {
                sharkBiteStatus = new SharkBiteStatusEntity(jsonObject.optJSONObject("sharkbite"));
            }

        } else {
            // Resets fields to sentinels that the getters and assertSelfNonNull recognise, such as
            // -1 for times and counts and Unknown for the enums.
            roomId = null;
            roomCode = null;
            pullAddr = null;
            name = null;
            notice = null;
            playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
            asrCustomizationId = null;

            groupId = null;
            playId = null;

            hasPassword = -1;
            password = null;
            seatPermission = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.Unknown;

            memberNum = -1;
            owner = null;

            members = null;
            guessActorOfflineSkipTime = 0;

            inSeatStatus = -1;
            destroyTime = 0;
            lastUpdateTime = -1;
            watchUserUpdateTime = -1;
            seatApplyNum = 0;

            pullType = null;

            stage = null;

            lastMessageUpdateTime = -1;
            lastMessage = null;

            chatRoomRtmpConfig = new VoiceChatRoomRtmpConfigEntity(null);
            puzzle = new VoiceChatRoomPuzzleEntity(null);
            background = 0;
            backgroundUrl = null;
            lockSeats = new ArrayList<>();
            isCollect = 0;
            voteEntity = null;
            pullTaskId = null;
            voteUrl = null;
            lockSeatUpdateTime = -1;
            enableAsrResultLog = false;

            styleEntity = null;
            beginEndTime = -1;
            songSubjectSkipEntity = null;
            treasure = null;
            treasureNum = 0;
            treasureVersion = 0;
            isTreasureCaptcha = 0;
            systemIsTreasureCaptcha = 0;
            supportUrl = null;
            ranking = new ArrayList<>();
            exclusiveSeatUpdateTime = -1;
            exclusiveSeatSwitch = false;
            admins = new ArrayList<>();
            wantPlayInfo = null;
            // The final array is emptied in place instead of being replaced.
            Arrays.fill(exclusiveSeatMembers, null);
            roomFamily = null;
            chatSeatMode = null;
            gameBox = null;
            isAutoStart = false;
            autoStartTime = 0;
            leavedSeatsNo = null;
            prepareTimeout = 0;
            drawguess = null;
            punishmentEndTime = 0;
            singerDuelStatus = null;
            beginnerFlags = 0;
            gameSeatMode = null;
            sharkBiteStatus = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Fails on any one of these: missing roomId, roomCode or groupId; missing trtcRoomId or
        // pullAddr, which always counts because isClosed returns false; hasPassword other than 0
        // or 1; negative memberNum or update times; a pull type that is neither TRTC nor RTMP; a
        // treasure present while treasureNum is 0 or less; a null seat mode; or a missing or
        // invalid singer duel status. Example: treasureNum 0 together with a non-null treasure
        // returns false.
        if (TextUtils.isEmpty(roomId)
                || (TextUtils.isEmpty(trtcRoomId) || TextUtils.isEmpty(pullAddr)) && !isClosed()
                || TextUtils.isEmpty(roomCode)
                || null == playMode
                || TextUtils.isEmpty(groupId)
                || (hasPassword == 0 || hasPassword == 1) == false
                || null == seatPermission
                || memberNum < 0
                || lastUpdateTime < 0
                || watchUserUpdateTime < 0
                || VoiceChatRoomConfig.isTrtcType(pullType) == false && VoiceChatRoomConfig.isRtmpType(pullType) == false
                || (treasureNum > 0 || treasure == null) == false
                || chatSeatMode == null
                || singerDuelStatus == null
                || !singerDuelStatus.assertSelfNonNull()) {
            return false;
        } else {
            return true;
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTrtcRoomId() {
        return trtcRoomId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getPlayMode() {
        return playMode;
    }

    public String getAsrCustomizationId() {
        return asrCustomizationId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPlayId() {
        return playId;
    }

    public boolean hasPassword() {
        // Only 1 counts as protected; the -1 sentinel reads as false.
        return hasPassword == 1;
    }

    public String getPassword() {
        return password;
    }

    public VoiceChatRoomConfig.VoiceRoomMicPermissionEnum getSeatPermission() {
        return seatPermission;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public BaseUserEntity getOwner() {
        return owner;
    }

    public VoiceChatRoomMemberEntity[] getMembers() {
        return members;
    }

    public long getGuessActorOfflineSkipTime() {
        return guessActorOfflineSkipTime;
    }

    public int getInSeatStatus() {
        return inSeatStatus;
    }

    public long getDestroyTime() {
        return destroyTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isSameRoom(VoiceChatRoomEntity anotherVoiceChatRoomEntity) {
        // Compares roomId only, with TextUtils.equals, so two rooms whose ids are both null count
        // as the same room. A null argument gives false.
        return anotherVoiceChatRoomEntity != null && TextUtils.equals(anotherVoiceChatRoomEntity.roomId, roomId);
    }

    public long getWatchUserUpdateTime() {
        return watchUserUpdateTime;
    }

    public int getSeatApplyNum() {
        return seatApplyNum;
    }

    public String getPullType() {
        return pullType;
    }

    public int getSelfIdentity() {
        // Returns the same value as getInSeatStatus, including 3 for a user in an exclusive seat.
        return inSeatStatus;
    }

    public String getUrlOfPullStream() {
        return pullAddr;
    }

    public String getUrlOfPullStreamHost() {
        String pullAddress = getUrlOfPullStream();
        if (pullAddress != null) {
            try {
                Uri uri = Uri.parse(pullAddress);
                return uri.getHost();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public String getStage() {
        return stage;
    }

    public long getLastMessageUpdateTime() {
        return lastMessageUpdateTime;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public VoiceChatRoomRtmpConfigEntity getChatRoomRtmpConfig() {
        return chatRoomRtmpConfig;
    }

    public VoiceChatRoomPuzzleEntity getPuzzle() {
        return puzzle;
    }

    public int getBackground() {
        return background;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<Integer> getLockSeats() {
        return lockSeats;
    }

    public boolean isCollect() {
        return isCollect == 1;
    }

    public boolean isClosed() {
        // Constant false, so within assertSelfNonNull an empty trtcRoomId or pullAddr always makes
        // the room invalid.
        return false;
    }

    public PuzzleRootEntity getPuzzleRoot() {
        return puzzleRoot;
    }

    public VoteEntity getVoteEntity() {
        return voteEntity;
    }

    public String getPullTaskId() {
        return pullTaskId;
    }

    public String getVoteUrl() {
        return voteUrl;
    }

    public long getLockSeatUpdateTime() {
        return lockSeatUpdateTime;
    }

    public boolean isEnableAsrResultLog() {
        return enableAsrResultLog;
    }

    public GuessSongStyleChooseEntity getStyleEntity() {
        return styleEntity;
    }

    public long getBeginEndTime() {
        return beginEndTime;
    }

    public GuessSongSubjectSkipEntity getSongSubjectSkipEntity() {
        return songSubjectSkipEntity;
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

    public int getTreasureCaptcha() {
        return isTreasureCaptcha;
    }

    public boolean isSystemTreasureCaptcha() {
        return systemIsTreasureCaptcha == 1;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public List<BaseUserEntity> getRanking() {
        return ranking;
    }

    public String getEnterRoomSource() {
        return enterRoomSource;
    }

    public String getWantPlayInviteId() {
        return wantPlayInviteId;
    }

    public long getExclusiveSeatUpdateTime() {
        return exclusiveSeatUpdateTime;
    }

    public List<Integer> getAdmins() {
        return admins;
    }

    public VoiceChatRoomMemberEntity[] getExclusiveSeatMembers() {
        // Returns the internal array itself, so changes made by a caller affect this entity.
        return exclusiveSeatMembers;
    }

    public boolean isExclusiveSeatSwitch() {
        return exclusiveSeatSwitch;
    }

    public RoomWantPlayInfo getWantPlayInfo() {
        return wantPlayInfo;
    }

    public FamilyEntity getRoomFamilyEntity() {
        return roomFamily;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getChatSeatMode() {
        return chatSeatMode;
    }

    public VoiceChatRoomGameBoxEntity getGameBox() {
        return gameBox;
    }

    public boolean isAutoStart() {
        return isAutoStart;
    }

    public long getAutoStartTime() {
        return autoStartTime;
    }

    public int[] getLeavedSeatsNo() {
        return leavedSeatsNo;
    }

    public long getPrepareTimeout() {
        return prepareTimeout;
    }

    public GuessDrawStatusEntity getGuessDrawStatus() {
        return drawguess;
    }

    public long getPunishmentEndTime() {
        return punishmentEndTime;
    }

    public int getAutoSeatNo() {
        return autoSeatNo;
    }

    public SingerDuelStatusEntity getSingerDuelStatus() {
        return singerDuelStatus;
    }

    public int getBeginnerFlags() {
        // Test with & 1 for the song quiz title and & 2 for the singer duel title.
        return beginnerFlags;
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getGameSeatMode() {
        // Converts the stored string on each call and gives null for values it does not recognise,
        // unlike getChatSeatMode, which returns the value resolved during parsing.
        return VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(gameSeatMode, null);
    }

    public SharkBiteStatusEntity getSharkBiteStatus() {
        return sharkBiteStatus;
    }
}
