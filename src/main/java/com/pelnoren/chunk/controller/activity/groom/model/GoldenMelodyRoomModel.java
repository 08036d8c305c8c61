/*
 * Connects the golden-melody grab room to its presenter. It reads live room state from RoomManager
 * and its GoldenMelodyGrabManager, and sends the room's HTTP calls through OwnRequest builders.
 * Where a call reports back, it reports to the request callback given to setRequestCallback.
 * Events from the grab manager, the audio push/pull streams and the members manager arrive through
 * subscriptions made in subscribeGoldenMelodyGrabCampaignMessages; each is packed as a message
 * code plus one object or an Object[] and handed to MessageSender. InnerHandler, installed by
 * onInit on the main looper, unpacks each code and calls the message subscriber. onReset drops the
 * subscriptions and queued messages, and onRelease also drops the callback and the saved resource
 * paths.
 */
package com.pelnoren.chunk.controller.activity.groom.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.absroom.AbsRoomModel;
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.grab.GrabData;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomConfig;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyRoomStatusEnum;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyRoomMembersManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.subscriber.VieAudioSubscriber;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.groom.GoldenMelodyRoomData;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomChangeToTeamFightResponseEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the contract's model and as the grab manager's subscriber. The generic arguments
 * fix the room entity type and the singer type that the gift hooks near the end of the class,
 * parseSendGiftTag2TaskId and buildMultiSendGiftRequest, work with.
 */
public class GoldenMelodyRoomModel extends AbsRoomModel<GoldenMelodyRoomEntity, GoldenMelodyGrabUserEntity> implements GoldenMelodyGrabRoomContract.IModel, GoldenMelodyGrabManager.GoldenMelodyGrabSubscriber {

    // 房间状态初始化
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_MISMATCHED = 1;//接收房间状态失败，需要全量刷新
    /**
     * Message codes for MessageSender. The constants take the distinct values 1 through 52, and
     * each has its own case in InnerHandler.handleMessage. A new code needs both a constant and a
     * case; without the case its messages fall into the default branch and are ignored.
     */
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_PREPARING = 2;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED = 3;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_PREPARING = 6;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_IDLE = 8;
    // 正常显示状态
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED = 4;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_STARTED = 7;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_NONE_GRAB = 9;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_OTHER_GRAB_SUCCEED = 12;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SING_STARTED = 13;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_FAILED = 11;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SING_GO = 17;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_SUCCEED = 10;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_PLAY_ID_MISMATCHED = 19;
    // 实时
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_WAITING = 14;
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_FINISHED = 16;

    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_DISPLAY = 15;
    // 状态更新
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_SING_FINISHED = 18;
    // 实时更新
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED_TIME_UPDATED = 5;
    // 最终排名
    private static final int MSG_RECEIVED_CAMPAIGN_FINAL_RANK = 20;
    // 进房响应
    private static final int MSG_RECEIVED_CAMPAIGN_SONGS_BY_PLAY_ID_SYNC = 44;
    private static final int MSG_RECEIVED_CAMPAIGN_TRY_GRAB_USERS = 43;
    // 同步特权
    private static final int MSG_RECEIVED_CAMPAIGN_SELF_REMAIN_GRAB_TIMES_CHANGED = 21;
    private static final int MSG_RECEIVED_CAMPAIGN_SELF_PASSED_TIMES_CHANGED = 22;
    private static final int MSG_RECEIVED_SONG_COLLECT_STATUS_CHANGED = 45;
    // 状态辅助显示
    private static final int MSG_RECEIVED_GUIDE_SING_REMAIN_PROGRESS_UPDATED = 23;
    private static final int MSG_RECEIVED_GUIDE_SING_DELAY_3S_REACHED = 24;
    private static final int MSG_RECEIVED_GUIDE_SING_DELAY_5S_REACHED = 46;
    private static final int MSG_RECEIVED_SING_DELAY_3S_UPDATED = 41;
    private static final int MSG_RECEIVED_SING_DELAY_3S_REACHED = 25;
    private static final int MSG_RECEIVED_SINGER_CHANGED = 26;
    // 用户 & 人数
    private static final int MSG_RECEIVED_MEMBERS_LIST_CHANGED = 27;
    private static final int MSG_RECEIVED_MEMBERS_FROM_TEAM_FIGHT_CHANGED = 47;
    private static final int MSG_RECEIVED_MEMBERS_COUNT_CHANGED = 28;
    private static final int MSG_RECEIVED_MELODY_STYLE_CHANGED = 29;
    // 房间状态
    private static final int MSG_RECEIVED_GRAB_ROOM_MODE_CHANGED = 30;
    private static final int MSG_RECEIVED_OWNER_STATUS_CHANGED = 31;
    private static final int MSG_RECEIVED_ROOM_DISMISSED = 32;
    // 等待房间初始化资源数据
    private static final int MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED_TEXT_CHANGED = 42;
    // 下一局数据同步
    private static final int MSG_NEXT_ROUND_PREPARING = 48;
    private static final int MSG_NEXT_ROUND_PREPARING_TIME_UPDATE = 49;
    // 切换帮抢房间的房间ID
    private static final int MSG_RECEIVED_NEW_ROOM_ID = 50;
    // 投诉房主
    private static final int MSG_RECEIVED_COMPLAIN_VOTE_USER = 51;
    // 切换公开 and 非公开
    private static final int MSG_GOLDEN_MELODY_GRAB_PUBLIC_CHANGED = 52;

    // 拉流和推流
    private static final int MSG_RECEIVED_PUSH_STARTED = 33;
    private static final int MSG_RECEIVED_PUSH_ERROR = 34;
    private static final int MSG_RECEIVED_PUSH_PROGRESS_UPDATED = 35;
    private static final int MSG_RECEIVED_PUSH_SCORE_UPDATED = 36;
    private static final int MSG_RECEIVED_PUSH_ACCOMPANY_FINISHED = 37;
    /**
     * Pull progress is posted as a two-element array with latency first and download progress
     * second. This is the reverse of the parameter order in onViePullProgressChanged, and the
     * stream id is not forwarded at all.
     */
    private static final int MSG_RECEIVED_PULL_PROGRESS_UPDATED = 38;

    /**
     * Posted with a three-element array holding the other user, that user's progress and their
     * resource progress, in that order.
     */
    private static final int MSG_RECEIVED_OTHER_RESOURCE_PROGRESS_UPDATED = 39;
    /**
     * Unlike the other codes, this one is not forwarded to the subscriber. When it fires, the
     * handler turns it back into a requestNotifyServerResourcePrepared call, after the delay given
     * to delayRequestNotifyServerResourcePrepared.
     */
    private static final int MSG_DELAY_NOTIFY_SERVER_RESOURCE_PREPARED = 40;

    /**
     * Receives the outcome of the HTTP requests that report one. Every use checks it for null, so
     * requests still run while it is unset, and onRelease clears it.
     */
    private GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback mCallback;
    /**
     * Target of every InnerHandler dispatch and of the few direct calls: room enter, room quit,
     * member-count mismatch and float-window sync. Only subscribeGoldenMelodyGrabCampaignMessages
     * sets it and unsubscribe nulls it; while it is null the handler drops incoming messages.
     */
    private GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber mGoldenMelodyGrabCampaignSubscriber;
    /**
     * Posts coded messages and delayed runnables to the handler installed in onInit. Because the
     * field is final, the same sender instance lives through onReset, which clears it, until
     * onRelease releases it.
     */
    private final MessageSender mMessageSender = new MessageSender();
    /**
     * Resource paths keyed by user id. saveExistsResourceInfo fills it, and
     * provideExistsResourceInfo reads it back, giving null for an unknown id. Entries stay until
     * removeResourceInfo or onRelease.
     */
    private final SparseArray<GrabAccompanyManager.GrabMediaPathInfo> mResourceInfoMap = new SparseArray<>();

    /**
     * Handles for the three subscriptions that subscribeGoldenMelodyGrabCampaignMessages takes
     * together and unsubscribeGoldenMelodyGrabCampaignMessages drops together.
     */
    private Subscription mGoldenMelodyGrabCampaignSubscription;
    private Subscription mVieAudioSubscription;
    private Subscription mRoomMembersSubscription;

    /**
     * Style saved at room entry. provideRoomCurrentMelodyStyle uses it only while the grab manager
     * reports no current style, and onInit resets it to null.
     */
    private GoldenMelodyStyleEntity mIntoRoomStyle;
    /**
     * Created on the first collect request that is not already satisfied locally, then reused for
     * every later one.
     */
    private AccompanyCollectData mCollectData;

    /**
     * Room saved by saveWaitingTurnRoomEntity. While set, its id replaces a different id passed to
     * requestNotifyServerQuitRoom.
     */
    private GoldenMelodyRoomEntity mSavedTurnRoomEntity;

    /**
     * Stores the request callback. A later call replaces it, and passing null silences every
     * request result routed through it.
     */
    @Override
    public void setRequestCallback(GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback callback) {
        mCallback = callback;
    }

