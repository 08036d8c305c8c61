/*
 * Holds the state of the room the user is currently in and tells one subscriber when that state
 * changes. `setInfo` first calls `reset` and then fills the fields in bulk from a room entity, or
 * from a golden-melody room entity. After that, the package-private `process*` handlers keep the
 * fields current from incoming IM messages, and the public getters read them back, substituting
 * fallbacks for null values. One `ReentrantLock` guards nearly every field, while member and
 * mic-queue counts are `AtomicInteger`s touched without the lock. Most change handlers compare the
 * incoming value with the stored one and call the subscriber before storing it, often while still
 * holding the lock.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidChatMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicCanceledMessage;
import com.pelnoren.chunk.app.im.message.MemberForbidMicMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.im.message.RoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerAddMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerDeleteMessage;
import com.pelnoren.chunk.app.im.message.RoomManagerSortMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.UserSettingEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 房间资源管理器
 */
public class ConfigurationManager {

    /**
     * 房间基本资源
     */
    public interface RoomInformationChangedSubscriber {

        void onRoomNoticeChanged(RoomCommonMessage message);

        /**
         * `isNewManager` is true only when the logged-in user's own role has just changed: to
         * manager on an add message, or to visitor on a delete message. The sort handler always
         * passes false.
         */
        void onAdminsChanged(List<BaseUserEntity> admins, boolean isNewManager);

        /**
         * For each room-info callback, `user` and `sendTime` are the sender and send time of the
         * `RoomInfoChangedMessage` that carried the change.
         */
        void onRoomCodeChanged(BaseUserEntity user, long sendTime, String roomCode);

        void onSingModeChanged(BaseUserEntity user, long sendTime, RoomConfig.SingModeEnum mode);

        void onPasswordChanged(BaseUserEntity user, long sendTime, boolean isPasswordOn, String password);

        void onRoomNameChanged(BaseUserEntity user, long sendTime, String name);

        void onIsPrivateChanged(BaseUserEntity user, long sendTime, boolean isPrivate);

        void onIsBanMicQueueChanged(BaseUserEntity user, long sendTime, RoomConfig.BanMicModeEnum mode);

        void onRoomBackgroundChanged(BaseUserEntity user, long sendTime, int background, String backgroundUrl);

        void onRoomLabelChanged(RoomLabelListEntity roomLabelListEntity);

        /**
         * `restrict` tells whether the restrict mode differs from the stored one. The callback
         * fires for every message with a newer restrict timestamp, so it can arrive with
         * `restrict` false.
         */
        void onRestrictModeChanged(BaseUserEntity user, long sendTime, boolean restrict, RoomConfig.RoomRestrictMode mode, RestrictEntity restrictEntity);

        void onSingCountChanged(BaseUserEntity user, long sendTime, RoomConfig.RoomSingCountMode singCountMode);

        void onCusSongModeChanged(BaseUserEntity user, long sendTime, RoomConfig.RoomCutSongMode cutSongMode);

        /**
         * `noticeTaskUsers` is passed through unchanged. The two booleans say whether the
         * logged-in user's id appears in the notice or duet task user lists.
         */
        void onPlayModeChanged(BaseUserEntity user, long sendTime, RoomConfig.RoomPlayMode mode, int[] noticeTaskUsers, boolean isNoticeTaskOpen, boolean isDuetTaskOpen);

        /**
         * Receives the count after a refresh, increment or decrement. Decrements are clamped at 0
         * before this is called.
         */
        void onRoomMembersCountChanged(int memberNum);

        /**
         * Both call sites in this class pass `isForced` as true.
         */
        void onTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode newMode, boolean isForced);

