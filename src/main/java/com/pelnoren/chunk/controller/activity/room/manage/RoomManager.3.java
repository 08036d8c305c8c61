package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.MessageTransformer;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.subscriber.VieAudioSubscriber;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.NormalRoomDuetInformationEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.party.BuildConfig;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Central room state for the app: one instance owns the per-room managers, and a room switch
 * resets them in place rather than replacing them.
 */
public final class RoomManager implements EventObserver, IMManagerPartyExtChat.IRemindChatMessageCountListener {

    private static volatile RoomManager instance;
    private volatile boolean isLimiterMode = true;

    private final ReentrantLock mVieAudioSubscriberLock = new ReentrantLock();
    private VieAudioSubscriber mVieAudioSubscriber;// 人声伴音订阅者 (同一时刻只能有一个订阅者)
    private IRoomListener mIRoomListener;
    private final AudioPermissionManager mAudioPermissionManager = new AudioPermissionManager();
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();
    private GoldenMelodyGrabManager mGoldenMelodyGrabManager;
    private final RedPacketManager mRedPackageManager = new RedPacketManager();

    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    private volatile long mLastSendStickerTimestamp;

    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    private final RoomCollectHintModule mRoomCollectHintModule = new RoomCollectHintModule();
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
    private final MessageTransformer mMessageTransformer = new MessageTransformer(mMessageTransformerCallback);
    private final NormalRoomRtcManager mNormalRoomRtcManager = new NormalRoomRtcManager();

    private final EventObserver mQuitEventObserver;

    /**
     * Applies a grab room entity and returns true when its group id equals the current one. In
     * that case the chat, gift and red packet state is only refreshed, not reset. The old room
     * values are captured first because setInfo overwrites them, and the quit of the old group
     * needs them.
     */
    public boolean setGoldenMelodyRoomEntity(Context context, GoldenMelodyRoomEntity entity, int marry, int vip, int redlevel, int userRole) {
        boolean sameGroup = false;

        if (entity != null) {
            RoomConfig.RoomTypeEnum oldRoomTypoEnum = mConfigurationManager.getRoomType();
            RoomConfig.RoleEnum oldRole = mConfigurationManager.getIdentity();
            String oldGroupId = mConfigurationManager.getGroupId();
            String oldRoomId = mConfigurationManager.getRoomId();
            String oldRoomCode = mConfigurationManager.getRoomCode();

            // Switch to grab mode before the stream and config updates below, which assume the
            // grab room type.
            if (oldRoomTypoEnum != RoomConfig.RoomTypeEnum.Grab) {
                turn2GrabModel();
            }

            // 每次改变 entity 之后, 都要先更新拉流配置
            mStreamUrlManager.update(entity.getStreamConfig());
            int currentUserId = BaseUserConfig.ins().getUserIdInt();
            // A null group id on either side counts as equal only if both are null
            // (TextUtils.equals). A new group means leaving the old one with its saved
            // identifiers.
            if (!TextUtils.equals(entity.getGroupId(), oldGroupId)) {
                onAsyncQuitGroup(oldRoomTypoEnum, oldRole, oldGroupId, oldRoomId, oldRoomCode);
                mConfigurationManager.setInfo(entity, mStreamUrlManager.getUrlOfPullStream(), marry, vip, redlevel, userRole);

                GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
                if (manager != null) {
                    manager.init(entity);
                }
                AudioLogManager.instance().setRoomInfo(entity.getRoomId());
                // 重置聊天控制
                mChatMessagesManager.reset(currentUserId, marry, vip, redlevel);
                mAudioEngineManager.updateUserInfo();

                // The new group starts with a full gift reset, while the same-group branch only
                // drops the high track model.
                mGiftManager.reset(2);
                mGiftManager.removeHighTrackModel();

                // 重置红包设置
                mRedPackageManager.init(entity.getRoomId());
                mRoomActivityManager.release();
            } else {
                sameGroup = true;
                mConfigurationManager.setInfo(entity, mStreamUrlManager.getUrlOfPullStream(), marry, vip, redlevel, userRole);

                GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
                if (manager != null) {
                    manager.init(entity);
                }
                // 重置聊天控制
                mChatMessagesManager.refreshUserIdAndColor(currentUserId, marry, vip, redlevel, userRole);
                mChatMessagesManager.clearBarrage();

                mGiftManager.removeHighTrackModel();
            }
            mAudioEngineManager.setReviewOptions(entity.getReviewOptions());
            // 初始化消息转换配置
            mMessageTransformer.init(context.getResources(), currentUserId, entity.getRoomId(), userRole,
                    new RoomConfig.NoneStaticUtils().buildRoomSystemSender(context, RoomConfig.RoomTypeEnum.Normal),
                    new RoomConfig.NoneStaticUtils().buildRoomNoticeSender(context, RoomConfig.RoomTypeEnum.Normal));

            // 房间全局统计
            mRoomStatisticsModule.reset(currentUserId, entity.getRoomId(), RoomConfig.RoomTypeEnum.Grab.type);

            // 断开连接
            mNormalRoomRtcManager.disconnect();
            mAudioEngineManager.mDuetController.clearDuetOtherSideUser();

            //gift
            mGiftManager.setAnchorAndDeputyChecker(mGiftManagerGoldenMelodyRoomConditionChecker);
        }
        return sameGroup;
    }

