/*
 * Drives the client side of a two-team song-guessing game in a voice room. Server push messages
 * are first screened by a strictly increasing send time, then turned into delayed Android messages
 * on three MessageSender queues; the handlers for those queues run on the Looper given to init and
 * call the process* methods back. Those methods fan state out to every
 * GuessSongRoomModuleSubscriber in mSubscribers, and to one InnerModuleSubscriber that starts and
 * stops speech recognition, lowers local audio and supplies member data. Each repeating countdown
 * carries a tag split into two ints, and a handler drops any tick whose tag no longer equals its
 * slot in countdownTimeCalibrationTags or mOtherCountdownTimeCalibrationTags, so zeroing those
 * arrays cancels stale timers. init must run before messages arrive because it installs the
 * handlers; typed chat and recognised speech are matched against the current subject's answers.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRoomSwitchMessage;
import com.pelnoren.chunk.app.im.message.guess.song.GuessSongChatAnswerPreNotifyMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomStyleChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectAnswerMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectChangedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomSubjectSkipMessage;
import com.pelnoren.chunk.app.im.message.song.VoiceChatAutoStartMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.recognition.RecognitionModuleDefaultImpl;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.GuessSongRoomModuleSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatStatusSyncEntity;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam;
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam;
import com.pelnoren.chunk.model.guess.song.GuessSongScoreChangeEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectSkipEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;

import party.xlog.android.sdk.Event;
import party.xlog.android.sdk.LogApi;

/**
 * Entry points that receive messages take mLock, while the process* methods run later on the
 * handlers' Looper and mostly read fields such as mGameStage and mGameModuleStatus without it. The
 * module also sends analytics events through mBranchAnalysis and developer logs through LogApi.
 */
public final class GuessSongGameModule extends AbsGameModel {
    /**
     * Status values run from 1 to 5. isPlaying counts 2, 4 and 5, isAnswer counts 4 and 5, and
     * isShowFollowGuide counts 1 and 4, so renumbering or adding a state changes all three checks.
     */
    static final int GUESS_SONG_MODULE_STATUS_NONE = 1;//默认
    static final int GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING = 2;//题目中
    static final int GUESS_SONG_MODULE_STATUS_SUBJECT_PAUSE = 3;//非题目中
    static final int GUESS_SONG_MODULE_STATUS_RESULT_PLAYING = 4;//结算中
    static final int GUESS_SONG_MODULE_STATUS_RESULT_PAUSE = 5;//非结算中

    /**
     * Marker annotation with no members; it only tags mGameModuleStatus and enforces nothing at
     * run time.
     */
    @interface GuessSongGameModuleStatus {
    }

    @GuessSongGameModuleStatus
    private volatile int mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;

    /**
     * isAutoStart comes from the room entity in init and is sent with every stage broadcast.
     */
    private boolean isAutoStart; // 游戏开始方式：是否是自动开始
    /**
     * Server-clock timestamp; zero or less means there is no auto-start countdown, and the subject
     * and answer handlers set it to zero once play has begun.
     */
    private long autoStartTime; // 当前轮次自动开始的时间戳
    private String mGameStage; //游戏阶段
    private String mPlayId;//游戏标识
    private int mBlueLeaderSeatNo;//蓝队队长位置
    private int mRedLeaderSeatNo;//红队队长位置
    /**
     * Server timestamp at which the opening scene ends; startOpenScene delays the style step until
     * then, and 0 makes the style step immediate.
     */
    private long roundBeginEndTime = 0; //当前轮次开始游戏时间戳
    private GuessSongStyleChooseEntity mChooseStyle;//当前选择的风格
    private boolean isAllMemberPrepared = false;//双方队所有人是否准备完毕
    /**
     * Slots 1 to 5 pair with the five InnerCountdownTimeHandler messages: show, grab, answer,
     * result and game over. Each slot holds the server time at which its chain was scheduled, and
     * a handler discards a tick whose carried tag differs, so writing 0 cancels every chain in
     * flight.
     */
    private final long[] countdownTimeCalibrationTags = new long[6];// 0为无效的值，用于校对当前的计时器是不是最新的
    /**
     * Only slot 1 is read, by the room-enter tip chain; it holds a local wall-clock tag from
     * provideCalibrationTag.
     */
    private final long[] mOtherCountdownTimeCalibrationTags = new long[2];// 0为无效的值，用于校对当前的计时器是不是最新的

    /**
     * One reentrant lock guards message receipt. Re-entry matters because init and refresh call
     * memberListChanged, and that calls updatePlayerSeat and updateSelfAnsweringStatus, each of
     * which locks again.
     */
    private final ReentrantLock mLock;
    /**
     * A LinkedBlockingQueue lets the broadcast loops iterate while subscribe or unsubscribe add
     * and remove entries, without a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<GuessSongRoomModuleSubscriber> mSubscribers;
    /**
     * Carries the ticks for the show, grab, answer and result countdowns; init binds it to an
     * InnerCountdownTimeHandler.
     */
    private final MessageSender mGameCountdownTimeMessageSender;
    /**
     * Carries one-shot game steps keyed by InnerGameProcedureHandler codes. These carry no tag, so
     * a stale step can only be dropped through clear or removeMessages.
     */
    private final MessageSender mGameProcedureMessageSender;
    /**
     * Carries the room-enter tips and the auto-start countdown, handled by InnerOtherHandler.
     */
    private final MessageSender mOtherCountdownTimeMessageSender;
    private final RecognitionModule mRecognitionModule;
    private final BranchAnalysis mBranchAnalysis;
    private final Context mContext;
    private final int mUserId;
    /**
     * Single slot set by subscribeInnerModule; each use copies it to a local first, so a
     * concurrent unsubscribe cannot null it between the check and the call.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;
    /**
     * Set from the room entity; it gates both developer log helpers near the end of the class.
     */
    private boolean logAsrRecognitionResult;
    private String mRoomId;
    /**
     * Last accepted push message; onReceivedGameOverMessage compares its room id when viewOrient
     * is true.
     */
    private AbsRoomMessage preMessage;//上一条接收的数据
    /**
     * Floor used by isTimestampValid; -1 lets the first message with any non-negative send time
     * through.
     */
    private long preMsgTime;//上一次存储的数据的时间戳（服务器端推送）
    /**
     * Server time at which this user joined, set by onReceivedJoinRoomSucceed. At -1 every
     * comparison against a send time or rank time treats the user as present.
     */
    private long mJoinRoomServerTimeMs;//服务器端推送当前用户入房的时间戳
    private int mSeatNo;//本人全局位置
    /**
     * Team of the side currently answering, taken from the answer message; it is null between
     * answers, and mIsInActorTeam is recomputed from it and mSeatNo.
     */
    private String currentActorTeam;//当前答题队伍
    private boolean mIsInActorTeam;//是否是答题方
    private boolean isSelfAnswering;//是否正在答题
    /**
     * The arrays below are reused as Message.obj payloads. Their lengths of 3, 4, 2, 2 and 5 must
     * match the length checks in the handlers, or the message is ignored.
     */
    private final Object[] recycleSubjectTipObjectArray = new Object[3];
    private final Object[] recycleSubjectSuspendObjectArray = new Object[4];
    private final Object[] recycleAnswerObjectArray = new Object[2];
    private final Object[] recycleOverObjectArray = new Object[2];
    private final Object[] recycleSubjectAlarmObjectArray = new Object[5];

    /**
     * mCurrentSubject is the subject whose answers the chat filter and recognition match against;
     * mPreSubject keeps the one before it so result screens can include its not-answered data.
     */
    private GuessSongSubjectDetailEntity mCurrentSubject;
    private GuessSongSubjectDetailEntity mPreSubject;

    /**
     * Reset to false by init, refresh, reset and release, so the mic hint can show once per room
     * session.
     */
    private boolean hasShownIntoMicHint;//是否已经展示过Mic模式的提示

    /**
     * Passed to every recognitionSongAnswer call; built once in the constructor.
     */
    private final RecognitionModule.RecognitionSongCallback mRecognitionSyncCallback;
    /**
     * Last raw recognition string; used to drop repeated identical results, and logged by
     * logAsrRecognitionResult when the next subject or game over arrives.
     */
    private String preRecognitionContent;
    private int preRecognitionLanguage;
    /**
     * Latest skip snapshot from a room entity; parseSubjectSkip prefers it while its lastSkipTime
     * is not older than the incoming one.
     */
    private GuessSongSubjectSkipEntity mSubjectSkipEntity;
    /**
     * Zero means no subject; provideSubjectId turns zero into null, and processRoundFinish and
     * processGameOver set it back to zero.
     */
    private int mCurrentGameModuleSubjectId;//当前正在答题的题目的id
    /**
     * mSkipNum and mLastSkipTime hold the skip count and the time of the last skip already posted
     * to the UI; only a strictly later skip time posts again.
     */
    private volatile int mSkipNum;
    private volatile long mLastSkipTime;
    /**
     * Count of non-null members from the last memberListChanged; a change re-posts the skip count
     * because subscribers receive both values together.
     */
    private volatile int membersNum;
    /**
     * Mirrors the last isFromRoomEntity argument given to startOpenScene; subscribe reuses it when
     * replaying the scene.
     */
    private volatile boolean isFromRoomEntity;
    private String enterRoomSource; // 进入房间的来源
    /**
     * Root id shared by the analytics events of one round; getRootId builds it lazily and
     * eventSongQuizEnterRoomCustom clears it.
     */
    private String mBranchRootId; // 打点使用root_id
    private VoiceChatRoomConfig.VoiceRoomMicPermissionEnum seatPermission; // 上麦权限
    /**
     * Subject id and remaining show time captured by MSG_SUBJECT_SUSPEND;
     * processSubjectShowCountDown caps the shown time at this value for the same subject.
     */
    private int mLastSuspendCountdownSubjectId;
    private long mLastSuspendCountdownSubjectRemainTimeMillis;

    /**
     * Server game config. While it is null, the finger, mic, pinyin and guide checks fall back to
     * false or to Default.
     */
    private GuessSongGameConfigEntity config;

    /**
     * Sentinel 0 used as the missing value for SparseIntArray lookups and as the fallback guide
     * limits.
     */
    private final int Default = 0;
    /**
     * Maps a round index to the user id who grabbed that round; answer messages fill it, and the
     * next subject message reads one index back.
     */
    private final SparseIntArray grabUserIds = new SparseIntArray();
    /**
     * Maps a user id to how many times the follow rule has matched; the second match deletes the
     * entry and shows the guide.
     */
    private final SparseIntArray followUserIds = new SparseIntArray();
    /**
     * Users already shown the follow guide in this play, stored with key and value both equal to
     * the user id.
     */
    private final SparseIntArray recordFollowUserIds = new SparseIntArray();
    /**
     * Counts guides shown in this play against the config's per-play limit.
     */
    private int currentPlayGuideFollowNum = 0;
    /**
     * Round index from the latest subject, answer or game-over message; it is sent with every
     * analytics event.
     */
    private int currentPlayIndex = 0;

    /**
     * Creates the senders without handlers, so nothing scheduled is delivered until init installs
     * handlers on a Looper. mRoomId stays null until then, so startOpenScene and startPrepareTips
     * return early.
     */
    GuessSongGameModule(String mRoomId, int mUserId, Context mContext) {
        this.mUserId = mUserId;
        this.mContext = mContext;
        mSubscribers = new LinkedBlockingQueue<>();
        mLock = new ReentrantLock();
        mGameProcedureMessageSender = new MessageSender();
        mGameCountdownTimeMessageSender = new MessageSender();
        mOtherCountdownTimeMessageSender = new MessageSender();
        mRecognitionModule = new RecognitionModuleDefaultImpl();
        mBranchAnalysis = new BranchAnalysis();
        mRecognitionSyncCallback = new RecognitionModule.RecognitionSongCallback() {
            // Recognition results from mRecognitionModule are broadcast as answers with a text
            // time of -1, no typed input and the source "asr".
            @Override
            public void onAnswered(
                    String roomId,
                    String playId,
                    int answererid,
                    int subjectId,
                    int answererId,
                    ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswerEntities,
                    ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswerEntities,
                    boolean shouldEnd) {
                for (GuessSongRoomModuleSubscriber subscriber : mSubscribers) {
                    if (subscriber == null) {
                        continue;
                    }
                    subscriber.onSubjectAnswered(roomId, playId, answererid, subjectId, answererId,
                            textAnswerEntities, pinyinAnswerEntities, -1, null, "asr");
                }
                // shouldEnd also asks the inner subscriber to stop recognition after every
                // subscriber has been told.
                if (shouldEnd) {
                    final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                    if (subscriber != null) {
                        subscriber.onRecognitionShouldClose();
                    }
                }
            }
        };
    }

    /**
     * Replays the current state to a newcomer: stage, opening scene, the all-prepared flag and the
     * auto-start countdown. startOpenScene posts broadcast messages, so existing subscribers see
     * the scene again too.
     */
    public Subscription subscribe(GuessSongRoomModuleSubscriber subscriber) {
        if (subscriber != null) {
            mSubscribers.offer(subscriber);
            subscriber.onGameStage(isAutoStart, mGameStage);
            startOpenScene(roundBeginEndTime, isFromRoomEntity, true, false);
            if (isAllMemberPrepared) {
                notifyGamePlayersAllPrepared(subscriber);
            }
            if (isAutoStart) {
                // Example: autoStartTime 10,000 ms ahead of server time sends 10000; a time
                // already passed sends 0.
                if (autoStartTime > 0) {
                    final long curServerTime = provideCurrentServerTimeMs();
                    subscriber.onAutoStartTimeCountdown(Math.max(0, autoStartTime - curServerTime));
                } else {
                    // 无有效的自动开始时间,关闭界面的倒计时显示
                    subscriber.onAutoStartTimeCountdown(-1);
                }
            }
        }
        // A subscription object is returned even for a null subscriber; GameSubscriptionImpl
        // judges membership with contains.
        return new GameSubscriptionImpl(this, subscriber);
    }

    /**
     * Callback set for the component that owns recognition, audio and member lists; only one
     * InnerModuleSubscriber is held at a time.
     */
    interface InnerModuleSubscriber {
        void onStartCache(String[] resources);

        void onSubjectShowTimeout(boolean isTimeOut);

        void onRecognitionShouldStart(boolean isInActorTeam);

        void onRecognitionShouldClose();

        void onGameFinished();

        /**
         * 等待阶段的提示计时回调，返回当前的成员列表
         */
        VoiceChatRoomMemberEntity[] onGameRoomEnterTimeUpdated();

        /**
         * 查询本人的麦位成员信息
         */
        VoiceChatRoomMemberEntity queryMicVoiceChatRoomMemberEntity();

        /**
         * 获取房间成员数
         */
        int getRoomMemberCount();

        void onAnswererScoreChanged(GuessSongScoreChangeEntity[] changeScores);

        void onExtraUpdated(long watchUserUpdateTime, int memberNum, List<Integer> lockSeats, long lockSeatUpdateTime);

        boolean onIsInTeam(int seatNo);

        void onReceivedReduceLocalAudioVolume(boolean isReduce);

        void onReceivedShowGuessSongFollowGuide(int userId);

        void onRoomChanged(VoiceChatRoomEntity roomEntity);
    }

