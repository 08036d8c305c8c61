/*
 * Keeps one voice chat room's settings and live state, guarded by a ReentrantLock, and reports
 * changes to a single InnerModuleSubscriber. setInfo loads a full VoiceChatRoomEntity, or reset
 * clears it. updateInfo and processRoomInfoChangedMessage compare incoming values with the stored
 * ones and call the matching callback only for fields that differ. Puzzle countdowns and want-play
 * invite cooldowns run through a MessageSender bound to InnerCountdownTimeHandler on the main
 * looper, which calls back into updatePuzzle and updateWantPlayInviteInfoShowTime until the
 * remaining time runs out. The puzzle settings this user last created are cached as JSON in memory
 * and in the HelperUtils value store. A subscriber must be registered through
 * subscribeRoomInfoChanged before updates arrive, because without one the notifications and the
 * whole puzzle path are dropped.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.VoiceChatRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomSettingEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.Event;
import party.xlog.android.sdk.LogApi;

/**
 * 语聊房：配置模块
 */

public class ConfigurationModule {

    /**
     * Main-looper handler that turns delayed messages into countdown refreshes. It holds the
     * module only through a WeakReference, so a pending delayed message does not keep the module
     * reachable. Once the module has been collected, each message is dropped.
     */
    private static class InnerCountdownTimeHandler extends Handler {

        //消息类型--谜题
        private static final int MSG_PROCEDURE_MESSAGE_PUZZLE = 1;                      //谜题倒计时消息
        //消息类型--收藏--想玩邀请
        private static final int MSG_WANT_PLAY_INVITE_COLD_TIME = 2;                      //收藏--想玩邀请冷却时间刷新消息

        private final WeakReference<ConfigurationModule> mModuleReference;

        public InnerCountdownTimeHandler(Looper looper, ConfigurationModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }

        /**
         * Dispatches on msg.what. The puzzle code re-runs updatePuzzle with whatever
         * puzzleRootEntity the module holds at tick time. The want-play code refreshes the
         * RoomWantPlayInfo carried in msg.obj. Unknown codes, and an obj that is not a
         * RoomWantPlayInfo, are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            ConfigurationModule module = mModuleReference.get();
            if (null == module) {
                return;
            }
            if (MSG_PROCEDURE_MESSAGE_PUZZLE == msg.what) {       //谜题倒计时消息
                module.updatePuzzle(module.puzzleRootEntity);
            } else if (MSG_WANT_PLAY_INVITE_COLD_TIME == msg.what) {
                if (msg.obj instanceof RoomWantPlayInfo) {      //想玩邀请冷却时间
                    RoomWantPlayInfo info = (RoomWantPlayInfo) msg.obj;
                    module.updateWantPlayInviteInfoShowTime(info);
                }
            }
        }
    }

    /**
     * Key under which processPuzzleCreateMessage stores, and getPuzzleObj reads back, the JSON
     * string of the last puzzle settings.
     */
    private final String KEY_PUZZLE_MESSAGE_CREATOR_VALUE = "puzzle_message_creator_value";//谜题消息创建者值--key

    /**
     * JSON field names shared by the writer in processPuzzleCreateMessage and the readers
     * getDuration, getParticipants, getIsMultiple and getIsShowAnswers. Renaming one stops values
     * already stored under the old name from being read.
     */
    private final String KEY_PUZZLE_DURATION = "duration";//游戏时间
    private final String KEY_PUZZLE_PARTICIPANTS = "participants";//有奖参与
    private final String KEY_PUZZLE_IS_MULTIPLE = "isMultiple";//是否多选题
    private final String KEY_PUZZLE_IS_SHOW_ANSWERS = "isShowAnswers";//游戏回顾

    //运行模式
    private final int MODE_NONE = 0;
    /**
     * Values of runMode: MODE_NONE after construction or reset; setInfo sets MODE_PREVIEW or
     * MODE_NORMAL from its isPreview flag.
     */
    private final int MODE_PREVIEW = 1;
    private final int MODE_NORMAL = 2;

    /**
     * In-memory copy of the stored puzzle settings. Null means not loaded yet, and getPuzzleObj
     * fills it lazily.
     */
    private JSONObject mCachePuzzleObj = null;//主动创建谜题

    /**
     * The boolean provide methods compare the stored int with 1, so any other value reads as
     * false. With nothing stored, provideMultiple and provideShowAnswers return true because their
     * getters default to 1, provideParticipants returns false, and provideDuration returns 0.
     */
    public boolean provideParticipants() {
        return getParticipants() == 1;
    }

    public boolean provideMultiple() {
        return getIsMultiple() == 1;
    }

    public boolean provideShowAnswers() {
        return getIsShowAnswers() == 1;
    }

    public int provideDuration() {
        return getDuration();
    }