        /**
         * Fired only from `processSystemSettingsMessage`, and only when the duet-enabled flag
         * differs from the stored `isPlayModeEnabled`.
         */
        void onShowPlayModeChanged(boolean value);
    }

    /**
     * Handle returned by `subscribeRoomInfoChanged`. It stays valid only while its subscriber is
     * still the manager's current one.
     */
    private class RoomInformationChangedSubscription implements Subscription {

        private RoomInformationChangedSubscriber subscriber;

        public RoomInformationChangedSubscription(RoomInformationChangedSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // A handle counts as unsubscribed once a later `subscribeRoomInfoChanged` call has
            // replaced `mSubscriber` with a different object, even if this handle never called
            // `unsubscribe`.
            return subscriber == null || subscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // The check stops an outdated handle from clearing a subscriber that registered after
            // it.
            if (!isUnsubscribed()) {
                subscriber = null;
                mSubscriber = null;
            }
        }
    }

    /**
     * Package-private, so only code in this package creates the manager.
     */
    ConfigurationManager() {
    }

    /**
     * Null until the first `setInfo` or `reset`. `getSingMode` turns null into `UNKNOWN`.
     */
    private RoomConfig.SingModeEnum mSingMode;
    private RoomConfig.BanMicModeEnum mBanMicMode = RoomConfig.BanMicModeEnum.NONE;
    private int mSelfHighLightColor;
    private RoomLabelListEntity tag; // 房间标签
    /**
     * Single listener slot. Each `subscribeRoomInfoChanged` call overwrites it, so only the latest
     * subscriber receives callbacks.
     */
    private RoomInformationChangedSubscriber mSubscriber;
    /**
     * The value -1 means no background has been set yet. `getBackground` maps it to the default
     * background id, and `processRoomInfoChangedMessage` treats it as a change.
     */
    private int mBackgroundId = -1;
    private String mBackgroundUrl = "";
    /**
     * Reentrant because methods such as `copyRoomInfo`, `isSameRoom` and `isSameRoomType` call
     * `getRoomTypeText` while already holding this lock.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Set from forbid messages and from the user settings in `setInfo`. Cancel messages and
     * `reset` clear it to 0.
     */
    private long mForbiddenChatTime; // 我的禁言截止时间
    private long mForbiddenMicTime; // 我的禁麦截止时间
    private RoomConfig.RoomTypeEnum mRoomType = RoomConfig.RoomTypeEnum.Unknown;
    private RoomConfig.RoomRestrictMode mRestrictMode = RoomConfig.RoomRestrictMode.None;
    private RoomConfig.RoomSingCountMode roomSingCountMode = RoomConfig.RoomSingCountMode.None;
    private RoomConfig.RoomCutSongMode roomCutSongMode = RoomConfig.RoomCutSongMode.ORDINARY;
    private RoomConfig.RoomPlayMode mPlayMode = RoomConfig.RoomPlayMode.ERROR; // 游戏模式
    private int otherHasBubbleAtHighLightColor; // 聊天消息标识
    private int otherNoBubbleAtHighLightColor;
    private int mMessageHighLightColor;
    private BaseUserEntity owner;
    private String roomId;
    private RoomConfig.RoleEnum identity;
    /**
     * Atomic so that the increment, decrement and refresh paths can change the count without
     * taking `mLock`.
     */
    private final AtomicInteger memberCount = new AtomicInteger(0);
    private final AtomicInteger micQueueCount = new AtomicInteger(0);
    private List<BaseUserEntity> admins;
    private String rtmp;
    private List<SketchyPresentRankUserEntity> ranking;
    private String roomToolsUrl;
    private String mGroupId;
    private ComplainConfigInfo complainConfig;
    private boolean hasDoneHeadsetHint;
    private String roomCode;
    private String roomName;
    private boolean isPrivate;
    private String password;
    private boolean isPasswordOn;

    /**
     * Starts as `SAFETY_VERIFY`. `reset` does not change it; only `setInfo(RoomEntity…)`,
     * room-info messages and `forceChangeRoomTreasureBoxReceiveMode` replace it.
     */
    private RoomConfig.RoomTreasureBoxReceiveMode mRoomTreasureBoxReceiveMode = RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY;

    public RoomConfig.RoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        mLock.lock();
        try {
            // A null mode reads as `NO_LIMIT`, not as the field's `SAFETY_VERIFY` default.
            return mRoomTreasureBoxReceiveMode == null ? RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT : mRoomTreasureBoxReceiveMode;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Newest restrict-mode timestamp accepted so far, used to ignore out-of-order updates. With
     * 200 stored, a message stamped 150 leaves the restrict mode alone and one stamped 250 is
     * applied. `reset` puts it back to -1, so any non-negative timestamp is accepted next.
     */
    private long preRestrictModeUpdateTimestamp = -1;

    private boolean isCollect;
    private String roomNotice;
    /**
     * Stored as an int; `roomNoticeIsForbidden()` reports true only for 1. `updateRoomNotice` sets
     * it back to 0.
     */
    private int roomNoticeIsForbidden = 0;
    private String voteUrl;
    private String supportUrl;


    /**
     * Replaces any earlier subscriber and returns a handle bound to this one. Once a newer
     * subscribe happens, the handle reports itself unsubscribed.
     */
    public Subscription subscribeRoomInfoChanged(RoomInformationChangedSubscriber subscriber) {
        this.mSubscriber = subscriber;
        return new RoomInformationChangedSubscription(subscriber);
    }

    public String getRoomId() {
        mLock.lock();
        try {
            // Returns an empty string instead of null, matching `getRoomCode` and `getGroupId`.
            return roomId == null ? "" : roomId;
        } finally {
            mLock.unlock();
        }
    }

    public String getRoomCode() {
        mLock.lock();
        try {
            return roomCode == null ? "" : roomCode;
        } finally {
            mLock.unlock();
        }
    }

    public String getGroupId() {
        mLock.lock();
        try {
            return mGroupId == null ? "" : mGroupId;
        } finally {
            mLock.unlock();
        }
    }

    private String trtcRoomId;

    public String getTrtcRoomId() {
        mLock.lock();
        try {
            // Unlike the id getters above, this may return null: `reset` sets it to null and the
            // golden-melody `setInfo` never assigns it.
            return trtcRoomId;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Comes from the global user config rather than room state, so it takes no lock.
     */
    public int getTrtcAppId() {
        return BaseUserConfig.ins().getNormalRoomTrtcAppId();
    }

    public String getRoomToolsUrl() {
        mLock.lock();
        try {
            return roomToolsUrl;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.SingModeEnum getSingMode() {
        mLock.lock();
        try {
            RoomConfig.SingModeEnum sme = null;
            // In Duet play mode the sing mode reads as `NORMAL`, whatever is stored. For example,
            // with a stored mode of `UNKNOWN` and a play mode of `Duet`, the result is `NORMAL`.
            // In other modes the stored value is returned, with null turned into `UNKNOWN`.
            if (mPlayMode == RoomConfig.RoomPlayMode.Duet) {
                sme = RoomConfig.SingModeEnum.NORMAL;
            } else {
                sme = mSingMode;
            }
            return sme == null ? RoomConfig.SingModeEnum.UNKNOWN : sme;
        } finally {
            mLock.unlock();
        }
    }

    public String getPassword() {
        mLock.lock();
        try {
            return password;
        } finally {
            mLock.unlock();
        }
    }

    public String getRoomName() {
        mLock.lock();
        try {
            return roomName;
        } finally {
            mLock.unlock();
        }
    }

    private int familyId;

    public int getFamilyId() {
        mLock.lock();
        try {
            return familyId;
        } finally {
            mLock.unlock();
        }
    }

    private FamilyEntity roomFamily;

    public FamilyEntity getRoomFamilyEntity() {
        mLock.lock();
        try {
            return roomFamily;
        } finally {
            mLock.unlock();
        }
    }

    public RoomLabelListEntity getLabel() {
        mLock.lock();
        try {
            return tag;
        } finally {
            mLock.unlock();
        }
    }

    public int getBackground() {
        mLock.lock();
        try {
            // Maps the "not set" marker -1 to the default background id. Other ids pass through
            // unchanged.
            return mBackgroundId == -1 ? RoomConfig.RoomBackground.Default.id : mBackgroundId;
        } finally {
            mLock.unlock();
        }
    }

    public String getBackgroundUrl() {
        mLock.lock();
        try {
            return mBackgroundUrl;
        } finally {
            mLock.unlock();
        }
    }

    public boolean isPrivate() {
        mLock.lock();
        try {
            return isPrivate;
        } finally {
            mLock.unlock();
        }
    }

    private boolean isPlayModeEnabled;

    public boolean isPlayModeEnabled() {
        mLock.lock();
        try {
            return isPlayModeEnabled;
        } finally {
            mLock.unlock();
        }
    }

    public int getMemberCount() {
        // Read without `mLock`, because the counter is atomic.
        return memberCount.get();
    }

    public int getMicQueueCount() {
        return micQueueCount.get();
    }

    public String getRoomNotice() {
        mLock.lock();
        try {
            return roomNotice;
        } finally {
            mLock.unlock();
        }
    }

    public String getRoomVoteUrl() {
        mLock.lock();
        try {
            return voteUrl;
        } finally {
            mLock.unlock();
        }
    }

    public String getRoomSupportUrl() {
        mLock.lock();
        try {
            return supportUrl;
        } finally {
            mLock.unlock();
        }
    }

    public boolean roomNoticeIsForbidden() {
        mLock.lock();
        try {
            // Only the stored value 1 counts as forbidden; 0 and any other number read as false.
            return roomNoticeIsForbidden == 1;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoleEnum getIdentity() {
        mLock.lock();
        try {
            // Null identity reads as `UNKNOWN`, so callers can compare against role constants
            // without checking for null.
            return identity == null ? RoomConfig.RoleEnum.UNKNOWN : identity;
        } finally {
            mLock.unlock();
        }
    }

    public long getForbiddenMicTime() {
        mLock.lock();
        try {
            return mForbiddenMicTime;
        } finally {
            mLock.unlock();
        }
    }

    public long getForbiddenTalkTime() {
        mLock.lock();
        try {
            return mForbiddenChatTime;
        } finally {
            mLock.unlock();
        }
    }

    public List<BaseUserEntity> getAdmins() {
        mLock.lock();
        try {
            // Returns the field's synchronized list itself. The admin add, delete and sort
            // handlers clear and refill that same list, so a reference taken here sees their
            // updates. `setInfo` and `reset` install a new list instead.
            return admins;
        } finally {
            mLock.unlock();
        }
    }

    public String getRtmp() {
        mLock.lock();
        try {
            return rtmp;
        } finally {
            mLock.unlock();
        }
    }

    public BaseUserEntity getOwner() {
        mLock.lock();
        try {
            return owner;
        } finally {
            mLock.unlock();
        }
    }

    public List<SketchyPresentRankUserEntity> getRanking() {
        mLock.lock();
        try {
            return ranking;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Despite the name, returns the ban mode enum rather than a boolean. `hasMicQueuePermission`
     * derives the yes/no answer from it.
     */
    public RoomConfig.BanMicModeEnum isBanMicQueue() {
        mLock.lock();
        try {
            return mBanMicMode;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoomRestrictMode provideRestrictMode() {
        mLock.lock();
        try {
            return mRestrictMode == null ? RoomConfig.RoomRestrictMode.None : mRestrictMode;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoomSingCountMode provideSingCountMode() {
        mLock.lock();
        try {
            return roomSingCountMode == null ? RoomConfig.RoomSingCountMode.None : roomSingCountMode;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoomCutSongMode provideCutSongMode() {
        mLock.lock();
        try {
            return roomCutSongMode == null ? RoomConfig.RoomCutSongMode.ORDINARY : roomCutSongMode;
        } finally {
            mLock.unlock();
        }
    }


    public boolean isPasswordOn() {
        mLock.lock();
        try {
            return isPasswordOn;
        } finally {
            mLock.unlock();
        }
    }

    public boolean hasMicQueuePermission() {
        mLock.lock();
        try {
            // Access is allowed when the mic queue is not banned. When it is banned, only managers
            // and owners keep access; visitors and unknown roles do not.
            if ((mBanMicMode == RoomConfig.BanMicModeEnum.NONE) || (identity == RoomConfig.RoleEnum.MANAGER || identity == RoomConfig.RoleEnum.OWNER)) {
                return true;
            }
            return false;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoomTypeEnum getRoomType() {
        mLock.lock();
        try {
            return mRoomType == null ? RoomConfig.RoomTypeEnum.Unknown : mRoomType;
        } finally {
            mLock.unlock();
        }
    }

    public boolean isRoomCollect() {
        mLock.lock();
        try {
            return isCollect;
        } finally {
            mLock.unlock();
        }
    }

    public int getOtherNoBubbleAtHighLightColor() {
        mLock.lock();
        try {
            return otherNoBubbleAtHighLightColor;
        } finally {
            mLock.unlock();
        }
    }

    public int getOtherAtHighLightColor() {
        mLock.lock();
        try {
            return otherHasBubbleAtHighLightColor;
        } finally {
            mLock.unlock();
        }
    }

    public int getSelfAtHighLightColor() {
        mLock.lock();
        try {
            return mSelfHighLightColor;
        } finally {
            mLock.unlock();
        }
    }

    public int getMessageHighLightColor() {
        mLock.lock();
        try {
            return mMessageHighLightColor;
        } finally {
            mLock.unlock();
        }
    }

    public String getRoomTypeText() {
        mLock.lock();
        try {
            // Returns the type string of the stored room type, using `Unknown`'s string when the
            // type is null. Callers use it to compare room types and to stamp outgoing messages.
            RoomConfig.RoomTypeEnum roomType = mRoomType == null ? RoomConfig.RoomTypeEnum.Unknown : mRoomType;
            return roomType.type;
        } finally {
            mLock.unlock();
        }
    }

    public ComplainConfigInfo getComplainConfigInfo() {
        mLock.lock();
        try {
            return complainConfig;
        } finally {
            mLock.unlock();
        }
    }

    //主要针对一进入房内录歌的提示，每进一次房间，只提醒一次
    public boolean hasDoneHeadsetHint() {
        mLock.lock();
        try {
            // The first call after `setInfo` or `reset` returns false and sets the flag; later
            // calls return true. Checking and setting under the lock means only one caller sees
            // false.
            if (hasDoneHeadsetHint) {
                return true;
            } else {
                hasDoneHeadsetHint = true;
                return false;
            }
        } finally {
            mLock.unlock();
        }
    }

    public void updateRoomNotice(RoomCommonMessage message) {
        mLock.lock();
        try {
            // Takes the new notice text from the message and clears the forbidden flag. It then
            // tells the subscriber while still holding the lock.
            this.roomNotice = message.getText();
            this.roomNoticeIsForbidden = 0;
            if (mSubscriber != null) {
                mSubscriber.onRoomNoticeChanged(message);
            }
        } finally {
            mLock.unlock();
        }

    }

    public void updateIdentity(RoomConfig.RoleEnum roleEnum) {
        mLock.lock();
        try {
            // Handlers in this class also change the role as a side effect: admin add sets
            // `MANAGER` and admin delete sets `VISITOR` for the logged-in user.
            identity = roleEnum;
        } finally {
            mLock.unlock();
        }
    }

    public void updateComplainConfigInfo(ComplainConfigInfo complainConfigInfo) {
        mLock.lock();
        try {
            this.complainConfig = complainConfigInfo;
        } finally {
            mLock.unlock();
        }
    }

    public void updateRoomCollectStatus(boolean isCollect) {
        mLock.lock();
        try {
            this.isCollect = isCollect;
        } finally {
            mLock.unlock();
        }
    }

    public RoomConfig.RoomPlayMode providePlayMode() {
        mLock.lock();
        try {
            // Null reads as `ERROR`, the same value that `reset` and the field initialiser use.
            return mPlayMode == null ? RoomConfig.RoomPlayMode.ERROR : mPlayMode;
        } finally {
            mLock.unlock();
        }
    }

    private DuetPromptEntity mDuetPrompt;

    public DuetPromptEntity provideDuetPrompt() {
        mLock.lock();
        try {
            return mDuetPrompt;
        } finally {
            mLock.unlock();
        }
    }

    private boolean showDuetOnMicQueue;

    public boolean isShowDuetOnMicQueue() {
        // Read without the lock; the field is written only under the lock in `setInfo` and
        // `reset`.
        return showDuetOnMicQueue;
    }

    private boolean isDuetRoomEnableSing;

    public boolean isDuetRoomEnableSing() {
        return isDuetRoomEnableSing;
    }

    public void forceChangeRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode newMode) {
        mLock.lock();
        try {
            // Enum constants are compared by identity, so the subscriber is called only for a real
            // change, with `isForced` true.
            if (mRoomTreasureBoxReceiveMode != newMode) {
                this.mRoomTreasureBoxReceiveMode = newMode;
                if (mSubscriber != null) {
                    mSubscriber.onTreasureBoxReceiveModeChanged(newMode, true);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    void processForbiddenChatMessage(MemberForbidChatMessage message) {
        BaseUserEntity user = message.getUser();
        // Only a ban aimed at the logged-in user is recorded. Bans on other members, or messages
        // without a user, are ignored, and the lock is taken only after that check.
        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
            mLock.lock();
            try {
                mForbiddenChatTime = message.getDisabledChatTime();
            } finally {
                mLock.unlock();
            }
        }
    }

    void processForbiddenChatCanceledMessage(MemberForbidChatCanceledMessage message) {
        BaseUserEntity user = message.getUser();
        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
            mLock.lock();
            try {
                // A cancel message resets the deadline to 0, the same value `reset` uses.
                mForbiddenChatTime = 0l;
            } finally {
                mLock.unlock();
            }
        }
    }

    void processForbiddenMicMessage(MemberForbidMicMessage message) {
        BaseUserEntity user = message.getUser();
        // Same rule as the chat ban: only the logged-in user's mic ban is stored.
        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
            mLock.lock();
            try {
                mForbiddenMicTime = message.getDisabledMicTime();
            } finally {
                mLock.unlock();
            }
        }
    }

    void processForbiddenMicCanceledMessage(MemberForbidMicCanceledMessage message) {
        BaseUserEntity user = message.getUser();
        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
            mLock.lock();
            try {
                // Clears the mic deadline back to 0 when the logged-in user's mic ban is lifted.
                mForbiddenMicTime = 0l;
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * The message carries the full admin list, so the stored list is replaced rather than appended
     * to. The change is skipped when the list or the user is missing. Even then, the subscriber is
     * still called with the current list and false.
     */
    void processRoomAdminAddMessage(RoomManagerAddMessage message) {
        boolean isNewManagerAdded = false;
        ArrayList<BaseUserEntity> administrators = message.getAdministrators();
        BaseUserEntity user = message.getUser();
        if (administrators != null && user != null) {
            mLock.lock();
            try {
                // The existing list object is reused, so references handed out by `getAdmins` see
                // the new contents.
                if (admins == null) {
                    admins = Collections.synchronizedList(new ArrayList<>());
                } else {
                    admins.clear();
                }
                admins.addAll(administrators);
                if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                    // Compared before assigning, so the flag is true only on the transition to
                    // manager. A repeated add for a user who is already a manager reports false.
                    isNewManagerAdded = identity != RoomConfig.RoleEnum.MANAGER;
                    identity = RoomConfig.RoleEnum.MANAGER;
                }
            } finally {
                mLock.unlock();
            }

        }
        if (mSubscriber != null) {
            // Called after the lock is released. `getAdmins` takes the lock again to read the
            // list.
            mSubscriber.onAdminsChanged(getAdmins(), isNewManagerAdded);
        }
    }

    void processRoomAdminDeleteMessage(RoomManagerDeleteMessage message) {
        boolean isNewVisitorAdded = false;
        ArrayList<BaseUserEntity> administrators = message.getAdministrators();
        BaseUserEntity user = message.getUser();
        // Unlike the add handler, the user check sits inside the lock. A message with a list but
        // no user therefore takes the lock and changes nothing.
        if (administrators != null) {
            mLock.lock();
            try {
                if (user != null) {
                    if (admins == null) {
                        admins = Collections.synchronizedList(new ArrayList<>());
                    } else {
                        admins.clear();
                    }
                    admins.addAll(administrators);
                    if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                        // The flag is true only when the logged-in user was not already a visitor.
                        // This works like the manager check in the add handler.
                        isNewVisitorAdded = identity != RoomConfig.RoleEnum.VISITOR;
                        identity = RoomConfig.RoleEnum.VISITOR;
                    }
                }
            } finally {
                mLock.unlock();
            }

        }
        if (mSubscriber != null) {
            // The subscriber is notified whatever happened above, including when nothing was
            // stored, in which case the flag is false.
            mSubscriber.onAdminsChanged(getAdmins(), isNewVisitorAdded);
        }
    }

    void processSystemSettingsMessage(SystemSettingsMessage message) {
        if (message != null) {
            mLock.lock();
            try {
                boolean isPlayModeEnabled = message.isDuetEnabled();
                // The subscriber hears about a change only when the duet-enabled value differs
                // from the stored one.
                if (this.isPlayModeEnabled != isPlayModeEnabled) {
                    this.isPlayModeEnabled = isPlayModeEnabled;
                    if (mSubscriber != null) {
                        mSubscriber.onShowPlayModeChanged(isPlayModeEnabled);
                    }
                }

                // Stored on every settings message, without a callback.
                isDuetRoomEnableSing = message.isDuetRoomEnableSing();

            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Reorders the admins by replacing the list's contents with the message's list in place. Roles
     * are untouched and the subscriber always gets false for the role-change flag.
     */
    void processRoomAdminSortMessage(RoomManagerSortMessage message) {
        ArrayList<BaseUserEntity> administrators = message.getAdministrators();
        if (administrators != null) {
            mLock.lock();
            try {
                if (admins == null) {
                    admins = Collections.synchronizedList(new ArrayList<>());
                } else {
                    admins.clear();
                }
                admins.addAll(administrators);

            } finally {
                mLock.unlock();
            }
        }
        if (mSubscriber != null) {
            mSubscriber.onAdminsChanged(getAdmins(), false);
        }
    }

    /**
     * Walks through each room setting in the message. For most of them it compares with the stored
     * value, calls the subscriber if it differs, and then stores the new value. Because the
     * callback runs before the assignment, a subscriber that calls a getter during the callback
     * gets the old value. The lock is reentrant, so such a getter does not block.
     */
    void processRoomInfoChangedMessage(RoomInfoChangedMessage message) {
        if (message == null) {
            return;
        }
        mLock.lock();
        try {
            BaseUserEntity user = message.getSender();
            long sendTime = message.getSendTime();
            // The subscriber is captured once, so every callback in this pass goes to the same
            // object even if the subscription changes midway.
            RoomInformationChangedSubscriber sub = mSubscriber;

            boolean isChanged;

            String infoRoomCode = message.getInfoRoomCode();
            // A null stored code always counts as changed. After `reset` the code is "", so a
            // plain text comparison decides.
            isChanged = roomCode == null || !TextUtils.equals(infoRoomCode, roomCode);
            if (isChanged && sub != null) {
                sub.onRoomCodeChanged(user, sendTime, infoRoomCode);
            }
            roomCode = infoRoomCode;

            RoomConfig.SingModeEnum singMode = RoomConfig.SingModeEnum.look(message.getSingMode());
            isChanged = singMode != mSingMode;
            if (isChanged && sub != null) {
                sub.onSingModeChanged(user, sendTime, singMode);
            }
            mSingMode = singMode;

            String pwd = message.getPassword();
            boolean isPwOn = message.isPasswordOn();
            // A change to either the on/off flag or the password text triggers one callback
            // carrying both new values.
            isChanged = isPwOn != isPasswordOn || !TextUtils.equals(pwd, password);
            if (isChanged && sub != null) {
                sub.onPasswordChanged(user, sendTime, isPwOn, pwd);
            }
            password = pwd;
            isPasswordOn = isPwOn;

            String name = message.getName();
            isChanged = !TextUtils.equals(name, roomName);
            if (isChanged && sub != null) {
                sub.onRoomNameChanged(user, sendTime, name);
            }
            roomName = name;

            boolean isPrivateNew = message.isPrivate();
            isChanged = isPrivateNew != isPrivate;
            if (isChanged && sub != null) {
                sub.onIsPrivateChanged(user, sendTime, isPrivateNew);
            }
            isPrivate = isPrivateNew;

            // The boolean is turned into the server code (1 = banned, 0 = open) before being
            // looked up as an enum.
            RoomConfig.BanMicModeEnum banMicMode = RoomConfig.BanMicModeEnum.look(message.isBanMicQueue() ? 1 : 0);//麦序开关，1-禁麦，0-开麦
            isChanged = mBanMicMode != banMicMode;
            if (isChanged && sub != null) {
                sub.onIsBanMicQueueChanged(user, sendTime, banMicMode);
            }
            mBanMicMode = banMicMode;

            // Only a change of background id counts. A message with the same id but a different
            // URL leaves the stored URL and the subscriber untouched.
            if (mBackgroundId == -1 || mBackgroundId != message.getBackground()) {
                mBackgroundId = message.getBackground();
                mBackgroundUrl = message.getBackgroundUrl();
                if (sub != null) {
                    sub.onRoomBackgroundChanged(user, sendTime, mBackgroundId, mBackgroundUrl);
                }
            }

            RoomLabelListEntity labels = message.getRoomLabel();
            // A non-null label list is passed on every time, even if it is equal to the stored
            // one. A null list is reported only when a label was stored before.
            if (labels != null) {
                if (sub != null) {
                    sub.onRoomLabelChanged(labels);
                }
            } else {
                if (tag != null && sub != null) {
                    sub.onRoomLabelChanged(null);
                }
            }
            tag = labels;

            long newTimestamp = message.getRestrictModeUpdateTimestamp();
            // Restrict data stamped at or before the last accepted timestamp is skipped entirely,
            // including its callback.
            if (newTimestamp > preRestrictModeUpdateTimestamp) {  // 如果这次的消息是更新的消息
                preRestrictModeUpdateTimestamp = newTimestamp;
                RoomConfig.RoomRestrictMode restrictMode = RoomConfig.RoomRestrictMode.look(message.getRestrictType());
                // Modes are compared by their server value rather than by enum identity. Whether
                // it changed or not, the callback below still fires with that result and the
                // message's restrict details.
                isChanged = mRestrictMode == null || mRestrictMode.serverTypeValue != restrictMode.serverTypeValue;//禁抢开关
                if (isChanged) {//处理禁抢信息数据
                    mRestrictMode = restrictMode;
                }
                RestrictEntity restrictEntity = message.getRestrict();
                if (sub != null) {
                    sub.onRestrictModeChanged(user, sendTime, isChanged, restrictMode, restrictEntity);
                }
            }
            RoomConfig.RoomSingCountMode roomSingCountMode = RoomConfig.RoomSingCountMode.look(message.getSingCount());//选择歌曲限制次数控制
            // Compared by server value; a null stored mode counts as changed. Unlike restrict
            // mode, the callback fires only when the value differs.
            isChanged = this.roomSingCountMode == null || this.roomSingCountMode.serverTypeValue != roomSingCountMode.serverTypeValue;
            if (isChanged) {//处理选择歌曲限制次数控制数据
                this.roomSingCountMode = roomSingCountMode;
                if (sub != null) {
                    sub.onSingCountChanged(user, sendTime, roomSingCountMode);
                }
            }

            RoomConfig.RoomCutSongMode roomCutSongMode = RoomConfig.RoomCutSongMode.look(message.getCutSongMode());//切歌限制控制
            // The cut-song mode's server value is a string, so it is compared with
            // `TextUtils.equals`.
            isChanged = this.roomCutSongMode == null || !TextUtils.equals(this.roomCutSongMode.serverTypeValue, roomCutSongMode.serverTypeValue);
            if (isChanged) {//处理切歌限制数据
                this.roomCutSongMode = roomCutSongMode;
                if (sub != null) {
                    sub.onCusSongModeChanged(user, sendTime, roomCutSongMode);
                }
            }

            boolean isNoticeTaskOpen = false;
            boolean isDuetTaskOpen = false;

            RoomConfig.RoomPlayMode playMode = RoomConfig.RoomPlayMode.look(message.getPlayMode());
            // The task lists are examined only when the play mode changes. Each loop stops at the
            // first id that is the logged-in user. For example, if the notice task users are {5,
            // 9} and the logged-in user is 9, `isNoticeTaskOpen` becomes true and the duet flag
            // stays false unless its own list matches.
            if (mPlayMode != playMode) {
                mPlayMode = playMode;

                int[] noticeTaskUsers = message.getNoticeTaskUsers();

                if (noticeTaskUsers != null && noticeTaskUsers.length > 0) {
                    for (int id : noticeTaskUsers) {
                        if (BaseUserConfig.ins().isLogin(id)) {
                            isNoticeTaskOpen = true;
                            break;
                        }
                    }
                }
                int[] duetTaskUsers = message.getDuetTaskUsers();

                if (duetTaskUsers != null && duetTaskUsers.length > 0) {
                    for (int id : duetTaskUsers) {
                        if (BaseUserConfig.ins().isLogin(id)) {
                            isDuetTaskOpen = true;
                            break;
                        }
                    }
                }
                if (sub != null) {
                    sub.onPlayModeChanged(user, sendTime, mPlayMode, noticeTaskUsers, isNoticeTaskOpen, isDuetTaskOpen);
                }
            }

            int ROOM_TREASURE_BOX_RECEIVE_MODE = message.getTreasureCaptcha();
            // The raw server value is compared with the stored mode's server value. When the
            // stored mode is null, this whole step is skipped, so a null mode is never replaced
            // here.
            if (mRoomTreasureBoxReceiveMode != null && mRoomTreasureBoxReceiveMode.serverTypeValue != ROOM_TREASURE_BOX_RECEIVE_MODE) {
                RoomConfig.RoomTreasureBoxReceiveMode newMode = RoomConfig.RoomTreasureBoxReceiveMode.look(ROOM_TREASURE_BOX_RECEIVE_MODE);
                if (sub != null) {
                    sub.onTreasureBoxReceiveModeChanged(newMode, true);
                }
                mRoomTreasureBoxReceiveMode = newMode;
            }
        } finally {
            mLock.unlock();
        }

    }

    void setInfo(RoomEntity roomEntity, String rtmp, int otherNoBubbleAtHighLightColor, int otherHasBubbleAtHighLightColor, int selfHighLightColor, int messageHighLightColor) {
        mLock.lock();
        try {
            // `reset` runs first, so fields the entity does not supply fall back to defaults. A
            // null entity leaves the manager in the reset state.
            reset();
            if (roomEntity != null) {
                mRoomType = roomEntity.convertRoomType();
                owner = roomEntity.getOwner();
                roomId = roomEntity.getRoomId();
                identity = roomEntity.convertRole();
                // Negative counts from the server are clamped to 0. For example, a member number
                // of -3 is stored as 0.
                memberCount.set(Math.max(roomEntity.getMemberNum(), 0));
                micQueueCount.set(Math.max(roomEntity.getMicQueueLen(), 0));
                List<BaseUserEntity> administrators = roomEntity.getAdministrators();
                // Wraps the entity's own list in a synchronized view, so later in-place updates by
                // the admin handlers also change that list.
                admins = Collections.synchronizedList(administrators == null ? new ArrayList<BaseUserEntity>() : administrators);
                this.rtmp = rtmp;
                ranking = roomEntity.getRanking();
                roomNotice = roomEntity.getRoomNotice();
                UserSettingEntity userSettings = roomEntity.getUserSetting();
                if (userSettings != null) {
                    mForbiddenChatTime = userSettings.getDisabledChatTime();
                    mForbiddenMicTime = userSettings.getDisabledMicTime();
                } else {
                    mForbiddenChatTime = 0l;
                    mForbiddenMicTime = 0l;
                }
                roomToolsUrl = roomEntity.getRoomToolsUrl();
                mGroupId = roomEntity.getGroupId();
                this.otherNoBubbleAtHighLightColor = otherNoBubbleAtHighLightColor;
                this.otherHasBubbleAtHighLightColor = otherHasBubbleAtHighLightColor;
                this.mSelfHighLightColor = selfHighLightColor;
                this.mMessageHighLightColor = messageHighLightColor;
                hasDoneHeadsetHint = false;
                isCollect = roomEntity.isCollect();

                roomCode = roomEntity.getRoomCode();
                roomName = roomEntity.getName();
                isPrivate = roomEntity.isPrivate();
                password = roomEntity.getPassword();
                isPasswordOn = roomEntity.isPasswordOn();
                mSingMode = roomEntity.convertSingMode();
                mBackgroundId = roomEntity.convertBackground();
                mBackgroundUrl = roomEntity.convertBackgroundUrl();
                mBanMicMode = roomEntity.convertBanMode();

                tag = roomEntity.getRoomLabel(); // 标签
                long newTimestamp = roomEntity.getRestrictModeUpdateTimestamp();
                // `reset` has just set the stored timestamp to -1, so this check only rejects
                // negative timestamps here.
                if (newTimestamp > preRestrictModeUpdateTimestamp) { // 如果这次的消息是更新的消息
                    preRestrictModeUpdateTimestamp = newTimestamp;
                    mRestrictMode = roomEntity.convertRestrictMode();
                }
                roomSingCountMode = roomEntity.convertSingCountMode();
                roomCutSongMode = roomEntity.convertCutSongMode();
                mPlayMode = roomEntity.convertPlayMode();
                mRoomTreasureBoxReceiveMode = RoomConfig.RoomTreasureBoxReceiveMode.look(roomEntity.getTreasureCaptcha());
                voteUrl = roomEntity.getVoteUrl();
                supportUrl = roomEntity.getSupportUrl();
                roomNoticeIsForbidden = roomEntity.getRoomNoticeIsForbidden();

                trtcRoomId = roomEntity.getTrtcRoomId();
                isPlayModeEnabled = roomEntity.isPlayModeEnabled();
                mDuetPrompt = roomEntity.getDuetPrompt();
                showDuetOnMicQueue = roomEntity.isShowDuetOnMicQueue();
                isDuetRoomEnableSing = roomEntity.isDuetRoomEnableSing();

                FamilyEntity roomFamilyEntity = roomEntity.getRoomFamilyEntity();
                roomFamily = roomFamilyEntity;
                // The family id is set only when a family is present; otherwise it stays at the 0
                // set by `reset`.
                if (roomFamilyEntity != null) {
                    familyId = roomFamilyEntity.getFamilyId();
                }

            }
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Golden-melody rooms fill only type, id, role, member count, stream address, privacy, group
     * id and colours. Everything else keeps its `reset` value, such as an empty admin list and a
     * null owner.
     */
    void setInfo(GoldenMelodyRoomEntity goldenMelodyRoomEntity, String rtmp, int otherNoBubbleAtHighLightColor, int otherHasBubbleAtHighLightColor, int selfHighLightColor, int messageHighLightColor) {
        mLock.lock();
        try {
            reset();
            if (goldenMelodyRoomEntity != null) {
                mRoomType = goldenMelodyRoomEntity.convertRoomType();
                roomId = goldenMelodyRoomEntity.getRoomId();
                identity = goldenMelodyRoomEntity.convertRole();
                memberCount.set(Math.max(goldenMelodyRoomEntity.getMemberNum(), 0));
                this.rtmp = rtmp;
                // isPrivate is set true when getIsPublic returns anything other than 1.
                isPrivate = goldenMelodyRoomEntity.getIsPublic() != 1;
                mGroupId = goldenMelodyRoomEntity.getGroupId();
                this.otherNoBubbleAtHighLightColor = otherNoBubbleAtHighLightColor;
                this.otherHasBubbleAtHighLightColor = otherHasBubbleAtHighLightColor;
                this.mSelfHighLightColor = selfHighLightColor;
                this.mMessageHighLightColor = messageHighLightColor;
            }
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Restores the fields to defaults before a new room is loaded. It does not touch room type,
     * label, the restrict, sing-count, cut-song and treasure-box modes, the vote and support URLs,
     * or the notice-forbidden flag. `setInfo(RoomEntity…)` overwrites those; the golden-melody
     * overload does not.
     */
    void reset() {
        mLock.lock();
        try {
            owner = null;
            roomId = "";
            identity = RoomConfig.RoleEnum.UNKNOWN;
            memberCount.set(0);
            micQueueCount.set(0);
            admins = Collections.synchronizedList(new ArrayList<BaseUserEntity>());
            rtmp = "";
            ranking = null;
            mForbiddenChatTime = 0l;
            mForbiddenMicTime = 0l;
            roomToolsUrl = "";
            otherNoBubbleAtHighLightColor = 0;
            otherHasBubbleAtHighLightColor = 0;
            mSelfHighLightColor = 0;
            mMessageHighLightColor = 0;
            mGroupId = null;
            complainConfig = null;
            hasDoneHeadsetHint = false;
            isCollect = false;
            roomNotice = "";
            roomCode = "";
            roomName = "";
            isPrivate = false;
            password = "";
            isPasswordOn = false;
            mSingMode = RoomConfig.SingModeEnum.UNKNOWN;
            mBanMicMode = RoomConfig.BanMicModeEnum.NONE;
            // Unlike the field's initial -1, this sets the real default id. The next room-info
            // message then reports a background change only if its id differs from the default.
            mBackgroundId = RoomConfig.RoomBackground.Default.id;
            mBackgroundUrl = "";
            preRestrictModeUpdateTimestamp = -1;

            mPlayMode = RoomConfig.RoomPlayMode.ERROR;

            trtcRoomId = null;
            isPlayModeEnabled = false;
            mDuetPrompt = null;
            showDuetOnMicQueue = false;
            isDuetRoomEnableSing = false;

            familyId = 0;
            roomFamily = null;
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Copies id, code and type text into the builder under one lock, so the three come from the
     * same room state. The group id is returned even when the builder is null. `getRoomTypeText`
     * locks again, which the reentrant lock allows.
     */
    String copyRoomInfo(AbsRoomMessage.Builder<?, ?> builder) {
        mLock.lock();
        try {
            String copyOfGroupId = mGroupId;
            if (builder != null) {
                builder.setRoomId(roomId == null ? "" : roomId).setRoomCode(roomCode == null ? "" : roomCode).setRoomType(getRoomTypeText());
            }
            return copyOfGroupId;
        } finally {
            mLock.unlock();
        }
    }

    void updateRtmp(String rtmp) {
        mLock.lock();
        try {
            // Empty or null input leaves the stored value unchanged. Otherwise only the host part
            // of the parsed URI is kept, and the scheme, port and path are dropped.
            if (!TextUtils.isEmpty(rtmp)) {
                rtmp = Uri.parse(rtmp).getHost();
                this.rtmp = rtmp;
            }
        } finally {
            mLock.unlock();
        }

    }

    boolean isSameIMGroup(String gid) {
        // Reports false when no group id is stored. It is also false for a null `gid`, since
        // `TextUtils.equals` does not treat null as matching a stored string.
        if (mGroupId != null) {
            mLock.lock();
            try {
                return TextUtils.equals(mGroupId, gid);
            } finally {
                mLock.unlock();
            }
        }
        return false;
    }

    public boolean isSameRoom(String roomId, String roomCode, String roomType) {
        if (this.roomId != null) {
            mLock.lock();
            try {
                // A room matches on either its id or its code. When `roomType` is given, the type
                // text must match as well; a null `roomType` skips the type check.
                boolean same = TextUtils.equals(this.roomId, roomId) || TextUtils.equals(this.roomCode, roomCode);
                if (same) {
                    if (roomType != null) {
                        same = getRoomTypeText().equals(roomType);
                    }
                }
                return same;
            } finally {
                mLock.unlock();
            }
        }
        return false;
    }

    boolean isSameRoomType(String roomType) {
        if (mRoomType != null) {
            mLock.lock();
            try {
                // Compares type text rather than enum values, so the caller passes the same string
                // that `getRoomTypeText` produces.
                return TextUtils.equals(getRoomTypeText(), roomType);
            } finally {
                mLock.unlock();
            }
        }
        return false;
    }

    void refreshMemberCount(int count) {
        // Notifies only when the new count differs from the stored one. This path does not clamp
        // the value, so a negative count is stored and reported as given.
        if (memberCount.get() != count) {
            memberCount.set(count);
            if (mSubscriber != null) {
                mSubscriber.onRoomMembersCountChanged(count);
            }
        }
    }

    void insRoomMemberCount() {
        insRoomMemberCount(1);
    }

    void insRoomMemberCount(int number) {
        // Notifies with the new total on every call, even when `number` is 0.
        int memberNum = getMemberCountAfterIncrement(number);
        if (mSubscriber != null) {
            mSubscriber.onRoomMembersCountChanged(memberNum);
        }
    }

    void decRoomMemberCount() {
        decRoomMemberCount(1);
    }

    void decRoomMemberCount(int number) {
        // Goes through the clamped decrement below, so the subscriber never sees a negative count
        // from this path.
        int memberNum = getMemberCountAfterDecrement(number);
        if (mSubscriber != null) {
            mSubscriber.onRoomMembersCountChanged(memberNum);
        }
    }

    boolean updateMicSequenceCount(int count) {
        // Reports whether the count changed but does not notify the subscriber; the caller acts on
        // the returned flag.
        boolean changed = count != micQueueCount.get();
        if (changed) {
            micQueueCount.set(count);
        }
        return changed;
    }

    private int getMemberCountAfterIncrement(int number) {
        return memberCount.addAndGet(number);
    }

    private int getMemberCountAfterDecrement(int number) {
        int memberNum = memberCount.addAndGet(-number);
        // Clamps an underflow to 0. For example, a count of 1 minus 3 gives -2, and both the
        // stored count and the returned value become 0.
        if (memberNum < 0) {
            memberCount.set(0);
            memberNum = 0;
        }
        return memberNum;
    }
}
