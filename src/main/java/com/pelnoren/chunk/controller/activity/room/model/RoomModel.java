/*
 * Backs the room screen's model layer. initRoom creates the InnerHandler and takes a
 * reference-counted RoomManager, and most getters read that manager's configuration, mic-sequence,
 * voice-seat and statistics modules, falling back to an empty string, zero, null or a default enum
 * when it is absent. Callbacks from the managers become InnerHandler messages, usually carrying an
 * Object[] from the inherited recycle pool, so the single subscriber handles them on the handler's
 * thread. Server calls are built with OwnRequest and report back to that subscriber. releaseRoom
 * clears the subscriber, handler, manager and gift observable, after which most calls do nothing.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.track.UpdatableVariationalTrackSubscriber;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.observable.RoomSendGiftObservable;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.gift.GiftsPanelManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import com.pelnoren.party.R;
import com.net.ping.Ping;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import android.net.Uri;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import java.util.List;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.ChatMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomAnimationManager;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.GiftMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.TreasureBoxManager;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.net.ping.IPingCallback;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatMessageConfig;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.controller.activity.room.manage.RedPacketSubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.RoomActivitySubscriber;
import com.pelnoren.chunk.controller.activity.room.manage.VoiceSeatsManager;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import android.graphics.PointF;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.manage.RoomStatisticsModule;
import com.pelnoren.chunk.model.room.GetTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiSendGiftsResponseEntity;
import java.util.HashMap;
import party.xlog.android.sdk.LogApi;
import android.webkit.URLUtil;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.controller.listener.room.ILyricDownloadListener;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.LyricDownload;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.QueryTreasureBoxResponseEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsData;
import com.pelnoren.chunk.model.user.social.FriendsData;
import java.io.File;
import java.util.Iterator;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.chunk.model.room.MicQueueWithSingerResponseEntity;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigEntity;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigRemindEntity;
import com.pelnoren.chunk.model.room.RoomConfigResponseEntity;
import com.pelnoren.chunk.model.room.SendGiftIntegralEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import org.json.JSONException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.AnimInfo;
import com.pelnoren.chunk.app.database.anim.AnimDaoHelper;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.other.ResConfManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.animation.AnimationManagerV2;
import com.pelnoren.chunk.model.room.AnchorInformationResponseEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MemberPreloadEffectInfo;
import com.pelnoren.chunk.model.room.RedPacketResponseEntity;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.duet.DuetApplyResponseEntity;
import com.pelnoren.chunk.model.room.usual.UsualRoomData;
import android.os.Handler;
import androidx.core.util.Pair;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherRechargeMessage;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.PromoRedPacketAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.controller.activity.room.manage.RoomCollectHintModule;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.room.RestrictEntity;

/**
 * Implements four listener interfaces so the RoomManager, its ConfigurationManager and its
 * MembersAndMicSequenceManager can call back into this object. subscribeCommonMessages registers
 * it as the room, singer and room-information listener, and subscribeMicSequence registers it for
 * mic-sequence changes. The inherited base supplies mSubscriber, mRecyclePool, the pull counters
 * and flags, and the MSG_ codes used throughout.
 */