    /**
     * Records the settings of a newly created puzzle so the getters below return them later. The
     * creator check that follows limits this to puzzles made by this client's user.
     */
    public void processPuzzleCreateMessage(final VoiceChatRoomPuzzleCreateMessage puzzleCreateMessage) {
        if (puzzleCreateMessage == null) {
            return;
        }
        // Messages for puzzles created by other users are ignored, and the cached settings stay
        // unchanged.
        if (selfUserId != puzzleCreateMessage.getUserId()) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_PUZZLE_DURATION, puzzleCreateMessage.getDuration());
            obj.put(KEY_PUZZLE_PARTICIPANTS, puzzleCreateMessage.getParticipants());
            obj.put(KEY_PUZZLE_IS_MULTIPLE, puzzleCreateMessage.getIsMultiple());
            obj.put(KEY_PUZZLE_IS_SHOW_ANSWERS, puzzleCreateMessage.getIsShowAnswers());
        } catch (JSONException e) {
        }
        // The field and the HelperUtils store are written together. getPuzzleObj then returns
        // these values without parsing, and a new ConfigurationModule can load them back from the
        // store.
        mCachePuzzleObj = obj;
        HelperUtils.getHelperAppInstance().setValue(KEY_PUZZLE_MESSAGE_CREATOR_VALUE, obj.toString());
    }

    /**
     * Starts as SAFETY_VERIFY, but reset sets it to null. A null stored mode makes the next
     * processRoomInfoChangedMessage always treat the treasure box mode as changed.
     */
    private VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode mRoomTreasureBoxReceiveMode = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY;                    //房间--领取宝箱方式（人气问答、购买 等方式）
    /**
     * processRoomInfoChangedMessage, updateInfo and reset store "" in place of null. getPullType
     * returns "" for a null left behind by setInfo.
     */
    private String pullType = "";
    /**
     * Id of this client's user, fixed at construction. It decides whose puzzle creations are
     * cached and whose admin-status change is reported.
     */
    private final int selfUserId;                                               //自身id
    private int runMode = MODE_NONE;
    private String password;
    private boolean isCollect;
    private String roomId;
    private String trtcRoomId;
    private String roomCode;
    private String roomName;
    /**
     * When non-null, it overrides roomName in getRoomName and suppresses onRoomNameChanged. It is
     * set only by setInfo and cleared by reset.
     */
    private String forceRoomName;
    private boolean isAutoStartRoom;
    private long autoStartTime;
    /**
     * Current play mode. getRoomPlayMode maps null to Unknown. The change paths compare it by
     * identity to choose between onPlayModeChanged and onRoomSeatModeChanged.
     */
    private VoiceChatRoomConfig.VoiceRoomPlayModeEnum mPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
    /**
     * Both seat modes may be null; getChatSeatMode and getGameSeatMode fall back to SIX in that
     * case.
     */
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode chatSeatMode;                     //聊天室上麦人数
    private VoiceChatRoomConfig.VoiceChatRoomSeatMode gameSeatMode;                     //游戏模式上麦人数
    private boolean isPasswordOn;
    private String mGroupId;
    private long destroyTime;
    /**
     * Puzzle currently on screen. updatePuzzle sets or clears it, and the handler's puzzle tick
     * reads it back.
     */
    private PuzzleRootEntity puzzleRootEntity;
    private String asrCustomizationId;
    private String roomNotice;
    private int mBackgroundId;
    private String mBackgroundUrl;
    private BaseUserEntity owner;
    private BaseUserEntity[] administrators;
    private List<BaseUserEntity> ranking;       //本轮排行榜
    private int familyId;

    /**
     * Returns the array set by setRoomSettingInfo or updateRoomAdministrators, read under the
     * lock. It is the stored array itself, not a copy.
     */
    public BaseUserEntity[] privateRoomAdministrators() {
        this.mLock.lock();
        try {
            return administrators;
        } finally {
            this.mLock.unlock();
        }
    }

    private FamilyEntity roomFamily;

    /**
     * Guards most fields. Because it is reentrant, setInfo can call reset and
     * processRoomInfoChangedMessage can call isRoomOwner while already holding it. Subscriber
     * callbacks made from locked sections run while it is held.
     */
    private final ReentrantLock mLock = new ReentrantLock();

    private VoteEntity voteEntity;
    private String voteUrl;
    private String supportUrl;
    private String enterRoomSource;

    private String wantPlayInviteId;                                  //想玩邀请id

    private VoiceChatRoomConfig.VoiceRoomMicPermissionEnum seatPermission;

    /**
     * Schedules the puzzle and want-play countdown messages. The constructor binds it to an
     * InnerCountdownTimeHandler on the main looper, so countdown ticks run on the main thread.
     */
    private final MessageSender mGameProcedureMessageSender;         //谜题倒计时相关处理
    /**
     * The single subscriber for change callbacks; subscribeRoomInfoChanged replaces any earlier
     * one.
     */
    private InnerModuleSubscriber mSubscriber;                       //内部订阅者

    /**
     * Bit 0 is read by isSelfGuessSongBeginner and bit 1 by isSelfSingerDuelBeginner. setInfo
     * copies it from the entity and reset zeroes it.
     */
    private int beginnerFlags; //新手标记: 0x01=是否为新手接唱猜歌新手

    private List<Integer> admins;                                   //房间管理员
    /**
     * Starts true. setInfo and change messages overwrite it, and reset leaves it as it is.
     */
    private boolean isExclusiveSeatSwitch = true;                   //是否允许切换独占麦 默认允许切换
    /**
     * Keyed by the play mode type string, so a newer info for the same mode replaces the old one.
     * Only the entry for the current play mode drives the invite countdown, and reset does not
     * clear the map.
     */
    private final HashMap<String, RoomWantPlayInfo> wantPlayInfos = new HashMap<>(); //房间想玩信息 key:playMode
    private boolean hasChangePlayModel = false; //是否变换过房间玩法
    /**
     * -1 means not yet known. setRoomSettingInfo fills it only from -1, change messages overwrite
     * it, and only 1 counts as private in isRoomPrivate.
     */
    private int roomPrivate = -1; //能不能被搜索 1：能搜索

    private long enterRoomTimestamp;

    /**
     * Set by setInfo and updateInfo; cleared by changePlayModel and reset.
     */
    private long punishmentEndTime;

    /**
     * Calls release and then initial on the new sender. initial receives a handler that runs on
     * the main looper and references this module only weakly.
     */
    ConfigurationModule(int selfUserId) {
        this.selfUserId = selfUserId;
        mGameProcedureMessageSender = new MessageSender();
        mGameProcedureMessageSender.release();
        mGameProcedureMessageSender.initial(new InnerCountdownTimeHandler(Looper.getMainLooper(), this));
    }

    /**
     * Tests bit 0 of beginnerFlags. With flags 3, both this method and isSelfSingerDuelBeginner
     * return true; with flags 2, only the latter does.
     */
    public boolean isSelfGuessSongBeginner() {

        if ((beginnerFlags & (1 << 0)) == (1 << 0)) {
            return true;
        }

        return false;
    }

    public int getBeginnerFlags() {
        return beginnerFlags;
    }

    public void setEnterRoomTimestamp(long enterRoomTimestamp) {
        this.enterRoomTimestamp = enterRoomTimestamp;
    }

    /**
     * Overwrites the entry timestamp only when one is already set, that is, greater than 0. After
     * reset zeroes it, updates are ignored until setEnterRoomTimestamp stores a positive value.
     */
    public void updateEnterRoomTimestamp(long enterRoomTimestamp) {
        if (this.enterRoomTimestamp <= 0) {//如果本地值为0就不赋值了
            return;
        }
        this.enterRoomTimestamp = enterRoomTimestamp;
    }


    public long getEnterRoomTimestamp() {
        return enterRoomTimestamp;
    }

    public long getPunishmentEndTime() {
        return punishmentEndTime;
    }

    public void setPunishmentEndTime(long punishmentEndTime) {
        this.punishmentEndTime = punishmentEndTime;
    }

    /**
     * Marks that the play mode was switched and clears any punishment end time. hasChangePlayModel
     * is only ever set to true in this class, and reset does not touch it.
     */
    public void changePlayModel() {
        hasChangePlayModel = true;
        punishmentEndTime = 0;
    }

    public boolean isHasChangePlayModel() {
        return hasChangePlayModel;
    }

    /**
     * Tests bit 1 of beginnerFlags: true for flags 2 or 3, false for 0 or 1.
     */
    public boolean isSelfSingerDuelBeginner() {
        if ((beginnerFlags & (1 << 1)) == (1 << 1)) {
            return true;
        }

        return false;
    }

    /**
     * 刷新房间想玩信息
     */
    public void refreshWantPlayInfo() {
        // Passing null stores nothing and only restarts the countdown for the info already stored
        // for the current play mode.
        updateWantPlayInfo(null);
    }

    /**
     * 更新房间想玩信息
     */
    public void updateWantPlayInfo(RoomWantPlayInfo info) {
        // Stores info under its play mode, calls r on the sender with the want-play code, then
        // passes the info stored for the current play mode, if any, to updateWantPlayInviteInfo.
        // Info for another mode is kept but starts no countdown until that mode becomes current.
        if (info != null) {
            wantPlayInfos.put(info.getPlayMode(), info);
        }
        mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_WANT_PLAY_INVITE_COLD_TIME);
        RoomWantPlayInfo playInfo = wantPlayInfos.get(getRoomPlayMode().type);
        if (playInfo != null) {
            updateWantPlayInviteInfo(playInfo);
        }
    }

    /**
     * Replaces the single subscriber and returns a Subscription tied to it. Once another
     * subscriber is registered, the earlier Subscription reports itself unsubscribed, and its
     * unsubscribe leaves the newer subscriber in place.
     */
    public Subscription subscribeRoomInfoChanged(final InnerModuleSubscriber subscriber) {
        this.mSubscriber = subscriber;
        return new RoomInformationChangedSubscription(subscriber);
    }

    /**
     * The id, code and group getters return "" for a null field.
     */
    public String getRoomId() {
        this.mLock.lock();
        try {
            return roomId == null ? "" : roomId;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getTrtcRoomId() {
        this.mLock.lock();
        try {
            return trtcRoomId == null ? "" : trtcRoomId;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getRoomCode() {
        this.mLock.lock();
        try {
            return roomCode == null ? "" : roomCode;
        } finally {
            this.mLock.unlock();
        }
    }

    public PuzzleRootEntity getPuzzleRootEntity() {
        this.mLock.lock();
        try {
            return puzzleRootEntity;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getGroupId() {
        this.mLock.lock();
        try {
            return mGroupId == null ? "" : mGroupId;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getPassword() {
        this.mLock.lock();
        try {
            return password;
        } finally {
            this.mLock.unlock();
        }
    }

    boolean isAutoStartRoom() {
        return this.isAutoStartRoom;
    }

    long getAutoStartTime() {
        return autoStartTime;
    }

    /**
     * Returns forceRoomName when it is set; otherwise returns the server room name, which may be
     * null.
     */
    public String getRoomName() {
        this.mLock.lock();
        try {
            return forceRoomName == null ? roomName : forceRoomName;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getRoomNotice() {
        this.mLock.lock();
        try {
            return roomNotice;
        } finally {
            this.mLock.unlock();
        }
    }

    public BaseUserEntity getOwner() {
        this.mLock.lock();
        try {
            return this.owner;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Null when no owner is stored, for example after reset.
     */
    public String getOwnerId() {
        BaseUserEntity owner = getOwner();
        return owner != null ? owner.getUserIdString() : null;
    }

    /**
     * 是否是房间的主人(不是管理员)
     */
    public boolean isRoomOwner(int userId) {
        // Compares against the owner's numeric id; false when no owner is known.
        BaseUserEntity owner = getOwner();
        return owner != null && owner.getUserId() == userId;
    }

    /**
     * True only when the id appears in the admins list from setInfo or the latest change message.
     * The owner counts only if the list contains the owner's id.
     */
    boolean isAdmin(int userId) {
        this.mLock.lock();
        try {
            return admins != null && admins.contains(userId);
        } finally {
            this.mLock.unlock();
        }
    }

    public boolean isPasswordOn() {
        this.mLock.lock();
        try {
            return isPasswordOn;
        } finally {
            this.mLock.unlock();
        }
    }

    public VoiceChatRoomConfig.VoiceRoomPlayModeEnum getRoomPlayMode() {
        this.mLock.lock();
        try {
            return mPlayMode == null ? VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown : mPlayMode;
        } finally {
            this.mLock.unlock();
        }
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getChatSeatMode() {
        this.mLock.lock();
        try {
            return chatSeatMode == null ? VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX : chatSeatMode;
        } finally {
            this.mLock.unlock();
        }
    }

    public VoiceChatRoomConfig.VoiceChatRoomSeatMode getGameSeatMode() {
        this.mLock.lock();
        try {
            return gameSeatMode == null ? VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX : gameSeatMode;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * 提供当前麦位数
     */
    public int provideCurrentSeatCount() {
        // Defaults to 6. For the Chat and SingerDuel play modes, the game seat mode's seatCount is
        // used when that mode is set; every other play mode, Unknown included, returns 6.
        int seatCount = 6;
        this.mLock.lock();
        try {
            if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                seatCount = gameSeatMode == null ? seatCount : gameSeatMode.seatCount;
            } else if (mPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                seatCount = gameSeatMode == null ? seatCount : gameSeatMode.seatCount;
            }
            return seatCount;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getAsrCustomizationId() {
        this.mLock.lock();
        try {
            return asrCustomizationId;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getVoteUrl() {
        this.mLock.lock();
        try {
            return voteUrl;
        } finally {
            this.mLock.unlock();
        }
    }

    public VoiceChatRoomConfig.VoiceRoomMicPermissionEnum getRoomMicPermission() {
        this.mLock.lock();
        try {
            return seatPermission == null ? VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.Unknown : seatPermission;
        } finally {
            this.mLock.unlock();
        }
    }

    public VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        this.mLock.lock();
        try {
            return mRoomTreasureBoxReceiveMode;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getPullType() {
        this.mLock.lock();
        try {
            return pullType != null ? pullType : "";
        } finally {
            this.mLock.unlock();
        }
    }

    public long getDestroyTime() {
        this.mLock.lock();
        try {
            return destroyTime;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getRoomSupportUrl() {
        this.mLock.lock();
        try {
            return supportUrl;
        } finally {
            this.mLock.unlock();
        }
    }

    public List<BaseUserEntity> getRanking() {
        this.mLock.lock();
        try {
            return ranking;
        } finally {
            this.mLock.unlock();
        }
    }

    public int provideFamilyId() {
        this.mLock.lock();
        try {
            return familyId;
        } finally {
            this.mLock.unlock();
        }
    }

    public FamilyEntity provideRoomFamilyEntity() {
        this.mLock.lock();
        try {
            return roomFamily;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Loads the persisted JSON on first use. An empty stored value leaves the cache null. A parse
     * failure also leaves it null, so the store is read and parsed again on the next call.
     */
    public JSONObject getPuzzleObj() {
        if (mCachePuzzleObj == null) {
            String value = HelperUtils.getHelperAppInstance().getSValue(KEY_PUZZLE_MESSAGE_CREATOR_VALUE, "");
            if (!TextUtils.isEmpty(value)) {
                JSONObject dataJsonObject = null;
                try {
                    dataJsonObject = new JSONObject(value);
                } catch (JSONException e) {
                }
                mCachePuzzleObj = dataJsonObject;
            }
        }
        return mCachePuzzleObj;
    }

    /**
     * Defaults to 0 when no settings are stored or the key is missing.
     */
    public int getParticipants() {

        JSONObject obj = getPuzzleObj();

        if (obj != null) {
            return obj.optInt(KEY_PUZZLE_PARTICIPANTS, 0);
        }

        return 0;
    }

    /**
     * Defaults to 1 both when no settings are stored and when the key is absent, so multiple
     * choice reads as on by default.
     */
    public int getIsMultiple() {

        JSONObject obj = getPuzzleObj();

        if (obj != null) {
            return obj.optInt(KEY_PUZZLE_IS_MULTIPLE, 1);
        }

        return 1;
    }


    /**
     * Same default of 1 as getIsMultiple: answers show unless a stored value says otherwise.
     */
    public int getIsShowAnswers() {

        JSONObject obj = getPuzzleObj();

        if (obj != null) {
            return obj.optInt(KEY_PUZZLE_IS_SHOW_ANSWERS, 1);
        }

        return 1;
    }

    /**
     * Returns the stored duration as the create message carried it, or 0 when nothing is stored.
     */
    public int getDuration() {

        JSONObject obj = getPuzzleObj();

        if (obj != null) {
            return obj.optInt(KEY_PUZZLE_DURATION, 0);
        }

        return 0;
    }

    /**
     * 房间信息修改变化通知
     */
    void processRoomInfoChangedMessage(final VoiceChatRoomInfoChangedMessage changedMessage) {
        // Applies a server change message field by field under the lock. Each field is compared
        // with the stored value, and its callback fires only on a real difference, in the order
        // written here.
        if (changedMessage == null) {
            return;
        }
        this.mLock.lock();
        try {
            // Read once, so every callback in this pass goes to the same subscriber.
            InnerModuleSubscriber subscriber = mSubscriber;
            //密码修改
            String password = changedMessage.getPassword();
            boolean isPasswordOn = changedMessage.hasPassword();
            // The password and its on/off flag form a single change. A difference in either sends
            // one onPasswordChanged carrying both values.
            if ((isPasswordOn != this.isPasswordOn) || !TextUtils.equals(password, this.password)) {
                this.password = password;
                this.isPasswordOn = isPasswordOn;
                if (subscriber != null) {
                    subscriber.onPasswordChanged(isPasswordOn, password);
                }
            }

            //房间名修改
            String roomName = changedMessage.getName();
            // The stored name changes even when forceRoomName is set, but the callback is then
            // skipped because the shown name stays the same.
            if (!TextUtils.equals(roomName, this.roomName)) {
                this.roomName = roomName;
                if (this.forceRoomName == null) {
                    if (subscriber != null) {
                        subscriber.onRoomNameChanged(roomName);
                    }
                }
            }
            // The server value passes through look. The pair of play mode and game seat mode then
            // decides whether a play mode change or only a seat count change is reported.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum changedPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(changedMessage.getPlayMode());
            VoiceChatRoomConfig.VoiceChatRoomSeatMode changedGameSeatMode = changedMessage.getGameSeatMode();
            // A message with no game seat mode forces the mode to Unknown and keeps the stored
            // seat mode. With Chat and SIX stored, this yields onPlayModeChanged(Unknown, Chat,
            // SIX, resource). If no seat mode is stored either, both fields stay untouched.
            if (changedGameSeatMode == null) {
                changedPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;//参数错误
                changedGameSeatMode = this.gameSeatMode;
            }
            if ((changedGameSeatMode != null) && (changedPlayMode != null)) {
                if (this.mPlayMode != changedPlayMode) {
                    final VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode = this.mPlayMode;
                    this.mPlayMode = changedPlayMode;
                    this.gameSeatMode = changedGameSeatMode;
                    if (subscriber != null) {
                        subscriber.onPlayModeChanged(changedPlayMode, oldPlayMode, changedGameSeatMode, changedMessage.getResource());
                    }
                } else {
                    if (this.gameSeatMode != changedGameSeatMode) {//玩法没变化，上麦人数变化
                        this.gameSeatMode = changedGameSeatMode;
                        if (subscriber != null) {
                            subscriber.onRoomSeatModeChanged(changedPlayMode, changedGameSeatMode, changedMessage.getResource());
                        }
                    }
                }
            }

            //聊天室上麦人数变化
            this.chatSeatMode = changedMessage.getChatSeatMode();

            //语音识别模型ID
            String changedAsrCustomizationId = changedMessage.getAsrCustomizationId();
            if (!TextUtils.equals(this.asrCustomizationId, changedAsrCustomizationId)) {
                this.asrCustomizationId = changedAsrCustomizationId;
                if (subscriber != null) {
                    subscriber.onAsrCustomizationIdChanged(changedAsrCustomizationId);
                }
            }

            //房间麦位权限变化
            VoiceChatRoomConfig.VoiceRoomMicPermissionEnum changedSeatPermission = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.look(changedMessage.getSeatPermission());
            // Compared by enum identity after look. Any difference, including to or from null,
            // fires onRoomSeatPermissionChanged.
            if (changedSeatPermission != this.seatPermission) {
                this.seatPermission = changedSeatPermission;
                if (subscriber != null) {
                    subscriber.onRoomSeatPermissionChanged(changedSeatPermission);
                }
            }

            //房间推流地址变更
            String changedPullType = changedMessage.getPullType();
            // A null pull type is stored as "". TextUtils.equals(null, "") is false, so each later
            // message with a null pull type notifies again with "".
            if (!TextUtils.equals(changedPullType, this.pullType)) {
                this.pullType = changedPullType != null ? changedPullType : "";
                if (subscriber != null) {
                    subscriber.onPullTypeChanged(this.pullType);
                }
            }
            //房间公告变更
            String roomNotice = changedMessage.getNotice();
            if (!TextUtils.equals(this.roomNotice, roomNotice)) {
                this.roomNotice = roomNotice;
                if (subscriber != null) {
                    subscriber.onRoomNoticeChanged(roomNotice);
                }
            }

            //房间背景图片改变
            if ((mBackgroundId != changedMessage.getBackground())
                    || !TextUtils.equals(mBackgroundUrl, changedMessage.getBackgroundUrl())) {
                // The id and URL form a single change. A difference in either stores both and
                // sends one onRoomBackgroundChanged.
                mBackgroundId = changedMessage.getBackground();
                mBackgroundUrl = changedMessage.getBackgroundUrl();

                if (subscriber != null) {
                    subscriber.onRoomBackgroundChanged(mBackgroundId, mBackgroundUrl);
                }
            }

            // Compared by serverTypeValue rather than by enum identity, and a null stored mode
            // always counts as changed. The subscriber is notified before the field is assigned,
            // so a callback that calls provideRoomTreasureBoxReceiveMode on this thread still gets
            // the old mode.
            int changedSpoilsBoxType = changedMessage.getTreasureCaptcha();
            if (mRoomTreasureBoxReceiveMode == null || mRoomTreasureBoxReceiveMode.serverTypeValue != changedSpoilsBoxType) {
                VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode boxMode = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.look(changedSpoilsBoxType);
                if (subscriber != null) {
                    subscriber.onTreasureBoxReceiveModeChanged(boxMode, true);
                }
                mRoomTreasureBoxReceiveMode = boxMode;
            }
            // The list is replaced whenever it differs by Objects.equals, but
            // onSelfAdminStatusChanged fires only when this user's membership flips. With
            // selfUserId 5, going from [5] to [5, 8] stores the new list without a callback.
            List<Integer> oldAdmins = admins;
            List<Integer> admins = changedMessage.getAdmins();
            if (!Objects.equals(oldAdmins, admins)) {
                boolean oldAdmin = oldAdmins != null && oldAdmins.contains(selfUserId);
                boolean newAdmin = admins != null && admins.contains(selfUserId);
                this.admins = admins;
                if (oldAdmin != newAdmin) {
                    if (subscriber != null) {
                        subscriber.onSelfAdminStatusChanged(isRoomOwner(selfUserId), oldAdmin, newAdmin);
                    }
                }
            }

            //是否允许切换独占麦 改变
            boolean newIsExclusiveSeatSwitch = changedMessage.isExclusiveSeatSwitch();
            if (newIsExclusiveSeatSwitch != this.isExclusiveSeatSwitch) {
                this.isExclusiveSeatSwitch = newIsExclusiveSeatSwitch;
                if (subscriber != null) {
                    subscriber.onExclusiveSeatSwitchChanged(newIsExclusiveSeatSwitch);
                }
            }

            //房间能不能被搜索 改变
            int newRoomPrivate = changedMessage.getRoomPrivate();
            // Because roomPrivate starts at -1, the first message carrying 0 or 1 notifies. The
            // callback receives true only for 1.
            if (newRoomPrivate != this.roomPrivate) {
                this.roomPrivate = newRoomPrivate;
                if (subscriber != null) {
                    subscriber.onRoomPrivateStateChanged(newRoomPrivate == 1);
                }
            }
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * 房间详细信息更新
     *
     * @param entity 状态更新信息
     */
    void updateInfo(final VoiceChatRoomEntity entity) {
        // Applies a full room entity from the server. As in processRoomInfoChangedMessage,
        // callbacks fire only for changed fields, but this path also covers closing, destroy time,
        // puzzle, vote, want-play info and punishment time.
        InnerModuleSubscriber subscriber = this.mSubscriber;
        // A closed room still has all remaining fields applied after onRoomDestroyed.
        if (entity.isClosed() && subscriber != null) {
            subscriber.onRoomDestroyed();//房间关闭
        }
        //密码修改
        String password = entity.getPassword();
        boolean isPasswordOn = entity.hasPassword();
        if ((isPasswordOn != this.isPasswordOn) || !TextUtils.equals(password, this.password)) {
            this.password = password;
            this.isPasswordOn = isPasswordOn;
            if (subscriber != null) {
                subscriber.onPasswordChanged(isPasswordOn, password);
            }
        }


        //房间名修改
        String roomName = entity.getName();
        if (!TextUtils.equals(roomName, this.roomName)) {
            this.roomName = roomName;
            if (this.forceRoomName == null) {
                if (subscriber != null) {
                    subscriber.onRoomNameChanged(roomName);
                }
            }
        }

        //房间游戏类型改变
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = entity.getPlayMode();
        VoiceChatRoomConfig.VoiceChatRoomSeatMode changedGameSeatMode = entity.getGameSeatMode();
        // The chat seat mode is overwritten without a callback. Unlike the message path, a null
        // game seat mode or play mode skips the play mode block entirely, and the resource
        // argument passed to callbacks is null.
        chatSeatMode = entity.getChatSeatMode();
        if ((changedGameSeatMode != null) && (playMode != null)) {
            if (this.mPlayMode != playMode) {
                final VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode = this.mPlayMode;
                this.mPlayMode = playMode;
                this.gameSeatMode = changedGameSeatMode;
                if (subscriber != null) {
                    subscriber.onPlayModeChanged(playMode, oldPlayMode, changedGameSeatMode, null);
                }
            } else {
                if (this.gameSeatMode != changedGameSeatMode) {//玩法没变化，上麦人数变化
                    this.gameSeatMode = changedGameSeatMode;
                    if (subscriber != null) {
                        subscriber.onRoomSeatModeChanged(playMode, changedGameSeatMode, null);
                    }
                }
            }
        }

        //语音识别模型ID
        String asrCustomizationId = entity.getAsrCustomizationId();
        if (!TextUtils.equals(this.asrCustomizationId, asrCustomizationId)) {
            this.asrCustomizationId = asrCustomizationId;
            if (subscriber != null) {
                subscriber.onAsrCustomizationIdChanged(asrCustomizationId);
            }
        }

        //房间麦位权限变化
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum seatPermission = entity.getSeatPermission();
        if (seatPermission != this.seatPermission) {
            this.seatPermission = seatPermission;
            if (subscriber != null) {
                subscriber.onRoomSeatPermissionChanged(seatPermission);
            }
        }

        //房间公告变更
        String roomNotice = entity.getNotice();
        if (!TextUtils.equals(this.roomNotice, roomNotice)) {
            this.roomNotice = roomNotice;
            if (subscriber != null) {
                subscriber.onRoomNoticeChanged(roomNotice);
            }
        }
        //房间推流地址变更
        String pullType = entity.getPullType();
        if (!TextUtils.equals(pullType, this.pullType)) {
            this.pullType = pullType != null ? pullType : "";
            if (subscriber != null) {
                subscriber.onPullTypeChanged(this.pullType);
            }
        }
        //房间时间变更
        long destroyTime = entity.getDestroyTime();
        // Any change in destroy time, including a change to 0, goes to onRoomWillDestroy.
        if (this.destroyTime != destroyTime) {
            this.destroyTime = destroyTime;
            if (subscriber != null) {
                subscriber.onRoomWillDestroy(destroyTime);
            }
        }
        //房间谜题与投票，按创建时间先后通知
        PuzzleRootEntity puzzleRoot = entity.getPuzzleRoot();
        // The vote entity is stored even without a subscriber; the puzzle and vote callbacks below
        // run only when one exists.
        this.voteEntity = entity.getVoteEntity();
        if (subscriber != null) {
            // When both exist, the one created earlier is announced first, and with equal create
            // times the vote goes first. A puzzle at createTime 100 and a vote at 200 give
            // updatePuzzle and then onRoomVoteCreate.
            if (puzzleRoot == null || voteEntity == null) {
                updatePuzzle(puzzleRoot);
                if (voteEntity != null) {
                    subscriber.onRoomVoteCreate(voteEntity);
                }
            } else if (puzzleRoot.getCreateTime() < voteEntity.getCreateTime()) {
                updatePuzzle(puzzleRoot);
                subscriber.onRoomVoteCreate(voteEntity);
            } else {
                subscriber.onRoomVoteCreate(voteEntity);
                updatePuzzle(puzzleRoot);
            }
        }

        //投票
        this.voteUrl = entity.getVoteUrl();
        // Here the treasure box mode is compared by enum identity, and the field is assigned
        // before the callback, unlike in processRoomInfoChangedMessage.
        VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode boxMode = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.look(entity.getTreasureCaptcha());
        if (this.mRoomTreasureBoxReceiveMode != boxMode) {
            this.mRoomTreasureBoxReceiveMode = boxMode;
            if (subscriber != null) {
                subscriber.onTreasureBoxReceiveModeChanged(boxMode, true);
            }
        }

        //房间想玩信息
        updateWantPlayInfo(entity.getWantPlayInfo());

        // Copied without a callback, after the want-play info has been stored and its countdown
        // restarted.
        setPunishmentEndTime(entity.getPunishmentEndTime());

    }

    /**
     * 设置拉取数据中的谜题
     */
    void updatePuzzle(PuzzleRootEntity entity) {
        // Without a subscriber nothing happens: no tick is scheduled and puzzleRootEntity keeps
        // its value.
        InnerModuleSubscriber subscriber = this.mSubscriber;
        if (subscriber == null) {
            return;
        }
        // No puzzle: calls r with the puzzle code, clears the stored puzzle and reports
        // onRoomPuzzleEnd.
        if (entity == null) {//无谜题
            mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_PROCEDURE_MESSAGE_PUZZLE);
            this.puzzleRootEntity = null;
            subscriber.onRoomPuzzleEnd();
            return;
        }
        // An expire time of 0 marks a puzzle with no countdown. It is reported and stored, but no
        // tick is scheduled.
        if (entity.getExpireTime() == 0) {//无过期时间的谜题
            mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_PROCEDURE_MESSAGE_PUZZLE);
            subscriber.onRoomPuzzleChanged(entity);
            this.puzzleRootEntity = entity;
            return;
        }
        // Remaining time against server time. An expireTime 5000 ms ahead of
        // provideServerTimeMillis schedules a tick 1000 ms later, and each tick re-enters here
        // with the stored puzzle until the offset turns negative.
        long expireTimeOffset = entity.getExpireTime() - VoiceChatRoomConfig.provideServerTimeMillis();
        if (expireTimeOffset < 0) {//已过期
            // An expired puzzle only triggers a call to r. No callback is sent and the stored
            // puzzle stays as it was, so the tick that finds the time used up ends the countdown
            // without notifying.
            mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_PROCEDURE_MESSAGE_PUZZLE);
        } else {
            this.puzzleRootEntity = entity;
            // An offset of exactly 0 reports the puzzle without scheduling another tick or setting
            // a show time.
            if (expireTimeOffset != 0) {
                long delayTime = 1000;
                mGameProcedureMessageSender.sd(InnerCountdownTimeHandler.MSG_PROCEDURE_MESSAGE_PUZZLE, delayTime);
                // The show time is formatted from the absolute expire time and written into the
                // entity before the subscriber receives it.
                String formatLeftTime = TimeFormat.formatPuzzleTime(entity.getExpireTime());
                entity.setShowTime(formatLeftTime);
            }
            subscriber.onRoomPuzzleChanged(entity);
        }
    }

    /**
     * Forwards the close event to the subscriber, if any; no module state changes.
     */
    void onReceivedPuzzleClose() {
        InnerModuleSubscriber subscriber = this.mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedPuzzleClose();
        }
    }

    /**
     * Forwards the end-of-puzzle result unchanged. puzzleRootEntity is not cleared here; that
     * happens only when updatePuzzle gets null.
     */
    void onReceivedEndPuzzle(int count, boolean validForPuzzle, boolean validForLottery, VoiceChatRoomPuzzleEndMessage endMessage) {
        InnerModuleSubscriber subscriber = this.mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedEndPuzzle(count, validForPuzzle, validForLottery, endMessage);
        }
    }

    /**
     * Reports the want-play info under mLock. While the next invite time is still ahead, it
     * schedules a 300 ms refresh that carries the info object itself. Without a subscriber it
     * returns before scheduling anything.
     */
    void updateWantPlayInviteInfo(RoomWantPlayInfo info) {
        this.mLock.lock();
        try {
            InnerModuleSubscriber subscriber = this.mSubscriber;
            if (subscriber == null) {
                return;
            }
            if (info == null) {
                this.mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_WANT_PLAY_INVITE_COLD_TIME);
                subscriber.onRoomWantPlayInfo(null);
                return;
            }
            // 设置显示时间
            long expireTimeOffset = info.getNextInviteTime() - TimeFormat.getServerTimeMillisByLocal();
            // A next invite time 1000 ms ahead gets a formatted show time and a scheduled refresh.
            // At or past that time, the show time becomes "" and r is called with the want-play
            // code.
            if (expireTimeOffset <= 0) {
                this.mGameProcedureMessageSender.r(InnerCountdownTimeHandler.MSG_WANT_PLAY_INVITE_COLD_TIME);
                info.setShowTime("");
            } else {
                long delayTime = 300;
                this.mGameProcedureMessageSender.sd(InnerCountdownTimeHandler.MSG_WANT_PLAY_INVITE_COLD_TIME, info, delayTime);
                String formatLeftTime = TimeFormat.formatPuzzleTime(info.getNextInviteTime());
                info.setShowTime(formatLeftTime);
            }
            subscriber.onRoomWantPlayInfo(info);
        } finally {
            this.mLock.unlock();
        }

    }

    /**
     * Loads a full room entity and returns whether it was accepted as a new room. A preview
     * request while a normal room is loaded is refused and logged, and all state stays as it was.
     */
    boolean setInfo(final VoiceChatRoomEntity entity, final boolean isPreview, final String forceRoomName) {
        this.mLock.lock();
        InnerModuleSubscriber subscriber;

        boolean isNewRoom = true;
        try {
            // A developer event with this user's id is logged through LogApi, and isNewRoom
            // becomes false, so onInitialedNewRoom is not sent.
            if (this.runMode == MODE_NORMAL && isPreview) {//在线房间被预览覆盖，上报日志
                isNewRoom = false;
                HashMap<String, String> custom = new HashMap<>();
                custom.put("name", "vcrpe");
                HashMap<String, String> extra = new HashMap<>();
                extra.put("userId", String.valueOf(this.selfUserId));
                LogApi.ins().log(Event.DEVELOP, custom, extra);
            } else {
                // A null entity clears everything through reset, which takes the already-held
                // reentrant lock, and still counts as a new room.
                if (entity != null) {
                    owner = entity.getOwner();
                    roomId = entity.getRoomId();
                    trtcRoomId = entity.getTrtcRoomId();
                    mGroupId = entity.getGroupId();
                    destroyTime = entity.getDestroyTime();
                    password = entity.getPassword();
                    isCollect = entity.isCollect();
                    roomCode = entity.getRoomCode();
                    roomName = entity.getName();
                    isAutoStartRoom = entity.isAutoStart();
                    this.forceRoomName = forceRoomName;
                    isPasswordOn = entity.hasPassword();
                    mPlayMode = entity.getPlayMode();
                    asrCustomizationId = entity.getAsrCustomizationId();
                    roomNotice = entity.getNotice();
                    seatPermission = entity.getSeatPermission();
                    pullType = entity.getPullType();
                    // After a normal load, a later preview is refused; a preview load can be
                    // replaced by a normal load.
                    runMode = isPreview ? MODE_PREVIEW : MODE_NORMAL;
                    mBackgroundId = entity.getBackground();
                    mBackgroundUrl = entity.getBackgroundUrl();
                    this.voteEntity = entity.getVoteEntity();
                    this.voteUrl = entity.getVoteUrl();
                    this.supportUrl = entity.getSupportUrl();
                    this.ranking = entity.getRanking();

                    this.roomFamily = entity.getRoomFamilyEntity();
                    // familyId follows the family entity and is 0 when the room has none.
                    if(roomFamily!=null){
                        this.familyId = roomFamily.getFamilyId();
                    } else {
                        this.familyId = 0;
                    }

                    this.mRoomTreasureBoxReceiveMode = VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.look(entity.getTreasureCaptcha());

                    this.enterRoomSource = entity.getEnterRoomSource();
                    this.wantPlayInviteId = entity.getWantPlayInviteId();

                    this.admins = entity.getAdmins();
                    this.isExclusiveSeatSwitch = entity.isExclusiveSeatSwitch();


                    this.mGameProcedureMessageSender.clear();
                    this.chatSeatMode = entity.getChatSeatMode();

                    this.autoStartTime = entity.getAutoStartTime();
                    this.punishmentEndTime = entity.getPunishmentEndTime();
                    this.beginnerFlags = entity.getBeginnerFlags();

                    this.gameSeatMode = entity.getGameSeatMode();
                } else {
                    this.reset();
                }

            }
            // The subscriber is read under the lock but notified after unlocking, so
            // onInitialedNewRoom runs without mLock held.
            subscriber = isNewRoom ? this.mSubscriber : null;
        } finally {
            this.mLock.unlock();
        }
        if (isNewRoom && subscriber != null) {
            subscriber.onInitialedNewRoom();
        }
        return isNewRoom;
    }

    /**
     * A non-null entity always sets the administrator array, but sets the private flag only while
     * it is still -1, so a value from a change message is not overwritten. A null entity resets
     * both, to null and -1.
     */
    public void setRoomSettingInfo(VoiceChatRoomSettingEntity entity) {
        this.mLock.lock();
        try {
            if (entity != null) {
                this.administrators = entity.getAdministrators();
                if (roomPrivate == -1) {
                    this.roomPrivate = entity.isRoomPrivate() ? 1 : 0;
                }
            } else {
                this.administrators = null;
                roomPrivate = -1;
            }

        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Returns the module to its empty state. The ids, code, name, password, notice and pull type
     * become "" rather than null. wantPlayInfos, administrators, roomPrivate,
     * isExclusiveSeatSwitch and hasChangePlayModel are left as they are.
     */
    void reset() {
        this.mLock.lock();
        try {
            this.owner = null;
            this.roomId = "";
            this.trtcRoomId = "";
            this.mGroupId = null;
            this.destroyTime = 0;
            this.password = "";
            this.isCollect = false;
            this.roomCode = "";
            this.isAutoStartRoom = false;
            this.roomName = "";
            this.forceRoomName = null;
            roomNotice = "";
            this.isPasswordOn = false;
            this.mPlayMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Unknown;
            this.asrCustomizationId = null;
            this.seatPermission = VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.Unknown;
            this.mBackgroundId = VoiceChatRoomConfig.RoomBackground.Default.id;
            this.mBackgroundUrl = null;
            this.pullType = "";
            this.runMode = MODE_NONE;
            this.puzzleRootEntity = null;
            this.voteUrl = null;
            this.voteEntity = null;
            this.supportUrl = null;
            this.ranking = null;
            this.familyId = 0;
            this.roomFamily = null;
            // Set to null rather than SAFETY_VERIFY, so the next change message always reports a
            // treasure box mode.
            this.mRoomTreasureBoxReceiveMode = null;
            this.enterRoomSource = null;
            this.wantPlayInviteId = null;
            this.admins = null;

            this.mGameProcedureMessageSender.clear();
            this.chatSeatMode = null;
            this.autoStartTime = 0;
            // With the timestamp at 0, updateEnterRoomTimestamp ignores updates until
            // setEnterRoomTimestamp is called.
            this.enterRoomTimestamp = 0;

            this.punishmentEndTime = 0;
            this.beginnerFlags = 0;

            this.gameSeatMode = null;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * The null check runs before locking, so a null stored id returns false even for a null
     * argument. Otherwise TextUtils.equals compares the strings.
     */
    boolean isSameRoom(String roomId) {
        if (this.roomId != null) {
            this.mLock.lock();
            try {
                return TextUtils.equals(this.roomId, roomId);
            } finally {
                this.mLock.unlock();
            }
        }
        return false;
    }

    /**
     * Same pattern for the IM group id: false when no group is stored, otherwise a null-tolerant
     * string comparison.
     */
    boolean isSameIMGroup(String groupId) {
        if (mGroupId != null) {
            this.mLock.lock();
            try {
                return TextUtils.equals(mGroupId, groupId);
            } finally {
                this.mLock.unlock();
            }
        }
        return false;
    }

    /**
     * True only between a setInfo with isPreview and the next normal load or reset.
     */
    boolean isPreview() {
        return this.runMode == MODE_PREVIEW;
    }

    /**
     * Fills a message builder with this room's id and code, using "" for null, plus the VoiceChat
     * room type, and returns the IM group id, which may be null. A null builder only returns the
     * group id.
     */
    @SuppressWarnings("unchecked")
    String copyRoomInfo(final AbsRoomMessage.Builder<?, ?> builder) {
        this.mLock.lock();
        try {
            String groupId = this.mGroupId;
            if (builder != null) {
                builder.setRoomId(this.roomId != null ? this.roomId : "")
                        .setRoomCode(this.roomCode != null ? this.roomCode : "")
                        .setRoomType(RoomConfig.RoomTypeEnum.VoiceChat.type);
            }
            return groupId;
        } finally {
            this.mLock.unlock();
        }
    }

    public int getBackground() {
        this.mLock.lock();
        try {
            return mBackgroundId;
        } finally {
            this.mLock.unlock();
        }
    }

    public String getBackgroundUrl() {
        this.mLock.lock();
        try {
            return mBackgroundUrl;
        } finally {
            this.mLock.unlock();
        }
    }


    public boolean isExclusiveSeatSwitch() {
        this.mLock.lock();
        try {
            return isExclusiveSeatSwitch;
        } finally {
            this.mLock.unlock();
        }
    }

    boolean isRoomCollect() {
        this.mLock.lock();
        try {
            return this.isCollect;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Owner takes precedence over admin: an owner whose id is also in admins is reported as OWNER.
     * Anyone in neither group is UNKNOWN.
     */
    RoomConfig.RoleEnum getIdentity(int userId) {
        RoomConfig.RoleEnum result = RoomConfig.RoleEnum.UNKNOWN;
        this.mLock.lock();
        try {
            if (isRoomOwner(userId)) {
                result = RoomConfig.RoleEnum.OWNER;
            } else if (admins != null && admins.contains(userId)) {
                result = RoomConfig.RoleEnum.MANAGER;
            }
        } finally {
            this.mLock.unlock();
        }
        return result;
    }

    /**
     * Used by the want-play tick to check that the info it carries is still the one stored for the
     * current play mode.
     */
    RoomWantPlayInfo provideCurrentPlayModeWantPlayInfo() {
        return wantPlayInfos.get(mPlayMode.type);
    }

    /**
     * 判断主用户userId,对其它用户otherUserId,是否拥有管理权限
     */
    boolean hasManagePermission(int userId, int otherUserId) {
        // A user never manages themself. The owner manages everyone else, an admin manages only
        // users not in admins, and a non-admin gets false. With admins [7, 9],
        // hasManagePermission(7, 9) is false and hasManagePermission(7, 12) is true.
        if (userId == otherUserId) {
            return false;
        }
        if (isRoomOwner(userId)) {
            return true;
        } else {
            this.mLock.lock();
            try {
                boolean selfIsAdmin = false;
                // 被判定项
                boolean otherIsAdmin = false;
                if (admins != null) {
                    // A single pass sets both flags and stops once both are found. Null entries
                    // are skipped, and the else-if cannot mark one id for both users because the
                    // first check already ensured they differ.
                    for (Integer admin : admins) {
                        if (admin != null) {
                            if (admin == userId) {
                                selfIsAdmin = true;
                                if (otherIsAdmin) {
                                    break;
                                }
                            } else if (admin == otherUserId) {
                                otherIsAdmin = true;
                                if (selfIsAdmin) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // 自身是管理员 不能对其他管理员拥有管理权限
                return selfIsAdmin && !otherIsAdmin;
            } finally {
                this.mLock.unlock();
            }
        }
    }

    public String provideEnterRoomSource() {
        return enterRoomSource;
    }

    String provideWantPlayInviteId() {
        return wantPlayInviteId;
    }

    public void updateRoomCollectStatus(boolean isCollect) {
        this.mLock.lock();
        try {
            this.isCollect = isCollect;
        } finally {
            this.mLock.unlock();
        }
    }
    /**
     * 强制变更活动领取宝箱的模式
     */
    public void forceChangeRoomTreasureBoxReceiveMode(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode mode) {
        // Notifies, with activityConfChanged true and mLock held, only when the mode actually
        // changes.
        this.mLock.lock();
        try {
            if (mRoomTreasureBoxReceiveMode != mode) {
                mRoomTreasureBoxReceiveMode = mode;
                final InnerModuleSubscriber subscriber = this.mSubscriber;
                if (subscriber != null) {
                    subscriber.onTreasureBoxReceiveModeChanged(mode, true);
                }
            }
        } finally {
            this.mLock.unlock();
        }
    }
    /**
     * 房间想玩信息刷新
     */
    private void updateWantPlayInviteInfoShowTime(RoomWantPlayInfo info) {
        // Runs on each want-play tick. It continues only if the carried info is the same object
        // stored for the current play mode, so replacing the info or switching mode ends the old
        // chain. It updates the show time in place and does not call the subscriber.
        RoomWantPlayInfo curInfo = provideCurrentPlayModeWantPlayInfo();
        if (info != null && curInfo == info) {
            long expireTimeOffset = info.getNextInviteTime() - TimeFormat.getServerTimeMillisByLocal();
            if (expireTimeOffset <= 0) {
                info.setShowTime("");
            } else {
                String formatLeftTime = TimeFormat.formatPuzzleTime(info.getNextInviteTime());
                info.setShowTime(formatLeftTime);
                long delayTime = 300;
                this.mGameProcedureMessageSender.sd(InnerCountdownTimeHandler.MSG_WANT_PLAY_INVITE_COLD_TIME, info, delayTime);
            }
        }
    }

    /**
     * Replaces the array set by setRoomSettingInfo; roomPrivate is unaffected.
     */
    public void updateRoomAdministrators(BaseUserEntity[] administrators) {
        this.mLock.lock();
        try {
            this.administrators = administrators;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Only 1 counts as private, so the unknown value -1 reads as false.
     */
    public boolean isRoomPrivate() {
        this.mLock.lock();
        try {
            return roomPrivate == 1;
        } finally {
            this.mLock.unlock();
        }
    }

    /**
     * Callbacks sent by this module. Several run while mLock is held, and puzzle updates also
     * arrive from the main-looper countdown.
     */
    interface InnerModuleSubscriber {

        void onInitialedNewRoom();

        void onRoomNameChanged(String roomName);

        void onRoomDestroyed();                                                         //房间关闭

        void onRoomCodeChanged(String changedRoomCode);

        void onPlayModeChanged(
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum changedPlayMode,
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum oldPlayMode,
                VoiceChatRoomConfig.VoiceChatRoomSeatMode changedSeatMode,
                VoiceChatRoomGameResourceConfigEntity gameResourceConfigEntity);                  //房间游戏模式变化

        void onRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode,
                                   VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode,
                                   VoiceChatRoomGameResourceConfigEntity gameResourceConfigEntity);                  //房间麦位数变化

        void onPasswordChanged(boolean isPasswordOn, String changedPassword);           //房间密码修改

        void onAsrCustomizationIdChanged(String changedAsrCustomizationId);

        void onRoomSeatPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum changedMicPermission);

        void onPullTypeChanged(String pullType);

        void onRoomNoticeChanged(String changedRoomNotice);

        void onRoomBackgroundChanged(int id, String mBackgroundUrl);

        //是否可以切换独占麦/抢单麦(true: 独占麦 (/关闭)抢单麦, false:关闭独占麦 (/开启)抢单麦)
        void onExclusiveSeatSwitchChanged(boolean isExclusive);


        void onReceivedPuzzleClose();

        void onRoomPuzzleChanged(PuzzleRootEntity entity); //有正式谜题

        void onRoomPuzzleEnd();                                                         //谜题结束(无谜题)

        void onRoomVoteCreate(VoteEntity voteEntity);

        void onReceivedEndPuzzle(int count, boolean validForPuzzle, boolean validForLottery, VoiceChatRoomPuzzleEndMessage endMessage);

        void onTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode mode, boolean activityConfChanged);

        void onRoomWantPlayInfo(RoomWantPlayInfo info);

        /**
         * Receives whether this user owns the room, followed by this user's admin membership
         * before and after the change.
         */
        void onSelfAdminStatusChanged(boolean isOwner, boolean isManager, boolean isManagerSelf);           //自身是否房管发生变化

        /**
         * 房间能不能被搜索 改变
         *
         * @param isRoomPrivate true：能被搜索
         */
        void onRoomPrivateStateChanged(boolean isRoomPrivate);

        void onRoomWillDestroy(long destroyTime);//告知房间解散倒计时时间
    }

    /**
     * Handle returned by subscribeRoomInfoChanged. It counts as unsubscribed once its subscriber
     * is cleared or is no longer the module's current one.
     */
    private class RoomInformationChangedSubscription implements Subscription {

        private InnerModuleSubscriber s;

        public RoomInformationChangedSubscription(InnerModuleSubscriber s) {
            this.s = s;
        }

        @Override
        public boolean isUnsubscribed() {
            return s == null || s != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // Clearing only while still current stops an older handle from removing a subscriber
            // registered after it.
            if (!isUnsubscribed()) {
                s = null;
                ConfigurationModule.this.mSubscriber = null;
            }
        }

    }

}
