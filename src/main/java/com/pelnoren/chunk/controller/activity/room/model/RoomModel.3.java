package com.pelnoren.chunk.controller.activity.room.model;

import android.os.Message;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ChatMessagesManager;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomAnimationManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.RoomSendGiftObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel,
        RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber,
        MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    /* 歌曲共用部分 Start*/
    private NormalRoomPushStreamParams mPushAnchorStreamParams;

    @Override
    public int provideCurrentPushInterval() {
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getMuteLampDuration();
    }

    @Override
    public int provideCurrentPushStreamProgress() {
        return mPushAnchorStreamParams == null ? 0 : mPushAnchorStreamParams.getProgress();
    }

    /* 歌曲共用部分 End*/

    /* 合唱/PK Start*/
    private NormalRoomPushStreamParams mPushDeputyStreamParams;// 享唱/连唱，副唱推流参数

    @Override
    public NormalRoomPushStreamParams providePushDeputyStreamParams() {
        return mPushDeputyStreamParams;
    }

    @Override
    public int provideCurrentPushDuetDeputyStartProgress() {
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getAccompanyStartTimeMillis();
    }

    @Override
    public int provideCurrentPushDuetDeputyStreamProgress() {
        return mPushDeputyStreamParams == null ? 0 : mPushDeputyStreamParams.getProgress();
    }

    /**
     * Sentinel of minus one means normal mode. Any other value replaces both the deputy push
     * duration and the pull duration, so it must be reset to minus one to get the full
     * accompaniment length back.
     */
    private int duetHalfModeEndTimeMillis = -1;

    @Override
    public int provideCurrentPushDuetDeputyStreamDuration() {
        // Minus one means no half-mode end is set; any other value overrides the deputy duration
        // below, while the normal-mode variant further down ignores it.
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
        return mPullStreamPosition > 0;
    }

    /* 不提示轮到你的任务 Start*/
    private final LinkedBlockingQueue<String> mSavedNoneNotifyYourTurnTask = new LinkedBlockingQueue<>();

    @Override
    public void saveDoNotNotifyYourTurnTask(String taskId) {
        mSavedNoneNotifyYourTurnTask.offer(taskId);
    }

    @Override
    public boolean provideDoNotNotifyYourTurnTask(String taskId) {
        return mSavedNoneNotifyYourTurnTask.remove(taskId);
    }

    @Override
    public void clearDoNotNotifyYourTurnTask() {
        mSavedNoneNotifyYourTurnTask.clear();
    }
    /* 不提示轮到你的任务 End*/

    /* 由自己请求引起的流状态变更 Start*/
    private final LinkedBlockingQueue<String> mSavedAnchorStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> mSavedDuetDeputyStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();

    @Override
    public void saveAnchorStreamModeChangedBySelfRequest(String taskId) {
        mSavedAnchorStreamModeChangedBySelfRequestTask.offer(taskId);
    }

    @Override
    public boolean queryAnchorStreamModeChangedBySelfRequest(String taskId) {
        return mSavedAnchorStreamModeChangedBySelfRequestTask.contains(taskId);
    }

    @Override
    public boolean provideAnchorStreamModeChangedBySelfRequest(String taskId) {
        return mSavedAnchorStreamModeChangedBySelfRequestTask.remove(taskId);
    }

    @Override
    public void saveDuetDeputyStreamModeChangedBySelfRequest(String taskId) {
        mSavedDuetDeputyStreamModeChangedBySelfRequestTask.offer(taskId);
    }

    @Override
    public boolean provideDuetDeputyStreamModeChangedBySelfRequest(String taskId) {
        return mSavedDuetDeputyStreamModeChangedBySelfRequestTask.contains(taskId);
    }

    @Override
    public void clearDuetDeputyStreamModeChangedBySelfRequest() {
        mSavedDuetDeputyStreamModeChangedBySelfRequestTask.clear();
    }

    @Override
    public void clearStreamModeChangedBySelfRequest() {
        mSavedAnchorStreamModeChangedBySelfRequestTask.clear();
    }
    /* 由自己请求引起的流状态变更 End*/

    /* 由流错误引起的移除请求失败 Start*/
    private String mPreRemoveFailedStreamErrorTaskId;

    @Override
    public void saveRequestRemoveByStreamErrorFailedTaskId(String taskId) {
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

    private DuetDeputyUserEntity mPreRemoveFailedStreamErrorDeputy;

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
    /* 由流错误引起的移除请求失败 End*/

    // --------[玩一玩赠送礼物部分 Start]--------
    private RoomSendGiftObservable<String> mSendGiftObservable;

    @Override
    public long provideCurrentAutoSendGiftInterval() {
        return mSendGiftObservable != null ? mSendGiftObservable.getCurrentUpdateInterval() : 0;
    }

    // --------[玩一玩赠送礼物部分 End]--------
    /* 合唱/PK End*/

    /* 公共部分，聊天，麦序 Start*/

    @Override
    public void clearAtMeIndexes() {
        // Does nothing when no room manager exists, as do the other manager calls below.
        if (mRoomManager != null) {
            mRoomManager.getChatMessagesManager().clearAtMeIndexes();
        }
    }

    private PushStreamRecordEntity mPushStreamRecord;

    @Override
    public void saveOnlineResourceAccompanyPushStreamRecord(PushStreamRecordEntity data) {
        mPushStreamRecord = data;
    }

    @Override
    public void saveRoomCollectStatus(boolean value) {
        if (mRoomManager != null) {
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
            mRoomManager.getRoomActivityManager().skipActivity(entity);
        }
    }

    @Override
    public RoomConfig.RoomTypeEnum provideCurrentRoomType() {
        // Never returns null: a missing manager or unset room type both map to Unknown.
        RoomConfig.RoomTypeEnum roomType = mRoomManager != null ? mRoomManager.getConfigurationManager().getRoomType() : null;
        return roomType == null ? RoomConfig.RoomTypeEnum.Unknown : roomType;
    }

    /* 公共部分，聊天，麦序 End*/

    /* Model start*/

    private InnerHandler mHandler;

    @Override
    public void setSubscriber(RoomContract.IModel.IModelSubscriber subscriber) {
        mSubscriber = subscriber;
    }

    private RoomManager mRoomManager;

    private Subscription mRoomBaseSubscription;
    private Subscription mSingerChangedSubscription;
    private Subscription mRoomInformationChangedSubscription;


    @Override
    public void subscribeCommonMessages() {
        if (mRoomManager != null) {
            // Each previous subscription is ended before resubscribing so that calling this twice
            // does not deliver every room, singer or information event twice.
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
        // These run even without a room manager; each handles its own manager check.
        subscribeGiftMessages();
        subscribeGiftRewardCriticalHit();
        subscribeRoomAnimations();
        subscribeHeadsetStateChangedMessages();// 订阅耳机监听
        subscribeVoiceSeatsMessages();
    }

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

    private Subscription mHeadsetStateSubscription;

    @Override
    public void subscribeHeadsetStateChangedMessages() {
        // Ending the old subscription first keeps a repeated subscribe from leaving a second
        // listener attached.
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
        // Reset even when already unsubscribed so the next subscribe starts from an empty slot.
        mHeadsetStateSubscription = null;
    }

    private Subscription mRoomMembersSubscription;

    @Override
    public void subscribeRoomMembers() {
        if (mRoomManager != null) {
            mRoomMembersSubscription = mRoomManager.subscribeRoomMembers(new VariationalSubscriber<MembersUserEntity>() {
                @Override
                public void onNext(List<MembersUserEntity> entities) {
                    // The handler field is read once into a local so a concurrent reset to null
                    // between the check and the send cannot cause a null dereference.
                    InnerHandler handler = mHandler;
                    if (handler != null) {
                        // 房间成员列表
                        Message msg = handler.obtainMessage(2);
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

    private Subscription mMicSequenceSubscription;

    @Override
    public void subscribeMicSequence() {
        // Ends any earlier mic sequence subscription so only one stays attached to this model.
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

    /**
     * Volatile because these flags are toggled here and read from callbacks that may run on other
     * threads.
     */
    private volatile boolean isCareRoomSettingsChangedMessages = false;
    private volatile boolean isCareMicSequenceCountChanged = false;

    @Override
    public void subscribeSettingsRoomConfig() {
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
            Message msg = handler.obtainMessage(32);
            msg.obj = current;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void unsubscribeMicSequenceCount() {
        this.isCareMicSequenceCountChanged = false;
    }

    private Subscription mRoomAnimationSubscription;

    @Override
    public void subscribeRoomAnimations() {
        if (mRoomManager != null) {
            mRoomAnimationSubscription = mRoomManager.subscribeRoomAnimations(new RoomAnimationManager.RoomAnimationSubscriber() {
                @Override
                public void onNextEnterRoomAnim(int type, BaseUserEntity enterer) {
                    // The subscriber is called directly on the thread delivering the animation,
                    // not posted through the handler like the other events.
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

    private Subscription mChatMessagesSubscription;

    @Override
    public void subscribeChatMessages(boolean pullHistoryMessages) {
        // Ending the previous chat subscription first means a second call replaces, not adds to,
        // the message stream.
        unsubscribeChatMessages();
        if (mRoomManager != null) {
            mChatMessagesSubscription = mRoomManager.subscribeChatMessages(pullHistoryMessages, new ChatMessagesManager.ChatMessagesSubscriber() {
                @Override
                public void onReceivedHistoryGroupChatMessages(List<AbsRoomChatMessage> messages) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        // The history group list is passed as the message object without copying,
                        // so the receiver sees the same list the manager delivered.
                        handler.sendMessage(Message.obtain(handler, 5, messages));
                    }
                }

                @Override
                public void onReceivedNewGroupChatMessage(AbsRoomChatMessage message) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 6, message));
                    }
                }

                @Override
                public void onReceivedHistoryBroadcastChatMessages(List<AbsRoomChatMessage> messages) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 111, messages));
                    }

                }

                @Override
                public void onReceivedNewBroadcastChatMessage(AbsRoomChatMessage message) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, 112, message));
                    }
                }

                @Override
                public void onReceivedBarrageMessage(AbsRoomChatMessage message) {
                    // Barrage messages go straight to the subscriber on the calling thread instead
                    // of through the handler, so they are not ordered with the queued chat
                    // messages.
                    IModelSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedBarrageMessage(message, true);
                    }
                }

                @Override
                public void onReceivedFirstAtMeIndexChanged(int index) {
                    final InnerHandler handler = mHandler;
                    if (handler != null) {
                        // The index is boxed so it can travel as the message object.
                        handler.sendMessage(Message.obtain(handler, 96, Integer.valueOf(index)));
                    }
                }
            });
        }
    }

}
