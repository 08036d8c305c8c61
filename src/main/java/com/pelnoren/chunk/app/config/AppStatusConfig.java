/*
 * Holds app-wide runtime status in one object. It covers whether hyperlinks may be opened, a
 * one-shot callback for the first server time sync, which room the user is in, requesting or
 * previewing, the server maintenance state, and assorted flags and accompaniment source strings.
 * Hyperlink permission combines a counter of anonymous blockers with a stack of interceptors, each
 * of which can veto a link and show a hint. The requesting and previewing room slots follow a
 * save, then compare-and-clear protocol under separate locks, and the maintenance state is
 * replaced only by newer, differing reports. Most plain flags are read and written without
 * locking.
 */
package com.pelnoren.chunk.app.config;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.room.RoomConfig.RoomTypeEnum;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class AppStatusConfig {
    /**
     * Veto hook for doHyperLink. The base doHyperLink returns false, so a plain instance blocks
     * every link and its stringResId is toasted; a subclass returns true for the values it lets
     * through.
     */
    public static class HyperLinkInterceptor {
        @StringRes
        public final int stringResId;

        public HyperLinkInterceptor(@StringRes int stringResId) {
            this.stringResId = stringResId;
        }

        public boolean doHyperLink(@Nullable String value) {
            return false;
        }
    }

    /**
     * 伴奏点歌来源
     */
    public @interface AccompanyDownloadSource {
        String IMPORT = "import"; // 导入
        String IMPORT_UPLOADED = "importUploaded"; // 导入（已上传）
        String COLLECT = "collect"; // 收藏
        String NOTATION = "notation"; // 已点
        String CHAT = "chat"; // 已聊
        String SUNG = "sung"; // 已唱
        String THEME = "theme"; // 主题
        String CACHE = "cache"; // 缓存
        String LIMIT_BEAT = "limitBeat";//时间限制
        String LIMIT_SINGER = "limitSinger";//点歌人限制
        String HISTORY = "history"; // 点歌记录
        String HOT = "hot"; // 热门
        String GUESS = "guess"; // 猜你喜欢
        String BEAT = "beat"; // 点歌界面

        String BEAT_SING = "beatSing"; // 点歌界面，合唱歌曲点歌
        String BEAT_NOTATION = "beatNotation";// 点歌界面，合唱歌曲已点
        String BEAT_CHORUS_WAIT = "beatChorusWait";// 点歌界面，【等待合唱】
        String BEAT_SINGING = "beatSinging";// 点歌界面，演唱中
        String BEAT_CHORUS_DONE = "beatChorusDone";// 点歌界面，【合唱作品】

        String SINGING = "singing";//K歌

        String USER_HOME = "userHome";//演唱者主页

        String MIC_QUEUE = "micQueue";//房间排麦界面

        /*** 合唱与动态 ****/
        String CHORUS_FOCUS = "chorusFocus"; //合唱-关注
        String CHORUS_HOT = "chorusHot"; //合唱-热门
        String CHORUS_RECOMMEND = "chorusRecommend"; //合唱-推荐
        String FEED_FOCUS = "feedFocus";// 关注的Feed中伴奏信息入口
        String FEED_NEW = "feedNew";// 最新的Feed中伴奏信息入口
        String FEED_RECOMMEND = "feedRecommend";// 推荐的Feed中伴奏信息入口
        String FEED_TOPIC_HOT = "feedTopicHot";// 最热的话题中伴奏信息入口
        String FEED_TOPIC_NEW = "feedTopicNew";// 最新的话题中伴奏信息入口

        /*** 搜索场景 *****/
        String SEARCH_ALL = "searchAll";//全部搜索
        String SEARCH_SONG = "searchSong";//歌曲搜索
        String SEARCH_SINGER = "searchSinger";//歌手搜索

        /**** 歌单 **/
        String PLAYLIST = "playlist";     //歌单歌曲列表

        String PLAYLIST_COLLECT = "playlistCollect";     //收藏歌单歌曲列表
        String OTHER = "other"; //其他
    }

    /**
     * Count of blockers added by the no-argument addInterceptor; while it is above zero every link
     * is refused without any hint. The no-argument add and remove calls must be balanced.
     */
    private final AtomicInteger mHyperLinkInterceptors = new AtomicInteger();
    /**
     * Interceptors in the order they were added; doHyperLink asks the most recently added one
     * first. Guarded by synchronizing on the list itself.
     */
    private final LinkedList<HyperLinkInterceptor> mHyperLinkWithHintInterceptors = new LinkedList<>();

    public void addInterceptor() {
        mHyperLinkInterceptors.incrementAndGet();
    }

    public void addInterceptor(@NonNull HyperLinkInterceptor interceptor) {
        synchronized (mHyperLinkWithHintInterceptors) {
            mHyperLinkWithHintInterceptors.addLast(interceptor);
        }
    }

    public void removeInterceptor() {
        mHyperLinkInterceptors.decrementAndGet();
    }

    /**
     * LinkedList.remove drops only the first equal element, so an interceptor added twice needs
     * two removals.
     */
    public void removeInterceptor(@NonNull HyperLinkInterceptor interceptor) {
        synchronized (mHyperLinkWithHintInterceptors) {
            mHyperLinkWithHintInterceptors.remove(interceptor);
        }
    }

    /**
     * Returns true only when no counted blocker is active and every interceptor, newest first, is
     * null or returns true; an empty list gives true. The first interceptor returning false ends
     * the scan. Its hint is toasted only on the main looper, so other threads get false with no
     * toast.
     */
    public boolean doHyperLink(@Nullable String value) {
        if (mHyperLinkInterceptors.get() > 0) {
            return false;
        }
        synchronized (mHyperLinkWithHintInterceptors) {
            for (int i = mHyperLinkWithHintInterceptors.size() - 1; i >= 0; --i) {
                HyperLinkInterceptor interceptor = mHyperLinkWithHintInterceptors.get(i);
                if (interceptor == null || interceptor.doHyperLink(value)) {
                    continue;
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ToastUtils.showText(interceptor.stringResId);
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Single pending callback for the first server time sync; calling
     * runIfHasSyncedServerTimeMillis again before the sync replaces any earlier one.
     */
    private Runnable firstSyncServerTimeMillisCallback;
    private final ReentrantLock mSyncServerTimeLock = new ReentrantLock();
    private final ReentrantLock mRequestingRoomLock = new ReentrantLock();
    private final ReentrantLock mPreviewingRoomLock = new ReentrantLock();

    private String requestingRoomId;
    private RoomTypeEnum requestingRoomType;

    private String previewingRoomId;
    private RoomTypeEnum previewingRoomType;

    private boolean hasSyncedServerTimeMillis = false;

    /**
     * The outer check skips the lock once synced, and the inner check under the lock makes the
     * flag flip and callback run happen exactly once. The slot is cleared before the callback
     * runs, on this thread and with the lock held, so the callback cannot run twice.
     */
    public void updateFirstSyncServerTimeMillis() {
        if (!hasSyncedServerTimeMillis) {
            mSyncServerTimeLock.lock();
            try {
                if (!hasSyncedServerTimeMillis) {
                    hasSyncedServerTimeMillis = true;
                    Runnable callback = firstSyncServerTimeMillisCallback;
                    firstSyncServerTimeMillisCallback = null;
                    if (callback != null) {
                        callback.run();
                    }
                }
            } finally {
                mSyncServerTimeLock.unlock();
            }
        }
    }

    /**
     * Runs the callback at once on the caller's thread if the first sync has happened, otherwise
     * stores it for updateFirstSyncServerTimeMillis. The run happens after unlocking, so the
     * callback never executes under the lock.
     */
    public synchronized void runIfHasSyncedServerTimeMillis(Runnable callback) {
        boolean hasSynced;
        mSyncServerTimeLock.lock();
        try {
            hasSynced = hasSyncedServerTimeMillis;
            if (!hasSyncedServerTimeMillis) {
                firstSyncServerTimeMillisCallback = callback;
            }
        } finally {
            mSyncServerTimeLock.unlock();
        }
        if (hasSynced) {
            callback.run();
        }
    }

    private boolean hasDoneAudioInputModeStatistics = false;

    /**
     * Returns true on the first call only and false on every later call, so the statistics are
     * taken once per instance.
     */
    public boolean needDoAudioInputModeStatistics() {
        boolean flag = !hasDoneAudioInputModeStatistics;
        if (flag) {
            hasDoneAudioInputModeStatistics = true;
        }
        return flag;
    }

    /**
     * 语音房身份：0 不在语音房，1 和 3 在座位上，-1 时发出事件 82
     */
    private int mVoiceChatRoomIdentity = 0;

    /**
     * -1 is stored like any other value and also posts event 82 with argument 1; because it is
     * non-zero, getCurrentRoomType then reports VoiceChat.
     */
    public void setVoiceChatRoomIdentity(int mVoiceChatRoomIdentity) {
        this.mVoiceChatRoomIdentity = mVoiceChatRoomIdentity;
        if (mVoiceChatRoomIdentity == -1) {
            EventProxy.notifyEvent(82, 1);
        }
    }

    /**
     * Only identities 1 and 3 count as seated; 0, -1 and any other value do not.
     */
    public boolean isInSeat() {
        return mVoiceChatRoomIdentity == 1
                || mVoiceChatRoomIdentity == 3;
    }

    @Deprecated
    public boolean isInVoiceChatRoom() {
        return mVoiceChatRoomIdentity != 0;
    }

    private boolean isInClawDollRoom = false;
    private boolean isInNormalRoom = false;
    private boolean isInGrabRoom = false;
    private boolean isInNoviceTeaching = false;//指导课
    private boolean isInFlashCarouseling = false;//闪唱轮唱
    private boolean isInFlashDueting = false;//闪唱对唱

    /**
     * Checks sources in a fixed priority: any non-zero voice chat identity first, then the six
     * flags in the order below, then the active RoomManager. For example, with identity 0 and both
     * the normal and grab flags set, it returns Normal. It returns null when nothing matches and
     * no room activity exists.
     */
    public RoomTypeEnum getCurrentRoomType() {
        RoomTypeEnum roomType;
        if (mVoiceChatRoomIdentity != 0) {
            roomType = RoomTypeEnum.VoiceChat;
        } else if (isInClawDollRoom()) {
            roomType = RoomTypeEnum.ClawDoll;
        } else if (isInNormalRoom()) {
            roomType = RoomTypeEnum.Normal;
        } else if (isInGrabRoom()) {
            roomType = RoomTypeEnum.Grab;
        } else if (isInNoviceTeaching()) {
            roomType = RoomTypeEnum.NoviceTeaching;
        } else if (isInFlashCarouseling()) {
            roomType = RoomTypeEnum.FlashCarousel;
        } else if (isInFlashDueting()) {
            roomType = RoomTypeEnum.FlashDuet;
        } else {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            if (roomManager != null && RoomManager.isAnyRoomActExists()) {
                roomType = roomManager.getConfigurationManager().getRoomType();
            } else {
                roomType = null;
            }
        }
        return roomType;
    }

    /**
     * 是否存在房间，除了指导课
     * @return boolean
     */
    public boolean isInRoomExceptTeaching() {
        // Null (no room) and NoviceTeaching both give false.
        RoomTypeEnum roomType = getCurrentRoomType();
        return roomType != null && roomType != RoomTypeEnum.NoviceTeaching;
    }

    public boolean isInClawDollRoom() {
        return isInClawDollRoom;
    }

    public void setInClawDollRoom(boolean inClawDollRoom) {
        isInClawDollRoom = inClawDollRoom;
    }

    public boolean isInNormalRoom() {
        return isInNormalRoom;
    }

    public void setInNormalRoom(boolean inNoraml) {
        isInNormalRoom = inNoraml;
    }

    public boolean isInGrabRoom() {
        return isInGrabRoom;
    }

    public void setInGrabRoom(boolean inGrab) {
        isInGrabRoom = inGrab;
    }

    public boolean isInNoviceTeaching() {
        return isInNoviceTeaching;
    }

    public void setInNoviceTeaching(boolean inNoviceTeaching) {
        isInNoviceTeaching = inNoviceTeaching;
    }

    public boolean isInFlashCarouseling() {
        return isInFlashCarouseling;
    }

    public void setInFlashCarouseling(boolean inFlashCarouseling) {
        isInFlashCarouseling = inFlashCarouseling;
    }

    public boolean isInFlashDueting() {
        return isInFlashDueting;
    }

    public void setInFlashDueting(boolean inFlashDueting) {
        isInFlashDueting = inFlashDueting;
    }

    /**
     * 是否优化模式
     */
    private boolean isOptimizeOpen = false;
    /**
     * Defaults to 2; stored and returned as given, with no range check.
     */
    private int optimizeSwitchMode = 2;

    public boolean isOptimizeOpen() {
        return isOptimizeOpen;
    }

    public int getOptimizeSwitchMode() {
        return optimizeSwitchMode;
    }

    public void setOptimizeSwitchMode(int optimizeSwitchMode) {
        this.optimizeSwitchMode = optimizeSwitchMode;
    }

    public void setOptimizeOpen(boolean open) {
        isOptimizeOpen = open;
    }

    /**
     * Only 1 opens; 0, 2 and -1 all close.
     */
    public void setOptimizeOpen(int optimizeOpen) {
        isOptimizeOpen = 1 == optimizeOpen;
    }

    /**
     * 是否正在录屏
     */
    private boolean isScreenRecording;

    public void setIsScreenRecording(boolean screenRecording) {
        isScreenRecording = screenRecording;
    }

    public boolean isScreenRecording() {
        return isScreenRecording;
    }

    /**
     * 伴奏详情是否可跳转
     */
    private boolean isAbleToJumpAccompanyDetails;

    public boolean isAbleToJumpAccompanyDetails() {
        return isAbleToJumpAccompanyDetails;
    }

    public void setAbleToJumpAccompanyDetails(boolean ableToJumpAccompanyDetails) {
        isAbleToJumpAccompanyDetails = ableToJumpAccompanyDetails;
    }

    private JSONObject mMoodRankRegion;

    /**
     * 情绪榜单区域
     */
    public JSONObject getMoodRankRegion() {
        return mMoodRankRegion;
    }

    public void setMoodRankRegion(JSONObject moodRankRegion) {
        mMoodRankRegion = moodRankRegion;
    }

    /**
     * Overwrites any earlier previewing room. A null or empty id is allowed and later matches
     * either form.
     */
    public void savePreviewingRoom(String previewingRoomId, @NonNull RoomTypeEnum previewingRoomType) {
        mPreviewingRoomLock.lock();
        try {
            this.previewingRoomId = previewingRoomId;
            this.previewingRoomType = previewingRoomType;
        } finally {
            mPreviewingRoomLock.unlock();
        }
    }

    /**
     * Matches when the types are equal and the ids are equal or both empty, so a saved null id
     * matches a queried empty string. A match clears both fields, making the check one-shot: the
     * same call again returns false. Example: with ("", Normal) saved, (null, Normal) gives true
     * and clears the slot, while ("", Grab) gives false and leaves it.
     */
    public boolean equalAndClearPreviewingRoom(@Nullable String roomId, @NonNull RoomTypeEnum roomType) {
        boolean equal;
        mPreviewingRoomLock.lock();
        try {
            if (roomType == previewingRoomType && ((TextUtils.isEmpty(roomId) && TextUtils.isEmpty(previewingRoomId))
                    || TextUtils.equals(previewingRoomId, roomId))) {
                equal = true;
                previewingRoomId = null;
                previewingRoomType = null;
            } else {
                equal = false;
            }
        } finally {
            mPreviewingRoomLock.unlock();
        }
        return equal;
    }

    /**
     * True only while both fields are null, which holds before the first save and after a
     * successful equalAndClearRequestingRoom.
     */
    public boolean isNotRequestingAnyRoom() {
        mRequestingRoomLock.lock();
        try {
            return requestingRoomId == null && requestingRoomType == null;
        } finally {
            mRequestingRoomLock.unlock();
        }
    }

    public void saveRequestingRoom(@NonNull String requestingRoomId, @NonNull RoomTypeEnum requestingRoomType) {
        mRequestingRoomLock.lock();
        try {
            this.requestingRoomId = requestingRoomId;
            this.requestingRoomType = requestingRoomType;
        } finally {
            mRequestingRoomLock.unlock();
        }
    }

    /**
     * Same one-shot match-and-clear rules as equalAndClearPreviewingRoom, under the
     * requesting-room lock.
     */
    public boolean equalAndClearRequestingRoom(@Nullable String roomId, @NonNull RoomTypeEnum roomType) {
        boolean equal;
        mRequestingRoomLock.lock();
        try {
            if (roomType == requestingRoomType && ((TextUtils.isEmpty(roomId) && TextUtils.isEmpty(requestingRoomId))
                    || TextUtils.equals(requestingRoomId, roomId))) {
                equal = true;
                requestingRoomId = null;
                requestingRoomType = null;
            } else {
                equal = false;
            }
        } finally {
            mRequestingRoomLock.unlock();
        }
        return equal;
    }

    /**
     * Constant false, so the getter below always returns false.
     */
    private final boolean isSimulatorApkTreatAsWiredHeadset = false;

    public boolean isSimulatorApkTreatAsWiredHeadset() {
        return isSimulatorApkTreatAsWiredHeadset;
    }

    /**
     * 当前房间伴奏点歌来源，取值见 AccompanyDownloadSource
     */
    private String mCurrentRoomAccompanySource = AccompanyDownloadSource.OTHER;

    public String getCurrentRoomAccompanySource() {
        return mCurrentRoomAccompanySource;
    }

    public void setCurrentRoomAccompanySource(String currentRoomAccompanySource) {
        mCurrentRoomAccompanySource = currentRoomAccompanySource;
    }

    /**
     * 当前情绪伴奏点歌来源，取值见 AccompanyDownloadSource
     */
    private String mCurrentMoodAccompanySource = AccompanyDownloadSource.OTHER;

    public String getCurrentMoodAccompanySource() {
        return mCurrentMoodAccompanySource;
    }

    public void setCurrentMoodAccompanySource(String currentMoodAccompanySource) {
        mCurrentMoodAccompanySource = currentMoodAccompanySource;
    }

    /**
     * Holds the timestamp, maintenance flag and message; starts at time 0, not in maintenance,
     * with no message.
     */
    private VideoExaminer.Pair<Long, Boolean, String> serverMaintain
            = new VideoExaminer.Pair<Long, Boolean, String>(0L, false, null);
    private final ReentrantLock serverMaintainLocker = new ReentrantLock();

    /**
     * Stores a report only when it is newer and flips the flag, and returns whether it was stored.
     * Example from (100, false): (200, true, a) is stored; (300, true, b) is then rejected, so the
     * message stays a; (150, false) is rejected as older. A report with an unchanged flag never
     * refreshes the message.
     */
    public boolean updateMaintainState(long timeMillis, boolean isMaintain, String msg) {
        boolean isChanged;
        serverMaintainLocker.lock();
        try {
            if (timeMillis > serverMaintain.first && isMaintain != serverMaintain.second) {
                serverMaintain = new VideoExaminer.Pair<Long, Boolean, String>(timeMillis, isMaintain, msg);
                isChanged = true;
            } else {
                isChanged = false;
            }
        } finally {
            serverMaintainLocker.unlock();
        }
        return isChanged;
    }

    /**
     * Builds a fresh pair under the lock, so the flag and message always come from the same
     * report.
     */
    public Pair<Boolean, String> getMaintainStatePair() {
        serverMaintainLocker.lock();
        try {
            return new Pair<Boolean, String>(serverMaintain.second, serverMaintain.third);
        } finally {
            serverMaintainLocker.unlock();
        }
    }
}
