package com.pelnoren.chunk.controller.activity.room.manage;
import android.content.Context;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageDispenser;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.MessageTransformer;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.log.NormalRoomRtcLogManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.ChannelBean;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.user.DecorationConfig;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import java.util.HashSet;
import java.util.List;

/**
 * 房间内管理器
 */
public final class RoomManager implements IMManagerPartyExtChat.IRemindChatMessageCountListener, EventObserver {

    private static volatile RoomManager instance;
    private volatile AccompanyInfo mCurrentCompereAccompany = null;
    /**
     * 配置等辅助逻辑.
     */
    private final ConfigurationManager mConfigurationManager = new ConfigurationManager();
    /**
     * 流地址管理器
     */
    private final StreamUrlManager mStreamUrlManager = new StreamUrlManager();
    /**
     * 例如点赞数,礼物数,游客数等房间实时数据统计管理器.
     */
    private final RoomStatisticsModule mRoomStatisticsModule = new RoomStatisticsModule();
    /**
     * 礼物管理器
     */
    private final GiftMessagesManager mGiftManager = new GiftMessagesManager(1000L);
    /**
     * 语音席管理器
     */
    private final VoiceSeatsManager mVoiceSeatsManager = new VoiceSeatsManager();
    /**
     * 聊天消息管理器
     */
    private final ChatMessagesManager mChatMessagesManager = new ChatMessagesManager();
    /**
     * 宝箱管理器
     */
    private final TreasureBoxManager mTreasureBoxManager = new TreasureBoxManager();
    /**
     * 其他的一些消息过滤转换
     */
    private final MessageTransformer mMessageTransformer = new MessageTransformer(mMessageTransformerCallback);
    /**
     * 红包管理器
     */
    private final RedPacketManager mRedPackageManager = new RedPacketManager();
    /**
     * 房间内活动管理
     */
    private final RoomActivityManager mRoomActivityManager = new RoomActivityManager();
    /**
     * 歌王争霸管理
     */
    private GoldenMelodyGrabManager mGoldenMelodyGrabManager;
    /**
     * Starts true: a new manager only listens until limiterRemoval is called.
     */
    private volatile boolean isLimiterMode = true;
    private volatile boolean isGoldenMelodyMode = false;
    private IRoomListener mIRoomListener;
    /**
     * 普通房RTC管理器
     */
    private final NormalRoomRtcManager mNormalRoomRtcManager = new NormalRoomRtcManager();
    private final NormalRoomRtcLogManager mRtcLogManager = new NormalRoomRtcLogManager();
    /**
     * Handles only event 34, which onAsyncQuitGroup raises after a group quit succeeds; any other
     * event, or a parameter list that is not exactly one String, is ignored.
     */
    private final EventObserver mQuitEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object object, int event, Object... parameter) {
            switch (event) {
                case 34: {
                    if (parameter == null || parameter.length != 1 || !(parameter[0] instanceof String)) {
                        break;
                    }
                    handleResidualGroupQuit((String) parameter[0]);
                    break;
                }
            }
        }
    };
    /**
     * Guarded by its own monitor; the add, remove and empty-check methods all lock on it.
     */
    private final HashSet<Object> mRefrenceCountSet = new HashSet<>();

    /**
     * Private so that only createInstance and instance build it. The constructor subscribes to the
     * base (listener-mode) message ids; limiterRemoval and the mode switches add or remove the
     * rest.
     */
    private RoomManager() {
        IMManagerParty pary = IMManagerParty.instance();
        {
            pary.setUserStatusListener(new IMManagerParty.IUserStateListener() {
                @Override
                public void onUserForceOffline() {
                    // A forced offline tears the whole singleton down, not just the connection.
                    RoomManager.release();
                }
            });
            pary.setConnectionListener(new IMManagerParty.IConnectionListener() {
                @Override
                public void onConnected() {
                    // The listener is copied to a local because release may null the field on
                    // another thread between the check and the call.
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        listener.onIMConnected();
                    }
                }

                @Override
                public void onDisconnected(int reason, String desc) {
                    IRoomListener listener = mIRoomListener;
                    if (listener != null) {
                        listener.onIMConnecting();
                    }
                }
            });
        }
        {
            MessageDispenser dispenser = pary.getMessageDispenser();
            dispenser.addListener(this, 1024, 1025, 1026, 1027, 1028, 1029, 1030, 1039, 1090, 1035, 1036, 1042, 1045,
                    1048, 1055, 1067, 1068, 1070, 1071, 1072, 1136, 1137);
            pary.getExtChat().add(this);
            dispenser.addListener(mVoiceSeatsManager.mEventHandler, 1057, 1059, 1056);
        }
        AudioLogManager.instance().switchOnOrOff(false);
    }

    /**
     * 创建RoomManager实例，多线程安全
     *
     * @return {@link RoomManager}实例
     */
    public static RoomManager createInstance() {
        // Double-checked locking; it is correct only because instance is volatile.
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public static RoomManager instance() {
        if (instance == null) {
            synchronized (RoomManager.class) {
                if (instance == null) {
                    instance = new RoomManager();
                }
            }
        }
        return instance;
    }

    public static RoomManager currentNullableInstance() {
        return instance;
    }

    /**
     * True only while an instance exists and has left limiter mode, that is, after limiterRemoval.
     */
    public static boolean isAnyRoomActExists() {
        synchronized (RoomManager.class) {
            return instance != null && !instance.isLimiterMode;
        }
    }

    /**
     * The instance is cleared under the class lock before teardown, so createInstance can build a
     * fresh manager while the old one is still being released.
     */
    private static void release() {
        RoomManager manager;
        synchronized (RoomManager.class) {
            manager = instance;
            instance = null;
        }
        if (manager != null) {
            // Any exception stops the rest of the teardown and is only logged, so the steps that
            // follow the failing call are skipped.
            try {
                IMManagerParty party = IMManagerParty.instance();
                party.setConnectionListener(null);
                party.setUserStatusListener(null);
                party.getExtChat().remove(manager);
                MessageDispenser dispenser = party.getMessageDispenser();
                dispenser.removeListener(manager);
                dispenser.removeListener(manager.mVoiceSeatsManager.mEventHandler);
                if (manager.mGoldenMelodyGrabManager != null) {
                    dispenser.removeListener(manager.mGoldenMelodyGrabManager.mEventHandler);
                }
                //销毁音频控制器
                manager.mAudioEngineManager.release();
                manager.mStreamUrlManager.release();
                manager.mCurrentCompereAccompany = null;
                manager.mMembersAndMicSequenceManager.release();
                manager.mGiftManager.release();
                manager.mVoiceSeatsManager.release();
                manager.mChatMessagesManager.release();
                manager.mTreasureBoxManager.release();
                {//销毁歌王争霸的管理
                    GoldenMelodyGrabManager grabManager = manager.mGoldenMelodyGrabManager;
                    if (grabManager != null) {
                        grabManager.release();
                    }
                }
                manager.mRedPackageManager.release();
                manager.mRoomActivityManager.release();
                manager.mNormalRoomRtcManager.disconnect();
                manager.mAudioEngineManager.mDuetController.clearDuetOtherSideUser();
                manager.mGoldenMelodyGrabManager = null;
                manager.mIRoomListener = null;
            } catch (Exception e) {
                LogUtil.d("release" + e.getMessage());
            } finally {
                // 释放期间又创建了新实例
                if (instance != null) {
                    LogUtil.e("RoomManager release,instance is not null");
                    AudioLogManager.instance().quit();
                }
            }
        }
    }

    /**
     * The set stores tags, not counts: adding the same tag twice counts once, and null tags are
     * ignored.
     */
    public void addReferenceCount(Object tag) {
        if (tag != null) {
            synchronized (mRefrenceCountSet) {
                mRefrenceCountSet.add(tag);
            }
        }
    }

    public void removeReferenceCount(Object tag) {
        if (tag != null) {
            synchronized (mRefrenceCountSet) {
                mRefrenceCountSet.remove(tag);
            }
        }
    }

    private boolean isNoneReferenceCount() {
        synchronized (mRefrenceCountSet) {
            return mRefrenceCountSet.size() == 0;
        }
    }

    public void setPlayMuteIntercept() {
        mAudioEngineManager.setMutePlayIntercept();
    }

    public void clearPlayMuteIntercept() {
        mAudioEngineManager.clearMutePlayIntercept();
    }

    /**
     * Leaves limiter mode: subscribes to the full set of seat and room messages and then announces
     * entry to the group. The listeners are added before the entry message is sent, so replies to
     * it are not missed.
     */
    public void limiterRemoval() {
        IMManagerParty pary;
        MessageDispenser dispenser;
        {
            AudioLogManager.instance().switchOnOrOff(true);
            mChatMessagesManager.setNeedProcessAtMessage(true);
            mMessageTransformer.limiterRemoval();
        }
        {
            // Cleared before the new listeners are added; onAsyncQuitGroup uses this flag to know
            // which listeners it has to remove.
            isLimiterMode = false;
            pary = IMManagerParty.instance();
            dispenser = pary.getMessageDispenser();
            dispenser.addListener(mVoiceSeatsManager.mEventHandler, 1058, 1060, 1061, 1062, 1063, 1064, 1065);
            dispenser.addListener(this, 1040, 1041, 1044, 1046, 1047, 1053, 1054, 1066, 1069, 1073, 1086, 1091, 1093,
                    1094, 1096, 1097, 1121, 1122, 1123, 1125, 1128, 1129, 1130, 1131, 1133, 1134, 1135);
        }
        {//发送进房消息
            String groudId;
            DressDetailsInfo decorationInfo = BaseUserConfig.ins().getDecorationInfo(DecorationConfig.Ride);
            RoomEnterMessage.Builder builder = new RoomEnterMessage.Builder(decorationInfo == null ? 0 : decorationInfo.getDecorationId());
            {//附带歌王争霸的当前轮数据
                // Read once into a local so a concurrent switch to normal mode, which nulls the
                // field, cannot break the check-then-use.
                GoldenMelodyGrabManager grabManager = mGoldenMelodyGrabManager;
                if (grabManager != null) {
                    builder.setGrabPassedTimes(grabManager.getCurrentRoundGrabPassedTimes())
                            .setGrabHighScore(grabManager.getCurrentRoundHighScore());
                }
            }
            {
                mConfigurationManager.copyRoomInfo(builder);
                builder.setSender(BaseUserConfig.ins().newUserEntity()).setSendTime(TimeFormat.getServerTimeMillisByLocal());
                groudId = mConfigurationManager.getGroupId();
                IMManagerParty.instance().sendMessageWithTransferSelf(groudId, builder.build());
            }
        }
    }

    /**
     * 切换到普通房模式
     */
    private void turn2NormalModel() {
        // Switching to normal mode detaches the grab manager first, then releases it only after
        // its message listeners are removed, so no grab message reaches a released manager.
        isGoldenMelodyMode = false;
        IMManagerParty party = IMManagerParty.instance();
        GoldenMelodyGrabManager grabManager;
        {
            grabManager = mGoldenMelodyGrabManager;
            mGoldenMelodyGrabManager = null;
        }
        MessageDispenser dispenser = party.getMessageDispenser();
        if (grabManager != null) {
            EventObserver observer = grabManager.mEventHandler;
            dispenser.removeListener(1082, observer);
            dispenser.removeListener(1074, observer);
            dispenser.removeListener(1075, observer);
            dispenser.removeListener(1076, observer);
            dispenser.removeListener(1077, observer);
            dispenser.removeListener(1078, observer);
            dispenser.removeListener(1079, observer);
            dispenser.removeListener(1080, observer);
            dispenser.removeListener(1081, observer);
            grabManager.release();
        }
        // Registers the normal-room messages that turn2GrabModel removes; both methods must keep
        // the same id lists or handlers will leak or go missing across mode switches.
        dispenser.addListener(this, 1046, 1066, 1073, 1031, 1032, 1033, 1034, 1037, 1038, 1071, 1084, 1126, 1127,
                1139);
    }

    //切换到抢麦模式
    private void turn2GrabModel() {
        // Entering grab mode unsubscribes this manager from the normal-room messages, which the
        // grab manager handles instead, and resets the treasure box state.
        GoldenMelodyGrabManager manager = null;
        isGoldenMelodyMode = true;
        IMManagerParty party = IMManagerParty.instance();
        MessageDispenser dispenser = party.getMessageDispenser();
        // The grab manager is created only once per grab session; switching to grab mode again
        // reuses the existing one and its listeners.
        if (mGoldenMelodyGrabManager == null) {
            manager = new GoldenMelodyGrabManager(mGoldenMelodyGrabManagerListener);
            mGoldenMelodyGrabManager = manager;
            dispenser.addListener(manager.mEventHandler, 1082, 1074, 1075, 1076, 1077, 1078, 1079, 1080, 1081);
        }
        dispenser.removeListener(1046, this);
        dispenser.removeListener(1066, this);
        dispenser.removeListener(1073, this);
        dispenser.removeListener(1031, this);
        dispenser.removeListener(1032, this);
        dispenser.removeListener(1033, this);
        dispenser.removeListener(1034, this);
        dispenser.removeListener(1037, this);
        dispenser.removeListener(1038, this);
        dispenser.removeListener(1071, this);
        dispenser.removeListener(1084, this);
        dispenser.removeListener(1086, this);
        dispenser.removeListener(1091, this);
        dispenser.removeListener(1126, this);
        dispenser.removeListener(1127, this);
        dispenser.removeListener(1128, this);
        dispenser.removeListener(1129, this);
        dispenser.removeListener(1130, this);
        dispenser.removeListener(1131, this);
        dispenser.removeListener(1133, this);
        dispenser.removeListener(1134, this);
        dispenser.removeListener(1135, this);
        dispenser.removeListener(1139, this);
        //重置宝箱管理器
        mTreasureBoxManager.reset();
    }

    private void onAsyncQuitGroup(RoomConfig.RoomTypeEnum roomTypeEnum, RoomConfig.RoleEnum roleEnum, final String groupId, String roomId, String roomCode) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        IMManagerParty.IGroupResultListener listener = new IMManagerParty.IGroupResultListener() {
            @Override
            public void onSuccess(String groupId) {
                // A successful quit is broadcast as event 34 with the group id; mQuitEventObserver
                // accepts only a single String parameter and passes it to handleResidualGroupQuit.
                EventProxy.notifyEvent(34, groupId);
            }

            @Override
            public void onFail(String desc) {
                LogUtil.d("RoomManager", "quit fail " + desc);
            }
        };
        // Only a room that has left limiter mode registered the extra seat and message listeners
        // and announced its entry, so only that path removes them and sends a quit message; a
        // limiter-mode user just leaves the group.
        if (!this.isLimiterMode) {
            /*设置为听众模式*/
            this.isLimiterMode = true;
            IMManagerParty party = IMManagerParty.instance();
            MessageDispenser dispenser = party.getMessageDispenser();
            {//语音席相关
                dispenser.removeListener(1058, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1060, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1061, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1062, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1063, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1064, mVoiceSeatsManager.mEventHandler);
                dispenser.removeListener(1065, mVoiceSeatsManager.mEventHandler);
            }
            dispenser.removeListener(1040, this);
            dispenser.removeListener(1041, this);
            dispenser.removeListener(1044, this);
            dispenser.removeListener(1046, this);
            dispenser.removeListener(1047, this);
            dispenser.removeListener(1053, this);
            dispenser.removeListener(1054, this);
            dispenser.removeListener(1066, this);
            dispenser.removeListener(1069, this);
            dispenser.removeListener(1073, this);
            //发送离房包.
            RoomQuitMessage message;
            {//构建消息的生成
                RoomQuitMessage.Builder builder = new RoomQuitMessage.Builder();
                builder.setSender(BaseUserConfig.ins().newUserEntity())
                        .setSendTime(TimeFormat.getServerTimeMillisByLocal()).setRoomId(roomId).setRoomCode(roomCode);
                builder.setRoomType(roomTypeEnum.type);
                // The play mode is attached only for grab rooms, taken from the role's share mode.
                if (roomTypeEnum == RoomConfig.RoomTypeEnum.Grab) {
                    builder.setPlayMode(roleEnum.grabRoomShareMode);
                }
                message = builder.build();
            }
            {//发送离房消息
                IMManagerParty.instance().sendMessageOfQuitGroup(groupId, message, listener);
            }
        } else {
            IMManagerParty.instance().sendMessageOfQuitGroup(groupId, listener);
        }
    }

    /**
     * 设置普通房的信息.
     */
    public boolean setNormalRoomInfo(Context context, RoomEntity roomEntity,
                                     int zeroSupport, int singerAllow,
                                     int onlineMax, int seatQuantity, int model2) {
        boolean refreshViews = false;
        if (roomEntity != null) {
            RoomConfig.RoomTypeEnum oldRoomTypeEnum = mConfigurationManager.getRoomType();
            RoomConfig.RoleEnum oldRole = mConfigurationManager.getIdentity();
            String oldGroupId = mConfigurationManager.getGroupId();
            String oldRoomId = mConfigurationManager.getRoomId();
            String oldRoomCode = mConfigurationManager.getRoomCode();
            {
                if (oldRoomTypeEnum != RoomConfig.RoomTypeEnum.Normal) {
                    turn2NormalModel();
                }
            }
            int userId = BaseUserConfig.ins().getUserIdInt();
            // Same group id means a refresh of the room already joined: configuration, members and
            // chat limits are reloaded, but the old group is not quit, stream URLs and mic
            // sequence are not rebuilt, and the caller is told to refresh views (true).
            if (TextUtils.equals(roomEntity.getGroupId(), oldGroupId)) {
                ChannelBean channelBean = parseChannel(roomEntity.getChannel());
                {//更新配置
                    mConfigurationManager.setInfo(roomEntity, channelBean == null ? null : channelBean.getRtmp(),
                            zeroSupport, singerAllow, onlineMax, seatQuantity);
                }
                //更新成员，已经更新成员信息
                mMembersAndMicSequenceManager.clearOwnMicSequenceCache();
                mMembersAndMicSequenceManager.initMembers(roomEntity.getMembers());
                {//麦序首位是主持人或默认伴奏时开启主持模式
                    int chatLimit;
                    List<MicQueueUserEntity> sequence = roomEntity.getMicQueue();
                    chatLimit = 0;
                    // Host mode is on only when the first queue entry is a host or the default
                    // accompaniment; an empty or null queue, or a null first entry, turns it off.
                    if (sequence != null && sequence.size() > 0) {
                        MicQueueUserEntity tmp = sequence.get(0);
                        if (tmp != null && (tmp.isCompere() || tmp.isDefaultAccompany())) {
                            chatLimit = 1;
                        }
                    }
                    mAudioEngineManager.setSingCompereMode(chatLimit == 1);
                }
                mChatMessagesManager.reset(userId, zeroSupport, singerAllow, onlineMax);
                refreshViews = true;
            } else {
                //需要退出旧的群组
                onAsyncQuitGroup(oldRoomTypeEnum, oldRole, oldGroupId, oldRoomId, oldRoomCode);
                //更新推拉流地址和配置
                {
                    ChannelBean channelBean = parseChannel(roomEntity.getChannel());
                    if (channelBean != null) {
                        String rtmp = channelBean.getHosts().getPublish().getRtmp();
                        String pushUrl = String.format("rtmp://%1s/%2s/%3s?key=%4s", rtmp, channelBean.getHub(), channelBean.getTitle(), channelBean.getPublishKey());
                        rtmp = channelBean.getHosts().getLive().getRtmp();
                        String pullUrl = String.format("rtmp://%1s/%2s/%3s", rtmp, channelBean.getHub(), channelBean.getTitle());
                        mStreamUrlManager.update(pushUrl, pullUrl);
                    } else {
                        // With no channel both stream URLs are cleared, so a previous room's
                        // addresses are never reused.
                        mStreamUrlManager.update(null, null);
                    }
                    mConfigurationManager.setInfo(roomEntity, channelBean == null ? null : channelBean.getRtmp(),
                            zeroSupport, singerAllow, onlineMax, seatQuantity);
                }
                //更新成员，此处用户信息已经更新
                List<MicQueueUserEntity> sequence = roomEntity.getMicQueue();
                {//初始化麦序
                    final long serverStamp = roomEntity.getMicQueueUpdateTime();
                    mMembersAndMicSequenceManager.clearOwnMicSequenceCache();
                    // The own mic-sequence cache is cleared before the new queue is loaded, so
                    // entries from the previous room cannot mix with the server snapshot and its
                    // timestamps.
                    mMembersAndMicSequenceManager.initMicSequence(sequence, serverStamp, roomEntity.getLatestSingerChangeTime(), roomEntity.getLatestDuetChangeTime());
                }
                mMembersAndMicSequenceManager.initMembers(roomEntity.getMembers());
                {//麦序首位是主持人或默认伴奏时开启主持模式
                    int chatLimit;
                    chatLimit = 0;
                    if (sequence != null && sequence.size() > 0) {
                        MicQueueUserEntity tmp = sequence.get(0);
                        if (tmp != null && (tmp.isCompere() || tmp.isDefaultAccompany())) {
                            chatLimit = 1;
                        }
                    }
                    mAudioEngineManager.setSingCompereMode(chatLimit == 1);
                }
                AudioLogManager.instance().setRoomInfo(roomEntity.getRoomId(), roomEntity.getRoomCode());
                //处理聊天
                mChatMessagesManager.reset(userId, zeroSupport, singerAllow, onlineMax);
                {
                    mAudioEngineManager.updateUserInfo();
                }
                mGiftManager.reset(3);
                mRedPackageManager.init(roomEntity.getRoomId());
                mRoomActivityManager.init(roomEntity.getRoomId());
                // Returns false for a newly entered room, so the caller rebuilds rather than
                // refreshes its views.
                refreshViews = false;
            }
            {
                mVoiceSeatsManager.init(roomEntity);
            }
            mTreasureBoxManager.init(roomEntity);
            {//其他属性处理
                mAudioEngineManager.setStreamLowLatencyMode(roomEntity.isLowLatencyMode());
                mMessageTransformer.init(context.getResources(), userId, roomEntity.getRoomId(), model2,
                        new RoomConfig.NoneStaticUtils().buildRoomSystemSender(context, RoomConfig.RoomTypeEnum.Normal),
                        new RoomConfig.NoneStaticUtils().buildRoomNoticeSender(context, RoomConfig.RoomTypeEnum.Normal));
                mRoomStatisticsModule.reset(userId, roomEntity.getRoomId(), RoomConfig.RoomTypeEnum.Normal.type);
            }
            {
                mNormalRoomRtcManager.configuration(context, String.valueOf(userId), roomEntity.getTrtcRoomId());
            }
            {
                mGiftManager.setAnchorAndDeputyChecker(mGiftManagerNormalRoomConditionChecker);
            }
        }
        return refreshViews;
    }

}