    private class IRoomSubscription implements Subscription {
        private IRoomListener listener;

        private IRoomSubscription(IRoomListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isUnsubscribed() {
            // A subscription goes stale as soon as another listener is subscribed, even if this
            // one was never unsubscribed, because only one room listener is held at a time.
            IRoomListener itemIRoomListener = this.listener;
            return itemIRoomListener == null || itemIRoomListener != mIRoomListener;
        }

        @Override
        public void unsubscribe() {
            IRoomListener itemIRoomListener = this.listener;
            if (itemIRoomListener == null) {
                return;
            }
            // Only clear the shared listener when it is still ours, so unsubscribing an old handle
            // cannot detach a newer listener.
            if (mIRoomListener == itemIRoomListener) {
                mIRoomListener = null;
            }
            this.listener = null;
        }

    }

    /**
     * Replaces any previous listener, which makes earlier subscriptions report as unsubscribed.
     * The forced notifications push the current unread count and audio focus to the new listener
     * straight away.
     */
    public Subscription subscribeRoomMessages(IRoomListener listener) {
        this.mIRoomListener = listener;
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
        mAudioEngineManager.forceNotifyAudioFocusStatus();
        return new IRoomSubscription(listener);
    }

    public void recontactPrivateChatUnreadCounts() {
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();
    }

    public void checkAudioFocus() {
        mAudioEngineManager.checkAudioFocus();
    }

