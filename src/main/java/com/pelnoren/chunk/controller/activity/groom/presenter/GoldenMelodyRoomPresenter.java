package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.media.MediaPlayer;
import android.media.SoundPool;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.manage.Timer;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import java.util.ArrayList;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {

    private final int FLAG_NOT_INITIALED;
    private final int FLAG_JOIN_GROUP_SUCCEED;
    private final int FLAG_VIEW_CREATED;
    private final int FLAG_BARRAGE_PREPARED;
    private final int FLAG_DELAY_SUBSCRIBE_BARRAGE;
    private final int FLAG_PAGE_SCROLLING;
    private final int FLAG_IS_KICKED;
    private final int FLAG_RELEASED;
    private final int FLAG_VIEW_FORCE_GROUND;
    private final int FLAG_RANDOM_MATCH_TIME_OUT;
    private final int FLAG_DELAY_START_CAMPAIGN;
    private final int FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD;
    private final int FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD;
    private final int FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD;
    private final int FLAG_DELAY_LOAD_RESOURCE;
    private final int FLAG_SELF_NEED_SEND_PROGRESS;
    private final int FLAG_DELAY_SHOW_SYSTEM_NOTICE;
    private final int FLAG_NOT_SHOW_GRAB_MIC_BUTTON;
    private final int FLAG_SHOW_CAR_DECORATION_ANIM;
    private final int FLAG_INTO_ROOM_FROM_MODE_SELECT;
    private final int FLAG_HAS_FORCE_SYNC_MEMBERS;
    private final int FLAG_NOT_REACHED_5S;
    private final int FLAG_NOT_GRAB;
    private final int FLAG_DELAY_GUIDE_SING;
    private final int FLAG_NOT_REACHED_3S;
    private final int FLAG_HAD_NOTIFY_5S_REACHED;
    private final int FLAG_HAD_NOTIFY_3S_REACHED;
    private final int FLAG_HAD_PLAY_GAME;
    private final int FLAG_HAD_DONE_TURN_ROOM_DELAY;
    private final int FLAG_DELAY_START_NEXT_ROUND_PREPARING;
    private final int FLAG_HAS_SHOW_JOIN_ROOM_COMPLAIN_TIPS;

    private final int FLAG2_HAS_SYNC_COMPLAIN_CONFIGS;
    private final int FLAG2_IS_KICKED_BY_RELOGIN;
    private final int FLAG2_IS_REQUESTING_OTHER_ROOM_INFO;

    private final int REQUEST_CODE_INPUT;
    private final int REQUEST_CODE_SELECT_STYLE;
    private final int REQUEST_CODE_INFORMATION_ACT;

    private final int CONFIG_HINT_TIME_OUT_MAX_MEMBER_COUNT;

    private final long CONFIG_OWNER_LEAVE_ROOM_DISMISS_TIME;
    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON;
    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON_RECEIVED_GRAB_RANK_MESSAGE;

    /**
     * Bit set of per-room states; each state is one bit, so two states must never share a value.
     */
    private int mFlags;
    /**
     * Second bit set for states kept apart from mFlags, so FLAG2 values are tested against this
     * field, not mFlags.
     */
    private int mFlags2;

    // -- 新版流程保持
    private long mCurrentGuideRemainSingProgress;
    private long mCurrentGuideRemainSingDuration;
    /**
     * Last progress and duration pushed, kept so the same values need not be pushed again.
     */
    private int mLastPushProgress;
    private int mLastPushDuration;
    private long preGameStartRemainTimeSeconds;

    private int mCurrentMode;
    private int mCurrentIndex;
    private long preTurnRoomDelayRunnableTimestamp;

    private VieScoreResult lastScoreResult;

    // -- 新版流程保持

    private SoundPool mSoundPool;
    private MediaPlayer mMediaPlayer;

    private int effectId_none_grab;
    private int effectId_grab_succeed;
    private int effectId_grab_failed;
    private int effectId_next_song;
    private int effectId_grab_self_succeed;
    private int effectId_game_started_count_down;
    private float mCurrentEffectVolume;

    private Timer mRandomMatchModeTimer;

    private RoomBarrageFactory mBarrageFactory;
    private IBarrageControl mBarrageController;

    private Runnable mUpdateGiftPanelKDNumRunnable;

    private Runnable mNotifyKBeanNotEnoughRunnable;

    private TimeCountDownTask mOwnerLeaveCountDownTask;
    /**
     * Final, so the same listener object is attached to every owner-leave countdown task created
     * later.
     */
    private final TimeCountDownTask.TimeCountDownListener mOwnerLeaveCountDownTaskListener;

    private DelayShowFinalRankEntity mDelayShowFinalRank;

    private DelayNextRoundPreparingEntity mDelayNextRoundPreparing;

    private DelayGameStartedEntity mDelayStart;

    /**
     * Tracks whether the media player has finished preparing; kept together with the waiting flag
     * so playback is not requested twice while preparing is still in progress.
     */
    private boolean isMediaPlayerPrepared;
    private boolean isWaitingMediaPlayerPreparing;

    private DelayGuidSingEntity mDelayGuideSing;
    private DelayLoadResourceEntity mDelayLoadResource;

    // 路由参数保持 --BEGIN--
    private int mFirstSongId;
    // 路由参数保持 --END--

    /**
     * 记录演唱音量大小
     */
    private float mAudioEngineVolume;
    /**
     * 记录音量大小
     */
    private float mSavedMediaPlayVolume;

    /**
     * 留存用于推流的streamConfig
     */
    private StreamConfigEntity mWaitingSongStreamConfig;
    private GoldenMelodySongEntity mWaitingSong;
    /**
     * Kept with mWaitingSong and its stream config so the song can be started once it is ready.
     */
    private int[] mWaitingSongLyricRemove;

    private boolean isSelfPushingStream;

    private final RoomFloatWindowManager roomFloatWindowManager;
    private Subscription roomFloatWindowSubscription;

    /**
     * These timeout runnables are volatile, so a write from one thread is seen by reads on another
     * without extra locking.
     */
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;

    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    /**
     * Time of the last critical-hit barrage, in milliseconds, used to space such barrages apart.
     */
    private long preShowGiftRewardCriticalHitBarrageTimeMillis;

    // 吟唱歌曲状态下的播放url
    private String mCurrentPlayUrl;

    private final AbsRoomContract.IRoomModel.ChatMessagesSubscriber mChatMessageSubscriber;
    private final AbsRoomContract.IRoomModel.ChatResponseSubscriber mChatResponseSubscriber;
    private final AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity> mRoomGiftsSubscriber;

    private GrabAccompanyManager mAccompanyManager;

    private final EventObserver mKeyboardHeightChangedObserver;


    /**
     * Holds the arguments of a resource load so that the load can run later with the same playId,
     * songs, members and progress setting; all fields are final, so the snapshot cannot be changed
     * once built.
     */
    private static class DelayLoadResourceEntity {
        private final String playId;
        private final ArrayList<GoldenMelodySongEntity> songs;
        private final ArrayList<BaseUserEntity> members;
        private final boolean selfNeedSendProgress;

        /**
         * The lists are stored as the caller's own references, not copied, so any later change the
         * caller makes to songs or members is seen when this entity is used.
         */
        private DelayLoadResourceEntity(final String playId, final ArrayList<GoldenMelodySongEntity> songs, final ArrayList<BaseUserEntity> members, final boolean selfNeedSendProgress) {
            this.playId = playId;
            this.songs = songs;
            this.members = members;
            this.selfNeedSendProgress = selfNeedSendProgress;
        }
    }

    /**
     * Holds everything needed to start guide singing later: the song, its lyrics, its position
     * among songNum songs, the duration and how much grab-mic time remains, all fixed at
     * construction.
     */
    private static class DelayGuidSingEntity {
        private final GoldenMelodySongEntity song;
        private final NewLyricInfo lyricInfo;
        private final int currentSongSeq;
        private final int songNum;
        private final long duration;
        private final long grabMicAvailableRemainTimeMillis;
        private final int collectStatus;

        private DelayGuidSingEntity(final GoldenMelodySongEntity song, final NewLyricInfo lyricInfo, final int currentSongSeq,
                                    final int songNum, final long duration, final long grabMicAvailableRemainTimeMillis, final int collectStatus) {
            this.song = song;
            this.lyricInfo = lyricInfo;
            this.currentSongSeq = currentSongSeq;
            this.songNum = songNum;
            this.duration = duration;
            this.grabMicAvailableRemainTimeMillis = grabMicAvailableRemainTimeMillis;
            this.collectStatus = collectStatus;
        }
    }

    /**
     * Holds the display text and remaining time so the game-start step can run later;
     * remainTimeMillis is fixed when the entity is built, so time spent waiting is not subtracted
     * from it here.
     */
    private static class DelayGameStartedEntity {
        private final String styleText;
        private final String songCountStr;
        private final long remainTimeMillis;

        private DelayGameStartedEntity( final String styleText, final String songCountStr, final long remainTimeMillis) {
            this.styleText = styleText;
            this.songCountStr = songCountStr;
            this.remainTimeMillis = remainTimeMillis;
        }
    }

    /**
     * Holds the remaining time and whether a previous round rank exists, so next-round preparation
     * can run later with the values seen when it was deferred.
     */
    private static class DelayNextRoundPreparingEntity {
        private final long remainTimeMillis;
        private final boolean hasPreRoundRank;

        private DelayNextRoundPreparingEntity(final long remainTimeMillis, final boolean hasPreRoundRank) {
            this.remainTimeMillis = remainTimeMillis;
            this.hasPreRoundRank = hasPreRoundRank;
        }
    }

    /**
     * Holds a final rank together with the room and play ids it belongs to, so the rank can be
     * shown later.
     */
    private static class DelayShowFinalRankEntity {
        private final GoldenMelodyFinalRankEntity rank;
        private final String roomId;
        private final String playId;

        public DelayShowFinalRankEntity(final GoldenMelodyFinalRankEntity rank, final String roomId, final String playId) {
            this.rank = rank;
            this.roomId = roomId;
            this.playId = playId;
        }
    }
}