    /**
     * Unsubscribes first, so repeated calls never leave an earlier set of subscriptions attached.
     * Without a RoomManager it returns after that reset with the subscriber still null, so nothing
     * is delivered. Otherwise it registers this model for grab messages, plus an anonymous
     * audio-stream subscriber and an anonymous members subscriber. Only the members subscription
     * receives the outer avStartOffset.
     */
    @Override
    public void subscribeGoldenMelodyGrabCampaignMessages(GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber subscriber, int avStartOffset) {
        unsubscribeGoldenMelodyGrabCampaignMessages();
        final RoomManager manager = getRoomManager();
        if (manager == null) {
            return;
        }
        // The handler reads this field when it dispatches, not when a message is posted. A
        // subscriber swapped in before a queued message is handled therefore receives that
        // message.
        mGoldenMelodyGrabCampaignSubscriber = subscriber;
        mGoldenMelodyGrabCampaignSubscription = manager.subscribeGoldenMelodyMessage(this);
        // Audio callbacks are not passed on directly. Each is turned into a coded message, so the
        // subscriber sees it from InnerHandler on the main looper.
        mVieAudioSubscription = manager.subscribeVieStreams(new VieAudioSubscriber() {
            @Override
            public void onViePushStart(int avStartOffset) {
                // This avStartOffset is the callback's own argument and shadows the method
                // parameter, so the message carries the value reported by the push start.
                mMessageSender.s(MSG_RECEIVED_PUSH_STARTED, avStartOffset);
            }

            @Override
            public void onViePushProgressChanged(int elapsedMs, int duration) {
                // Two-element array of elapsed milliseconds, then duration. The handler case
                // checks the length before casting the slots to Integer.
                Object[] params = getObjectArray(2);
                params[0] = elapsedMs;
                params[1] = duration;
                mMessageSender.s(MSG_RECEIVED_PUSH_PROGRESS_UPDATED, params);
            }

            @Override
            public void onViePushMidiScore(float pitch, float rhythm, float total, int showScore) {
                // Four-element array matching the handler's Float, Float, Float, Integer casts.
                // The primitives box on assignment, so each float becomes a Float and the later
                // casts succeed.
                Object[] params = getObjectArray(4);
                params[0] = pitch;
                params[1] = rhythm;
                params[2] = total;
                params[3] = showScore;
                mMessageSender.s(MSG_RECEIVED_PUSH_SCORE_UPDATED, params);
            }

            @Override
            public void onViePushFinish() {
                mMessageSender.s(MSG_RECEIVED_PUSH_ACCOMPANY_FINISHED);
            }

            @Override
            public void onViePushError() {
                mMessageSender.s(MSG_RECEIVED_PUSH_ERROR);
            }

            @Override
            public void onViePullProgressChanged(int streamId, int downloadProgress, int dataLatency) {
                // Latency goes into slot 0 and download progress into slot 1. The handler passes
                // them in that order to onReceivedGoldenMelodyGrabCampaignPullProgressUpdated.
                Object[] params = getObjectArray(2);
                params[0] = dataLatency;
                params[1] = downloadProgress;
                mMessageSender.s(MSG_RECEIVED_PULL_PROGRESS_UPDATED, params);
            }
        });
        // For member events, a count mismatch goes straight to the subscriber on the calling
        // thread, while count and list changes are posted as messages.
        mRoomMembersSubscription = manager.subscribeGoldenMelodyRoomMembers(new GoldenMelodyRoomMembersManager.GoldenMelodyGrabCampaignRoomMembersSubscriber() {
            @Override
            public void onGoldenMelodyGrabCampaignRoomMembersCountMismatched() {
                // Read at call time, so after unsubscribe the field is null and the mismatch event
                // is dropped.
                if (mGoldenMelodyGrabCampaignSubscriber != null) {
                    mGoldenMelodyGrabCampaignSubscriber.onGoldenMelodyGrabCampaignRoomMembersCountMismatched();
                }
            }

            @Override
            public void onGoldenMelodyGrabCampaignRoomMembersCountChanged(int memberCount) {
                mMessageSender.s(MSG_RECEIVED_MEMBERS_COUNT_CHANGED, memberCount);
            }

            @Override
            public void onGoldenMelodyGrabCampaignRoomMembersChanged(BaseUserEntity user, List<GoldenMelodyRoomMembersUserEntity> members, int memberCount) {
                // Three-element array holding the changed user, the member list and the member
                // count.
                Object[] params = getObjectArray(3);
                params[0] = user;
                params[1] = members;
                params[2] = memberCount;
                mMessageSender.s(MSG_RECEIVED_MEMBERS_LIST_CHANGED, params);
            }

            @Override
            public void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> members) {
                mMessageSender.s(MSG_RECEIVED_MEMBERS_FROM_TEAM_FIGHT_CHANGED, members);
            }
        }, avStartOffset);
    }

    @Override
    public void unsubscribeGoldenMelodyGrabCampaignMessages() {
        // Nulling the subscriber before cancelling anything means messages already queued are
        // dropped by the handler's null check.
        mGoldenMelodyGrabCampaignSubscriber = null;
        if (mGoldenMelodyGrabCampaignSubscription != null) {
            mGoldenMelodyGrabCampaignSubscription.unsubscribe();
            mGoldenMelodyGrabCampaignSubscription = null;
        }
        // The members handle is cancelled and cleared only while still active. A handle that
        // already reports itself unsubscribed stays in the field and is checked again on the next
        // call.
        if (mRoomMembersSubscription != null && !mRoomMembersSubscription.isUnsubscribed()) {
            mRoomMembersSubscription.unsubscribe();
            mRoomMembersSubscription = null;
        }
        if (mVieAudioSubscription != null) {
            mVieAudioSubscription.unsubscribe();
            mVieAudioSubscription = null;
        }
    }

    @Override
    public int provideGoldenMelodyGrabCampaignScoreMode() {
        // Read from the room config utility, not from the live manager.
        // requestChangeToRandomMatchMode sends this same value as scoreMode.
        return GoldenMelodyGrabCampaignRoomConfig.Utils.getGoldenMelodyGrabCampaignScoreMode();
    }

    @Override
    public void saveIntoRoomMelodyStyle(GoldenMelodyStyleEntity style) {
        mIntoRoomStyle = style;
    }

    /**
     * Prefers the live style from the grab manager. It falls back to the entry style when there is
     * no manager, no grab manager, or no current style, and returns null if neither source has
     * one.
     */
    @Override
    public GoldenMelodyStyleEntity provideRoomCurrentMelodyStyle() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        GoldenMelodyStyleEntity currentStyleEntity = grabManager == null ? null : grabManager.getCurrentStyle();
        if (currentStyleEntity == null) {
            return mIntoRoomStyle;
        }
        return currentStyleEntity;
    }

    /**
     * The saved room stays until clearWaitingTurnRoomEntity; requestNotifyServerQuitRoom is the
     * only reader in this class.
     */
    @Override
    public void saveWaitingTurnRoomEntity(GoldenMelodyRoomEntity room) {
        mSavedTurnRoomEntity = room;
    }

    @Override
    public void clearWaitingTurnRoomEntity() {
        mSavedTurnRoomEntity = null;
    }

    /**
     * Like the other provide* getters, this walks from RoomManager to its grab manager and falls
     * back when either is missing: 0 for counts and modes, null for objects.
     */
    @Override
    public int provideRoomCurrentMembersCount() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? 0 : grabManager.getMemberCount();
    }

    /**
     * requestChangeToTeamFightMode writes mode 3 into the same grab manager this method reads, so
     * after that request's parse step this returns 3.
     */
    @Override
    public int provideCurrentGoldenMelodyGrabRoomMode() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? 0 : grabManager.getGrabRoomMode();
    }

    /**
     * Null when there is no grab manager; requestGrabCurrentMic treats a null play id as a reason
     * to send nothing.
     */
    @Override
    public String provideRoomCurrentGoldenMelodyGrabCampaignPlayId() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getCurrentPlayId();
    }

    /**
     * Returns null, not a default enum value, when there is no grab manager, so callers must
     * handle null.
     */
    @Override
    public GoldenMelodyRoomStatusEnum provideCurrentGoldenMelodyGrabCampaignStatus() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getStatus();
    }

    /**
     * Null without a grab manager; the choice of singer is made entirely inside the grab manager.
     */
    @Override
    public GoldenMelodyGrabUserEntity provideCurrentGoldenMelodyGrabCampaignSinger() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getCurrentSongSinger();
    }

    /**
     * requestGrabCurrentMic uses the guide song returned here as the song to grab.
     */
    @Override
    public GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignGuideSong() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getCurrentGuideSong();
    }

    @Override
    public GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignSingSong() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getCurrentSingSong();
    }

    /**
     * Delegates to getCurrentValidSong on the grab manager, which decides between the guide song
     * and the sing song.
     */
    @Override
    public GoldenMelodyNextSongEntity provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getCurrentValidSong();
    }

    /**
     * Never returns null: a missing manager and a null identity both map to RoleEnum.UNKNOWN. The
     * configuration manager itself is used without a null check.
     */
    @Override
    public RoomConfig.RoleEnum provideCurrentGoldenMelodyRoomRole() {
        RoomManager manager = getRoomManager();
        RoomConfig.RoleEnum identity = manager == null ? null : manager.getConfigurationManager().getIdentity();
        return identity == null ? RoomConfig.RoleEnum.UNKNOWN : identity;
    }

    /**
     * True only when a manager exists and its configuration is not private, so without a manager
     * the room reads as not public.
     */
    @Override
    public boolean getGoldenMelodyGrabPublic() {
        RoomManager manager = getRoomManager();
        return manager != null && !manager.getConfigurationManager().isPrivate();
    }

    /**
     * Null without a grab manager; otherwise the rank the grab manager kept from the previous
     * round.
     */
    @Override
    public GoldenMelodyFinalRankEntity providePreRoundRank() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? null : grabManager.getPreRoundRank();
    }

    /**
     * SparseArray.put replaces any earlier entry for the same user id, so only the latest path
     * info per user is kept.
     */
    @Override
    public void saveExistsResourceInfo(int userId, GrabAccompanyManager.GrabMediaPathInfo mediaPathInfo) {
        mResourceInfoMap.put(userId, mediaPathInfo);
    }

    @Override
    public GrabAccompanyManager.GrabMediaPathInfo provideExistsResourceInfo(int userId) {
        return mResourceInfoMap.get(userId);
    }

    /**
     * Both grab counters fall back to 0 without a grab manager; requestSyncRemainGrabTimes is what
     * refreshes them from the server.
     */
    @Override
    public int provideCurrentRoundSelfRemainGrabTimes() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? 0 : grabManager.getCurrentRoundRemainGrabTimes();
    }

    @Override
    public int provideCurrentRoundSelfGrabPassedTimes() {
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        return grabManager == null ? 0 : grabManager.getCurrentRoundGrabPassedTimes();
    }

    /**
     * Null without a RoomManager; otherwise whatever the manager's LastSongScore returns.
     */
    @Override
    public VieScoreResult provideLastSongScore() {
        RoomManager manager = getRoomManager();
        return manager == null ? null : manager.LastSongScore();
    }

    /**
     * Null without a RoomManager. The configuration manager is used without a null check, as in
     * the role and public getters.
     */
    @Override
    public ComplainConfigInfo provideComplainConfig() {
        RoomManager manager = getRoomManager();
        return manager == null ? null : manager.getConfigurationManager().getComplainConfigInfo();
    }

    @Override
    public void removeResourceInfo(int userId) {
        // Removing an id that is not present does nothing.
        mResourceInfoMap.delete(userId);
    }

    @Override
    public MidiNote[] processMidiFile(String midiPathUrl) {
        RoomManager manager = getRoomManager();
        // Parsing is done by RoomManager; this method returns null when there is no manager.
        return manager == null ? null : manager.processMidiFile(midiPathUrl);
    }

    /**
     * Follows the user through FriendsData; a null source is sent as a null source string. The
     * user is captured so each callback can say which user the result belongs to.
     */
    @Override
    public void requestFollowUser(Context context, final BaseUserEntity user, FollowConfig.FollowSource source) {
        final String finalSource = source == null ? null : source.getSource();
        new FriendsData(context).addAttention(user, finalSource, new FriendsData.AttentionListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity followUserInfo) {
                if (mCallback != null) {
                    mCallback.onRequestFollowSucceed(user);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestFollowFailed(user, errorCode, msg);
                }
            }
        });
    }

    /**
     * Both start methods build a GoldenMelodyRoomData with an identical callback pair. Success and
     * failure therefore arrive through the same onRequestStartWithSomeMode methods, and the
     * callback alone does not show which mode was requested.
     */
    @Override
    public void requestStartWithRandomMatchMode(Context context, int styleId, int scoreModel) {
        new GoldenMelodyRoomData(context, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity room) {
                if (mCallback != null) {
                    mCallback.onRequestStartWithSomeModeSucceed(room);
                }
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestStartWithSomeModeFailed(errorCode, msg);
                }
            }
        }).requestStartWithRandomMatchMode(styleId, scoreModel);
    }

    @Override
    public void requestStartWithTeamFightMode(Context context, int styleId, int scoreModel) {
        new GoldenMelodyRoomData(context, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {
            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity room) {
                if (mCallback != null) {
                    mCallback.onRequestStartWithSomeModeSucceed(room);
                }
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestStartWithSomeModeFailed(errorCode, msg);
                }
            }
        }).requestStartWithTeamFightMode(styleId, scoreModel);
    }

    /**
     * Does nothing without a context or a current room id. The success callback carries no data:
     * all room updates happen in the parse step below.
     */
    @Override
    public void requestChangeToTeamFightMode(Context context) {
        if (context == null) {
            return;
        }
        final String oldRoomId = provideRoomCurrentId();
        if (TextUtils.isEmpty(oldRoomId)) {
            return;
        }
        OwnRequest.OwnRequestCallback<GoldenMelodyRoomChangeToTeamFightResponseEntity> grabMatchModeCallback = new OwnRequest.OwnRequestCallback<GoldenMelodyRoomChangeToTeamFightResponseEntity>() {
            @Override
            protected void onRequestSuccess(GoldenMelodyRoomChangeToTeamFightResponseEntity changeEntity) {
                if (mCallback != null) {
                    mCallback.onRequestChangeToTeamFightModeSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestChangeToTeamFightModeFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected GoldenMelodyRoomChangeToTeamFightResponseEntity onParseData(JSONObject jsonObject) {
                // Manager updates happen here in onParseData, inside the request pipeline, so they
                // apply even when no request callback is set.
                GoldenMelodyRoomChangeToTeamFightResponseEntity changeEntity = new GoldenMelodyRoomChangeToTeamFightResponseEntity(jsonObject);
                RoomManager manager = getRoomManager();
                if (manager != null) {
                    // This client becomes OWNER in the configuration before the grab manager takes
                    // the new style, the owner with its leave time, and grab room mode 3.
                    manager.getConfigurationManager().updateIdentity(RoomConfig.RoleEnum.OWNER);
                    GoldenMelodyGrabManager grabManager = manager.getGoldenMelodyGrabManager();
                    if (grabManager != null) {
                        grabManager.updateStyle(changeEntity.getStyle());
                        grabManager.updateOwner(changeEntity.getOwner(), changeEntity.getLeaveTime(), true);
                        grabManager.updateGrabRoomMode(3);
                    }
                }
                return changeEntity;
            }
        };
        new OwnRequest.OwnRequestBuilder<GoldenMelodyRoomChangeToTeamFightResponseEntity>(context, grabMatchModeCallback)
                .interfaceName("/api/grab/match/pk")
                .param("roomId", oldRoomId)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Asks the server to join a stranger-match room from the current one. It sends the original
     * room id, the chosen style and the score mode from provideGoldenMelodyGrabCampaignScoreMode,
     * and sends nothing without a context or a current room id.
     */
    @Override
    public void requestChangeToRandomMatchMode(Context context, int styleId) {
        if (context == null) {
            return;
        }
        final String oldRoomId = provideRoomCurrentId();
        if (TextUtils.isEmpty(oldRoomId)) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> grabMatchModeCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestChangeToRandomMatchModeSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestChangeToRandomMatchModeFailed(errorCode, errorMsg);
                }
            }
        };
        // Error code 440050 is passed to filterErrorCode; how filtered codes are handled is
        // decided inside the OwnRequest builder.
        new OwnRequest.OwnRequestBuilder<Object>(context, grabMatchModeCallback)
                .interfaceName("/api/grab/v2/room/join")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("joinType", "matchStranger")
                .param("originalRoomId", oldRoomId)
                .param("styleId", String.valueOf(styleId))
                .param("scoreMode", String.valueOf(provideGoldenMelodyGrabCampaignScoreMode()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(440050)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Starts the campaign for the current room. There is no request without a context and a room
     * id, and the response body is not read.
     */
    @Override
    public void requestStartGrabCampaign(Context context) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomCurrentId();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> grabCampaignCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestStartGrabCampaignSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestStartGrabCampaignFailed(errorCode, errorMsg);
                }
            }
        };
        new OwnRequest.OwnRequestBuilder<Object>(context, grabCampaignCallback)
                .interfaceName("/api/grab/pk/start")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSendResourceProgress(int resourceProgress) {
        // Progress goes to RoomManager, not over HTTP, and is dropped when there is no manager.
        RoomManager manager = getRoomManager();
        if (manager != null) {
            manager.modifyGoldenMelodyGrabRoomResourceDownloadProgress(resourceProgress);
        }
    }

    /**
     * Sent without waiting for a result: IgnoreCallback, no loading indicator and no toast.
     * Context, room id and play id must all be present or nothing is sent, and the delayed variant
     * repeats this check when it fires.
     */
    @Override
    public void requestNotifyServerResourcePrepared(Context context, String roomId, String playId) {
        if (context == null || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(playId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .param("roomId", roomId)
                .param("playId", playId)
                .isShowToast(false)
                .interfaceName("/api/grab/prepared")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Queues the notification instead of sending it now. The context is wrapped in a WeakReference
     * so the pending message does not keep it alive. For example, with a 3000 ms delay, room R and
     * play P, the handler later calls requestNotifyServerResourcePrepared with that context, R and
     * P, unless the context has been collected, in which case nothing is sent.
     */
    @Override
    public void delayRequestNotifyServerResourcePrepared(Context context, long delayTimeMillis, String roomId, String playId) {
        if (context == null || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(playId)) {
            return;
        }
        Object[] params = getObjectArray(3);
        params[0] = new WeakReference<Context>(context);
        params[1] = roomId;
        params[2] = playId;
        mMessageSender.sd(MSG_DELAY_NOTIFY_SERVER_RESOURCE_PREPARED, params, delayTimeMillis);
    }

    /**
     * The four stream methods delegate to RoomManager and do nothing without one. Progress, scores
     * and errors come back through the audio subscription taken in
     * subscribeGoldenMelodyGrabCampaignMessages.
     */
    @Override
    public void requestPreparePushAudioStream(StreamConfigEntity streamConfigEntity) {
        RoomManager manager = getRoomManager();
        if (manager != null) {
            manager.prepareViePush(streamConfigEntity);
        }
    }

    @Override
    public void requestPushAudioStream(String accompanyLrcPath, MidiNote[] sceReferenceNotes, StreamConfigEntity streamConfigEntity) {
        RoomManager manager = getRoomManager();
        if (manager != null) {
            manager.startViePush(accompanyLrcPath, sceReferenceNotes, streamConfigEntity);
        }
    }

    @Override
    public void requestPullAudioStream(StreamConfigEntity streamConfigEntity) {
        RoomManager manager = getRoomManager();
        if (manager != null) {
            manager.startViePlay(streamConfigEntity);
        }
    }

    @Override
    public void requestStopAudioStream() {
        RoomManager manager = getRoomManager();
        if (manager != null) {
            manager.stopVieStream();
        }
    }

    /**
     * Fetches the full play state for the current room and feeds it to the grab manager as a
     * sticky message. The resulting events reach the subscriber through the grab-manager
     * subscription. It runs only with a context and a room id, and shows no loading indicator or
     * toast.
     */
    @Override
    public void requestSyncGoldenMelodyGrabCampaignStatus(Context context) {
        final String roomId = provideRoomCurrentId();
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestSyncGoldenMelodyRoomInformationSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    // On failure the callback also learns whether the grab manager's last message
                    // was a game-finished one; this flag is false when there is no manager.
                    RoomManager manager = getRoomManager();
                    GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
                    boolean gameFinished = grabManager != null && grabManager.isLastMessageIsGameFinished();
                    mCallback.onRequestSyncGoldenMelodyRoomInformationFailed(errorCode, errorMsg, gameFinished);
                }
            }

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                RoomManager manager = getRoomManager();
                // Returns null when there is no manager or no body. Otherwise it returns the
                // shared GENERIC_OBJECT, even when the grab manager is missing and nothing was
                // processed.
                if (manager == null || jsonObject == null) {
                    return null;
                }
                GoldenMelodyGrabManager grabManager = manager.getGoldenMelodyGrabManager();
                if (grabManager != null) {
                    // A missing lastUpdateTime counts as 0 and a missing message as an empty
                    // string. The third argument, false, is passed unchanged to
                    // processStickyMessageFromApi.
                    long lastUpdateTime = jsonObject.optLong("lastUpdateTime", 0);
                    String message = jsonObject.optString("message", "");
                    grabManager.processStickyMessageFromApi(message, lastUpdateTime, false);
                }
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/grab/info/play")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Refreshes this user's remaining and passed grab counts, and the song list when one is sent,
     * for the play id named in the response. No callback is involved; the grab manager receives
     * the data in the parse step.
     */
    @Override
    public void requestSyncRemainGrabTimes(Context context) {
        final String roomId = provideRoomCurrentId();
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                RoomManager manager = getRoomManager();
                if (manager == null) {
                    return GENERIC_OBJECT;
                }
                GoldenMelodyGrabManager grabManager = manager.getGoldenMelodyGrabManager();
                if (grabManager == null) {
                    return GENERIC_OBJECT;
                }
                // playId, grabRemainTimes and grabPassedTimes are required. getString and getInt
                // throw JSONException when any is missing or not convertible, and the catch then
                // skips the whole sync. totalSongNum is optional and defaults to 0.
                try {
                    String playId = jsonObject.getString("playId");
                    // An empty play id also skips the sync, leaving the grab manager's counts
                    // unchanged.
                    if (!TextUtils.isEmpty(playId)) {
                        int remainTimes = jsonObject.getInt("grabRemainTimes");
                        int passTimes = jsonObject.getInt("grabPassedTimes");
                        int totalSongNum = jsonObject.optInt("totalSongNum", 0);
                        // songEntities stays null when the response has no songs array, and
                        // becomes an empty list when the array is empty, so the two cases reach
                        // the grab manager differently.
                        ArrayList<GoldenMelodySongEntity> songEntities = null;
                        JSONArray array = jsonObject.optJSONArray("songs");
                        if (array != null) {
                            songEntities = new ArrayList<>();
                            if (array.length() > 0) {
                                for (int index = 0; index < array.length(); index++) {
                                    JSONObject songJson = array.optJSONObject(index);
                                    GoldenMelodySongEntity songEntity = new GoldenMelodySongEntity(songJson);
                                    // Entries that fail assertSelfNonNull are dropped. For
                                    // example, a three-song array with one incomplete entry yields
                                    // a list of two.
                                    if (songEntity.assertSelfNonNull()) {
                                        songEntities.add(songEntity);
                                    }
                                }
                            }
                        }
                        grabManager.syncRemainGrabTimesByPlayIdMismatched(playId, remainTimes, passTimes, totalSongNum, songEntities);
                    }
                } catch (JSONException e) {
                    // do nothing
                }
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/grab/info/user")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Loads the ids of collected accompaniments into the grab manager. Unlike the other sync
     * calls, it does not check the context first.
     */
    @Override
    public void requestSyncCollectedAccompanies(Context context) {
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                // Without a beats array nothing is updated. Each entry is read with optInt, which
                // gives 0 for an entry that is not a number, so [12, "x", 7] becomes {12, 0, 7}.
                JSONArray array = jsonObject.optJSONArray("beats");
                if (array != null) {
                    int length = array.length();
                    int[] beats = new int[length];
                    for (int i = 0; i < length; i++) {
                        beats[i] = array.optInt(i);
                    }
                    RoomManager manager = getRoomManager();
                    GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
                    if (grabManager != null) {
                        grabManager.updateCollectedAccompanies(beats);
                    }
                }
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/collect/beats/ids")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    // 单次多抢点歌主动触发
    @Override
    public void requestGrabCurrentMic(Context context) {
        // A grab needs both the current guide song and a play id; without either nothing is sent.
        // The request names the guide song's song id and sends the current role's
        // grabRoomShareMode as playMode.
        final GoldenMelodyNextSongEntity guideSong = provideCurrentGoldenMelodyGrabCampaignGuideSong();
        final String playId = provideRoomCurrentGoldenMelodyGrabCampaignPlayId();
        if (guideSong == null || playId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestGrabCurrentMicSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestGrabCurrentMicFailed(errorCode, errorMsg);
                }
                // For 440002, the failure callback runs first, and then the grab manager's
                // remaining time is set to 0 through updateRemainTimeMillisByInterfaceError. The
                // same code is also passed to filterErrorCode on the builder.
                if (errorCode == 440002) {//专属错误码
                    RoomManager manager = getRoomManager();
                    if (manager != null) {
                        GoldenMelodyGrabManager grabManager = manager.getGoldenMelodyGrabManager();
                        if (grabManager != null) {
                            grabManager.updateRemainTimeMillisByInterfaceError(0);
                        }
                    }
                }
            }
        }).interfaceName("/api/grab/song")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", provideRoomCurrentId())
                .param("playId", playId)
                .param("songId", String.valueOf(guideSong.getSong().getSongId()))
                .param("playMode", provideCurrentGoldenMelodyRoomRole().grabRoomShareMode)
                .isShowToast(true)
                .filterErrorCode(440002)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestCollectSong(Context context, final int beatId) {
        // An accompaniment already marked collected in AccompanyCollectManager is reported as
        // succeeded at once, with no request sent.
        if (AccompanyCollectManager.ins().isAccompanyCollected(beatId)) {
            if (mCallback != null) {
                mCallback.onRequestCollectSongSucceed(beatId);
            }
            return;
        }
        if (mCollectData == null) {
            mCollectData = new AccompanyCollectData();
        }
        // The request is tagged with source grab. On success, the id is appended to the grab
        // manager before the callback is told, keeping the grab manager's collected ids in step
        // with the reported result.
        mCollectData.requestCollectAccompany(context, beatId, "grab", new AccompanyCollectData.IRequestCollectAccompanyListener() {
            @Override
            public void onSuccess() {
                RoomManager manager = getRoomManager();
                GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
                if (grabManager != null) {
                    grabManager.appendCollectedAccompanyId(beatId);
                }
                if (mCallback != null) {
                    mCallback.onRequestCollectSongSucceed(beatId);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestCollectSongFailed(beatId, errorCode, msg);
                }
            }
        });
    }

    /**
     * All four strings are required, and any empty one returns without a request. Error code
     * 440018 is passed to filterErrorCode. Context is not checked here.
     */
    @Override
    public void requestRemoveGoldenMelodySingMic(Context context, String roomId, String playId, String songId, String reason) {
        if (TextUtils.isEmpty(playId) || TextUtils.isEmpty(songId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(reason)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestRemoveGoldenMelodySingMicSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestRemoveGoldenMelodySingMicFailed(errorCode, errorMsg);
                }
            }
        }).interfaceName("/api/grab/sing/finish")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("songId", songId)
                .param("reason", reason)
                .isShowToast(true)
                .filterErrorCode(440018)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * Sends the score and, under the key reason, the rank. The callback overrides nothing, so the
     * result is not reported to anyone.
     */
    @Override
    public void requestReviewSing(Context context, String roomId, String playId, String songId, int score, int rank) {
        if (TextUtils.isEmpty(playId) || TextUtils.isEmpty(songId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> reviewCallback = new OwnRequest.SimpleCallback() {
        };
        new OwnRequest.OwnRequestBuilder(context, reviewCallback)
                .interfaceName("/api/grab/review")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("songId", songId)
                .param("score", Integer.toString(score))
                .param("reason", Integer.toString(rank))
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Fetches room members. In the parse step, when the parsed entity passes assertSelfNonNull,
     * they are appended to the grab manager together with the member total. The success and
     * failure hooks are empty, so parsing is the only effect.
     */
    @Override
    public void requestSyncGoldenMelodyRoomMembers(Context context, String roomId) {
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override
            protected void onRequestSuccess(MembersListEntity members) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                MembersListEntity membersListEntity = new MembersListEntity(jsonObject);
                if (membersListEntity.assertSelfNonNull()) {
                    RoomManager manager = getRoomManager();
                    GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
                    if (grabManager != null) {
                        grabManager.appendMembers(membersListEntity.getMembers(), membersListEntity.getMemberNum());
                    }
                }
                return membersListEntity;
            }
        }).interfaceName("/api/grab/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Same endpoint and checks as requestSyncGoldenMelodyRoomMembers, but the result goes through
     * refreshMembers instead of appendMembers.
     */
    @Override
    public void requestSyncGoldenMelodyRoomMembersForceWithoutScore(Context context, String roomId) {
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {
            @Override
            protected void onRequestSuccess(MembersListEntity members) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                MembersListEntity membersListEntity = new MembersListEntity(jsonObject);
                if (membersListEntity.assertSelfNonNull()) {
                    RoomManager manager = getRoomManager();
                    GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
                    if (grabManager != null) {
                        List<MembersUserEntity> originalMember = membersListEntity.getMembers();
                        ArrayList<GoldenMelodyRoomMembersUserEntity> members = new ArrayList<>();
                        // Null or incomplete members are skipped. Each kept member is wrapped with
                        // its into-time and 0 for both trailing constructor arguments before the
                        // list is handed over with the member total.
                        for (MembersUserEntity member : originalMember) {
                            if (member != null && member.assertSelfNonNull()) {
                                members.add(new GoldenMelodyRoomMembersUserEntity(
                                        member,
                                        member.getIntoTime(),
                                        0,
                                        0));
                            }
                        }
                        grabManager.refreshMembers(members, membersListEntity.getMemberNum());
                    }
                }
                return membersListEntity;
            }
        }).interfaceName("/api/grab/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();

    }

    @Override
    public void requestGrabRoomInfoForChange2MatchMode(Context context, final String roomId, boolean directJoin) {
        // Asks GoldenMelodyRoomData to join the turn room from the pk room. On failure, the
        // requested room id is returned alongside the error code and message.
        new GoldenMelodyRoomData(context, new GoldenMelodyRoomData.GoldenMelodyRoomEntityRequestCallback() {

            @Override
            public void onRequestGoldenMelodyRoomEntitySucceed(GoldenMelodyRoomEntity room) {
                if (mCallback != null) {
                    mCallback.onRequestGrabRoomInfoForChange2MatchModeSucceed(room);
                }
            }

            @Override
            public void onRequestGoldenMelodyRoomEntityFailed(int errorCode, String msg) {
                if (mCallback != null) {
                    mCallback.onRequestGrabRoomInfoForChange2MatchModeFailed(errorCode, msg, roomId);
                }
            }
        }).requestJoinInTurnRoomFromPkRoom(roomId, directJoin);
    }

    @Override
    public void requestSyncInitialGoldenMelodyGrabCampaignStatusWithInitialData() {
        // Delegates to the grab manager and does nothing without one.
        RoomManager manager = getRoomManager();
        GoldenMelodyGrabManager grabManager = manager == null ? null : manager.getGoldenMelodyGrabManager();
        if (grabManager != null) {
            grabManager.syncGoldenMelodyGrabCampaignStatusWithInitialData();
        }
    }

    @Override
    public void requestNotifyServerQuitRoom(Context context, String roomId) {
        // A saved turn room with a different id wins: if A is passed and B is saved, the DELETE is
        // sent for B. Even a saved room whose id is null replaces A, and nothing is sent.
        if (mSavedTurnRoomEntity != null && !TextUtils.equals(mSavedTurnRoomEntity.getRoomId(), roomId)) {
            roomId = mSavedTurnRoomEntity.getRoomId();
        }
        // A null or empty id ends the call; otherwise this user is removed from the room's members
        // with a DELETE whose result is ignored.
        if (roomId == null || roomId.length() <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/grab/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestReportError(Context context, String msg, int errorCode, int errorChannel) {
        // Needs a context and a non-empty message; the upload itself is done by GrabData.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        new GrabData(context).uploadGrabError(msg, errorCode, errorChannel);
    }

    @Override
    public void requestComplainMessage(Context context, BaseUserEntity user, String roomId, String msg, long time) {
        // Context and user must be non-null; room id and message are sent unchecked. The message
        // send time is sent as a decimal string.
        if (context == null || user == null) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> complainCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestComplainUserSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestComplainUserFailed(errorCode, errorMsg);
                }
            }
        };
        new OwnRequest.OwnRequestBuilder<>(context, complainCallback)
                .interfaceName("/api/grab/complain")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("targetUserId", user.getUserIdString())
                .param("message", msg)
                .param("messageSendTime", String.valueOf(time))
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestFavorComplain(Context context, final int complainId) {
        // Same complain endpoint as requestComplainMessage, but with PUT and only the complain id.
        if (context == null) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> complainCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onRequestFavorComplainSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onRequestFavorComplainFailed(errorCode, errorMsg);
                }
            }
        };
        new OwnRequest.OwnRequestBuilder<>(context, complainCallback)
                .interfaceName("/api/grab/complain")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .param("complainId", String.valueOf(complainId))
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void selectGoldenMelodyChangePublic(Context context, final boolean open) {
        if (context == null) {
            return;
        }
        // Switches the room between public and private, sending true as 1 and false as 0. Only
        // success is overridden, and the callback echoes the requested value rather than one read
        // from the response.
        String hasOpen = open ? "1" : "0";
        OwnRequest.OwnRequestCallback<Object> publicCallback = new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mCallback != null) {
                    mCallback.onReceivedSelectGoldenMelodyChangePublicSucceed(open);
                }
            }
        };
        new OwnRequest.OwnRequestBuilder<>(context, publicCallback)
                .interfaceName("/api/grab/pk")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("isPublic", hasOpen)
                .param("roomId", String.valueOf(provideRoomCurrentId()))
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestChangeGoldenMelodyRoomStyle(Context context, int styleId) {
        // The empty callback means the result is not reported here. In this class, the subscriber
        // hears of style changes only through MSG_RECEIVED_MELODY_STYLE_CHANGED when the grab
        // manager reports one.
        if (context == null) {
            return;
        }
        OwnRequest.OwnRequestCallback<Object> argumentsCallback = new OwnRequest.SimpleCallback() {};
        new OwnRequest.OwnRequestBuilder<>(context, argumentsCallback)
                .interfaceName("/api/grab/pk/style")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", provideRoomCurrentId())
                .param("styleId", String.valueOf(styleId))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowClicked(Context context, String roomId, String floatCurrentId, RoomConfig.RoomFloatWindowSourceEnum floatSource) {
        // Reports a float-window click with no second id.
        serverFloatWindowClicked(context, roomId, null, floatCurrentId, floatSource);
    }

    /**
     * Shared by both click reporters. type and source are always sent; id, roomId and secondId are
     * added only when non-empty. floatSource is dereferenced directly, so it must not be null.
     */
    private void serverFloatWindowClicked(Context context, String roomId, String secondId, String floatCurrentId, final RoomConfig.RoomFloatWindowSourceEnum floatSource) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/room/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("type", floatSource.getTypeName())
                .param("source", "grab");
        if (!TextUtils.isEmpty(floatCurrentId)) {
            requestBuilder.param("id", floatCurrentId);
        }
        if (!TextUtils.isEmpty(roomId)) {
            requestBuilder.param("roomId", roomId);
        }
        if (!TextUtils.isEmpty(secondId)) {
            requestBuilder.param("secondId", secondId);
        }
        requestBuilder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowClickedForDressShop(Context context, String roomId, String secondId, String floatCurrentId, final RoomConfig.RoomFloatWindowSourceEnum floatSource) {
        // Same report as silenceNotifyServerFloatWindowClicked, plus the second id when one is
        // given.
        serverFloatWindowClicked(context, roomId, secondId, floatCurrentId, floatSource);
    }

    @Override
    public void silenceNotifyServerFloatWindowCloseClicked(Context context) {
        // Reports that the float window was closed, for the grab source; the result is ignored.
        new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "grab")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSilenceDownloadImage(String imageUrl) {
        // Passes null as the target, so the image is loaded but nothing here displays it.
        ImageLoader.ins().loadImage(imageUrl, null);
    }

    @Override
    public void requestRunDelayedTask(Runnable runnable, long delayTimeMillis) {
        // Null runnables are ignored; both scheduling and cancelling are delegated to the message
        // sender.
        if (runnable == null) {
            return;
        }
        if (mMessageSender != null) {
            mMessageSender.p(runnable, delayTimeMillis);
        }
    }

    @Override
    public void requestCancelDelayedTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mMessageSender != null) {
            mMessageSender.c(runnable);
        }
    }

    @Override
    public void requestSyncRoomFloatWindow(Context context) {
        // Loads float-window entries and their display order for the grab source, and stores both
        // in BaseUserConfig. Success is reported to the message subscriber, not to the request
        // callback.
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder<Object>(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object jsonObject) {
                if (mGoldenMelodyGrabCampaignSubscriber != null) {
                    mGoldenMelodyGrabCampaignSubscriber.onRequestRoomFloatWindowSucceed();
                }
            }

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                // 弹窗数据
                ArrayList<SuspensionInfo> suspensionList = null;
                // A missing suspensions array stores null, and an empty one stores an empty list.
                // Each element is wrapped as it is, even when optJSONObject yields null for a
                // non-object element.
                JSONArray array = jsonObject.optJSONArray("suspensions");
                if (array != null) {
                    int size = array.length();
                    suspensionList = new ArrayList<>(size);
                    if (size > 0) {
                        for (int index = 0; index < size; index++) {
                            SuspensionInfo suspension = new SuspensionInfo(array.optJSONObject(index));
                            suspensionList.add(suspension);
                        }
                    }
                }
                // 显示顺序
                RoomConfig.RoomFloatWindowSourceEnum[] sourceList = null;
                // The sort array is mapped entry by entry through parseEnum, keeping the server's
                // order; a missing array stores null.
                JSONArray sequenceArray = jsonObject.optJSONArray("sort");
                if (sequenceArray != null) {
                    int size = sequenceArray.length();
                    sourceList = new RoomConfig.RoomFloatWindowSourceEnum[size];
                    for (int index = 0; index < size; index++) {
                        RoomConfig.RoomFloatWindowSourceEnum sourceEnum = RoomConfig.RoomFloatWindowSourceEnum.parseEnum(sequenceArray.optString(index));
                        sourceList[index] = sourceEnum;
                    }
                }
                BaseUserConfig.ins().setRoomSuspensionList(suspensionList, sourceList);
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/room/suspension")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "grab")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, long joinTimeByServer) {
        // Room enter and quit bypass the handler and call the subscriber directly on the calling
        // thread, always passing true as the last argument.
        if (mGoldenMelodyGrabCampaignSubscriber != null) {
            mGoldenMelodyGrabCampaignSubscriber.onReceiveRoomEnterMessage(user, joinTimeByServer, true);
        }
    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user) {
        if (mGoldenMelodyGrabCampaignSubscriber != null) {
            mGoldenMelodyGrabCampaignSubscriber.onReceivedRoomQuitMessage(user, true);
        }
    }

    /**
     * VIP level notices are ignored by this model.
     */
    @Override
    public void onReceivedVipLevelNot(String vipLevel) {
    }

    @Override
    protected String parseSendGiftTag2TaskId(GoldenMelodyGrabUserEntity singerEntity) {
        // The gift task id comes from the singer entity; a null singer gives null.
        return singerEntity == null ? null : singerEntity.provideTaskId();
    }

    @Override
    public void onGoldenMelodyOwnerComplainVoteMessage(int complainId, int surplusAgreeCount, int surplusDisagreeCount, MultiLanguageString banUserName, BaseUserEntity banUser) {
        // Five-element array, in order: complain id, remaining agree count, remaining disagree
        // count, banned user's name, banned user.
        Object[] params = getObjectArray(5);
        params[0] = complainId;
        params[1] = surplusAgreeCount;
        params[2] = surplusDisagreeCount;
        params[3] = banUserName;
        params[4] = banUser;
        mMessageSender.s(MSG_RECEIVED_COMPLAIN_VOTE_USER, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity style) {
        // Single-value codes use the argument itself as the payload, so there is no array for the
        // handler to recycle.
        mMessageSender.s(MSG_RECEIVED_MELODY_STYLE_CHANGED, style);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignStatusMismatched() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_MISMATCHED);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPreparing(String currentPlayId, ArrayList<GoldenMelodySongEntity> songList, ArrayList<BaseUserEntity> broadcastUsers, boolean isSingle) {
        // Four-element array of play id, song list, broadcast users and the single flag. The
        // handler passes the lists on through raw ArrayList casts.
        Object[] params = getObjectArray(4);
        params[0] = currentPlayId;
        params[1] = songList;
        params[2] = broadcastUsers;
        params[3] = isSingle;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_PREPARING, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(BaseUserEntity user, int progress, int resourceProgress) {
        // The two progress values are boxed as Integer and read back with Integer casts.
        Object[] params = getObjectArray(3);
        params[0] = user;
        params[1] = progress;
        params[2] = resourceProgress;
        mMessageSender.s(MSG_RECEIVED_OTHER_RESOURCE_PROGRESS_UPDATED, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int opponentCount) {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED_TEXT_CHANGED, opponentCount);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparing(long disappearTimeMillis, boolean gameFinished) {
        // disappearTimeMillis and gameFinished are boxed as Long and Boolean; the handler unboxes
        // them with primitive casts.
        Object[] params = getObjectArray(2);
        params[0] = disappearTimeMillis;
        params[1] = gameFinished;
        mMessageSender.s(MSG_NEXT_ROUND_PREPARING, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparingTimeUpdated(long remainTimeSeconds) {
        mMessageSender.s(MSG_NEXT_ROUND_PREPARING_TIME_UPDATE, remainTimeSeconds);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStarted(GoldenMelodyStyleEntity style, int currentRound, int totalRound, GoldenMelodySongEntity song, long currentRoundRemainTimeMillis) {
        // Five-element array in the order style, current round, total rounds, song, remaining
        // milliseconds, matching the handler's casts one for one.
        Object[] params = getObjectArray(5);
        params[0] = style;
        params[1] = currentRound;
        params[2] = totalRound;
        params[3] = song;
        params[4] = currentRoundRemainTimeMillis;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long timeUpdated) {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED_TIME_UPDATED, timeUpdated);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity song) {
        // The song object is passed through as the payload and cast back to
        // GoldenMelodySongEntity.
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_PREPARING, song);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingStarted(GoldenMelodySongEntity song, int currentSingTimes, int totalSingTimes, long currentSingRemainTime, int[] volumes, long volumesTimeDistance, int volumeOffsetSeconds) {
        // Seven-element array. The int[] volumes slot holds the same array object the caller
        // passed, not a copy.
        Object[] params = getObjectArray(7);
        params[0] = song;
        params[1] = currentSingTimes;
        params[2] = totalSingTimes;
        params[3] = currentSingRemainTime;
        params[4] = volumes;
        params[5] = volumesTimeDistance;
        params[6] = volumeOffsetSeconds;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_STARTED, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignIdle() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_IDLE);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNoneGrabResult() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_NONE_GRAB);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(GoldenMelodySongEntity song, int[] volumes, StreamConfigEntity streamSettings) {
        // Three elements: song, volumes and stream settings, cast back in that order.
        Object[] params = getObjectArray(3);
        params[0] = song;
        params[1] = volumes;
        params[2] = streamSettings;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_SUCCEED, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabFailed() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_FAILED);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity singer) {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_OTHER_GRAB_SUCCEED, singer);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] allUsers, int[] currentTaskAllUsers) {
        // Both id arrays travel unchanged in a two-element array.
        Object[] params = getObjectArray(2);
        params[0] = allUsers;
        params[1] = currentTaskAllUsers;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_TRY_GRAB_USERS, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingStarted(GoldenMelodyGrabUserEntity singer, GoldenMelodySongEntity song, int[] volumes, int currentSequence, int totalSequenceCount, StreamConfigEntity streamSettings, int volumeInterval) {
        // Eight elements. The medal wall is read from the singer here, so singer must be non-null,
        // and it travels in its own slot between singer and song.
        Object[] params = getObjectArray(8);
        params[0] = singer;
        params[1] = singer.getMedalWall();
        params[2] = song;
        params[3] = volumes;
        params[4] = currentSequence;
        params[5] = totalSequenceCount;
        params[6] = streamSettings;
        params[7] = volumeInterval;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SING_STARTED, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreWaiting(String playId, long currentTimeMillis) {
        // Two elements: play id, then the time value boxed as Long.
        Object[] params = getObjectArray(2);
        params[0] = playId;
        params[1] = currentTimeMillis;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_WAITING, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreDisplay(BaseUserEntity singer, SimpleMedalWallEntity medalWall, int totalScore, int roundRank, boolean isFinalRankUp, boolean isFinalRankDown, int currentVoters) {
        // Seven elements in parameter order, which is the order of the handler's casts.
        Object[] params = getObjectArray(7);
        params[0] = singer;
        params[1] = medalWall;
        params[2] = totalScore;
        params[3] = roundRank;
        params[4] = isFinalRankUp;
        params[5] = isFinalRankDown;
        params[6] = currentVoters;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_DISPLAY, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity finalRank) {
        // The final rank entity travels alone as the payload.
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_GAME_FINISHED, finalRank);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignFinalRank(GoldenMelodyFinalRankEntity finalRank, String playId, GoldenMelodyGrabManager.FinalRankInterceptor interceptor) {
        // The interceptor object is passed through unchanged, so the subscriber receives the same
        // instance the grab manager supplied.
        Object[] params = getObjectArray(3);
        params[0] = finalRank;
        params[1] = playId;
        params[2] = interceptor;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_FINAL_RANK, params);
    }

    @Override
    public void onReceivedGuideSingDelay3SecondReached(int realSingSeconds) {
        // The 3-second and 5-second notices carry the real sing seconds as a boxed Integer.
        mMessageSender.s(MSG_RECEIVED_GUIDE_SING_DELAY_3S_REACHED, realSingSeconds);
    }

    @Override
    public void onReceivedGuideSingDelay5SecondReached(int realSingSeconds) {
        mMessageSender.s(MSG_RECEIVED_GUIDE_SING_DELAY_5S_REACHED, realSingSeconds);
    }

    @Override
    public void onReceivedGuideSingDelay3SecondUpdated(long remainTime) {
        // Posted under MSG_RECEIVED_SING_DELAY_3S_UPDATED and delivered back as
        // onReceivedGuideSingDelay3SecondUpdated.
        mMessageSender.s(MSG_RECEIVED_SING_DELAY_3S_UPDATED, remainTime);
    }

    @Override
    public void onReceivedSingDelay3SecondReached() {
        mMessageSender.s(MSG_RECEIVED_SING_DELAY_3S_REACHED);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity singer) {
        mMessageSender.s(MSG_RECEIVED_SINGER_CHANGED, singer);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingGo() {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SING_GO);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingFinished(BaseUserEntity user, String playId, String songId, String reason) {
        // Four elements: user, play id, song id and reason, cast back in that order.
        Object[] params = getObjectArray(4);
        params[0] = user;
        params[1] = playId;
        params[2] = songId;
        params[3] = reason;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_SING_FINISHED, params);
    }

    @Override
    public void onReceivedGoldenMelodyPlayIdMismatched() {
        // Carries no payload; the handler only needs the code.
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_STATUS_PLAY_ID_MISMATCHED);
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomModeChanged(int modeChanged) {
        mMessageSender.s(MSG_RECEIVED_GRAB_ROOM_MODE_CHANGED, modeChanged);
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyNewRoomId(String newRoomId) {
        // The new room id is the raw payload and is cast back to String.
        mMessageSender.s(MSG_RECEIVED_NEW_ROOM_ID, newRoomId);
    }

    @Override
    public void onGoldenMelodyGrabPublicChanged(boolean changeOpen) {
        // The boolean is boxed as the payload and cast back to Boolean.
        mMessageSender.s(MSG_GOLDEN_MELODY_GRAB_PUBLIC_CHANGED, changeOpen);
    }

    @Override
    public void onGoldenMelodyGrabCampaignOwnerStatusChanged(boolean isOwner, long leaveTime) {
        // Two elements: owner flag, then leave time.
        Object[] params = getObjectArray(2);
        params[0] = isOwner;
        params[1] = leaveTime;
        mMessageSender.s(MSG_RECEIVED_OWNER_STATUS_CHANGED, params);
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomDismissed() {
        mMessageSender.s(MSG_RECEIVED_ROOM_DISMISSED);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSongsBySync(String playId, ArrayList<GoldenMelodySongEntity> songs, int totalSongNum) {
        // Three elements: play id, songs and total song count.
        Object[] params = getObjectArray(3);
        params[0] = playId;
        params[1] = songs;
        params[2] = totalSongNum;
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_SONGS_BY_PLAY_ID_SYNC, params);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(int beatId, int status) {
        // Two elements: beat id, then collect status.
        Object[] params = getObjectArray(2);
        params[0] = beatId;
        params[1] = status;
        mMessageSender.s(MSG_RECEIVED_SONG_COLLECT_STATUS_CHANGED, params);
    }

    @Override
    public void onReceivedGuideSingProgressUpdated(long remainTimeMillis) {
        mMessageSender.s(MSG_RECEIVED_GUIDE_SING_REMAIN_PROGRESS_UPDATED, remainTimeMillis);
    }

    @Override
    public void onSelfRemainGrabTimesChanged(int remainGrabTimes) {
        // Both self counters are posted as boxed Integers and delivered under their own codes.
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_SELF_REMAIN_GRAB_TIMES_CHANGED, remainGrabTimes);
    }

    @Override
    public void onSelfPassedTimesChanged(int grabPassedTimes) {
        mMessageSender.s(MSG_RECEIVED_CAMPAIGN_SELF_PASSED_TIMES_CHANGED, grabPassedTimes);
    }

    @Override
    protected boolean onInit(Context context, RoomManager manager, GoldenMelodyRoomEntity info, int memberCount, int giftTotalCount, int myGiftCount, int lastViewerId) {
        // Installs a new InnerHandler that holds this model weakly, then clears the entry style.
        // The return value is whatever RoomManager.setGoldenMelodyRoomEntity reports for the room
        // data.
        mMessageSender.initial(new InnerHandler(this));
        mIntoRoomStyle = null;
        return manager.setGoldenMelodyRoomEntity(context, info, memberCount, giftTotalCount, myGiftCount, lastViewerId);
    }

    @Override
    protected void onReset() {
        // Drops the subscriptions and queued messages but, unlike onRelease, keeps the request
        // callback and the resource map.
        unsubscribeGoldenMelodyGrabCampaignMessages();
        mMessageSender.clear();
    }

    @Override
    protected void onRelease() {
        // Final teardown: the subscriptions, the callback, the sender and the saved resource paths
        // are all released.
        unsubscribeGoldenMelodyGrabCampaignMessages();
        mCallback = null;
        mMessageSender.release();
        mResourceInfoMap.clear();
    }

    @Override
    protected OwnRequest buildMultiSendGiftRequest(Context context, GoldenMelodyGrabUserEntity targetUser, JSONArray gifts, GoldenMelodyGrabUserEntity singer, OwnRequest.OwnRequestCallback<MultiSendGiftsResponseEntity> callback) {
        // Builds, but does not enqueue, a PATCH gift request for the singer's current song. It
        // returns null when the gift array is null or empty, or when singer, context, the singer's
        // song, its task id or the singer's play id is missing. targetUser must be non-null.
        if (gifts == null || gifts.length() <= 0 || singer == null || context == null) {
            return null;
        }
        GoldenMelodySongEntity song = singer.getSong();
        if (song == null) {
            return null;
        }
        String taskId = song.getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        String playId = singer.getPlayId();
        if (TextUtils.isEmpty(playId)) {
            return null;
        }
        // sendTime comes from TimeFormat's server-time estimate based on the local clock; the gift
        // array is sent as its JSON text.
        long sendTime = TimeFormat.getServerTimeMillisByLocal();
        return new OwnRequest.OwnRequestBuilder<>(context, callback)
                .interfaceName("/api/grab/multi/gifts")
                .param("playId", playId)
                .param("songId", String.valueOf(song.getSongId()))
                .param("userId", targetUser.getUserIdString())
                .param("roomId", provideRoomCurrentId())
                .param("sendTime", String.valueOf(sendTime))
                .param("taskId", taskId)
                .param("gifts", gifts.toString())
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn();
    }

    /**
     * Static, so it holds no implicit reference to the model; it keeps only a WeakReference. It
     * runs on the main looper, so every subscriber dispatch happens on the main thread.
     */
    private static class InnerHandler extends Handler {

        private final WeakReference<GoldenMelodyRoomModel> mReference;

        InnerHandler(GoldenMelodyRoomModel cModel) {
            super(Looper.getMainLooper());
            mReference = new WeakReference<>(cModel);
        }

        @Override
        public void handleMessage(Message message) {
            // A collected model or an absent subscriber ends handling here.
            GoldenMelodyRoomModel model = mReference.get();
            if (model == null) {
                return;
            }
            GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber subscriber = model.mGoldenMelodyGrabCampaignSubscriber;
            if (subscriber == null) {
                return;
            }
            // Payload casts use Class.cast, so a payload of the wrong type throws
            // ClassCastException, which is caught at the end. Array cases check the expected
            // length before casting and skip the call when it differs.
            try {
                switch (message.what) {
                    case MSG_RECEIVED_CAMPAIGN_STATUS_MISMATCHED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignStatusMismatched();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_PREPARING: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 4) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignPreparing(
                                    String.class.cast(params[0]),
                                    ArrayList.class.cast(params[1]),
                                    ArrayList.class.cast(params[2]),
                                    Boolean.class.cast(params[3])
                            );
                        }
                        // Recycling sits outside the length check, so the array is handed back
                        // even when the call was skipped.
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_OTHER_RESOURCE_PROGRESS_UPDATED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(
                                    BaseUserEntity.class.cast(params[0]),
                                    Integer.class.cast(params[1]),
                                    Integer.class.cast(params[2])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    // Internal task rather than a subscriber event. It unwraps the weak context
                    // and re-sends through requestNotifyServerResourcePrepared, which repeats its
                    // argument checks; nothing is sent if the context is gone.
                    case MSG_DELAY_NOTIFY_SERVER_RESOURCE_PREPARED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            Context context = (Context) WeakReference.class.cast(params[0]).get();
                            if (context != null) {
                                model.requestNotifyServerResourcePrepared(
                                        context,
                                        (String) params[1],
                                        (String) params[2]
                                );
                            }
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    // Codes without a payload just call the matching subscriber method.
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_MATCH_SUCCEED_TEXT_CHANGED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(Integer.class.cast(message.obj));
                        break;
                    case MSG_NEXT_ROUND_PREPARING: {
                        Object[] params = (Object[]) message.obj;
                        // Primitive casts unbox the Long and Boolean stored by
                        // onReceivedGoldenMelodyGrabCampaignGameNextRoundPreparing.
                        if (params != null && params.length == 2) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignNextRoundPreparing(
                                    (long) params[0],
                                    (boolean) params[1]
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_NEXT_ROUND_PREPARING_TIME_UPDATE:
                        // Unboxes the Long posted as the remaining seconds.
                        subscriber.onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated((long) message.obj);
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 5) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGameStarted(
                                    GoldenMelodyStyleEntity.class.cast(params[0]),
                                    Integer.class.cast(params[1]),
                                    Integer.class.cast(params[2]),
                                    GoldenMelodySongEntity.class.cast(params[3]),
                                    Long.class.cast(params[4])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_STARTED_TIME_UPDATED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated((long) message.obj);
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_PREPARING:
                        subscriber.onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GUIDE_SING_STARTED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 7) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignGuideSingStarted(
                                    GoldenMelodySongEntity.class.cast(params[0]),
                                    Integer.class.cast(params[1]),
                                    Integer.class.cast(params[2]),
                                    Long.class.cast(params[3]),
                                    (int[]) params[4],
                                    Long.class.cast(params[5]),
                                    Integer.class.cast(params[6])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_IDLE:
                        subscriber.onReceivedGoldenMelodyGrabCampaignIdle();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_NONE_GRAB:
                        subscriber.onReceivedGoldenMelodyGrabCampaignNoneGrabResult();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_SUCCEED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(
                                    GoldenMelodySongEntity.class.cast(params[0]),
                                    (int[]) params[1],
                                    StreamConfigEntity.class.cast(params[2])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SELF_GRAB_FAILED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignSelfGrabFailed();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_OTHER_GRAB_SUCCEED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_CAMPAIGN_TRY_GRAB_USERS: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignTryGrabUsers(
                                    (int[]) params[0],
                                    (int[]) params[1]
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SING_STARTED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 8) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignSingStarted(
                                    GoldenMelodyGrabUserEntity.class.cast(params[0]),
                                    SimpleMedalWallEntity.class.cast(params[1]),
                                    GoldenMelodySongEntity.class.cast(params[2]),
                                    (int[]) params[3],
                                    Integer.class.cast(params[4]),
                                    Integer.class.cast(params[5]),
                                    StreamConfigEntity.class.cast(params[6]),
                                    Integer.class.cast(params[7])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_PULL_PROGRESS_UPDATED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            // Slot 0 is the data latency and slot 1 the download progress, as
                            // packed in onViePullProgressChanged.
                            subscriber.onReceivedGoldenMelodyGrabCampaignPullProgressUpdated(
                                    Integer.class.cast(params[0]),
                                    Integer.class.cast(params[1])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_WAITING: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignScoreWaiting(
                                    String.class.cast(params[0]),
                                    Long.class.cast(params[1])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SCORE_DISPLAY: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 7) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignScoreDisplay(
                                    BaseUserEntity.class.cast(params[0]),
                                    SimpleMedalWallEntity.class.cast(params[1]),
                                    Integer.class.cast(params[2]),
                                    Integer.class.cast(params[3]),
                                    Boolean.class.cast(params[4]),
                                    Boolean.class.cast(params[5]),
                                    Integer.class.cast(params[6])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_FINAL_RANK: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignFinalRank(
                                    GoldenMelodyFinalRankEntity.class.cast(params[0]),
                                    String.class.cast(params[1]),
                                    GoldenMelodyGrabManager.FinalRankInterceptor.class.cast(params[2])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    // The Integer payload comes from onSelfRemainGrabTimesChanged and is delivered
                    // under the subscriber's onReceived name.
                    case MSG_RECEIVED_CAMPAIGN_SELF_REMAIN_GRAB_TIMES_CHANGED:
                        subscriber.onReceivedSelfRemainGrabTimesChanged(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_CAMPAIGN_SELF_PASSED_TIMES_CHANGED:
                        subscriber.onReceivedSelfPassedTimesChanged(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_GAME_FINISHED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_GUIDE_SING_REMAIN_PROGRESS_UPDATED:
                        subscriber.onReceivedGuideSingProgressUpdated((long) message.obj);
                        break;
                    case MSG_RECEIVED_GUIDE_SING_DELAY_3S_REACHED:
                        subscriber.onReceivedGuideSingDelay3SecondReached(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_GUIDE_SING_DELAY_5S_REACHED:
                        subscriber.onReceivedGuideSingDelay5SecondReached(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_SING_DELAY_3S_UPDATED:
                        subscriber.onReceivedGuideSingDelay3SecondUpdated(Long.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_SING_DELAY_3S_REACHED:
                        subscriber.onReceivedSingDelay3SecondReached();
                        break;
                    case MSG_RECEIVED_SINGER_CHANGED:
                        subscriber.onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SING_GO:
                        subscriber.onReceivedGoldenMelodyGrabCampaignSingGo();
                        break;
                    case MSG_RECEIVED_MEMBERS_LIST_CHANGED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            // List.class.cast keeps the raw list type; the elements come from the
                            // members subscriber's GoldenMelodyRoomMembersUserEntity list.
                            subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersChanged(
                                    BaseUserEntity.class.cast(params[0]),
                                    List.class.cast(params[1]),
                                    Integer.class.cast(params[2])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_MEMBERS_FROM_TEAM_FIGHT_CHANGED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_MEMBERS_COUNT_CHANGED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersCountChanged(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_GRAB_ROOM_MODE_CHANGED:
                        subscriber.onGoldenMelodyGrabCampaignMelodyRoomModeChanged(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_OWNER_STATUS_CHANGED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            subscriber.onGoldenMelodyGrabCampaignMelodyOwnerStatusChanged(
                                    Boolean.class.cast(params[0]),
                                    Long.class.cast(params[1])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_ROOM_DISMISSED:
                        subscriber.onGoldenMelodyGrabCampaignMelodyRoomDismissed();
                        break;
                    case MSG_RECEIVED_MELODY_STYLE_CHANGED:
                        subscriber.onGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_PUSH_STARTED:
                        // Integer payload is the push start offset reported by the audio
                        // subscriber.
                        subscriber.onReceivedGoldenMelodyGrabCampaignPushStarted(Integer.class.cast(message.obj));
                        break;
                    case MSG_RECEIVED_PUSH_PROGRESS_UPDATED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignPushProgressUpdated(
                                    Integer.class.cast(params[0]),
                                    Integer.class.cast(params[1])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_PUSH_SCORE_UPDATED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 4) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignPushScoreUpdated(
                                    Float.class.cast(params[0]),
                                    Float.class.cast(params[1]),
                                    Float.class.cast(params[2]),
                                    Integer.class.cast(params[3])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_PUSH_ACCOMPANY_FINISHED:
                        subscriber.onReceivedGoldenMelodyGrabCampaignPushFinished();
                        break;
                    case MSG_RECEIVED_PUSH_ERROR:
                        subscriber.onReceivedGoldenMelodyGrabCampaignPushError();
                        break;
                    // Posted from onReceivedGoldenMelodyGrabCampaignSongsBySync and delivered
                    // under the PlayIdSync subscriber method.
                    case MSG_RECEIVED_CAMPAIGN_SONGS_BY_PLAY_ID_SYNC: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 3) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignSongsByPlayIdSync(
                                    String.class.cast(params[0]),
                                    ArrayList.class.cast(params[1]),
                                    Integer.class.cast(params[2])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_CAMPAIGN_STATUS_PLAY_ID_MISMATCHED:
                        subscriber.onReceivedGoldenMelodyPlayIdMismatched();
                        break;
                    case MSG_RECEIVED_CAMPAIGN_STATUS_SING_FINISHED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 4) {
                            subscriber.onGoldenMelodyGrabCampaignSingFinished(
                                    BaseUserEntity.class.cast(params[0]),
                                    String.class.cast(params[1]),
                                    String.class.cast(params[2]),
                                    String.class.cast(params[3])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_SONG_COLLECT_STATUS_CHANGED: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 2) {
                            subscriber.onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(
                                    Integer.class.cast(params[0]),
                                    Integer.class.cast(params[1])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_COMPLAIN_VOTE_USER: {
                        Object[] params = (Object[]) message.obj;
                        if (params != null && params.length == 5) {
                            // Slots follow the order packed in
                            // onGoldenMelodyOwnerComplainVoteMessage.
                            subscriber.onReceivedGoldenMelodyOwnerComplainVoteUser(
                                    Integer.class.cast(params[0]),
                                    Integer.class.cast(params[1]),
                                    Integer.class.cast(params[2]),
                                    MultiLanguageString.class.cast(params[3]),
                                    BaseUserEntity.class.cast(params[4])
                            );
                        }
                        model.recycleObjectArray(params);
                        break;
                    }
                    case MSG_RECEIVED_NEW_ROOM_ID:
                        // Plain casts here rather than Class.cast; a wrong type still raises
                        // ClassCastException and is caught below.
                        subscriber.onReceivedGoldenMelodyGrabCampaignChange2MatchModeNewRoomId((String) message.obj);
                        break;
                    case MSG_GOLDEN_MELODY_GRAB_PUBLIC_CHANGED:
                        subscriber.onReceivedGoldenMelodyGrabPublicChanged((Boolean) message.obj);
                        break;
                    // Codes with no case are ignored.
                    default:
                        break;
                }
            } catch (ClassCastException e) {
                // ignore malformed message payloads
            }
        }

        /**
         * Clears the weak reference, so any later message returns at the model check without
         * dispatching.
         */
        public void release() {
            mReference.clear();
        }
    }
}