public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber,
        MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    /**
     * Task id stored by saveHasNotifiedAnchorRemovedTaskId. clearHasNotifiedAnchorRemovedTaskId
     * reads it and nulls it in one call, so a given id can match at most once per save.
     */
    private String hasNotifiedAnchorRemovedTaskId;
    /**
     * Deputy counterpart of the field above, holding a duet id. It is read and cleared together by
     * clearHasNotifiedDeputyRemovedDuetId, so a repeated check for the same id answers false.
     */
    private String hasNotifiedDeputyRemovedDuetId;


    /**
     * Created in initRoom and set to null in releaseRoom. Every callback reads it and drops its
     * message when it is null, so events that arrive after release are ignored rather than
     * delivered.
     */
    private RoomAbsHandlerModel.InnerHandler mHandler;
    /**
     * Pendant of the room passed to initRoom or switchRoom. provideInitialSingerPendant returns it
     * unchanged. initRoom stores null when the room is null.
     */
    private DecorationEntity mInitialSingerPendant;


    //--------------------------------------------------------------------------------------------------------------------------------------------
    //  Fields.
    //--------------------------------------------------------------------------------------------------------------------------------------------
    private RoomManager mRoomManager;
    /**
     * Stored together with mSavedChatText by saveChatText and sent again by
     * requestSendSavedChatMessage. It may be null, and it is returned as is by
     * provideCurrentlyAtInfo, with no empty-list fallback.
     */
    private ArrayList<AtUserEntity> mCurrentlyAtUsers;//@用户列表

    /**
     * Chat draft kept across screen changes. provideSavedChatText returns a new empty builder when
     * this is null, but it does not store that builder here.
     */
    private SpannableStringBuilder mSavedChatText;
    /**
     * Vote that came with the room. initRoom only stores it; provideSaveVoteMessage sends it once
     * and clears it. switchRoom sends it at once but also keeps it, so a later
     * provideSaveVoteMessage reports it a second time.
     */
    private VoteEntity mSavedVote;
    private NewLyricInfo mSavedLyric;//保存的歌词信息
    /**
     * Audio task id that the push and deputy progress callbacks compare against, with -1 meaning
     * none saved. It is volatile, so a value saved on one thread is seen by progress callbacks on
     * another.
     */
    private volatile int mSavedAudioTaskId = -1;

    /**
     * End of the duet half-song section in milliseconds, or -1 when half mode is off. While it is
     * set, the push, deputy and pull duration getters all return it in place of their normal
     * duration, and the progress callbacks report it as the second payload slot.
     */
    private int duetHalfModeEndTimeMillis = -1;
    /**
     * One-shot flag: once progress reaches duetHalfModeEndTimeMillis, message MSG_DUET_HALF_MODE_END_REACHED is posted and
     * the flag is cleared, so the notice goes out only once until it is set again.
     */
    private boolean notifyPushStreamReachedDuetHalfMode = false;

    /**
     * Progress record for an online-resource accompaniment. onSingProgressChanged copies the
     * position and duration into it whenever its audioTaskId matches, even when that id is not the
     * saved audio task.
     */
    private PushStreamRecordEntity mPushStreamRecord;

    /**
     * Set by subscribeSettingsRoomConfig and cleared by unsubscribeSettingsRoomConfig. When it is
     * false, password and privacy changes are not forwarded, and admin changes are forwarded only
     * when the manager asks for a message.
     */
    private volatile boolean isCareRoomSettingsChangedMessages = false;

    /**
     * When true, onMicSequenceCountChanged posts the new count to the handler.
     * subscribeMicSequenceCount sets it and also posts the current count right away, so the screen
     * does not wait for the next change.
     */
    private volatile boolean isCareMicSequenceCountChanged = false;
    /**
     * Cached input-box highlight colour, where 0 means not resolved yet. A colour that resolves to
     * 0 is therefore looked up again on every call.
     */
    private int mTextInputAtHighLightColor = 0;//输入框@高亮显示的文本颜色

    /**
     * Created lazily by requestCollectSong the first time a beat is not already collected, then
     * reused for later collect requests.
     */
    private AccompanyCollectData mCollectData;//合唱/伴奏/歌曲收藏状态监听

    /**
     * Ping runner started by subscribeNetworkDelay. Each subscribe first stops and drops the
     * previous runner, so at most one is active through this field.
     */
    private Ping mNetworkDelayObservable;//网络延时检测
    /**
     * Lazily loaded by provideRoomPingConfig from stored helper JSON, with the RoomConfig default
     * as fallback. requestSyncRoomConfigs replaces it directly when the server sends a config that
     * passes assertSelfNonNull.
     */
    private PingConfigEntity mPingConfig;

    /**
     * Task id of the last anchor join tuning notice that was posted.
     * notifyServerLeaveMicTuneParams sends an anchor leave notice only for this same id and then
     * clears it. A deputy join sets it to null.
     */
    private String mNotifiedJoinAnchorTuneParamsTaskId;
    /**
     * Duet id of the last deputy join tuning notice. It plays the same role for deputy leave
     * notices, and an anchor join sets it to null.
     */
    private String mNotifiedJoinDeputyTuneParamsDuetId;
    /**
     * Deputy whose removal after a stream error failed, kept so the removal can be retried. Only
     * the save, provide and clear methods below touch it.
     */
    private DuetDeputyUserEntity mPreRemoveFailedStreamErrorDeputy;
    /* 由自己请求引起的流状态变更 End*/

    /* 由流错误引起的移除请求失败 Start*/
    private String mPreRemoveFailedStreamErrorTaskId;


    /* 歌曲共用部分 Start*/
    private NormalRoomPushStreamParams mPushAnchorStreamParams;

    /* 歌曲共用部分 End*/

    /* 合唱/PK Start*/
    private NormalRoomPushStreamParams mPushDeputyStreamParams;// 享唱/连唱，副唱推流参数
    /**
     * Holds the compere background-sound resources for this model. It is created with the object
     * and never replaced, and requestLoadCompereBGSResource delegates to it.
     */
    private final RoomCompereBGSResources mCompereBGSResources = new RoomCompereBGSResources();

	/*----------------------------------------- 变量Start ----------------------------------------*/
	private GiftsPanelManager mGiftPanelManager;// 礼物面板管理器
    /* 由流错误引起的移除请求失败 End*/

    // --------[玩一玩赠送礼物部分 Start]--------
    private RoomSendGiftObservable<String> mSendGiftObservable;

    /**
     * Handles for the subscriptions below. Each subscribe method stores its handle and the
     * matching unsubscribe ends it. Some subscribe methods end the old handle first.
     * subscribeRoomMembers, subscribeRoomAnimations, subscribeTreasureBoxMessages,
     * subscribeChatResponse and subscribeRoomActivities assign the new handle without doing so.
     */
    private Subscription mRoomInformationChangedSubscription;
    private Subscription mRoomMembersSubscription;
    private Subscription mSingerChangedSubscription;
    private Subscription mMicSequenceSubscription;
    /**
     * Set by subscribeRoomAnimations. Enter-room animations reach the subscriber directly from
     * this subscription, not through the handler.
     */
    private Subscription mRoomAnimationSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mRedPacketSubscription;
    private Subscription mStickerSubscription;
    private Subscription mGiftRewardCriticalHitSubscription;
    /**
     * Voice-seat subscription. subscribeVoiceSeatsMessages always ends the previous one first, so
     * repeated calls keep a single registration.
     */
    private Subscription mVoiceSeatsSubscription;

    /**
     * Chat subscription. It is replaced through unsubscribeChatMessages whenever
     * subscribeChatMessages is called again, including with a different pullHistoryMessages value.
     */
    private Subscription mChatMessagesSubscription;
    private Subscription mGiftMessagesSubscription;
    private Subscription mChatResponseSubscription;
    private Subscription mRoomActivitiesSubscription;

    /**
     * Binding returned by AudioService.bind. Unsubscribing it ends the binding, and
     * subscribeAudioService drops any earlier binding before making a new one.
     */
    private Subscription mAudioServiceSubscription;
    /**
     * Handle for the RoomManager room-message stream, which calls this object's IRoomListener
     * methods such as onJoinRoomSuccess and the sing callbacks.
     */
    private Subscription mRoomBaseSubscription;
    /**
     * Headset-status subscription on the tune module. It is reset to null on every unsubscribe,
     * even when it had already ended.
     */
    private Subscription mHeadsetStateSubscription;

    /**
     * Passes headset changes straight to the subscriber on the calling thread, without going
     * through the handler. The subscriber is read into a local once, so a release that happens
     * between the check and the call cannot null it midway.
     */
    private final TuneController.Headset.HeadsetStatusSubscriber mHeadsetStateSubscriber = new TuneController.Headset.HeadsetStatusSubscriber() {
        @Override
        public void onHeadsetStatusChanged(boolean isConnectMicrophone, boolean isRFChannel, boolean isWiredDevice, boolean isBluetoothDevice) {
            IModelSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onHeadsetStateChanged(isConnectMicrophone, isRFChannel, isWiredDevice, isBluetoothDevice);
            }
        }
    };

    /**
     * Task ids for which the your-turn prompt is to be skipped. saveDoNotNotifyYourTurnTask offers
     * an id and provideDoNotNotifyYourTurnTask removes one copy. The queue is unbounded, so offers
     * always succeed, and a null id throws.
     */
    private final LinkedBlockingQueue<String> mSavedNoneNotifyYourTurnTask = new LinkedBlockingQueue<>();
    /* 不提示轮到你的任务 End*/

    /* 由自己请求引起的流状态变更 Start*/
    private final LinkedBlockingQueue<String> mSavedAnchorStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();
    /**
     * Deputy counterpart of the anchor queue just above.
     * provideDuetDeputyStreamModeChangedBySelfRequest only checks contains and never removes, so
     * ids stay until clearDuetDeputyStreamModeChangedBySelfRequest empties the queue.
     */
    private final LinkedBlockingQueue<String> mSavedDuetDeputyStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();

    /**
     * Must run before the other methods, because it creates the handler and the RoomManager
     * instance and registers this object as a reference holder. The residual checks run after
     * setNormalRoomInfo so they read the new room's mic queue and seats. They work by posting
     * messages, so their effect arrives after this method returns. A null room is accepted and
     * leaves the vote and pendant null.
     */
    @Override
    public boolean initRoom(Context context, RoomEntity room, int actualContributionTotal, int main_switch, int private_chat, int accompany_notes, int mySelfUserID) {
        mHandler = new InnerHandler(this);
        mRoomManager = RoomManager.createInstance();
        // Balanced by removeReferenceCount in releaseRoom. The manager instance presumably stays
        // alive while at least one holder is registered.
        mRoomManager.addReferenceCount(this);
        mInitialSingerPendant = room == null ? null : room.getPendant();
        final boolean result = mRoomManager.setNormalRoomInfo(context, room, actualContributionTotal, main_switch, private_chat, accompany_notes, mySelfUserID);
        // Each check posts a handler message if the signed-in user still heads the mic queue or
        // still owns a voice seat from before entering.
        checkResidualMicSequence();
        checkResidualVoiceSeats();
        if (room != null) {
            mSavedVote = room.getVote();
        }
        return result;
    }

    /**
     * Reuses the existing handler and manager for another room. Pending handler messages and
     * auto-send gift tracks are dropped first, so nothing queued for the old room is delivered
     * after the switch. Unlike initRoom, room must not be null here, because getPendant and
     * getVote are called on it unconditionally.
     */
    @Override
    public boolean switchRoom(Context context, RoomEntity room, int actualContributionTotal, int main_switch, int private_chat, int accompany_notes, int mySelfUserID) {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mSendGiftObservable != null) mSendGiftObservable.reset();

        mInitialSingerPendant = room.getPendant();
        boolean result = false;
        if (mRoomManager != null) {
            // Records compere usage time for the room being left, before setNormalRoomInfo
            // replaces that room's information.
            mRoomManager.statisticsCompereUsedDurationByExistsRoom();
            result = mRoomManager.setNormalRoomInfo(context, room, actualContributionTotal, main_switch, private_chat, accompany_notes, mySelfUserID);
        }
        // Both pull flags are re-armed and the pull counters are zeroed. The new room's first
        // valid progress tick then posts a fresh start status instead of continuing the old one.
        notifyPullStreamFinishing = true;
        notifyPullStreamStarted = true;
        clearCurrentPullStreamNums();
        // Since the queue was emptied above, this success message is not preceded by anything left
        // from the old room.
        if (mHandler != null) mHandler.sendEmptyMessage(MSG_SWITCH_ROOM_SUCCEED);
        checkResidualMicSequence();
        checkResidualVoiceSeats();
        mSavedVote = room.getVote();
        // Unlike initRoom, the vote is pushed to the subscriber immediately, with 1 as the first
        // argument. mSavedVote keeps the value, so a later provideSaveVoteMessage reports the same
        // vote again.
        if (mSavedVote != null && mSubscriber != null) {
            mSubscriber.onReceivedVoteMessage(1, mSavedVote.getVoteId(), mSavedVote.isFinished(), mSavedVote.getExpireTime(), mSavedVote.getVoteUrl());
        }
        return result;
    }

    /**
     * Builds a fresh auto-send gift observable and assigns it to mSendGiftObservable, replacing
     * any earlier one. It is seeded with the current first mic entry and that entry's duet deputy,
     * and its track events are routed into handler messages. requestSendGift and the other gift
     * methods do nothing until this has run.
     */
    @Override
    public void limiterRemoval() {
        if (mRoomManager != null) {
            mRoomManager.limiterRemoval();
        }
        // The literals 1, 4000L and 1000L and the configured default auto-send interval are passed
        // in the order RoomSendGiftObservable's constructor defines.
        mSendGiftObservable = new RoomSendGiftObservable<>(1, 4000L,
                new RoomConfig.NoneStaticUtils().lookAutoSendGiftDefaultInterval(), 1000L);
        mSendGiftObservable.setListener(new RoomSendGiftObservable.OnMultiSendGiftListener<String>() {
            @Override
            public void onMultiSend(JSONArray times, JSONArray giftIds, String instructId) {
                if (mSubscriber != null) {
                    mSubscriber.onReceivedMultiSendGiftCheck(times, giftIds, instructId, true);
                }
            }

            @Override
            public void onReceivedMultiSendReward(String multiId, RewardEntity rewardEntity, long sendTimeMillis) {/* do nothing... */}
        });
        // A null first entry sets a null task id and a null lead mic, and the deputy falls back to
        // null as well.
        MicQueueUserEntity sequence = provideMicSequenceCurrentFirst();
        mSendGiftObservable.setCurrentMicTaskId(sequence == null ? null : sequence.getTaskId());
        mSendGiftObservable.setLeadMicUserInfo(sequence);
        mSendGiftObservable.setDuetUserInfo((sequence != null ? sequence.getCurrentDuetDeputyUser() : null));
        mSendGiftObservable.subscribe(new UpdatableVariationalTrackSubscriber<RoomGiftSendCacheEntity>() {
            @Override
            public void onInsert(RoomGiftSendCacheEntity key, int index, int totalCount) {
                if (null != mHandler) {
                    Object[] objs = mRecyclePool.provide(3);
                    objs[0] = key;
                    objs[1] = index;
                    objs[2] = totalCount;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_AUTO_SEND_GIFT_INSERTED, objs));//插入数据
                }
            }

            @Override
            public void onIndexUpdate(RoomGiftSendCacheEntity key, int index, int totalCount, int lastedRemoveRemainTimeMillis) {
                if (null != mHandler) {
                    Object[] objs = mRecyclePool.provide(4);
                    objs[0] = key;
                    objs[1] = index;
                    objs[2] = totalCount;
                    objs[3] = lastedRemoveRemainTimeMillis;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_AUTO_SEND_GIFT_UPDATED, objs));//更新数据
                }
                if (mSubscriber != null) {
                    mSubscriber.onReceivedAutoSendGiftUpdated(key, index, totalCount, lastedRemoveRemainTimeMillis, true);
                }
            }

            @Override
            public void onIndexCompleted(RoomGiftSendCacheEntity key, int index) {
                if (null != mHandler) {
                    Object[] objs = mRecyclePool.provide(2);
                    objs[0] = key;
                    objs[1] = index;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_AUTO_SEND_GIFT_COMPLETED, objs));//完成之后删除的通知
                }
            }

            @Override
            public void onRemoveRemainTimeMillisUpdated(int index, long removeRemainTimeMillis) {
                if (mSubscriber != null) {
                    mSubscriber.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(true, index, removeRemainTimeMillis);
                }
            }

            @Override
            public void onRemove(int index) {
                if (null != mHandler) {
                    Object msg = index;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_AUTO_SEND_GIFT_REMOVED, msg));//数据的删除
                }
            }

            @Override
            public void onClear() {
                if (null != mHandler) {
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED));//清除连送通道的数据
                }
            }
        });
    }

    @Override
    public void checkAudioFocus() {
        if (mRoomManager != null) mRoomManager.checkAudioFocus();
    }

    /**
     * Tear-down order matters. The subscriber is cleared first, so callbacks already running stop
     * reporting. Then pending handler messages are dropped and the handler is released and nulled,
     * so anything posted later is skipped by the null checks. Compere duration is recorded before
     * the manager reference is dropped. quit runs only when needQuit is set, and it receives the
     * inverse of isActivityResumed.
     */
    @Override
    public void releaseRoom(boolean isActivityResumed, boolean needQuit) {
        mSubscriber = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
        if (mRoomManager != null) {
            mRoomManager.statisticsCompereUsedDurationByExistsRoom();
            mRoomManager.removeReferenceCount(this);
            if (needQuit) mRoomManager.quit(!isActivityResumed);
            mRoomManager = null;
        }
        if (mSendGiftObservable != null) {
            mSendGiftObservable.release();
            mSendGiftObservable = null;
        }
        if (null != mRecyclePool) {
            mRecyclePool.release();
        }
    }

    /**
     * Reads and clears the vote before checking the subscriber, so a second call sends nothing.
     * Without a subscriber the vote is simply dropped.
     */
    @Override
    public void provideSaveVoteMessage() {
        VoteEntity save = mSavedVote;
        mSavedVote = null;
        if (save != null && mSubscriber != null) {
            mSubscriber.onReceivedVoteMessage(1, save.getVoteId(), save.isFinished(), save.getExpireTime(), save.getVoteUrl());
        }
    }

    /**
     * Arms or disarms the one-time start notice that onPlayProgressChanged posts on the first
     * valid pull tick.
     */
    @Override
    public void setNotifyPullStreamStarted(boolean started) {
        notifyPullStreamStarted = started;
    }

    /**
     * Pass -1 to leave half mode. notified arms the one-time end notice. For example, 60000 with
     * true makes every duration getter answer 60000, and the first push or deputy tick at or past
     * 60000 posts MSG_DUET_HALF_MODE_END_REACHED.
     */
    @Override
    public void saveDuetHalfSongModeEndTimeMillis(int endTimeMillis, boolean notified) {
        duetHalfModeEndTimeMillis = endTimeMillis;
        notifyPushStreamReachedDuetHalfMode = notified;
    }

    /**
     * Re-arms or disarms only the one-time half-mode notice; the stored end time stays unchanged.
     */
    @Override
    public void saveNotifyPushStreamReached(boolean reached) {
        notifyPushStreamReachedDuetHalfMode = reached;
    }

    @Override
    public void saveHasNotifiedAnchorRemovedTaskId(String taskId) {
        hasNotifiedAnchorRemovedTaskId = taskId;
    }

    /**
     * Clears the stored id whether or not it matches. For example, with 'a' saved, a call with 'a'
     * returns true and a second call returns false because the field is now null. TextUtils.equals
     * treats two nulls as equal, so passing null when nothing is saved returns true.
     */
    @Override
    public boolean clearHasNotifiedAnchorRemovedTaskId(String params) {
        String task = hasNotifiedAnchorRemovedTaskId;
        hasNotifiedAnchorRemovedTaskId = null;
        return TextUtils.equals(task, params);
    }

    @Override
    public void saveHasNotifiedDeputyRemovedDuetId(String deputyTaskId) {
        hasNotifiedDeputyRemovedDuetId = deputyTaskId;
    }

    /**
     * Same read-and-clear as the anchor version. The stored deputy id is gone after this call,
     * whatever the result.
     */
    @Override
    public boolean clearHasNotifiedDeputyRemovedDuetId(String deputyTaskId) {
        String task = hasNotifiedDeputyRemovedDuetId;
        hasNotifiedDeputyRemovedDuetId = null;
        return TextUtils.equals(task, deputyTaskId);
    }

    /**
     * Double-checked lazy load. The stored helper JSON is parsed once. An unparsable string or a
     * config that fails assertSelfNonNull is replaced by the RoomConfig default.
     * requestSyncRoomConfigs may later overwrite the field without taking this lock.
     */
    @Override
    public PingConfigEntity provideRoomPingConfig() {
        if (mPingConfig == null) {
            synchronized (this) {
                if (mPingConfig == null) {
                    try {
                        String helperStr = HelperUtils.getHelperAppInstance().getNormalRoomPingConfig();
                        mPingConfig = new PingConfigEntity(new JSONObject(helperStr));
                    } catch (Exception e) {
                        mPingConfig = null;//数据解析异常
                    }
                    if (mPingConfig == null || !mPingConfig.assertSelfNonNull()) {
                        mPingConfig = new RoomConfig.NoneStaticUtils().buildDefaultPingConfig();
                    }
                }
            }
        }
        return mPingConfig;
    }

    @Override
    public TuneParametersModule provideTuneParametersModule() {
        // Returns null after releaseRoom or before initRoom, so callers must check for null before
        // using tune parameters.
        return mRoomManager == null ? null : mRoomManager.getTuneParametersModule();
    }

    @Override
    public int provideCurrentOtherNoBubbleAtHighLightColor() {
        // The highlight colour getters below return 0 when there is no manager, which is also the
        // unset value of the cached input colour.
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getOtherNoBubbleAtHighLightColor();
    }

    @Override
    public int provideCurrentOtherAtHighLightColor() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getOtherAtHighLightColor();
    }

    /**
     * Resolves the colour from app resources on first use and caches it. Unlike the neighbouring
     * colour getters, this one does not depend on the room's configuration, so it works before
     * initRoom.
     */
    @Override
    public int provideCurrentTextInputAtHighLightColor(Context context) {
        int highLightColor = mTextInputAtHighLightColor;
        if (highLightColor == 0) {
            highLightColor = ContextCompat.getColor(context, R.color.color_333333);
            mTextInputAtHighLightColor = highLightColor;
        }
        return highLightColor;
    }

    @Override
    public int provideCurrentSelfAtHighLightColor() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getSelfAtHighLightColor();
    }

    @Override
    public int provideCurrentMessageHighLightColor() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getMessageHighLightColor();
    }

    @Override
    public BaseUserEntity provideRoomCurrentOwner() {
        return mRoomManager == null ? null : mRoomManager.getConfigurationManager().getOwner();
    }

    /**
     * Never returns null. A missing manager or a missing id becomes an empty string, which many
     * request methods test with length() == 0 or TextUtils.isEmpty so they can skip sending.
     */
    @Override
    public String provideRoomCurrentId() {
        String roomId = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomId();
        return roomId == null ? "" : roomId;
    }

    /**
     * Same empty-string fallback as the room id, applied to the trtc room id.
     */
    @Override
    public String provideRoomCurrentTrtcId() {
        String trtcId = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getTrtcRoomId();
        return trtcId == null ? "" : trtcId;
    }

    /**
     * Room code with the empty-string fallback. The background tasks that build local chat
     * messages read it when they run, not when they are queued.
     */
    @Override
    public String provideRoomCurrentCode() {
        String roomCode = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomCode();
        return roomCode == null ? "" : roomCode;
    }

    @Override
    public String provideRoomCurrentName() {
        String roomName = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomName();
        return roomName == null ? "" : roomName;
    }

    @Override
    public int provideRoomFamilyId() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getFamilyId();
    }

    @Override
    public FamilyEntity provideRoomCurrentFamily() {
        return mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomFamilyEntity();
    }

    @Override
    public RoomLabelListEntity provideRoomLabel() {
        return mRoomManager == null ? null : mRoomManager.getConfigurationManager().getLabel();
    }

    /**
     * Either source of -1, a missing manager or an unset configuration, maps to the Default
     * background id. Every other value passes through unchanged.
     */
    @Override
    public int provideRoomCurrentBackgroundId() {
        int backgroundId = mRoomManager == null ? -1 : mRoomManager.getConfigurationManager().getBackground();
        return -1 == backgroundId ? RoomConfig.RoomBackground.Default.id : backgroundId;
    }

    @Override
    public String provideRoomCurrentBackgroundRes() {
        return mRoomManager == null ? null : mRoomManager.getConfigurationManager().getBackgroundUrl();
    }

    @Override
    public String provideRoomCurrentPassword() {
        // The password revise methods resend this value when switching the password on with an
        // empty input, so the empty-string fallback can end up in that request.
        String password = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getPassword();
        return password == null ? "" : password;
    }

    @Override
    public String provideRoomCurrentNotice() {
        String notice = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomNotice();
        return notice == null ? "" : notice;
    }


    @Override
    public boolean provideIsRoomPasswordOn() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isPasswordOn();
    }

    /**
     * Returns 0 when the owner is missing or its user id string is empty, so an owner with a blank
     * id counts as no owner.
     */
    @Override
    public int provideRoomCurrentOwnerUserId() {
        BaseUserEntity roomCurrentOwner = provideRoomCurrentOwner();
        return roomCurrentOwner != null && !TextUtils.isEmpty(roomCurrentOwner.getUserIdString()) ? roomCurrentOwner.getUserId() : 0;
    }

    @Override
    public String provideRoomCurrentOwnerNickName() {
        // An owner with an empty nickname gives the same empty string as no owner at all.
        BaseUserEntity roomCurrentOwner = provideRoomCurrentOwner();
        return roomCurrentOwner != null && !TextUtils.isEmpty(roomCurrentOwner.getNickname()) ? roomCurrentOwner.getNickname() : "";
    }

    @Override
    public List<BaseUserEntity> provideRoomCurrentAdmins() {
        List<BaseUserEntity> admins = mRoomManager != null ? mRoomManager.getConfigurationManager().getAdmins() : null;
        // Substitutes a new empty list for null, so callers can iterate without a null check.
        return admins == null ? new ArrayList<BaseUserEntity>() : admins;
    }

    /**
     * 当前房间的公开与否
     *
     * @return 是否公开
     */
    @Override
    public boolean provideRoomCurrentPublicStatus() {
        // With no manager the room counts as public. The configuration stores privacy, so the
        // value is inverted here.
        return mRoomManager == null || !mRoomManager.getConfigurationManager().isPrivate();
    }

    @Override
    public RoomConfig.SingModeEnum provideRoomCurrentSingMode() {
        RoomConfig.SingModeEnum mode = mRoomManager != null ? mRoomManager.getConfigurationManager().getSingMode() : null;
        // A missing manager or an unset mode both give UNKNOWN, not null.
        return mode == null ? RoomConfig.SingModeEnum.UNKNOWN : mode;
    }

    @Override
    public String provideRoomCurrentToolsUrl() {
        String toolsUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomToolsUrl() : null;
        return toolsUrl == null ? "" : toolsUrl;
    }

    @Override
    public String provideRoomVoteUrl() {
        String roomVoteUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomVoteUrl() : null;
        return roomVoteUrl == null ? "" : roomVoteUrl;
    }

    @Override
    public String provideRoomSupportUrl() {
        String roomSupportUrl = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomSupportUrl() : null;
        return roomSupportUrl == null ? "" : roomSupportUrl;
    }

    /**
     * 房间广播是否禁止
     */
    @Override
    public boolean provideNoticeIsForbidden() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().roomNoticeIsForbidden();
    }

    /**
     * 获取当前房间收藏状态
     */
    @Override
    public boolean provideCollectRoomStatus() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isRoomCollect();
    }

    @Override
    public ShowScoreGuideRequirementStatisticsEntity provideRoomStatisticsReachedShowScoreGuideRequirement() {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideShowScoreGuideRequirementStatistics() : null;
    }

    @Override
    public void recordCompereBGSCategoryClicked(int index, CompereBGSCategoryEntity clickedBGSCategoryEntity) {
        if (mRoomManager != null) {
            mRoomManager.recordCompereBGSTabClicked(index, clickedBGSCategoryEntity);
        }
    }

    @Override
    public int provideLastClickedCompereBGSCategoryPosition() {
        // -1 means no category position is available, which is also the answer before initRoom.
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideLastClickedRoomCompereBGSCategoryPosition() : -1;
    }

    @Override
    public CompereBGSUsedStatisticsEntity provideCompereBGSStatistics() {
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideRoomCompereBGSUsedStatistics() : null;
    }

    @Override
    public boolean querySelfIsOnMic() {
        // False when there is no manager. Otherwise it asks whether the signed-in user has an
        // entry in the mic sequence.
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isSelfOrderedInMicSequence();
    }

    @Override
    public RoomConfig.RoleEnum provideUserCurrentIdentity() {
        RoomConfig.RoleEnum roleEnum = mRoomManager != null ? mRoomManager.getConfigurationManager().getIdentity() : null;
        // Without a manager or a configured identity, the user is treated as a VISITOR.
        return roleEnum == null ? RoomConfig.RoleEnum.VISITOR : roleEnum;
    }

    @Override
    public RoomConfig.BanMicModeEnum provideRoomCurrentBanMicMode() {
        // The getter and the fallbacks below return NONE, None, ORDINARY or NO_LIMIT when there is
        // no manager, so callers never receive null from them.
        return mRoomManager != null ? mRoomManager.getConfigurationManager().isBanMicQueue() : RoomConfig.BanMicModeEnum.NONE;
    }

    @Override
    public RoomConfig.RoomRestrictMode provideRoomCurrentRestrictMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideRestrictMode() : RoomConfig.RoomRestrictMode.None;
    }

    @Override
    public RoomConfig.RoomSingCountMode provideRoomCurrentSingCountMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideSingCountMode() : RoomConfig.RoomSingCountMode.None;
    }

    @Override
    public RoomConfig.RoomCutSongMode provideRoomCurrentCutSongMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideCutSongMode() : RoomConfig.RoomCutSongMode.ORDINARY;
    }

    @Override
    public RoomConfig.RoomTreasureBoxReceiveMode provideRoomTreasureBoxReceiveMode() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideRoomTreasureBoxReceiveMode() : RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT;
    }

    @Override
    public DuetPromptEntity provideDuetPromt() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().provideDuetPrompt() : null;
    }

    @Override
    public boolean provideShowDuetOnMicQueue() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isShowDuetOnMicQueue();
    }

    @Override
    public boolean provideShowPlayMode() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isPlayModeEnabled();
    }

    @Override
    public boolean provideDuetRoomEnableSing() {
        return mRoomManager != null && mRoomManager.getConfigurationManager().isDuetRoomEnableSing();
    }

    @Override
    public RoomConfig.RoomPlayMode provideRoomCurrentPlayMode() {
        RoomConfig.RoomPlayMode roomPlayMode = mRoomManager != null ? mRoomManager.getConfigurationManager().providePlayMode() : null;
        // A missing manager or an unset play mode gives ERROR, not null.
        return roomPlayMode == null ? RoomConfig.RoomPlayMode.ERROR : roomPlayMode;
    }

    @Override
    public void forceChangeLocalRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode roomTreasureBoxReceiveMode) {
        if (mRoomManager != null) {
            mRoomManager.getConfigurationManager().forceChangeRoomTreasureBoxReceiveMode(roomTreasureBoxReceiveMode);
        }
    }

    @Override
    public long provideUserCurrentForbiddenMicTime() {
        // Forbidden times fall back to 0 without a manager. Their unit is whatever the
        // configuration stores.
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getForbiddenMicTime() : 0;
    }

    @Override
    public long provideUserCurrentForbiddenTalkTime() {
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getForbiddenTalkTime() : 0;
    }

    @Override
    public String provideRoomCurrentRtmp() {
        String rtmp = mRoomManager != null ? mRoomManager.getConfigurationManager().getRtmp() : null;
        if (!TextUtils.isEmpty(rtmp) && rtmp.startsWith("rtmp://")) {
            try {
                Uri uri = Uri.parse(rtmp);
                rtmp = uri.getHost();
            } catch (Exception ignored) {
            }
        }
        return rtmp == null ? "" : rtmp;
    }

    @Override
    public int provideRoomCurrentMembersCount() {
        // Falls back to 0 before initRoom and after releaseRoom.
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getMemberCount() : 0;
    }

    @Override
    public List<SketchyPresentRankUserEntity> provideRoomCurrentRanking() {
        List<SketchyPresentRankUserEntity> ranking = mRoomManager != null ? mRoomManager.getConfigurationManager().getRanking() : null;
        // Like the admin list, a null ranking is replaced by a new empty list.
        return ranking == null ? new ArrayList<SketchyPresentRankUserEntity>() : ranking;
    }

    @Override
    public int provideMicSequenceCurrentCount() {
        // The configuration's mic queue count is the value subscribeMicSequenceCount reports
        // immediately.
        return mRoomManager != null ? mRoomManager.getConfigurationManager().getMicQueueCount() : 0;
    }

    @Override
    public boolean provideIsRoomVoiceSeatsOn() {
        return mRoomManager != null && mRoomManager.getVoiceSeatsManager().isVoiceSeatsOn();
    }

    @Override
    public RoomConfig.VoiceSeatStatusEnum provideRoomVoiceSeatStatus() {
        // Unknown is the fallback when there is no manager, so a seat status is always returned.
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentStatus() : RoomConfig.VoiceSeatStatusEnum.Unknown;
    }

    @Override
    public VoiceSeatsUserEntity provideVoiceSeat1User() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentSeat1User() : null;
    }

    @Override
    public VoiceSeatsUserEntity provideVoiceSeat2User() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getCurrentSeat2User() : null;
    }

    @Override
    public VoiceSeatsUserEntity provideOwnVoiceSeat() {
        return mRoomManager != null ? mRoomManager.getVoiceSeatsManager().getOwnSeat() : null;
    }

    @Override
    public DecorationEntity provideInitialSingerPendant() {
        return mInitialSingerPendant;
    }

    @Override
    public MicQueueUserEntity provideMicSequenceCurrentFirst() {
        // Returns the head of the manager's mic sequence. limiterRemoval, requestPushStream and
        // the duet getters all rely on it.
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getFirstMicSequence() : null;
    }

    @Override
    public CurrentDuetDeputyUserEntity provideMicSequenceCurrentDuetDeputy() {
        // Derived from the first mic entry, so it is null whenever there is no first entry or that
        // entry has no current deputy.
        MicQueueUserEntity first = provideMicSequenceCurrentFirst();
        return first == null ? null : first.getCurrentDuetDeputyUser();
    }

    @Override
    public int provideAppliedDuetDeputyUsersCount() {
        return mRoomManager == null ? 0 : mRoomManager.getMembersAndMicSequenceManager().getAppliedDuetDeputyUsersCount();
    }

    @Override
    public boolean provideSelfIsAppliedDuetDeputy() {
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isSelfAppliedDuetDeputy();
    }

    @Override
    public boolean provideIsUserInTopThreeMicQueue(int userId) {
        // False without a manager. Otherwise it checks whether userId is within the first three
        // mic queue entries.
        return mRoomManager != null && mRoomManager.getMembersAndMicSequenceManager().isUserInTopThreeMicQueue(userId);
    }

    @Override
    public int provideAccompanyCollectStatus(int hCanBeSungUserId, int audioQuality, int audioMode) {
        // 0 is returned without a manager. The three arguments are passed to the manager's collect
        // status query unchanged.
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().queryCollectedAccompanyIdCollectStatus(hCanBeSungUserId, audioQuality, audioMode) : 0;
    }

    @Override
    public SingerExtraInfoEntity provideCurrentAnchorProcessedExtraInfo() {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getProcessedFirstMicAnchorExtraInfo() : null;
    }

    @Override
    public SingerExtraInfoEntity provideCurrentDeputyProcessedExtraInfo() {
        return mRoomManager != null ? mRoomManager.getMembersAndMicSequenceManager().getProcessedFirstMicDeputyExtraInfo() : null;
    }

    @Override
    public boolean provideIsPushingStream() {
        // Reports only the manager's singing push state. Interact pushes are not covered.
        return mRoomManager != null && mRoomManager.isPushingSingingStream();
    }

    @Override
    public SpannableStringBuilder provideSavedChatText() {
        // The returned builder is the saved instance itself, so edits to it change the draft held
        // here.
        return mSavedChatText == null ? new SpannableStringBuilder() : mSavedChatText;
    }

    @Override
    public ArrayList<AtUserEntity> provideCurrentlyAtInfo() {
        // May return null if no text has been saved, unlike provideSavedChatText.
        return mCurrentlyAtUsers;
    }

    @Override
    public long provideLastStickerSendTime() {
        // 0 without a manager. The timestamp is the manager's record of the last sticker send.
        return mRoomManager != null ? mRoomManager.getLastSendStickerTimestamp() : 0;
    }

    @Override
    public RoomGiftSendCacheEntity providePrePresent(int position) {
        // Null without an observable, that is, before limiterRemoval or after releaseRoom.
        return mSendGiftObservable != null ? mSendGiftObservable.provideElement(position) : null;
    }

    /**
     * 已送礼物的间隔
     */
    @Override
    public Long provideSentGiftsProvidedIntegral(String cacheTimeKey) {
        // Looks up the integral total that requestMultiSendGift added under this cache key. It
        // returns null when there is no manager.
        return mRoomManager == null ? null : mRoomManager.getRoomStatisticsModule().getSentGiftsProvidedInterval(cacheTimeKey);
    }

    @Override
    public Long provideSentGiftsProvidedIntegral2(String cacheTimeKey) {
        // Reads the second tally, which requestMultiSendGift fills from the send-gift integral
        // instead of the general integral.
        return mRoomManager == null ? null : mRoomManager.getRoomStatisticsModule().getSentGiftsProvidedInterval2(cacheTimeKey);
    }

    @Override
    public boolean provideHasDoneHeadsetHint() {
        // With no manager this answers true, so the headset hint counts as done.
        return mRoomManager == null || mRoomManager.getConfigurationManager().hasDoneHeadsetHint();
    }

    @Override
    public void saveAudioTaskId(int taskId) {
        // The push, deputy, pull and duet-singer callbacks filter on this id. The pull and
        // duet-singer callbacks let every task through only while it is 0.
        mSavedAudioTaskId = taskId;
    }

    @Override
    public synchronized int provideSavedAudioTaskId() {
        // Read by every progress callback to filter out ticks from other audio tasks.
        return mSavedAudioTaskId;
    }

    @Override
    public void clearSavedAudioTaskId() {
        // -1 is the cleared value. It blocks the push and deputy callbacks. The pull and
        // duet-singer checks treat only 0 as no filter, so -1 still filters there.
        mSavedAudioTaskId = -1;
    }

    @Override
    public void saveChatText(SpannableStringBuilder savedChatText, ArrayList<AtUserEntity> currentlyAtUsers) {
        // Both values are stored by reference, so later edits to the builder or list change what
        // requestSendSavedChatMessage sends.
        mSavedChatText = savedChatText;
        mCurrentlyAtUsers = currentlyAtUsers;
    }

    @Override
    public void saveCurrentLyric(NewLyricInfo lyricInfo) {
        // onSingStart calls this for a solo song and onDuetDeputySingStart for the deputy. The
        // duet branch of onSingStart then reuses whatever is saved.
        mSavedLyric = lyricInfo;
    }

    @Override
    public NewLyricInfo provideCurrentLyric() {
        return mSavedLyric;
    }

    @Override
    public DuetSectionSingCharacterRecord[] provideDuetSectionSingCharacterRecords(String audioId) {
        // Null without a manager. The records come from the statistics module and are keyed by
        // audio id.
        return mRoomManager != null ? mRoomManager.getRoomStatisticsModule().provideDuetSectionCharacterRecords(audioId) : null;
    }

    @Override
    public void clearSavedLyric() {
        mSavedLyric = null;
    }

    @Override
    public NormalRoomPushStreamParams providePushAnchorStreamParams() {
        return mPushAnchorStreamParams;
    }

    /**
     * For example, a half-mode end of 90000 with an accompaniment end of 240000 gives 90000. With
     * half mode off it gives 240000, or 0 when no push params exist.
     */
    @Override
    public int provideCurrentPushStreamDuration() {
        // 合唱半段模式的结束时间优先于伴奏结束时间
        if (duetHalfModeEndTimeMillis != -1) {
            return duetHalfModeEndTimeMillis;
        }
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPushStreamNormalModeDuration() {
        // Ignores half mode, so the UI can still show the full length while the half limit
        // applies.
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPushStartTime() {
        // 0 when there are no push params, for instance after clearCurrentPushStreamNums runs in
        // the delayed start of requestPushStream.
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getAccompanyStartTimeMillis();
    }

    @Override
    public int provideCurrentPushInterval() {
        // The mute lamp duration stored in the push params, or 0 without params.
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getMuteLampDuration();
    }

    @Override
    public int provideCurrentPushStreamProgress() {
        // Updated by onSingProgressChanged on every accepted tick.
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getProgress();
    }

    @Override
    public NormalRoomPushStreamParams providePushDeputyStreamParams() {
        return mPushDeputyStreamParams;
    }

    @Override
    public int provideCurrentPushDuetDeputyStartProgress() {
        // The deputy progress callback fills the start time on the first tick that finds it at -1.
        // Until then this returns whatever the params were built with.
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getAccompanyStartTimeMillis();
    }

    @Override
    public int provideCurrentPushDuetDeputyStreamProgress() {
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getProgress();
    }

    @Override
    public int provideCurrentPushDuetDeputyStreamDuration() {
        // Half mode overrides the deputy duration in the same way as the anchor duration, so both
        // sides share one end point.
        if (duetHalfModeEndTimeMillis != -1) {
            return duetHalfModeEndTimeMillis;
        }
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPushDuetDeputyStreamNormalModeDuration() {
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getAccompanyEndTimeMillis();
    }

    @Override
    public int provideCurrentPullStreamDuration() {
        if (duetHalfModeEndTimeMillis != -1) {
            return duetHalfModeEndTimeMillis;
        }
        // The pull duration stored by onPlayProgressChanged. clearCurrentPullStreamNums resets it
        // to 0.
        return mPullStreamDuration;
    }

    @Override
    public int provideCurrentPullStreamNormalModeDuration() {
        return mPullStreamDuration;
    }

    @Override
    public int provideCurrentPullStreamPosition() {
        return mPullStreamPosition;
    }

    @Override
    public boolean providePullStreamStarted() {
        // True once a tick with a positive position has been stored. Clearing the pull counters
        // makes it false again.
        return mPullStreamPosition > 0;
    }

    @Override
    public void saveDoNotNotifyYourTurnTask(String taskId) {
        mSavedNoneNotifyYourTurnTask.offer(taskId);
    }

    @Override
    public boolean provideDoNotNotifyYourTurnTask(String taskId) {
        // Removes one occurrence and answers whether one was there, so the check also consumes the
        // mark. An id saved twice needs two calls to drain.
        return mSavedNoneNotifyYourTurnTask.remove(taskId);
    }

    @Override
    public void clearDoNotNotifyYourTurnTask() {
        mSavedNoneNotifyYourTurnTask.clear();
    }

    @Override
    public void saveAnchorStreamModeChangedBySelfRequest(String taskId) {
        mSavedAnchorStreamModeChangedBySelfRequestTask.offer(taskId);
    }

    @Override
    public boolean queryAnchorStreamModeChangedBySelfRequest(String taskId) {
        // Only peeks, leaving the id queued. provideAnchorStreamModeChangedBySelfRequest below
        // removes it.
        return mSavedAnchorStreamModeChangedBySelfRequestTask.contains(taskId);
    }

    @Override
    public boolean provideAnchorStreamModeChangedBySelfRequest(String taskId) {
        // Consumes one stored copy of the id, so a second check for the same id answers false
        // unless it was saved twice.
        return mSavedAnchorStreamModeChangedBySelfRequestTask.remove(taskId);
    }

    @Override
    public void saveDuetDeputyStreamModeChangedBySelfRequest(String taskId) {
        mSavedDuetDeputyStreamModeChangedBySelfRequestTask.offer(taskId);
    }

    @Override
    public boolean provideDuetDeputyStreamModeChangedBySelfRequest(String taskId) {
        // Unlike the anchor provide, this does not remove the id, so it keeps answering true until
        // the deputy queue is cleared.
        return mSavedDuetDeputyStreamModeChangedBySelfRequestTask.contains(taskId);
    }

    @Override
    public void clearDuetDeputyStreamModeChangedBySelfRequest() {
        mSavedDuetDeputyStreamModeChangedBySelfRequestTask.clear();
    }

    @Override
    public void clearStreamModeChangedBySelfRequest() {
        // Clears only the anchor queue. The deputy queue has its own clear method.
        mSavedAnchorStreamModeChangedBySelfRequestTask.clear();
    }

    @Override
    public void saveRequestRemoveByStreamErrorFailedTaskId(String taskId) {
        // Overwrites any earlier failed task id, so only the latest failed anchor removal can be
        // retried.
        mPreRemoveFailedStreamErrorTaskId = taskId;
    }

    @Override
    public String provideRequestRemoveByStreamErrorFailedTaskId() {
        return mPreRemoveFailedStreamErrorTaskId;
    }

    @Override
    public void clearRequestRemoveByStreamErrorFailedTaskId() {
        mPreRemoveFailedStreamErrorTaskId = null;
    }

    @Override
    public void saveRequestRemoveByStreamErrorFailedDeputy(DuetDeputyUserEntity deputy) {
        mPreRemoveFailedStreamErrorDeputy = deputy;
    }

    @Override
    public DuetDeputyUserEntity provideRequestRemoveByStreamErrorFailedDeputy() {
        return mPreRemoveFailedStreamErrorDeputy;
    }

    @Override
    public void clearRequestRemoveByStreamErrorFailedDeputy() {
        mPreRemoveFailedStreamErrorDeputy = null;
    }

    @Override
    public long provideCurrentAutoSendGiftInterval() {
        // 0 without an observable. Otherwise it is the observable's current update interval.
        return mSendGiftObservable != null ? mSendGiftObservable.getCurrentUpdateInterval() : 0;
    }

    // --------[玩一玩赠送礼物部分 End]--------
    /* 合唱/PK End*/

    /* 公共部分，聊天，麦序 Start*/

    @Override
    public void clearAtMeIndexes() {
        if (mRoomManager != null) {
            // Does nothing without a manager. The chat manager owns the at-me indexes.
            mRoomManager.getChatMessagesManager().clearAtMeIndexes();
        }
    }

    @Override
    public void saveOnlineResourceAccompanyPushStreamRecord(PushStreamRecordEntity data) {
        // Replaces the record outright. onSingProgressChanged then fills its position and duration
        // while its audio task id matches.
        mPushStreamRecord = data;
    }

    @Override
    public void saveRoomCollectStatus(boolean value) {
        if (mRoomManager != null) {
            // Updates only the local configuration. requestCollectRoom is the call that talks to
            // the server.
            mRoomManager.getConfigurationManager().updateRoomCollectStatus(value);
        }
    }

    @Override
    public PushStreamRecordEntity provideOnlineResourceAccompanyPushStreamRecord() {
        return mPushStreamRecord;
    }

    @Override
    public TreasureEntity provideCurrentTreasureBox() {
        return mRoomManager != null ? mRoomManager.getTreasureBoxManager().provideCurrentTreasureBox() : null;
    }

    @Override
    public RedPacketEntity provideCurrentTopRedPacket() {
        // Null without a manager. The red-packet module decides which packet is on top.
        return mRoomManager != null ? mRoomManager.getRedPackageManager().provideCurrentTopRedPacket() : null;
    }

    @Override
    public RedPacketEntity provideCurrentPromoRedPacket() {
        return mRoomManager != null ? mRoomManager.getRedPackageManager().provideCurrentPromoRedPacket() : null;
    }

    @Override
    public PromoRedPacketCreatorEntity provideCurrentUserSendPromoRedPacket() {
        return mRoomManager != null ? mRoomManager.getRedPackageManager().provideCurrentUserSendPromoRedPacket() : null;
    }

    @Override
    public void skipRedPacket(RedPacketEntity packet) {
        // packet must not be null when a manager exists, because its type is read before any
        // removal. Removal uses the packet id in both branches.
        if (mRoomManager != null) {
            // 类型 3 为推广红包
            if (packet.getType() == 3) {
                mRoomManager.getRedPackageManager().removePromoRedPacket(packet.getRedPacketId());
            } else {
                mRoomManager.getRedPackageManager().removeRedPacket(packet.getRedPacketId());
            }
        }
    }

    @Override
    public RoomActivityDelegate provideRoomCurrentActivity() {
        return mRoomManager != null ? mRoomManager.getRoomActivityManager().getCurrentActivity() : null;
    }

    @Override
    public void skipRoomActivity(RoomActivityEntity entity) {
        if (mRoomManager != null) {
            // Does nothing after releaseRoom. The activity manager decides what skipping means for
            // the entity.
            mRoomManager.getRoomActivityManager().skipActivity(entity);
        }
    }

    @Override
    public RoomConfig.RoomTypeEnum provideCurrentRoomType() {
        RoomConfig.RoomTypeEnum roomType = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomType() : null;
        // A missing manager or an unset type gives Unknown. The background chat builders read its
        // type field.
        return roomType == null ? RoomConfig.RoomTypeEnum.Unknown : roomType;
    }

    @Override
    public void setSubscriber(RoomContract.IModel.IModelSubscriber subscriber) {
        // There is a single subscriber. A later call replaces the earlier one, and releaseRoom
        // sets it back to null.
        mSubscriber = subscriber;
    }


    /**
     * Registers this object for room messages, singer changes and room-information changes, ending
     * any live earlier handle first so repeated calls do not deliver twice. It then subscribes to
     * gift, critical-hit, animation, headset and voice-seat streams. Each of those helpers checks
     * the manager itself.
     */
    @Override
    public void subscribeCommonMessages() {
        if (mRoomManager != null) {
            if (mRoomBaseSubscription != null && !mRoomBaseSubscription.isUnsubscribed()) {
                mRoomBaseSubscription.unsubscribe();
            }
            mRoomBaseSubscription = mRoomManager.subscribeRoomMessages(this);
            if (mSingerChangedSubscription != null && !mSingerChangedSubscription.isUnsubscribed()) {
                mSingerChangedSubscription.unsubscribe();
            }
            mSingerChangedSubscription = mRoomManager.subscribeSingerChanged(this);
            if (mRoomInformationChangedSubscription != null && !mRoomInformationChangedSubscription.isUnsubscribed()) {
                mRoomInformationChangedSubscription.unsubscribe();
            }
            mRoomInformationChangedSubscription = mRoomManager.subscribeRoomInformation(this);
        }
        subscribeGiftMessages();
        subscribeGiftRewardCriticalHit();
        subscribeRoomAnimations();
        subscribeHeadsetStateChangedMessages();// 订阅耳机监听
        subscribeVoiceSeatsMessages();
    }

    /**
     * The three room-listener handles are ended but their fields keep the ended objects. The next
     * subscribe checks isUnsubscribed before acting on them.
     */
    @Override
    public void unsubscribeCommonMessages() {
        if (mRoomManager != null) {
            if (mRoomBaseSubscription != null && !mRoomBaseSubscription.isUnsubscribed()) {
                mRoomBaseSubscription.unsubscribe();
            }
            if (mSingerChangedSubscription != null && !mSingerChangedSubscription.isUnsubscribed()) {
                mSingerChangedSubscription.unsubscribe();
            }
            if (mRoomInformationChangedSubscription != null && !mRoomInformationChangedSubscription.isUnsubscribed()) {
                mRoomInformationChangedSubscription.unsubscribe();
            }
        }
        unsubscribeGiftMessages();
        unsubscribeGiftRewardCriticalHit();
        unsubscribeRoomAnimations();
        unsubscribeHeadsetStateChangedMessages();// 退订耳机监听
        unsubscribeVoiceSeatsMessages();
    }

    @Override
    public void subscribeHeadsetStateChangedMessages() {
        // Unsubscribes first, so calling this twice still leaves one subscription. The false flag
        // is passed to subscribeHeadsetStatus as given.
        unsubscribeHeadsetStateChangedMessages();
        if (mRoomManager != null) {
            mHeadsetStateSubscription = mRoomManager.getTuneParametersModule().headset().subscribeHeadsetStatus(mHeadsetStateSubscriber, false);
        }
    }

    @Override
    public void unsubscribeHeadsetStateChangedMessages() {
        if (mHeadsetStateSubscription != null && !mHeadsetStateSubscription.isUnsubscribed()) {
            mHeadsetStateSubscription.unsubscribe();
        }
        mHeadsetStateSubscription = null;
    }

    @Override
    public void subscribeRoomMembers() {
        if (mRoomManager != null) {
            // Member lists are posted as MSG_MEMBERS_CHANGED with the list itself in obj. No
            // earlier member subscription is ended here.
            mRoomMembersSubscription = mRoomManager.subscribeRoomMembers(new VariationalSubscriber<MembersUserEntity>() {
                @Override
                public void onNext(List<MembersUserEntity> entities) {
                    InnerHandler handler = mHandler;
                    if (handler != null) {
                        // 房间成员列表
                        Message msg = handler.obtainMessage(MSG_MEMBERS_CHANGED);
                        msg.obj = entities;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeRoomMembers() {
        if (mRoomMembersSubscription != null && !mRoomMembersSubscription.isUnsubscribed()) {
            mRoomMembersSubscription.unsubscribe();
            mRoomMembersSubscription = null;
        }
    }

    @Override
    public void subscribeMicSequence() {
        // Ends the previous handle, then registers this object as the mic-sequence listener, which
        // drives onMicSequenceChanged and the removal and priority callbacks.
        unsubscribeMicSequence();
        if (mRoomManager != null) {
            mMicSequenceSubscription = mRoomManager.subscribeMicSequence(this);
        }
    }

    @Override
    public void unsubscribeMicSequence() {
        if (mMicSequenceSubscription != null && !mMicSequenceSubscription.isUnsubscribed()) {
            mMicSequenceSubscription.unsubscribe();
            mMicSequenceSubscription = null;
        }
    }

    @Override
    public void subscribeSettingsRoomConfig() {
        // Only sets the flag. The configuration manager keeps calling this object either way, so
        // unsubscribing only silences forwarding.
        this.isCareRoomSettingsChangedMessages = true;
    }

    @Override
    public void unsubscribeSettingsRoomConfig() {
        this.isCareRoomSettingsChangedMessages = false;
    }

    @Override
    public void subscribeMicSequenceCount() {
        this.isCareMicSequenceCountChanged = true;
        // 立即回调
        final int current = provideMicSequenceCurrentCount();
        final InnerHandler handler = mHandler;
        if (handler != null) {
            // 麦序数量变更
            Message msg = handler.obtainMessage(MSG_MIC_SEQUENCE_COUNT_CHANGED);
            // The immediate message carries the count boxed in obj. The count is 0 when there is
            // no manager. The flag is set before the read, so changes that happen meanwhile are
            // also forwarded.
            msg.obj = current;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void unsubscribeMicSequenceCount() {
        // Counts still reach onMicSequenceCountChanged but are no longer posted.
        this.isCareMicSequenceCountChanged = false;
    }

    @Override
    public void subscribeRoomAnimations() {
        if (mRoomManager != null) {
            // Enter-room animations go straight to the subscriber on the calling thread with true
            // as the last argument. The handler is not used.
            mRoomAnimationSubscription = mRoomManager.subscribeRoomAnimations(new RoomAnimationManager.RoomAnimationSubscriber() {
                @Override
                public void onNextEnterRoomAnim(int type, BaseUserEntity enterer) {
                    final IModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedEnterRoomMessageWithAnimation(type, enterer, true);
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeRoomAnimations() {
        if (mRoomAnimationSubscription != null && !mRoomAnimationSubscription.isUnsubscribed()) {
            mRoomAnimationSubscription.unsubscribe();
            mRoomAnimationSubscription = null;
        }
    }

    @Override
    public void subscribeChatMessages(boolean pullHistoryMessages) {
        // Always ends the previous chat subscription, so calling again with a different
        // pullHistoryMessages value starts a clean one. Group and broadcast history and new
        // messages each use their own message code, with the list or message in obj.
        unsubscribeChatMessages();
        if (mRoomManager != null) {
            mChatMessagesSubscription = mRoomManager.subscribeChatMessages(pullHistoryMessages, new ChatMessagesManager.ChatMessagesSubscriber() {
                @Override
                public void onReceivedHistoryGroupChatMessages(List<AbsRoomChatMessage> messages) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_CHAT_HISTORY, messages));
                    }
                }

                @Override
                public void onReceivedNewGroupChatMessage(AbsRoomChatMessage message) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_CHAT_MESSAGE, message));
                    }
                }

                @Override
                public void onReceivedHistoryBroadcastChatMessages(List<AbsRoomChatMessage> messages) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_BROADCAST_CHAT_HISTORY, messages));
                    }

                }

                @Override
                public void onReceivedNewBroadcastChatMessage(AbsRoomChatMessage message) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_BROADCAST_CHAT_MESSAGE, message));
                    }
                }

                @Override
                public void onReceivedBarrageMessage(AbsRoomChatMessage message) {
                    // Barrage messages bypass the handler and reach the subscriber on the
                    // manager's thread.
                    IModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedBarrageMessage(message, true);
                    }
                }

                @Override
                public void onReceivedFirstAtMeIndexChanged(int index) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        // The index is boxed in obj rather than sent in arg1.
                        handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_CHAT_AT_ME_INDEX_CHANGED, Integer.valueOf(index)));
                    }
                }
            });
        }
    }


    @Override
    public void unsubscribeChatMessages() {
        if (mChatMessagesSubscription != null && !mChatMessagesSubscription.isUnsubscribed()) {
            mChatMessagesSubscription.unsubscribe();
            mChatMessagesSubscription = null;
        }
    }

    @Override
    public void subscribeChatResponse() {
        if (null != mRoomManager) {
            // Send responses are posted with the message object in obj. No earlier response
            // subscription is ended first.
            mChatResponseSubscription = mRoomManager.subscribeChatMessagesResponse(new ChatMessagesManager.ChatMessagesResponseSubscriber() {
                @Override
                public void onReceivedChatMessageResponse(AbsRoomChatMessage msg) {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_SEND_CHAT_RESPONSE, msg));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeChatResponse() {
        if (null != mChatResponseSubscription && !mChatResponseSubscription.isUnsubscribed()) {
            // The field is nulled whether or not the handle was still active.
            mChatResponseSubscription.unsubscribe();
        }
        mChatResponseSubscription = null;
    }

    @Override
    public void subscribeChatStickers() {
        // Ends any previous sticker subscription before registering a new one on the chat manager.
        unsubscrbeChatStickers();
        if (mRoomManager != null) {
            mStickerSubscription = mRoomManager.getChatMessagesManager().subscribeStickerMessages(new ChatMessagesManager.ChatMessagesStickerSubscriber() {
                @Override
                public void onInsertSticker(RoomChatStickerMessage message, int index) {
                    if (null != mHandler) {
                        // The sticker index travels in arg1, and arg2 is always -1. The remove
                        // message MSG_RECEIVED_CHAT_STICKER_REMOVE carries no object.
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_CHAT_STICKER_INSERT, index, -1, message));
                    }
                }

                @Override
                public void onReplaceSticker(RoomChatStickerMessage message, int index) {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_CHAT_STICKER_REPLACE, index, -1, message));
                    }
                }

                @Override
                public void onRemoveSticker(int index) {
                    if (null != mHandler) {
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_CHAT_STICKER_REMOVE, index, -1));
                    }
                }

                @Override
                public void onClearSticker() {
                    if (null != mHandler) {
                        // A clear carries nothing. The handler is expected to drop all sticker
                        // slots.
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_CHAT_STICKER_CLEAR));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscrbeChatStickers() {
        // Unsubscribes without checking isUnsubscribed first, unlike most other unsubscribe
        // methods here.
        if (mStickerSubscription != null) {
            mStickerSubscription.unsubscribe();
        }
        mStickerSubscription = null;
    }

    @Override
    public void subscribeGiftMessages() {
        // Translates the fixed-size gift track observable into handler messages. onInsert and
        // onNextByPrior both send the INSERT code, onNext sends REPLACE, onChange sends CHANGE,
        // onUpdate sends the shorter UPDATE payload and onDelete sends the index. Entries whose
        // element is null are dropped before the handler is checked.
        unsubscribeGiftMessages();
        if (mRoomManager != null) {
            mGiftMessagesSubscription = mRoomManager.subscribeGiftMessages(new UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface>() {
                @Override
                public void onInsert(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        // A missing reward leaves multiple, level and bombBatter at 0 in the
                        // payload, so the handler never has to check for null.
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        // Slot layout for messages MSG_RECEIVED_GIFT_TRACK_INSERT, MSG_RECEIVED_GIFT_TRACK_REPLACE and MSG_RECEIVED_GIFT_TRACK_CHANGE: 0 index, 1 sender, 2 gift, 3
                        // count, 4 multiple, 5 level, 6 bombBatter, 7 receive user, 8 send mode.
                        // onUpdate uses a shorter five-slot layout, so handlers must tell them
                        // apart by message code.
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_TRACK_INSERT, datas));
                    }

                }

                @Override
                public void onNext(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    // Replaces an existing track slot. The payload is the same as for onInsert,
                    // and only the message code differs.
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_TRACK_REPLACE, datas));
                    }
                }

                @Override
                public void onNextByPrior(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    // Uses the same INSERT code as onInsert, so the handler cannot tell an insert
                    // forced by priority from a normal one.
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_TRACK_INSERT, datas));
                    }
                }

                @Override
                public void onUpdate(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    // An update sends only the values that change, in five slots. The handler must
                    // already hold the track's sender and gift from an earlier insert.
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        // Update payload for message MSG_RECEIVED_GIFT_TRACK_UPDATE: 0 index, 1 count, 2 multiple, 3 level, 4
                        // bombBatter. Sender, gift and receiver are not resent.
                        Object[] datas = mRecyclePool.provide(5);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getCount();
                        datas[2] = multiple;
                        datas[3] = level;
                        datas[4] = bombBatter;
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_TRACK_UPDATE, datas));
                    }

                }

                @Override
                public void onChange(UpdateFixedObservable.ElementEntry<GiftMessagesObservable.GiftMessageInterface> elementEntry) {
                    // Nine-slot payload like onInsert, but sent under the CHANGE code, so the
                    // handler knows the whole slot content was replaced.
                    GiftMessagesObservable.GiftMessageInterface message = elementEntry.getElement();
                    if (message == null) {
                        return;
                    }
                    if (null != mHandler) {
                        RewardEntity rewardEntity = message.getReward();
                        int multiple = 0;
                        int level = 0;
                        int bombBatter = 0;
                        if (null != rewardEntity) {
                            multiple = rewardEntity.getMultiple();
                            level = rewardEntity.getLevel();
                            bombBatter = rewardEntity.getBombBatter();
                        }
                        Object[] datas = mRecyclePool.provide(9);
                        datas[0] = elementEntry.getIndex();
                        datas[1] = message.getSender();
                        datas[2] = message.getGift();
                        datas[3] = message.getCount();
                        datas[4] = multiple;
                        datas[5] = level;
                        datas[6] = bombBatter;
                        datas[7] = message.getReceiveUser();
                        datas[8] = message.getSendMode();

                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_TRACK_CHANGE, datas));
                    }
                }

                @Override
                public void onDelete(int index) {
                    if (null != mHandler) {
                        // The deleted index goes boxed in obj.
                        Message msg = mHandler.obtainMessage(MSG_RECEIVED_GIFT_TRACK_DELETE);
                        msg.obj = index;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    }


    @Override
    public void unsubscribeGiftMessages() {
        if (mGiftMessagesSubscription != null && !mGiftMessagesSubscription.isUnsubscribed()) {
            mGiftMessagesSubscription.unsubscribe();
            mGiftMessagesSubscription = null;
        }
    }

    /**
     * Private helper called from subscribeCommonMessages. It always ends the previous critical-hit
     * subscription first.
     */
    private void subscribeGiftRewardCriticalHit() {
        unsubscribeGiftRewardCriticalHit();
        if (null == mRoomManager) {
            return;
        }
        mGiftRewardCriticalHitSubscription = mRoomManager.subscribeGiftRewardCriticalHit(new GiftMessagesManager.GiftRewardCriticalHitSubscriber() {

            @Override
            public void onGiftRewardCriticalHit(long giftRewardCriticalHitUserId, int giftId, int count, String giftName, int multiple, int level, long multipleReward, int sendMode) {
                if (null != mHandler) {
                    Message msg = mHandler.obtainMessage(MSG_RECEIVED_THIS_ROOM_GIFT_REWARD);
                    // Slot layout for message MSG_RECEIVED_THIS_ROOM_GIFT_REWARD: 0 user id, 1 gift id, 2 count, 3 gift name, 4
                    // multiple, 5 level, 6 multiple reward, 7 send mode.
                    Object[] datas = mRecyclePool.provide(8);
                    datas[0] = giftRewardCriticalHitUserId;
                    datas[1] = giftId;
                    datas[2] = count;
                    datas[3] = giftName;
                    datas[4] = multiple;
                    datas[5] = level;
                    datas[6] = multipleReward;
                    datas[7] = sendMode;
                    msg.obj = datas;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    private void unsubscribeGiftRewardCriticalHit() {
        if (null != mGiftRewardCriticalHitSubscription && !mGiftRewardCriticalHitSubscription.isUnsubscribed()) {
            mGiftRewardCriticalHitSubscription.unsubscribe();
            mGiftRewardCriticalHitSubscription = null;
        }
    }

    @Override
    public void subscribeTreasureBoxMessages() {
        if (null != mRoomManager) {
            // Every treasure-box event becomes its own message. No earlier treasure subscription
            // is ended before this assignment.
            mTreasureBoxSubscription = mRoomManager.subscribeTreasureBoxMessages(new TreasureBoxManager.TreasureBoxSubscriber() {

                @Override
                public void onNewTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum treasureBoxImage, long remainTime, int count, BaseUserEntity user, String phoneBrand, MultiLanguageString boxName, int exemptionType) {
                    if (null != mHandler) {
                        // Slot layout for message MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE: 0 image, 1 remaining time, 2 count, 3 user,
                        // 4 phone brand, 5 box name, 6 exemption type.
                        Object[] params = mRecyclePool.provide(7);
                        params[0] = treasureBoxImage;
                        params[1] = remainTime;
                        params[2] = count;
                        params[3] = user;
                        params[4] = phoneBrand;
                        params[5] = boxName;
                        params[6] = exemptionType;
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_APPEARED_WITH_CHANGE, params));
                    }
                }

                @Override
                public void onNewTreasureBoxAppearedWithoutChange(int remainCount, BaseUserEntity user, String phoneBrand, MultiLanguageString boxName, int exemptionType) {
                    if (null != mHandler) {
                        // Message MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE has no image or time: 0 remaining count, 1 user, 2 phone
                        // brand, 3 box name, 4 exemption type.
                        Object[] params = mRecyclePool.provide(5);
                        params[0] = remainCount;
                        params[1] = user;
                        params[2] = phoneBrand;
                        params[3] = boxName;
                        params[4] = exemptionType;
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_APPEARED_WITHOUT_CHANGE, params));
                    }
                }

                @Override
                public void onCurrentTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImage, long remainTime, int remainCount) {
                    if (null != mHandler) {
                        // Message MSG_RECEIVED_TREASURE_BOX_CHANGED payload: 0 image, 1 remaining time, 2 remaining count.
                        Object[] params = mRecyclePool.provide(3);
                        params[0] = treasureBoxImage;
                        params[1] = remainTime;
                        params[2] = remainCount;
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_CHANGED, params));
                    }
                }

                @Override
                public void onNoneMoreTreasureBox() {
                    if (null != mHandler) {
                        // Signals that no box remains. The message carries no data.
                        mHandler.sendEmptyMessage(MSG_RECEIVED_TREASURE_BOX_NONE_MORE);
                    }
                }

                @Override
                public void onTimeUpdated(long remainTime) {
                    if (null != mHandler) {
                        // The remaining time is boxed as a Long in obj.
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_TIME_UPDATED, remainTime));
                    }
                }

                @Override
                public void onTreasureBoxStateMismatched() {
                    if (null != mHandler) {
                        // Carries no payload. It only tells the handler thread that local and
                        // server box state disagree.
                        mHandler.sendEmptyMessage(MSG_RECEIVED_TREASURE_BOX_STATE_MISMATCHED);
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeTreasureBoxMessages() {
        if (null != mTreasureBoxSubscription && !mTreasureBoxSubscription.isUnsubscribed()) {
            mTreasureBoxSubscription.unsubscribe();
        }
        mTreasureBoxSubscription = null;
    }

    @Override
    public void subscribeNetworkDelay(Context context, int interval, int size, int timeOut, int packetSize, String pingHost) {
        // Replaces any running Ping, then starts a new one that probes pingHost and the host part
        // of the room's rtmp address. The context argument is not used. Results are posted to the
        // handler and also logged through AudioLogManager.
        unsubscribeNetworkDelay();
        mNetworkDelayObservable = new Ping(new IPingCallback() {

            @Override
            public void onPingResult(String ip, int ipResult, String domain, int domainResult) {
                if (null != mHandler) {
                    int result;
                    int ipPingResult = ipResult;
                    int domainPingResult = domainResult;

                    // Combines the two results into one. If both are negative, the ip result is
                    // kept. If only one is negative, the non-negative one is taken and 0 is raised
                    // to 1. If both are non-negative, the smaller is taken with a floor of 1. For
                    // example, 35 and 20 give 20, -1 and 0 give 1, and -2 and -1 give -2.
                    if (ipPingResult < 0 || domainPingResult < 0) {
                        if (ipPingResult < 0 && domainPingResult < 0) {
                            result = ipResult;
                        } else {
                            result = Math.max(ipPingResult, domainPingResult);
                            if (result == 0) {
                                result = 1;
                            }
                        }
                    } else {
                        result = Math.max(1, Math.min(ipPingResult, domainPingResult));
                    }

                    // Slot layout for message MSG_RECEIVED_NETWORK_DELAY: 0 ip, 1 raw ip result, 2 domain, 3 raw domain
                    // result, 4 combined result. The handler reads them by index, so the order
                    // must stay fixed.
                    Object[] datas = mRecyclePool.provide(5);
                    datas[0] = ip;
                    datas[1] = ipResult;
                    datas[2] = domain;
                    datas[3] = domainResult;
                    datas[4] = result;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_NETWORK_DELAY, datas));
                }
                // The logged copy is normalised separately: values below -1 become 0, 0 becomes 1,
                // and -1 and positive values stay. For example, -3 is logged as 0 and 0 as 1. This
                // logging runs even when the handler is gone.
                int ipIP = ipResult;
                int domainIP = domainResult;
                if (ipIP < -1) {
                    ipIP = 0;
                } else if (ipIP == 0) {
                    ipIP = 1;
                }

                if (domainIP < -1) {
                    domainIP = 0;
                } else if (domainIP == 0) {
                    domainIP = 1;
                }

                AudioLogManager.instance().savePingResult(ip, ipIP, domain, domainIP); // save ip, domain ping results
            }
        });
        mNetworkDelayObservable.start(interval, size, timeOut, packetSize, pingHost, provideRoomCurrentRtmp());
    }


    @Override
    public void subscribeNetworkDelay(Context context, String rtmp, int interval, int size, int timeOut, int packetSize, String pingHost) {
        // Same combination rule and payload as the other overload, but it takes the rtmp host from
        // the caller and does not log to AudioLogManager.
        unsubscribeNetworkDelay();
        mNetworkDelayObservable = new Ping(new IPingCallback() {

            @Override
            public void onPingResult(String ip, int ipResult, String domain, int domainResult) {
                if (null != mHandler) {
                    int result;
                    int ipPingResult = ipResult;
                    int domainPingResult = domainResult;

                    if (ipPingResult < 0 || domainPingResult < 0) {
                        if (ipPingResult < 0 && domainPingResult < 0) {
                            result = ipResult;
                        } else {
                            result = Math.max(ipPingResult, domainPingResult);
                            if (result == 0) {
                                result = 1;
                            }
                        }
                    } else {
                        result = Math.max(1, Math.min(ipPingResult, domainPingResult));
                    }

                    Object[] datas = mRecyclePool.provide(5);
                    datas[0] = ip;
                    datas[1] = ipResult;
                    datas[2] = domain;
                    datas[3] = domainResult;
                    datas[4] = result;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_NETWORK_DELAY, datas));
                }
            }
        });
        mNetworkDelayObservable.start(interval, size, timeOut, packetSize, pingHost, rtmp);
    }

    @Override
    public void unsubscribeNetworkDelay() {
        // Stops the pinger before dropping the reference, so no further results arrive from it.
        if (mNetworkDelayObservable != null) {
            mNetworkDelayObservable.stop();
            mNetworkDelayObservable = null;
        }
    }

    @Override
    public void subscribeAudioService(Context context, String roomId, String rtmpHost) {
        unsubscribeAudioService();
        // Ends any earlier binding before binding again with the room id and rtmp host.
        mAudioServiceSubscription = AudioService.bind(context, new AudioService.AudioServiceConnection(roomId, rtmpHost));
    }

    @Override
    public void unsubscribeAudioService() {
        if (null != mAudioServiceSubscription) {
            mAudioServiceSubscription.unsubscribe();
            mAudioServiceSubscription = null;
        }
    }

    /**
     * 麦序变化的订阅回调
     */
    @Override
    public void subscribeVoiceSeatsMessages() {
        // Ends any earlier voice-seat subscription, then maps each VoiceSeatsSubscriber callback
        // to its own handler message. Multi-value callbacks use pooled arrays; single values go
        // straight into obj.
        unsubscribeVoiceSeatsMessages();
        if (mRoomManager != null) {
            mVoiceSeatsSubscription = mRoomManager.subscribeVoiceSeats(new VoiceSeatsManager.VoiceSeatsSubscriber() {

                @Override
                public void onUserIntoSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, int videoType, StreamConfigEntity streamConfig) {
                    if (mHandler != null) {
                        // The argument array comes from the recycle pool, not a new allocation.
                        // Its slot order (seat, seat user, base user, video type, stream config)
                        // must match the order in which the handler for message MSG_RECEIVED_USER_INTO_VOICE_SEAT reads it.
                        Object[] args = mRecyclePool.provide(5);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = videoType;
                        args[4] = streamConfig;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_USER_INTO_VOICE_SEAT, args));
                    }
                }

                @Override
                public void onUserLeavedSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
                    if (mHandler != null) {
                        // Slot order for message MSG_RECEIVED_USER_LEAVE_VOICE_SEAT: seat index, seat user, base user, leave
                        // reason.
                        Object[] args = mRecyclePool.provide(4);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = leaveReason;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_USER_LEAVE_VOICE_SEAT, args));
                    }
                }

                @Override
                public void onNewApplies() {
                    if (mHandler != null) {
                        // New applications carry no payload. The handler is expected to re-read
                        // the apply list.
                        mHandler.sendEmptyMessage(MSG_RECEIVED_NEW_VOICE_SEAT_REQUEST);
                    }
                }

                @Override
                public void onVoiceSeatsModeChanged(int voiceMode, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = voiceMode;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEATS_MODE_CHANGE, args));
                    }
                }

                @Override
                public void onVoiceSeatsUsersMismatchedBySync(int voiceMode, VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = voiceMode;
                        args[1] = voiceSeatsUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_SYNC_USER, args));
                    }
                }

                @Override
                public void onOwnApplyAllowed(VoiceSeatsTicketEntity ticket, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = ticket;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_REQUEST_ALLOWED, args));
                    }
                }

                @Override
                public void onInvited(VoiceSeatsTicketEntity ticket, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = ticket;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_INVITE_JOIN, args));
                    }
                }

                @Override
                public void onSelfInApplyQueueChanged(boolean isInApplyQueue) {
                    if (mHandler != null) {
                        // The boolean is boxed into obj, not sent as arg1.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_SELF_IN_VOICE_SEAT_REQUEST_QUEUE_CHANGED, isInApplyQueue));
                    }
                }

                @Override
                public void onSelfIntoVoiceSeats(int seatIndex, VoiceSeatsUserEntity voiceSeatsUser, BaseUserEntity baseUser, StreamConfigEntity streamConfig) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(4);
                        args[0] = seatIndex;
                        args[1] = voiceSeatsUser;
                        args[2] = baseUser;
                        args[3] = streamConfig;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_SELF_INTO_VOICE_SEAT, args));
                    }
                }

                @Override
                public void onSelfLeaveVoiceSeats(VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = leaveReason;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_SELF_LEAVE_VOICE_SEAT, args));
                    }
                }

                @Override
                public void onVoiceSwitchChanged(RoomConfig.VoiceSeatStatusEnum voiceSeatStatus) {
                    if (mHandler != null) {
                        // The new seat status enum is sent alone in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_SWITCH_CHANGED, voiceSeatStatus));
                    }
                }

                @Override
                public void onOwnApplyRejected(String reason, BaseUserEntity baseUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = reason;
                        args[1] = baseUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_REQUEST_REJECTED, args));
                    }
                }

                @Override
                public void onInteractMicChanged(int seatIndex, boolean isInteract) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = seatIndex;
                        args[1] = isInteract;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_INTERACT_CHANGED, args));
                    }
                }

                @Override
                public void onReceivedAllowedOperateCallback(String reason) {
                    if (mHandler != null) {
                        // The reason string goes in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_ALLOWED_CALLBACK, reason));
                    }
                }

                @Override
                public void onReceivedInvitedOperateCallback(String memberId) {
                    if (mHandler != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_INVITED_CALLBACK, memberId));
                    }
                }

                @Override
                public void onSelfIsOnVoiceSeatsMismatched(boolean isOnVoiceSeats, VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = isOnVoiceSeats;
                        args[1] = voiceSeatsUser;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_SELF_MISMATCHED, args));
                    }
                }

                @Override
                public void onOwnInteractAddressMismatched(VoiceSeatsUserEntity voiceSeatsUser) {
                    if (mHandler != null) {
                        // Only the seat user is sent, so the handler has to derive the new address
                        // from it.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECEIVED_VOICE_SEAT_INTERACT_ADDRESS_CHANGED, voiceSeatsUser));
                    }
                }

            });
        }
    }

    @Override
    public void unsubscribeVoiceSeatsMessages() {
        // The field is nulled even if the handle had already ended.
        if (mVoiceSeatsSubscription != null && !mVoiceSeatsSubscription.isUnsubscribed()) {
            mVoiceSeatsSubscription.unsubscribe();
        }
        mVoiceSeatsSubscription = null;
    }

    /**
     * 红包消息的订阅
     */
	@Override
    public void subscribeRedPacketMessages() {
		// Ends any earlier red-packet subscription. Unlike most streams, it registers with the
		// red-packet module directly rather than through a RoomManager method.
		unsubscribeRedPacketMessages();
		if (mRoomManager != null) {
            mRedPacketSubscription = mRoomManager.getRedPackageManager().subscribe(new RedPacketSubscriber() {
                @Override
                public void onReceivedLargeRedPackedAppeared(RedPacketEntity redPacket) {
                    if (mHandler != null) {
                        // Large packets are announced with the packet in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_LARGE_RED_PACKET_APPEAR, redPacket));
                    }
                }

                @Override
                public void onRedPacketQueueTopChanged(RedPacketEntity redPacket, int showTime, int openDelayTime) {
                    if (mHandler != null) {
                        int arg1 = showTime;
                        int arg2 = openDelayTime;
                        // showTime goes in arg1 and openDelayTime in arg2, with the packet in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOP_RED_PACKET_CHANGED, arg1, arg2, redPacket));
                    }
                }

                @Override
                public void onRedPacketQueueCountChanged(int queueCount) {
                    if (mHandler != null) {
                        // The queue length is boxed in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOP_RED_QUEUE_COUNT_CHANGED, Integer.valueOf(queueCount)));
                    }
                }

                @Override
                public void onRedPacketQueueTopTimeCountdownUpdated(int showTime) {
                    if (mHandler != null) {
                        int arg1 = showTime;
                        int arg2 = 0;
                        // The countdown is sent in arg1. arg2 is always 0 and obj is not set.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOP_RED_PACKET_COLD_TIME_UPDATE, arg1, arg2));
                    }
                }

                @Override
                public void onRedPacketQueueEmpty() {
                    if (mHandler != null) {
                        int arg1 = 0;
                        int arg2 = 0;
                        // This reuses message MSG_TOP_RED_PACKET_CHANGED with a null packet and zero times. The handler
                        // for 115 therefore has to treat a null obj as "queue empty", not as a new
                        // top packet.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_TOP_RED_PACKET_CHANGED, arg1, arg2, null));
                    }
                }

                @Override
                public void onPromoRedPacketChanged(RedPacketEntity promoRedPacket, long showTime) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        // For message MSG_PROMO_RED_CHANGED the time goes in slot 0 and the packet in slot 1. The
                        // empty-queue callback below sends the same layout with 0L and null.
                        args[0] = showTime;
                        args[1] = promoRedPacket;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROMO_RED_CHANGED, 0, 0, args));
                    }
                }

                @Override
                public void onPromoRedPacketTimeCountdownUpdated(long time, int showTime) {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        // For message MSG_PROMO_RED_COLD_TIME_UPDATE, slot 0 holds a boxed Long and slot 1 a boxed Integer.
                        // That is the reverse of the parameter types' usual reading order, so the
                        // handler must cast accordingly.
                        args[0] = time;
                        args[1] = showTime;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROMO_RED_COLD_TIME_UPDATE, 0, 0, args));
                    }
                }

                @Override
                public void onPromoRedPacketQueueEmpty() {
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = 0L;
                        args[1] = null;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROMO_RED_CHANGED, 0, 0, args));
                    }
                }

                @Override
                public void onMyPromoRedPacketChanged(boolean isInSubscribe, long subscribeCount) {
                    if (mHandler != null) {
                        int arg1 = isInSubscribe ? 1 : 0;
                        // The boolean is sent in arg1 as 1 or 0, and the count is boxed as a Long
                        // in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_MY_PROMO_RED_CHANGED, arg1, 0, Long.valueOf(subscribeCount)));
                    }
                }

            });
        }
	}

	@Override
    public void unsubscribeRedPacketMessages() {
		// The field is nulled whether or not the handle was active.
		if (mRedPacketSubscription != null && !mRedPacketSubscription.isUnsubscribed()) {
            mRedPacketSubscription.unsubscribe();
        }
		mRedPacketSubscription = null;
	}

    /**
     * 厅聊天室活动的消息订阅
     */
    @Override
    public void subscribeRoomActivities() {
        if (mRoomManager != null) {
            // Room activity events are posted with their values in obj. No earlier subscription is
            // ended first.
            mRoomActivitiesSubscription = mRoomManager.getRoomActivityManager().subscribe(new RoomActivitySubscriber() {
                @Override
                public void onRoomActivityColdTimeUpdated(long time) {
                    if (mHandler != null) {
                        // The cold time is boxed as a Long in obj.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_ACTIVITY_COLD_TIME_COUNT_DOWN_UPDATED, Long.valueOf(time)));
                    }
                }

                @Override
                public void onRoomActivityClosed() {
                    if (mHandler != null) {
                        // This message has no payload. obtainMessage(MSG_ACTIVITY_CLOSED) leaves obj null and arg1
                        // and arg2 at 0.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_ACTIVITY_CLOSED));
                    }
                }
            });
        }
    }

    @Override
    public void unsubscribeRoomActivities() {
        // The same check-then-null pattern as the red-packet unsubscribe.
        if (mRoomActivitiesSubscription != null && !mRoomActivitiesSubscription.isUnsubscribed()) {
            mRoomActivitiesSubscription.unsubscribe();
        }
        mRoomActivitiesSubscription = null;
    }


	/**
     * ==== UI延时任务 ====
     */
    @Override
    public void startTurnAnchorAvatar2NormalStatusDelayTask(MicQueueUserEntity micQueueUser, long delayTime) {
        if (mHandler != null) {
            // Posts a delayed message MSG_TURN_ANCHOR_AVATAR_2_NORMAL_STATUS_TASK that carries the mic-queue user. The matching cancel
            // removes every pending 98, not only this one, so overlapping requests cannot be
            // cancelled one at a time.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_ANCHOR_AVATAR_2_NORMAL_STATUS_TASK, micQueueUser), delayTime);
        }
    }

    @Override
    public void cancelTurnAnchorAvatar2NormalStatusDelayTask() {
        // Removes every pending avatar-reset message, whatever user it carries.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TURN_ANCHOR_AVATAR_2_NORMAL_STATUS_TASK);
        }
    }

    @Override
    public void startTurnDeputyAvatar2NormalStatusDelayTask(CurrentDuetDeputyUserEntity deputyUser, long delayTime) {
        if (mHandler != null) {
            // Works the same way as the anchor delay task but uses message MSG_TURN_DEPUTY_AVATAR_2_NORMAL_STATUS_TASK with the deputy
            // user. The cancel method below clears every pending 146.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TURN_DEPUTY_AVATAR_2_NORMAL_STATUS_TASK, deputyUser), delayTime);
        }
    }

    @Override
    public void cancelTurnDeputyAvatar2NormalStatusDelayTask() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TURN_DEPUTY_AVATAR_2_NORMAL_STATUS_TASK);
        }
    }

    /**
     * ==== 稍微复杂的公共操作 ====
     */

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content, final long time) {
        // Delegates with no at-info and no sender, so the message is built with type 1.
        requestBuildLocalAllPageSystemChatMessage(content, time, null, null);
    }

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content
                                                        , final long time
                                                        , final List<AtUserEntity> atInfo
                                                        , final BaseUserEntity baseUser) {
        // Builds the message on a background Task, so the room id, code and type are read when the
        // task runs, not when this is called. Without a sender the message type is 1; with one, it
        // comes from SenderType for the sender's id. The flags passed here are true, true. The
        // chat-only variants pass true, false and the barrage-only variants pass false, true.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content,
                            baseUser == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (atInfo != null) {
                        builder.setAtInfo(atInfo);
                    }
                    if (baseUser != null) {
                        builder.setSender(baseUser);
                    }
                    MemberChatMessage chatMessage = builder.build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(chatMessage, true, true);
                }
            }
        });
        // Returns at once. The message reaches the chat manager later, and not at all if the
        // manager is gone by then.
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalAllPageSystemChatMessage(final CharSequence content
                                                        , final long time
                                                        , final BaseUserEntity baseUser) {
        requestBuildLocalAllPageSystemChatMessage(content, time, null, baseUser);
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessage(final CharSequence content, final long time) {
        // Always uses type 1 with no sender, and the flags true, false, matching the other
        // chat-page variants.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                                                                            , 1).build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalBarragePageSystemChatMessage(final CharSequence content, final long time) {
        // Barrage-page counterpart with the flags false, true.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage message = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , 1).build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, false, true);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessage(final CharSequence content, final long time, final BaseUserEntity baseUser) {
        // Same as the chat-page variant above, but it sets a sender and derives the type from that
        // sender when one is given.
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                if (mRoomManager != null) {
                    MemberChatMessage.Builder messageBuilder = new MemberChatMessage.Builder(provideRoomCurrentId(), provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , baseUser == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (baseUser != null) {
                        messageBuilder.setSender(baseUser);
                    }
                    MemberChatMessage message = messageBuilder.build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalChatPageSystemChatMessageWithGroupIdCompere(final CharSequence content,
                                                                             final long time,
                                                                             final BaseUserEntity baseUser,
                                                                             final String groupId) {
        Task task = new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int threadId, Object[] args) {
                // Drops the message when the room's group id at run time differs from groupId, so
                // a message queued before a room switch is not added to the new room.
                if (mRoomManager != null
                        && TextUtils.equals(mRoomManager.getConfigurationManager().getGroupId(), groupId)) {
                    MemberChatMessage.Builder messageBuilder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type, time, content
                            , baseUser == null ? 1
                            : RoomChatMessageConfig.SenderType.getMessageType(baseUser.getUserId()));
                    if (baseUser != null) {
                        messageBuilder.setSender(baseUser);
                    }
                    MemberChatMessage message = messageBuilder.build();
                    mRoomManager.getChatMessagesManager().processGroupTextChatMessage(message, true, false);
                }
            }
        });
        task.postToBackground();
    }

    @Override
    public void requestBuildLocalBarragePageSystemChatMessage(final CharSequence message, final long sendTime, final BaseUserEntity sender) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskType, Object[] objects) {
                // Reads the manager once into a local, so the whole task uses the same instance
                // even if releaseRoom runs meanwhile.
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type,
                            sendTime, message, sender == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(sender.getUserId()));
                    if (sender != null) {
                        builder.setSender(sender);
                    }

                    MemberChatMessage memberChatMessage = builder.build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(memberChatMessage, false, true);
                }
            }
        }).postToBackground();
    }

    @Override
    public void requestBuildLocalBarragePageSystemChatMessageWithGroupIdCompere(final CharSequence message, final long sendTime, final BaseUserEntity sender, final String groupId) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskType, Object[] objects) {
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    // The group check runs on the background thread against the configuration
                    // current at that moment.
                    ConfigurationManager configurationManager = roomManager.getConfigurationManager();

                    // 群组ID不一致时不处理
                    if (!TextUtils.equals(configurationManager.getGroupId(), groupId)) {
                        return;
                    }

                    MemberChatMessage.Builder builder = new MemberChatMessage.Builder(provideRoomCurrentId(),
                            provideRoomCurrentCode(), provideCurrentRoomType().type,
                            sendTime, message, sender == null ? 1 : RoomChatMessageConfig.SenderType.getMessageType(sender.getUserId()));
                    if (sender != null) {
                        builder.setSender(sender);
                    }

                    MemberChatMessage memberChatMessage = builder.build();
                    roomManager.getChatMessagesManager().processGroupTextChatMessage(memberChatMessage, false, true);
                }
            }
        }).postToBackground();
    }

    /**
     * 打开弹幕
     */
    @Override
    public void requestOpenBarrages() {
        // A local copy guards against the manager being nulled between the check and the call.
        RoomManager tempManager = mRoomManager;
        if (tempManager != null)
            tempManager.getChatMessagesManager().openBarrage();
    }

    /**
     * 关闭弹幕
     */
    @Override
    public void requestCloseBarrages() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null)
            tempManager.getChatMessagesManager().closeBarrage();
    }

    /**
     * @return 是否关心弹幕
     */
    @Override
    public boolean provideIsCareBarrages() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // False without a manager. Otherwise the chat manager says whether barrages are
            // wanted.
            return tempManager.getChatMessagesManager().isCareBarrages();
        }

        return false;
    }

    /**
     * 设置表情开关(服务器控制)
     *
     * @param openStatus   是否打开
     * @param showPosition 显示位置
     * @param resId        点击表情的资源id
     */
    @Override
    public void setStickerServerSwitch(boolean openStatus, int showPosition, long resId) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // The server and local sticker switches are kept separately in the chat manager.
            tempManager.getChatMessagesManager().setStickerServerSwitch(openStatus, showPosition, resId);
        }
    }

    /**
     * 设置表情开关(本地)
     *
     * @param openStatus   是否打开
     * @param showPosition 显示的位置
     * @param resId        点击表情的资源id
     */
    @Override
    public void setStickerLocalSwitch(boolean openStatus, int showPosition, long resId) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            tempManager.getChatMessagesManager().setStickerLocalSwitch(openStatus, showPosition, resId);
        }
    }

    /**
     * @return 是否关心表情互动显示
     */
    @Override
    public boolean provideIsCareStickers() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            return tempManager.getChatMessagesManager().isCareStickers();
        }

        return false;
    }

    /**
     * 更改弹幕间隔
     *
     * @param timeMillis 毫秒数
     */
    @Override
    public void requestChangeBarrageInterval(long timeMillis) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Passes the interval in milliseconds to the chat manager unchanged.
            tempManager.getChatMessagesManager().changeBarrageInterval(timeMillis);
        }
    }

    /**
     * 请求发送保存的文本聊天消息
     */
    @Override
    public void requestSendSavedChatMessage() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Sends whatever saveChatText stored, which may be null. The saved draft is not
            // cleared here.
            tempManager.modifyTextChatMessage(mSavedChatText, mCurrentlyAtUsers);
        }
    }

    /**
     * 请求发送文本消息
     *
     * @param text 要发送的文字内容
     */
    @Override
    public void requestSendChatMessage(String text) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // A plain text send carries no at-user list.
            tempManager.modifyTextChatMessage(text, null);
        }
    }

    /**
     * 请求发送表情信息
     *
     * @param faceId     表情id
     * @param textureInfo 表情资源信息
     */
    @Override
    public void requestSendStickerMessage(int faceId, TextureInfo textureInfo) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Both arguments go to the manager as given. Nothing is checked for null here.
            tempManager.modifyStickerChatMessage(faceId, textureInfo);
        }
    }

    /**
     * 请求发送人员本地系统消息
     *
     * @param memberId 人员ID
     * @param content  内容
     */
    @Override
    public void requestSendIMGroupMemberLocalSysMessage(String memberId, String content, long sendTime) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Local system messages for one member are built by the manager. sendTime is passed
            // through.
            tempManager.modifyMemberLocalSysMessage(memberId, content, sendTime);
        }
    }

    /**
     * 请求发送群组房间通用消息
     *
     * @param code                 消息类型码
     * @param id                   房间ID
     * @param multiLanguageString 消息内容
     */
    @Override
    public void requestSendIMGroupRoomCommonMessage(int code, String id, MultiLanguageString multiLanguageString) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // The code, id and localized content go to the manager unchanged.
            tempManager.modifyRoomCommonMessage(code, id, multiLanguageString);
        }
    }

    /**
     * 请求发送麦上伴唱歌词消息
     *
     * @param tvKey 电视Key
     * @param lyric 歌词
     */
    @Override
    public void requestSendMicAccompanyLyricMessage(String tvKey, String lyric) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // tvKey and lyric pass through. The manager builds the lyric message.
            tempManager.modifyMicAccompanyLyricMessage(tvKey, lyric);
        }
    }

    /**
     * 重新发送消息
     *
     * @param message 消息
     */
    @Override
    public void requestResendMessage(AbsRoomChatMessage message) {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Resends the same message object. The manager decides whether it is still valid.
            tempManager.resendMessage(message);
        }
    }

    @Override
    public void reviseSingMode(final Context context, final RoomConfig.SingModeEnum singModeEnum) {
        // Sends a PATCH with the new singMode. The room id is read before sending and left out
        // when it is empty. The success callback reports the requested mode, not a value read from
        // the response.
        if (context == null || singModeEnum == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseSingModeSucceed(singModeEnum);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseSingModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("singMode", singModeEnum.value);

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomName(final Context context, final String roomName) {
        // An empty name is left out of the request. Error code 130011 is passed to
        // filterErrorCode, and how OwnRequest handles filtered codes is up to that builder.
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomNameSucceed(roomName);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomNameFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .filterErrorCode(130011)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        if (!TextUtils.isEmpty(roomName)) {
            builder.param("name", roomName);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomPassword(final Context context, final String password, final boolean passwordSwitch) {
        // passwordSwitch is sent as '1' or '0'. When switching on with an empty password, the
        // room's current password is resent. When switching off, no password is sent at all. The
        // failure callback receives the requested switch state.
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordSucceed(password, passwordSwitch);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordFailed(errorCode, errorMsg, passwordSwitch);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("passwordSwitch", passwordSwitch ? "1" : "0");

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        if (passwordSwitch) {
            builder.param("password", TextUtils.isEmpty(password) ? provideRoomCurrentPassword() : password);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void requestRoomModeActivityStatus(final Context context, final String password) {
        // The request is skipped when the room id is empty. The status is read with optInt, so a
        // missing field gives 0, and a null body gives null. password is not sent; it is only
        // echoed back to the subscriber.
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();
        if (currentRoomId.length() == 0) {
            return;
        }

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Integer>() {
                    @Override
                    protected void onRequestSuccess(Integer o) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedRoomModeActivityStatusSuccess(o, password);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onReceivedRoomModeActivityStatusFailed(errorCode, errorMsg, password);
                        }
                    }

                    @Override
                    protected Integer onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            return jsonObject.optInt("status");
                        }

                        return null;
                    }
                })
                .interfaceName("/v2/api/room/activity/status")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", currentRoomId)
                .param("roomType", provideCurrentRoomType().type)
                .isShowToast(false);

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomPasswordAndRoomPublic(final Context context, final String password, final boolean passwordSwitch, final boolean isPublic) {
        // One PATCH carries both the password switch and isPrivate, which is '0' when public.
        // Success and failure each notify both the password and the public-state callbacks. On
        // failure the public callback receives !isPublic.
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordSucceed(password, passwordSwitch);

                    subscriber.onRequestReviseRoomPublicSucceed(isPublic);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPasswordFailed(errorCode, errorMsg, passwordSwitch);
                    subscriber.onRequestReviseRoomPublicFailed(errorCode, errorMsg, !isPublic);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("passwordSwitch", passwordSwitch ? "1" : "0")
                .param("isPrivate", isPublic ? "0" : "1");

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        if (passwordSwitch) {
            builder.param("password", TextUtils.isEmpty(password) ? provideRoomCurrentPassword() : password);
        }

        builder.buildOwn().enqueue();
    }

    /**
     * 修改房间限制模式
     */
    @Override
    public void reviseRoomRestrictMode(final Context context, final RoomConfig.RoomRestrictMode mode) {
        if (context == null) {
            return;
        }

        // Only RoomRestrictMode.None produces a request. For any other mode the method returns
        // without calling the subscriber.
        if (mode == RoomConfig.RoomRestrictMode.None) {
            final String currentRoomId = provideRoomCurrentId();

            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                    new OwnRequest.SimpleCallback() {
                        @Override
                        protected void onRequestSuccess(Object o) {
                            IModelSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onRequestReviseRoomRestrictModeSucceed(mode);
                            }
                        }

                        @Override
                        protected void onRequestFailed(int errorCode, String errorMsg) {
                            IModelSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onRequestReviseRoomRestrictModeFailed(errorCode, errorMsg, mode);
                            }
                        }
                    })
                    .interfaceName("/api/rooms")
                    .httpMethodEnum(HttpMethodEnum.PATCH)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .param("restrictType", String.valueOf(mode.serverTypeValue));

            if (!TextUtils.isEmpty(currentRoomId)) {
                builder.param("roomId", currentRoomId);
            }

            builder.buildOwn().enqueue();
        }
    }

    @Override
    public void reviseTreasureBoxReceiveMode(Context context, final RoomConfig.RoomTreasureBoxReceiveMode modeEnum) {
        // modeEnum must be non-null, because its server value is read while building the request.
        // It is sent as a string under isTreasureCaptcha.
        if (context == null) {
            return;
        }

        final String currentRoomId = provideRoomCurrentId();

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object o) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestReviseRoomTreasureBoxReceiveModeSucceed(modeEnum);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        IModelSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onRequestReviseRoomTreasureBoxReceiveModeFailed(errorCode, errorMsg, modeEnum);
                        }
                    }
                })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("isTreasureCaptcha", String.valueOf(modeEnum.serverTypeValue));

        if (!TextUtils.isEmpty(currentRoomId)) {
            builder.param("roomId", currentRoomId);
        }

        builder.buildOwn().enqueue();
    }

    @Override
    public void reviseRoomSongCountMode(final Context context, final int songCount) {
        final String currentRoomId = provideRoomCurrentId();
        // Negative counts and an empty room id return without a request or callback. 0 passes and
        // is sent as '0'.
        if (context == null || songCount < 0 || currentRoomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomSongCountModeSucceed(songCount);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomSongCountModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", currentRoomId)
                .param("singCount", String.valueOf(songCount))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void reviseRoomCutSingMode(final Context context, final String cutSongMode) {
        final String currentRoomId = provideRoomCurrentId();
        // A null mode or an empty room id returns silently. The mode string is sent as given under
        // cutSongMode.
        if (context == null || cutSongMode == null || currentRoomId.length() == 0) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomCutSingModeSucceed(cutSongMode);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomCutSingModeFailed(errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("roomId", currentRoomId)
                .param("cutSongMode", cutSongMode)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    /**
     * 设置房间点歌模式
     */
    @Override
    public void reviseRoomPlayMode(final Context context, final RoomConfig.RoomPlayMode mode) {
        final String currentRoomId = provideRoomCurrentId();
        // Unlike the other revise calls, roomId is always sent, even when it is empty. Error code
        // 142019 is given to filterErrorCode. The failure callback puts the requested mode first.
        if (context == null || mode == null) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPlayModeSucceed(mode);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onRequestReviseRoomPlayModeFailed(mode, errorCode, errorMsg);
                }
            }
        })
                .interfaceName("/api/rooms")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", currentRoomId)
                .param("playMode", mode.value)
                .filterErrorCode(142019)
                .buildOwn()
                .enqueue();
    }

    /**
     * 加入房间组，群组
     */
    @Override
    public void joinGroup() {
        RoomManager tempManager = mRoomManager;
        if (tempManager != null) {
            // Joins the room's group through the manager. The result arrives later through
            // onJoinRoomSuccess or onJoinRoomFail.
            tempManager.join();
        }
    }
	/*-----------------------------------------  变量End  ----------------------------------------*/

	/*----------------------------------------- 方法Start ----------------------------------------*/
	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 */
	@Override
	public void requestExitRoom(Context context) {
		if (null == context) {
			return;
		}
		// Sends a DELETE on room members for the current room, only when the room id is non-empty,
		// with no toast and no loading indicator. The callbacks re-read the subscriber, since
		// releaseRoom may clear it before the response arrives.
		final String roomId = provideRoomCurrentId();
		if (roomId.length() > 0) {
			new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
				@Override
				protected void onRequestSuccess(Object data) {
					final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
					if (null != mSubscriber) {
						mSubscriber.onRequestExitRoomSucceed();
					}
				}

				@Override
				protected void onRequestFailed(int failedCode, String failedMsg) {
					final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
					if (null != mSubscriber) {
						mSubscriber.onRequestExitRoomFailed(failedCode, failedMsg);
					}
				}
			}).interfaceName("/api/room/members")
					.httpMethodEnum(HttpMethodEnum.DELETE)
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.param("roomId", roomId)
					.isShowToast(false)
					.buildOwn()
					.enqueue();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param isPublic
	 */
	@Override
	public void reviseRoomPublic(final Context context, final boolean isPublic) {
		if (null == context) {
			return;
		}
		// isPrivate '0' means public. On failure the subscriber receives !isPublic as the state to
		// restore.
		final String roomId = provideRoomCurrentId();
		final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseRoomPublicSucceed(isPublic);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseRoomPublicFailed(failedCode, failedMsg, !isPublic);
				}
			}
		}).interfaceName("/api/rooms")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
		if (!TextUtils.isEmpty(roomId)) {
			builder.param("roomId", roomId);
		}
		builder.param("isPrivate", isPublic ? "0" : "1")
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param banMode
	 */
	@Override
	public void reviseRoomBanMicQueue(final Context context, final RoomConfig.BanMicModeEnum banMode) {
		if (null == context) {
			return;
		}
		// banMode must be non-null, since its value is read when the request is built. Both
		// callbacks return the requested mode.
		final String roomId = provideRoomCurrentId();
		final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final RoomContract.IModel.IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseBanMicModeSucceed(banMode);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final RoomContract.IModel.IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestReviseBanMicFailed(failedCode, failedMsg, banMode);
				}
			}
		}).interfaceName("/api/rooms")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
		if (!TextUtils.isEmpty(roomId)) {
			builder.param("roomId", roomId);
		}
		builder.param("isBanMicQueue", banMode.value)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 * @param taskId         {@inheritDoc}
	 * @param multi          {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, BaseUserEntity receiverEntity, final String taskId, int multi) {
		// Needs a gift, a receiver, a task id and a live observable from limiterRemoval. multi 0
		// uses the two-argument multiSend and lets processLocalSendGift choose the target mode.
		// Any other multi is passed on and used as that mode. The local chat message is built only
		// when multiSend returns true.
		if (null == sendGiftEntity || null == receiverEntity || TextUtils.isEmpty(taskId)) {
			return;
		}
		RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		if (multi == 0) {
			if (mSendGiftObservable.multiSend(sendGiftEntity, taskId)) {
				// The server-time estimate from TimeFormat is passed as the pushId of the local
				// gift message.
				processLocalSendGift(taskId, sendGiftEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
			}
		} else {
			if (mSendGiftObservable.multiSend(sendGiftEntity, multi, taskId)) {
				processLocalSendGift(taskId, sendGiftEntity, TimeFormat.getServerTimeMillisByLocal(), multi);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, MicQueueUserEntity receiverEntity) {
		// receiverEntity must not be null, because its task id is read before the null checks in
		// the five-argument overload.
		requestSendGift(context, sendGiftEntity, receiverEntity, receiverEntity.getTaskId(), 0);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param sendGiftEntity {@inheritDoc}
	 * @param receiverEntity {@inheritDoc}
	 * @param multi          {@inheritDoc}
	 */
	@Override
	public void requestSendGift(Context context, RoomGiftSendCacheEntity sendGiftEntity, MicQueueUserEntity receiverEntity, int multi) {
		requestSendGift(context, sendGiftEntity, receiverEntity, receiverEntity.getTaskId(), multi);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param receiverEntity {@inheritDoc}
	 * @param taskId         {@inheritDoc}
	 * @param entityIndex    {@inheritDoc}
	 */
	@Override
	public void requestResendGift(Context context, BaseUserEntity receiverEntity, final String taskId, int entityIndex) {
		// Re-sends the cached entry at entityIndex. Its removal time is refreshed with
		// updateRemoveTime, then it goes through multiSend and the local message is built with
		// mode 0.
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		// The local field is the raw observable type, so the element has to be cast.
		final RoomGiftSendCacheEntity removedEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(entityIndex);
		if (null == removedEntity) {
			return;
		}
		mSendGiftObservable.updateRemoveTime(removedEntity);
		if (mSendGiftObservable.multiSend(removedEntity, taskId)) {
			processLocalSendGift(taskId, removedEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public RoomConfig.RoomSendGiftMode provideSendComboGiftSendMode() {
		// Reads the send mode of the entry at index 0. It returns null when there is no observable
		// or no entry at that index.
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return null;
		}
		final RoomGiftSendCacheEntity comboGiftEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(0);
		if (null == comboGiftEntity) {
			return null;
		}
		return comboGiftEntity.getSendMode_2();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context
	 * @param receiverEntity {@inheritDoc}
	 * @param entityIndex    {@inheritDoc}
	 */
	@Override
	public void requestResendGift(Context context, MicQueueUserEntity receiverEntity, int entityIndex) {
		// Here the removal time is refreshed before the task id is checked, so an empty task id
		// still updates the entry but sends nothing.
		final RoomSendGiftObservable mSendGiftObservable = this.mSendGiftObservable;
		if (null == mSendGiftObservable) {
			return;
		}
		final RoomGiftSendCacheEntity removedEntity = (RoomGiftSendCacheEntity) mSendGiftObservable.getElement(entityIndex);
		if (null == removedEntity) {
			return;
		}
		mSendGiftObservable.updateRemoveTime(removedEntity);
		final String taskId = receiverEntity.getTaskId();
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		if (mSendGiftObservable.multiSend(removedEntity, taskId)) {
			processLocalSendGift(receiverEntity.getTaskId(), removedEntity, TimeFormat.getServerTimeMillisByLocal(), 0);
		}
	}

	/**
	 * 发送多个礼物的请求。
	 *
	 * @param context
	 * @param gifts   礼物信息
	 * @param users   用户信息
	 * @param singer
	 */
	@Override
	public void requestMultiSendGift(Context context, JSONArray gifts, JSONArray users, MicQueueUserEntity singer) {
		// Returns early on a null context, singer or users array, an empty gift array, or a singer
		// without a task id. sendTime is captured once and used both as a request parameter and in
		// the success callback.
		if (null == gifts || 0 == gifts.length() || null == singer || null == users || null == context) {
			return;
		}
		final String taskId = singer.getTaskId();
		if (TextUtils.isEmpty(taskId)) {
			return;
		}
		final long sendTime = TimeFormat.getServerTimeMillisByLocal();
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MultiSendGiftsResponseEntity>() {
			@Override
			protected void onRequestSuccess(MultiSendGiftsResponseEntity data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestMultiSendGiftSucceed(data.getRestoreKdNum(), data.getIntegral(), singer, data.getGifts(), sendTime);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestMultiSendGiftFailed(failedCode, failedMsg);
				}
			}

			@Override
			protected MultiSendGiftsResponseEntity onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				final int userId = singer.getUserId();
				final MultiSendGiftsResponseEntity multiSendGiftsResponseEntity = new MultiSendGiftsResponseEntity(userId, jsonObject);
				final String modelTaskId = multiSendGiftsResponseEntity.getTaskId();
				final RoomSendGiftObservable mSendGiftObservable = RoomModel.this.mSendGiftObservable;
				if (null == mSendGiftObservable) {
					return multiSendGiftsResponseEntity;
				}
				mSendGiftObservable.syncGiftsLastHitsAndOfferOwnRewards(modelTaskId, multiSendGiftsResponseEntity);
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					final RoomStatisticsModule roomStatisticsModule = mRoomManager.getRoomStatisticsModule();
					// 统计送礼人获取的积分
					roomStatisticsModule.addSentGiftsProvidedInterval(userId, modelTaskId, multiSendGiftsResponseEntity.getIntegral());
					// 统计送礼人获取的送礼积分
					roomStatisticsModule.addSentGiftsProvidedInterval2(userId, modelTaskId, multiSendGiftsResponseEntity.getSendGiftIntegral());
					mRoomManager.modifyMultiSendGiftMessage(multiSendGiftsResponseEntity);
				}
				return multiSendGiftsResponseEntity;
			}
		}).interfaceName("/api/room/multi/gifts")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("sendTime", String.valueOf(sendTime))
				.param("taskId", taskId)
				.param("users", users.toString())
				.param("gifts", gifts.toString())
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/**
	 * 更新礼物轨迹。
	 *
	 * @param sendGiftEntity
	 */
	@Override
	public void requestUpdateGiftAutoSendTracks(RoomGiftSendCacheEntity sendGiftEntity) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Feeds the entry into the observable as the next value, which drives the insert or
			// update callbacks set in limiterRemoval.
			mSendGiftObservable.next(sendGiftEntity);
		}
	}

	/**
	 * 开始礼物自动赠送。
	 *
	 * @param trackIndex 轨迹索引
	 * @param trackCount 总共轨迹数
	 */
	@Override
	public void requestStartGiftAutoSend(int trackIndex, int trackCount) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Updates the track count for trackIndex. The observable then drives the auto-send
			// ticks.
			mSendGiftObservable.updateTrackCount(trackIndex, trackCount);
		}
	}

	/**
	 * 清理礼物轨迹。
	 */
	@Override
	public void requestClearGiftAutoSendTracks() {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Resets every track. The observable reports this through onClear, which posts
			// MSG_RECEIVED_AUTO_SEND_GIFT_CLEARED.
			mSendGiftObservable.reset();
		}
	}

	/**
	 * 停止并重置包括但不限于赠送礼物、主麦等表现为自动赠送的一切。
	 *
	 * @param currentMicTaskId
	 */
	@Override
	public void requestStopAndResetAnyGiftAutoSend(String currentMicTaskId) {
		// Stops all tracks before the task id changes, so the stopped tracks still belong to the
		// previous mic.
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.stopTracks();
			mSendGiftObservable.setCurrentMicTaskId(currentMicTaskId);
		}
	}

	/**
	 * 更新礼物赠送逻辑队里的主麦信息。
	 *
	 * @param singer 主麦用户信息
	 */
	@Override
	public void requestChangeGiftLeadMic(MicQueueUserEntity singer) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Later local gift messages take their lead mic from entries cached after this change.
			mSendGiftObservable.setLeadMicUserInfo(singer);
		}
	}

	/**
	 * 更新礼物赠送逻辑队列的合唱麦信息
	 *
	 * @param sectionEntity 歌曲用户信息
	 */
	@Override
	public void requestChangeDuetDeputyMic(CurrentDuetDeputyUserEntity sectionEntity) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			mSendGiftObservable.setDuetUserInfo(sectionEntity);
		}
	}

	/**
	 * 完成所有自动赠送礼物的清理操作。
	 */
	@Override
	public void requestCompleteAnyGiftAutoSend() {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Completes the observable's pending sends. The observable defines what remains after
			// this.
			mSendGiftObservable.complete();
		}
	}

	/**
	 * 停止礼物自动送礼。
	 *
	 * @param index 礼物所在位置
	 */
	@Override
	public void requestStopGiftAutoSend(int index) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Stops only the track at index, leaving the others running.
			mSendGiftObservable.stopTrack(index);
		}
	}

	@Override
	public void requestChangeGiftAutoSendInterval(long intervalTime) {
		final RoomSendGiftObservable<String> mSendGiftObservable = this.mSendGiftObservable;
		if (null != mSendGiftObservable) {
			// Changes the interval used for later auto-send ticks.
			// provideCurrentAutoSendGiftInterval reads it back.
			mSendGiftObservable.changeUpdateInterval(intervalTime);
		}
	}

	/**
	 * 获取礼物数据。
	 *
	 * @param context
	 */
	@Override
	public void requestGifts(Context context, boolean isForce) {
		// Creates the panel manager on first use and passes isForce through. Only success is
		// reported, with the gift list.
		if (null == mGiftPanelManager) {
			mGiftPanelManager = new GiftsPanelManager();
		}
		mGiftPanelManager.provideGifts(context, isForce, new GiftsPanelManager.GiftsCallback() {
			@Override
			public void onReceivedGifts(List<ImagePresentEntity> gifts) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftsSucceed(gifts);
				}
			}
		});
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param startShowingTime {@inheritDoc}
	 * @param showingInterval  {@inheritDoc}
	 */
	@Override
	public void requestGiftWeekRanking(Context context, final long startShowingTime, final long showingInterval) {
		if (null == context) {
			return;
		}
		// onParseData hands the rankings array to the manager as a week-ranking message before the
		// subscriber sees it. A missing array becomes null. startShowingTime and showingInterval
		// are not sent; they are only echoed back.
		final String roomId = provideRoomCurrentId();
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<JSONArray>() {
			@Override
			protected void onRequestSuccess(JSONArray data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftWeekRankingSucceed(data, startShowingTime, showingInterval);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGiftWeekRankingFailed(failedCode, failedMsg, startShowingTime, showingInterval);
				}
			}

			@Override
			protected JSONArray onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				final JSONArray data = jsonObject.optJSONArray("rankings");
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					mRoomManager.modifyRoomWeekRankingMessage(data);
				}
				return data;
			}
		}).interfaceName("/api/room/week/ranking")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", roomId)
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param currentRoomType  {@inheritDoc}
	 * @param treasureId       {@inheritDoc}
	 * @param treasureType     {@inheritDoc}
	 * @param treasureBoxCoorX {@inheritDoc}
	 * @param treasureBoxCoorY {@inheritDoc}
	 * @param iTrajectoryType  {@inheritDoc}
	 * @param margin           {@inheritDoc}
	 * @param velocity         {@inheritDoc}
	 * @param moveValue        {@inheritDoc}
	 */
	@Override
	public void requestCheckCurrentTreasureBox(Context context, String currentRoomType, final String treasureId, final String treasureType,
	                                           final int treasureBoxCoorX, final int treasureBoxCoorY, final int iTrajectoryType, final int margin,
	                                           PointF velocity, long moveValue) {
		// Velocity, move value and USB status are added only when velocity is non-null. If reading
		// the USB status fails, the error is reported through LogApi and the request still goes
		// out without that key. Only success is handled, and toasts are on.
		if (null == context) {
			return;
		}
		// Capacity 10 is above the most keys either treasure request adds.
		final HashMap<String, String> paramMap = new HashMap<>(10);
		paramMap.put("roomType", currentRoomType);
		paramMap.put("treasureId", treasureId);
		paramMap.put("roomId", provideRoomCurrentId());
		if (null != velocity) {
			paramMap.put("px", String.valueOf(velocity.x));
			paramMap.put("py", String.valueOf(velocity.y));
			paramMap.put("mv", String.valueOf(moveValue));
			try {
				paramMap.put("bu", String.valueOf(DeviceConfig.usbStatus(context)));
			} catch (Exception e) {
				LogApi.ins().report(e);
			}
		}
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
			@Override
			protected void onRequestSuccess(Object data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestCheckCurrentTreasureBoxSucceed(treasureId, treasureType, treasureBoxCoorX, treasureBoxCoorY, iTrajectoryType, margin);
				}
			}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.PATCH)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.paramAll(paramMap)
				.isShowToast(true)
				.buildOwn()
				.enqueue();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param context          {@inheritDoc}
	 * @param currentRoomType  {@inheritDoc}
	 * @param hasDoneCaptcha   {@inheritDoc}
	 * @param treasureId       {@inheritDoc}
	 * @param treasureType     {@inheritDoc}
	 * @param treasureBoxCoorX {@inheritDoc}
	 * @param treasureBoxCoorY {@inheritDoc}
	 * @param trajectoryType   {@inheritDoc}
	 * @param flyDuration      {@inheritDoc}
	 * @param velocity         {@inheritDoc}
	 * @param moveValue        {@inheritDoc}
	 */
	@Override
	public void requestGetCurrentTreasureBox(Context context, String currentRoomType, final boolean hasDoneCaptcha, final String treasureId,
	                                         final String treasureType, final int treasureBoxCoorX, final int treasureBoxCoorY, final int trajectoryType,
	                                         final int flyDuration, PointF velocity, long moveValue) {
		// isValidation is '1' after a captcha. On success, onParseData first marks the treasure as
		// taken in the manager. Failure codes 110037 and 110038 also mark it taken. Only 110037
		// goes to the no-more callback; every other code, including 110038, goes to the general
		// failure callback.
		if (null == context) {
			return;
		}
		final HashMap<String, String> paramMap = new HashMap<>(10);
		paramMap.put("roomType", currentRoomType);
		paramMap.put("treasureId", treasureId);
		paramMap.put("roomId", provideRoomCurrentId());
		paramMap.put("isValidation", hasDoneCaptcha ? "1" : "0");
		if (null != velocity) {
			paramMap.put("px", String.valueOf(velocity.x));
			paramMap.put("py", String.valueOf(velocity.y));
			paramMap.put("mv", String.valueOf(moveValue));
			try {
				paramMap.put("bu", String.valueOf(DeviceConfig.usbStatus(context)));
			} catch (Exception e) {
				LogApi.ins().report(e);
			}
		}
		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GetTreasureBoxResponseEntity>() {
			@Override
			protected void onRequestSuccess(GetTreasureBoxResponseEntity data) {
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					mSubscriber.onRequestGetCurrentTreasureBoxSucceed(data.getReceiveKdNum(), data.getUser(), data.getContent(), treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration);
				}
			}

			@Override
			protected void onRequestFailed(int failedCode, String failedMsg) {
				final RoomManager mRoomManager;
				if (110037 == failedCode || 110038 == failedCode) {
					if (null != (mRoomManager = RoomModel.this.mRoomManager)) {
						mRoomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
					}
				}
				final IModelSubscriber mSubscriber = RoomModel.this.mSubscriber;
				if (null != mSubscriber) {
					if (110037 == failedCode) {
						mSubscriber.onRequestGetCurrentTreasureBoxFailedByNoMore(treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration);
					} else {
						mSubscriber.onRequestGetCurrentTreasureBoxFailed(hasDoneCaptcha, treasureId, treasureType, treasureBoxCoorX, treasureBoxCoorY, trajectoryType, flyDuration, failedCode, failedMsg);
					}
				}
			}

			@Override
			protected GetTreasureBoxResponseEntity onParseData(JSONObject jsonObject) {
				if (null == jsonObject) {
					return null;
				}
				final RoomManager mRoomManager = RoomModel.this.mRoomManager;
				if (null != mRoomManager) {
					mRoomManager.getTreasureBoxManager().processTreasureBoxGetted(treasureId);
				}
				return new GetTreasureBoxResponseEntity(jsonObject);
			}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.POST)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.paramAll(paramMap)
				.isShowToast(false)
				.buildOwn()
				.enqueue();
	}

	/*-----------------------------------------  方法End  ----------------------------------------*/



	/** 主动向服务器请求宝箱状态同步 */
	@Override
	public void requestSyncServerTreasureBoxStatus(Context context, boolean isMismatchScene) {
		// A response that fails assertSelfNonNull is discarded without syncing. A valid one syncs
		// treasure, count and version into the manager. isMismatchScene adds isStateMismatched=1.
		// The success and failure callbacks do nothing.
		if(context == null) return;

		String roomId = provideRoomCurrentId();
		String newRoomType = provideCurrentRoomType().getNewType();
		OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<QueryTreasureBoxResponseEntity>() {
			@Override
			protected QueryTreasureBoxResponseEntity onParseData(JSONObject data) {
				if(data != null){
					QueryTreasureBoxResponseEntity entity = new QueryTreasureBoxResponseEntity(data);
					if(entity.assertSelfNonNull()){
						RoomManager roomManager = RoomModel.this.mRoomManager;
						if(roomManager != null) roomManager.getTreasureBoxManager().syncServerTreasureBoxStatus(entity.getTreasure(), entity.getTreasureNum(), entity.getTreasureVersion());
						return entity;
					}
				}
				return null;
			}

			@Override
			protected void onRequestSuccess(QueryTreasureBoxResponseEntity data) {}

			@Override
			protected void onRequestFailed(int statusCode, String statusMsg) {}
		}).interfaceName("/api/room/treasure")
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", roomId)
				.param("roomType", newRoomType);
		if(isMismatchScene) builder.param("isStateMismatched", "1");
		builder.isShowToast(false).buildOwn().enqueue();
	}

	/** 无感关注唱友 */
	@Override
	public void requestAppendAttentionsSilence(Context context, final BaseUserEntity userEntity) {
		// A silent follow with the room source. Success reports the relationship from the
		// response.
		new FriendsData(context).addAttentionSilence(userEntity, FollowConfig.FollowSource.ROOM_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestSilenceFollowSingerSucceed(userEntity, data.getRelationShip());
			}

			@Override
			public void onFail(int errorCode,String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestSilenceFollowSingerFailed(errorCode, errorMsg);
			}
		});
	}

	/** 关注当前演唱者 */
	@Override
	public void requestFollowSinger(Context context, final BaseUserEntity userEntity) {
		// Uses the mic-follow source. Success reports only the user, not the relationship.
		new FriendsData(context).addAttention(userEntity, FollowConfig.FollowSource.ROOM_MIC_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowSingerSucceed(userEntity);
			}

			@Override
			public void onFail(int errorCode,String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowSingerFailed(errorCode, errorMsg);
			}
		});
	}

	/** 关注在线用户 */
	@Override
	public void requestFollowUser(Context context, final BaseUserEntity follow){
		// Only success is reported, as a status change to true. Failures are not passed on.
		new FriendsData(context).addAttention(follow, FollowConfig.FollowSource.ROOM_FOLLOW.getSource(), new FriendsData.AttentionListener(){
			@Override
			public void onSuccess(FollowResponseOfPostEntity data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowUserStatusChanged(follow, true);
			}
		});
	}

	/** 取消关注在线用户*/
	@Override
	public void requestCancelFollowUser(Context context, final BaseUserEntity userEntity) {
		// Only success is reported, as a status change to false. The returned relationship value
		// is not used.
		new FriendsData(context).cancelAttention(userEntity, new FriendsData.CancelAttentionListener(){
			@Override
			public void onSuccess(int relationShip) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestFollowUserStatusChanged(userEntity, false);
			}
		});
	}

	/** 获取用户间关系 */
	@Override
	public void requestUserAttentions(Context context, final int userId) {
		// Skips a null context and non-positive user ids. relationShip is read with optInt, so a
		// missing field reports 0. Failures are ignored.
		if(context !=null&&userId>0){
			new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Integer>() {
				@Override
				protected void onRequestSuccess(Integer data) {
					IModelSubscriber subscriber = mSubscriber;
					if (subscriber != null) subscriber.onRequestUserAttentionsSucceed(userId, data);
				}

				@Override
				protected Integer onParseData(JSONObject data) {return data != null? data.optInt("relationShip"):null;}

				@Override
				protected void onRequestFailed(int statusCode, String statusMsg) {}
			}).interfaceName("/api/user/relationship")
					.httpMethodEnum(HttpMethodEnum.GET)
					.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
					.param("targetUserId", String.valueOf(userId))
					.isShowToast(false)
					.buildOwn().enqueue();
		}
	}

	/** 直接加入座位 */
	@Override
	public void requestJoinVoiceSeats(Context context, final int joinType, final String ticketId) {
		// Both callbacks echo back joinType and ticketId so the subscriber can match the answer to
		// its request.
		if(context == null) return;

		new VoiceSeatsData(context)
				.setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter(){
					@Override
					public void onRequestJoininSeatsSucceed(VoiceSeatsUserEntity data) {
						IModelSubscriber subscriber = mSubscriber;
						if (subscriber != null) subscriber.onRequestJoinVoiceSeatsSucceed(joinType, ticketId, data);
					}

					@Override
					public void onRequestJoininSeatsFailed(int errCode, String errMsg) {
						IModelSubscriber subscriber = mSubscriber;
						if (subscriber != null) subscriber.onRequestJoinVoiceSeatsFailed(joinType, ticketId, errCode, errMsg);
					}
				})
				.requestJoininVoiceSeatSilence(provideRoomCurrentId(), joinType, ticketId);
	}

	@Override
	public void requestLeaveVoiceSeats(Context context, VoiceSeatsUserEntity userEntity, VoiceSeatsLeaveMessage.LeaveReasonEnum leaveReason) {
		if(context == null) return;

		// A null leaveReason sends a null code. No callback is registered.
		new VoiceSeatsData(context).requestLeaveVoiceSeat(provideRoomCurrentId(), userEntity, leaveReason == null? null: leaveReason.getCode());
	}

	@Override
	public void requestNewInteractAddresses(Context context, final VoiceSeatsUserEntity userEntity, final int reason) {
		// Queries the seat by userEntity's seat id. Both callbacks return the reason given here.
		if(context == null || userEntity == null) return;

		new VoiceSeatsData(context).setOperateCallback(new VoiceSeatsData.OperateCallbackAdapter(){
					@Override
					public void onQueryVoiceSeatsSucceed(String roomId, String seatsId, VoiceSeatInformationEntity data) {
						IModelSubscriber subscriber = RoomModel.this.mSubscriber;
						if(subscriber != null) subscriber.onRequestNewInteractAddressSucceed(reason, userEntity, roomId, data);
					}

					@Override
					public void onQueryVoiceSeatsFailed(String roomId, String seatsId, int errCode, String errMsg) {
						IModelSubscriber subscriber = RoomModel.this.mSubscriber;
						if(subscriber != null) subscriber.onRequestNewInteractAddressFailed(reason, userEntity, roomId, errCode, errMsg);
					}
				}).queryVoiceSeatInformation(provideRoomCurrentId(), userEntity.getSeatId());
	}

	/** 通知服务器加入语音座位失败 */
	@Override
	public void notifyServerJoinVoiceSeatsFailed(Context context, int oldSeatsId, int failReason, String belongTicketId) {
		if(context == null) return;

		// Fire-and-forget. The arguments are reordered to the data layer's order, with the ticket
		// id before the reason.
		new VoiceSeatsData(context).notifyServerJoinFailed(provideRoomCurrentId(), oldSeatsId, belongTicketId, failReason);
	}

	/** 添加演唱队列 */
	@Override
	public void requestAppendMicSequence(Context context, AccompanyInfo accompanyInfo, MicDuetParamEntity paramEntity) {
		// onFail returns the subscriber's answer, and false when there is no subscriber. The
		// manager decides what that answer changes.
		final RoomManager roomManager = mRoomManager;
		if(roomManager == null || context == null) return;

		roomManager.requestMicSequence(context, accompanyInfo, paramEntity, new RoomManager.IMicSequenceListener(){
			@Override
			public void onSuccess(boolean isMostCountMode, RoomConfig.RoomSingCountMode roomSingCountMode) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestAppendMicSequenceSucceed(isMostCountMode);
			}

			@Override
			public boolean onFail(int statusCode, String statusMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				return subscriber != null && subscriber.onRequestAppendMicSequenceFailed(statusCode, statusMsg);
			}
		});
	}

	/** 从演唱队列删除当前演唱者 */
	@Override
	public void requestRemoveCurrentAnchor(final Context context, final MicQueueUserEntity userEntity, final MicSequenceData.MoveReasonEnum reasonEnum, boolean isCompereSelf) {
		// When a compere removes their own song and the statistics know whether the last odd
		// section finished, hasFinishedDuet '1' or '0' is added. Compere duration is recorded
		// before the stop request. On success the leave tuning notice is sent only when
		// isCompereSelf is true, and only if a join notice with the same task id was posted.
		final RoomManager roomManager = mRoomManager;
		if(context == null || userEntity == null || roomManager == null || reasonEnum == null) return;

		HashMap<String, String> params = roomManager.getCurrentSingParams(context);
		if(isCompereSelf){
			Boolean hasFinishedOne = roomManager.getRoomStatisticsModule().lastOddSectionFinished();
			if(hasFinishedOne != null){
				if(params == null) params = new HashMap<>();
				params.put("hasFinishedDuet", hasFinishedOne? "1" : "0");
			}
		}

		final boolean isCurrentUserSelf = isCompereSelf;
		roomManager.statisticsCompereUsedDurationByAnchorRemoved(userEntity.getTaskId(), true);
		// The completed flag passed to stopSing is true only for APP_SING_COMPLETED.
		new MicSequenceData().stopSing(context, provideRoomCurrentId(), userEntity.getTaskId(), reasonEnum == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED, reasonEnum, params, new MicSequenceData.ISingListener(){
			@Override
			public void onSuccess(String data) {
				if (isCurrentUserSelf)
					notifyServerLeaveMicTuneParams(context, true, userEntity.getTaskId(), null, reasonEnum.getReason());

				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestRemoveCurrentMicSequenceSucceed(userEntity, reasonEnum);
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onRequestRemoveCurrentMicSequenceFailed(errorCode, errorMsg, userEntity, reasonEnum);
			}
		});
	}

	@Override
	public void silenceRequestRemoveAnchorByStreamErrorAgain(Context context, final String taskId) {
		// Retries the anchor removal with hasFinishedSong '2' and the push-stream-exception
		// reason. Only success is reported.
		if(context == null) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
			@Override
			protected void onRequestSuccess(Object data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed();
			}
		}).interfaceName("/api/room/singers")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("hasFinishedSong", "2")
				.param("info", MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION.getReason())
				.isShowToast(false)
				.buildOwn().enqueue();
	}

	@Override
	public void silenceRequestRemoveDeputyByStreamErrorAgain(Context context, final String taskId, final String duetId) {
		// All three arguments are required. The deputy is removed with the RTC-intercepted reason
		// and only success is reported.
		if(context == null || taskId == null || duetId == null) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback(){
			@Override
			protected void onRequestSuccess(Object data) {
				IModelSubscriber subscriber = RoomModel.this.mSubscriber;
				if(subscriber != null) subscriber.onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed();
			}
		}).interfaceName("/api/room/duet/sing")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("duetId", duetId)
				.param("reason", MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED.getReason())
				.buildOwn().enqueue();
	}
	
	@Override
	public void requestRemoveResidualMicSequence(Context context, String taskId) {
		// Same endpoint as the anchor retry, but with the re-enter-room reason and no callbacks.
		if(context == null || TextUtils.isEmpty(taskId)) return;

		new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
				.interfaceName("/api/room/singers")
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("roomId", provideRoomCurrentId())
				.param("taskId", taskId)
				.param("hasFinishedSong", "2")
				.param("info", MicSequenceData.MoveReasonEnum.APP_REENTER_ROOM.getReason())
				.isShowToast(false)
				.buildOwn().enqueue();
	}

	/** 获取演唱中的动态歌词：本地存在则直接解析，否则先下载 */
	@Override
	public void requestSingingLyric(final RoomConfig.SingModeEnum currentReqMode, AccompanyEntity accompanyInfo) {
		// Uses the local lyric file if it exists. Otherwise it downloads a network URL through the
		// shared LyricDownload instance and parses the result. The singer is taken when this is
		// called, so the callbacks report the singer at request time. A non-network URL fails at
		// once with true as the first argument; a download failure uses false.
		final AccompanyEntity accompany = accompanyInfo;
		if(accompany == null || currentReqMode == null) return;

		RoomManager roomManager = mRoomManager;
		if(roomManager == null) return;

		final MicQueueUserEntity currentSinger = roomManager.getMembersAndMicSequenceManager().getFirstMicSequence();
		if(currentSinger == null) return;

		final String accompanyName = accompany.convertAccompanyName();
		String lyricPath = accompany.getLyricLocalPath();
		// getLyricLocalPath must return a path, because the File constructor throws on null.
		if(new File(lyricPath).exists()){
			parseLyric(accompanyName, lyricPath, currentSinger, currentReqMode);
		}else{
			String lyricUrl = accompany.getLyricUrl();
			if(URLUtil.isNetworkUrl(lyricUrl)){
				LyricDownload downloader = LyricDownload.getInstance();
				// LyricDownload has one listener slot. Each callback clears it after firing, so a
				// later download does not call back into this request. A new request made before
				// this download ends replaces the listener.
				downloader.setOnLyricDownloadListener(new ILyricDownloadListener(){
					@Override
					public void onLyricDownloadSuccess(String path) {
						LyricDownload.getInstance().setOnLyricDownloadListener(null);
						parseLyric(accompanyName, path, currentSinger, currentReqMode);
					}

					@Override
					public void onLyricDownloadFail() {
						LyricDownload.getInstance().setOnLyricDownloadListener(null);
						IModelSubscriber subscriber = mSubscriber;
						if(subscriber != null) subscriber.onRequestSingingLyricFailed(false, accompanyName, -1, "Download Lyric Failed", currentSinger, currentReqMode);
					}
				});
				downloader.download(lyricUrl);
			}else{
				IModelSubscriber subscriber = mSubscriber;
				if(subscriber != null) subscriber.onRequestSingingLyricFailed(true, accompanyName, -1, "Online Lyric Url Error", currentSinger, currentReqMode);
			}
		}
	}

	@Override
	public void requestStaticLyric(final String taskId, final AccompanyInfo accompany) {
		// Only locally imported accompaniments are handled. Any other accompaniment returns
		// without a callback.
		if(accompany == null || !accompany.isLocalImport()) return;
		
		// 在后台线程解析本地导入伴奏的静态歌词，再回到主线程通知订阅者
		ITaskHandler txtTaskHandler = new ITaskHandler(){
			@Override
			public void handler(Task task, int taskCode, Object...args) {
				NewLyricInfo lyric = null;
				// Parse errors are swallowed, and a null or sentence-less result ends the task
				// without telling the subscriber.
				try { lyric = NewLyricParse.getInstance().parseStaticLyric(accompany.getLocKsc()); }catch(Exception e){}
				if(lyric == null) return;
				
				ArrayList<NewLrcSentence> sentences = lyric.getSentences();
				if(sentences.size() == 0) return;
				
				StringBuilder lyricBuilder = new StringBuilder();
				// Joins the sentence texts with newlines and skips null sentences. hasNext decides
				// whether a separator follows.
				for(Iterator<NewLrcSentence> iterator = sentences.iterator(); iterator.hasNext();){
					NewLrcSentence sentence = iterator.next();
					if(sentence != null){
						lyricBuilder.append(sentence.getContent());
						if(iterator.hasNext()) lyricBuilder.append("\n");
					}
				}
				
				final NewLyricInfo finalLyric = lyric;
				final String lyricText = lyricBuilder.toString();
				// The subscriber is checked on the background thread and again on the handler
				// thread, since it may be cleared in between.
				if(mSubscriber != null){
					RoomAbsHandlerModel.InnerHandler handler = mHandler;
					if(handler != null)
						handler.post(new Runnable(){
							@Override
							public void run() {
								IModelSubscriber subscriber = mSubscriber;
								if(subscriber != null) subscriber.onRequestStaticLyricSucceed(taskId, finalLyric, lyricText);
							}
						});
				}
			}
		};
		Task txtTask = new Task(-1, txtTaskHandler);
		txtTask.postToBackground();
	}

    @Override
    public void requestSyncServerMicSequence(Context context) {
        // The response is parsed and pushed into the manager inside onParseData. Only failure is
        // reported to the subscriber.
        String roomId = provideRoomCurrentId();
        if (null == context || TextUtils.isEmpty(roomId)) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                MicQueueWithSingerResponseEntity result = new MicQueueWithSingerResponseEntity(jsonObject);
                RoomManager manager = mRoomManager;
                if (null != manager) manager.syncServerData(result);
                return result;
            }

            @Override
            protected void onRequestFailed(int i, String s) {
                RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
                if (null == subscriber) return;
                subscriber.onRequestSyncServerMicSequenceFailed(i, s);
            }
        })
                .interfaceName("/api/room/micqueue/current")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSyncServerMemberList(Context context) {
        String roomId = provideRoomCurrentId();
        if (null == context || TextUtils.isEmpty(roomId)) return;
        // offset 0 asks for the first page. The manager receives both the members and the total
        // member count.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                return null == jsonObject ? null : new MembersListEntity(jsonObject);
            }

            @Override
            protected void onRequestSuccess(MembersListEntity membersListEntity) {
                RoomManager manager = mRoomManager;
                if (null != manager)
                    manager.syncMembersList(membersListEntity.getMembers(), membersListEntity.getMemberNum());
            }

            @Override
            protected void onRequestFailed(int i, String s) {
            }
        })
                .interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId).param("offset", "0")
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSyncUserKdNum(Context context) {
        if (null == context) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Long>() {

            // getLong throws when kdNum is missing. The stored value is then left untouched and
            // null is returned.
            @Override
            protected Long onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                Long kdNum = null;
                try {
                    long kd = jsonObject.getLong("kdNum");
                    BaseUserConfig.ins().setKdNum(kd);
                    kdNum = kd;
                } catch (JSONException e) {}
                return kdNum;
            }

            @Override
            protected void onRequestSuccess(Long aLong) {
                RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
                if (null == subscriber) return;
                subscriber.onReceivedKdNumChanged();
            }

            @Override
            protected void onRequestFailed(int i, String s) {

            }
        })
                .interfaceName("/api/user/counter")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestPreparedStream(int micIndex, boolean duetChanged, StreamConfigEntity info) {
        InnerHandler handler = mHandler;
        // Message MSG_PULL_STREAM_PROGRESS_CHANGED is dropped before a new stream is prepared. The pull counters are cleared so
        // a pending check from the previous stream cannot act on the new one.
        if (null != handler) handler.removeMessages(MSG_PULL_STREAM_PROGRESS_CHANGED);
        clearCurrentPullStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager) manager.prepareSing(micIndex, duetChanged, info);
    }

    @Override
    public void requestPushStream(MicQueueUserEntity singer,
                                  AccompanyInfo accompanyInfo, boolean duetChanged, boolean stopPull, String mMicOrderId) {
        // Checks sing permission at once, then waits 2800 ms before starting. The delayed run
        // starts only if the first mic entry still has this singer's task id, so a singer change
        // during the wait cancels it. MSG_STREAM_STATUS_CHANGED with 5 and 1 goes out immediately,
        // before the delayed start.
        InnerHandler handler = mHandler;
        if (null == handler) return;
        RoomManager manager = mRoomManager;
        if (null != manager) manager.checkSingPermission(singer, stopPull);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MicQueueUserEntity userEntity = provideMicSequenceCurrentFirst();
                if (null == userEntity || !TextUtils.equals(userEntity.getTaskId(), singer.getTaskId())) return;
                // Dropping the old params here makes the push getters return 0 until onSingStart
                // creates new ones for this singer.
                clearCurrentPushStreamNums();
                RoomManager roomManager = mRoomManager;
                if (null != roomManager)
                    roomManager.startSing(singer, accompanyInfo, duetChanged, stopPull, mMicOrderId);
            }
        }, 2800L);
        handler.sendMessage(Message.obtain(handler, MSG_STREAM_STATUS_CHANGED, 5, 1));
    }

    @Override
    public void requestPushDuetDeputyStream(int duetRole, MicQueueUserEntity singer,
                                            CurrentDuetDeputyUserEntity duetDeputy, AccompanyInfo accompany) {
        // Clears the previous deputy params before the manager starts, so stale progress is not
        // reported.
        clearCurrentPushDuetDeputyStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager)
            manager.startDuetDeputySing(duetRole, singer, duetDeputy, accompany);
    }

    @Override
    public void requestUpdateDuetDeputyStream(MicQueueUserEntity singer, CurrentDuetDeputyUserEntity duetDeputy) {
        RoomManager manager = mRoomManager;
        // Updates the duet stream for the given pair. Nothing local is cleared.
        if (null != manager) manager.updateDuetStream(singer, duetDeputy);
    }

    @Override
    public void requestSwitchCompereBGM(AccompanyInfo nextCompere) {
        RoomManager manager = mRoomManager;
        // The compere methods below pass their arguments to the manager, which reports back
        // through onSingCompereFinish and onSingMixMusicFinish.
        if (null != manager) manager.compereStart(nextCompere);
    }

    @Override
    public void requestStopCompereBGM(AccompanyInfo lastCompere) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.compereStop(lastCompere);
    }

    @Override
    public void requestPauseCompereBGM() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.comperePause();
    }

    @Override
    public void requestResumeCompereBGM() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.compereResume();
    }

    @Override
    public void requestPlayCompereBGS(CompereBGSEntity bgs) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.playMixMusic(bgs);
    }

    @Override
    public void requestStopPushStream(StreamConfigEntity info) {
        // Reports 5 and 4 to the subscriber directly, not through the handler, before asking the
        // manager to stop.
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber)
            subscriber.onReceivedStreamStatusChanged(5, 4);
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopSing(info);
    }

    @Override
    public void requestPullStream(boolean channel, int index, StreamConfigEntity info) {
        // Delegates with false, so the previous position is not treated as null.
        requestPullStream(channel, index, false, info);
    }

    @Override
    public void requestPullStream(boolean change, int currentRole, boolean mPreviousPositionNull, StreamConfigEntity stream) {
        InnerHandler handler = mHandler;
        if (null == handler) return;
        // As in the other pull paths, message MSG_PULL_STREAM_PROGRESS_CHANGED is removed and the pull counters reset before
        // playback starts. A changed stream uses startPlayAgain instead of startPlay.
        handler.removeMessages(MSG_PULL_STREAM_PROGRESS_CHANGED);
        clearCurrentPullStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager) {
            if (change) manager.startPlayAgain(currentRole, stream, mPreviousPositionNull);
            else manager.startPlay(currentRole, stream, mPreviousPositionNull);
        }
    }

    @Override
    public void requestStopPullStream(StreamConfigEntity info) {
        // Reports 18 and 4 directly, stops playback, drops pending pull progress, zeroes the
        // counters and clears notifyPullStreamFinishing.
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber)
            subscriber.onReceivedStreamStatusChanged(18, 4);
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopPlay();
        InnerHandler handler = mHandler;
        if (null != handler) handler.removeMessages(MSG_PULL_STREAM_PROGRESS_CHANGED);
        clearCurrentPullStreamNums();
        notifyPullStreamFinishing = false;
    }

    @Override
    public void requestStopPullStreamByConnectFailed() {
        // Unlike requestStopPullStream, this leaves the subscriber, pending messages and the
        // finishing flag alone.
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopPlay();
        clearCurrentPullStreamNums();
    }

    @Override
    public void requestPushInteractStream(boolean mute, VoiceSeatsUserEntity singer, int minVolume, StreamConfigEntity info) {
        RoomManager manager = mRoomManager;
        // The mute argument is not passed on. The manager gets the singer, minVolume and stream
        // config.
        if (null != manager) manager.startInteract(singer, minVolume, info);
    }

    @Override
    public void requestStopPushInteractStream() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopInteract();
    }

    @Override
    public void requestPullInteractStreamByInitRoom(boolean mic) {
        // Used when entering a room, with no stream config.
        requestPullInteractStream(mic, null);
    }

    @Override
    public void requestPullInteractStream(boolean mic, StreamConfigEntity stream) {
        RoomManager manager = mRoomManager;
        // Plays with role 0 and passes mic in the position the other pull path uses for
        // previous-position-null.
        if (null != manager) manager.startPlay(0, stream, mic);
    }

    @Override
    public void requestChangeStreamMode2PullInteract(int formerMode, StreamConfigEntity stream) {
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber) subscriber.onReceivedStreamStatusChanged(formerMode, 4);
        // Only modes 5 and 18 need cleanup. Leaving push mode (5) starts interact playback,
        // cancels message MSG_PUSH_STREAM_PROGRESS_CHANGED and resets the push counters. Leaving pull mode (18) cancels message
        // MSG_PULL_STREAM_PROGRESS_CHANGED, resets the pull counters and clears the finishing flag. The subscriber is told about
        // the change for every mode.
        if (5 == formerMode) {
            RoomManager manager = mRoomManager;
            if (null != manager) manager.startPlay(0, stream, false);
            InnerHandler handler = mHandler;
            if (null != handler) handler.removeMessages(MSG_PUSH_STREAM_PROGRESS_CHANGED);
            clearCurrentPushStreamNums();
        } else if (18 == formerMode) {
            InnerHandler handler = mHandler;
            if (null != handler) handler.removeMessages(MSG_PULL_STREAM_PROGRESS_CHANGED);
            clearCurrentPullStreamNums();
            notifyPullStreamFinishing = false;
        }
    }

    @Override
    public void requestStopPullInteractStream() {
        RoomManager manager = mRoomManager;
        // Stops all playback through the same manager call used for the singing pull.
        if (null != manager) manager.stopPlay();
    }

    @Override
    public void requestChangeInteractAudioTaskId(int taskId) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.changeInteractAudioTaskId(taskId);
    }

    @Override
    public void openVoiceSeatSpeak() {
        RoomManager manager = mRoomManager;
        // Opens the interact mic on the manager. The seat state is not changed here.
        if (null != manager) manager.openInteractMic();
    }

    @Override
    public void closeVoiceSeatSpeak() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.closeInteractMic();
    }

    @Override
    public void requestChangeAnchorUrl(String lineOneUrl, String lineTwoUrl, String lineThreeUrl) {
        RoomManager manager = mRoomManager;
        // The three line urls go to the manager in order.
        if (null != manager) manager.changeSingPushUrl(lineOneUrl, lineTwoUrl, lineThreeUrl);
    }

    @Override
    public void requestChangeInteractUrl(String lineOneUrl, String lineTwoUrl, String lineThreeUrl) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.changeInteractPushUrl(lineOneUrl, lineTwoUrl, lineThreeUrl);
    }

    @Override
    public void requestChangePullUrl(String pullUrl) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.changePullUrl(pullUrl);
    }

    @Override
    public void requestNotifyServerNotRemindMic(final Context context, String taskId) {
        // Fire-and-forget confirmation with no toast. A null taskId is skipped.
        if (null == context || null == taskId) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/callback/im/singerchange/confirm")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", provideRoomCurrentId())
                .param("taskId", taskId)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestNotifyServerDuetChangeMessageReceived(Context context, String duetId, String oneDuetId, String twoDuetId) {
        // duetId is sent as taskId. oneDuetId and twoDuetId are sent as onDuetId and unDuetId only
        // when non-null.
        if (null == context) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/callback/im/duetchange/confirm")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", provideRoomCurrentId())
                .param("taskId", duetId);
        if (null != oneDuetId) builder.param("onDuetId", oneDuetId);
        if (null != twoDuetId) builder.param("unDuetId", twoDuetId);
        builder.isShowToast(false)
                .buildOwn().enqueue();
    }

    @Override
    public void requestSyncRoomConfigs(Context context) {
        if (null == context) return;
        //如果时间相距一个小时才更新一次，否则什么也不做
        long updateTime = HelperUtils.getHelperInstance().getNormalRoomConfigUpdateTime();
        long currentTime = TimeFormat.getServerTimeMillisByLocal();
        if (currentTime - updateTime <= 60*60*1000L) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomConfigResponseEntity>() {

            // All persistence happens here, before success fires. Notices, ping config, sticker
            // settings, recommend settings, gift integral ratio, collect hint limits, guide
            // counts, mute popup limits, import sources and stream format are written through
            // HelperUtils.
            @Override
            protected RoomConfigResponseEntity onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                RoomConfigResponseEntity result = new RoomConfigResponseEntity(jsonObject);

                JSONObject intoNotice = result.getIntoNoticeJson();
                HelperUtils.getHelperAppInstance().setNormalRoomIntoNotice(null == intoNotice ? "" : intoNotice.toString());
                HelperUtils.getHelperInstance().setNormalRoomConfigUpdateTime(currentTime);
                JSONObject pingConfig = result.getEnablePingJson();
                HelperUtils.getHelperAppInstance().setNormalRoomPingConfig(null == pingConfig ? "" : pingConfig.toString());
                HelperUtils.getHelperAppInstance()
                        .setNormalRoomStickerSendInterval(result.getSendInterval())
                        .setNormalRoomStickerSwitch(result.getChartletSwitch());
                HelperUtils.getHelperAppInstance().setNormalRoomIntoVipHint(result.getVipCenterUrl());

                PingConfigEntity entity = result.getEnablePing();
                // Only a config that passes assertSelfNonNull replaces the cached one. An
                // incomplete config keeps the previous value.
                if (entity.assertSelfNonNull()) mPingConfig = entity;
                //更新删除麦位原因
                MicQueueRemoveReasonsModule.checkVersionUpdate(result.getMicqueueRemoveReasonVersion());
                HelperUtils.getHelperAppInstance().setRecommendMicQueueProbability(result.getRecommendMicQueueProbability())
                        .setRecommendMicQueueCdTime(result.getRecommendMicQueueCdTime());
                HelperUtils.getHelperAppInstance().setActivityRequestDelayTimeMillis(result.getActivityRequestDelayTimeMillis());
                SendGiftIntegralEntity integralEntity = result.getSendGiftIntegralEntity();
                // Dividend and divisor are stored only as a pair from a complete entity, so one is
                // never updated without the other.
                if (null != integralEntity && integralEntity.assertSelfNonNull()) {
                    HelperUtils.getHelperInstance().setSendGiftIntegralDividend(integralEntity.getDividend());
                    HelperUtils.getHelperInstance().setSendGiftIntegralDivisor(integralEntity.getDivisor());
                }
                NormalRoomCollectConfigEntity collectEntity = result.getCollect();
                if (null != collectEntity) {
                    NormalRoomCollectConfigRemindEntity collectRemindEntity = collectEntity.getRemind();
                    if (null != collectRemindEntity) {
                        HelperUtils.getHelperAppInstance().setShowNormalRoomCollectHintSwitch(collectRemindEntity.isSwitchOn());
                        HelperUtils.getHelperAppInstance().setShowNormalRoomCollectHintDelaySeconds(collectRemindEntity.getInterval());
                        HelperUtils.getHelperAppInstance().setDailyShowNormalRoomCollectHintMaxCount(collectRemindEntity.getUserDailyMaxTimes());
                        HelperUtils.getHelperAppInstance().setEachShowNormalRoomCollectHintMaxCount(collectRemindEntity.getRoomDailyMaxTimes());
                    }
                }
                HelperUtils.getHelperAppInstance().setRoomSettingGuideCount(result.getLeftGuideCount());
                HelperUtils.getHelperAppInstance().setShowMutePopupTodayMaxCount(result.getVolumeReduceDailyDisplayCount());
                HelperUtils.getHelperAppInstance().setShowMutePopupTotalMaxCount(result.getVolumeReduceMaxDisplayCount());
                JSONArray beatImportSource =  result.getBeatImportSources();
                HelperUtils.getHelperAppInstance().setImportSource(null == beatImportSource ? "" : beatImportSource.toString());
                HelperUtils.getHelperAppInstance().setStreamFormat(result.getStreamFormat());
                HelperUtils.getHelperAppInstance().setMaxJoinTimesOfRecommendRoom(result.getMaxJoinTimesOfRecommendRoom());
                return result;
            }

            @Override
            protected void onRequestSuccess(RoomConfigResponseEntity entity) {
                RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
                if (null != subscriber) subscriber.onUpdateRoomConfigsSucceed();
            }

            @Override
            protected void onRequestFailed(int i, String s) {
            }
        })
                .interfaceName("/api/room/common/config")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //  Methods for\from super classes or interfaces.
    //--------------------------------------------------------------------------------------------------------------------------------------------
    //implements IModel's methods.

    @Override
    public void requestSyncCollectedAccompanies(@NonNull final Context context) {
        // Converts the beats array to ints with optInt, so a non-numeric entry becomes 0, and
        // hands the whole array to the manager. GENERIC_OBJECT is returned so the parse counts as
        // done.
        if (context == null) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(@Nullable final JSONObject data) {
                if (data == null) return null;
                final JSONArray beats = data.optJSONArray("beats");
                if (beats != null) {
                    final int length = beats.length();
                    final int[] idArray = new int[length];
                    for (int i = 0; i < length; ++i) {
                        idArray[i] = beats.optInt(i);
                    }
                    final RoomManager madeManager = mRoomManager;
                    if (madeManager != null) {
                        madeManager.getMembersAndMicSequenceManager().updateCollectedAccompanies(idArray);
                    }
                }
                return GENERIC_OBJECT;
            }
        })
                .interfaceName("/api/collect/beats/ids")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestCollectSong(@NonNull final Context context, final int beatId) {
        // If the beat is already collected, success is reported without a request and the
        // manager's list is left alone. Otherwise the request runs, and on success the id is
        // appended before the subscriber is told.
        if (AccompanyCollectManager.ins().isAccompanyCollected(beatId)) {
            if (mSubscriber != null) mSubscriber.onRequestCollectSongSucceed(beatId);

        } else {
            if (mCollectData == null) {
                mCollectData = new AccompanyCollectData();
            }
            mCollectData.requestCollectAccompany(context, beatId, "normal", new AccompanyCollectData.IRequestCollectAccompanyListener() {
                @Override
                public void onSuccess() {
                    final RoomManager madeManager = mRoomManager;
                    if (madeManager != null) {
                        madeManager.getMembersAndMicSequenceManager().appendCollectedAccompanyId(beatId);
                    }
                    if (mSubscriber != null) mSubscriber.onRequestCollectSongSucceed(beatId);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    if (mSubscriber != null) mSubscriber.onRequestCollectSongFailed(beatId, errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void requestAnchorInformation(@NonNull final Context context, @NonNull final String roomId, @NonNull final String taskIdDuringRequest, @NonNull final String duetIdDuringRequest) {
        // onParseData starts background preloading of dress resources for a response that passes
        // assertSelfNonNull. The task and duet ids are echoed back so the subscriber can match the
        // answer to the singer at request time.
        if (context == null || roomId == null) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AnchorInformationResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable final AnchorInformationResponseEntity anchorInformationResponseEntity) {
                if (mSubscriber != null)
                    mSubscriber.onRequestAnchorInformationSucceed(taskIdDuringRequest,
                            duetIdDuringRequest,
                            anchorInformationResponseEntity.isAnchorShowDressInfo(),
                            anchorInformationResponseEntity.getAnchorDressInfo(),
                            anchorInformationResponseEntity.isDeputyShowDressInfo(),
                            anchorInformationResponseEntity.getDeputyDressInfo());
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestAnchorInformationFailed(taskIdDuringRequest, duetIdDuringRequest, errorCode, errorMessage);
            }

            @Override
            protected AnchorInformationResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                final AnchorInformationResponseEntity entity = new AnchorInformationResponseEntity(response);
                if (entity.assertSelfNonNull()) {
                    final List<MemberPreloadDressInfo> preloadDressInfos = entity.getPreloadDressInfo();
                    if (preloadDressInfos != null) {
                        preloadDressInfo(context, preloadDressInfos);
                    }
                }
                return entity;
            }
        })
                .interfaceName("/api/room/anchor")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void preloadDressInfo(@NonNull final Context context, @NonNull List<MemberPreloadDressInfo> preloadDressInfo) {
        // The list is passed as the Task's argument and read back from parameters[0] on the
        // background thread. For each member, dress items are prepared, then in-mic and on-mic
        // effect animations are looked up by id. They are downloaded only when their url is a
        // network url.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, final int eventType, final Object[] parameters) {
                if (parameters == null || parameters.length < 1) return;
                if (parameters[0] instanceof List) {
                    final List<MemberPreloadDressInfo> newPreloadDressInfos = (List<MemberPreloadDressInfo>) parameters[0];
                    for (int i = 0; i < newPreloadDressInfos.size(); ++i) {
                        CosPlayMemoryDataExtManager.ins().prepareResource(context, newPreloadDressInfos.get(i).getItems());
                        final MemberPreloadEffectInfo effectInfo = newPreloadDressInfos.get(i).getEffects();
                        if (effectInfo != null) {
                            if (effectInfo.getInMicQueue() != null) {
                                final AnimInfo info = AnimDaoHelper.getAnimUrlById(context, effectInfo.getInMicQueue(), ResConfManager.Internal.Type.IN_MIC);
                                if (info != null) {
                                    final String url = info.getUrl();
                                    // A non-network in-mic url is not downloaded; the member's
                                    // on-mic effect below is still checked.
                                    // The id is turned into a string because the animation manager
                                    // keys resource files by string id.
                                    if (URLUtil.isNetworkUrl(url)) {
                                        new AnimationManagerV2(ResConfManager.Internal.Type.IN_MIC).getResourceFileById(String.valueOf(effectInfo.getInMicQueue()), url, null, "inMicQueue", "preload");
                                    }
                                }
                            }
                            if (effectInfo.getOnMicQueue() != null) {
                                final AnimInfo info = AnimDaoHelper.getAnimUrlById(context, effectInfo.getOnMicQueue(), ResConfManager.Internal.Type.ON_MIC);
                                if (info != null) {
                                    final String mp4Url = info.getUrl();
                                    if (URLUtil.isNetworkUrl(mp4Url)) {
                                        new AnimationManagerV2(ResConfManager.Internal.Type.ON_MIC).getResourceFileById(String.valueOf(effectInfo.getOnMicQueue()), mp4Url, null, "onMicQueue", "preload");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, preloadDressInfo).postToBackground();
    }

    @Override
    public void requestOpenRedPacket(@NonNull final Context context, final RedPacketEntity redPacket, final ReceiveRedPacketDialogResultReceiver resultReceiver) {
        final String roomId = provideRoomCurrentId();
        // Fails at once with code -1 and an empty message when the context, packet or room id is
        // missing, so the caller still gets a callback.
        if (context == null || redPacket == null || roomId.length() == 0) {
            if (mSubscriber != null)
                mSubscriber.onRequestOpenRedPacketFailed(redPacket, resultReceiver, -1, "");
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RedPacketResultResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable RedPacketResultResponseEntity result) {
                if (mSubscriber != null)
                    mSubscriber.onRequestOpenRedPacketSucceed(redPacket, result, resultReceiver);
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestOpenRedPacketFailed(redPacket, resultReceiver, errorCode, errorMessage);
            }

            @Override
            protected RedPacketResultResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                return new RedPacketResultResponseEntity(response);
            }
        })
                .interfaceName("/api/room/redpacket")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("redpacketId", String.valueOf(redPacket.getRedPacketId()))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRedPacketVerifyInfo(@NonNull final Context context, @NonNull final RedPacketEntity redPacket) {
        // A missing argument fails with -1. isCaptcha 1 becomes true, and a null body gives null.
        // Toasts are on for this request.
        if (context == null || redPacket == null) {
            if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifyFailed(redPacket,-1,"");
            return;
        }

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Boolean>() {
            @Override
            protected Boolean onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                return response.optInt("isCaptcha") == 1;
            }

            @Override
            protected void onRequestSuccess(@Nullable Boolean result) {
                if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifySucceed(result,redPacket);
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null) mSubscriber.onRequestRedPacketVerifyFailed(redPacket,errorCode,errorMessage);
            }
        })
                .interfaceName("/api/room/redpacket")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param("redpacketId", String.valueOf(redPacket.getRedPacketId()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSilenceDownloadImage(@NonNull String url) {
        // Loads with no target so the image is only cached.
        ImageLoader.ins().loadImage(url, null);
    }

    @Override
    public void requestRunDelayedTask(@NonNull Runnable delayedTask, final long delayMilliseconds) {
        // Without a handler the task is dropped silently. The delay is in milliseconds.
        if (delayedTask == null) return;
        final InnerHandler madeHandler = mHandler;
        if (madeHandler != null) {
            madeHandler.postDelayed(delayedTask, delayMilliseconds);
        }
    }

    @Override
    public void requestCancelDelayedTask(@NonNull Runnable delayedTask) {
        // Removes only this runnable instance. A different runnable with the same work is not
        // affected.
        if (delayedTask == null) return;
        final InnerHandler madeHandler = mHandler;
        if (madeHandler != null) {
            madeHandler.removeCallbacks(delayedTask);
        }
    }

    @Override
    public void requestLoadCompereBGSResource(@NonNull CompereBGSEntity entity, @Nullable RoomCompereBGSResources.ResourceLoadListener listener) {
        // Runs even after releaseRoom, since the resources object is not tied to the manager.
        mCompereBGSResources.loadMoodResource(entity, listener);
    }

    @Override
    public void silenceNotifyServerFloatWindowClicked(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        // The plain variant passes its channel in the guardRoomId position, so it is sent under id
        // and secondId is left out.
        serverFloatWindowClicked(context, imGroupId, null, channel, source);
    }

    @Override
    public void silenceNotifyServerFloatWindowClickedForDressShop(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final String guardRoomId, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        // Here channel is sent under secondId and guardRoomId under id.
        serverFloatWindowClicked(context, imGroupId, channel, guardRoomId, source);
    }

    /**
     * Each id is added only when it is non-empty. type is always sent, from the source's type
     * name.
     */
    private void serverFloatWindowClicked(@NonNull final Context context, @NonNull final String imGroupId, @Nullable final String channel, @Nullable final String guardRoomId, @NonNull final RoomConfig.RoomFloatWindowSourceEnum source) {
        if (context == null) return;
        final OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/suspension/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        if (!TextUtils.isEmpty(guardRoomId)) builder.param("id", guardRoomId);
        if (!TextUtils.isEmpty(imGroupId)) builder.param("roomId", imGroupId);
        if (!TextUtils.isEmpty(channel)) builder.param("secondId", channel);
        builder.param("type", source.getTypeName())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerReceivedMicSingerChangedMessage(@NonNull final Context context, @NonNull final String imGroupId, @NonNull final String channel, @NonNull final String roomCode, @NonNull final String uuid, final long taskTimeMillis, final long currentTimeMillis) {
        // Drops the report if any id is empty or either time is not positive. timeDiff is
        // currentTimeMillis minus taskTimeMillis; for example, sent at 1000 and received at 1350
        // gives '350'. URL parameter encoding is turned on for this GET.
        if (context == null || TextUtils.isEmpty(imGroupId) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(roomCode) || TextUtils.isEmpty(uuid) || taskTimeMillis <= 0 || currentTimeMillis <= 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/track/singerchangeim")
                .httpMethodEnum(HttpMethodEnum.GET)
                .setURLParamValueURLEncode(true)
                .param("imGroupId", imGroupId)
                .param("roomId", channel)
                .param("roomCode", roomCode)
                .param("taskId", uuid)
                .param("timeDiff", Long.toString(currentTimeMillis - taskTimeMillis))
                .param("sendTime", Long.toString(taskTimeMillis))
                .param("localTime", Long.toString(currentTimeMillis))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerCompereBGSUsed(@NonNull final Context context, @Nullable final SparseArray<Integer> usedBGSCountArray, @Nullable final SparseArray<Integer> usedMoodCountArray) {
        // Skips when both arrays are null or empty. Each non-empty array becomes a list of id and
        // count objects, with BGS counts under effects and mood counts under classifies. A JSON
        // error is reported and nothing is sent.
        if (context == null
                || ((usedBGSCountArray == null || usedBGSCountArray.size() <= 0)
                && (usedMoodCountArray == null || usedMoodCountArray.size() <= 0))
                ) {
            return;
        }
        final JSONObject contentObject = new JSONObject();
        try {
            if (usedBGSCountArray != null && usedBGSCountArray.size() > 0) {
                final JSONArray effectsArray = new JSONArray();
                final int size = usedBGSCountArray.size();
                for (int i = 0; i < size; ++i) {
                    final JSONObject effectObject = new JSONObject();
                    effectObject.put("id", usedBGSCountArray.keyAt(i));
                    effectObject.put("count", usedBGSCountArray.valueAt(i));
                    effectsArray.put(effectObject);
                }
                contentObject.put("effects", effectsArray);
            }

            if (usedMoodCountArray != null && usedMoodCountArray.size() > 0) {
                final JSONArray moodsArray = new JSONArray();
                final int size = usedMoodCountArray.size();
                for (int i = 0; i < size; ++i) {
                    final JSONObject moodObject = new JSONObject();
                    moodObject.put("id", usedMoodCountArray.keyAt(i));
                    moodObject.put("count", usedMoodCountArray.valueAt(i));
                    moodsArray.put(moodObject);
                }
                contentObject.put("classifies", moodsArray);
            }

        } catch (Exception e) {
            BuglyManager.report(e);
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/user/sound/effects/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("statData", contentObject.toString())
                .param("roomType", "room")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomRedPackets(@NonNull final Context context) {
        if (context == null) return;
        // Normal packets refresh the pool only when the list is non-empty. Promo packets refresh
        // when there are packets or a creator. Success does nothing because onParseData has
        // already synced the manager.
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RedPacketResponseEntity>() {
            @Override
            protected void onRequestSuccess(@Nullable RedPacketResponseEntity result) {
            }

            @Override
            protected void onRequestFailed(int errorCode, @Nullable String errorMessage) {
                if (mSubscriber != null)
                    mSubscriber.onRequestSyncRoomRedPacketsFailed(roomId, errorCode, errorMessage);
            }

            @Override
            protected RedPacketResponseEntity onParseData(@Nullable JSONObject response) {
                if (response == null) return null;
                final RedPacketResponseEntity entity = new RedPacketResponseEntity(response);
                final List<RedPacketEntity> redPackets = entity.getRedPackets();
                //刷新普通红包池
                final RoomManager manager = mRoomManager;
                if (manager != null) {
                    if (redPackets != null && redPackets.size() > 0) {
                        manager.getRedPackageManager().refreshFromServer(roomId, redPackets);
                    }
                    final List<RedPacketEntity> promoRedPackets = entity.getPromoRedPackets();
                    final PromoRedPacketCreatorEntity promoRedPacketCreator = entity.getPromoRedPacketCreator();

                    if (!CollectionUtils.isEmpty(promoRedPackets) || promoRedPacketCreator != null) {
                        manager.getRedPackageManager().refreshPromoRedPacketFromServer(roomId, promoRedPackets, promoRedPacketCreator);
                    }
                }
                return entity;
            }
        })
        .interfaceName("/api/room/redpackets")
        .httpMethodEnum(HttpMethodEnum.GET)
        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
        .param("roomId", roomId)
        .isShowToast(false)
        .buildOwn()
        .enqueue();
    }

    @Override
    public void requestSyncRoomActivities(Context context) {
        if (context == null) {
            return;
        }
        // The activity object must pass assertSelfNonNull before it reaches the manager. The
        // roomId captured at request time is passed along with it.
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityEntity>() {

            @Override
            protected void onRequestSuccess(RoomActivityEntity result) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
            }

            @Override
            protected RoomActivityEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                RoomActivityEntity roomActivityEntity = new RoomActivityEntity(data.optJSONObject("activity"));
                if (roomActivityEntity.assertSelfNonNull()) {
                    RoomManager roomManager = mRoomManager;
                    if (roomManager != null) {
                        roomManager.getRoomActivityManager().sync(roomId, roomActivityEntity);
                    }
                }
                return roomActivityEntity;
            }
        }).interfaceName("/api/room/activity")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("roomType", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomActivitiesDelay(final Context context) {
        if (context == null) {
            return;
        }
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) {
            return;
        }
        // A negative delay disables the sync. 0 runs it now on the calling thread, and a positive
        // delay schedules it on the handler. When the delayed run fires, it compares the room id
        // again and skips if the user has changed rooms.
        long delay = HelperUtils.getHelperAppInstance().getActivityRequestDelayTimeMillis();
        if (delay >= 0) {
            Runnable delayedRunnable = new Runnable() {

                @Override
                public void run() {
                    // only sync if still in the same room
                    String currentRoomId = provideRoomCurrentId();
                    if (TextUtils.equals(roomId, currentRoomId)) {
                        requestSyncRoomActivities(context);
                    }
                }
            };
            if (delay == 0) {
                delayedRunnable.run();
                return;
            }
            requestRunDelayedTask(delayedRunnable, delay);
        }
    }

    @Override
    public void requestCollectRoom(Context context, boolean isUnCollectRequest, String roomId) {
        // An empty room id returns without a callback. The two branches call separate data-layer
        // methods and separate subscriber callbacks.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        if (isUnCollectRequest) {
            new UsualRoomData().abortCollectRoom(context, roomId, new UsualRoomData.ICollectRoomCallback() {

                @Override
                public void onSuccess(int status) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestUnCollectRoomSuccess(status);
                    }
                }

                @Override
                public void onFail(int status, String errorMsg) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestUnCollectRoomFail(status, errorMsg);
                    }
                }
            });
        } else {
            new UsualRoomData().collectRoom(context, roomId, new UsualRoomData.ICollectRoomCallback() {

                @Override
                public void onSuccess(int status) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestCollectRoomSuccess(status);
                    }
                }

                @Override
                public void onFail(int status, String errorMsg) {
                    if (mSubscriber != null) {
                        mSubscriber.onRequestCollectRoomFail(status, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void requestClaimRoomActivity(Context context, final RoomActivityEntity activity) {
        if (context == null || activity == null) {
            return;
        }
        // An empty room id returns silently. On failure the activity is echoed back so the
        // subscriber can restore it.
        final String roomId = provideRoomCurrentId();
        if (roomId.length() == 0) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomActivityRewardEntity>() {

            @Override
            protected void onRequestSuccess(RoomActivityRewardEntity result) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestClaimRoomActivitySucceed(result, activity);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestClaimRoomActivityFailed(activity, errorCode, errorMsg);
                }
            }

            @Override
            protected RoomActivityRewardEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                return new RoomActivityRewardEntity(data);
            }
        }).interfaceName("/api/room/activity/reward")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("activityId", activity.getActivityId())
                .param("roomId", roomId)
                .param("roomType", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void silenceNotifyServerFloatWindowCloseClicked(Context context) {
        if (context == null) {
            return;
        }
        // Fire-and-forget notice with source 'room'.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/suspension/close")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("source", "room")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestSyncRoomFloatWindow(Context context) {
        if (context == null) {
            return;
        }
        // Builds the suspension list and the sort order from the response and stores both in
        // BaseUserConfig before success fires. A missing array is stored as null and an empty one
        // as an empty collection.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object result) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRoomFloatWindowSucceed();
                }
            }

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                ArrayList<SuspensionInfo> suspensionList = null;
                JSONArray suspensionArray = contentJson.optJSONArray("suspensions");
                if (suspensionArray != null) {
                    int length = suspensionArray.length();
                    suspensionList = new ArrayList<>(length);
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            suspensionList.add(new SuspensionInfo(suspensionArray.optJSONObject(i)));
                        }
                    }
                }
                RoomConfig.RoomFloatWindowSourceEnum[] floatWindowSourceEnums = null;
                JSONArray sortArray = contentJson.optJSONArray("sort");
                if (sortArray != null) {
                    int length = sortArray.length();
                    floatWindowSourceEnums = new RoomConfig.RoomFloatWindowSourceEnum[length];
                    for (int i = 0; i < length; i++) {
                        // Each sort entry is parsed by name. What parseEnum returns for an unknown
                        // name decides that slot.
                        floatWindowSourceEnums[i] = RoomConfig.RoomFloatWindowSourceEnum.parseEnum(sortArray.optString(i));
                    }
                }
                BaseUserConfig.ins().setRoomSuspensionList(suspensionList, floatWindowSourceEnums);
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/room/suspension")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestApplyDuetDeputy(Context context, final String taskId) {
        // The headset state is taken at request time, and a wired headset wins over Bluetooth.
        // With no headset the parameter is left out. Only a waiting response posts the apply
        // message to the manager, and both callbacks are empty.
        RoomManager roomManager = mRoomManager;
        String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomManager == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(roomId)) {
            return;
        }
        RoomConfig.HeadsetStatus headsetStatus;
        if (roomManager.isWiredHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wired;
        } else if (roomManager.isBluetoothHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wireless;
        } else {
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }
        final RoomConfig.HeadsetStatus currentStatus = headsetStatus;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<DuetApplyResponseEntity>() {

            @Override
            protected void onRequestSuccess(DuetApplyResponseEntity result) {

            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {

            }

            @Override
            protected DuetApplyResponseEntity onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                DuetApplyResponseEntity entity = new DuetApplyResponseEntity(data);
                if (entity.isWaiting()) {
                    RoomManager roomManager = mRoomManager;
                    if (roomManager != null) {
                        roomManager.modifyDuetDeputyApplyMessage(taskId, true, currentStatus);
                    }
                }
                return entity;
            }
        }).interfaceName("/api/room/duet/apply")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        if (currentStatus != RoomConfig.HeadsetStatus.None) {
            builder.param("headset", currentStatus.serverValue);
        }
        builder.buildOwn().enqueue();
    }

    @Override
    public void requestCancelApplyDuetDeputy(Context context, final String taskId) {
        RoomManager roomManager = mRoomManager;
        String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        // roomManager cannot be null past this guard, because a null manager leaves roomId null.
        if (context == null || TextUtils.isEmpty(taskId) || roomId == null || roomId.length() == 0) {
            return;
        }
        RoomConfig.HeadsetStatus headsetStatus;
        if (roomManager.isWiredHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wired;
        } else if (roomManager.isBluetoothHeadsetConnected()) {
            headsetStatus = RoomConfig.HeadsetStatus.Wireless;
        } else {
            headsetStatus = RoomConfig.HeadsetStatus.None;
        }
        final RoomConfig.HeadsetStatus currentStatus = headsetStatus;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                RoomManager roomManager = mRoomManager;
                if (roomManager != null) {
                    // The cancel is reported to the manager for any non-null body. The default
                    // parse result is then returned.
                    roomManager.modifyDuetDeputyApplyMessage(taskId, false, currentStatus);
                }
                return super.onParseData(contentJson);
            }
        }).interfaceName("/api/room/duet/apply")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestAgreeApplyDuetDeputy(Context context, String taskId, int userId) {
        String roomId = provideRoomCurrentId();
        // roomId may be empty and is still sent. There are no callbacks.
        if (context == null || taskId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/apply/agree")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("userId", String.valueOf(userId))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestAllowDuetDeputyInvite(Context context, String taskId, String inviteId, int beatId) {
        // Only inviteId is required. taskId is not sent.
        if (context == null || inviteId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/invite/agree")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .param("beatId", String.valueOf(beatId))
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRefuseDuetDeputyInvite(Context context, String taskId, String inviteId) {
        if (context == null || inviteId == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/invite/refused")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("inviteId", inviteId)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestRemoveCurrentDuetDeputy(final Context context, final MicQueueUserEntity anchorUser, final CurrentDuetDeputyUserEntity duetDeputyUser
            , final MicSequenceData.MoveReasonEnum removeReason, final boolean deputyIsSelf) {
        final String roomId = provideRoomCurrentId();
        final RoomManager roomManager = mRoomManager;
        // The current sing parameters are read before sending and all added to the request. On
        // success, the leave tuning notice goes out only when the deputy is this user. anchorUser
        // is not null-checked and its task id is read in that case.
        if (context == null || duetDeputyUser == null || removeReason == null || roomManager == null) {
            return;
        }
        HashMap<String, String> currentSingParams = roomManager.getCurrentSingParams(context);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object result) {
                if (deputyIsSelf) {
                    notifyServerLeaveMicTuneParams(context, false, anchorUser.getTaskId(), duetDeputyUser.getDuetId(), removeReason.getReason());
                }
                if (mSubscriber != null) {
                    mSubscriber.onRequestRemoveCurrentDuetDeputySucceed(anchorUser, duetDeputyUser, removeReason);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (mSubscriber != null) {
                    mSubscriber.onRequestRemoveCurrentDuetDeputyFailed(anchorUser, duetDeputyUser, removeReason, errorCode, errorMsg);
                }
            }
        }).interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", duetDeputyUser.getTaskId())
                .param("duetId", duetDeputyUser.getDuetId())
                .param("reason", removeReason.getReason())
                .paramAll(currentSingParams)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestNotifyDuetLowLatencyModeChanged(Context context, String taskId, boolean isLowLatencyMode, boolean fromAnchor) {
        if (context == null || TextUtils.isEmpty(taskId)) {
            return;
        }
        // The manager is told immediately, before the PATCH, so local state changes even if the
        // request fails. rtcDelay is '1' for low latency.
        if (mRoomManager != null) {
            mRoomManager.modifyDuetLowLatencyModeChangedMessage(taskId, isLowLatencyMode, fromAnchor);
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/micqueue/config")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param("taskId", taskId)
                .param("rtcDelay", isLowLatencyMode ? "1" : "0")
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void notifyServerAnchorStarted(Context context, String taskId) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        // Records and posts only the anchor join tuning notice. roomId is checked here but not
        // passed.
        notifyServerJoinMicTuneParams(context, true, taskId, null);
    }

    @Override
    public void notifyServerDuetDeputyStarted(Context context, String taskId, String duetId) {
        String roomId = provideRoomCurrentId();
        if (context == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(duetId)) {
            return;
        }
        // Posts the join tuning notice first, then a separate POST that marks the duet sing start.
        notifyServerJoinMicTuneParams(context, false, taskId, duetId);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/room/duet/sing")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("duetId", duetId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void notifyServerAnchorFinished(Context context, String taskId, String reason) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        // Sends the leave notice first. processAnchorFinished then returns duet statistics, and
        // only a non-null map triggers the stat POST.
        notifyServerLeaveMicTuneParams(context, true, taskId, null, reason);
        HashMap<String, String> statisticParams = roomManager.processAnchorFinished(taskId);
        if (statisticParams != null) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/api/room/duet/stat")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("roomId", roomId)
                    .paramAll(statisticParams)
                    .isShowToast(false)
                    .buildOwn()
                    .enqueue();
        }
    }

    @Override
    public void notifyServerDuetDeputyFinished(Context context, String taskId, String duetId, String reason) {
        RoomManager roomManager = mRoomManager;
        final String roomId = roomManager == null ? null : roomManager.getConfigurationManager().getRoomId();
        if (context == null || roomId == null || taskId == null) {
            return;
        }
        // Sends only the deputy leave notice. It is posted only if duetId matches the last deputy
        // join.
        notifyServerLeaveMicTuneParams(context, false, taskId, duetId, reason);
    }

    @Override
    public void requestStartDuetStatistics(MicQueueUserEntity anchorUser, NewLyricInfo lyricInfo) {
        if (mRoomManager != null) {
            mRoomManager.startDuetStatistics(anchorUser, lyricInfo);
        }
    }

    @Override
    public void silenceSyncTrtcConfigs(Context context) {
        if (context == null) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject contentJson) {
                if (contentJson == null) {
                    return null;
                }
                // Missing fields default to 0 and an empty string, which are stored like real
                // values.
                int sdkAppId = contentJson.optInt("sdkAppId", 0);
                String userSig = contentJson.optString("userSig", "");
                BaseUserConfig.ins().updateNormalRoomTrtcParams(sdkAppId, userSig);
                return GENERIC_OBJECT;
            }
        }).interfaceName("/api/my/trtc")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void processDuetProgressCrossedHalfModeDuration(MicQueueUserEntity anchorUser) {
        if (mRoomManager != null) {
            // Passes the anchor to the manager once progress crosses the half-mode point.
            mRoomManager.getMembersAndMicSequenceManager().processDuetProgressCrossedHalfModeDuration(anchorUser);
        }
    }

    @Override
    public void requestQueryRoomCollectHintShownCount(Context context, int uid, String rc) {
        if (mRoomManager != null) {
            // The answer goes straight to the subscriber on the module's callback thread.
            mRoomManager.getRoomCollectHintModule().queryRoomCollectHintShownCount(context, uid, rc, new RoomCollectHintModule.Callback() {
                @Override
                public void onQueryRoomCollectHintShownCountSucceed(String roomId, int roomType, boolean shown, int shownCount) {
                    IModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onQueryRoomCollectHintShownCountSucceed(roomId, roomType, shown, shownCount);
                    }
                }
            });
        }
    }

    @Override
    public void requestAppendRoomCollectHintShownCount(Context context, int uid, String rc) {
        if (mRoomManager != null) {
            // Records a shown hint. No callback is registered.
            mRoomManager.getRoomCollectHintModule().saveRoomCollectHintShown(context, uid, rc);
        }
    }

    @Override
    public void onJoinRoomSuccess(String roomCode) {
        if (mHandler != null) {
            // The room code goes in obj.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_JOIN_SUCCEED, roomCode));
        }
    }

    @Override
    public void onJoinRoomFail() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_JOIN_FAILED);
        }
    }

    @Override
    public void onToolOfVoted(ToolsVotesAbstractMessage message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_RECEIVED_VOTE_MESSAGE);
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReceivedRoomKickedMessages(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity operator,
            BaseUserEntity kicked, long time, long delayTime) {
        if (mHandler != null) {
            // The time argument is not forwarded. The slots are reason, operator, kicked user and
            // delay.
            Object[] args = mRecyclePool.provide(4);
            args[0] = reason;
            args[1] = operator;
            args[2] = kicked;
            args[3] = delayTime;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_KICK, args));
        }
    }

    @Override
    public void onIMConnected() {
        if (mHandler != null) {
            // Removes every pending MSG_CONNECTION_INTERCEPT timeout, including several queued by repeated
            // connecting callbacks.
            mHandler.removeMessages(MSG_CONNECTION_INTERCEPT);
        }
    }

    @Override
    public void onIMConnecting() {
        // reconnect timeout after one minute, cancelled once connected
        if (mHandler != null) {
            // Posts message MSG_CONNECTION_INTERCEPT after 60 000 ms (1000 * 60); onIMConnected removes it, so it fires
            // only if the connection does not complete within a minute. Repeated connecting
            // callbacks queue one timeout each, and one connect clears them all.
            mHandler.sendEmptyMessageDelayed(MSG_CONNECTION_INTERCEPT, 1000 * 60);
        }
    }

    @Override
    public void onMicSequenceCountChanged(int micSequenceCount) {
        // Counts are dropped while unsubscribed. The immediate value from
        // subscribeMicSequenceCount covers the gap when subscribing again.
        if (isCareMicSequenceCountChanged) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MSG_MIC_SEQUENCE_COUNT_CHANGED);
                msg.obj = micSequenceCount;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onGiftStatistics(OtherSingResultMessage message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_RECEIVED_GIFT_STATISTICS);
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFollowed(BaseUserEntity followed, String is_followed) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_RECEIVED_FOLLOW);
            // Sends a pair of the user and the raw followed string.
            msg.obj = new Pair<>(followed, is_followed);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStreamConnectStatusChanged(int status, int resolutionW, int resolutionH) {
        if (mHandler != null) {
            // status goes in obj, and the width and height in arg1 and arg2.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_CONNECT_STATUS_CHANGED, resolutionW, resolutionH, status));
        }
    }

    @Override
    public void onRechargeResult(OtherRechargeMessage otherRechargeMessage) {
        if(mHandler != null) {
            // The recharge message itself is not forwarded. The handler receives only the event.
            mHandler.sendEmptyMessage(MSG_KD_RECHARGE);
        }
    }

    @Override
    public void onNotifyOfUnreadChatMessageCountChanged(long multiLang, long chargeForNickName, long nickNamePrefix, long chargeForGlamour, long total, long freeAppeared, long paidBanner) {
        if (mHandler != null) {
            // Seven counts in the order received, ending with total, freeAppeared and paidBanner.
            Object[] args = mRecyclePool.provide(7);
            args[0] = multiLang;
            args[1] = chargeForNickName;
            args[2] = nickNamePrefix;
            args[3] = chargeForGlamour;
            args[4] = total;
            args[5] = freeAppeared;
            args[6] = paidBanner;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_PRIVATE_CHAT_UNREAD_COUNT_CHANGED, args));
        }
    }

    @Override
    public void onReceiveLevelUpgradeMessage(BaseUserEntity to, LevelUpNotificationEntity message, long showTime, long delayTime) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_RECEIVED_LEVEL_UP_MESSAGE);
            // The slots are user, notification, show time and delay.
            Object[] args = mRecyclePool.provide(4);
            args[0] = to;
            args[1] = message;
            args[2] = showTime;
            args[3] = delayTime;
            msg.obj = args;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReceiveCharmReward(BaseUserEntity to, List<LevelAndCharmRewardEntity> messageDetails, int giftCount, long startTime, MultiLanguageString rewardUnit) {
        if (mHandler != null) {
            // to is not forwarded. The slot order is gift count, start time, details and unit.
            Object[] args = mRecyclePool.provide(4);
            args[0] = giftCount;
            args[1] = startTime;
            args[2] = messageDetails;
            args[3] = rewardUnit;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_CHARM_REWARD, args));
        }
    }

    @Override
    public void onNotifyIPChanged(String newIP) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_PING_HOST_CHANGED, newIP));
        }
    }

    @Override
    public void onRequestedFirstMicSequence(final MicQueueUserEntity first) {
        IModelSubscriber subscriber = mSubscriber;
        // Goes to the subscriber directly with true, not through the handler.
        if (subscriber != null) {
            subscriber.onReceivedMicSequenceRequestIsFirstMic(first, true);
        }
    }

    @Override
    public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_GIFT_MESSAGE, message));
        }
    }

    @Override
    public void onGiftRewardCriticalHitInLimiterMode(long rewardUid, int rewardType, int rewardInt, String nickName, int rewardCriticalHit, int rewardCriticalHitNum, long rewardCriticalHitId, int rewardState) {
        if(mHandler != null) {
            // Eight slots in the order received. The payload is separate from the critical-hit
            // payload used outside limiter mode.
            Object[] args = mRecyclePool.provide(8);
            args[0] = rewardUid;
            args[1] = rewardType;
            args[2] = rewardInt;
            args[3] = nickName;
            args[4] = rewardCriticalHit;
            args[5] = rewardCriticalHitNum;
            args[6] = rewardCriticalHitId;
            args[7] = rewardState;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_THIS_ROOM_GIFT_REWARD_IN_LIMITER_MODE, args));
        }
    }

    @Override
    public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_MULTI_GIFT_MESSAGE, message));
        }
    }

    @Override
    public void onRoomStreamConfigChanged(StreamConfigEntity streamConfig) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_STREAM_CONFIG_CHANGED, streamConfig));
        }
    }

    @Override
    public void onReceivedMicQueueRemind(String micQueueRemind) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_MIC_QUEUE_REMIND, micQueueRemind));
        }
    }

    @Override
    public void onDeleteMicByPermissionDenied() {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RECEIVED_DELETE_OWN_MIC_BY_PERMISSION_DENIED);
        }
    }

    @Override
    public void onRemoteSingerPushEnd(int uid) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_REMOTE_SINGER_PUSH_END, uid));
        }

    }

    @Override
    public void onStreamSingerChanged(int uid, int streamType, int videoStreamIndex, int classCuid) {
        if(mHandler != null) {
            // The slots are uid, stream type, video stream index and class cuid.
            Object[] args = mRecyclePool.provide(4);
            args[0] = uid;
            args[1] = streamType;
            args[2] = videoStreamIndex;
            args[3] = classCuid;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_STREAM_SINGER_CHANGED, args));
        }
    }

    @Override
    public void onStartSingError(int code, String msg) {
        if(mHandler != null) {
            // The slots are code and message.
            Object[] args = mRecyclePool.provide(2);
            args[0] = code;
            args[1] = msg;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_START_SING_ERROR, args));
        }
    }

    @Override
    public void onRoomWeekRankingMessage(RoomWeekRankingMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_ROOM_WEEK_RANKING, message));
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearMessageInLimiterMode(RoomTreasureBoxAppearMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_APPEARED_IN_LIMITER_MODE, message));
        }
    }

    @Override
    public void onReceivedTreasureBoxFinishMessageInLimiterMode(RoomTreasureBoxFinishMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_TREASURE_BOX_FINISHED_IN_LIMITER_MODE, message));
        }
    }

    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, long enterTime) {
        // enterTime is not forwarded. The subscriber is called on the calling thread.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceiveRoomEnterMessage(user, true);
        }
    }

    @Override
    public void onReceivedDeleteMicReasonMessage(BaseUserEntity deleteUser, List<MicqueueRemoveReasonEntity> reasonContentList, boolean reasonType, long time) {
        if(mHandler != null) {
            // The slots are user, reason list, reason type and time.
            Object[] args = mRecyclePool.provide(4);
            args[0] = deleteUser;
            args[1] = reasonContentList;
            args[2] = reasonType;
            args[3] = time;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_MIC_QUEUE_DELETE_REASON, args));
        }
    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user) {
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedRoomQuitMessage(user, true);
        }
    }

    @Override
    public void onReceivedMicAccompanyLyricMessage(String uid, String content) {
        // Splits on newlines and parses on the calling thread, and a parse exception drops the
        // message. The length check matters: content of a single newline splits into zero pieces
        // and is skipped.
        if (content != null && content.length() > 0) {
            String[] split = content.split("\n");
            if (split.length > 0) {
                try {
                    NewLyricInfo info = NewLyricParse.getInstance().parseStaticLyric(split);
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = uid;
                        args[1] = info;
                        mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_ACCOMPANY_LYRIC, args));
                    }
                } catch (Exception e) {
                    // unparsable lyric content is ignored
                }
            }
        }
    }

    @Override
    public void onReceivedMicSingerChangedToSelfMessage(String uid, String userName, String songId, String songName, long duration) {
        // Goes to the subscriber directly with true as the last argument.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedMicSingerChangedToSelfMessage(uid, userName, songId, songName, duration, true);
        }
    }

    @Override
    public void onAudioFocusGain() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_AUDIO_FOCUS_GAIN));
        }
    }

    @Override
    public void onAudioFocusLoss() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_AUDIO_FOCUS_LOSS));
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int audioMode) {
        Handler handler = mHandler;
        if (handler != null) {
            // The audio mode goes in arg1, and arg2 is 0.
            handler.sendMessage(Message.obtain(handler, MSG_AUDIO_MODE_CHANGED_DURING_FOCUS_LOSS, audioMode, 0));
        }
    }

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage settings) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_RECEIVED_SYSTEM_SETTINGS, settings));
        }
    }

    @Override
    public void onReceivedPromoRedPacketAppearMessage(PromoRedPacketAppearMessage message) {
        // All seven fields are read before the handler is checked, in room id, code, name, type,
        // duration, overdue time and show time order.
        Object[] args = mRecyclePool.provide(7);
        args[0] = message.getRedPacketRoomId();
        args[1] = message.getRedPacketRoomCode();
        args[2] = message.getRedPacketRoomName();
        args[3] = message.getRedPacketRoomType();
        args[4] = message.getRedPacketDuration();
        args[5] = message.getRedPacketOverdueTime();
        args[6] = message.getRedPacketShowTime();
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_PROMO_RED_PACKET_APPEAR, args));
        }
    }

    @Override
    public void onReceiveRoomTreasureCaptchaChanged(boolean enable) {
        Handler handler = mHandler;
        if (handler != null) {
            // The flag is boxed in obj.
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_TREASURE_CAPTCHA_CHANGED, enable));
        }
    }

    @Override
    public void onReceivedUserBecomeYacht(BaseUserEntity baseUserEntity, int yachtLevel) {
        Handler handler = mHandler;
        if (handler != null) {
            // The yacht level goes in arg1 and the user in obj.
            handler.sendMessage(Message.obtain(handler, MSG_USER_BECOME_YACHT, yachtLevel, 0, baseUserEntity));
        }
    }

    @Override
    public void onDuetNewSectionSingStartCharacterDetermined(String singerId, LyricDuetSection duetSection, boolean isAnchor, int newStartCharacter) {
        Handler handler = mHandler;
        if (handler != null) {
            // The slots are singer id, section, anchor flag and start character.
            Object[] args = mRecyclePool.provide(4);
            args[0] = singerId;
            args[1] = duetSection;
            args[2] = isAnchor;
            args[3] = newStartCharacter;
            handler.sendMessage(Message.obtain(handler, MSG_DUET_NEW_SECTION_CHARACTER_DETERMINED, args));
        }
    }

    @Override
    public void onDuetSectionSingCharacterChanged(String singerId, LyricDuetSection duetSection, int fromCharacter, int toCharacter) {
        Handler handler = mHandler;
        if (handler != null) {
            // The slots are singer id, section, and the from and to characters.
            Object[] args = mRecyclePool.provide(4);
            args[0] = singerId;
            args[1] = duetSection;
            args[2] = fromCharacter;
            args[3] = toCharacter;
            handler.sendMessage(Message.obtain(handler, MSG_DUET_SECTION_CHARACTER_CHANGED, args));
        }
    }

    @Override
    public void onDuetAnchorReachedNewSectionWithInterval(String roomCode, int interval, int globalPitch) {
        Handler handler = mHandler;
        if (handler != null) {
            // The slots are room code, interval and global pitch.
            Object[] args = mRecyclePool.provide(3);
            args[0] = roomCode;
            args[1] = interval;
            args[2] = globalPitch;
            handler.sendMessage(Message.obtain(handler, MSG_DUET_ANCHOR_REACHED_NEW_SECTION_WITH_INTERVAL, args));
        }
    }

    @Override
    public void onDuetDeputyReachedNewSectionWithInterval(String roomCode, String singerId, int index, int interval) {
        Handler handler = mHandler;
        if (handler != null) {
            // The slots are room code, singer id, index and interval.
            Object[] args = mRecyclePool.provide(4);
            args[0] = roomCode;
            args[1] = singerId;
            args[2] = index;
            args[3] = interval;
            handler.sendMessage(Message.obtain(handler, MSG_DUET_DEPUTY_REACHED_NEW_SECTION_WITH_INTERVAL, args));
        }
    }

    @Override
    public void onReceivedTrtcConfigMismatched() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_TRTC_CONFIG_MISMATCHED);
        }
    }

    @Override
    public void onReceivedVipLevelNot(String msg) {
        Handler handler = mHandler;
        if (handler != null) {
            // This builds the message by setting what after obtaining it; the result is the same
            // as obtain with MSG_RECEIVED_VIP_LEVEL_NOT.
            Message message = handler.obtainMessage();
            message.obj = msg;
            message.what = MSG_RECEIVED_VIP_LEVEL_NOT;
            handler.sendMessage(message);
        }
    }

    /**
     * 开唱：保存或取回当前歌词，生成推流参数并通知推流状态变化
     */
    @Override
    public void onSingStart(final String uid, final RoomConfig.SingModeEnum singMode, boolean isDuet, final NewLyricInfo loadedLyric,
                            final int songId, final int levelId, int autoTune
    ) {
        // 启动推流，设置基本信息
        final NewLyricInfo finalLyricInfo;
        // For a solo song the loaded lyric is saved and used. For a duet, the lyric saved earlier,
        // for example by onDuetDeputySingStart, is used and loadedLyric is ignored.
        if (!isDuet) {
            saveCurrentLyric(loadedLyric);
            finalLyricInfo = loadedLyric;
        } else {
            finalLyricInfo = provideCurrentLyric();
        }
        // These params replace any earlier ones and feed all the push getters. songId is passed in
        // two constructor positions.
        mPushAnchorStreamParams = new NormalRoomPushStreamParams(uid, finalLyricInfo, singMode, levelId, songId, autoTune, songId);
        if (mHandler != null) {
            // Message MSG_STREAM_STATUS_CHANGED carries arg1=5 and arg2=2 on start; onSingFinish sends the same what and
            // arg1 with arg2=4, so the handler tells start from finish by arg2.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 5, 2));
        }
    }

    @Override
    public void onSingFinish(MicSequenceData.MoveReasonEnum code) {
        if (mHandler != null) {
            // A non-null reason also posts MSG_PUSH_STREAM_AUTO_FINISH after the status message,
            // so the handler sees the finish first.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 5, 4));
            if (code != null) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_PUSH_STREAM_AUTO_FINISH, code));
            }
        }
    }

    @Override
    public void onStartDuetError(MicSequenceData.MoveReasonEnum code, String tip, String streamId) {
        Handler handler = mHandler;
        if (handler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = code;
            args[1] = tip;
            args[2] = streamId;
            handler.sendMessage(Message.obtain(handler, MSG_START_DUET_SING_ERROR, args));
        }
    }

    @Override
    public void onSingProgressChanged(int audioTaskId, int duration, int position) {
        // The online-resource record is updated first and does not depend on the saved task id.
        // After that, ticks for another audio task, or ticks before push params exist, are
        // ignored.
        if (mPushStreamRecord != null && mPushStreamRecord.audioTaskId == audioTaskId) {
            mPushStreamRecord.position = position;
            mPushStreamRecord.duration = duration;
        }
        if (audioTaskId != provideSavedAudioTaskId()) {
            return;
        }
        if (mPushAnchorStreamParams == null) {
            return;
        }
        mPushAnchorStreamParams.setProgress(position);
        if (mHandler != null) {
            // in duet half mode the end of the half is reported in place of the duration
            boolean half = duetHalfModeEndTimeMillis != -1;
            Object[] args = mRecyclePool.provide(3);
            args[0] = position;
            args[1] = half ? duetHalfModeEndTimeMillis : duration;
            args[2] = duration;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_PUSH_STREAM_PROGRESS_CHANGED, args));
            if (half && notifyPushStreamReachedDuetHalfMode) {
                // For example, with the half end at 90000 and the notice armed, a tick at 89500
                // does nothing. The tick at 90200 clears the flag and posts the notice, and later
                // ticks stay silent until the notice is re-armed.
                if (position >= duetHalfModeEndTimeMillis) {
                    notifyPushStreamReachedDuetHalfMode = false;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_HALF_MODE_END_REACHED));
                }
            }
        }
    }

    @Override
    public void onDuetDeputySingPrepared() {
        if (mHandler != null) {
            // 17 and 1 is sent when the deputy is prepared. Progress later sends 17 and 2, and the
            // finish sends 17 and 4.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 17, 1));
        }
    }

    @Override
    public void onDuetDeputySingStart(String accompanyUrl, RoomConfig.SingModeEnum mode, NewLyricInfo lyric, int audioTaskId) {
        // Saves the deputy's lyric as the current one, which onSingStart then reuses for a duet.
        saveCurrentLyric(lyric);
        mPushDeputyStreamParams = new NormalRoomPushStreamParams(accompanyUrl, lyric, mode, 0, -1, audioTaskId, -1);
    }

    @Override
    public void onDuetDeputySingProgressChanged(int audioTaskId, int duration, int position) {
        if (audioTaskId != provideSavedAudioTaskId()) {
            return;
        }
        final NormalRoomPushStreamParams params = mPushDeputyStreamParams;
        if (params == null) {
            return;
        }
        // The first tick after start records its position as the start time and posts 17 and 2
        // once. Later ticks only update progress.
        if (params.getAccompanyStartTimeMillis() == -1) {
            params.setAccompanyStartTimeMillis(position);
            if (mHandler != null) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 17, 2));
            }
        }
        params.setProgress(position);
        // Same layout as the anchor progress, but sent as message MSG_PUSH_DUET_DEPUTY_STREAM_PROGRESS_CHANGED so the handler can tell
        // deputy progress from anchor progress.
        if (mHandler != null) {
            // in duet half mode the end of the half is reported in place of the duration
            boolean half = duetHalfModeEndTimeMillis != -1;
            Object[] args = mRecyclePool.provide(3);
            args[0] = position;
            args[1] = half ? duetHalfModeEndTimeMillis : duration;
            args[2] = duration;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_PUSH_DUET_DEPUTY_STREAM_PROGRESS_CHANGED, args));
            // Shares the one-shot flag with the anchor path, so whichever side crosses the end
            // first posts the single notice.
            if (half && notifyPushStreamReachedDuetHalfMode) {
                if (position >= duetHalfModeEndTimeMillis) {
                    notifyPushStreamReachedDuetHalfMode = false;
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_HALF_MODE_END_REACHED));
                }
            }
        }
    }

    @Override
    public void onDuetDeputySingFinish(MicSequenceData.MoveReasonEnum reason) {
        if (mHandler != null) {
            // The same two-step order as onSingFinish, using 17 in place of 5.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 17, 4));
            if (reason != null) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_PUSH_STREAM_AUTO_FINISH, reason));
            }
        }
    }

    @Override
    public void onDuetSingerChanged(int audioTaskId, int newSingerId, int newSingerType, int oldSingerId) {
        int currentTaskId = provideSavedAudioTaskId();
        // A saved task id of 0 lets every audio task through; otherwise only the saved task
        // passes. The cleared value -1 still filters.
        if (currentTaskId != 0 && audioTaskId != currentTaskId) {
            return;
        }
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = newSingerId;
            args[1] = newSingerType;
            args[2] = oldSingerId;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_SINGER_CHANGED, args));
        }
    }

    @Override
    public void onRequestMicSequenceNoLyricsForGeneralMode() {
        if (mHandler != null) {
            // No payload. It reports that general mode found no lyrics.
            mHandler.sendEmptyMessage(MSG_RECEIVED_NONE_LYRIC);
        }
    }

    @Override
    public void onSingCompereFinish(boolean success) {
        if (mHandler != null) {
            // The success flag is boxed in obj.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_COMPERE_ACCOMPANY_FINISHED, success));
        }
    }

    @Override
    public void onSingMixMusicFinish() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_COMPERE_BGS_FINISHED);
        }
    }

    @Override
    public void onSaveSingRecordSucceed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RECEIVED_RECORD_SUCCEED);
        }
    }

    @Override
    public void onSaveSingRecordFailed(int retryCountNow) {
        if (mHandler != null) {
            // The retry count goes in arg1.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_RECORD_FAILED, retryCountNow, 0));
        }
    }

    @Override
    public void onPlayProgressChanged(int audioTaskId, int progress, int duration, int position) {
        // Uses the same task filter as onDuetSingerChanged. Ticks with a non-positive duration are
        // dropped before anything is stored. The first valid tick after notifyPullStreamStarted is
        // armed posts 18 and 2 once, then the progress message follows.
        int currentTaskId = provideSavedAudioTaskId();
        if (currentTaskId != 0 && audioTaskId != currentTaskId) {
            return;
        }
        if (duration <= 0) {
            return;
        }
        mPullStreamDuration = duration;
        mPullStreamPosition = position;
        if (mHandler != null) {
            boolean started = false;
            if (notifyPullStreamStarted) {
                notifyPullStreamStarted = false;
                started = true;
            }
            if (started) {
                mHandler.sendMessage(Message.obtain(mHandler, MSG_STREAM_STATUS_CHANGED, 18, 2));
            }
            // Message MSG_PULL_STREAM_PROGRESS_CHANGED is posted on every valid tick. Its handler reads the stored
            // mPullStreamPosition and mPullStreamDuration, not the message itself.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_PULL_STREAM_PROGRESS_CHANGED));
        }
    }

    @Override
    public void onNextSingerPreparing(LastTaskEntity last, MicQueueUserEntity next, DecorationEntity nextDress, int nextHeadwearId, final StreamConfigEntity streamConfig, boolean hasNextMoreSongCanSwitch, AnchorOrDuetDeputyDressInfo nextDressInfo, int nextSingerType, boolean confirmNewWork) {
        // Re-arms both pull flags and zeroes the pull counters before announcing the next singer,
        // so the next stream's first tick reports a new start.
        notifyPullStreamStarted = true;
        notifyPullStreamFinishing = true;

        clearCurrentPullStreamNums();
        if (mHandler != null) {
            // There are nine slots, and the handler for message MSG_NEXT_SINGER_PREPARING reads them by index, so the
            // order here must match the reader: last, next, nextDress, headwear id, stream config,
            // can-switch flag, dress info, singer type, confirm flag.
            Object[] args = mRecyclePool.provide(9);
            args[0] = last;
            args[1] = next;
            args[2] = nextDress;
            args[3] = nextHeadwearId;
            args[4] = streamConfig;
            args[5] = hasNextMoreSongCanSwitch;
            args[6] = nextDressInfo;
            args[7] = nextSingerType;
            args[8] = confirmNewWork;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_NEXT_SINGER_PREPARING, args));
        }
    }

    @Override
    public void onNoneNextSinger(LastTaskEntity last, StreamConfigEntity streamConfig) {
        if (mHandler != null) {
            // The slots are the last task and the stream config.
            Object[] args = mRecyclePool.provide(2);
            args[0] = last;
            args[1] = streamConfig;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_NONE_NEXT_SINGER, args));
        }
    }

    @Override
    public void onNextDuetDeputyPreparing(MicQueueUserEntity nextSinger, CurrentDuetDeputyUserEntity duetDeputy, PreDuetDeputyUserEntity preDuetDeputy, int preDuetDeputyAction) {
        if (mHandler != null) {
            // The slots are next singer, duet deputy, pre-deputy and action.
            Object[] args = mRecyclePool.provide(4);
            args[0] = nextSinger;
            args[1] = duetDeputy;
            args[2] = preDuetDeputy;
            args[3] = preDuetDeputyAction;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_NEXT_DUET_USER_PREPARING, args));
        }
    }

    @Override
    public void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity nextSinger, CurrentDuetDeputyUserEntity preInviteDuetDeputy) {
        if (mHandler != null) {
            // The slots are next singer and pre-invited deputy.
            Object[] args = mRecyclePool.provide(2);
            args[0] = nextSinger;
            args[1] = preInviteDuetDeputy;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_DUET_DEPUTY_FULL_INFORMATION, args));
        }
    }

    @Override
    public void onSingingEnded(BaseUserEntity current) {
        if (mHandler != null) {
            // The current user goes in obj.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_SINGING_ENDED, current));
        }
    }

    @Override
    public void onSelfNetworkUnstable() {
        if (mHandler != null) {
            // A network instability report is posted as the mic time-out message with no payload.
            mHandler.sendEmptyMessage(MSG_USER_MIC_TIME_OUT);
        }
    }

    @Override
    public void onSelfMicRemovedByThirdPartyReason(long currentTime) {
        if (mHandler != null) {
            // The time is boxed as a Long in obj.
            mHandler.sendMessage(Message.obtain(mHandler, MSG_SELF_MIC_REMOVED_BY_THIRD_PARTY_REASON, currentTime));
        }
    }

    @Override
    public void onSingerMismatchingByMicSequenceChanged() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RECEIVED_SINGER_MISMATCHED);
        }
    }

    @Override
    public void onSyncServerMicSequenceFinishedWithoutSingerChange() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_RECEIVED_SINGER_SYNC_FINISHED);
        }
    }

    @Override
    public void onMicNetworkInstabilityCheckTimeout() {
        // Goes to the subscriber directly, without the handler.
        if (mSubscriber != null) {
            mSubscriber.onMicNetworkInstabilityCheckTimeout();
        }
    }

    @Override
    public void onReceivedCurrentSongCollectStatusChanged(int status, int songId) {
        if (mHandler != null) {
            // The slots are status and song id.
            Object[] args = mRecyclePool.provide(2);
            args[0] = status;
            args[1] = songId;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_COLLECT_STATUS_CHANGED, args));
        }
    }

    @Override
    public void onReceivedCurrentSongLowLatencyModeChanged(boolean isLowLatencyMode, BaseUserEntity recommendUser, MicQueueUserEntity next) {
        if (mHandler != null) {
            // The slots are flag, recommending user and next entry.
            Object[] args = mRecyclePool.provide(3);
            args[0] = isLowLatencyMode;
            args[1] = recommendUser;
            args[2] = next;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_LOW_LATENCY_MODE_CHANGED, args));
        }
    }

    @Override
    public void onReceivedDuetInvitedSelf(String inviterId, String inviterDuetInfo, BaseUserEntity currentAnchor, BaseUserEntity inviter) {
        if (mHandler != null) {
            // The slots are inviter id, duet info, anchor and inviter.
            Object[] args = mRecyclePool.provide(4);
            args[0] = inviterId;
            args[1] = inviterDuetInfo;
            args[2] = currentAnchor;
            args[3] = inviter;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_INVITED_SELF, args));
        }
    }

    @Override
    public void onReceivedDuetPreInvitedSelf(String inviterId, int preInviteType, String inviterDuetInfo, String roomName, String roomId, BaseUserEntity anchor, BaseUserEntity inviter) {
        if (mHandler != null) {
            // Seven slots, with the pre-invite type second and the room name and id before the two
            // users.
            Object[] args = mRecyclePool.provide(7);
            args[0] = inviterId;
            args[1] = preInviteType;
            args[2] = inviterDuetInfo;
            args[3] = roomName;
            args[4] = roomId;
            args[5] = anchor;
            args[6] = inviter;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_PRE_INVITED_SELF, args));
        }
    }

    @Override
    public void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity nextSinger, String currentDuetInfoUuid) {
        if (mHandler != null) {
            // The slots are next singer and duet uuid.
            Object[] args = mRecyclePool.provide(2);
            args[0] = nextSinger;
            args[1] = currentDuetInfoUuid;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_DUET_PRE_JOIN_REMOVED_SELF, args));
        }
    }

    @Override
    public void onReceivedSelfDuetInvitedReceipt(String duetUuid, String roomName, BaseUserEntity invitee, int receipt) {
        if (mHandler != null) {
            // The slots are uuid, room name, invitee and receipt.
            Object[] args = mRecyclePool.provide(4);
            args[0] = duetUuid;
            args[1] = roomName;
            args[2] = invitee;
            args[3] = receipt;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_SELF_DUET_INVITE_RECEIPT, args));
        }
    }

    @Override
    public void onReceivedDuetApplyAppended(String uuid, DuetAppliedUserEntity newer) {
        if (mHandler != null) {
            // Append and update share the uuid and user slot layout but use different message
            // codes.
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = newer;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_APPLY_APPEND, args));
        }
    }

    @Override
    public void onReceivedDuetApplyUpdated(String uuid, DuetAppliedUserEntity newer) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = newer;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_APPLY_UPDATED, args));
        }
    }

    @Override
    public void onReceivedDuetApplyRemoved(String uuid, int userId) {
        if (mHandler != null) {
            // Removal sends only the user id, not the user entity.
            Object[] args = mRecyclePool.provide(2);
            args[0] = uuid;
            args[1] = userId;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_APPLY_REMOVED, args));
        }
    }

    @Override
    public void onReceivedDuetAppliedUsersChanged(String roomId, boolean isDuet, BaseUserEntity changeUser, int length) {
        if (mHandler != null) {
            // The slots are room id, duet flag, changed user and length.
            Object[] args = mRecyclePool.provide(4);
            args[0] = roomId;
            args[1] = isDuet;
            args[2] = changeUser;
            args[3] = length;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_APPLIED_USERS_CHANGED, args));
        }
    }

    @Override
    public void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity currentSinger, PreDuetDeputyUserEntity deputy) {
        if (mHandler != null) {
            // The slots are current singer and deputy.
            Object[] args = mRecyclePool.provide(2);
            args[0] = currentSinger;
            args[1] = deputy;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DEPUTY_REMOVED_BUT_MISMATCH_ANCHOR, args));
        }
    }

    @Override
    public void onReceivedDuetModeChanged(String currentDuetInfoUuid, int teamType, int duetMode) {
        if (mHandler != null) {
            // The slots are uuid, team type and duet mode.
            Object[] args = mRecyclePool.provide(3);
            args[0] = currentDuetInfoUuid;
            args[1] = teamType;
            args[2] = duetMode;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_DUET_MODE_CHANGED, args));
        }
    }

    @Override
    public void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity realSinger) {
        if (mHandler != null) {
            // The slots are reason and real singer.
            Object[] args = mRecyclePool.provide(2);
            args[0] = reason;
            args[1] = realSinger;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_SELF_DUET_DEPUTY_REMOVED_BUT_ANCHOR_MISMATCHED, args));
        }
    }

    @Override
    public void onAnchorBeRemoved(int authorId, String authorName, int fromType, String reason) {
        if (mHandler != null) {
            // The slots are author id, name, source type and reason.
            Object[] args = mRecyclePool.provide(4);
            args[0] = authorId;
            args[1] = authorName;
            args[2] = fromType;
            args[3] = reason;
            Message message = mHandler.obtainMessage(MSG_ANCHOR_BE_REMOVED);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceChanged(List<MicQueueUserEntity> newSequence) {
        if (mHandler != null) {
            // The list is sent as given, with no copy made here.
            Message message = mHandler.obtainMessage(MSG_TOP_THREE_MIC_SEQUENCE_CHANGED);
            message.obj = newSequence;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMembersCountMismatching() {
        if (mHandler != null) {
            // No payload. The handler is expected to resync members, for example through
            // requestSyncServerMemberList.
            mHandler.sendEmptyMessage(MSG_RECEIVED_MEMBER_MISMATCHING);
        }
    }

    @Override
    public void onMicSequenceRemoved(int userId, String nickName, int toType, String avatar, String reason) {
        if (mHandler != null) {
            // Removal and priority use the same five-slot layout, with toType and fromType in the
            // third slot respectively.
            Object[] args = mRecyclePool.provide(5);
            args[0] = userId;
            args[1] = nickName;
            args[2] = toType;
            args[3] = avatar;
            args[4] = reason;
            Message message = mHandler.obtainMessage(MSG_MIC_SEQUENCE_REMOVED);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequencePrior(int userId, String nickName, int fromType, String avatar, String reason) {
        if (mHandler != null) {
            Object[] args = mRecyclePool.provide(5);
            args[0] = userId;
            args[1] = nickName;
            args[2] = fromType;
            args[3] = avatar;
            args[4] = reason;
            Message message = mHandler.obtainMessage(MSG_MIC_SEQUENCE_PRIOR);
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceAutoBring(String nickName, String avatar, long currentTaskId) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(MSG_RECEIVED_MIC_AUTO_BRING);
            // The current task id is boxed as a Long.
            Object[] args = mRecyclePool.provide(3);
            args[0] = nickName;
            args[1] = avatar;
            args[2] = currentTaskId;
            message.obj = args;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onMicSequenceReplaced(String nickName, AccompanyEntity oldData, AccompanyEntity newData, long neededWaitSongs) {
        if (mHandler != null) {
            // The slots are nickname, old entry, new entry and wait count.
            Object[] args = mRecyclePool.provide(4);
            args[0] = nickName;
            args[1] = oldData;
            args[2] = newData;
            args[3] = neededWaitSongs;
            mHandler.sendMessage(Message.obtain(mHandler, MSG_RECEIVED_MIC_QUEUE_REPLACED, args));
        }
    }


    @Override
    public void onGoldenMelodyOwnerComplainVoteMessage(int i, int i1, int i2, MultiLanguageString multiLanguageString, BaseUserEntity baseUserEntity) {

    }

    @Override
    public void onSingCompereStart() {

    }

    @Override
    public void onPreloadDressInfo(List<MemberPreloadDressInfo> messages) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            // The list goes in obj.
            final Message message = handler.obtainMessage(MSG_RECEIVED_PRELOAD_DRESS);
            message.obj = messages;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onRoomCodeChanged(BaseUserEntity fromSender, long fromSenderId, String roomCode) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The room code, name and sing mode changes share the sender, sender id and value
            // layout.
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = roomCode;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_CODE_CHANGED, values));
        }
    }

    @Override
    public void onRoomNameChanged(BaseUserEntity fromSender, long fromSenderId, String roomName) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = roomName;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_NAME_CHANGED, values));
        }
    }

    @Override
    public void onSingModeChanged(BaseUserEntity fromSender, long fromSenderId,  RoomConfig.SingModeEnum singModeEnum) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = singModeEnum;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_SING_MODE_CHANGED, values));
        }
    }

    @Override
    public void onPasswordChanged(BaseUserEntity fromSender, long fromSenderId, boolean hasPassword, String roomPassword) {
        // Forwarded only while room settings changes are wanted.
        if (isCareRoomSettingsChangedMessages) {
            final InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Object[] values = mRecyclePool.provide(4);
                values[0] = fromSender;
                values[1] = fromSenderId;
                values[2] = hasPassword;
                values[3] = roomPassword;
                handler.sendMessage(Message.obtain(handler, MSG_ROOM_PASSWORD_CHANGED, values));
            }
        }
    }

    @Override
    public void onIsPrivateChanged(BaseUserEntity fromSender, long fromSenderId, boolean isPrivate) {
        // Forwarded under the same gate as password changes.
        if (isCareRoomSettingsChangedMessages) {
            final InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Object[] values = mRecyclePool.provide(3);
                values[0] = fromSender;
                values[1] = fromSenderId;
                values[2] = !isPrivate;// 当前类约定  true = 公开，false = 私密 ，与底层相反
                handler.sendMessage(Message.obtain(handler, MSG_ROOM_PUBLIC_CHANGED, values));
            }
        }
    }

    @Override
    public void onIsBanMicQueueChanged(BaseUserEntity fromSender, long fromSenderId, RoomConfig.BanMicModeEnum state) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Not gated, so ban-mic changes are always forwarded.
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = state;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_BAN_MIC_QUEUE_CHANGED, values));
        }
    }

    @Override
    public void onRoomBackgroundChanged(BaseUserEntity fromSender, long fromSenderId, int style, String image) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The sender fields are dropped, and only style and image are sent.
            final Object[] values = mRecyclePool.provide(2);
            values[0] = style;
            values[1] = image;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_BACKGROUND_CHANGED, values));
        }
    }

    @Override
    public void onRestrictModeChanged(BaseUserEntity fromSender, long fromSenderId, boolean isRestrict, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity restrictEntity) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Five slots, with the restrict flag, mode and entity after the sender pair.
            final Object[] values = mRecyclePool.provide(5);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = isRestrict;
            values[3] = restrictMode;
            values[4] = restrictEntity;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_RESTRICT_CHANGED, values));
        }
    }

    @Override
    public void onAdminsChanged(List<BaseUserEntity> entityList, boolean sendMessage) {
        // With sendMessage true the list goes out as MSG_ROOM_MANAGERS_CHANGED_INFLUENCE_SELF; otherwise, only while room settings
        // changes are wanted, as MSG_ROOM_MANAGERS_CHANGED_WITHOUT_SELF.
        if (isCareRoomSettingsChangedMessages || sendMessage) {
            final InnerHandler handler;
            if (null != (handler = mHandler)) {
                handler.sendMessage(Message.obtain(handler, sendMessage ? 14 : 37, entityList));
            }
        }
    }

    @Override
    public void onRoomMembersCountChanged(int onlineMemberCount) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The count is boxed in obj.
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_MEMBERS_COUNT_CHANGED, Integer.valueOf(onlineMemberCount)));
        }
    }

    @Override
    public void onRoomLabelChanged(RoomLabelListEntity entity) {
        final InnerHandler handler;
        if (null !=  (handler = mHandler)) {
            // The label entity goes in obj unchanged.
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_LABEL_CHANGED, entity));
        }
    }

    @Override
    public void onRoomNoticeChanged(RoomCommonMessage stringMessage) {
        final InnerHandler handler;
        if (null !=  (handler = mHandler)) {
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_NOTICE_CHANGED, stringMessage));
        }
    }

    @Override
    public void onSingCountChanged(BaseUserEntity operatorUserEntity, long roomId, RoomConfig.RoomSingCountMode roomConfig) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Sing count and cut-song changes use the operator, room id and mode layout.
            final Object[] value = mRecyclePool.provide(3);
            value[0] = operatorUserEntity;
            value[1] = roomId;
            value[2] = roomConfig;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_SING_COUNT_CHANGED, value));
        }
    }

    @Override
    public void onCusSongModeChanged(BaseUserEntity operatorUserEntity, long roomId, RoomConfig.RoomCutSongMode roomConfig) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] value = mRecyclePool.provide(3);
            value[0] = operatorUserEntity;
            value[1] = roomId;
            value[2] = roomConfig;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_CUT_SONG_CHANGED, value));
        }
    }

    @Override
    public void onPlayModeChanged(BaseUserEntity operatorUserEntity, long roomId, RoomConfig.RoomPlayMode playMode, int[] audioTypes, boolean isHit, boolean hasReverb) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Six slots, ending with the audio types array, the hit flag and the reverb flag.
            final Object[] value = mRecyclePool.provide(6);
            value[0] = operatorUserEntity;
            value[1] = roomId;
            value[2] = playMode;
            value[3] = audioTypes;
            value[4] = isHit;
            value[5] = hasReverb;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_PLAY_MODE_CHANGED, value));
        }
    }

    @Override
    public void onShowPlayModeChanged(boolean show) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The flag is boxed in obj.
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_SHOW_PLAY_MODE_CHANGED, show));
        }
    }

    @Override
    public void onTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode receiveMode, boolean isAutoRefuse) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The slots are mode and auto-refuse flag.
            final Object[] value = mRecyclePool.provide(2);
            value[0] = receiveMode;
            value[1] = isAutoRefuse;
            handler.sendMessage(Message.obtain(handler, MSG_ROOM_TREASURE_BOX_MODE_CHANGED, value));
        }
    }

    /**
     * If this user still holds a voice seat, posts MSG_RECEIVED_VOICE_SEAT_SELF_MISMATCHED with true and that seat, so the seat
     * state can be handled on the handler thread.
     */
    private void checkResidualVoiceSeats() {
        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager))
            return;
        final VoiceSeatsUserEntity ownSeat = roomManager.getVoiceSeatsManager().getOwnSeat();
        if (null == ownSeat)
            return;
        final InnerHandler handler;
        if (null == (handler = mHandler))
            return;
        // The same payload as onSelfIsOnVoiceSeatsMismatched, so one handler serves both.
        final Object[] values = mRecyclePool.provide(2);
        values[0] = true;
        values[1] = ownSeat;
        final Message message = Message.obtain(handler, MSG_RECEIVED_VOICE_SEAT_SELF_MISMATCHED, values);
        handler.sendMessage(message);
    }

    /**
     * Acts only when the first entry in the mic queue belongs to the logged-in user. It then posts
     * MSG_HANDLE_RESIDUAL_MIC_SEQUENCE carrying that entry's taskId.
     */
    private void checkResidualMicSequence() {
        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager)) {
            return;
        }
        final MicQueueUserEntity firstMicSequence = roomManager.getMembersAndMicSequenceManager().getFirstMicSequence();
        if (null == firstMicSequence) {
            return;
        }
        // BaseUserConfig decides from the entry's user id whether this entry belongs to the
        // signed-in user.
        if (BaseUserConfig.ins().isLogin(firstMicSequence.getUserId())) {
            InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Message message = handler.obtainMessage(MSG_HANDLE_RESIDUAL_MIC_SEQUENCE);
                message.obj = firstMicSequence.getTaskId();
                handler.sendMessage(message);
            }

        }
    }

    private void clearCurrentPushStreamNums() {
        // With the params gone, the push getters return 0 until onSingStart creates new ones.
        mPushAnchorStreamParams = null;
    }

    private void clearCurrentPushDuetDeputyStreamNums() {
        // Without deputy params, deputy progress ticks are ignored until onDuetDeputySingStart
        // runs.
        mPushDeputyStreamParams = null;
    }

    private void clearCurrentPullStreamNums() {
        // Zeroing the position also makes providePullStreamStarted false.
        mPullStreamDuration = 0;
        mPullStreamPosition = 0;
    }

    /**
     * Builds local gift messages for each receiver. sendMode 0 becomes 2 when the entry targets
     * all mics and has both a lead and a deputy, otherwise 1. For SEND_ALL_MIC, the lead gets a
     * message when present and the deputy only when the mode is 2. Each message polls one own
     * reward, so two receivers use two. For example, all-mic with multi 1 sends only the lead's
     * message.
     */
    private void processLocalSendGift(String orderId, RoomGiftSendCacheEntity sendCacheEntity, long pushId, int sendMode) {
        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager))
            return;
        final MicQueueUserEntity leadMic = sendCacheEntity.getLeadMic();
        final CurrentDuetDeputyUserEntity deputyUser = sendCacheEntity.getDeputyUser();
        int selectSendMode = sendMode;
        if (selectSendMode == 0) {
            if (sendCacheEntity.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC && leadMic != null && deputyUser != null) {
                selectSendMode = 2;
            } else {
                selectSendMode = 1;
            }
        }
        final RoomSendGiftObservable<String> sendGiftObservable;
        if (null == (sendGiftObservable = mSendGiftObservable))
            return;
        if (sendCacheEntity.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC) {
            if (leadMic != null) {
                roomManager.modifyLocalFanciedSendGiftMessage(leadMic, orderId, sendCacheEntity, sendGiftObservable.pollOwnReward(sendCacheEntity.getGiftId()), RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC, pushId);
            }
            if (deputyUser != null && selectSendMode == 2) {
                roomManager.modifyLocalFanciedSendGiftMessage(deputyUser, orderId, sendCacheEntity, sendGiftObservable.pollOwnReward(sendCacheEntity.getGiftId()), RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC, pushId);
            }
        } else if (sendCacheEntity.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC) {
            if (leadMic != null)
                roomManager.modifyLocalFanciedSendGiftMessage(leadMic, orderId, sendCacheEntity, sendGiftObservable.pollOwnReward(sendCacheEntity.getGiftId()), RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC, pushId);
        } else if (sendCacheEntity.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC) {
            if (deputyUser != null)
                roomManager.modifyLocalFanciedSendGiftMessage(deputyUser, orderId, sendCacheEntity, sendGiftObservable.pollOwnReward(sendCacheEntity.getGiftId()), RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC, pushId);
        }
    }

    /**
     * Parses on a background task and posts the result to the handler thread. A null parse result
     * is turned into an exception so it takes the failure path, which deletes the lyric file; the
     * next request then downloads it again because the file no longer exists.
     */
    private void parseLyric(final String songCode, final String targetLyricPath, final MicQueueUserEntity entity, final RoomConfig.SingModeEnum singModeEnum) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int key, Object[] values) {
                try {
                    // parse new Lyric
                    final NewLyricInfo newLyricInfo = NewLyricParse.getInstance().parse(targetLyricPath);
                    if (null == newLyricInfo) {
                        throw new IllegalStateException("lyric file is not exists.");
                    }
                    final InnerHandler muteHandler = mHandler;
                    if (null != muteHandler) {
                        muteHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final IModelSubscriber subscriber = mSubscriber;
                                if (null != subscriber) {
                                    subscriber.onRequestSingingLyricSucceed(songCode, newLyricInfo, entity, singModeEnum);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // 删除文件
                    SDCardUtils.deleteFile(targetLyricPath);
                    final InnerHandler muteHandler = mHandler;
                    if (null != muteHandler) {
                        muteHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final IModelSubscriber subscriber = mSubscriber;
                                if (null != subscriber) {
                                    subscriber.onRequestSingingLyricFailed(false, songCode, -1, "Parse Lyric Failed", entity, singModeEnum);
                                }
                            }
                        });
                    }
                }
            }
        }).postToBackground();
    }

    /**
     * Records which join was sent before anything else and clears the other role's record, so only
     * one leave can match afterwards. taskId must be non-null because its length is read. chance
     * '1' marks a join, and the manager adds the current sing parameters to the map before the
     * POST.
     */
    private void notifyServerJoinMicTuneParams(Context context, boolean joinAnchor, String taskId, String duetId) {
        if (joinAnchor) {
            mNotifiedJoinAnchorTuneParamsTaskId = taskId;
            mNotifiedJoinDeputyTuneParamsDuetId = null;
        } else {
            mNotifiedJoinAnchorTuneParamsTaskId = null;
            mNotifiedJoinDeputyTuneParamsDuetId = duetId;
        }
        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager))
            return;

        final String roomId = roomManager.getConfigurationManager().getRoomId();

        final HashMap<String, String> param = new HashMap<>(30);
        param.put("chance", "1");
        param.put("isDuet", (joinAnchor ? "0" : "1"));
        if (roomId.length() > 0) {
            param.put("roomId", roomId);
        }
        if (taskId.length() > 0) {
            param.put("taskId", taskId);
        }

        roomManager.getCurrentSingParams2_12_22(context, param);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback()).interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).paramAll(param).isShowToast(false).buildOwn().enqueue();
    }

    // 对应加入时的 joinAnchor 不能涨反
    private void notifyServerLeaveMicTuneParams(Context context, boolean joinAnchor, String taskId, String duetId, String info) {
        // Posts the leave only for the same role and id as the last join, then clears that record.
        // For example, join anchor 't1' then leave anchor 't1' posts; a second leave 't1' returns
        // early; a deputy leave never matches an anchor join.
        boolean allow = false;
        if ((joinAnchor && TextUtils.equals(taskId, mNotifiedJoinAnchorTuneParamsTaskId))) {
            allow = true;
            mNotifiedJoinAnchorTuneParamsTaskId = null;
        } else if (!joinAnchor && TextUtils.equals(duetId, mNotifiedJoinDeputyTuneParamsDuetId)) {
            allow = true;
            mNotifiedJoinDeputyTuneParamsDuetId = null;
        }
        if (!allow)
            return;

        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager))
            return;

        final String roomId = roomManager.getConfigurationManager().getRoomId();

        final HashMap<String, String> param = new HashMap<>(30);
        // chance '0' marks a leave. info is added only when non-empty, and the same manager fill
        // and endpoint as the join are used.
        param.put("chance", "0");
        param.put("isDuet", (!joinAnchor ? "1" : "0"));
        if (roomId.length() > 0) {
            param.put("roomId", roomId);
        }
        if (taskId.length() > 0) {
            param.put("taskId", taskId);
        }
        if (null != info && info.length() > 0) {
            param.put("info", info);
        }

        roomManager.getCurrentSingParams2_12_22(context, param);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback()).interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST).paramAll(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false).buildOwn().enqueue();
    }
}
