/*
 * Runs a timed state machine for one room's grab-and-sing game. It is fed by live room IM
 * messages, by a sticky JSON snapshot from an API call, and by setters called from outside. The
 * event observer drops messages for other rooms and messages older than the last accepted send
 * time. Each process method then updates shared fields under mOperateLock, notifies the single
 * subscriber, and queues delayed what-codes on a flow-control Handler running on a private
 * HandlerThread. That handler advances mStatus and drives the countdown ticks, while a members
 * manager gets score and sort updates alongside. Callers use init to set the room id before
 * messages pass the filter, syncGoldenMelodyGrabCampaignStatusWithInitialData to replay the
 * snapshot once the worker looper exists, and release to stop the handlers and the thread.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.AbsRoomMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyGrabRoomDismissedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyOwnerStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomAbsMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabCampaignPreparingMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabCampaignStartMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabRankMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabResultMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomGrabSingFinishedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomInfoChangedMessage;
import com.pelnoren.chunk.app.im.message.GoldenMelodyRoomResourceProgressMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomPageMode;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyRoomStatusEnum;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyReviewedResultEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * State fields are touched from the IM callback thread, the worker thread and callers' threads, so
 * nearly every read and write goes through mOperateLock. Scheduled steps live only on
 * mFlowControlHandler, which removeMessages() can wipe in one call whenever a newer message
 * supersedes the current stage.
 */
public class GoldenMelodyGrabManager {

    /**
     * Single callback sink for every game event. Calls arrive on whichever thread caused the
     * change: the IM observer thread for live messages, the worker thread for delayed steps, and
     * the caller's thread for setters. Most calls are made while mOperateLock is held.
     */
    public interface GoldenMelodyGrabSubscriber {

        void onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity singerUser);

        void onGoldenMelodyGrabCampaignMelodyRoomModeChanged(int grabMode);

        void onSelfRemainGrabTimesChanged(int remainTimes);

        void onSelfPassedTimesChanged(int passedTimes);

        void onGoldenMelodyGrabCampaignSingFinished(BaseUserEntity baseUserEntity, String playId, String songId, String reason);