    /**
     * Overwrites any previous inner subscriber. An older InnerModuleSubscriptionImpl then reports
     * itself unsubscribed, and its unsubscribe leaves the new one in place.
     */
    Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        mInnerModuleSubscriber = subscriber;
        return new InnerModuleSubscriptionImpl(this, subscriber);
    }

    /**
     * Full start for a room. It copies the room entity's state under mLock, zeroes the tags, and
     * replaces all three handlers with new ones on the given Looper. It then replays stage,
     * opening scene, members and the auto-start countdown. A null room leaves everything
     * untouched.
     */
    void init(Looper looper, VoiceChatRoomEntity room, int userId) {
        if (room == null) {
            return;
        }
        mLock.lock();
        try {
            logAsrRecognitionResult = room.isEnableAsrResultLog();
            mRoomId = room.getRoomId();
            mPlayId = room.getPlayId();
            // Any play mode other than GuessSong is treated as the waiting stage, so stage-gated
            // process methods stay idle.
            mGameStage = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong == room.getPlayMode() ? VoiceChatRoomConfig.parseGameStage(room.getStage()) : "waiting";// 确保阶段是最新的
            isAutoStart = room.isAutoStart();
            autoStartTime = room.getAutoStartTime();
            // Clearing preMessage and the time floor lets the next push message pass
            // isTimestampValid whatever its send time.
            preMessage = null;
            preMsgTime = -1;
            mJoinRoomServerTimeMs = -1;
            mChooseStyle = room.getStyleEntity();
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
            mCurrentGameModuleSubjectId = 0;
            mSkipNum = 0;
            mLastSkipTime = 0;
            membersNum = 0;
            // Zeroed tags make any tick still queued on the old handlers fail its check.
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            // Releasing before initial drops messages queued on the previous handlers, so they
            // cannot reach the module after re-initialisation.
            mGameCountdownTimeMessageSender.release();
            mGameProcedureMessageSender.release();
            mOtherCountdownTimeMessageSender.release();
            mGameCountdownTimeMessageSender.initial(new InnerCountdownTimeHandler(looper, this));
            mGameProcedureMessageSender.initial(new InnerGameProcedureHandler(looper, this));
            mOtherCountdownTimeMessageSender.initial(new InnerOtherHandler(looper, this));
            // Subscribers learn the stage before the opening scene is scheduled, because
            // processGameOpenSceneStart and processGameChooseStyle check mGameStage when they run.
            notifyStageChanged();
            roundBeginEndTime = room.getBeginEndTime();
            // post is false, so the skip snapshot is only stored; the next subject message reads
            // it in parseSubjectSkip.
            updateSubjectSkipInfo(room.getSongSubjectSkipEntity(), false);
            mLastSuspendCountdownSubjectId = 0;
            mLastSuspendCountdownSubjectRemainTimeMillis = 0;
            hasShownIntoMicHint = false;
            // The assignment inside the argument both stores true in the field and passes it.
            startOpenScene(roundBeginEndTime, isFromRoomEntity = true, true, false);
            seatPermission = room.getSeatPermission();
            enterRoomSource = room.getEnterRoomSource();
            // memberListChanged locks mLock again, which ReentrantLock permits on the same thread;
            // it also sets mSeatNo and the leader seats.
            memberListChanged(room.getMembers(), userId);
            followUserIds.clear();
            grabUserIds.clear();
            recordFollowUserIds.clear();
            currentPlayGuideFollowNum = 0;
            currentPlayIndex = 0;
            // It reads mGameStage and autoStartTime as set above, and broadcasts -1 when there is
            // no valid start time.
            refreshAutoStartTimeCountDown();// 必须在所有时间逻辑设置后再调用
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Starts a room-enter tip chain, but only while waiting. A fresh local tag replaces slot 1, so
     * an older chain's next tick fails its tag check and stops. The first tick runs at once with
     * count 0.
     */
    private void startPrepareTips() {
        if (TextUtils.isEmpty(mRoomId)) {
            return;
        }
        if (TextUtils.equals("waiting", mGameStage)) {
            final long roundDelayCountdownTime = provideCalibrationTag();
            mOtherCountdownTimeCalibrationTags[1] = roundDelayCountdownTime;
            mOtherCountdownTimeMessageSender.removeMessages(InnerOtherHandler.MSG_ROOM_ENTER_COUNTDOWN);
            // Message args are ints, so the 64-bit tag travels as its low and high halves and
            // InnerOtherHandler rebuilds it.
            mOtherCountdownTimeMessageSender.sendMessage(InnerOtherHandler.MSG_ROOM_ENTER_COUNTDOWN, 0, VoiceChatRoomConfig.getLongLowInt(roundDelayCountdownTime), VoiceChatRoomConfig.getLongHighInt(roundDelayCountdownTime));
        }
    }

    /**
     * Example: an endTime 5000 ms after server time shows the opening scene now and posts the
     * style step 5000 ms later. An endTime of 0 or in the past skips the opening scene and posts
     * the style step at once. Earlier copies are removed first, so only one of each is pending.
     */
    private void startOpenScene(long endTime, boolean isFromRoomEntity, boolean animation, boolean afterGameOver) {
        if (TextUtils.isEmpty(mRoomId)) {
            return;
        }
        final long curServerTime = provideCurrentServerTimeMs();
        if (endTime >= curServerTime) {
            mGameProcedureMessageSender.removeMessages(InnerGameProcedureHandler.MSG_ROOM_OPEN_SCENE);
            // The after-game-over flag travels as the Integer payload that
            // processGameOpenSceneStart receives.
            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_ROOM_OPEN_SCENE, afterGameOver ? 1 : 0);
            mGameProcedureMessageSender.removeMessages(InnerGameProcedureHandler.MSG_ROOM_CHOOSE_STYLE);
            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_ROOM_CHOOSE_STYLE, mChooseStyle, isFromRoomEntity ? 1 : 0, animation ? 1 : 0, Math.max(0, endTime - curServerTime));
        } else {
            mGameProcedureMessageSender.removeMessages(InnerGameProcedureHandler.MSG_ROOM_CHOOSE_STYLE);
            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_ROOM_CHOOSE_STYLE, mChooseStyle, isFromRoomEntity ? 1 : 0, animation ? 1 : 0);
        }
    }

    /**
     * Reloads state from a newer entity of the same room without replacing handlers; an entity for
     * a different room id is ignored. Unlike init, it does not read isAutoStart or autoStartTime
     * here.
     */
    void refresh(VoiceChatRoomEntity room, int userId) {
        if (room == null) {
            return;
        }
        mLock.lock();
        try {
            if (TextUtils.equals(mRoomId, room.getRoomId())) {
                logAsrRecognitionResult = room.isEnableAsrResultLog();
                mPlayId = room.getPlayId();
                mGameStage = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong == room.getPlayMode() ? VoiceChatRoomConfig.parseGameStage(room.getStage()) : "waiting";// 确保阶段是最新的
                preMessage = null;
                preMsgTime = -1;
                mJoinRoomServerTimeMs = -1;
                mChooseStyle = room.getStyleEntity();
                // The broadcast happens before mGameModuleStatus is reset to NONE below, so a
                // subscriber reading the status inside onGameStage sees the old value.
                notifyStageChanged();
                mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                mCurrentGameModuleSubjectId = 0;
                mSkipNum = 0;
                mLastSkipTime = 0;
                membersNum = 0;
                roundBeginEndTime = room.getBeginEndTime();
                updateSubjectSkipInfo(room.getSongSubjectSkipEntity(), false);
                mLastSuspendCountdownSubjectId = 0;
                mLastSuspendCountdownSubjectRemainTimeMillis = 0;
                hasShownIntoMicHint = false;
                // Same scene replay as init, with isFromRoomEntity stored as true.
                startOpenScene(roundBeginEndTime, isFromRoomEntity = true, true, false);
                memberListChanged(room.getMembers(), userId);
                followUserIds.clear();
                grabUserIds.clear();
                recordFollowUserIds.clear();
                currentPlayGuideFollowNum = 0;
                currentPlayIndex = 0;
                this.enterRoomSource = room.getEnterRoomSource();
                this.seatPermission = room.getSeatPermission();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Applies skip and style data from a room status update. post is true, so a newer skip
     * schedules UI at once. No lock is taken here; onReceivedGuessSongStyleChanged takes its own.
     */
    void sync(VoiceChatRoomEntity room) {
        updateSubjectSkipInfo(room.getSongSubjectSkipEntity(), true);
        onReceivedGuessSongStyleChanged(null, room.getStyleEntity());

        if (room instanceof VoiceChatStatusSyncEntity) {
            VoiceChatStatusSyncEntity statusSyncEntity = (VoiceChatStatusSyncEntity) room;
            // A status-sync entity that asks for the seat tip triggers the offline-reconnect
            // callback on each subscriber, with the offline seat and play id.
            if (statusSyncEntity.displayOnSeatTip()) {
                for (GuessSongRoomModuleSubscriber subscriber : mSubscribers) {
                    subscriber.onSelfOfflineReconnectedAllowed(
                            statusSyncEntity.getRoomId(),
                            statusSyncEntity.getOfflineSeatNo(),
                            statusSyncEntity.getPlayId());
                }
            }
        }
    }

    /**
     * Returns to the waiting stage for the same room. Timers are cleared but handlers stay
     * installed, and mRoomId, config, isAutoStart and the subscribers are kept, so later messages
     * still schedule work.
     */
    void reset() {
        mLock.lock();
        try {
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mOtherCountdownTimeMessageSender.clear();
            preMsgTime = -1;
            mJoinRoomServerTimeMs = -1;
            mPlayId = null;
            mGameStage = "waiting";
            mChooseStyle = null;
            roundBeginEndTime = 0;
            isAllMemberPrepared = false;
            // Seats and leaders at -1 fail every seat check that needs a value above 0 until the
            // next member list arrives.
            mSeatNo = -1;
            mBlueLeaderSeatNo = -1;
            mRedLeaderSeatNo = -1;
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
            currentPlayIndex = 0;
            currentActorTeam = null;
            mIsInActorTeam = false;
            mCurrentGameModuleSubjectId = 0;
            mSkipNum = 0;
            mLastSkipTime = 0;
            membersNum = 0;
            mSubjectSkipEntity = null;
            mLastSuspendCountdownSubjectId = 0;
            mLastSuspendCountdownSubjectRemainTimeMillis = 0;
            hasShownIntoMicHint = false;
            // Broadcasts onSelfAnsweringStatusUpdated(false) only if the user was answering.
            updateSelfAnsweringStatus(false);
            followUserIds.clear();
            grabUserIds.clear();
            recordFollowUserIds.clear();
            currentPlayGuideFollowNum = 0;
            this.seatPermission = null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Tears down the room. Handlers are released and mRoomId is cleared, so startOpenScene and
     * startPrepareTips return at once until init runs again.
     */
    void release() {
        mLock.lock();
        try {
            logAsrRecognitionResult = false;
            mRoomId = null;
            config = null;
            preMsgTime = -1;
            mJoinRoomServerTimeMs = -1;
            mPlayId = null;
            // With a null stage, equality checks against waiting and playing are both false, so
            // the stage-gated process methods skip their work, except processGameOverCountdown,
            // which only skips the playing stage.
            mGameStage = null;
            mChooseStyle = null;
            roundBeginEndTime = 0;
            isAllMemberPrepared = false;
            mSeatNo = -1;
            mBlueLeaderSeatNo = -1;
            mRedLeaderSeatNo = -1;
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
            mCurrentGameModuleSubjectId = 0;
            mSkipNum = 0;
            mLastSkipTime = 0;
            membersNum = 0;
            mSubjectSkipEntity = null;
            mLastSuspendCountdownSubjectId = 0;
            mLastSuspendCountdownSubjectRemainTimeMillis = 0;
            hasShownIntoMicHint = false;
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.release();
            mGameProcedureMessageSender.release();
            mOtherCountdownTimeMessageSender.release();
            followUserIds.clear();
            grabUserIds.clear();
            recordFollowUserIds.clear();
            currentPlayGuideFollowNum = 0;
            enterRoomSource = null;
            seatPermission = null;
        } finally {
            mLock.unlock();
        }
    }

    boolean isGaming() {
        return TextUtils.equals("playing", mGameStage);
    }

    @Override
    public boolean isAutoStartGame() {
        return isAutoStart;
    }

    public String provideGameStage() {
        return mGameStage;
    }

    public String providePlayId() {
        return mPlayId;
    }

    /**
     * Example: id 0 gives null, and id 57 gives "57".
     */
    public String provideSubjectId() {
        int id = mCurrentGameModuleSubjectId;
        return id == 0 ? null : String.valueOf(id);
    }

    GuessSongStyleChooseEntity provideStyle() {
        return mChooseStyle;
    }

    /**
     * False while no config has arrived.
     */
    boolean isShowFinger() {
        GuessSongGameConfigEntity config = this.config;
        return config != null && config.isShowFinger();
    }

    boolean isShowOnMic() {
        GuessSongGameConfigEntity config = this.config;
        return config != null && config.isShowOnMic();
    }

    /**
     * True before a subject starts and while a result plays; the other states hide the guide.
     */
    boolean isShowFollowGuide() {
        return mGameModuleStatus == GUESS_SONG_MODULE_STATUS_NONE || mGameModuleStatus == GUESS_SONG_MODULE_STATUS_RESULT_PLAYING;
    }

    int provideDayGuideFollowNum() {
        GuessSongGameConfigEntity config = this.config;
        return config != null ? config.getDayGuideFollowNum() : Default;
    }

    /**
     * Example: a per-play limit of 2 with 1 shown returns true for a user not yet recorded. A null
     * config makes the limit Default 0, so the method returns false.
     */
    boolean isShowCurrentPlayGuideFollow(int userId) {
        GuessSongGameConfigEntity config = this.config;
        final int currentPlayGuideMax = config != null ? config.getPlayGuideFollowNum() : Default;
        return currentPlayGuideFollowNum < currentPlayGuideMax && recordFollowUserIds.get(userId, Default) == Default;
    }

    /**
     * Call after showing the guide. Each call increments the count, even for a user who is already
     * recorded.
     */
    void addCurrentPlayGuideFollowNum(int userId) {
        recordFollowUserIds.put(userId, userId);
        currentPlayGuideFollowNum = currentPlayGuideFollowNum + 1;
    }

    /**
     * Blue first, then red; -1 means no leader was found in the last member list or after reset.
     */
    int[] provideLeadersSeatNo() {
        return new int[]{mBlueLeaderSeatNo, mRedLeaderSeatNo,};
    }

    /**
     * Only clears the field; no subscriber is told until a later style message or sync arrives.
     */
    void cleanStyle() {
        mChooseStyle = null;
    }

    /**
     * While a subject is playing, marks the user as on the actor team so typed chat is matched and
     * isVoiceRecognitionIdentity passes. It then asks the inner subscriber to start recognition
     * with false, where answer messages pass true.
     */
    void preOpenVoiceRecognition() {
        if (mGameModuleStatus == GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING) {
            final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                mIsInActorTeam = true;
                subscriber.onRecognitionShouldStart(false);
            }
        }
    }

    /**
     * Works in two modes. With isVoiceRecognition and the user on the actor team, the text is
     * matched against the current subject's answers and a Runnable that publishes the match is
     * returned. Without isVoiceRecognition, every exact answer name in the text is masked and the
     * message is changed in place. Every other path returns null: forced text answers, no subject,
     * no answers or a null message body.
     */
    @Override
    protected Runnable filterMemberChatMessage(Resources resources, boolean isVoiceRecognition, MemberChatMessage message) {
        if (message.isGuessSongForceTextAnswerMessage()) {
            return null;
        }
        final GuessSongSubjectDetailEntity subject = mCurrentSubject;
        if (subject == null) {
            return null;
        }
        final GuessSongSubjectAnswerEntity[] answers = subject.getAnswers();
        if (answers == null || answers.length == 0) {
            return null;
        }
        final CharSequence originSequence = message.getMessage();
        if (originSequence == null) {
            return null;
        }
        String originMessage = originSequence.toString();
        if (isVoiceRecognition) {

            // Users not on the actor team fall through to the final null, so their typed text is
            // neither matched nor masked.
            if (mIsInActorTeam) {
                // sizeAnswer counts answers, not text variants; the Runnable compares it with text
                // hits only.
                int sizeAnswer = answers.length;
                ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> textAnswerList = new ArrayList<>();
                ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyinAnswerList = new ArrayList<>();
                // Each answer is tested in turn: the first text variant contained in the message
                // counts, and pinyin is tried only for an answer with no text hit.
                for (GuessSongSubjectAnswerEntity answer : answers) {
                    boolean checkPinyin = true;
                    final GuessSongSubjectAnswerEntity.TextAnswerEntity[] textAnswers = answer.getTextAnswers();
                    if (textAnswers != null && textAnswers.length != 0) {
                        for (GuessSongSubjectAnswerEntity.TextAnswerEntity answerEntity : textAnswers) {
                            if (answerEntity == null) {
                                continue;
                            }
                            String validateText = answerEntity.getName();
                            if (!originMessage.contains(validateText)) {
                                continue;
                            }

                            checkPinyin = false;
                            textAnswerList.add(answerEntity);
                            break;
                        }
                    }
                    if (checkPinyin) {
                        final GuessSongGameConfigEntity config = this.config;
                        // Pinyin is tried only when the server config enables it.
                        if (config != null && config.isMatchPinyinEnable()) {
                            boolean checkRemote = true;
                            final String[][][] pinyinAnswers = answer.getPinyinAnswers();
                            if (pinyinAnswers != null && pinyinAnswers.length != 0) {
                                // Only the first pinyin reading of the answer is used; each row in
                                // it holds the accepted spellings for one syllable.
                                final String[][] pinyins = pinyinAnswers[0];
                                if (pinyins != null && pinyins.length > 0) {
                                    // First try: the typed text is lower-cased with an English
                                    // locale and split on single spaces, so typed pinyin such as
                                    // "ni hao" yields two tokens.
                                    final String[] answerChars = originMessage.toLowerCase(Locale.ENGLISH).split(" ");
                                    if (answerChars != null && answerChars.length > 0) {
                                        // When contains returns a non-null index table, entry i
                                        // supplies the spelling chosen for syllable i. Any
                                        // exception, such as an index past the row, discards the
                                        // whole pinyin match for this answer.
                                        final int[][] array = CollectionUtils.contains(answerChars, pinyins);
                                        if (array != null) {
                                            checkRemote = false;
                                            JSONArray jsonArray = new JSONArray();
                                            for (int i = 0; i < array.length; i++) {
                                                try {
                                                    final int[] indexes = array[i];
                                                    // indexes[1] picks the spelling within row i for the
                                                    // space-split match.
                                                    jsonArray.put(pinyins[i][indexes[1]]);
                                                } catch (Exception e) {
                                                    jsonArray = null;
                                                    break;
                                                }
                                            }
                                            if (jsonArray != null) {
                                                pinyinAnswerList.add(new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(jsonArray));
                                            }
                                        }
                                    }
                                    // 按空格拆分未匹配时，转换为拼音再匹配
                                    if (checkRemote) {
                                        // Second try: LangManager converts the text to
                                        // per-character pinyin, and the match then uses indexes[2]
                                        // to pick the spelling.
                                        final String[][] formatPinyin = LangManager.instance().formatPinyin(originMessage);
                                        if (formatPinyin != null && formatPinyin.length > 0) {
                                            final int[][] array = CollectionUtils.contains(formatPinyin, pinyins);
                                            if (array != null) {
                                                JSONArray jsonArray = new JSONArray();
                                                for (int i = 0; i < array.length; i++) {
                                                    try {
                                                        final int[] indexes = array[i];
                                                        jsonArray.put(pinyins[i][indexes[2]]);
                                                    } catch (Exception e) {
                                                        jsonArray = null;
                                                        break;
                                                    }
                                                }
                                                if (jsonArray != null) {
                                                    pinyinAnswerList.add(new GuessSongSubjectAnswerEntity.PinyinAnswerEntity(jsonArray));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Text and pinyin hits are added together. Zero hits logs the input, when logging
                // is enabled, and publishes nothing.
                final int answersRightSize = textAnswerList.size() + pinyinAnswerList.size();
                final String textInput = originSequence.toString();
                if (answersRightSize == 0) {
                    logNotAnsweredTextInput(textInput, subject, message);
                    return null;
                }
                // The answer time comes from the server-adjusted clock at match time and is stored
                // on the message before the Runnable runs.
                long textAnswerTime = TimeFormat.getServerTimeMillisByLocal();
                message.setTextAnswerTime(textAnswerTime);
                // Room, play and subject are captured now; the Runnable below compares them with
                // the values current when it runs.
                String roomId = mRoomId;
                String playId = mPlayId;
                // The answerer id is always -1 on this path; the seat number is sent instead.
                int answererId = -1;
                final GuessSongSubjectDetailEntity currentSubject = mCurrentSubject;

                // If the room, play or subject id has changed by the time this runs, the match is
                // dropped silently. Otherwise each subscriber gets the answer with the seat number
                // current at run time and the source "text".
                return () -> {
                    String newRoomId = mRoomId;
                    String newPlayId = mPlayId;
                    int newSeatNo = mSeatNo;
                    GuessSongSubjectDetailEntity newSubject = mCurrentSubject;
                    if (newSubject == null || !TextUtils.equals(roomId, newRoomId)
                            || !TextUtils.equals(playId, newPlayId)
                            || newSubject.getSubjectId() != currentSubject.getSubjectId()) {
                        return;
                    }
                    for (GuessSongRoomModuleSubscriber subscriber : mSubscribers) {
                        if (subscriber == null) {
                            continue;
                        }
                        subscriber.onSubjectAnswered(newRoomId, newPlayId, newSeatNo, newSubject.getSubjectId(), answererId,
                                textAnswerList, pinyinAnswerList, textAnswerTime, textInput, "text");
                    }
                    // Example: a subject with 2 answers whose names were both found as text closes
                    // recognition. A pinyin hit does not count toward this comparison.
                    if (sizeAnswer == textAnswerList.size()) {
                        final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
                        if (subscriber != null) {
                            subscriber.onRecognitionShouldClose();
                        }
                    }
                };
            }

        } else {
            // Masking: each found name becomes colorStart, then one blank character per name
            // character, then colorEnd. Example: "Hello" becomes colorStart plus 5 blanks plus
            // colorEnd. replace swaps every occurrence.
            final String colorStart = resources.getString(R.string.guess_word_expode_character_color_start);
            final String colorEnd = resources.getString(R.string.guess_word_expode_character_color_end);
            final String blankCharacter = resources.getString(R.string.guess_word_expode_character);
            for (GuessSongSubjectAnswerEntity answer : answers) {
                final GuessSongSubjectAnswerEntity.TextAnswerEntity[] textAnswers = answer.getTextAnswers();
                if (textAnswers != null && textAnswers.length != 0) {
                    for (GuessSongSubjectAnswerEntity.TextAnswerEntity answerEntity : textAnswers) {
                        if (answerEntity == null) {
                            continue;
                        }
                        String validateText = answerEntity.getName();
                        if (!originMessage.contains(validateText)) {
                            continue;
                        }
                        StringBuilder builder = new StringBuilder(colorStart);
                        for (int i = 0; i < validateText.length(); i++) {
                            builder.append(blankCharacter);
                        }
                        builder.append(colorEnd);
                        originMessage = originMessage.replace(validateText, builder.toString());
                    }
                }
            }
            // The message is changed in place and null is returned, so nothing is published for
            // masked chat.
            message.setMessage(originMessage);
        }
        return null;
    }

    void markHasShownIntoMicHint() {
        hasShownIntoMicHint = true;
    }

    boolean hasShownIntoMicHint() {
        return hasShownIntoMicHint;
    }

    /**
     * Forwards another player's early text-answer notice to each subscriber without touching game
     * state or taking mLock.
     */
    void onReceivedReceivedGuessSongChatAnswerPreNotifyMessage(final GuessSongChatAnswerPreNotifyMessage message) {
        final int userId = message.getAnswererId();
        final long textAnswerTime = message.getTextAnswerTime();
        final boolean isPinyin = message.isPinyin();
        final JSONArray textAnswerContent = message.getTextAnswerContent();
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = this.mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onChatAnswerPreNotify(userId, textAnswerTime, isPinyin, textAnswerContent);
        }
    }

    /**
     * Only a changed time triggers a refresh; a repeat of the same time leaves the running
     * countdown alone.
     */
    void onReceivedGuessSongAutoStartMessage(VoiceChatAutoStartMessage message) {
        final long newAutoStartTime = message.getAutoStartTime();
        if (this.autoStartTime != newAutoStartTime) {
            this.autoStartTime = newAutoStartTime;
            refreshAutoStartTimeCountDown();
        }
    }

    /**
     * A style is accepted when none is stored or when the new style's update time is later.
     * Example: stored time 100 and new time 200 replaces it, while equal times are ignored. A
     * message takes precedence over chooseEntity.
     */
    void onReceivedGuessSongStyleChanged(final GuessSongRoomStyleChangedMessage message, final GuessSongStyleChooseEntity chooseEntity) {
        mLock.lock();
        try {
            GuessSongStyleChooseEntity newStyle = message != null ? message.getStyleEntity() : chooseEntity;
            if (mChooseStyle == null || (newStyle != null && mChooseStyle.getStyleUpdateTime() < newStyle.getStyleUpdateTime())) {
                mChooseStyle = message != null ? message.getStyleEntity() : chooseEntity;
                // The scene restarts without animation, so processGameChooseStyle does not restart
                // the prepare tips.
                startOpenScene(roundBeginEndTime, isFromRoomEntity = false, false, false);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Handles a subject push. After validation by send time it cancels every pending timer, closes
     * recognition, clears the actor team and moves the stage to playing. It then schedules the new
     * subject according to the change reason. With ignoreSuspend, the current subject id is set at
     * once instead of waiting for the alarm step.
     */
    void onReceivedGuessSongSubjectChanged(final GuessSongRoomSubjectChangedMessage message, boolean ignoreSuspend) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                return;
            }
            // Logs the previous subject's recognition result before mCurrentSubject and
            // preRecognitionContent are replaced below.
            logAsrRecognitionResult();
            preMessage = message;
            currentPlayIndex = message.getIndex();
            // Zeroing tags makes any tick already queued fail its check, and clear removes the
            // pending messages themselves.
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mOtherCountdownTimeMessageSender.clear();
            // Once a subject arrives the auto-start countdown ends; refreshAutoStartTimeCountDown
            // then removes its tick and broadcasts -1.
            if (isAutoStart && autoStartTime > 0) {
                autoStartTime = 0;
                refreshAutoStartTimeCountDown();
            }
            currentActorTeam = null;
            mIsInActorTeam = false;
            updateSelfAnsweringStatus(false);
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onRecognitionShouldClose();//关闭之前的识别
                subscriber.onExtraUpdated(message.getWatchUserUpdateTime(), message.getMemberNum(), message.getLockSeats(), message.getLockSeatUpdateTime());//更新房间附加信息
                onReceivedReduceLocalAudioVolume(false);//如果存在做的缩小的音量，正常恢复
            }
            // playId comes from the message; mPlayId is updated from it only for reason 0.
            final String playId = message.getPlayId();
            mPreSubject = mCurrentSubject;
            mCurrentSubject = message.getSubject();
            preRecognitionContent = null;

            // The robot tip is dismissed while the stage is still waiting, because
            // onGameRoomRobotTipDismiss does nothing otherwise.
            if (!"playing".equals(mGameStage)) {
                onGameRoomRobotTipDismiss();
                mGameStage = "playing";
                notifyStageChanged();
            }
            // One server-time snapshot drives every delay below and also serves as the calibration
            // tag for every countdown started here.
            long serverTimeMillis = provideCurrentServerTimeMs();
            long subjectShowStartTimeMs = message.getSubjectShowStartTimeMs();//题目准备开始时间戳（服务器端推送）
            switch (message.getSubjectChangeReason()) {
                // Reason 0 starts a round. The play id is taken from the message, the suspend cap
                // is cleared, and the round-preparing, round-start, alarm, show, grab and timeout
                // steps are scheduled.
                case 0: {
                    mPlayId = playId;
                    mLastSuspendCountdownSubjectId = 0;
                    mLastSuspendCountdownSubjectRemainTimeMillis = 0;
                    mCurrentGameModuleSubjectId = message.getSubject().getSubjectId();
                    long subjectAlertTimeMs = message.getSubjectAlertTimeMs();//题目开始提醒展示的时间戳（服务器端推送）
                    // The alert timestamp rides as the Long that processGamePreparing passes to
                    // subscribers.
                    mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_ROUND_PREPARING, subjectAlertTimeMs);
                    GuessSongRoundStartParam param = new GuessSongRoundStartParam(playId, message.getIndex(), message.getTotal(), message.getRedScore(), message.getBlueScore(), message.getSubject());
                    // Example: a show start 3000 ms ahead gives a round-start delay of 3000; a
                    // show start already passed gives 0.
                    long delay = subjectShowStartTimeMs - serverTimeMillis;
                    long giveInfoDelay = Math.max(0, delay);
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_ROUND_START, param, giveInfoDelay);
                    // Skip UI for a new round waits for the same delay as the round start.
                    parseSubjectSkip(message.getLastSkipTime(), message.getSkipNum(), message.getSubject().getSubjectId(), message.getPlayId(), giveInfoDelay, true);
                    long remain = subjectAlertTimeMs - serverTimeMillis;
                    // Alarm payload order is category, index, total, delay and subject id,
                    // matching the five casts in the handler.
                    recycleSubjectAlarmObjectArray[0] = message.getSubject().getCategory();
                    recycleSubjectAlarmObjectArray[1] = message.getIndex();
                    recycleSubjectAlarmObjectArray[2] = message.getTotal();
                    recycleSubjectAlarmObjectArray[3] = giveInfoDelay;
                    recycleSubjectAlarmObjectArray[4] = message.getSubject().getSubjectId();
                    // With time left before the show, the alarm step fires at the alert time and
                    // the forced show tick sets SUBJECT_PLAYING when the show begins. With none
                    // left, playing is set here.
                    if (giveInfoDelay > 0) {
                        mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_ALARM_START, recycleSubjectAlarmObjectArray, Math.max(0, remain));
                    } else {
                        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING;
                    }
                    long showTime = message.getSubjectShowEndTimeMs();
                    // Slot 1 gets this snapshot; the value 1 at index 2 of the tip array is the
                    // forceShow flag.
                    countdownTimeCalibrationTags[1] = serverTimeMillis;
                    recycleSubjectTipObjectArray[0] = showTime;
                    recycleSubjectTipObjectArray[1] = message.getSubject().getTips();
                    recycleSubjectTipObjectArray[2] = 1;
                    mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_SHOW_START_COUNTDOWN, recycleSubjectTipObjectArray, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, delay));
                    long grabStartTime = message.getSubjectGrabStartTimeMs();
                    countdownTimeCalibrationTags[2] = serverTimeMillis;
                    // The grab countdown also starts at the show start and counts down to the grab
                    // start time.
                    mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_BEFORE_GRAB_COUNTDOWN, grabStartTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, delay));
                    // Example: a show end 20,000 ms ahead schedules the next-message timeout at
                    // 23,000 ms and the subject timeout at 20,000 ms.
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_NEXT_MSG_TIMEOUT, showTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, showTime + 3000L - serverTimeMillis));//题目展示结束3秒后仍无新消息时的超时处理
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_TIMEOUT, showTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, showTime - serverTimeMillis));//题目展示结束时的超时处理
                    break;
                }
                // Reasons 2, 3, 4, 6 and 7 share one path: the last subject's result is shown
                // while the next subject is scheduled from its show start.
                case 2:
                case 3:
                case 4:
                case 6:
                case 7: {
                    // Follow counting for reason 2 with a single last subject. If the user did not
                    // grab the previous round, the grabber is counted when the user scored;
                    // otherwise every other scorer is counted. A second count for the same user
                    // shows the guide. Example: grabber 42 gets count 1 the first time and the
                    // guide the second time.
                    if (message.getSubjectChangeReason() == 2) {
                        GuessSongSubjectEntity subjectEntity = message.getLastSubject();
                        if (subjectEntity != null && subjectEntity.isSingleSubject()) {
                            final GuessSongScoreChangeEntity[] changeScores = message.getChangeScores();
                            if (changeScores != null && changeScores.length > 0) {
                                // The grab being judged belongs to the previous round, one index
                                // below the message's index.
                                final int lastIndex = message.getIndex() - 1;
                                final int grabUserId = grabUserIds.get(lastIndex, Default);
                                if (mUserId != grabUserId) {
                                    for (GuessSongScoreChangeEntity scoreEntity : changeScores) {
                                        if (scoreEntity == null) {
                                            continue;
                                        }
                                        final int userId = scoreEntity.getUserId();
                                        if (scoreEntity.getScore() > 0 && userId == mUserId) {
                                            final int value = followUserIds.get(grabUserId, Default);
                                            if (value > 0) {
                                                followUserIds.delete(grabUserId);
                                                onReceivedShowGuessSongFollowGuide(grabUserId);
                                            } else {
                                                followUserIds.put(grabUserId, value + 1);
                                            }
                                            // Only the user's own score entry matters on this
                                            // side, so the loop stops at it.
                                            break;
                                        }
                                    }
                                } else {
                                    for (GuessSongScoreChangeEntity scoreEntity : changeScores) {
                                        if (scoreEntity == null) {
                                            continue;
                                        }
                                        final int userId = scoreEntity.getUserId();
                                        if (scoreEntity.getScore() > 0 && userId != mUserId) {
                                            final int value = followUserIds.get(userId, Default);
                                            if (value > 0) {
                                                followUserIds.delete(userId);
                                                onReceivedShowGuessSongFollowGuide(userId);
                                            } else {
                                                followUserIds.put(userId, value + 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Status stays paused until one of the branches below or a scheduled step
                    // moves it.
                    mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PAUSE;
                    long delay = subjectShowStartTimeMs - serverTimeMillis;
                    GuessSongSubjectChangedParam changedParam = new GuessSongSubjectChangedParam(playId, message.getIndex(), message.getTotal(), message.getSubject(), false);
                    // Subscribers see the new subject at its show start; the change is flagged
                    // false here.
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_CHANGED, changedParam, Math.max(0, delay));//通知题目发生变化
                    // Example: the last subject's answer end 6000 ms ahead gives a 6000 ms result.
                    // An end already passed gives 0 and takes the sync branch.
                    long resultRemainMillis = Math.max(0, message.getLastSubject().getAnswerEndTime() - serverTimeMillis);
                    if (resultRemainMillis > 0) {
                        // With ignoreSuspend, skip matching follows the last subject while its
                        // result is on screen.
                        if (ignoreSuspend) {
                            mCurrentGameModuleSubjectId = message.getLastSubject().getSubjectId();
                        }
                        SparseIntArray notAnswered = null;
                        if (mPreSubject != null) {
                            notAnswered = mPreSubject.getNotAnswered();
                        }
                        GuessSongSubjectResultParam resultParam = new GuessSongSubjectResultParam(playId, message.getIndex() - 1, message.getTotal(), message.getRedScore(), message.getBlueScore(), message.getStateCombustion(), message.getOvertake(), message.getContinuous(), message.getChangeScores(), message.getLastSubject(), message.getSubjectChangeReason(), resultRemainMillis, notAnswered);
                        countdownTimeCalibrationTags[4] = serverTimeMillis;
                        // With delay 0 the result screen appears now; the tick chain then counts
                        // to the last subject's answer end.
                        mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_RESULT_COUNTDOWN, resultParam, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), 0);//展示结算
                        // Status moves to RESULT_PLAYING at the last subject's answer start, or at
                        // once if that time has passed.
                        mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_RESULT, Math.max(0, message.getLastSubject().getAnswerStartTime() - serverTimeMillis));
                        if (subscriber != null) {
                            // The inner subscriber gets the score changes as the result screen
                            // opens.
                            subscriber.onAnswererScoreChanged(message.getChangeScores());
                        }
                    } else {
                        // The result is already over. Before the new show starts, the status is
                        // RESULT_PAUSE keyed to the last subject; after it starts, the status is
                        // SUBJECT_PLAYING keyed to the new one. Scores are then synced without a
                        // result screen.
                        if (serverTimeMillis < subjectShowStartTimeMs) {
                            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_RESULT_PAUSE;
                            mCurrentGameModuleSubjectId = message.getLastSubject().getSubjectId();
                        } else {
                            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING;
                            mCurrentGameModuleSubjectId = message.getSubject().getSubjectId();
                        }
                        final GuessSongSyncParam syncParam = new GuessSongSyncParam(
                                playId,
                                message.getIndex(),
                                message.getTotal(),
                                message.getRedScore(),
                                message.getBlueScore(),
                                message.getStateCombustion(),
                                message.getOvertake(),
                                message.getContinuous()
                        );
                        mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam);
                    }

                    long grabDelay = Math.max(0, delay);
                    // When ignoreSuspend is set and the show has already begun, status goes
                    // straight to playing with no alarm; otherwise the alarm step fires at the
                    // alert time.
                    if (ignoreSuspend && grabDelay <= 0) {
                        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING;
                        mCurrentGameModuleSubjectId = message.getSubject().getSubjectId();
                    } else {
                        long subjectAlertTimeMs = message.getSubjectAlertTimeMs();//题目开始提醒展示的时间戳（服务器端推送）
                        recycleSubjectAlarmObjectArray[0] = message.getSubject().getCategory();
                        recycleSubjectAlarmObjectArray[1] = message.getIndex();
                        recycleSubjectAlarmObjectArray[2] = message.getTotal();
                        recycleSubjectAlarmObjectArray[3] = grabDelay;
                        recycleSubjectAlarmObjectArray[4] = message.getSubject().getSubjectId();
                        mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_ALARM_START, recycleSubjectAlarmObjectArray, Math.max(0, subjectAlertTimeMs - serverTimeMillis));
                    }
                    // Skips are matched against the last subject's id here.
                    parseSubjectSkip(message.getLastSkipTime(), message.getSkipNum(), message.getLastSubject().getSubjectId(), message.getPlayId(), grabDelay, true);//切换题目
                    long tShowTime = message.getSubjectShowEndTimeMs();
                    countdownTimeCalibrationTags[1] = serverTimeMillis;
                    recycleSubjectTipObjectArray[0] = tShowTime;
                    recycleSubjectTipObjectArray[1] = message.getSubject().getTips();
                    recycleSubjectTipObjectArray[2] = 1;
                    // The forced show tick (flag 1) and the grab countdown both wait for the new
                    // show start.
                    mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_SHOW_START_COUNTDOWN, recycleSubjectTipObjectArray, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, subjectShowStartTimeMs - serverTimeMillis));
                    long gStartTime = message.getSubjectGrabStartTimeMs();
                    countdownTimeCalibrationTags[2] = serverTimeMillis;
                    mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_BEFORE_GRAB_COUNTDOWN, gStartTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, subjectShowStartTimeMs - serverTimeMillis));
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_NEXT_MSG_TIMEOUT, tShowTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, tShowTime + 3000L - serverTimeMillis));//题目展示结束3秒后仍无新消息时的超时处理
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_TIMEOUT, tShowTime, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, tShowTime - serverTimeMillis));//题目展示结束时的超时处理

                    break;
                }
                // Reason 1 replaces the subject while play continues. Status is SUBJECT_PLAYING
                // and the change is flagged true for subscribers. Because processedIn is false,
                // the skip check needs the current subject id to match.
                case 1: {
                    mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING;
                    if (ignoreSuspend) {
                        mCurrentGameModuleSubjectId = message.getSubject().getSubjectId();
                    }
                    GuessSongSubjectChangedParam changedParam = new GuessSongSubjectChangedParam(playId, message.getIndex(), message.getTotal(), message.getSubject(), true);
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_CHANGED, changedParam, Math.max(0, subjectShowStartTimeMs - serverTimeMillis));//通知题目发生变化

                    parseSubjectSkip(message.getLastSkipTime(), message.getSkipNum(), message.getSubject().getSubjectId(), message.getPlayId(), 0, false);
                    long tShowTime3 = message.getSubjectShowEndTimeMs();
                    GuessSongSubjectResultParam resultParam;
                    long showRemainMillis = tShowTime3 - serverTimeMillis;
                    // Same test as showRemainMillis > 0; with show time left, the result screen is
                    // shown now.
                    if (Math.max(0, showRemainMillis) > 0) {
                        SparseIntArray notAnswered = null;
                        if (mPreSubject != null) {
                            notAnswered = mPreSubject.getNotAnswered();
                        }
                        // Where the other cases pass remaining millis, this passes the server
                        // snapshot when the user joined no later than the message was sent, and 0
                        // otherwise.
                        resultParam = new GuessSongSubjectResultParam(playId, message.getIndex(), message.getTotal(), message.getRedScore(), message.getBlueScore(), message.getStateCombustion(), message.getOvertake(), message.getContinuous(), message.getChangeScores(), message.getLastSubject(), message.getSubjectChangeReason(), mJoinRoomServerTimeMs <= message.getSendTime() ? serverTimeMillis : 0, notAnswered);
                        countdownTimeCalibrationTags[4] = serverTimeMillis;
                        mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_RESULT_COUNTDOWN, resultParam, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), 0);

                        if (subscriber != null) {
                            subscriber.onAnswererScoreChanged(message.getChangeScores());
                        }
                    } else {
                        // No show time left: status goes to RESULT_PAUSE and scores are only
                        // synced.
                        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_RESULT_PAUSE;
                        final GuessSongSyncParam syncParam = new GuessSongSyncParam(
                                playId,
                                message.getIndex(),
                                message.getTotal(),
                                message.getRedScore(),
                                message.getBlueScore(),
                                message.getStateCombustion(),
                                message.getOvertake(),
                                message.getContinuous()
                        );
                        mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam);
                    }
                    countdownTimeCalibrationTags[1] = serverTimeMillis;
                    recycleSubjectTipObjectArray[0] = tShowTime3;
                    recycleSubjectTipObjectArray[1] = message.getSubject().getTips();
                    // 0 means the show tick does not force a status change when it starts.
                    recycleSubjectTipObjectArray[2] = 0;
                    mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_SHOW_START_COUNTDOWN, recycleSubjectTipObjectArray, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, subjectShowStartTimeMs - serverTimeMillis));//展示题目，播放语音
                    // 抢题
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_GRAB_START, Math.max(0, message.getSubjectGrabStartTimeMs() - serverTimeMillis));
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_NEXT_MSG_TIMEOUT, tShowTime3, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, tShowTime3 + 3000L - serverTimeMillis));//题目展示结束3秒后仍无新消息时的超时处理
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_TIMEOUT, tShowTime3, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, showRemainMillis));//题目展示结束时的超时处理

                    break;
                }
                default:
                    // An unknown reason schedules nothing, though the timers were already cleared
                    // above and resources are still cached below.
                    Log.e(GuessSongGameModule.class.getSimpleName(), "题目消息变更原因异常 " + message.getSubjectChangeReason());
            }

            // The inner subscriber pre-caches the message's resource list after scheduling, for
            // every reason including unknown ones.
            if (subscriber != null) {
                subscriber.onStartCache(message.getResources());
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Handles a grab. The answering team and grabber come from the message, every timer is
     * replaced, recognition starts with true and the show freezes at its remaining time. With
     * ignoreAnswer, the subject change and a score sync are posted at once and the frozen time is
     * measured from the send time.
     */
    void onReceivedGuessSongSubjectAnswer(GuessSongRoomSubjectAnswerMessage message, boolean ignoreAnswer) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                return;
            }
            // Paused status lasts until the answer timeout or a later message.
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PAUSE;
            // 设置当前消息
            preMessage = message;
            // Round index for analytics and for the grab record below.
            currentPlayIndex = message.getIndex();
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mOtherCountdownTimeMessageSender.clear();
            if (isAutoStart && autoStartTime > 0) {
                autoStartTime = 0;
                refreshAutoStartTimeCountDown();
            }
            if (!"playing".equals(mGameStage)) {
                onGameRoomRobotTipDismiss();
                mGameStage = "playing";
                notifyStageChanged();
            }
            currentActorTeam = message.getActor();
            // Records who grabbed this round, so the next subject message can apply the follow
            // rule at index minus one.
            grabUserIds.put(message.getIndex(), message.getActorUserId());
            // Membership comes from the user's seat and the acting team; updatePlayerSeat
            // recomputes it when the seat changes.
            mIsInActorTeam = VoiceChatRoomConfig.isSameTeam(mSeatNo, currentActorTeam);
            InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                // Recognition starts for every user, before membership is used.
                subscriber.onRecognitionShouldStart(true);
                subscriber.onExtraUpdated(message.getWatchUserUpdateTime(), message.getMemberNum(), message.getLockSeats(), message.getLockSeatUpdateTime());
            }

            final long serverTimeMillis = provideCurrentServerTimeMs();
            if (ignoreAnswer) {
                mCurrentGameModuleSubjectId = message.getSubject().getSubjectId();
                GuessSongSubjectChangedParam param = new GuessSongSubjectChangedParam(message.getPlayId(), message.getIndex(), message.getTotal(), message.getSubject(), false);
                mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SUBJECT_CHANGED, param);
                final GuessSongSyncParam syncParam = new GuessSongSyncParam(
                        message.getPlayId(),
                        message.getIndex(),
                        message.getTotal(),
                        message.getRedScore(),
                        message.getBlueScore(),
                        message.getStateCombustion(),
                        message.getOvertake(),
                        message.getContinuous()
                );
                mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam);
            }

            long tShowTime = message.getSubjectShowEndTimeMs();
            if (ignoreAnswer) {
                // Example: a show end of 50,000 and a send time of 40,000 freeze the show at
                // 10,000 ms. In the live case the remainder is measured from now instead.
                recycleSubjectSuspendObjectArray[0] = Math.max(tShowTime - message.getSendTime(), 0);
                recycleSubjectSuspendObjectArray[3] = message.getSendTime();
            } else {
                recycleSubjectSuspendObjectArray[0] = Math.max(tShowTime - serverTimeMillis, 0);
                recycleSubjectSuspendObjectArray[3] = serverTimeMillis;
            }
            recycleSubjectSuspendObjectArray[1] = message.getSubject().getTips();
            recycleSubjectSuspendObjectArray[2] = message.getSubject().getSubjectId();
            // MSG_SUBJECT_SUSPEND also stores the subject id and remaining time as the cap the
            // show countdown applies when it resumes.
            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SUBJECT_SUSPEND, recycleSubjectSuspendObjectArray);//展示题目，不播放音频

            long answerDelay = message.getAnswerStartTimeMs();
            long answerEnd = message.getAnswerEndTimeMs();
            long answerRemain = answerEnd - serverTimeMillis;

            // The answer countdown starts at the answer start only if the answer end is still
            // ahead; otherwise only the timeouts below are scheduled.
            if (answerRemain > 0) {
                GuessSongSubjectAnswerParam param = new GuessSongSubjectAnswerParam(message.getPlayId(), message.getIndex(), message.getTotal(), message.getActor(), message.getActorSeatNo(), message.getActorUserId(), answerDelay, answerEnd, message.getRandomGrabUsers());
                countdownTimeCalibrationTags[3] = serverTimeMillis;
                //开启识别
                mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_ANSWER_START_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), Math.max(0, answerDelay - serverTimeMillis));
                // Skip UI for this subject is held until answering begins.
                parseSubjectSkip(message.getLastSkipTime(), message.getSkipNum(), message.getSubject().getSubjectId(), message.getPlayId(), Math.max(0, answerDelay - serverTimeMillis), true);//答题
            }

            // Example: an answer end 8000 ms ahead schedules the answer timeout at 8000 ms and the
            // next-message timeout at 12,000 ms.
            long simpleDelay = answerEnd + 4000L - serverTimeMillis;
            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_ANSWER_NEXT_MSG_TIMEOUT, Math.max(0, simpleDelay));
            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_ANSWER_TIMEOUT, Math.max(0, answerRemain));

            if (subscriber != null) {
                subscriber.onStartCache(message.getResources());
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Handles game over. After validation by send time it stops recognition, clears per-play
     * follow and grab data, and clears the countdown and procedure queues. It then either
     * schedules the result, round-finish and game-over steps, or jumps straight to game over or
     * the opening scene. The other-countdown queue and its tags are left running.
     */
    void onReceivedGameOverMessage(GuessSongRoomGameOverMessage message, boolean viewOrient) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                return;
            }
            logAsrRecognitionResult();
            boolean messageIsNew;
            // With viewOrient false the message is always treated as new. With true, it is new
            // when there is no earlier message or the earlier one has the same room id.
            if (!viewOrient) {
                messageIsNew = true;
                preMessage = message;
            } else {
                AbsRoomMessage currentMessage = preMessage;
                messageIsNew = currentMessage == null || TextUtils.equals(currentMessage.getRoomId(), message.getRoomId());
                preMessage = messageIsNew ? message : preMessage;
            }
            currentPlayIndex = message.getIndex();
            currentActorTeam = null;
            mIsInActorTeam = false;
            updateSelfAnsweringStatus(false);
            followUserIds.clear();
            grabUserIds.clear();
            Arrays.fill(countdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PAUSE;
            final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onRecognitionShouldClose();//关闭识别
                onReceivedReduceLocalAudioVolume(false);//如果存在做的缩小的音量，正常恢复
            }
            // Reasons 3 and 4 end the game at once with a win flag, instead of the scheduled
            // result screens.
            boolean needFinishGame = message.getGameOverReason() == 3 || message.getGameOverReason() == 4;
            // The full sequence runs only for a new message with another reason, received by a
            // user who joined no later than the rank time.
            if (messageIsNew && !needFinishGame && mJoinRoomServerTimeMs <= message.getShowRankTime()) {
                final String playId = message.getPlayId();
                final long serverTimeMillis = provideCurrentServerTimeMs();
                final long endDelayMillis = message.getReturnEndTimeMs();
                final long startDelayMillis = message.getBeginEndTimeMs();
                final long showDelayMillis = message.getShowRankTime();
                // Example: a rank time 4000 ms ahead gives a game-over delay of 4000; a past rank
                // time gives 0.
                final long serverTimeMillis2 = showDelayMillis - serverTimeMillis;
                final long giveInfoDelay = Math.max(0, serverTimeMillis2);
                final GuessSongSubjectResultParam param;
                switch (message.getGameOverReason()) {
                    // Reason 0: if the last subject's answer window is still open, its result
                    // plays and the inner subscriber learns the scores, the room extras and that
                    // the game finished. Otherwise scores sync and the game finishes at once.
                    case 0: {
                        GuessSongSubjectEntity subjectEntity = message.getLastSubject();
                        long diff = (subjectEntity == null ? 0 : subjectEntity.getAnswerEndTime()) - serverTimeMillis;
                        long answerDelay = Math.max(0, diff);
                        if (answerDelay > 0) {
                            // Result steps check for the playing stage, so a user still in waiting
                            // is switched to playing first.
                            if (!"playing".equals(mGameStage)) {
                                onGameRoomRobotTipDismiss();
                                mGameStage = "playing";
                                notifyStageChanged();
                            }
                            //如果有下发的结果，则展示，否则直接直接关闭
                            SparseIntArray notAnswered = null;
                            if (mPreSubject != null) {
                                notAnswered = mPreSubject.getNotAnswered();
                            }
                            param = new GuessSongSubjectResultParam(playId, message.getIndex(), message.getTotal(), message.getRedScore(), message.getBlueScore(), message.getStateCombustion(), message.getOvertake(), message.getContinuous(), message.getChangeScores(), message.getLastSubject(), message.getSubjectChangeReason(), answerDelay, notAnswered);
                            countdownTimeCalibrationTags[4] = serverTimeMillis;
                            mGameCountdownTimeMessageSender.sendMessageDelayed(InnerCountdownTimeHandler.MSG_SUBJECT_RESULT_COUNTDOWN, param, VoiceChatRoomConfig.getLongLowInt(serverTimeMillis), VoiceChatRoomConfig.getLongHighInt(serverTimeMillis), 0);//展示结算
                            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_RESULT, Math.max(0, message.getLastSubject().getAnswerStartTime() - serverTimeMillis));
                            final InnerModuleSubscriber finishSubscriber = mInnerModuleSubscriber;
                            if (finishSubscriber != null) {
                                finishSubscriber.onAnswererScoreChanged(message.getChangeScores());
                                finishSubscriber.onExtraUpdated(message.getWatchUserUpdateTime(), message.getMemberNum(), message.getLockSeats(), message.getLockSeatUpdateTime());
                                finishSubscriber.onGameFinished();
                            }
                        } else {
                            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                            final GuessSongSyncParam syncParam = new GuessSongSyncParam(
                                    playId,
                                    message.getIndex(),
                                    message.getTotal(),
                                    message.getRedScore(),
                                    message.getBlueScore(),
                                    message.getStateCombustion(),
                                    message.getOvertake(),
                                    message.getContinuous()
                            );
                            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam);
                            final InnerModuleSubscriber finishSubscriber = mInnerModuleSubscriber;
                            if (finishSubscriber != null) {
                                finishSubscriber.onGameFinished();
                            }
                        }
                        // Round finish fires at the last subject's answer end, carrying the delay
                        // to the rank time, but only when the rank time is still ahead.
                        if (serverTimeMillis2 > 0) {
                            GuessSongRoundStopParam param2 = new GuessSongRoundStopParam(playId, message.getIndex(), message.getTotal(), giveInfoDelay);
                            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_ROUND_FINISH, param2, Math.max(0, diff));
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // Reasons 1 and 2 skip any result screen; scores sync and the game
                        // finishes now, and game over still waits for the rank time.
                        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                        final GuessSongSyncParam syncParam = new GuessSongSyncParam(
                                playId,
                                message.getIndex(),
                                message.getTotal(),
                                message.getRedScore(),
                                message.getBlueScore(),
                                message.getStateCombustion(),
                                message.getOvertake(),
                                message.getContinuous()
                        );
                        mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam);
                        final InnerModuleSubscriber finishSubscriber = mInnerModuleSubscriber;
                        if (finishSubscriber != null) {
                            finishSubscriber.onGameFinished();
                        }
                        break;
                    }
                    default: {
                        // An unknown reason is logged and handled like reasons 1 and 2.
                        Log.e(GuessSongGameModule.class.getSimpleName(), "GameOver消息变更原因异常 " + message.getGameOverReason());
                        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                        final GuessSongSyncParam syncParam2 = new GuessSongSyncParam(
                                playId,
                                message.getIndex(),
                                message.getTotal(),
                                message.getRedScore(),
                                message.getBlueScore(),
                                message.getStateCombustion(),
                                message.getOvertake(),
                                message.getContinuous()
                        );
                        mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SYNC_STATUS, syncParam2);
                        final InnerModuleSubscriber finishSubscriber = mInnerModuleSubscriber;
                        if (finishSubscriber != null) {
                            finishSubscriber.onGameFinished();
                        }
                        break;
                    }
                }
                // Full results are sent when the return end time is later than both now and the
                // rank time. Otherwise only the begin end time is sent, which processGameOver uses
                // for the opening scene. Both fire at the rank time.
                if (endDelayMillis > serverTimeMillis && endDelayMillis > showDelayMillis) {
                    final GuessSongGameOverParam param3 = new GuessSongGameOverParam(
                            message.getGameOverReason(),
                            startDelayMillis,
                            endDelayMillis,
                            message.getWinner(),
                            message.getMvpUserId(),
                            message.getRedTeamEntity(),
                            message.getBlueTeamEntity(),
                            message.getRoomId(),
                            playId,
                            isAutoStart
                    );
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_GAME_OVER, param3, 0, 0, giveInfoDelay);
                } else {
                    mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_GAME_OVER, startDelayMillis, 0, 0, giveInfoDelay);
                }
            } else {
                // Shortcut paths. Reasons 3 and 4 with a join before the rank time end the game
                // now with a win flag, while a later join just reopens the scene. Other reasons
                // with a late join end the game now and reopen the scene. A message that is not
                // new only resets the status.
                if (messageIsNew) {
                    if (needFinishGame) {
                        if (mJoinRoomServerTimeMs < message.getShowRankTime()) {
                            boolean isMine;
                            // isMine needs a seat above 0 and an inner subscriber. Example: reason
                            // 3 with a red-team seat, confirmed by onIsInTeam, puts 1 in arg1;
                            // reason 4 needs a blue seat.
                            if (!(mSeatNo <= 0 || mInnerModuleSubscriber == null)) {
                                isMine = (message.getGameOverReason() == 3 && VoiceChatRoomConfig.isRedTeam(mSeatNo)) || (message.getGameOverReason() == 4 && VoiceChatRoomConfig.isBlueTeam(mSeatNo));
                                isMine = isMine && mInnerModuleSubscriber.onIsInTeam(mSeatNo);
                            } else {
                                isMine = false;
                            }
                            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_GAME_OVER, message.getBeginEndTimeMs(), isMine ? 1 : 0, 0);
                        } else {
                            startOpenScene(roundBeginEndTime, isFromRoomEntity = true, true, false);
                            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                        }
                    } else {
                        mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_GAME_OVER, message.getBeginEndTimeMs(), 0, 0);
                        startOpenScene(roundBeginEndTime, isFromRoomEntity = true, true, false);
                    }
                } else {
                    mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Counts only a seated user with a seat above 0; reason 0 maps to 0 and any other reason to 1.
     */
    private void logEventCustomGameOver(int gameOverReason, int memberNum, VoiceChatRoomMemberEntity entity) {
        if (entity == null || !entity.assertSelfNonNull() || entity.getSeatNo() <= 0) {
            return;
        }
        eventSongQuizPlayEndCustom(memberNum, gameOverReason == 0 ? 0 : 1);
    }

    /**
     * A new round is logged as an enter-room event with source "newRound", which also resets the
     * root id, and then a seat-on event. Both apply to seated users only.
     */
    private void logEventCustomNewRound(int memberNum, VoiceChatRoomMemberEntity entity) {
        if (entity == null || !entity.assertSelfNonNull() || entity.getSeatNo() <= 0) {
            return;
        }
        eventSongQuizEnterRoomCustom(memberNum, "newRound");
        eventSongQuizSeatOnCustom(memberNum);
    }

    /**
     * Validated by send time. It stops recognition, cancels every timer and hands the new room to
     * the inner subscriber; module state is left for a later init or refresh.
     */
    void onReceivedRoomSwitchMessage(final VoiceChatRoomRoomSwitchMessage message) {
        mLock.lock();
        try {
            if (!isMessageValid(message)) {
                return;
            }
            final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onRecognitionShouldClose();
            }
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mOtherCountdownTimeMessageSender.clear();
            // The room is handed over after the queues are cleared, so whatever the subscriber
            // starts is not wiped by this call.
            if (subscriber != null) {
                subscriber.onRoomChanged(message.getRoom());
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * A skip is accepted only when it is newer than the last processed one, for the current
     * subject and the current play. Example: last skip time 100 and a message at 150 for the same
     * subject posts its count, while 90 is ignored. Any pending skip post is replaced.
     */
    void onReceivedGuessSongSubjectSkipped(GuessSongRoomSubjectSkipMessage message) {
        mLock.lock();
        try {
            if (message != null && message.getLastSkipTime() > mLastSkipTime && mCurrentGameModuleSubjectId == message.getSubjectId() && mPlayId.equals(message.getPlayId())) {
                mSkipNum = message.getSkipNum();
                mLastSkipTime = message.getLastSkipTime();
                mGameProcedureMessageSender.removeMessages(InnerGameProcedureHandler.MSG_SUBJECT_SKIPPED);
                mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SUBJECT_SKIPPED, message.getSkipNum());
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Uses the room's last update time in the same increasing-time check as push messages, so it
     * also raises preMsgTime.
     */
    void onReceivedNewRoomSyncStatus(VoiceChatRoomEntity room) {
        mLock.lock();
        try {
            if (!isTimestampValid(room.getLastMessageUpdateTime())) {
                return;
            }
            final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onRecognitionShouldClose();
            }
            Arrays.fill(countdownTimeCalibrationTags, 0);
            Arrays.fill(mOtherCountdownTimeCalibrationTags, 0);
            mGameCountdownTimeMessageSender.clear();
            mGameProcedureMessageSender.clear();
            mOtherCountdownTimeMessageSender.clear();
            if (subscriber != null) {
                subscriber.onRoomChanged(room);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Game-over and result logic use this to judge whether the user was present when a message or
     * rank time happened.
     */
    void onReceivedJoinRoomSucceed(long joinRoomServerTime) {
        mJoinRoomServerTimeMs = joinRoomServerTime;
    }

    /**
     * Stores the result of copy called with the previous entity; null clears the snapshot. With
     * post, the snapshot's values go to parseSubjectSkip with no delay and processedIn true.
     */
    void updateSubjectSkipInfo(GuessSongSubjectSkipEntity subjectSkipEntity, boolean post) {
        if (subjectSkipEntity != null) {
            mSubjectSkipEntity = subjectSkipEntity.copy(mSubjectSkipEntity);
            if (post) {
                parseSubjectSkip(subjectSkipEntity.lastSkipTime(), subjectSkipEntity.skipNum(), subjectSkipEntity.subjectId(), subjectSkipEntity.getPlayId(), 0, true);
            }
        } else {
            mSubjectSkipEntity = null;
        }
    }

    /**
     * Scans the members under mLock, then, outside it, updates the leaders, the user's seat and
     * the all-prepared flag. Any member not on the blue team counts as red. Example: both leaders
     * found and every member prepared sets the flag and notifies; an empty array leaves the
     * leaders at -1, so the flag is false.
     */
    void memberListChanged(VoiceChatRoomMemberEntity[] memberEntities, int userId) {
        // Read before locking and compared with the new count at the end.
        int oldMemberNum = membersNum;
        boolean isPrepared = true;
        int newSeatNo = 0;
        int newBlueLeader = -1;
        int newRedLeader = -1;
        mLock.lock();
        try {
            int size = memberEntities.length;
            int memberCount = 0;
            for (int i = 0; i < size; i++) {
                VoiceChatRoomMemberEntity memberEntity = memberEntities[i];
                if (memberEntity == null) {
                    continue;
                }
                // If the user is absent the seat becomes 0, which fails the later seat checks that
                // need a value above 0.
                if (memberEntity.getUserId() == userId) {
                    newSeatNo = memberEntity.getSeatNo();
                }

                if (VoiceChatRoomConfig.isBlueTeam(memberEntity)) {
                    if (memberEntity.isLeader()) {
                        newBlueLeader = memberEntity.getSeatNo();
                    }
                } else {
                    if (memberEntity.isLeader()) {
                        newRedLeader = memberEntity.getSeatNo();
                    }
                }
                // One unprepared member makes the whole room unprepared.
                isPrepared &= memberEntity.isPrepared();
                memberCount = memberCount + 1;
            }
            membersNum = memberCount;
        } finally {
            mLock.unlock();
        }
        // Leader changes restart the prepare tips before the seat update recomputes actor
        // membership.
        onReceivedMemberListChanged(newBlueLeader, newRedLeader);
        updatePlayerSeat(newSeatNo);
        if (newBlueLeader == -1 || newRedLeader == -1 || !isPrepared) {
            isAllMemberPrepared = false;
        } else {
            isAllMemberPrepared = true;
            // 双方队长就位，双方队所有人都已经准备好
            onReceivedAllMembersPrepared();
        }
        // A changed count re-posts the current skip count, because subscribers receive membersNum
        // alongside it.
        if (oldMemberNum != membersNum) {
            mGameProcedureMessageSender.sendMessage(InnerGameProcedureHandler.MSG_SUBJECT_SKIPPED, mSkipNum);
        }
    }

    /**
     * Only identity 1 on the actor team counts as an answering speaker.
     */
    @Override
    public boolean isVoiceRecognitionIdentity(int identity) {
        return identity == 1 && mIsInActorTeam;
    }

    /**
     * Recognition text is ignored if it is empty or identical to the previous result. Punctuation
     * is stripped before matching, while the raw string is kept for logging. Example:
     * "Hello，World。" becomes "HelloWorld". Matching runs under mLock with the pinyin flag from
     * config, and only while a subject is set.
     */
    @Override
    protected void checkRecognitionResult(int language, String originContent) {
        if (originContent == null || originContent.length() <= 0) {
            return;
        }
        if (preRecognitionContent != null && preRecognitionContent.equals(originContent)) {
            return;
        }
        preRecognitionContent = originContent;
        preRecognitionLanguage = language;
        final String content = originContent.replaceAll("[，。；、,.;]", "");
        // A result made only of punctuation is remembered as the last content but not matched.
        if (content.length() <= 0) {
            return;
        }
        mLock.lock();
        try {
            String roomId = mRoomId;
            String playId = mPlayId;
            int seatNo = mSeatNo;
            GuessSongSubjectDetailEntity subjectEntity = mCurrentSubject;
            if (subjectEntity != null) {
                GuessSongGameConfigEntity config = this.config;
                mRecognitionModule.recognitionSongAnswer(roomId, playId, seatNo, language, content, subjectEntity, config != null && config.isMatchPinyinEnable(), mRecognitionSyncCallback);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Null messages are rejected; otherwise the send time must pass isTimestampValid.
     */
    private boolean isMessageValid(AbsRoomMessage message) {
        return message != null && isTimestampValid(message.getSendTime());
    }

    /**
     * The floor must strictly increase. With a floor of 100, a message at 100 is rejected, and one
     * at 101 is accepted and becomes the new floor. Push messages of every type and room syncs
     * share this floor.
     */
    private boolean isTimestampValid(long messageTimestamp) {
        if (messageTimestamp > preMsgTime) {
            preMsgTime = messageTimestamp;
            return true;
        }
        return false;
    }

    /**
     * 提供游戏中各个事件（计时间）的校对时间
     */
    private long provideCalibrationTag() {
        // Local wall-clock time, unlike provideCurrentServerTimeMs; it is only compared for
        // equality with the value carried in a message.
        return System.currentTimeMillis();
    }

    /**
     * 提供服务端时间戳
     */
    private long provideCurrentServerTimeMs() {
        // Server-adjusted time from VoiceChatRoomConfig; the scheduling delays and remaining times
        // in the module are computed from it.
        return VoiceChatRoomConfig.provideServerTimeMillis();
    }

    /**
     * Acts only while waiting; callers run it before they switch the stage to playing.
     */
    void onGameRoomRobotTipDismiss() {
        //非等待阶段，不作任何操作
        if (!TextUtils.equals("waiting", mGameStage)) {
            return;
        }

        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGamePrepareTipsDismiss();
        }
    }

    /**
     * 游戏房间提示第一阶段计时器
     */
    private void processGameRoomEnterTimeCountdown(int msg, int effectiveTimes, int low32, int high32) {
        // 非等待阶段，不作任何操作
        if (!TextUtils.equals("waiting", mGameStage)) {
            return;
        }
        // Repeats every 7000 ms while waiting and while an inner subscriber exists. When both
        // leaders sit at seat 1 or higher, the tips alternate: even counts show choose-style with
        // their seats, and odd counts show start-game. Otherwise the tips are dismissed. Example:
        // count 0 shows choose-style, 7 s later start-game, then choose-style again.
        InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
        if (subscriber != null) {
            VoiceChatRoomMemberEntity[] memberEntities = subscriber.onGameRoomEnterTimeUpdated();
            int blueLeaderSeatNo = -1;
            int redLeaderSeatNo = -1;
            int[] leadersSeatNo = null;
            boolean leaderInTeam;
            mLock.lock();
            try {
                for (VoiceChatRoomMemberEntity memberEntity : memberEntities) {
                    if (memberEntity == null) {
                        continue;
                    }
                    if (memberEntity.isLeader()) {
                        if (VoiceChatRoomConfig.isBlueTeam(memberEntity)) {
                            blueLeaderSeatNo = memberEntity.getSeatNo();
                        } else {
                            redLeaderSeatNo = memberEntity.getSeatNo();
                        }
                    }
                }
                leaderInTeam = blueLeaderSeatNo >= 1 && redLeaderSeatNo >= 1;
                if (leaderInTeam) {
                    leadersSeatNo = new int[]{
                            blueLeaderSeatNo,
                            redLeaderSeatNo,
                    };
                }
            } finally {
                mLock.unlock();
            }
            for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                GuessSongRoomModuleSubscriber subscriber1 = iterator.next();
                if (subscriber1 == null) {
                    iterator.remove();
                    continue;
                }
                if (leaderInTeam) {
                    if (effectiveTimes % 2 == 0) {
                        subscriber1.onGamePrepareTipsChooseStyle(leadersSeatNo);
                    } else {
                        subscriber1.onGamePrepareTipsStartGame();
                    }
                } else {
                    subscriber1.onGamePrepareTipsDismiss();
                }
            }
            // The same tag halves are reused, so startPrepareTips can end this chain by writing a
            // new tag.
            mOtherCountdownTimeMessageSender.sendMessageDelayed(msg, effectiveTimes + 1, low32, high32, 7000L);
        }
    }

    /**
     * Ticks every 33 ms or less until the show end. forceShow marks the subject as playing on the
     * first tick, and later ticks pass false. For the subject last suspended, the time shown is
     * capped. Example: suspended with 8000 ms left and a target 12,000 ms ahead shows 8000 until
     * the real remainder drops below it.
     */
    private void processSubjectShowCountDown(int type, int lowInt, int highInt, long targetTimeStamp, GuessSongSubjectTipEntity[] tips, boolean forceShow) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        //强制展示时，当前题目进入进行中
        if (forceShow) {
            mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING;
        }
        long currentTimeStamp = provideCurrentServerTimeMs();
        long remain = targetTimeStamp - currentTimeStamp;
        if (mCurrentGameModuleSubjectId == mLastSuspendCountdownSubjectId && remain > mLastSuspendCountdownSubjectRemainTimeMillis) {
            remain = mLastSuspendCountdownSubjectRemainTimeMillis;
        }
        remain = remain < 0 ? 0 : remain;
        //展示当前时间之前最近的一个tip
        processSubjectSuspendShow(tips, currentTimeStamp, remain);
        if (remain > 0) {
            recycleSubjectTipObjectArray[0] = targetTimeStamp;
            recycleSubjectTipObjectArray[1] = tips;
            recycleSubjectTipObjectArray[2] = 0;
            mGameCountdownTimeMessageSender.sendMessageDelayed(type, recycleSubjectTipObjectArray, lowInt, highInt, Math.min(33, remain));
        }
    }

    /**
     * Picks the last tip whose show time has passed and stops at the first future one, so tips are
     * expected in ascending show time. Example: tips at 10, 20 and 30 with now at 25 send the
     * first two. With none passed, only the remaining time is sent.
     */
    private void processSubjectSuspendShow(GuessSongSubjectTipEntity[] entities, long currentTimeStamp, long remain) {
        int targetIndex = -1;
        if (entities != null && entities.length > 0) {
            // 查找到当前时间戳之前的最近的一个，用作tip内容的展示
            for (int i = 0; i < entities.length; i++) {
                if (entities[i].getShowTime() <= currentTimeStamp) {
                    targetIndex = i;
                } else {
                    break;
                }
            }
        }
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectShowTimeUpdated(remain);
            //没有已到展示时间的tip时，不更新tip
            if (targetIndex != -1) {
                subscriber.onSubjectTips(Arrays.copyOf(entities, targetIndex + 1));
            }
        }
    }


    /**
     * 抢答前倒计时
     */
    private void processSubjectGrabCountDown(int msg, int lowInt, int highInt, long targetTimeStamp) {
        // 非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // Counts down to the grab start in ticks of up to 33 ms; at zero it posts the grab-start
        // step once and stops.
        long remain = targetTimeStamp - provideCurrentServerTimeMs();
        remain = remain < 0 ? 0 : remain;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectGrabCountdownTimeUpdated(remain);
        }
        if (remain > 0) {
            mGameCountdownTimeMessageSender.sendMessageDelayed(msg, targetTimeStamp, lowInt, highInt, Math.min(33, remain));
        } else {
            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_GRAB_START, Math.max(0, remain));
        }
    }


    /**
     * 游戏房间答题过程
     */
    private void processSubjectAnswerCountDown(int type, int lowInt, int highInt, GuessSongSubjectAnswerParam param, long minTime, long maxTime) {
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // The first tick carries the param: it sets the window from answer start plus 1000 ms to
        // answer end, lowers audio for non-actors and marks the user as answering if on the actor
        // team. Later ticks carry both times. Updates are withheld until now passes minTime.
        if (param != null) {
            minTime = param.getAnswerStartTimeMs() + 1000;
            maxTime = param.getAnswerEndTimeMs();
            onReceivedReduceLocalAudioVolume(!mIsInActorTeam);
            updateSelfAnsweringStatus(mIsInActorTeam);
        }
        final long serverTimeMillisNow = provideCurrentServerTimeMs();
        long remain = maxTime - serverTimeMillisNow;
        remain = remain < 0 ? 0 : remain;
        final boolean ignoreAnswerTips = remain != 0 && minTime >= serverTimeMillisNow;
        long totalTime = maxTime - minTime;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            if (param != null) {
                subscriber.onSubjectAnswerStart(param);
            }
            if (!ignoreAnswerTips) {
                subscriber.onSubjectAnswerCountdownTimeUpdated(totalTime, remain);
            }
        }
        if (remain > 0) {
            recycleAnswerObjectArray[0] = minTime;
            recycleAnswerObjectArray[1] = maxTime;
            // Example: start 1000, end 11,000, now 1000 gives minTime 2000 and remain 10,000 with
            // no update, so the next tick is in 1000 ms. From just after 2000, ticks come every 33
            // ms with a total of 9000.
            mGameCountdownTimeMessageSender.sendMessageDelayed(type, recycleAnswerObjectArray, lowInt, highInt, Math.min(remain, Math.max(minTime - serverTimeMillisNow, 33)));
        }
    }


    /**
     * 游戏房间结果展示
     */
    private void processSubjectResultCountDown(int type, int lowInt, int highInt, GuessSongSubjectResultParam param, long targetTimeStamp) {
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // The first tick, with param, shows the result and targets the last subject's answer end.
        // Later ticks carry that Long and dismiss the result when it reaches 0. A null last
        // subject gives target 0, so nothing more is scheduled.
        if (param != null) {
            targetTimeStamp = param.getLastSubject() == null ? 0 : param.getLastSubject().getAnswerEndTime();
        }
        long remain = targetTimeStamp - provideCurrentServerTimeMs();
        remain = remain < 0 ? 0 : remain;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            if (param != null) {
                subscriber.onSubjectResultShow(param);
            } else {
                if (remain <= 0) {
                    subscriber.onSubjectResultDismiss();
                }
            }
        }
        if (remain > 0) {
            mGameCountdownTimeMessageSender.sendMessageDelayed(type, targetTimeStamp, lowInt, highInt, Math.min(33, remain));
        }
    }

    /**
     * 游戏房间结算页展示配置
     */
    private void processGameOverCountdown(int type, int lowInt, int highInt, long targetTimeStamp, long returnTimeStamp) {
        //playing阶段，不作任何操作
        if (TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // Runs in any stage except playing and counts down to targetTimeStamp; returnTimeStamp is
        // only carried into the next tick.
        long remain = targetTimeStamp - provideCurrentServerTimeMs();
        remain = remain < 0 ? 0 : remain;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameOverCountdownTimeUpdated(remain);
        }
        if (remain > 0) {
            recycleOverObjectArray[0] = targetTimeStamp;
            recycleOverObjectArray[1] = returnTimeStamp;
            mGameCountdownTimeMessageSender.sendMessageDelayed(type, recycleOverObjectArray, lowInt, highInt, Math.min(33, remain));
        }
    }

    /**
     * 游戏房间场景切换
     */
    private void processGameOpenSceneStart(int afterGameOver) {
        //非等待阶段，不作任何操作
        if (!TextUtils.equals("waiting", mGameStage)) {
            return;
        }
        // Forwards the after-game-over flag, 1 or 0, set by startOpenScene; waiting stage only.
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameOpenSceneStart(afterGameOver);
        }
    }

    /**
     * Waiting stage only. With animation the prepare-tip chain restarts, and in auto-start rooms
     * the auto-start countdown is refreshed.
     */
    private void processGameChooseStyle(GuessSongStyleChooseEntity chooseStyle, int isFromRoomEntity, boolean animation) {
        if (!TextUtils.equals("waiting", mGameStage)) {
            return;
        }
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameChooseStyle(chooseStyle, isFromRoomEntity == 1);
        }
        if (animation) {
            startPrepareTips();
        }
        if (isAutoStart) {
            refreshAutoStartTimeCountDown();
        }
    }

    /**
     * Receives the alert timestamp posted as the payload of MSG_ROUND_PREPARING and passes it on
     * with the current style.
     */
    private void processGamePreparing(long delay) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGamePreparing(delay, mChooseStyle);
        }
    }

    /**
     * 游戏回合开始
     */
    private void processRoundStart(GuessSongRoundStartParam param) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // After subscribers are told, the play-start event is logged only for a user whose mic
        // entry has a seat above 0.
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onRoundStart(param);
        }
        VoiceChatRoomMemberEntity entity = null;
        int memberNum = 0;
        final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
        if (subscriber != null) {
            entity = subscriber.queryMicVoiceChatRoomMemberEntity();
            memberNum = subscriber.getRoomMemberCount();
        }
        if (entity == null || !entity.assertSelfNonNull() || entity.getSeatNo() <= 0) {
            return;
        }
        eventSongQuizPlayStartCustom(memberNum);
    }

    /**
     * 游戏题目变更，切换一道新题目
     */
    private void processSubjectChange(GuessSongSubjectChangedParam param) {
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // Playing stage only; the param's flag is true for reason 1 and false for the other
        // subject and answer paths.
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectChanged(param);
        }
    }

    /**
     * Brings scores and streak data to subscribers without a result screen; playing stage only.
     */
    private void processGameSync(GuessSongSyncParam param) {
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSynGameStatus(param);
        }
    }

    /**
     * Sets the current subject at alert time, which the skip checks compare against. showTime is
     * the show delay posted in the alarm array, not a timestamp.
     */
    private void processSubjectAlarm(String subjectCategory, int index, int total, long showTime, int subjectId) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        mCurrentGameModuleSubjectId = subjectId;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectAlarm(subjectCategory, index, total, showTime);
        }
    }

    /**
     * 抢答开始
     */
    private void processSubjectGrab() {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }

        // Playing stage only; the grab state carries no payload.
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectGrabStart();
        }

    }

    /**
     * Passes the skip count with the last member count so subscribers can relate the two.
     */
    private void processSubjectSkipped(int skipNum) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }

        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onSubjectSkipped(skipNum, membersNum);
        }
    }


    /**
     * 游戏回合结束
     */
    private void processRoundFinish(GuessSongRoundStopParam param) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // Clears the current subject so later skips no longer match it.
        mCurrentGameModuleSubjectId = 0;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onRoundStop(param);
        }
    }

    /**
     * 游戏结束
     *
     * @param entity    结算信息，可为null
     * @param startTime 无结算信息时使用的开场时间
     * @param isMine    由结束原因与本人所在队伍得出的标记
     */
    private void processGameOver(GuessSongGameOverParam entity, long startTime, boolean isMine) {
        // Order matters. The play-end event is logged while the stage is still playing, so
        // getRoomStatus reports 1. Then per-play counters reset, the stage becomes waiting and
        // subscribers get onGameOver. The scene reopens at the entity's begin end time or at
        // startTime, flagged as after game over only when an entity exists. The new-round event
        // then logs status 0.
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        int reason = 0;
        int memberNum = 0;
        if (entity != null) {
            reason = entity.getGameOverReason();
        }
        final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
        if (subscriber != null) {
            memberNum = subscriber.getRoomMemberCount();
        }
        VoiceChatRoomMemberEntity memberEntity = null;
        if (subscriber != null) {
            memberEntity = subscriber.queryMicVoiceChatRoomMemberEntity();
        }
        logEventCustomGameOver(reason, memberNum, memberEntity);
        mGameStage = "waiting";
        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_NONE;
        currentPlayIndex = 0;
        followUserIds.clear();
        grabUserIds.clear();
        recordFollowUserIds.clear();
        currentPlayGuideFollowNum = 0;
        mCurrentGameModuleSubjectId = 0;
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber sub = iterator.next();
            if (sub == null) {
                iterator.remove();
                continue;
            }
            sub.onGameOver(entity, isMine);
        }
        notifyStageChanged();
        startOpenScene(entity != null ? entity.getBeginEndTime() : startTime, false, true, entity != null);
        logEventCustomNewRound(memberNum, memberEntity);
    }

    private void processSubjectTimeout() {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        // Only lowers the status to SUBJECT_PAUSE; subscribers are not told.
        mGameModuleStatus = GUESS_SONG_MODULE_STATUS_SUBJECT_PAUSE;
    }

    private void processSubjectNextMsgTimeout(int msg) {
        //非playing阶段，不作任何操作
        if (!TextUtils.equals("playing", mGameStage)) {
            return;
        }
        final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
        if (subscriber != null) {
            // Code 12 is MSG_ANSWER_NEXT_MSG_TIMEOUT, which keeps recognition running; the subject
            // next-message timeout closes it. Both report the show timeout with false.
            if (msg != 12) {
                subscriber.onRecognitionShouldClose();//关闭识别
            }
            subscriber.onSubjectShowTimeout(false);
        }
    }

    /**
     * Broadcasts the current stage together with isAutoStart; callers change mGameStage before
     * calling it.
     */
    private void notifyStageChanged() {
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            final GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onGameStage(isAutoStart, mGameStage);
        }
    }

    /**
     * A new config clears the prepared flag; the next memberListChanged sets it again.
     */
    void config(GuessSongGameConfigEntity config) {
        this.config = config;
        isAllMemberPrepared = false;
    }

    public int provideGameModuleStatus() {
        return mGameModuleStatus;
    }

    /**
     * Prepare tips restart only when a leader seat changes.
     */
    private void onReceivedMemberListChanged(int newBlueLeader, int newRedLeader) {
        if (newBlueLeader != mBlueLeaderSeatNo || newRedLeader != mRedLeaderSeatNo) {
            mBlueLeaderSeatNo = newBlueLeader;
            mRedLeaderSeatNo = newRedLeader;
            startPrepareTips();
        }
    }

    /**
     * Recomputes actor-team membership from the new seat. Audio is lowered or restored only when
     * membership flips while a team is answering.
     */
    private void updatePlayerSeat(int newSeatNo) {
        mLock.lock();
        try {
            mSeatNo = newSeatNo;
            boolean wasInCurrentTeam = mIsInActorTeam;
            String currentActorTeam = this.currentActorTeam;
            updateSelfAnsweringStatus(mIsInActorTeam = VoiceChatRoomConfig.isSameTeam(newSeatNo, currentActorTeam));
            boolean nowInCurrentTeam = mIsInActorTeam;
            if (wasInCurrentTeam != nowInCurrentTeam && currentActorTeam != null) {
                onReceivedReduceLocalAudioVolume(!nowInCurrentTeam);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Notifies subscribers only when the value changes, so repeated calls with the same value do
     * nothing.
     */
    private void updateSelfAnsweringStatus(boolean answering) {
        mLock.lock();
        try {
            if (isSelfAnswering != answering) {
                isSelfAnswering = answering;
                for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    final GuessSongRoomModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onSelfAnsweringStatusUpdated(isSelfAnswering);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    private void onReceivedAllMembersPrepared() {
        for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
            GuessSongRoomModuleSubscriber subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            notifyGamePlayersAllPrepared(subscriber);
        }
    }

    /**
     * The all-prepared state is shown only in the waiting stage.
     */
    private void notifyGamePlayersAllPrepared(GuessSongRoomModuleSubscriber subscriber) {
        if (subscriber != null && TextUtils.equals("waiting", mGameStage)) {
            subscriber.onGamePlayersAllPrepared();
        }
    }

    /**
     * A stored snapshot at least as new as the incoming skip overrides it; an older snapshot is
     * discarded. mSkipNum takes the chosen count either way. Example: a snapshot at time 500
     * against an incoming 400 uses the snapshot's values.
     */
    private void parseSubjectSkip(long lastSkipTime, int skipNum, int subjectId, String playId, long showDelay, boolean processedIn) {
        String currentPlayId = mPlayId;
        final GuessSongSubjectSkipEntity skipEntity = mSubjectSkipEntity;
        if (skipEntity != null && skipEntity.lastSkipTime() >= lastSkipTime) {
            subjectId = skipEntity.subjectId();
            playId = skipEntity.getPlayId();
            lastSkipTime = skipEntity.lastSkipTime();
            skipNum = skipEntity.skipNum();
        } else {
            mSubjectSkipEntity = null;
        }
        mSkipNum = skipNum;

        // The UI is told only when the skip is newer than the last one shown, the play id matches,
        // and either processedIn is true or the subject is current. A pending skip post is
        // replaced by this one.
        if (lastSkipTime > mLastSkipTime && (processedIn || mCurrentGameModuleSubjectId == subjectId) && currentPlayId != null && currentPlayId.equals(playId)) {
            mLastSkipTime = lastSkipTime;
            mGameProcedureMessageSender.removeMessages(InnerGameProcedureHandler.MSG_SUBJECT_SKIPPED);
            mGameProcedureMessageSender.sendMessageDelayed(InnerGameProcedureHandler.MSG_SUBJECT_SKIPPED, skipNum, showDelay);
        }
    }

    /**
     * Developer log of typed text that matched no answer, sent only when logging is on.
     */
    private void logNotAnsweredTextInput(String textInput, GuessSongSubjectDetailEntity subject, MemberChatMessage message) {
        if (!logAsrRecognitionResult || textInput == null || subject == null) {
            return;
        }
        final String playId = mPlayId;
        HashMap params = new HashMap();
        params.put("name", "GuessSongTextInput");
        HashMap extras = new HashMap();
        extras.put("playId", playId);
        extras.put("subjectId", String.valueOf(subject.getSubjectId()));
        extras.put("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type);
        extras.put("textInput", textInput);
        LogApi.ins().log(Event.DEVELOP, params, extras);
    }

    /**
     * Developer log of the last recognised text for the current subject; it needs logging on and
     * content, subject and play id present.
     */
    private void logAsrRecognitionResult() {
        if (!logAsrRecognitionResult) {
            return;
        }
        final GuessSongSubjectDetailEntity subject = mCurrentSubject;
        final String playId = mPlayId;
        final String content = preRecognitionContent;
        final int language = preRecognitionLanguage;
        if (content == null || content.length() <= 0 || subject == null || playId == null) {
            return;
        }
        HashMap params = new HashMap();
        params.put("name", "AsrResult");
        HashMap extras = new HashMap();
        extras.put("playId", playId);
        extras.put("subjectId", String.valueOf(subject.getSubjectId()));
        extras.put("playMode", VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type);
        extras.put("result", content);
        extras.put("language", VoiceChatRoomConfig.foundVoiceRecognitionLanguageServerText(language));
        LogApi.ins().log(Event.DEVELOP, params, extras);
    }

    private void onReceivedReduceLocalAudioVolume(boolean shouldReduce) {
        InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedReduceLocalAudioVolume(shouldReduce);
        }
    }

    /**
     * Maps the stored entry source to an analytics label. The two recommendation sources keep
     * their names, the want and invite sources become "wantPlay", quick join and chat invite get
     * their own labels, and anything empty or unknown becomes "other".
     */
    public void eventSongQuizEnterRoomCustom(int memberNum) {
        String enterRoomSource = this.enterRoomSource;
        String enterRoomSourceText;
        if (TextUtils.isEmpty(enterRoomSource)) {
            enterRoomSourceText = "other";
        } else {
            switch (enterRoomSource) {
                case "songquizRecommend":
                    enterRoomSourceText = "songquizRecommend";
                    break;
                case "homeRecommend":
                    enterRoomSourceText = "homeRecommend";
                    break;
                case "roomWant":
                case "inviteCreate":
                case "chatroomWant":
                case "inviteJoin":
                    enterRoomSourceText = "wantPlay";
                    break;
                case "quickJoin":
                    enterRoomSourceText = "quickStart";
                    break;
                case "privateChatInvite":
                    enterRoomSourceText = "chatInvite";
                    break;
                default:
                    enterRoomSourceText = "other";
                    break;
            }
        }
        eventSongQuizEnterRoomCustom(memberNum, enterRoomSourceText);
    }

    /**
     * Builds the style JSON by string concatenation, with empty strings for missing teams.
     * Example: blue id 3 and no red style gives {"blue":"3","red":""}.
     */
    private String getLogStyleId() {
        final GuessSongStyleChooseEntity styleChooseEntity = provideStyle();
        String blue;
        String red;
        if (styleChooseEntity != null) {
            final GuessSongStyleEntity blueEntity = styleChooseEntity.getBlue();
            blue = blueEntity != null ? String.valueOf(blueEntity.getStyleId()) : "";
            final GuessSongStyleEntity redEntity = styleChooseEntity.getRed();
            red = redEntity != null ? String.valueOf(redEntity.getStyleId()) : "";
        } else {
            blue = "";
            red = "";
        }
        return "{\"blue\":\"" + blue + "\",\"red\":\"" + red + "\"}";
    }

    private int getSeatPermission() {
        final VoiceChatRoomConfig.VoiceRoomMicPermissionEnum seatPermission = this.seatPermission;
        return seatPermission != null ? seatPermission.type : 0;
    }

    /**
     * Any stage other than waiting, including null, reports 1.
     */
    private int getRoomStatus() {
        return !TextUtils.equals(mGameStage, "waiting") ? 1 : 0;
    }

    /**
     * Built once per round from the user id, the current millis and a digit from 1 to 9, where a
     * random 0 becomes 1. Example: user 42 gives "42_", then the millis, then "_7".
     */
    private String getRootId(int userId) {
        if (TextUtils.isEmpty(mBranchRootId)) {
            int num = new Random().nextInt(10);
            num = num == 0 ? 1 : num;
            mBranchRootId = userId + "_" + System.currentTimeMillis() + "_" + num;
        }
        return mBranchRootId;
    }

    public void eventSongQuizEnterRoomCustom(int memberNum, String enterRoomSource) {
        // 进入房间都是新的一轮
        mBranchRootId = null;
        // The root id is cleared first, so this event and those after it share a fresh one.
        mBranchAnalysis.eventSongQuizEnterRoomCustom(mContext, mUserId, mRoomId, enterRoomSource, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, getSeatPermission(), membersNum, memberNum, getRootId(mUserId));
    }

    public void eventSongQuizSeatOnCustom(int memberNum) {
        mBranchAnalysis.eventSongQuizSeatOnCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, getRootId(mUserId));
    }

    public void eventSongQuizSeatOffCustom(int memberNum, int type) {
        mBranchAnalysis.eventSongQuizSeatOffCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, type, getRootId(mUserId));
    }

    public void eventSongQuizPreparationCustom(int memberNum) {
        mBranchAnalysis.eventSongQuizPreparationCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, getRootId(mUserId));
    }

    public void eventSongQuizPlayStartCustom(int memberNum) {
        mBranchAnalysis.eventSongQuizPlayStartCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, getRootId(mUserId));
    }

    public void eventSongQuizPlayEndCustom(int memberNum, int isFinish) {
        mBranchAnalysis.eventSongQuizPlayEndCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, isFinish, getRootId(mUserId));
    }

    public void eventSongQuizRoomQuitCustom(int memberNum, int type) {
        mBranchAnalysis.eventSongQuizRoomQuitCustom(mContext, mUserId, mRoomId, getLogStyleId(), getRoomStatus(), mPlayId, currentPlayIndex, membersNum, memberNum, type, getRootId(mUserId));
    }

    /**
     * The guide is shown only when BaseUserConfig.isLogin is false for the user id and the user is
     * neither a friend nor blacklisted.
     */
    private void onReceivedShowGuessSongFollowGuide(int userId) {
        final IMManagerPartyExtChat exeChat = IMManagerParty.instance().getExtChat();
        boolean enable = !BaseUserConfig.ins().isLogin(userId) && !exeChat.hasFriend(userId) && !exeChat.isInBlacklist(userId);
        if (enable) {
            final InnerModuleSubscriber subscriber = mInnerModuleSubscriber;
            if (subscriber != null) {
                subscriber.onReceivedShowGuessSongFollowGuide(userId);
            }
        }
    }

    /**
     * While waiting with a start time ahead, broadcasts the remaining time and ticks every 33 ms
     * or less through InnerOtherHandler. A start time of zero or less, or any other stage, removes
     * the tick and broadcasts -1. Example: a start 5000 ms ahead broadcasts 5000 and ticks again
     * in 33 ms.
     */
    private void refreshAutoStartTimeCountDown() {
        if (TextUtils.equals("waiting", mGameStage)) {
            final long autoStart = autoStartTime;
            if (autoStart <= 0) {
                mOtherCountdownTimeMessageSender.removeMessages(InnerOtherHandler.MSG_GAME_AUTO_START_COUNTDOWN);
                for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                    GuessSongRoomModuleSubscriber subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onAutoStartTimeCountdown(-1);
                }
                return;
            }
            long provideCurrentServerTimeMs = provideCurrentServerTimeMs();
            long targetTimeStamp = Math.max(0, autoStart - provideCurrentServerTimeMs);
            for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                GuessSongRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onAutoStartTimeCountdown(targetTimeStamp);
            }
            mOtherCountdownTimeMessageSender.sendMessageDelayed(InnerOtherHandler.MSG_GAME_AUTO_START_COUNTDOWN, Math.min(targetTimeStamp, 33));
        } else {
            mOtherCountdownTimeMessageSender.removeMessages(InnerOtherHandler.MSG_GAME_AUTO_START_COUNTDOWN);
            for (final Iterator<GuessSongRoomModuleSubscriber> iterator = mSubscribers.iterator(); iterator.hasNext(); ) {
                GuessSongRoomModuleSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onAutoStartTimeCountdown(-1);
            }
        }
    }

    /**
     * True for the two result states, 4 and 5.
     */
    boolean isAnswer(int moduleStatus) {
        return moduleStatus == GUESS_SONG_MODULE_STATUS_RESULT_PLAYING
                || moduleStatus == GUESS_SONG_MODULE_STATUS_RESULT_PAUSE;
    }

    /**
     * True for SUBJECT_PLAYING and both result states; NONE and SUBJECT_PAUSE are excluded.
     */
    boolean isPlaying(int moduleStatus) {
        return moduleStatus == GUESS_SONG_MODULE_STATUS_SUBJECT_PLAYING
                || moduleStatus == GUESS_SONG_MODULE_STATUS_RESULT_PLAYING
                || moduleStatus == GUESS_SONG_MODULE_STATUS_RESULT_PAUSE;
    }

    /**
     * Ties a public Subscription to mSubscribers; unsubscribing removes the subscriber from the
     * queue, and isUnsubscribed is true once it is gone.
     */
    private static final class GameSubscriptionImpl extends SubscriptionImpl<GuessSongGameModule, GuessSongRoomModuleSubscriber> {

        private GameSubscriptionImpl(GuessSongGameModule observable, GuessSongRoomModuleSubscriber subscriber) {
            super(observable, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(GuessSongGameModule observable, GuessSongRoomModuleSubscriber subscriber) {
            return !observable.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(GuessSongGameModule observable, GuessSongRoomModuleSubscriber subscriber) {
            observable.mSubscribers.remove(subscriber);
        }

    }

    /**
     * Holds the module weakly so queued messages do not keep it alive. Each countdown message
     * rebuilds its tag and is dropped when the tag no longer equals its slot.
     */
    private static class InnerCountdownTimeHandler extends Handler {
        private static final int MSG_SUBJECT_SHOW_START_COUNTDOWN = 1;//展示题目
        private static final int MSG_SUBJECT_BEFORE_GRAB_COUNTDOWN = 2;//抢答前延时
        private static final int MSG_SUBJECT_ANSWER_START_COUNTDOWN = 3;//开始答题
        private static final int MSG_SUBJECT_RESULT_COUNTDOWN = 4;//开始结算
        private static final int MSG_GAME_OVER_COUNTDOWN = 5;//游戏结束

        private final WeakReference<GuessSongGameModule> mModuleReference;

        private InnerCountdownTimeHandler(Looper looper, GuessSongGameModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            final GuessSongGameModule module = mModuleReference.get();
            if (module == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SUBJECT_SHOW_START_COUNTDOWN: {
                    // arg1 and arg2 hold the low and high halves of the 64-bit tag.
                    long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    // 过期的计时器
                    if (serverTimeTag != module.countdownTimeCalibrationTags[1]) {
                        break;
                    }
                    Object object = msg.obj;
                    if (object instanceof Object[]) {
                        Object[] objects = (Object[]) object;
                        if (objects.length == 3) {
                            // A value of 1 at index 2 means forceShow.
                            module.processSubjectShowCountDown(msg.what, msg.arg1, msg.arg2, (Long) objects[0], (GuessSongSubjectTipEntity[]) objects[1], ((Integer) objects[2]).intValue() == 1);
                            break;
                        }
                    }
                    break;
                }
                case MSG_SUBJECT_BEFORE_GRAB_COUNTDOWN: {
                    long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    // 过期的计时器
                    if (serverTimeTag != module.countdownTimeCalibrationTags[2]) {
                        break;
                    }
                    module.processSubjectGrabCountDown(msg.what, msg.arg1, msg.arg2, (Long) msg.obj);
                    break;
                }
                case MSG_SUBJECT_ANSWER_START_COUNTDOWN: {
                    long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    // 过期的计时器
                    if (serverTimeTag != module.countdownTimeCalibrationTags[3]) {
                        break;
                    }
                    Object object = msg.obj;
                    if (object instanceof GuessSongSubjectAnswerParam) {
                        GuessSongSubjectAnswerParam param = (GuessSongSubjectAnswerParam) object;
                        // A param marks the first answer tick, and the -1 times are replaced from
                        // it; later ticks carry the two times in an array.
                        module.processSubjectAnswerCountDown(msg.what, msg.arg1, msg.arg2, param, -1, -1);//答题开始
                    } else if (object instanceof Object[]) {
                        Object[] objects = (Object[]) object;
                        if (objects.length == 2) {
                            module.processSubjectAnswerCountDown(msg.what, msg.arg1, msg.arg2, null, (Long) objects[0], (Long) objects[1]);//答题倒计时
                        }
                    }
                    break;
                }
                case MSG_SUBJECT_RESULT_COUNTDOWN: {
                    long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    //错误、过期的计时器
                    if (serverTimeTag != module.countdownTimeCalibrationTags[4]) {
                        break;
                    }
                    Object object = msg.obj;
                    if (object instanceof GuessSongSubjectResultParam) {
                        GuessSongSubjectResultParam param = (GuessSongSubjectResultParam) object;
                        // A param marks the first result tick; later ticks carry the target as a
                        // Long.
                        module.processSubjectResultCountDown(msg.what, msg.arg1, msg.arg2, param, -1);//展示结算
                    } else if (object instanceof Long) {
                        module.processSubjectResultCountDown(msg.what, msg.arg1, msg.arg2, null, (Long) msg.obj);//结算倒计时
                    }
                    break;
                }
                case MSG_GAME_OVER_COUNTDOWN: {
                    long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    // 过期的计时器
                    if (serverTimeTag != module.countdownTimeCalibrationTags[5]) {
                        break;
                    }
                    Object object = msg.obj;
                    if (object instanceof Object[]) {
                        Object[] objects = (Object[]) object;
                        if (objects.length == 2) {
                            module.processGameOverCountdown(msg.what, msg.arg1, msg.arg2, (Long) objects[0], (Long) objects[1]);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * One-shot steps; none carries a tag, so cancellation depends on clear and removeMessages in
     * the module.
     */
    private static class InnerGameProcedureHandler extends Handler {
        private static final int MSG_ROOM_OPEN_SCENE = 1;//切换上下半部分场景
        private static final int MSG_ROOM_CHOOSE_STYLE = 2;//选择模式
        private static final int MSG_ROUND_PREPARING = 3;//回合准备
        private static final int MSG_ROUND_START = 4;//回合开始
        private static final int MSG_SUBJECT_CHANGED = 5;//换题
        private static final int MSG_SUBJECT_ALARM_START = 6;//题目提示
        private static final int MSG_SUBJECT_GRAB_START = 7;//抢答开始
        private static final int MSG_SUBJECT_TIMEOUT = 8;//答题超时
        private static final int MSG_SUBJECT_NEXT_MSG_TIMEOUT = 9;//抢答/展示超时
        private static final int MSG_SUBJECT_SUSPEND = 10;//切换题目中TIP与展示语音的处理
        private static final int MSG_ANSWER_TIMEOUT = 11;//答题结束超时
        private static final int MSG_ANSWER_NEXT_MSG_TIMEOUT = 12;//答题&&跳过 下一个消息超时获得
        private static final int MSG_SYNC_STATUS = 13;//切换到统计结果期间的同步
        private static final int MSG_ROUND_FINISH = 14;//回合结束
        private static final int MSG_GAME_OVER = 15;//游戏结束
        public static final int MSG_SUBJECT_SKIPPED = 16;//跳题，且完成UI展示与更新
        public static final int MSG_SUBJECT_RESULT = 17;//进入结算中状态

        private final WeakReference<GuessSongGameModule> mModuleReference;

        private InnerGameProcedureHandler(Looper looper, GuessSongGameModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            final GuessSongGameModule module = mModuleReference.get();
            if (module == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ROOM_CHOOSE_STYLE:
                    module.processGameChooseStyle((GuessSongStyleChooseEntity) msg.obj, msg.arg1, msg.arg2 == 1);
                    break;
                case MSG_ROOM_OPEN_SCENE:
                    // The payload is the after-game-over flag, 1 or 0.
                    module.processGameOpenSceneStart((Integer) msg.obj);
                    break;
                case MSG_ROUND_PREPARING:
                    module.processGamePreparing((Long) msg.obj);
                    break;
                case MSG_ROUND_START:
                    Object object = msg.obj;
                    if (object instanceof GuessSongRoundStartParam) {
                        module.processRoundStart((GuessSongRoundStartParam) object);//展示轮次
                    }
                    break;
                case MSG_SUBJECT_CHANGED:
                    object = msg.obj;
                    if (object instanceof GuessSongSubjectChangedParam) {
                        module.processSubjectChange((GuessSongSubjectChangedParam) object);
                    }
                    break;
                case MSG_SYNC_STATUS:
                    module.processGameSync((GuessSongSyncParam) msg.obj);
                    break;
                case MSG_SUBJECT_ALARM_START:
                    // A malformed alarm payload returns without action.
                    if (!(msg.obj instanceof Object[])) {
                        return;
                    }
                    Object[] objects = (Object[]) msg.obj;
                    if (objects.length != 5) {
                        return;
                    }
                    module.processSubjectAlarm((String) objects[0], (Integer) objects[1], (Integer) objects[2], (Long) objects[3], (Integer) objects[4]);//提示给用户抢题
                    break;
                case MSG_SUBJECT_GRAB_START:
                    module.processSubjectGrab();
                    break;
                case MSG_SUBJECT_TIMEOUT:
                // Both timeouts lower the status; only the answer timeout also restores local
                // audio.
                case MSG_ANSWER_TIMEOUT:
                    if (msg.what == MSG_ANSWER_TIMEOUT) {
                        module.onReceivedReduceLocalAudioVolume(false);//如果存在做的缩小的音量，正常恢复
                    }
                    module.processSubjectTimeout();//置为非题目中
                    break;
                case MSG_SUBJECT_NEXT_MSG_TIMEOUT:
                case MSG_ANSWER_NEXT_MSG_TIMEOUT:
                    module.processSubjectNextMsgTimeout(msg.what);
                    break;
                case MSG_SUBJECT_RESULT:
                    // Written here on the handler thread without mLock.
                    module.mGameModuleStatus = GUESS_SONG_MODULE_STATUS_RESULT_PLAYING;
                    break;
                case MSG_SUBJECT_SUSPEND:
                    Object objects2 = msg.obj;
                    if (objects2 instanceof Object[]) {
                        Object[] objectsArray = (Object[]) objects2;
                        if (objectsArray.length == 4) {
                            long remain = (Long) objectsArray[0];
                            // Stores the frozen time as the show-countdown cap before the frozen
                            // state is shown.
                            module.mLastSuspendCountdownSubjectId = (Integer) objectsArray[2];
                            module.mLastSuspendCountdownSubjectRemainTimeMillis = remain;
                            module.processSubjectSuspendShow((GuessSongSubjectTipEntity[]) objectsArray[1], (Long) objectsArray[3], remain);
                        }
                    }

                    break;
                case MSG_GAME_OVER:
                    objects2 = msg.obj;
                    if (objects2 instanceof GuessSongGameOverParam) {
                        // The payload is either a full result param or only a begin end time; arg1
                        // carries the win flag.
                        module.processGameOver((GuessSongGameOverParam) objects2, 0, msg.arg1 == 1);
                    } else if (objects2 instanceof Long) {
                        module.processGameOver(null, (Long) objects2, msg.arg1 == 1);
                    }
                    break;
                case MSG_ROUND_FINISH:
                    objects2 = msg.obj;
                    if (objects2 instanceof GuessSongRoundStopParam) {
                        module.processRoundFinish((GuessSongRoundStopParam) objects2);
                    }
                    break;
                case MSG_SUBJECT_SKIPPED:
                    module.processSubjectSkipped((Integer) msg.obj);
                    break;
            }
        }
    }

    /**
     * Handles the room-enter tip chain, checked against tag slot 1, and the auto-start tick, which
     * carries no tag.
     */
    private static class InnerOtherHandler extends Handler {
        private static final int MSG_ROOM_ENTER_COUNTDOWN = 1;
        private static final int MSG_GAME_AUTO_START_COUNTDOWN = 2;

        private final WeakReference<GuessSongGameModule> mModuleReference;

        private InnerOtherHandler(Looper looper, GuessSongGameModule module) {
            super(looper);
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base call does nothing for a plain Handler.
            super.handleMessage(msg);
            final GuessSongGameModule module = mModuleReference.get();
            if (module == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ROOM_ENTER_COUNTDOWN: {
                    final long serverTimeTag = VoiceChatRoomConfig.generateLongFromLowAndHighInt(msg.arg1, msg.arg2);
                    // 过期的计时器
                    if (serverTimeTag != module.mOtherCountdownTimeCalibrationTags[1]) {
                        break;
                    }
                    int times = (Integer) msg.obj;
                    module.processGameRoomEnterTimeCountdown(msg.what, times, msg.arg1, msg.arg2);
                    break;
                }
                case MSG_GAME_AUTO_START_COUNTDOWN:
                    module.refreshAutoStartTimeCountDown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds weak references on both sides. unsubscribe clears the slot only if it still holds this
     * subscriber, so a newer subscriber set by subscribeInnerModule survives.
     */
    private static class InnerModuleSubscriptionImpl implements Subscription {
        private final WeakReference<GuessSongGameModule> mObservableReference;
        private final WeakReference<InnerModuleSubscriber> mSubscriberReference;

        private InnerModuleSubscriptionImpl(GuessSongGameModule observable, InnerModuleSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            final GuessSongGameModule observable = mObservableReference.get();
            final InnerModuleSubscriber subscriber = mSubscriberReference.get();
            return observable == null || subscriber == null || observable.mInnerModuleSubscriber != subscriber;
        }

        @Override
        public void unsubscribe() {
            final GuessSongGameModule observable = mObservableReference.get();
            final InnerModuleSubscriber subscriber = mSubscriberReference.get();
            if (observable != null && subscriber != null && observable.mInnerModuleSubscriber == subscriber) {
                observable.mInnerModuleSubscriber = null;
            }
            // After clearing, isUnsubscribed reports true because both references are gone.
            mObservableReference.clear();
            mSubscriberReference.clear();
        }

    }
}