    /**
     * Only one vie audio subscriber is kept; subscribing another one silently takes over from the
     * previous one. The lock keeps swap, check and clear atomic across threads.
     */
    public Subscription subscribeVieStreams(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            mVieAudioSubscriber = subscriber;
            return new VieAudioSubscriber.VieAudioSubscription(this, subscriber);
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public boolean isSubscribing(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            return mVieAudioSubscriber == subscriber;
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public void unsubscribeVieStream(VieAudioSubscriber subscriber) {
        mVieAudioSubscriberLock.lock();
        try {
            // Identity check so a late unsubscribe from a replaced subscriber leaves the current
            // one in place.
            if (mVieAudioSubscriber == subscriber) {
                mVieAudioSubscriber = null;
            }
        } finally {
            mVieAudioSubscriberLock.unlock();
        }
    }

    public MidiNote[] processMidiFile(String midiFilePath) {
        return mAudioEngineManager.processMidiFile(midiFilePath);
    }

    public VieScoreResult LastSongScore() {
        return mAudioEngineManager.getGrabScore();
    }

    public float getDefaultVieAccompanyVolume() {
        return mAudioEngineManager.getDefaultVieAccompanyVolume();
    }

    public ChatMessagesManager getChatMessagesManager() {
        return mChatMessagesManager;
    }

    public long getLastSendStickerTimestamp() {
        return mLastSendStickerTimestamp;
    }

    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public VoiceSeatsManager getVoiceSeatsManager() {
        return mVoiceSeatsManager;
    }

    public MembersAndMicSequenceManager getMembersAndMicSequenceManager() {
        return mMembersAndMicSequenceManager;
    }

    public AudioPermissionManager getAudioPermissionManager() {
        return mAudioPermissionManager;
    }

    public TreasureBoxManager getTreasureBoxManager() {
        return mTreasureBoxManager;
    }

    public GoldenMelodyGrabManager getGoldenMelodyGrabManager() {
        return mGoldenMelodyGrabManager;
    }

    public GiftMessagesManager getGiftManager() {
        return mGiftManager;
    }

    public RoomStatisticsModule getRoomStatisticsModule() {
        return mRoomStatisticsModule;
    }

    public RoomCollectHintModule getRoomCollectHintModule() {
        return mRoomCollectHintModule;
    }

    public RedPacketManager getRedPackageManager() {
        return mRedPackageManager;
    }

    public RoomActivityManager getRoomActivityManager() {
        return mRoomActivityManager;
    }

    public TuneParametersModule getTuneParametersModule() {
        return mAudioEngineManager.mTuneParametersModule;
    }

    /**
     * Returns removal info only when all of these hold: the room is Normal with a non-empty room
     * id, the first mic user is a duet led by the logged-in user, and the duet deputy is the given
     * user. Otherwise it returns null.
     */
    public NormalRoomDuetInformationEntity queryIfCanRemoveDuetDeputyUser(int userId) {
        RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
        String roomId = mConfigurationManager.getRoomId();
        if (roomType != RoomConfig.RoomTypeEnum.Normal || TextUtils.isEmpty(roomId)) {
            return null;
        }
        MicQueueUserEntity user1 = mMembersAndMicSequenceManager.getFirstMicSequence();
        if (user1 == null || !user1.isDuet() || !BaseUserConfig.ins().isLogin(user1.getUserId())) {
            return null;
        }
        CurrentDuetDeputyUserEntity user2 = user1.getCurrentDuetDeputyUser();
        if (user2 == null || user2.getUserId() != userId) {
            return null;
        }
        return new NormalRoomDuetInformationEntity(roomId, user2.getTaskId(), user2.getDuetId());
    }

    public void join() {
        // Registered before login so the quit event (34) is observed even when login is retried. A
        // failed autoLogin leaves this observer registered.
        EventProxy.addEventListener(mQuitEventObserver, 34);
        if (!IMManagerParty.instance().isLogin()) {
            // After a successful automatic login, join runs again from the start.
            IMManagerParty.instance().autoLogin(new IMManagerParty.ILoginListener() {
                @Override
                public void onSuccess(int userId) {
                    join();
                }

                @Override
                public void onFail(int errorCode) {
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        listener.onJoinRoomFail();
                    }
                }
            });
            return;
        }
        // The listener is captured at call time, so a result reaches it only if that same listener
        // is still subscribed and the group has not changed meanwhile. Late results for an
        // abandoned room are dropped.
        final IRoomListener currIRoomListener = mIRoomListener;
        IMManagerParty.instance().sendMessageOfJoinGroup(mConfigurationManager.getGroupId(),
                new IMManagerParty.IGroupResultListener() {
                    @Override
                    public void onSuccess(String groupId) {
                        if (groupId == null) {
                            return;
                        }
                        IRoomListener listener = mIRoomListener;
                        if (listener != null && currIRoomListener == listener && TextUtils.equals(mConfigurationManager.getGroupId(), groupId)) {
                            listener.onJoinRoomSuccess(groupId);
                        }
                    }

                    @Override
                    public void onFail(String groupId) {
                        if (TextUtils.isEmpty(groupId)) {
                            return;
                        }
                        IRoomListener listener = mIRoomListener;
                        if (listener != null && currIRoomListener == listener && TextUtils.equals(mConfigurationManager.getGroupId(), groupId)) {
                            listener.onJoinRoomFail();
                        }
                    }
                });
    }

    /**
     * Leaves the group without running the reference count check and without release(). Only the
     * configuration and the grab manager state are cleared, so the instance can be reused for
     * another room.
     */
    public void reset(boolean closePage) {
        IMManagerParty.IGroupResultListener quitListener = new IMManagerParty.IGroupResultListener() {
            @Override
            public void onSuccess(String groupId) {
                LogUtil.d("RoomManager", "quit success " + groupId);
                // Event 34 is broadcast so mQuitEventObserver and other observers learn the group
                // was left.
                EventProxy.notifyEvent(34, groupId);
            }

            @Override
            public void onFail(String groupId) {
                LogUtil.d("RoomManager", "quit fail " + groupId);
            }
        };
        // A quit message carrying room info is sent only when the page is closing and limiter mode
        // is off. In every other case a plain quit is sent.
        if (closePage && !isLimiterMode) {
            RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
            String groupId;
            RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
            // copyRoomInfo fills the builder and returns the group id, so both come from the same
            // config snapshot.
            groupId = mConfigurationManager.copyRoomInfo(builder);
            builder//
                    .setSender(BaseUserConfig.ins().newUserEntity())//
                    .setSendTime(TimeFormat.getServerTimeMillisByLocal());
            // 抢唱房设置模式
            if (roomType == RoomConfig.RoomTypeEnum.Grab) {
                builder.setPlayMode(mConfigurationManager.getIdentity().grabRoomShareMode);
            }
            IMManagerParty.instance().sendMessageOfQuitGroup(groupId, builder.build(), quitListener);
        } else {
            IMManagerParty.instance().sendMessageOfQuitGroup(mConfigurationManager.getGroupId(), quitListener);
        }
        // Runs right after the asynchronous quit is issued, so the quit callbacks must not rely on
        // the configuration.
        mConfigurationManager.reset();
        GoldenMelodyGrabManager manager = mGoldenMelodyGrabManager;
        if (manager != null) {
            manager.reset();
        }
    }

    /**
     * Quits and releases only when isNoneReferenceCount() is true; otherwise nothing happens and
     * false is returned. The quit observer is removed first so this instance's own notify of event
     * 34 does not come back to it.
     */
    public boolean quit(boolean closePage) {
        boolean result = false;
        if (isNoneReferenceCount()) {
            EventProxy.removeEventListener(34, mQuitEventObserver);
            IMManagerParty.IGroupResultListener quitListener = new IMManagerParty.IGroupResultListener() {
                @Override
                public void onSuccess(String groupId) {
                    LogUtil.d("RoomManager", "quit success " + groupId);
                    EventProxy.notifyEvent(34, groupId);
                }

                @Override
                public void onFail(String groupId) {
                    LogUtil.d("RoomManager", "quit fail " + groupId);
                }
            };
            if (closePage && !isLimiterMode) {
                RoomConfig.RoomTypeEnum roomType = mConfigurationManager.getRoomType();
                String groupId;
                RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
                groupId = mConfigurationManager.copyRoomInfo(builder);
                builder//
                        .setSender(BaseUserConfig.ins().newUserEntity())//
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal());
                // 抢唱房设置模式
                if (roomType == RoomConfig.RoomTypeEnum.Grab) {
                    builder.setPlayMode(mConfigurationManager.getIdentity().grabRoomShareMode);
                }
                IMManagerParty.instance().sendMessageOfQuitGroup(groupId, builder.build(), quitListener);
            } else {
                IMManagerParty.instance().sendMessageOfQuitGroup(mConfigurationManager.getGroupId(), quitListener);
            }
            // release() runs right after the quit is sent, without waiting for the server result.
            release();
            result = true;
        }
        return result;
    }