        void onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity song);

        /**
         * remainTimes is read from mCurrentRoundRemainGrabTimes at the moment the 50 ms countdown
         * reaches zero or below.
         */
        void onReceivedGuideSingDelay3SecondReached(int remainTimes);

        /**
         * Receives the remaining guide countdown in milliseconds after each 50 ms tick. The value
         * is always positive, because the zero case goes to the Reached callback instead.
         */
        void onReceivedGuideSingDelay3SecondUpdated(long countDownTimeMillis);

        void onReceivedGuideSingDelay5SecondReached(int remainingTimes);

        void onReceivedSingDelay3SecondReached();

        /**
         * progress is the remaining song time in milliseconds, not the elapsed time. It drops by
         * 50 on each tick and is clamped at 0.
         */
        void onReceivedGuideSingProgressUpdated(long progress);

        void onReceivedGoldenMelodyGrabCampaignSingGo();

        /**
         * durationMillis is the guide song duration minus the time already elapsed since its
         * lead-play start. nextGuideCountDownMillis is the 0..3000 ms guide countdown, capped by
         * that remaining duration. collectStatus uses the 0/1/2 scale computed by processNextSong.
         */
        void onReceivedGoldenMelodyGrabCampaignGuideSingStarted(GoldenMelodySongEntity song,
                                                                int currentSongSeq,
                                                                int totalSongCount,
                                                                long durationMillis,
                                                                int[] removedLyricsPosition,
                                                                long nextGuideCountDownMillis,
                                                                int collectStatus);

        /**
         * collectStatus is recomputed from the sing song only when no guide song is current.
         * Otherwise it keeps the value computed for the guide song.
         */
        void onReceivedGoldenMelodyGrabCampaignSingStarted(GoldenMelodyGrabUserEntity singer,
                                                           GoldenMelodySongEntity singingSong,
                                                           int[] removedLyricsPosition,
                                                           int currentSongSeq,
                                                           int totalSongCount,
                                                           StreamConfigEntity streamConfig,
                                                           int collectStatus);

        /**
         * countDownTimeMillis is the stage finish time minus the current server time. It is not
         * clamped, so it can be negative for a late message.
         */
        void onReceivedGoldenMelodyGrabCampaignScoreWaiting(String reason, long countDownTimeMillis);

        /**
         * Reports the values taken from the reviewed result. reason is passed through unchanged.
         */
        void onReceivedGoldenMelodyGrabCampaignScoreDisplay(BaseUserEntity baseUserEntity, SimpleMedalWallEntity medal,
                                                            int remainTimes, int score, boolean isReviewFailed, boolean isGetFloor, int reason);

        /**
         * Fired by MSG_STAGE_FINISHED when a stage's finish time plus 2000 ms has passed and no
         * newer accepted message cleared the pending step.
         */
        void onReceivedGoldenMelodyGrabCampaignStatusMismatched();

        /**
         * Fired by updatePlayId when a non-empty play id differs from the cached one and the
         * caller did not ask to ignore the change.
         */
        void onReceivedGoldenMelodyPlayIdMismatched();

        void onReceivedGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity style);

        /**
         * userEntities no longer contains the logged-in user or any null entries seen before that
         * user, and it is trimmed to at most five entries. includeSelf tells whether the logged-in
         * user was found and removed.
         */
        void onReceivedGoldenMelodyGrabCampaignPreparing(String playId, ArrayList<GoldenMelodySongEntity> songs,
                                                         ArrayList<BaseUserEntity> userEntities, boolean includeSelf);

        /**
         * nextPreparingTimeMillis means different things by path: on the immediate path it is the
         * milliseconds until the first song's lead play, and on the delayed
         * MSG_GRAB_CAMPAIGN_STARTED path it is the 5000 ms display constant.
         */
        void onReceivedGoldenMelodyGrabCampaignGameStarted(GoldenMelodyStyleEntity style, int songCount, int perUserSongCount,
                                                           GoldenMelodySongEntity song, long nextPreparingTimeMillis);

        /**
         * Receives the remaining start countdown, which drops by 300 ms per tick down to 0 or
         * below.
         */
        void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long countDownTimeMillis);

        void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();

        /**
         * seq counts 1, 2, 3 while the match-succeed text rotates.
         */
        void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int seq);

        void onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity finalRank);

        /**
         * hasCachedRank is true when the cached final rank belongs to the previous round's play
         * id.
         */
        void onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparing(long leftTimeMillis, boolean hasCachedRank);

        void onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparingTimeUpdated(long leftTimeMillis);

        /**
         * interceptor is whatever setFinalRankInterceptor last stored and may be null.
         */
        void onReceivedGoldenMelodyGrabCampaignFinalRank(GoldenMelodyFinalRankEntity finalRank, String playId, FinalRankInterceptor interceptor);

        void onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(GoldenMelodySongEntity song, int[] mRemovedLyricsPosition, StreamConfigEntity streamConfig);

        void onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity user);

        void onReceivedGoldenMelodyGrabCampaignNoneGrabResult();

        void onReceivedGoldenMelodyGrabCampaignSelfGrabFailed();

        /**
         * The two arrays come straight from the grab result message and are passed on as they are.
         */
        void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] userIds, int[] luckyNumbers);

        void onReceivedGoldenMelodyGrabCampaignIdle();

        void onGoldenMelodyGrabCampaignOwnerStatusChanged(boolean isLeave, long leaveTime);

        void onGoldenMelodyGrabCampaignMelodyRoomDismissed();

        void onGoldenMelodyGrabCampaignMelodyNewRoomId(String newRoomId);

        /**
         * Only updateCollectedAccompanies fires this, and only when the status value actually
         * changed.
         */
        void onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(int songId, int songCollectStatus);

        /**
         * Fired with the songs list from a start message, or from an API resync whose play id
         * matches the current round.
         */
        void onReceivedGoldenMelodyGrabCampaignSongsBySync(String playId, ArrayList<GoldenMelodySongEntity> songs, int songCount);

        void onGoldenMelodyGrabPublicChanged(boolean isPublic);

        /**
         * Forwarded from resource progress messages, which skip the send-time check and do not
         * touch status or the pending steps.
         */
        void onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(BaseUserEntity user, int progress, int maxProgress);

    }

    /**
     * Listener for the countdown between rounds. Entries sit in
     * mCampaignNextRoundTimeCountDownSubscribers and are driven by MSG_NEXT_ROUND_PREPARING and
     * its 300 ms ticks.
     */
    public interface CampaignNextRoundTimeCountDownSubscriber {

        void onGoldenMelodyGrabCampaignNextRoundTimeCountDownUpdated(long countDownTimeMillis);

        /**
         * Fired at subscribe time when no round preparation is in progress, and again when
         * MSG_GRAB_CAMPAIGN_STARTED fires. Completion does not remove the entry from the queue.
         */
        void onGoldenMelodyGrabCampaignNextRoundTimeCountDownCompleted();

    }

    /**
     * Handed to the subscriber together with the final rank, so whoever builds the rank screen's
     * Intent can let another component take over.
     */
    public interface FinalRankInterceptor {

        void onFinalRank(Intent intent);

    }

    /**
     * Owner-level hook, called with the final rank as soon as the last rank message of a round is
     * processed, before the rank is cached.
     */
    interface GoldenMelodyGrabManagerListener {

        void onReceivedFinalRank(GoldenMelodyFinalRankEntity finalRank);

    }

    /**
     * What-codes for mFlowControlHandler, except MSG_DELAY_REMOVE_MEMBER_SORT_INTERCEPT, which
     * goes to mIrrevocableTaskHandler. That split matters: removeMessages() clears only the
     * flow-control handler, so the delayed release of the members notify intercept survives a
     * stage reset.
     */
    private static final int MSG_STAGE_FINISHED = 0x01;
    private static final int MSG_GRAB_CAMPAIGN_PREPARING = 0x02;
    private static final int MSG_GRAB_CAMPAIGN_STARTED = 0x03;
    private static final int MSG_GUIDE_SING_STARTED = 0x04;
    private static final int MSG_GAME_STARTED_TIME_COUNT_DOWN = 0x05;
    private static final int MSG_OTHER_GRAB_SUCCEED = 0x06;
    private static final int MSG_SING_STARTED = 0x07;
    private static final int MSG_GAME_FINISHED = 0x08;
    private static final int MSG_RESET_TO_IDLE = 0x09;
    private static final int MSG_GUIDE_SING_TIME_COUNT_DOWN = 0x0A;
    private static final int MSG_GUIDE_SING_DELAY_3S = 0x0B;
    private static final int MSG_SING_DELAY_3S = 0x0C;
    private static final int MSG_GUIDE_SING_NEXT = 0x0D;
    private static final int MSG_SHOW_GO = 0x0E;
    private static final int MSG_SHOW_FINAL_RANK = 0X0F;
    private static final int MSG_DELAY_REMOVE_MEMBER_SORT_INTERCEPT = 0x10;
    private static final int MSG_GRAB_CAMPAIGN_PREPARING_TEXT_CHANGE = 0x11;
    private static final int MSG_GUIDE_SING_DELAY_5S = 0x12;
    private static final int MSG_NEXT_ROUND_PREPARING = 0x13;
    private static final int MSG_NEXT_ROUND_PREPARING_COUNT_DOWN = 0x14;

    /**
     * All TIME_ values are in milliseconds. This one is the start countdown shown before the first
     * guide song, and it is subtracted from the lead-play start time.
     */
    private static final long TIME_GRAB_CAMPAIGN_START_COUNTDOWN_TIME = 3000;
    /**
     * Lead time before the first song at which the game-started screen appears when there is no
     * previous round. It is also passed as the display time on the delayed start path.
     */
    private static final long TIME_GRAB_CAMPAIGN_START_DISPLAY_TIME = 5000;
    /**
     * Delay from the preparing message until MSG_GRAB_CAMPAIGN_PREPARING hands the member list to
     * the subscriber.
     */
    private static final long TIME_GRAB_MATCH_SUCCEED_DISPLAY_TIME = 4500;
    /**
     * The first text change comes at 1500 ms and later ones every 1000 ms, so seq 1, 2 and 3
     * appear at 1500, 2500 and 3500 ms, inside the 4500 ms display.
     */
    private static final long TIME_GRAB_MATCH_SUCCEED_DISPLAY_FIRST_TEXT_CHANGE_TIME = 1500;
    private static final long TIME_GRAB_MATCH_SUCCEED_DISPLAY_TEXT_CHANGE_TIME = 1000;
    /**
     * A grab result is shown for 2000 ms after its send time before singing starts. The same 2000
     * ms also delays the release of the members notify intercept after a rank message.
     */
    private static final long TIME_GRAB_RESULT_SHOW_INTERVAL = 2000;
    /**
     * MSG_SING_DELAY_3S fires 6000 ms after the sing start, or earlier if the song ends first.
     */
    private static final long TIME_SING_INTERVAL = 6000;
    /**
     * Upper bound of the guide countdown that starts at each song's lead-play time.
     */
    private static final long TIME_GUIDE_SING_INTERVAL = 3000;
    /**
     * Tick length of the game-start countdown.
     */
    private static final long TIME_COUNTDOWN_INTERVAL = 300;
    /**
     * Tick length of the guide countdown and the song progress countdown.
     */
    private static final long TIME_SING_COUNTDOWN_INTERVAL = 50;
    private static final long TIME_RANDOM_GRAB_INTERVAL = 5000;
    /**
     * How long a reviewed score stays shown before MSG_GAME_FINISHED when it arrives with the
     * round's last rank message.
     */
    private static final long TIME_SCORE_SHOW_INTERVAL = 5000;
    /**
     * MSG_GUIDE_SING_NEXT fires this long before each song's lead play, except for the first song.
     */
    private static final long TIME_NEXT_SONG_SHOW_INTERVAL = 2000;
    /**
     * Delay after the game finishes before the reset to idle. It is only scheduled when no next
     * round follows.
     */
    private static final long TIME_GAME_FINISH_2_IDLE_INTERVAL = 2000;
    private static final long TIME_GAME_FINISH_SHOW_RANK_INTERVAL = 1000;
    /**
     * Grace period after a stage's finish time before MSG_STAGE_FINISHED reports a status
     * mismatch.
     */
    private static final long TIME_SYNC_STATUS_DELAY = 2000;

    /**
     * Volatile because the worker thread assigns it in onLooperPrepared while other threads read
     * it. It is null until the looper is ready and after release, and every scheduling site checks
     * for null first.
     */
    private volatile Handler mFlowControlHandler;
    /**
     * Entry point for room IM messages. It accepts only a single AbsRoomMessage argument that
     * belongs to mCurrentRoomId and passes isValid.
     */
    final EventObserver mEventHandler;
    /**
     * Background task queued by subscribe. It pushes the cached owner, style and grab counters to
     * a new subscriber, but only if that subscriber is still the current one when the task runs.
     */
    private final ITaskHandler mSubscribeFirstCallbackTask;
    private final GoldenMelodyGrabManagerListener mListener;

    /**
     * Filter for incoming messages. It is null before init and after reset.
     */
    private String mCurrentRoomId;

    private int mCurrentRoundRemainGrabTimes;

    private int mCurrentRoundGrabPassedTimes;

    private int mCurrentRoundHighScore;

    private int mCurrentRoundSongCount;

    /**
     * One-based sequence number of the song most recently scheduled by processNextSong. The start
     * message uses 1, and later songs use the message's current sequence plus 1.
     */
    private int mCurrentSongReq;

    /**
     * Set when MSG_SING_STARTED runs. It is cleared when the next song is scheduled, when singing
     * finishes, on a rank message, at round start and on reset to idle.
     */
    private GoldenMelodyGrabUserEntity mCurrentSongSinger;

    /**
     * Song in its guide phase. processNextSong sets it, and sing finished and reset to idle clear
     * it. getValidCurrentSong prefers it over mCurrentSingSong.
     */
    private GoldenMelodyNextSongEntity mCurrentGuideSong;

    /**
     * Song being sung after a successful grab, taken from the grab result message.
     */
    private GoldenMelodyNextSongEntity mCurrentSingSong;

    /**
     * mOwnerLeaveTime is written together with isOwnerLeaving. Setters derive the flag from
     * leaveTime > 0, while the owner status message supplies its own flag.
     */
    private long mOwnerLeaveTime;

    private boolean isOwnerLeaving;

    /**
     * Converted room mode. Values 2, 3 and 6 are special-cased throughout this class.
     */
    private int mGrabRoomMode;

    private GoldenMelodyStyleEntity mCurrentStyle;

    /**
     * Play id of the current round. It is compared against later messages and API resyncs to
     * detect round mismatches.
     */
    private String mCurrentRoundPlayId;

    /**
     * Snapshot stored by init and consumed once by
     * syncGoldenMelodyGrabCampaignStatusWithInitialData, which nulls it.
     */
    private GoldenMelodyRoomEntity mInitialData;

    /**
     * mCachedFinalRankPlayId and mCachedFinalRank are written on the last rank message of a round.
     * getPreRoundRank and MSG_NEXT_ROUND_PREPARING use them only when this play id matches
     * mPreRoundPlayId.
     */
    private String mCachedFinalRankPlayId;

    private GoldenMelodyFinalRankEntity mCachedFinalRank;

    private FinalRankInterceptor mFinalRankInterceptor;

    /**
     * Set when the sync is requested before the worker looper is ready. onLooperPrepared checks it
     * and runs the sync on the worker thread.
     */
    private volatile boolean hasWaitingForInitial = false;

    private WorkerThread mThread;

    /**
     * A concurrent queue, so the worker thread can iterate it while other threads subscribe or
     * unsubscribe. Its weakly consistent iterator tolerates removal during the loop.
     */
    private final LinkedBlockingQueue<CampaignNextRoundTimeCountDownSubscriber> mCampaignNextRoundTimeCountDownSubscribers
            = new LinkedBlockingQueue<>();

    /**
     * Guards mLastMessageTime and the ordering decision in isMessageValid. isMessageValid can take
     * mOperateLock while holding this lock, and init and reset release mOperateLock before taking
     * this one, so the order stays last-message-time first, then operate.
     */
    private final ReentrantLock mLastMessageTimeLock = new ReentrantLock();
    private final ReentrantLock mOperateLock = new ReentrantLock();

    /**
     * Starts at -1, so the first message with any non-negative send time is accepted. init and
     * reset set it back to -1.
     */
    private long mLastMessageTime = -1;
    private GoldenMelodyRoomStatusEnum mStatus = GoldenMelodyRoomStatusEnum.Unknown;

    /**
     * Role from init. It gates owner filtering, the idle reset done from an empty snapshot, and
     * the switch to mode 3 after idle.
     */
    private RoomConfig.RoleEnum mIdentity;

    /**
     * Ids of collected accompaniments. null means not loaded yet, which gives collect status 0 and
     * makes appendCollectedAccompanyId do nothing.
     */
    private int[] mCollectedAccompaniesIds;

    private int mCurrentSongCollectStatus;

    private boolean isPublic = false;

    /**
     * Only one subscriber is held at a time. subscribe replaces it, and a
     * GoldenMelodyGrabSubscription clears it only while it is still the current one.
     */
    private GoldenMelodyGrabSubscriber mSubscriber;

    private final GoldenMelodyRoomMembersManager mMembersManager = new GoldenMelodyRoomMembersManager();

    /**
     * Previous round's play id, taken from the start message. It links a late final rank to the
     * round that just ended.
     */
    private String mPreRoundPlayId;

    private Handler mIrrevocableTaskHandler;

    /**
     * True when the last accepted message was a round's last rank message. isMessageValid then
     * rejects snapshot checks that have no message, and in mode 6 it keeps the final-rank steps
     * alive across the next start message.
     */
    private boolean lastMessageIsGameFinished;

    /**
     * Sets the members manager to filter the owner and sort ascending, builds the observer and the
     * first-callback task, then starts the worker thread. The handlers do not exist until that
     * thread's looper is prepared.
     */
    GoldenMelodyGrabManager(GoldenMelodyGrabManagerListener listener) {
        mMembersManager.setFilterOwner(true);
        mMembersManager.setDescendingSort(false);
        mListener = listener;
        mEventHandler = new EventObserver() {
            @Override
            public void onNotify(Object from, int MsgID, Object... args) {
                if (args == null || args.length != 1 || !(args[0] instanceof AbsRoomMessage)) {
                    return;
                }
                AbsRoomMessage message = (AbsRoomMessage) args[0];
                // Room-id and validity filter. A message for another room is dropped before it can
                // touch the send-time bookkeeping.
                if (!TextUtils.equals(mCurrentRoomId, message.getRoomId()) || !message.isValid()) {
                    return;
                }
                // Resource progress, owner status and room info messages skip isMessageValid, so
                // they neither advance mLastMessageTime nor clear scheduled steps. They then match
                // none of the ids in the second chain.
                if (MsgID == 1081) {
                    processGoldenMelodyRoomResourceProgressMessage((GoldenMelodyRoomResourceProgressMessage) message);
                } else if (MsgID == 1079) {
                    processGoldenMelodyOwnerStatusChangedMessage(((GoldenMelodyOwnerStatusChangedMessage) message));
                } else if (MsgID == 1078) {
                    processGoldenMelodyRoomInfoChangedMessage(((GoldenMelodyRoomInfoChangedMessage) message));
                } else if (!isMessageValid(message.getSendTime(), message)) {
                    return;
                }

                // Live messages pass isSticky=false and keepStatus=false, so the per-user grab
                // counters are reset from the message's values.
                if (MsgID == 1082) {
                    processGoldenMelodyGrabRoomCampaignPreparingMessage((GoldenMelodyRoomGrabCampaignPreparingMessage) message, false, false);
                } else if (MsgID == 1074) {
                    processGoldenMelodyRoomCampaignStartMessage((GoldenMelodyRoomGrabCampaignStartMessage) message, false, false);
                } else if (MsgID == 1075) {
                    processGoldenMelodyRoomGrabResultMessage((GoldenMelodyRoomGrabResultMessage) message, false, false);
                } else if (MsgID == 1076) {
                    processGoldenMelodyRoomGrabSingFinishedMessage((GoldenMelodyRoomGrabSingFinishedMessage) message, false, false);
                } else if (MsgID == 1077) {
                    processGoldenMelodyRoomGrabRankMessage((GoldenMelodyRoomGrabRankMessage) message, false, false);
                } else if (MsgID == 1080) {
                    processGoldenMelodyGrabRoomDismissedMessage((GoldenMelodyGrabRoomDismissedMessage) message);
                }
            }
        };
        mSubscribeFirstCallbackTask = new ITaskHandler() {
            @Override
            public void handler(Task task, int Stype, Object[] args) {
                if (args == null || args.length != 1 || !(args[0] instanceof GoldenMelodyGrabSubscriber)) {
                    return;
                }
                GoldenMelodyGrabSubscriber subscriber = (GoldenMelodyGrabSubscriber) args[0];
                mOperateLock.lock();
                try {
                    // The subscriber may have been replaced between posting and running, so only
                    // the subscriber that is still current receives the replay.
                    if (subscriber == mSubscriber) {
                        subscriber.onGoldenMelodyGrabCampaignOwnerStatusChanged(isOwnerLeaving, mOwnerLeaveTime);
                        subscriber.onReceivedGoldenMelodyGrabCampaignMelodyStyleChanged(mCurrentStyle);
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                        subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                    }
                } finally {
                    mOperateLock.unlock();
                }
            }
        };
        (mThread = new WorkerThread(this)).start();
    }

    /**
     * Registers only while status is NextRoundPreparing or GameFinished. Otherwise the subscriber
     * gets Completed at once and is not queued, so the returned subscription reports itself
     * unsubscribed straight away. A null subscriber also gets a subscription that reports
     * unsubscribed.
     */
    public Subscription subscribeTurnRoomNextRoundTimeCountDown(CampaignNextRoundTimeCountDownSubscriber subscriber) {
        if (subscriber != null) {
            boolean isPreparing = true;
            mOperateLock.lock();
            try {
                if (mStatus != GoldenMelodyRoomStatusEnum.NextRoundPreparing
                        && mStatus != GoldenMelodyRoomStatusEnum.GameFinished) {
                    isPreparing = false;
                    subscriber.onGoldenMelodyGrabCampaignNextRoundTimeCountDownCompleted();
                }
            } finally {
                mOperateLock.unlock();
            }
            if (isPreparing) {
                mCampaignNextRoundTimeCountDownSubscribers.offer(subscriber);
            }
        }
        return new CampaignNextRoundTimeCountDownSubscription(this, subscriber);
    }

    /**
     * Replaces any previous interceptor. The returned subscription clears the field only while
     * this interceptor is still the stored one.
     */
    public Subscription setFinalRankInterceptor(FinalRankInterceptor interceptor) {
        mFinalRankInterceptor = interceptor;
        return new FinalRankInterceptorSubscription(this, interceptor);
    }

    public int getGrabRoomMode() {
        mOperateLock.lock();
        try {
            return mGrabRoomMode;
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Returns the cached rank only when it belongs to mPreRoundPlayId, so a rank from an older
     * round or a missing previous round gives null.
     */
    public GoldenMelodyFinalRankEntity getPreRoundRank() {
        mOperateLock.lock();
        try {
            return mCachedFinalRankPlayId != null && mCachedFinalRankPlayId.equals(mPreRoundPlayId) ? mCachedFinalRank : null;
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Delegated to the members manager without mOperateLock.
     */
    public int getMemberCount() {
        return mMembersManager.getMemberCount();
    }

    public GoldenMelodyStyleEntity getCurrentStyle() {
        mOperateLock.lock();
        try {
            return mCurrentStyle;
        } finally {
            mOperateLock.unlock();
        }
    }

    public String getCurrentPlayId() {
        mOperateLock.lock();
        try {
            return mCurrentRoundPlayId;
        } finally {
            mOperateLock.unlock();
        }
    }

    public int getCurrentRoundHighScore() {
        mOperateLock.lock();
        try {
            return mCurrentRoundHighScore;
        } finally {
            mOperateLock.unlock();
        }
    }

    public GoldenMelodyGrabUserEntity getCurrentSongSinger() {
        mOperateLock.lock();
        try {
            return mCurrentSongSinger;
        } finally {
            mOperateLock.unlock();
        }
    }

    public GoldenMelodyRoomStatusEnum getStatus() {
        mOperateLock.lock();
        try {
            return mStatus;
        } finally {
            mOperateLock.unlock();
        }
    }

    public GoldenMelodyNextSongEntity getCurrentGuideSong() {
        mOperateLock.lock();
        try {
            return mCurrentGuideSong;
        } finally {
            mOperateLock.unlock();
        }
    }

    public GoldenMelodyNextSongEntity getCurrentSingSong() {
        mOperateLock.lock();
        try {
            return mCurrentSingSong;
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Returns the guide song when one is set, otherwise the sing song, read under the lock.
     */
    public GoldenMelodyNextSongEntity getCurrentValidSong() {
        mOperateLock.lock();
        try {
            return getValidCurrentSong();
        } finally {
            mOperateLock.unlock();
        }
    }

    public int getCurrentRoundRemainGrabTimes() {
        mOperateLock.lock();
        try {
            return mCurrentRoundRemainGrabTimes;
        } finally {
            mOperateLock.unlock();
        }
    }

    public int getCurrentRoundGrabPassedTimes() {
        mOperateLock.lock();
        try {
            return mCurrentRoundGrabPassedTimes;
        } finally {
            mOperateLock.unlock();
        }
    }

    public boolean isLastMessageIsGameFinished() {
        mOperateLock.lock();
        try {
            return lastMessageIsGameFinished;
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * True only while a singer is set and the singer's task id equals taskId. A null taskId
     * matches only a null task id.
     */
    public boolean isCurrentTask(String taskId) {
        mOperateLock.lock();
        try {
            return mCurrentSongSinger != null && TextUtils.equals(mCurrentSongSinger.provideTaskId(), taskId);
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Notifies on a change between null and non-null or on a change of style id, not on a new
     * object with the same id. For example, null to id 4 notifies, 4 to 4 does not, and 4 to null
     * notifies with null.
     */
    public void updateStyle(GoldenMelodyStyleEntity style) {
        mOperateLock.lock();
        try {
            GoldenMelodyStyleEntity cachedStyle = mCurrentStyle;
            mCurrentStyle = style;
            if ((cachedStyle == null && style != null) || (cachedStyle != null && style == null) || (cachedStyle != null && cachedStyle.getId() != style.getId())) {
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignMelodyStyleChanged(style);
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * isOwnerLeaving is derived as leaveTime > 0 and the subscriber is told only when the time or
     * the flag changed. The members manager's owner is updated after the lock is released, without
     * a members notification.
     */
    public void updateOwner(BaseUserEntity owner, long leaveTime, boolean filterOwner) {
        mOperateLock.lock();
        try {
            long cachedLeaveTime = mOwnerLeaveTime;
            boolean cachedIsOwnerLeaving = isOwnerLeaving;
            mOwnerLeaveTime = leaveTime;
            isOwnerLeaving = leaveTime > 0;
            if (cachedLeaveTime != leaveTime || cachedIsOwnerLeaving != isOwnerLeaving) {
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignOwnerStatusChanged(isOwnerLeaving, leaveTime);
                }
            }
        } finally {
            mOperateLock.unlock();
        }
        mMembersManager.initOwnerWithoutNotify(filterOwner, owner);
    }

    /**
     * Unlike the room-info path, this notifies the subscriber even when the mode is unchanged. The
     * members manager gets the old and new modes and the logged-in user id.
     */
    public void updateGrabRoomMode(int mode) {
        mOperateLock.lock();
        try {
            int cachedMode = mGrabRoomMode;
            mGrabRoomMode = mode;
            mMembersManager.processPlayModeChanged(cachedMode, mode, BaseUserConfig.ins().getUserIdInt());
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onGoldenMelodyGrabCampaignMelodyRoomModeChanged(mode);
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    public void appendMembers(List<MembersUserEntity> data, int onlineMemberCount) {
        mMembersManager.appendMembers(data, onlineMemberCount);
    }

    public void refreshMembers(List<GoldenMelodyRoomMembersUserEntity> data, int onlineMemberCount) {
        mMembersManager.refreshMembers(data, onlineMemberCount);
    }

    /**
     * Loads a room snapshot: the mode is converted first, the state fields are set and all pending
     * flow steps are dropped under the lock, then the last-message time goes back to -1 so the
     * snapshot's sticky message and new live messages are accepted. A null entity is ignored.
     */
    public void init(GoldenMelodyRoomEntity entity) {
        if (entity == null) {
            return;
        }
        int grabRoomMode = GoldenMelodyGrabCampaignRoomPageMode.convertGrabRoomMode(entity.getGrabRoomMode());
        mOperateLock.lock();
        try {
            mInitialData = entity;
            mCurrentStyle = entity.getStyle();
            mCurrentRoomId = entity.getRoomId();
            mCurrentRoundPlayId = entity.getPlayId();
            mCurrentRoundRemainGrabTimes = entity.getRemainTimes();
            mCurrentRoundGrabPassedTimes = entity.getGrabPassedTimes();
            mCurrentRoundHighScore = entity.getHighestScore();
            ArrayList<GoldenMelodySongEntity> songs = entity.getSongs();
            mCurrentRoundSongCount = songs == null ? 0 : songs.size();
            mOwnerLeaveTime = entity.getLeaveTime();
            isOwnerLeaving = mOwnerLeaveTime > 0;
            mGrabRoomMode = grabRoomMode;
            //noinspection WrongConstant
            removeMessages();
        } finally {
            mOperateLock.unlock();
        }
        mLastMessageTimeLock.lock();
        try {
            mLastMessageTime = -1;
        } finally {
            mLastMessageTimeLock.unlock();
        }
        mIdentity = entity.convertRole();
        // The owner is filtered only when the snapshot has no last IM update time and the user has
        // a real role. Modes 2 and 6 never filter. A user with the OWNER role uses their own
        // entity as the owner.
        boolean filterOwner = entity.getLastIMMessageUpdateTime() <= 0 && mIdentity != RoomConfig.RoleEnum.VISITOR && mIdentity != RoomConfig.RoleEnum.UNKNOWN;
        if (grabRoomMode == 2
                || grabRoomMode == 6) {
            filterOwner = false;
        }
        mMembersManager.initOwnerWithoutNotify(filterOwner, mIdentity == RoomConfig.RoleEnum.OWNER ? BaseUserConfig.ins().newUserEntity() : entity.getOwner());
        mMembersManager.init(entity);
    }

    /**
     * Clears the room id, play id, counters, owner and mode, drops pending flow steps and resets
     * the message time. mStatus, style, song and singer fields keep their values until the next
     * init or message changes them.
     */
    public void reset() {
        mOperateLock.lock();
        try {
            mInitialData = null;
            mCurrentRoomId = null;
            mCurrentRoundPlayId = null;
            mCurrentRoundRemainGrabTimes = 0;
            mCurrentRoundGrabPassedTimes = 0;
            mCurrentRoundHighScore = 0;
            mCurrentRoundSongCount = 0;
            mOwnerLeaveTime = 0;
            isOwnerLeaving = false;
            mGrabRoomMode = 0;
            //noinspection WrongConstant
            removeMessages();
        } finally {
            mOperateLock.unlock();
        }
        mLastMessageTimeLock.lock();
        try {
            mLastMessageTime = -1;
        } finally {
            mLastMessageTimeLock.unlock();
        }
        mMembersManager.initOwnerWithoutNotify(false, null);
        mMembersManager.reset();
    }

    /**
     * Each handler field is nulled before it is cleared, so scheduling code that checks for null
     * stops posting. From Jelly Bean MR2 on, quitSafely lets messages already due run before the
     * looper stops, and earlier versions use quit.
     */
    public void release() {
        Handler handler = mFlowControlHandler;
        mFlowControlHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = mIrrevocableTaskHandler;
        mIrrevocableTaskHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        WorkerThread thread = mThread;
        mThread = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }

    /**
     * When the handler exists, takes the initial snapshot once, applies its counters and replays
     * its sticky message. Otherwise it sets hasWaitingForInitial so onLooperPrepared can run it,
     * and the second null check covers the case where the handler appears between the first check
     * and setting the flag.
     */
    public void syncGoldenMelodyGrabCampaignStatusWithInitialData() {
        if (mFlowControlHandler != null) {
            hasWaitingForInitial = false;
            GoldenMelodyRoomEntity entity;
            mOperateLock.lock();
            try {
                entity = mInitialData;
                mInitialData = null;
            } finally {
                mOperateLock.unlock();
            }
            if (entity != null) {
                mOperateLock.lock();
                try {
                    // ignoreIdChange=true, because restoring the snapshot's play id is not a
                    // mismatch.
                    updatePlayId(entity.getPlayId(), true);
                    mCurrentRoundRemainGrabTimes = entity.getRemainTimes();
                    mCurrentRoundGrabPassedTimes = entity.getGrabPassedTimes();
                    mCurrentRoundHighScore = entity.getHighestScore();
                    GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                        subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                    }
                } finally {
                    mOperateLock.unlock();
                }
                // Runs outside mOperateLock with hasCachedData=true, so the replayed message keeps
                // the counters just restored instead of resetting them from the message.
                processStickyMessageFromApi(entity.getLastIMMessage(), entity.getLastIMMessageUpdateTime(), true);
            }
        } else {
            hasWaitingForInitial = true;
            if (mFlowControlHandler != null) {
                syncGoldenMelodyGrabCampaignStatusWithInitialData();
            }
        }
    }

    /**
     * Notifies only when the value changed.
     */
    public void syncRemainGrabTimesByGrabMicSucceed(int remainTimes) {
        mOperateLock.lock();
        try {
            if (mCurrentRoundRemainGrabTimes != remainTimes) {
                mCurrentRoundRemainGrabTimes = remainTimes;
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Ignored unless playId equals the current round's. On a match, the songs callback always
     * fires and the counter callbacks fire only for values that changed.
     */
    public void syncRemainGrabTimesByPlayIdMismatched(String playId, int remainTimes, int passedTimes, int songCount,
                                                      ArrayList<GoldenMelodySongEntity> songs) {
        mOperateLock.lock();
        try {
            if (TextUtils.equals(playId, mCurrentRoundPlayId)) {
                mCurrentRoundSongCount = songCount;
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignSongsBySync(playId, songs, songCount);
                }
                if (mCurrentRoundRemainGrabTimes != remainTimes) {
                    mCurrentRoundRemainGrabTimes = remainTimes;
                    if (subscriber != null) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                    }
                }
                if (mCurrentRoundGrabPassedTimes != passedTimes) {
                    mCurrentRoundGrabPassedTimes = passedTimes;
                    if (subscriber != null) {
                        subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                    }
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Stores the argument as the remaining grab count and always notifies, even when the value is
     * unchanged.
     */
    public void updateRemainTimeMillisByInterfaceError(int second) {
        mOperateLock.lock();
        try {
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            mCurrentRoundRemainGrabTimes = second;
            if (subscriber != null) {
                subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Recomputes the collect status of the current guide or sing song. For example, with beat id
     * 12, the ids [5, 12] give 2, [5] gives 1, null gives 0, and a song with NONE_BEAT_ID gives 0.
     * The subscriber hears about it only when the status changed.
     */
    public void updateCollectedAccompanies(int[] collectedAccompanies) {
        mOperateLock.lock();
        try {
            mCollectedAccompaniesIds = collectedAccompanies;
            GoldenMelodyNextSongEntity currentSong = getValidCurrentSong();
            if (currentSong != null) {
                int cachedStatus = mCurrentSongCollectStatus;
                int beatId = currentSong.getSong().getBeatIdForCollect();
                // collect status: 0 = none, 1 = not collected, 2 = collected
                if (beatId == GoldenMelodySongEntity.NONE_BEAT_ID) {
                    mCurrentSongCollectStatus = 0;
                } else if (mCollectedAccompaniesIds == null) {
                    mCurrentSongCollectStatus = 0;
                } else {
                    mCurrentSongCollectStatus = 1;
                    for (int id : mCollectedAccompaniesIds) {
                        if (id == beatId) {
                            mCurrentSongCollectStatus = 2;
                            break;
                        }
                    }
                }
                if (cachedStatus != mCurrentSongCollectStatus) {
                    GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(currentSong.getSong().getSongId(), mCurrentSongCollectStatus);
                    }
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Works only after updateCollectedAccompanies has loaded a list. It appends into a new array
     * one element longer and sets the status to 2 on a match, with no subscriber callback.
     */
    public void appendCollectedAccompanyId(int id) {
        if (mCollectedAccompaniesIds != null) {
            mOperateLock.lock();
            try {
                int[] ids = mCollectedAccompaniesIds;
                mCollectedAccompaniesIds = Arrays.copyOf(ids, ids.length + 1);
                mCollectedAccompaniesIds[mCollectedAccompaniesIds.length - 1] = id;
                GoldenMelodyNextSongEntity currentSong = getValidCurrentSong();
                if (currentSong != null) {
                    if (currentSong.getSong().getBeatIdForCollect() == id) {
                        mCurrentSongCollectStatus = 2;
                    }
                }
            } finally {
                mOperateLock.unlock();
            }
        }
    }

    /**
     * Replaces the single subscriber. The cached-state replay runs later on a background task, so
     * the caller returns before those first callbacks arrive.
     */
    Subscription subscribe(GoldenMelodyGrabSubscriber subscriber) {
        mSubscriber = subscriber;
        new Task(-1, mSubscribeFirstCallbackTask, subscriber).postToBackground();
        return new GoldenMelodyGrabSubscription(subscriber);
    }

    Subscription subscribeMembers(GoldenMelodyRoomMembersManager.GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber, int delayTime) {
        return mMembersManager.subscribeMembers(subscriber, delayTime);
    }

    void processRoomQuitMessage(RoomQuitMessage message) {
        mMembersManager.processRoomQuitMessage(message);
    }

    public void processRoomKickedMessage(RoomKickedMessage message) {
        mMembersManager.processRoomKickedMessage(message);
    }

    void processRoomEnterMessage(RoomEnterMessage message) {
        mMembersManager.processRoomEnterMessage(message);
    }

    /**
     * Applies the last IM message stored with a snapshot. The action string is dispatched by its
     * hash code, and any action not listed is ignored. Each built message must be valid and pass
     * isMessageValid, and hasCachedData becomes keepStatus. JSON errors are swallowed.
     */
    public void processStickyMessageFromApi(String json, long lastUpdateTimeMillis, boolean hasCachedData) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // The version is passed to every message builder, with 0 when the field is absent.
                int minVersion = object.optInt("minIMVersion", 0);
                String action = object.optString("action", null);
                if (!TextUtils.isEmpty(action)) {
                    switch (action.hashCode()) {
                        case 1234242111: {
                            GoldenMelodyRoomGrabRankMessage message =
                                    new GoldenMelodyRoomGrabRankMessage.Builder(minVersion, object).build();
                            if (message.isValid()
                                    && isMessageValid(message.getSendTime(), message)) {
                                processGoldenMelodyRoomGrabRankMessage(message, true, hasCachedData);
                            }
                            break;
                        }
                        case 1922834865: {
                            GoldenMelodyRoomGrabCampaignPreparingMessage message =
                                    new GoldenMelodyRoomGrabCampaignPreparingMessage.Builder(minVersion, object).build();
                            if (message.isValid()
                                    && isMessageValid(message.getSendTime(), message)) {
                                processGoldenMelodyGrabRoomCampaignPreparingMessage(message, true, hasCachedData);
                            }
                            break;
                        }
                        case -391722865: {
                            GoldenMelodyRoomGrabCampaignStartMessage message =
                                    new GoldenMelodyRoomGrabCampaignStartMessage.Builder(minVersion, object).build();
                            if (message.isValid()
                                    && isMessageValid(message.getSendTime(), message)) {
                                processGoldenMelodyRoomCampaignStartMessage(message, true, hasCachedData);
                            }
                            break;
                        }
                        case 699550064: {
                            GoldenMelodyRoomGrabResultMessage message =
                                    new GoldenMelodyRoomGrabResultMessage
                                            .Builder(minVersion, object).build();
                            if (message.isValid()
                                    && isMessageValid(message.getSendTime(), message)) {
                                processGoldenMelodyRoomGrabResultMessage(message, true, hasCachedData);
                            }
                            break;
                        }
                        case 1289444207: {
                            GoldenMelodyRoomGrabSingFinishedMessage message =
                                    new GoldenMelodyRoomGrabSingFinishedMessage.Builder(minVersion, object).build();
                            // Only this builder's result is checked for null. A null result is
                            // reported to the log service along with the raw JSON.
                            if (message != null) {
                                if (message.isValid()
                                        && isMessageValid(message.getSendTime(), message)) {
                                    processGoldenMelodyRoomGrabSingFinishedMessage(message, true, hasCachedData);
                                }
                            } else {
                                Exception exception = new Exception("GoldenMelodyRoomGrabSingFinishedMessage is null");
                                HashMap<String, String> map = new HashMap<String, String>(1);
                                map.put("message", json);
                                LogApi.ins().report(exception, "Grab", map);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } catch (JSONException ignore) {
            }
        } else {
            // With no sticky message, the round resets to idle when the mode is not 6, a play id
            // exists, and either there is no update time for a non-visitor outside mode 2, or
            // isMessageValid accepts lastUpdateTimeMillis. The second check runs only when the
            // first part fails, and it can clear pending steps as a side effect. For example:
            // update time 0, mode 3, OWNER, play id set gives idle.
            if (mGrabRoomMode != 6
                    && ((lastUpdateTimeMillis <= 0 && mGrabRoomMode != 2
                    && mIdentity != RoomConfig.RoleEnum.VISITOR && mIdentity != RoomConfig.RoleEnum.UNKNOWN)
                    || isMessageValid(lastUpdateTimeMillis, null))
                    && !TextUtils.isEmpty(mCurrentRoundPlayId)) {

                reset2IdleStatus(GoldenMelodyRoomStatusEnum.Idle);

            }
        }
    }

    private void processGoldenMelodyRoomResourceProgressMessage(GoldenMelodyRoomResourceProgressMessage message) {
        BaseUserEntity user = message.getSender();
        if (user != null) {
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(user, message.getRate(), message.getMax());
            }
        }
    }

    /**
     * Starts matching for a round: round scores are cleared, the play id is taken without a
     * mismatch callback, and the counters are reset unless keepStatus is set. The subscriber sees
     * match success at once, the member list after 4500 ms and the first text change after 1500
     * ms. mStatus is left unchanged here.
     */
    private void processGoldenMelodyGrabRoomCampaignPreparingMessage(GoldenMelodyRoomGrabCampaignPreparingMessage message,
                                                                     boolean isSticky, boolean keepStatus) {
        mMembersManager.clearRoundScores();
        mOperateLock.lock();
        try {
            updatePlayId(message.getPlayId(), true);
            int remainTimes = mCurrentRoundRemainGrabTimes;
            int passedTimes = mCurrentRoundGrabPassedTimes;
            if (!keepStatus) {
                mCurrentRoundRemainGrabTimes = message.getPerUserTimes();
                mCurrentRoundGrabPassedTimes = 0;
            }
            mCurrentRoundSongCount = message.getSongNum();
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                if (remainTimes != mCurrentRoundRemainGrabTimes) {
                    subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                }
                if (passedTimes != mCurrentRoundGrabPassedTimes) {
                    subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                }
                subscriber.onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();
            }
            Handler handler = mFlowControlHandler;
            if (handler != null) {
                // The whole message travels in msg.obj so the delayed step can read its members
                // and songs.
                handler.sendMessageDelayed(Message.obtain(handler, MSG_GRAB_CAMPAIGN_PREPARING, message), TIME_GRAB_MATCH_SUCCEED_DISPLAY_TIME);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_GRAB_CAMPAIGN_PREPARING_TEXT_CHANGE, 0), TIME_GRAB_MATCH_SUCCEED_DISPLAY_FIRST_TEXT_CHANGE_TIME);
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Starts a round. A non-empty last-round play id means a previous round exists, so status
     * becomes NextRoundPreparing; otherwise it becomes GameStarted. processNextSong schedules song
     * 1, and the time left before its lead play, minus 3000 ms with a previous round or 5000 ms
     * without, decides whether the start screen shows now or through a delayed
     * MSG_GRAB_CAMPAIGN_STARTED.
     */
    private void processGoldenMelodyRoomCampaignStartMessage(GoldenMelodyRoomGrabCampaignStartMessage message,
                                                             boolean isSticky, boolean keepStatus) {
        mMembersManager.setFilterOwnerWithoutNotify(false);
        mMembersManager.setDescendingSort(true);
        mOperateLock.lock();
        try {
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            GoldenMelodyNextSongEntity nextSong = message.getNextSong();
            mPreRoundPlayId = message.getLastRoundPlayId();
            boolean hasNextRound = mPreRoundPlayId != null && mPreRoundPlayId.length() > 0;
            updatePlayId(message.getPlayId(), false);
            GoldenMelodyGrabUserEntity singingUser = mCurrentSongSinger;
            mCurrentSongSinger = null;
            if (subscriber != null && singingUser != null) {
                subscriber.onGoldenMelodyGrabCampaignSingerChanged(null);
            }
            mStatus = hasNextRound ? GoldenMelodyRoomStatusEnum.NextRoundPreparing : GoldenMelodyRoomStatusEnum.GameStarted;
            int remainTimes = mCurrentRoundRemainGrabTimes;
            int passedTimes = mCurrentRoundGrabPassedTimes;
            if (!keepStatus) {
                mCurrentRoundRemainGrabTimes = message.getPerUserTimes();
                mCurrentRoundGrabPassedTimes = 0;
            }
            mCurrentRoundSongCount = message.getSongNum();
            long nextSongStartMillis = processNextSong(nextSong, 1);
            long nextPreparingTimeMillis = nextSongStartMillis
                    - (hasNextRound ? TIME_GRAB_CAMPAIGN_START_COUNTDOWN_TIME : TIME_GRAB_CAMPAIGN_START_DISPLAY_TIME);
            // Example without a previous round: lead play 4000 ms away gives 4000 - 5000 = -1000,
            // so the start shows now. Lead play 8000 ms away gives 3000, so
            // MSG_GRAB_CAMPAIGN_STARTED is posted for 3000 ms later.
            boolean triggerPre3SecondNow = nextPreparingTimeMillis <= 0;
            if (subscriber != null) {
                subscriber.onReceivedGoldenMelodyGrabCampaignSongsBySync(mCurrentRoundPlayId, message.getSongs(), mCurrentRoundSongCount);
                if (remainTimes != mCurrentRoundRemainGrabTimes) {
                    subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                }
                if (passedTimes != mCurrentRoundGrabPassedTimes) {
                    subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                }
                // The immediate path needs the lead play still in the future. Status is then
                // forced to GameStarted even when a previous round exists.
                if (nextSongStartMillis > 0 && triggerPre3SecondNow) {
                    mStatus = GoldenMelodyRoomStatusEnum.GameStarted;
                    mMembersManager.clearRoundScores();
                    subscriber.onReceivedGoldenMelodyGrabCampaignGameStarted(message.getStyle(),
                            mCurrentRoundSongCount, message.getPerUserTimes(), mCurrentGuideSong.getSong(), nextSongStartMillis);
                }
            }
            Handler handler = mFlowControlHandler;
            if (handler != null) {
                if (triggerPre3SecondNow) {
                    if (nextSongStartMillis > 0) {
                        long leftMillis = nextSongStartMillis - TIME_GRAB_CAMPAIGN_START_COUNTDOWN_TIME;
                        if (leftMillis < 0) {
                            leftMillis = 0;
                        }
                        // Starts the countdown 3000 ms before the lead play and carries the time
                        // still left. With the lead play 4000 ms away, leftMillis is 1000 and the
                        // message carries 3000. With 2000 ms left, leftMillis clamps to 0 and the
                        // message carries 2000 and runs at once.
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_GAME_STARTED_TIME_COUNT_DOWN, nextSongStartMillis - leftMillis), leftMillis);
                    }
                } else {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_GRAB_CAMPAIGN_STARTED, message), nextPreparingTimeMillis);
                    if (hasNextRound) {
                        long duration = message.getRoundInterval() * 1000L;
                        // The preparation countdown begins roundInterval seconds before the start
                        // screen. For example, 20000 ms to start with roundInterval 10 posts 10000
                        // at 10000 ms, and roundInterval 30 clamps to 0 and posts 20000 at once. A
                        // roundInterval of 0 posts nothing.
                        long interval = Math.max(0, nextPreparingTimeMillis - duration);
                        if (interval < nextPreparingTimeMillis) {
                            handler.sendMessageDelayed(
                                    Message.obtain(handler, MSG_NEXT_ROUND_PREPARING, nextPreparingTimeMillis - interval),
                                    interval);
                        }
                    }
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Handles a grab outcome. With no grabber the next song is scheduled at sequence + 1.
     * Otherwise the self or other success is shown only while still inside the 2000 ms display
     * window after the send time, and singing is scheduled at the end of that window, or at once
     * for a late message.
     */
    private void processGoldenMelodyRoomGrabResultMessage(GoldenMelodyRoomGrabResultMessage message,
                                                          boolean isSticky, boolean keepStatus) {
        mMembersManager.setFilterOwnerWithoutNotify(false);
        mMembersManager.setDescendingSort(true);
        mOperateLock.lock();
        try {
            updatePlayId(message.getPlayId(), false);
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (message.isNoneGrab()) {
                GoldenMelodyNextSongEntity nextSong = message.getNextSong();
                if (nextSong != null) {
                    processNextSong(nextSong, message.getCurrentSongSeq() + 1);
                }
                mStatus = GoldenMelodyRoomStatusEnum.GrabMicFinishedNone;
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignNoneGrabResult();
                }
            } else {
                Handler handler = mFlowControlHandler;
                GoldenMelodyGrabUserEntity grabUser = message.getGrabUser();
                long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                // Example: sent at T and handled at T+500 gives duration 1500, so the success is
                // shown and singing starts 1500 ms later. Handled at T+2500 gives -500, so no
                // success is shown and singing starts at once.
                long duration = message.getSendTime() + TIME_GRAB_RESULT_SHOW_INTERVAL - now;
                if (BaseUserConfig.ins().isLogin(grabUser.getUserId())) {
                    if (duration > 0) {
                        mStatus = GoldenMelodyRoomStatusEnum.GrabMicSelfSucceed;
                        GoldenMelodyNextSongEntity currentSong = message.getCurrentSong();
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(
                                    currentSong.getSong(),
                                    currentSong.getLyricsRemovedPosition(),
                                    message.getStreamConfig()
                            );
                        }
                    }
                    // Updated even when the display window has passed, because the grabber's
                    // remaining count is authoritative for the logged-in user.
                    mCurrentRoundRemainGrabTimes = grabUser.getRemainTimes();
                    if (subscriber != null) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                    }
                } else {
                    processGrabUser(grabUser);
                    if (duration > 0) {
                        mStatus = GoldenMelodyRoomStatusEnum.GrabMicOtherSucceed;
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(grabUser);
                        }
                    }
                }
                int[] grabingUsers = message.getTryGrabUsers();
                int[] grabingUserLuckyNumbers = message.getTryGrabUserLuckyNumbers();
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignTryGrabUsers(grabingUsers, grabingUserLuckyNumbers);
                }
                if (duration < 0) {
                    duration = 0;
                }
                if (handler != null) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_SING_STARTED, message), duration);
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Fills display-only fields on the grab user before it is shown. The location is shown only
     * when the user's switch is on and the formatted location is not empty, and the zodiac comes
     * from the profile's id.
     */
    private void processGrabUser(GoldenMelodyGrabUserEntity user) {
        user.setFollowed(IMManagerParty.instance().getExtChat().hasFriend(user.getUserId()));
        user.setSameInterestsCount(BaseUserConfig.ins().getCommonInterestCount(user.getInterests()));
        ProfileEntity profile = user.getProfile();
        boolean shouldDisplayLocation = user.isLocationSwitchOn();
        if (shouldDisplayLocation) {
            String location = LocationUtil.getDisplayLocation(user.getLocation());
            shouldDisplayLocation = !TextUtils.isEmpty(location);
            user.setDisplayLocation(location);
        }
        user.setShouldDisplayLocation(shouldDisplayLocation);
        user.setZodic(ZodiacEnum.look(profile.getZodiacId()));
    }

    /**
     * Ends a sung song: the guide song and singer are cleared and status moves to ScoreWaiting.
     * The finished callback fires only when a singer was known, while the score-waiting callback
     * always fires with the unclamped time until stage finish.
     */
    private void processGoldenMelodyRoomGrabSingFinishedMessage(GoldenMelodyRoomGrabSingFinishedMessage message,
                                                                boolean isSticky, boolean keepStatus) {
        mMembersManager.setFilterOwnerWithoutNotify(false);
        mMembersManager.setDescendingSort(true);
        mOperateLock.lock();
        try {
            updatePlayId(message.getPlayId(), false);
            long now = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
            long duration = message.getStageFinishTime() - now;
            mCurrentGuideSong = null;
            GoldenMelodyGrabUserEntity singer = mCurrentSongSinger;
            mCurrentSongSinger = null;
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (subscriber != null && singer != null) {
                subscriber.onGoldenMelodyGrabCampaignSingFinished(singer, message.getPlayId(),
                        message.getSongId(), message.getReason());
                subscriber.onGoldenMelodyGrabCampaignSingerChanged(null);
            }
            mStatus = GoldenMelodyRoomStatusEnum.ScoreWaiting;
            if (subscriber != null) {
                subscriber.onReceivedGoldenMelodyGrabCampaignScoreWaiting(message.getReason(), duration);
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Handles a score review. A reviewed member with an entry time is appended while notifications
     * are intercepted, and the intercept is lifted 2000 ms later through the irrevocable handler.
     * A round's last message caches the final rank and either shows the score for 5000 ms before
     * finishing or finishes at once. Earlier messages schedule the next song.
     */
    private void processGoldenMelodyRoomGrabRankMessage(GoldenMelodyRoomGrabRankMessage message,
                                                        boolean isSticky, boolean keepStatus) {
        mMembersManager.setFilterOwnerWithoutNotify(false);
        mMembersManager.setDescendingSort(true);
        GoldenMelodyReviewedResultEntity reviewedResult = message.getReviewedResult();
        // Intercepting first means appendMember and later score changes reach members subscribers
        // in one batch when the intercept is lifted.
        mMembersManager.setInterceptNotify(true, false);
        if (reviewedResult != null && reviewedResult.getIntoTime() > 0) {
            boolean isNewerScore = reviewedResult.isGrabPassed();
            GoldenMelodyRoomMembersUserEntity tempUser = new GoldenMelodyRoomMembersUserEntity(
                    reviewedResult.getUser(),
                    reviewedResult.getIntoTime(),
                    reviewedResult.getPassedTimes(),
                    reviewedResult.getScore()
            );
            tempUser.setScoreRefreshed(isNewerScore);
            mMembersManager.appendMember(tempUser);
        }
        mOperateLock.lock();
        try {
            updatePlayId(message.getPlayId(), false);
            GoldenMelodyGrabUserEntity singer = mCurrentSongSinger;
            mCurrentSongSinger = null;
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (subscriber != null && singer != null) {
                subscriber.onGoldenMelodyGrabCampaignSingerChanged(null);
            }
            if (message.isLastOne()) {
                mCachedFinalRankPlayId = message.getPlayId();
                GoldenMelodyFinalRankEntity finalRank = message.getFinalRank();
                GoldenMelodyGrabManagerListener listener = mListener;
                if (listener != null) {
                    listener.onReceivedFinalRank(finalRank);
                }
                // The listener is called after the play id is cached but before mCachedFinalRank
                // is replaced, so during the call the cached rank still holds the older value.
                mCachedFinalRank = finalRank;
                Handler handler = mFlowControlHandler;
                if (reviewedResult != null) {
                    mStatus = GoldenMelodyRoomStatusEnum.ScoreDisplay;
                    if (subscriber != null) {
                        SimpleMedalWallEntity medal = reviewedResult.getMedalWall();
                        subscriber.onReceivedGoldenMelodyGrabCampaignScoreDisplay(reviewedResult.getUser(),
                                medal, reviewedResult.getRemainTimes(), reviewedResult.getScore(),
                                reviewedResult.isReviewFailed(), reviewedResult.isGrabPassed(), reviewedResult.getReason());
                    }
                    if (handler != null) {
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_GAME_FINISHED, message), TIME_SCORE_SHOW_INTERVAL);
                    }
                } else {
                    mStatus = GoldenMelodyRoomStatusEnum.GameFinished;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameFinished(finalRank);
                    }
                    if (handler != null) {
                        // As in the delayed MSG_GAME_FINISHED path, a null rank is treated as
                        // having no next round.
                        if (finalRank == null || !finalRank.hasNextRound()) {
                            handler.sendMessageDelayed(Message.obtain(handler, MSG_RESET_TO_IDLE), TIME_GAME_FINISH_2_IDLE_INTERVAL);
                        }
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_SHOW_FINAL_RANK, message), TIME_GAME_FINISH_SHOW_RANK_INTERVAL);
                    }
                }
            } else {
                mStatus = GoldenMelodyRoomStatusEnum.ScoreDisplay;
                long duration = processNextSong(message.getNextSong(),
                        message.getCurrentSongSeq() + 1);
                // The score is shown only when the next song's preparation is still ahead.
                // processNextSong returns 0 when it is already due.
                if (duration > 0 && reviewedResult != null) {
                    if (subscriber != null) {
                        SimpleMedalWallEntity medal = reviewedResult.getMedalWall();
                        subscriber.onReceivedGoldenMelodyGrabCampaignScoreDisplay(reviewedResult.getUser(),
                                medal, reviewedResult.getRemainTimes(), reviewedResult.getScore(),
                                reviewedResult.isReviewFailed(), reviewedResult.isGrabPassed(), reviewedResult.getReason());
                    }
                }
            }
            // Without the task handler, that is before the looper is ready or after release, the
            // intercept is lifted at once so member updates are not held indefinitely.
            Handler irrevocableTaskHandler = mIrrevocableTaskHandler;
            boolean isNormalRecord;
            if (irrevocableTaskHandler != null) {
                isNormalRecord = true;
                irrevocableTaskHandler.sendMessageDelayed(Message.obtain(irrevocableTaskHandler, MSG_DELAY_REMOVE_MEMBER_SORT_INTERCEPT),
                        TIME_GRAB_RESULT_SHOW_INTERVAL);
            } else {
                isNormalRecord = true;
                mMembersManager.setInterceptNotify(false, true);
            }
            // Only the logged-in user's own review updates the counters. A failed review updates
            // the remaining count only, keeping passed times and high score and skipping the
            // passed callback.
            if (reviewedResult != null) {
                BaseUserEntity user = reviewedResult.getUser();
                if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                    mCurrentRoundRemainGrabTimes = reviewedResult.getRemainTimes();
                    if (!reviewedResult.isReviewFailed()) {
                        mCurrentRoundGrabPassedTimes = reviewedResult.getPassedTimes();
                        int score = reviewedResult.getScore();
                        // The high score keeps the maximum seen this round. For example, scores 80
                        // then 70 leave 80.
                        if (score > mCurrentRoundHighScore) {
                            mCurrentRoundHighScore = score;
                        }
                        isNormalRecord = true;
                    } else {
                        isNormalRecord = false;
                    }
                    if (subscriber != null) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                        if (isNormalRecord) {
                            subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                        }
                    }
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Applies a round's last rank message that arrives after the next round's start message, which
     * isMessageValid detects in mode 6 during NextRoundPreparing. It repeats the last-message
     * display and counter steps but leaves the play id, singer, rank cache and listener untouched.
     * Without a reviewed result it also leaves mStatus unchanged.
     */
    private void processGoldenMelodyRoomGrabRankMessageAfterNextRoundStarted(GoldenMelodyRoomGrabRankMessage message) {
        if (message == null || !message.isLastOne()) {
            return;
        }
        GoldenMelodyReviewedResultEntity reviewedResult = message.getReviewedResult();
        mMembersManager.setInterceptNotify(true, false);
        if (reviewedResult != null && reviewedResult.getIntoTime() > 0) {
            boolean isNewerScore = reviewedResult.isGrabPassed();
            GoldenMelodyRoomMembersUserEntity tempUser = new GoldenMelodyRoomMembersUserEntity(
                    reviewedResult.getUser(),
                    reviewedResult.getIntoTime(),
                    reviewedResult.getPassedTimes(),
                    reviewedResult.getScore()
            );
            tempUser.setScoreRefreshed(isNewerScore);
            mMembersManager.appendMember(tempUser);
        }
        mOperateLock.lock();
        try {
            Handler handler = mFlowControlHandler;
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            if (reviewedResult != null) {
                mStatus = GoldenMelodyRoomStatusEnum.ScoreDisplay;
                if (subscriber != null) {
                    SimpleMedalWallEntity medal = reviewedResult.getMedalWall();
                    subscriber.onReceivedGoldenMelodyGrabCampaignScoreDisplay(reviewedResult.getUser(),
                            medal, reviewedResult.getRemainTimes(), reviewedResult.getScore(),
                            reviewedResult.isReviewFailed(), reviewedResult.isGrabPassed(), reviewedResult.getReason());
                }
                if (handler != null) {
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_GAME_FINISHED, message), TIME_SCORE_SHOW_INTERVAL);
                }
            } else {
                GoldenMelodyFinalRankEntity finalRank = message.getFinalRank();
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignGameFinished(finalRank);
                }
                if (handler != null) {
                    if (finalRank == null || !finalRank.hasNextRound()) {
                        handler.sendMessageDelayed(Message.obtain(handler, MSG_RESET_TO_IDLE), TIME_GAME_FINISH_2_IDLE_INTERVAL);
                    }
                    handler.sendMessageDelayed(Message.obtain(handler, MSG_SHOW_FINAL_RANK, message), TIME_GAME_FINISH_SHOW_RANK_INTERVAL);
                }
            }
            Handler irrevocableTaskHandler = mIrrevocableTaskHandler;
            boolean isNormalRecord;
            if (irrevocableTaskHandler != null) {
                isNormalRecord = true;
                irrevocableTaskHandler.sendMessageDelayed(Message.obtain(irrevocableTaskHandler, MSG_DELAY_REMOVE_MEMBER_SORT_INTERCEPT),
                        TIME_GRAB_RESULT_SHOW_INTERVAL);
            } else {
                isNormalRecord = true;
                mMembersManager.setInterceptNotify(false, true);
            }
            if (reviewedResult != null) {
                BaseUserEntity user = reviewedResult.getUser();
                if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                    mCurrentRoundRemainGrabTimes = reviewedResult.getRemainTimes();
                    if (!reviewedResult.isReviewFailed()) {
                        mCurrentRoundGrabPassedTimes = reviewedResult.getPassedTimes();
                        int score = reviewedResult.getScore();
                        if (score > mCurrentRoundHighScore) {
                            mCurrentRoundHighScore = score;
                        }
                        isNormalRecord = true;
                    } else {
                        isNormalRecord = false;
                    }
                    if (subscriber != null) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                        if (isNormalRecord) {
                            subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                        }
                    }
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Applies room settings. The owner is filtered only in mode 3. A null style is stored
     * silently, while a new style id is reported. A mode change updates the members manager and
     * the subscriber, and a switch from mode 3 to 6 also reports a non-empty new room id.
     */
    private void processGoldenMelodyRoomInfoChangedMessage(GoldenMelodyRoomInfoChangedMessage message) {
        int roomMode = GoldenMelodyGrabCampaignRoomPageMode.convertGrabRoomMode(message.getGrabRoomMode());
        mMembersManager.initOwnerWithoutNotify(roomMode == 3, message.getOwner());
        mOperateLock.lock();
        try {
            GoldenMelodyGrabSubscriber subscriber = mSubscriber;
            GoldenMelodyStyleEntity cachedStyle = mCurrentStyle;
            GoldenMelodyStyleEntity style = message.getStyle();
            mCurrentStyle = style;
            int cachedMode = mGrabRoomMode;
            mGrabRoomMode = roomMode;
            if (style != null && (cachedStyle == null || style.getId() != cachedStyle.getId())
                    && subscriber != null) {
                subscriber.onReceivedGoldenMelodyGrabCampaignMelodyStyleChanged(mCurrentStyle);
            }
            if (cachedMode != mGrabRoomMode) {
                mMembersManager.processPlayModeChanged(cachedMode, roomMode, BaseUserConfig.ins().getUserIdInt());
                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignMelodyRoomModeChanged(mGrabRoomMode);
                }
                if (cachedMode == 3
                        && roomMode == 6) {
                    String newRoomId = message.getNewRoomId();
                    if (newRoomId != null && newRoomId.length() > 0) {
                        if (subscriber != null) {
                            subscriber.onGoldenMelodyGrabCampaignMelodyNewRoomId(newRoomId);
                        }
                    }
                }
            }
            // The flag is stored only together with the callback, so with no subscriber it stays
            // unchanged and the difference is reported to the next subscriber's first matching
            // message.
            if (isPublic != message.isPublic() && subscriber != null) {
                isPublic = message.isPublic();
                subscriber.onGoldenMelodyGrabPublicChanged(isPublic);
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Acts only when the leave flag flips. A new leave time with the same flag is ignored.
     */
    private void processGoldenMelodyOwnerStatusChangedMessage(GoldenMelodyOwnerStatusChangedMessage message) {
        mOperateLock.lock();
        try {
            if (message.isLeave() != isOwnerLeaving) {
                isOwnerLeaving = message.isLeave();
                mOwnerLeaveTime = message.getLeaveTime();
                mMembersManager.updateOwner(message.getOwner());
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignOwnerStatusChanged(isOwnerLeaving, mOwnerLeaveTime);
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    private void processGoldenMelodyGrabRoomDismissedMessage(GoldenMelodyGrabRoomDismissedMessage message) {
        GoldenMelodyGrabSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onGoldenMelodyGrabCampaignMelodyRoomDismissed();
        }
    }

    /**
     * Sets song seq as the guide song and schedules its stages: MSG_GUIDE_SING_STARTED at lead
     * play (arg1 = seq, arg2 = song count), MSG_STAGE_FINISHED 2000 ms after the stage end, and
     * for seq above 1 MSG_GUIDE_SING_NEXT 2000 ms before lead play. Returns the delay of the last
     * message scheduled. For example, lead 7000 ms away with seq 3 returns 5000, and lead 1500 ms
     * away returns 0.
     */
    private long processNextSong(GoldenMelodyNextSongEntity song, int seq) {
        mCurrentSongSinger = null;
        mCurrentSingSong = null;
        mCurrentSongReq = seq;
        mCurrentGuideSong = song;
        // Collect status uses the same 0/1/2 rule as updateCollectedAccompanies, but is computed
        // here without notifying the subscriber.
        if (mCollectedAccompaniesIds == null) {
            mCurrentSongCollectStatus = 0;
        } else {
            int beatId = song.getSong().getBeatIdForCollect();
            if (beatId != GoldenMelodySongEntity.NONE_BEAT_ID) {
                mCurrentSongCollectStatus = 1;
                for (int id : mCollectedAccompaniesIds) {
                    if (id == beatId) {
                        mCurrentSongCollectStatus = 2;
                        break;
                    }
                }
            } else {
                mCurrentSongCollectStatus = 0;
            }
        }
        long nextPreparingTimeMillis = song.getLeadPlayStartTime() - TimeFormat.getServerTimeMillisByLocalWithoutNTP();
        if (nextPreparingTimeMillis < 0) {
            nextPreparingTimeMillis = 0;
        }
        Handler handler = mFlowControlHandler;
        if (handler != null) {
            handler.sendMessageDelayed(Message.obtain(handler, MSG_GUIDE_SING_STARTED, mCurrentSongReq, mCurrentRoundSongCount, song),
                    nextPreparingTimeMillis);
            long roundFinishTime = song.getStageFinishTime();
            if (roundFinishTime > 0) {
                // A negative delay, when the stage end is already past, makes the Handler run the
                // message at once.
                handler.sendEmptyMessageDelayed(MSG_STAGE_FINISHED,
                        roundFinishTime - TimeFormat.getServerTimeMillisByLocalWithoutNTP() + TIME_SYNC_STATUS_DELAY);
            }
        }
        // A lead time already passed leaves the value at 0 and skips the preparing step entirely.
        if (seq != 1 && nextPreparingTimeMillis > 0) {
            nextPreparingTimeMillis -= TIME_NEXT_SONG_SHOW_INTERVAL;
            if (nextPreparingTimeMillis < 0) {
                nextPreparingTimeMillis = 0;
            }
            if (handler != null) {
                handler.sendMessageDelayed(Message.obtain(handler, MSG_GUIDE_SING_NEXT, mCurrentSongReq, mCurrentRoundSongCount, song),
                        nextPreparingTimeMillis);
            }
        }
        return nextPreparingTimeMillis;
    }

    /**
     * Accepts a message only when its time is newer than the last accepted one. Example: last
     * 1000, incoming 900 gives false. Acceptance drops all pending flow steps, records the time
     * and game-finished flag, and schedules a stage watchdog. A snapshot check with no message is
     * rejected after a round's last rank message.
     */
    private boolean isMessageValid(long time, AbsRoomMessage message) {
        mLastMessageTimeLock.lock();
        try {
            if (message == null && lastMessageIsGameFinished) {
                return false;
            }
            boolean shouldUpdate = time > mLastMessageTime;
            if (shouldUpdate) {
                // In mode 6, a start message that follows a round's last rank message cancels only
                // the stage watchdog. The pending game-finished, final-rank and idle steps of the
                // ended round still run.
                if (mGrabRoomMode != 6
                        || !lastMessageIsGameFinished
                        || !(message instanceof GoldenMelodyRoomGrabCampaignStartMessage)) {
                    //noinspection WrongConstant
                    removeMessages();
                } else {
                    //noinspection WrongConstant
                    removeMessages(MSG_STAGE_FINISHED);
                }
                lastMessageIsGameFinished = (message instanceof GoldenMelodyRoomGrabRankMessage) && ((GoldenMelodyRoomGrabRankMessage) message).isLastOne();
                mLastMessageTime = time;
                if (message instanceof GoldenMelodyRoomAbsMessage) {
                    Handler handler = mFlowControlHandler;
                    if (handler != null) {
                        long roundFinishTime = ((GoldenMelodyRoomAbsMessage) message).getStageFinishTime();
                        if (roundFinishTime > 0) {
                            handler.sendEmptyMessageDelayed(MSG_STAGE_FINISHED,
                                    roundFinishTime - TimeFormat.getServerTimeMillisByLocalWithoutNTP() + TIME_SYNC_STATUS_DELAY);
                        }
                    }
                }
            } else if (mGrabRoomMode == 6
                    && mStatus == GoldenMelodyRoomStatusEnum.NextRoundPreparing
                    && mPreRoundPlayId != null
                    && (message instanceof GoldenMelodyRoomGrabRankMessage)
                    && ((GoldenMelodyRoomGrabRankMessage) message).isLastOne()
                    && mPreRoundPlayId.equals(((GoldenMelodyRoomGrabRankMessage) message).getPlayId())
            ) {
                processGoldenMelodyRoomGrabRankMessageAfterNextRoundStarted(((GoldenMelodyRoomGrabRankMessage) message));
            }
            return shouldUpdate;
        } finally {
            mLastMessageTimeLock.unlock();
        }
    }

    /**
     * Reentrant, so callers that already hold mOperateLock can call it. Example with
     * ignoreIdChange false: "a" to "b" reports a mismatch, null to "a" also reports, and "a" to
     * null or to an empty id does not.
     */
    private void updatePlayId(String playId, boolean ignoreIdChange) {
        mOperateLock.lock();
        try {
            String cachedPlayId = mCurrentRoundPlayId;
            mCurrentRoundPlayId = playId;
            if (!ignoreIdChange && !TextUtils.isEmpty(playId)
                    && !TextUtils.equals(cachedPlayId, playId)) {
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyPlayIdMismatched();
                }
            }
        } finally {
            mOperateLock.unlock();
        }
    }

    /**
     * Affects only the flow-control handler and does nothing before the looper is ready or after
     * release.
     */
    private void removeMessages(int what) {
        Handler handler = mFlowControlHandler;
        if (handler != null) {
            //noinspection ResourceType
            handler.removeMessages(what);
        }
    }

    /**
     * Removes every pending flow step and callback at once. Messages on mIrrevocableTaskHandler
     * are untouched.
     */
    private void removeMessages() {
        Handler handler = mFlowControlHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only Idle is acted on. The round state is cleared, counter callbacks fire only for values
     * that were non-zero, and the idle callback fires when status actually changed. OWNER and
     * MANAGER users are also moved to mode 3. The members manager then goes back to owner-filtered
     * ascending order and is forced to notify.
     */
    private void reset2IdleStatus(GoldenMelodyRoomStatusEnum resetStatus) {
        if (resetStatus == GoldenMelodyRoomStatusEnum.Idle) {
            mOperateLock.lock();
            try {
                GoldenMelodyGrabSubscriber subscriber = mSubscriber;
                GoldenMelodyRoomStatusEnum cachedStatus = mStatus;
                mCurrentGuideSong = null;
                GoldenMelodyGrabUserEntity singer = mCurrentSongSinger;
                mCurrentSongSinger = null;
                mCurrentSingSong = null;
                mStatus = resetStatus;
                int passedTimes = mCurrentRoundGrabPassedTimes;
                mCurrentRoundGrabPassedTimes = 0;
                mCurrentRoundHighScore = 0;
                updatePlayId(null, true);
                mCurrentRoundSongCount = 0;
                int remainTimes = mCurrentRoundRemainGrabTimes;
                mCurrentRoundRemainGrabTimes = 0;
                if (subscriber != null) {
                    if (remainTimes != 0) {
                        subscriber.onSelfRemainGrabTimesChanged(mCurrentRoundRemainGrabTimes);
                    }
                    if (passedTimes != 0) {
                        subscriber.onSelfPassedTimesChanged(mCurrentRoundGrabPassedTimes);
                    }
                    if (cachedStatus != resetStatus) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignIdle();
                        if (mIdentity == RoomConfig.RoleEnum.OWNER
                                || mIdentity == RoomConfig.RoleEnum.MANAGER) {
                            // updateGrabRoomMode takes mOperateLock again, which the reentrant
                            // lock allows, and always reports the mode to the subscriber.
                            updateGrabRoomMode(3);
                        }
                    }
                    if (singer != null) {
                        subscriber.onGoldenMelodyGrabCampaignSingerChanged(null);
                    }
                }
            } finally {
                mOperateLock.unlock();
            }
            mMembersManager.clearRoundScores();
            mMembersManager.setFilterOwnerWithoutNotify(true);
            mMembersManager.setDescendingSort(false);
            mMembersManager.forceNotify();
        }
    }

    /**
     * Callers must hold mOperateLock, because the two fields can change together.
     */
    private GoldenMelodyNextSongEntity getValidCurrentSong() {
        return mCurrentGuideSong == null ? mCurrentSingSong : mCurrentGuideSong;
    }

    /**
     * Runs the scheduled stages on the worker looper. It holds the manager weakly, so a pending
     * message does not keep a dropped manager alive and is ignored once the manager is collected.
     */
    private static class InnerFlowControlHandler extends Handler {

        private final WeakReference<GoldenMelodyGrabManager> mManagerRef;

        public InnerFlowControlHandler(GoldenMelodyGrabManager manager, Looper looper) {
            super(looper);
            mManagerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final GoldenMelodyGrabManager manager = mManagerRef.get();
            if (manager == null) {
                return;
            }
            GoldenMelodyGrabSubscriber subscriber = null;
            final int type = msg.what;
            switch (type) {
                // The message's member list is edited in place: nulls before the logged-in user
                // and the user itself are removed, and the scan stops there, so nulls after the
                // user stay.
                case MSG_GRAB_CAMPAIGN_PREPARING: {
                    GoldenMelodyRoomGrabCampaignPreparingMessage message = (GoldenMelodyRoomGrabCampaignPreparingMessage) msg.obj;
                    ArrayList<BaseUserEntity> users = message.getMembers();
                    Iterator<BaseUserEntity> iterator = users.iterator();
                    boolean includeFlag = false;
                    BaseUserConfig user = BaseUserConfig.ins();
                    while (iterator.hasNext()) {
                        BaseUserEntity userEntity = iterator.next();
                        if (userEntity == null) {
                            iterator.remove();
                        } else if (user.isLogin(userEntity.getUserId())) {
                            iterator.remove();
                            includeFlag = true;
                            break;
                        }
                    }
                    // Trims from the end until at most five entries remain.
                    while (users.size() >= 6) {
                        users.remove(users.size() - 1);
                    }
                    subscriber = manager.mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignPreparing(message.getPlayId(), message.getSongs(), users, includeFlag);
                    }
                    break;
                }
                // Cancels any between-rounds countdown, because the start screen replaces it. It
                // needs a guide song set by processNextSong, and without one it only reports an
                // exception.
                case MSG_GRAB_CAMPAIGN_STARTED: {
                    removeMessages(MSG_NEXT_ROUND_PREPARING);
                    removeMessages(MSG_NEXT_ROUND_PREPARING_COUNT_DOWN);
                    manager.mOperateLock.lock();
                    try {
                        final GoldenMelodyNextSongEntity currentGuideSong = manager.mCurrentGuideSong;
                        GoldenMelodyRoomGrabCampaignStartMessage message = (GoldenMelodyRoomGrabCampaignStartMessage) msg.obj;
                        if (currentGuideSong != null) {
                            manager.mMembersManager.clearRoundScores();
                            manager.mStatus = GoldenMelodyRoomStatusEnum.GameStarted;
                            subscriber = manager.mSubscriber;
                            if (subscriber != null) {
                                subscriber.onReceivedGoldenMelodyGrabCampaignGameStarted(message.getStyle(),
                                        manager.mCurrentRoundSongCount, message.getPerUserTimes(), currentGuideSong.getSong(), TIME_GRAB_CAMPAIGN_START_DISPLAY_TIME);
                            }
                            // Schedules the 3000 ms countdown to end at lead play. Example: lead
                            // play 5000 ms away gives a delay of 2000, and a lead play less than
                            // 3000 ms away starts it at once.
                            long nextPreparingTimeMillis = message.getNextSong().getLeadPlayStartTime() - TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                            nextPreparingTimeMillis -= TIME_GRAB_CAMPAIGN_START_COUNTDOWN_TIME;
                            if (nextPreparingTimeMillis < 0) {
                                nextPreparingTimeMillis = 0;
                            }
                            // Queued subscribers are told the wait is over but stay in the queue
                            // for the next round.
                            for (CampaignNextRoundTimeCountDownSubscriber campaignSubscriber : manager.mCampaignNextRoundTimeCountDownSubscribers) {
                                if (campaignSubscriber == null) {
                                    manager.mCampaignNextRoundTimeCountDownSubscribers.remove(campaignSubscriber);
                                } else {
                                    campaignSubscriber.onGoldenMelodyGrabCampaignNextRoundTimeCountDownCompleted();
                                }
                            }
                            sendMessageDelayed(Message.obtain(this, MSG_GAME_STARTED_TIME_COUNT_DOWN, TIME_GRAB_CAMPAIGN_START_COUNTDOWN_TIME),
                                    nextPreparingTimeMillis);
                        } else {
                            BuglyManager.report(new IllegalStateException("GrabRoomStateException：manager.mCurrentGuideSong = null," +
                                    "message = [GRAB_START,songNum:" + message.getSongNum() + ",playId:" + message.getPlayId() + "]," +
                                    "messageSendTime = " + message.getSendTime() +
                                    ",localServerTime=" + TimeFormat.getServerTimeMillisByLocalWithoutNTP()));
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Enters the guide phase and cancels the game-start countdown. Three ticks follow:
                // a guide countdown of up to 3000 ms, a 5000 ms checkpoint and a 50 ms
                // song-progress countdown. For example, handled 1000 ms after lead play on a 30000
                // ms song gives a countdown of 2000, progress of 29000 and the 5 s checkpoint in
                // 4000 ms.
                case MSG_GUIDE_SING_STARTED: {
                    removeMessages(MSG_GAME_STARTED_TIME_COUNT_DOWN);
                    manager.mOperateLock.lock();
                    try {
                        manager.mStatus = GoldenMelodyRoomStatusEnum.GuideSingStarted;
                        GoldenMelodyNextSongEntity next = (GoldenMelodyNextSongEntity) msg.obj;
                        final GoldenMelodySongEntity nextGuideSong = next.getSong();
                        final int[] removedLyricsPosition = next.getLyricsRemovedPosition();
                        final long startTime = next.getLeadPlayStartTime();
                        final long currentTimeMillis = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                        // Clamped to 0..3000, so a late handler starts with less time and an early
                        // one never exceeds the interval.
                        long nextGuideCountDownMillis = startTime + TIME_GUIDE_SING_INTERVAL - currentTimeMillis;
                        if (nextGuideCountDownMillis < 0) {
                            nextGuideCountDownMillis = 0;
                        } else if (nextGuideCountDownMillis > TIME_GUIDE_SING_INTERVAL) {
                            nextGuideCountDownMillis = TIME_GUIDE_SING_INTERVAL;
                        }
                        // Remaining song time. If more time has passed than the song lasts, it can
                        // be negative, and the min then makes the countdown start at 0.
                        long totalProgress = nextGuideSong.getDuration() - (currentTimeMillis - startTime);
                        long guideCountDownMillis = Math.min(nextGuideCountDownMillis, totalProgress);
                        subscriber = manager.mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGuideSingStarted(
                                    nextGuideSong,
                                    msg.arg1,
                                    manager.mCurrentRoundSongCount,
                                    totalProgress,
                                    removedLyricsPosition,
                                    guideCountDownMillis,
                                    manager.mCurrentSongCollectStatus
                            );
                        }
                        sendMessageDelayed(Message.obtain(this, MSG_GUIDE_SING_DELAY_3S, guideCountDownMillis)
                                , Math.min(guideCountDownMillis, TIME_SING_COUNTDOWN_INTERVAL));
                        nextGuideCountDownMillis = startTime + TIME_GRAB_CAMPAIGN_START_DISPLAY_TIME - currentTimeMillis;
                        if (nextGuideCountDownMillis < 0) {
                            nextGuideCountDownMillis = 0;
                        }
                        sendMessageDelayed(Message.obtain(this, MSG_GUIDE_SING_DELAY_5S, guideCountDownMillis)
                                , Math.min(nextGuideCountDownMillis, TIME_GRAB_CAMPAIGN_START_DISPLAY_TIME));
                        sendMessageDelayed(Message.obtain(this, MSG_GUIDE_SING_TIME_COUNT_DOWN, totalProgress),
                                Math.min(TIME_SING_COUNTDOWN_INTERVAL, totalProgress));
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Each tick reports the carried value minus 300 and reschedules after
                // min(remaining, 300). Example: a carried 3000 reports 2700, 2400 and so on down
                // to 0, ten ticks in all, then stops.
                case MSG_GAME_STARTED_TIME_COUNT_DOWN: {
                    long countDownTimeMillis = (long) msg.obj - TIME_COUNTDOWN_INTERVAL;
                    subscriber = manager.mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(countDownTimeMillis);
                    }
                    if (countDownTimeMillis > 0) {
                        sendMessageDelayed(Message.obtain(this, MSG_GAME_STARTED_TIME_COUNT_DOWN, countDownTimeMillis),
                                Math.min(countDownTimeMillis, TIME_COUNTDOWN_INTERVAL));
                    }
                    break;
                }
                // Switches to singing and cancels any pending other-grab step. Collect status is
                // recomputed from the sing song only when no guide song remains, so the guide
                // song's status otherwise stays.
                case MSG_SING_STARTED: {
                    removeMessages(MSG_OTHER_GRAB_SUCCEED);
                    manager.mOperateLock.lock();
                    try {
                        manager.mStatus = GoldenMelodyRoomStatusEnum.SingStarted;
                        GoldenMelodyRoomGrabResultMessage singStartMessage = (GoldenMelodyRoomGrabResultMessage) msg.obj;
                        manager.mCurrentSongSinger = singStartMessage.getGrabUser();
                        manager.mCurrentSingSong = singStartMessage.getCurrentSong();
                        if (manager.mCurrentGuideSong == null) {
                            if (manager.mCollectedAccompaniesIds == null) {
                                manager.mCurrentSongCollectStatus = 0;
                            } else if (manager.mCurrentSingSong != null) {
                                int beatId = manager.mCurrentSingSong.getSong().getBeatIdForCollect();
                                if (beatId != GoldenMelodySongEntity.NONE_BEAT_ID) {
                                    manager.mCurrentSongCollectStatus = 1;
                                    for (int id : manager.mCollectedAccompaniesIds) {
                                        if (id == beatId) {
                                            manager.mCurrentSongCollectStatus = 2;
                                            break;
                                        }
                                    }
                                } else {
                                    manager.mCurrentSongCollectStatus = 0;
                                }
                            } else {
                                manager.mCurrentSongCollectStatus = 0;
                            }
                        }
                        long singStartTime = singStartMessage.getSendTime() + TIME_GRAB_RESULT_SHOW_INTERVAL;
                        long currentTimeMillis = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                        // Singing starts 2000 ms after the grab result was sent. The 3 s alert
                        // fires 6000 ms after that, or when the song ends if sooner. Example: sent
                        // at T and handled at T+2500 gives min(5500, duration - 500).
                        long nextPreparingTimeMillis = TIME_SING_INTERVAL + singStartTime - currentTimeMillis;
                        if (nextPreparingTimeMillis < 0) {
                            nextPreparingTimeMillis = 0;
                        }
                        GoldenMelodyNextSongEntity nextSong = singStartMessage.getCurrentSong();
                        long totalTimeMillis = nextSong.getSong().getDuration();
                        long currentProgress = currentTimeMillis - singStartTime;
                        totalTimeMillis -= currentProgress;
                        subscriber = manager.mSubscriber;
                        if (subscriber != null) {
                            subscriber.onGoldenMelodyGrabCampaignSingerChanged(manager.mCurrentSongSinger);
                            subscriber.onReceivedGoldenMelodyGrabCampaignSingStarted(
                                    manager.mCurrentSongSinger,
                                    nextSong.getSong(),
                                    nextSong.getLyricsRemovedPosition(),
                                    singStartMessage.getCurrentSongSeq(),
                                    manager.mCurrentRoundSongCount,
                                    singStartMessage.getStreamConfig(),
                                    manager.mCurrentSongCollectStatus
                            );
                        }
                        sendMessageDelayed(Message.obtain(this, MSG_SING_DELAY_3S), Math.min(nextPreparingTimeMillis, totalTimeMillis));
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                case MSG_OTHER_GRAB_SUCCEED: {
                    manager.mOperateLock.lock();
                    try {
                        manager.mStatus = GoldenMelodyRoomStatusEnum.GrabMicOtherSucceed;
                        GoldenMelodyGrabUserEntity user = (GoldenMelodyGrabUserEntity) msg.obj;
                        subscriber = manager.mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(user);
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Fires only when the stage's finish time plus 2000 ms passed with no newer
                // accepted message clearing it, which tells the subscriber its view may be out of
                // date.
                case MSG_STAGE_FINISHED:
                    subscriber = manager.mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignStatusMismatched();
                    }
                    break;
                // Delayed end of a round after the score display. The idle reset is scheduled only
                // when there is no next round, or no rank at all, and the final rank follows after
                // 1000 ms.
                case MSG_GAME_FINISHED: {
                    manager.mOperateLock.lock();
                    try {
                        manager.mStatus = GoldenMelodyRoomStatusEnum.GameFinished;
                        GoldenMelodyRoomGrabRankMessage message = (GoldenMelodyRoomGrabRankMessage) msg.obj;
                        subscriber = manager.mSubscriber;
                        GoldenMelodyFinalRankEntity finalRank = message.getFinalRank();
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGameFinished(finalRank);
                        }
                        if (finalRank == null || !finalRank.hasNextRound()) {
                            sendMessageDelayed(Message.obtain(this, MSG_RESET_TO_IDLE), TIME_GAME_FINISH_2_IDLE_INTERVAL);
                        }
                        sendMessageDelayed(Message.obtain(this, MSG_SHOW_FINAL_RANK, message), TIME_GAME_FINISH_SHOW_RANK_INTERVAL);
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                }
                break;
                case MSG_RESET_TO_IDLE:
                    manager.reset2IdleStatus(GoldenMelodyRoomStatusEnum.Idle);
                    break;
                // Ticks only while in a guide or sing phase, so a status change stops the chain.
                // Example: a carried 120 reports 70, then 20 after 50 ms, then 0 after 20 ms, and
                // stops.
                case MSG_GUIDE_SING_TIME_COUNT_DOWN: {
                    manager.mOperateLock.lock();
                    try {
                        if (manager.mStatus == GoldenMelodyRoomStatusEnum.GuideSingStarted
                                || manager.mStatus == GoldenMelodyRoomStatusEnum.SingStarted) {
                            long currentTimeMillis = (long) msg.obj;
                            currentTimeMillis -= TIME_SING_COUNTDOWN_INTERVAL;
                            if (currentTimeMillis < 0) {
                                currentTimeMillis = 0;
                            }
                            subscriber = manager.mSubscriber;
                            if (subscriber != null) {
                                subscriber.onReceivedGuideSingProgressUpdated(currentTimeMillis);
                            }
                            if (currentTimeMillis > 0) {
                                sendMessageDelayed(Message.obtain(this, MSG_GUIDE_SING_TIME_COUNT_DOWN, currentTimeMillis),
                                        Math.min(TIME_SING_COUNTDOWN_INTERVAL, currentTimeMillis));
                            }
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Subtracts 50 per tick, reporting updates while above 0 and Reached at 0 or
                // below. Reporting requires GuideSingStarted, but rescheduling does not, so the
                // chain runs out even after the status changes.
                case MSG_GUIDE_SING_DELAY_3S: {
                    long currentTimeMillis = (long) msg.obj;
                    currentTimeMillis -= TIME_SING_COUNTDOWN_INTERVAL;
                    manager.mOperateLock.lock();
                    try {
                        if (manager.mStatus == GoldenMelodyRoomStatusEnum.GuideSingStarted) {
                            subscriber = manager.mSubscriber;
                            if (subscriber != null) {
                                if (currentTimeMillis <= 0) {
                                    subscriber.onReceivedGuideSingDelay3SecondReached(manager.mCurrentRoundRemainGrabTimes);
                                } else {
                                    subscriber.onReceivedGuideSingDelay3SecondUpdated(currentTimeMillis);
                                }
                            }
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    if (currentTimeMillis > 0) {
                        sendMessageDelayed(Message.obtain(this, MSG_GUIDE_SING_DELAY_3S, currentTimeMillis),
                                Math.min(currentTimeMillis, TIME_SING_COUNTDOWN_INTERVAL));
                    }
                    break;
                }
                // Ignored unless singing is still under way when it fires.
                case MSG_SING_DELAY_3S: {
                    manager.mOperateLock.lock();
                    try {
                        if (manager.mStatus == GoldenMelodyRoomStatusEnum.SingStarted) {
                            subscriber = manager.mSubscriber;
                            if (subscriber != null) {
                                subscriber.onReceivedSingDelay3SecondReached();
                            }
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Shown 2000 ms before a later song's lead play.
                case MSG_GUIDE_SING_NEXT: {
                    manager.mOperateLock.lock();
                    try {
                        GoldenMelodyNextSongEntity next = (GoldenMelodyNextSongEntity) msg.obj;
                        manager.mStatus = GoldenMelodyRoomStatusEnum.GuideSingPreparing;
                        subscriber = manager.mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(next.getSong());
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                case MSG_SHOW_GO: {
                    subscriber = manager.mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignSingGo();
                    }
                    break;
                }
                // Passes the current interceptor with the rank. In mode 6 the round scores are
                // cleared and members are re-notified so the next round starts from zero.
                case MSG_SHOW_FINAL_RANK: {
                    GoldenMelodyRoomGrabRankMessage message = (GoldenMelodyRoomGrabRankMessage) msg.obj;
                    subscriber = manager.mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignFinalRank(message.getFinalRank(), message.getPlayId(), manager.mFinalRankInterceptor);
                    }
                    if (manager.mGrabRoomMode == 6) {
                        manager.mMembersManager.clearRoundScores();
                        manager.mMembersManager.forceNotify();
                    }
                    break;
                }
                // The chain starts with seq 0 and reports 1, 2 and 3 a second apart. The message
                // that carries 3 schedules one more, which does nothing and ends the chain.
                case MSG_GRAB_CAMPAIGN_PREPARING_TEXT_CHANGE: {
                    int seq = (int) msg.obj;
                    if (seq < 3) {
                        seq += 1;
                        subscriber = manager.mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(seq);
                        }
                        sendMessageDelayed(Message.obtain(this, MSG_GRAB_CAMPAIGN_PREPARING_TEXT_CHANGE, seq), TIME_GRAB_MATCH_SUCCEED_DISPLAY_TEXT_CHANGE_TIME);
                    }
                    break;
                }
                // Reported only while still in the guide phase. The value in msg.obj is not read
                // here.
                case MSG_GUIDE_SING_DELAY_5S: {
                    manager.mOperateLock.lock();
                    try {
                        if (manager.mStatus == GoldenMelodyRoomStatusEnum.GuideSingStarted) {
                            subscriber = manager.mSubscriber;
                            if (subscriber != null) {
                                subscriber.onReceivedGuideSingDelay5SecondReached(manager.mCurrentRoundRemainGrabTimes);
                            }
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Enters the between-rounds wait and starts a 300 ms countdown from the carried
                // time. hasFinalRank tells the subscriber whether the ended round's rank is
                // already cached.
                case MSG_NEXT_ROUND_PREPARING: {
                    manager.mOperateLock.lock();
                    try {
                        boolean hasFinalRank = manager.mPreRoundPlayId != null && manager.mCachedFinalRank != null
                                && manager.mPreRoundPlayId.equals(manager.mCachedFinalRankPlayId);
                        long time = (long) msg.obj;
                        GoldenMelodyGrabSubscriber grabSubscriber = manager.mSubscriber;
                        manager.mStatus = GoldenMelodyRoomStatusEnum.NextRoundPreparing;
                        if (grabSubscriber != null) {
                            grabSubscriber.onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparing(time, hasFinalRank);
                        }
                        for (CampaignNextRoundTimeCountDownSubscriber campaignSubscriber : manager.mCampaignNextRoundTimeCountDownSubscribers) {
                            if (campaignSubscriber == null) {
                                manager.mCampaignNextRoundTimeCountDownSubscribers.remove(campaignSubscriber);
                            } else {
                                campaignSubscriber.onGoldenMelodyGrabCampaignNextRoundTimeCountDownUpdated(time);
                            }
                        }
                        if (time > 0) {
                            sendMessageDelayed(Message.obtain(this, MSG_NEXT_ROUND_PREPARING_COUNT_DOWN, time), 300);
                        }
                    } finally {
                        manager.mOperateLock.unlock();
                    }
                    break;
                }
                // Status is read without the lock. Each tick subtracts 300 and clamps at 0.
                // Example: 1000 reports 700, 400, 100 and 0, then stops. Leaving
                // NextRoundPreparing also stops it.
                case MSG_NEXT_ROUND_PREPARING_COUNT_DOWN: {
                    if (manager.mStatus == GoldenMelodyRoomStatusEnum.NextRoundPreparing) {
                        long time = (long) msg.obj - 300;
                        if (time < 0) {
                            time = 0;
                        }
                        GoldenMelodyGrabSubscriber grabSubscriber = manager.mSubscriber;
                        if (grabSubscriber != null) {
                            grabSubscriber.onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparingTimeUpdated(time);
                        }
                        for (CampaignNextRoundTimeCountDownSubscriber campaignSubscriber : manager.mCampaignNextRoundTimeCountDownSubscribers) {
                            if (campaignSubscriber == null) {
                                manager.mCampaignNextRoundTimeCountDownSubscribers.remove(campaignSubscriber);
                            } else {
                                campaignSubscriber.onGoldenMelodyGrabCampaignNextRoundTimeCountDownUpdated(time);
                            }
                        }
                        if (time > 0) {
                            sendMessageDelayed(Message.obtain(this, MSG_NEXT_ROUND_PREPARING_COUNT_DOWN, time), 300);
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Second handler on the same looper. Its messages are not removed by removeMessages(), so the
     * members notify intercept is always lifted even when a newer message resets the flow.
     */
    private static class InnerTaskHandler extends Handler {

        private final WeakReference<GoldenMelodyGrabManager> mManagerRef;

        public InnerTaskHandler(GoldenMelodyGrabManager manager, Looper looper) {
            super(looper);
            mManagerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            GoldenMelodyGrabManager manager = mManagerRef.get();
            if (manager == null) {
                return;
            }
            final int what = msg.what;
            switch (what) {
                case MSG_DELAY_REMOVE_MEMBER_SORT_INTERCEPT:
                    manager.mMembersManager.setInterceptNotify(false, true);
                    break;
            }
        }

    }

    /**
     * Creates the flow handler first, then runs any waiting sync, then the task handler. A sync
     * replayed here therefore sees mIrrevocableTaskHandler still null and lifts the members
     * intercept at once.
     */
    private static class WorkerThread extends HandlerThread {

        private final WeakReference<GoldenMelodyGrabManager> mManagerRef;

        public WorkerThread(GoldenMelodyGrabManager manager) {
            super("GrabManagerWT");
            mManagerRef = new WeakReference<>(manager);
        }

        @Override
        protected void onLooperPrepared() {
            GoldenMelodyGrabManager manager = mManagerRef.get();
            if (manager != null) {
                manager.mFlowControlHandler = new InnerFlowControlHandler(manager, getLooper());
                if (manager.hasWaitingForInitial) {
                    manager.syncGoldenMelodyGrabCampaignStatusWithInitialData();
                }
                manager.mIrrevocableTaskHandler = new InnerTaskHandler(manager, getLooper());
            }
        }

    }

    /**
     * Holds both sides weakly. It reports unsubscribed when either side is collected or the
     * subscriber is no longer queued, which includes one that was completed at subscribe time and
     * never queued.
     */
    private static class CampaignNextRoundTimeCountDownSubscription implements Subscription {

        private final WeakReference<CampaignNextRoundTimeCountDownSubscriber> mSubscriberReference;
        private final WeakReference<GoldenMelodyGrabManager> mManagerReference;

        private CampaignNextRoundTimeCountDownSubscription(GoldenMelodyGrabManager manager, CampaignNextRoundTimeCountDownSubscriber subscriber) {
            mManagerReference = new WeakReference<>(manager);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            CampaignNextRoundTimeCountDownSubscriber subscriber = mSubscriberReference.get();
            GoldenMelodyGrabManager manager = mManagerReference.get();
            return subscriber == null
                    || manager == null
                    || !manager.mCampaignNextRoundTimeCountDownSubscribers.contains(subscriber);
        }

        @Override
        public void unsubscribe() {
            CampaignNextRoundTimeCountDownSubscriber subscriber = mSubscriberReference.get();
            GoldenMelodyGrabManager manager = mManagerReference.get();
            if (subscriber == null
                    || manager == null) {
                return;
            }
            manager.mCampaignNextRoundTimeCountDownSubscribers.remove(subscriber);
            mSubscriberReference.clear();
            mManagerReference.clear();
        }

    }

    /**
     * Unsubscribing clears the manager's interceptor only while it is still this one, so an old
     * subscription cannot remove a newer interceptor.
     */
    private static class FinalRankInterceptorSubscription implements Subscription {

        private final WeakReference<FinalRankInterceptor> mSubscriberReference;
        private final WeakReference<GoldenMelodyGrabManager> mManagerReference;

        private FinalRankInterceptorSubscription(GoldenMelodyGrabManager manager, FinalRankInterceptor subscriber) {
            mManagerReference = new WeakReference<>(manager);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            FinalRankInterceptor subscriber = mSubscriberReference.get();
            GoldenMelodyGrabManager manager = mManagerReference.get();
            return subscriber == null
                    || manager == null
                    || manager.mFinalRankInterceptor != subscriber;
        }

        @Override
        public void unsubscribe() {
            FinalRankInterceptor subscriber = mSubscriberReference.get();
            GoldenMelodyGrabManager manager = mManagerReference.get();
            if (subscriber == null
                    || manager == null
                    || manager.mFinalRankInterceptor != subscriber) {
                return;
            }
            manager.mFinalRankInterceptor = null;
            mSubscriberReference.clear();
            mManagerReference.clear();
        }

    }

    /**
     * Inner class holding the subscriber strongly and comparing it by identity with mSubscriber. A
     * subscription replaced by a later subscribe reports unsubscribed and leaves the newer
     * subscriber alone.
     */
    private class GoldenMelodyGrabSubscription implements Subscription {

        private final GoldenMelodyGrabSubscriber subscriber;

        public GoldenMelodyGrabSubscription(GoldenMelodyGrabSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            return subscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            if (subscriber == mSubscriber) {
                mSubscriber = null;
            }
        }

    }

}