    public boolean isHeadsetConnected() {
        return mAudioEngineManager.mTuneParametersModule.headset().isAnyHeadsetConnected();
    }

    public void refreshHeadsetConnectedAfterPermission() {
        mAudioEngineManager.mTuneParametersModule.headset().refreshHeadsetConnectedAfterPermission();
    }

    public boolean isWiredHeadsetConnected() {
        return mAudioEngineManager.mTuneParametersModule.headset().isWiredHeadsetConnected();
    }

    public boolean isBluetoothHeadsetConnected() {
        return mAudioEngineManager.mTuneParametersModule.headset().isBluetoothHeadsetConnected();
    }

    public boolean isSupportLoopBackOn() {
        return mAudioEngineManager.isSupportLoopBackOn();
    }

    public boolean hasIgnoreCheckHeadset() {
        return BuildConfig.hasIgnoreCheckHeadset;
    }

    public boolean isPushingSingingStream() {
        return mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState();
    }

    public void startDuetStatistics(MicQueueUserEntity user, NewLyricInfo lyricInfo) {
        mRoomStatisticsModule.initDuetSectionStatisticsModule(user, lyricInfo, mDuetSectionStatisticsCallback);
    }


    /**
     * Returns null when nothing is being sung: no solo, duet anchor or duet deputy. Volumes are
     * cut to int, so 72.9 is reported as "72".
     */
    public HashMap<String, String> getCurrentSingParams(Context context) {

        HashMap<String, String> paramsMap = null;

        // 正在唱独唱与联唱的情况下获取参数
        if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState() || mAudioEngineManager.isDuetDeputySingState()) {

            paramsMap = new HashMap<>();

            SingEngine singEngine = AudioEngine.instance().singEngine();

            // 1. 记录现有配置
            paramsMap.put("effectId", String.valueOf(singEngine.getEffectId()));
            paramsMap.put("voiceVolume", String.valueOf((int) singEngine.getVolumeVoice()));
            paramsMap.put("accompanyVolume", String.valueOf((int) singEngine.getVolumeAccompany()));
            paramsMap.put("originalSoundEnabled", singEngine.guideIsOpen() ? "1" : "0");
            paramsMap.put("pitchValue", String.valueOf(singEngine.getPitch()));

            int[] volumeArray = CommonUtils.getSystemVolumeArray(context);
            // The system volume array is used only when it has exactly 3 entries, in the order
            // max, min, current.
            if (volumeArray != null && volumeArray.length == 3) {
                paramsMap.put("sysVolumeMax", String.valueOf(volumeArray[0]));
                paramsMap.put("sysVolumeMin", String.valueOf(volumeArray[1]));
                paramsMap.put("sysVolume", String.valueOf(volumeArray[2]));
            }

            // 联麦参数
            if (mAudioEngineManager.isDuetAnchorSingState()) {
                // 3.1 房主
                paramsMap.put("rtcDelay", mAudioEngineManager.mTuneParametersModule.duet().isLowLatencyModeEnabled() ? "1" : "0");
                paramsMap.put("onVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().initialDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
                paramsMap.put("unVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
            } else if (mAudioEngineManager.isDuetDeputySingState()) {
                // 3.2 副主
                paramsMap.put("onVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().initialDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
                paramsMap.put("unVolumeSwitch", mAudioEngineManager.mTuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled() ? "1" : "0");
            }
        }

        return paramsMap;
    }


    /**
     * Fills the map given by the caller, which must not be null while singing. When not singing,
     * the map is left untouched.
     */
    public void getCurrentSingParams2_12_22(Context context, HashMap<String, String> paramsMap) {

        // 正在唱独唱与联唱的情况下获取参数
        if (mAudioEngineManager.isSingState() || mAudioEngineManager.isDuetAnchorSingState() || mAudioEngineManager.isDuetDeputySingState()) {

            SingEngine singEngine = AudioEngine.instance().singEngine();

            paramsMap.put("roomType", RoomConfig.RoomTypeEnum.Normal.type);
            paramsMap.put("voiceVolume", String.valueOf((int) singEngine.getVolumeVoice()));
            paramsMap.put("accompanyVolume", String.valueOf((int) singEngine.getVolumeAccompany()));
            paramsMap.put("pitchValue", String.valueOf(singEngine.getPitch()));

            // 音效
            paramsMap.put("timbreId", String.valueOf(singEngine.getVoiceId()));
            paramsMap.put("timbreVolume", String.valueOf(singEngine.getVoiceStrength()));
            paramsMap.put("reverberationId", String.valueOf(singEngine.getEffectId()));
            paramsMap.put("reverberationValue", String.valueOf(singEngine.getEffectStrength()));

            paramsMap.put("earphoneMonitor", singEngine.getEnableLoopback() ? "1" : "0");
            paramsMap.put("guideEnabled", singEngine.guideIsOpen() ? "1" : "0");

            // headsetStatus: "2" for wired, "1" for Bluetooth, "0" for none. Wired wins when both
            // are in use.
            if (mAudioEngineManager.mTuneParametersModule.headset().isWiredHeadsetUsing()) {
                paramsMap.put("headsetStatus", "2");
            } else if (mAudioEngineManager.mTuneParametersModule.headset().isBluetoothHeadsetUsing()) {
                paramsMap.put("headsetStatus", "1");
            } else {
                paramsMap.put("headsetStatus", "0");
            }

            int[] volumeArray = CommonUtils.getSystemVolumeArray(context);
            if (volumeArray != null && volumeArray.length == 3) {
                paramsMap.put("sysMaxVolume", String.valueOf(volumeArray[0]));
                paramsMap.put("sysMinVolume", String.valueOf(volumeArray[1]));
                paramsMap.put("sysCurrentVolume", String.valueOf(volumeArray[2]));
            }
        }

    }
}
