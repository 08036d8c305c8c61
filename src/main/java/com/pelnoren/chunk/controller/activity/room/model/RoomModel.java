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

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber,
        MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    private String hasNotifiedAnchorRemovedTaskId;
    private String hasNotifiedDeputyRemovedDuetId;
    private RoomAbsHandlerModel.InnerHandler mHandler;
    private DecorationEntity mInitialSingerPendant;
    private RoomManager mRoomManager;
    private ArrayList<AtUserEntity> mCurrentlyAtUsers;//@用户列表
    private SpannableStringBuilder mSavedChatText;//保存的文本消息数据
    private VoteEntity mSavedVote;
    private NewLyricInfo mSavedLyric;//保存的歌词信息
    private volatile int mSavedAudioTaskId = -1;

    private int duetHalfModeEndTimeMillis = -1;//合唱后半模式的结束时间
    private boolean notifyPushStreamReachedDuetHalfMode = false;//是否处理过已经达到合唱后半模式的推流事件

    private PushStreamRecordEntity mPushStreamRecord;
    private volatile boolean isCareRoomSettingsChangedMessages = false;//是否监听直播间设置变化的推送
    private volatile boolean isCareMicSequenceCountChanged = false;//是否监听麦序队伍数量变化的推送
    private int mTextInputAtHighLightColor = 0;//输入框@高亮显示的文本颜色

    private AccompanyCollectData mCollectData;//合唱/伴奏/歌曲收藏状态监听

    private Ping mNetworkDelayObservable;//网络延时检测

    private PingConfigEntity mPingConfig;//Ping检测配置类数据项

    private String mNotifiedJoinAnchorTuneParamsTaskId;
    private String mNotifiedJoinDeputyTuneParamsDuetId;
    private DuetDeputyUserEntity mPreRemoveFailedStreamErrorDeputy;
    private String mPreRemoveFailedStreamErrorTaskId;
    private NormalRoomPushStreamParams mPushAnchorStreamParams;
    private NormalRoomPushStreamParams mPushDeputyStreamParams;

    private final RoomCompereBGSResources mCompereBGSResources = new RoomCompereBGSResources();

    private GiftsPanelManager mGiftPanelManager;

    private RoomSendGiftObservable<String> mSendGiftObservable;

    private Subscription mRoomInformationChangedSubscription;
    private Subscription mRoomMembersSubscription;
    private Subscription mSingerChangedSubscription;
    private Subscription mMicSequenceSubscription;
    private Subscription mRoomAnimationSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mRedPacketSubscription;
    private Subscription mStickerSubscription;
    private Subscription mGiftRewardCriticalHitSubscription;
    private Subscription mVoiceSeatsSubscription;

    private Subscription mChatMessagesSubscription;
    private Subscription mGiftMessagesSubscription;
    private Subscription mChatResponseSubscription;
    private Subscription mRoomActivitiesSubscription;

    private Subscription mAudioServiceSubscription;
    private Subscription mRoomBaseSubscription;
    private Subscription mHeadsetStateSubscription;

    private final TuneController.Headset.HeadsetStatusSubscriber mHeadsetStateSubscriber = new TuneController.Headset.HeadsetStatusSubscriber() {
        @Override
        public void onHeadsetStatusChanged(boolean isConnectMicrophone, boolean isRFChannel, boolean isWiredDevice, boolean isBluetoothDevice) {
            // The field is copied to a local so it cannot become null between the check and the
            // call, since releaseRoom clears it.
            IModelSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onHeadsetStateChanged(isConnectMicrophone, isRFChannel, isWiredDevice, isBluetoothDevice);
            }
        }
    };

    /**
     * Unbounded thread-safe queues of task ids, so they can be filled and drained from different
     * threads.
     */
    private final LinkedBlockingQueue<String> mSavedNoneNotifyYourTurnTask = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> mSavedAnchorStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> mSavedDuetDeputyStreamModeChangedBySelfRequestTask = new LinkedBlockingQueue<>();

    @Override
    public boolean initRoom(Context context, RoomEntity room, int actualContributionTotal, int main_switch, int private_chat, int accompany_notes, int mySelfUserID) {
        // The handler is created before setNormalRoomInfo so that messages posted during room
        // setup have a target.
        mHandler = new InnerHandler(this);
        mRoomManager = RoomManager.createInstance();
        // This model registers itself as a reference holder; releaseRoom removes the same
        // reference.
        mRoomManager.addReferenceCount(this);
        // Unlike switchRoom, a null room is accepted here, which leaves the pendant and saved vote
        // unset.
        mInitialSingerPendant = room == null ? null : room.getPendant();
        final boolean result = mRoomManager.setNormalRoomInfo(context, room, actualContributionTotal, main_switch, private_chat, accompany_notes, mySelfUserID);
        // Leftover mic sequence and voice seat state is checked after the room info is applied, so
        // the checks see the new room.
        checkResidualMicSequence();
        checkResidualVoiceSeats();
        if (room != null) {
            // The vote is only stored here; provideSaveVoteMessage hands it to the subscriber
            // later and consumes it.
            mSavedVote = room.getVote();
        }
        return result;
    }

    @Override
    public boolean switchRoom(Context context, RoomEntity room, int actualContributionTotal, int main_switch, int private_chat, int accompany_notes, int mySelfUserID) {
        // Queued handler work from the previous room must not run against the new one, so every
        // pending message and callback is dropped before the new room info is applied.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        // Gift combo state belongs to the previous room's singer and tasks, so it is reset before
        // the room changes.
        if (mSendGiftObservable != null) mSendGiftObservable.reset();

        // Unlike initRoom, this dereferences room without a null check, so switchRoom requires a
        // non-null room.
        mInitialSingerPendant = room.getPendant();
        boolean result = false;
        if (mRoomManager != null) {
            // Compere usage time is recorded for the room being left before setNormalRoomInfo
            // replaces its data.
            mRoomManager.statisticsCompereUsedDurationByExistsRoom();
            result = mRoomManager.setNormalRoomInfo(context, room, actualContributionTotal, main_switch, private_chat, accompany_notes, mySelfUserID);
        }
        // Both pull stream flags are set back to true and the stream counters cleared so the new
        // room's stream events are handled from a fresh start.
        notifyPullStreamFinishing = true;
        notifyPullStreamStarted = true;
        clearCurrentPullStreamNums();
        if (mHandler != null) mHandler.sendEmptyMessage(0x24);
        checkResidualMicSequence();
        checkResidualVoiceSeats();
        // The vote is delivered right away here, while initRoom only stores it until
        // provideSaveVoteMessage is called.
        mSavedVote = room.getVote();
        if (mSavedVote != null && mSubscriber != null) {
            mSubscriber.onReceivedVoteMessage(1, mSavedVote.getVoteId(), mSavedVote.isFinished(), mSavedVote.getExpireTime(), mSavedVote.getVoteUrl());
        }
        return result;
    }

    @Override
    public void limiterRemoval() {
        if (mRoomManager != null) {
            mRoomManager.limiterRemoval();
        }
        // A new combo gift observable is built on every call without releasing an earlier one, so
        // releaseRoom only releases the most recent one.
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
        // The combo observable starts with the current first mic user's task, lead user and duet
        // deputy; with no one on the mic all three are null.
        MicQueueUserEntity sequence = provideMicSequenceCurrentFirst();
        mSendGiftObservable.setCurrentMicTaskId(sequence == null ? null : sequence.getTaskId());
        mSendGiftObservable.setLeadMicUserInfo(sequence);
        mSendGiftObservable.setDuetUserInfo((sequence != null ? sequence.getCurrentDuetDeputyUser() : null));
        mSendGiftObservable.subscribe(new UpdatableVariationalTrackSubscriber<RoomGiftSendCacheEntity>() {
            @Override
            public void onInsert(RoomGiftSendCacheEntity key, int index, int totalCount) {
                if (null != mHandler) {
                    // Payloads are taken from mRecyclePool and sized to the number of fields each
                    // message carries: 3 for insert, 4 for update, 2 for completed.
                    Object[] objs = mRecyclePool.provide(3);
                    objs[0] = key;
                    objs[1] = index;
                    objs[2] = totalCount;
                    mHandler.sendMessage(Message.obtain(mHandler, 0x52, objs));//插入数据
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
                    mHandler.sendMessage(Message.obtain(mHandler, 0x53, objs));//更新数据
                }
                // Updates go both to the handler queue and directly to the subscriber on the
                // calling thread.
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
                    mHandler.sendMessage(Message.obtain(mHandler, 0x54, objs));//完成之后删除的通知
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
                    // The index is boxed to an Integer so it can travel as the message object.
                    Object msg = index;
                    mHandler.sendMessage(Message.obtain(mHandler, 0x55, msg));//数据的删除
                }
            }

            @Override
            public void onClear() {
                if (null != mHandler) {
                    mHandler.sendMessage(Message.obtain(mHandler, 0x56));//清除连送通道的数据
                }
            }
        });
    }

    @Override
    public void checkAudioFocus() {
        if (mRoomManager != null) mRoomManager.checkAudioFocus();
    }

    @Override
    public void releaseRoom(boolean isActivityResumed, boolean needQuit) {
        // The subscriber is cleared first so no callback that is still running reaches the view
        // while the rest is torn down.
        mSubscriber = null;
        if (mHandler != null) {
            // Pending messages are removed before release so nothing queued can run on a released
            // handler; setting it to null makes every later "mHandler != null" check skip sending.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
        if (mRoomManager != null) {
            mRoomManager.statisticsCompereUsedDurationByExistsRoom();
            // This model's reference is dropped before quit, and quit runs only when needQuit is
            // true, so a caller passing false leaves the room itself alone.
            mRoomManager.removeReferenceCount(this);
            // The flag passed to quit is the inverse of isActivityResumed, so quitting from a
            // resumed activity passes false.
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

    @Override
    public void provideSaveVoteMessage() {
        VoteEntity save = mSavedVote;
        // The saved vote is consumed even when there is no subscriber, so it can be delivered at
        // most once.
        mSavedVote = null;
        if (save != null && mSubscriber != null) {
            mSubscriber.onReceivedVoteMessage(1, save.getVoteId(), save.isFinished(), save.getExpireTime(), save.getVoteUrl());
        }
    }

    @Override
    public void setNotifyPullStreamStarted(boolean started) {
        notifyPullStreamStarted = started;
    }

    @Override
    public void saveDuetHalfSongModeEndTimeMillis(int endTimeMillis, boolean notified) {
        // -1 means no duet half mode end time is set; the notified flag is stored with it so both
        // change together.
        duetHalfModeEndTimeMillis = endTimeMillis;
        notifyPushStreamReachedDuetHalfMode = notified;
    }

    @Override
    public void saveNotifyPushStreamReached(boolean reached) {
        notifyPushStreamReachedDuetHalfMode = reached;
    }

    @Override
    public void saveHasNotifiedAnchorRemovedTaskId(String taskId) {
        hasNotifiedAnchorRemovedTaskId = taskId;
    }

    @Override
    public boolean clearHasNotifiedAnchorRemovedTaskId(String params) {
        // Read and clear in one call: the stored id is always reset to null, and the result is
        // true only when it matched params. A second call with the same id returns false unless
        // the id was saved again. TextUtils.equals treats two nulls as equal, so calling this with
        // null when nothing was saved returns true.
        String task = hasNotifiedAnchorRemovedTaskId;
        hasNotifiedAnchorRemovedTaskId = null;
        return TextUtils.equals(task, params);
    }

    @Override
    public void saveHasNotifiedDeputyRemovedDuetId(String deputyTaskId) {
        hasNotifiedDeputyRemovedDuetId = deputyTaskId;
    }

    @Override
    public boolean clearHasNotifiedDeputyRemovedDuetId(String deputyTaskId) {
        // Same read-and-clear rule as the anchor variant: the stored duet id is always consumed,
        // and the result only says whether it matched.
        String task = hasNotifiedDeputyRemovedDuetId;
        hasNotifiedDeputyRemovedDuetId = null;
        return TextUtils.equals(task, deputyTaskId);
    }

    @Override
    public PingConfigEntity provideRoomPingConfig() {
        // Double-checked lazy init on this object's lock: only the first caller parses the helper
        // config. Because mPingConfig is not volatile, another thread can read it outside the
        // lock.
        if (mPingConfig == null) {
            synchronized (this) {
                if (mPingConfig == null) {
                    try {
                        String helperStr = HelperUtils.getHelperAppInstance().getNormalRoomPingConfig();
                        mPingConfig = new PingConfigEntity(new JSONObject(helperStr));
                    } catch (Exception e) {
                        // A missing or malformed JSON string falls through to the default config
                        // below instead of failing.
                        mPingConfig = null;//数据解析异常
                    }
                    // A config that parses but fails assertSelfNonNull is replaced as well, so
                    // this method never returns null.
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
        return mRoomManager == null ? null : mRoomManager.getTuneParametersModule();
    }

    @Override
    public int provideCurrentOtherNoBubbleAtHighLightColor() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getOtherNoBubbleAtHighLightColor();
    }

    @Override
    public int provideCurrentOtherAtHighLightColor() {
        return mRoomManager == null ? 0 : mRoomManager.getConfigurationManager().getOtherAtHighLightColor();
    }

    @Override
    public int provideCurrentTextInputAtHighLightColor(Context context) {
        // 0 marks "not resolved yet". The color is looked up once and cached; a resolved value of
        // 0 (fully transparent black) would be looked up again on each call.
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

    @Override
    public String provideRoomCurrentId() {
        String roomId = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomId();
        // Room id, TRTC id, code, name, password and notice are never null: a missing manager or
        // value becomes an empty string.
        return roomId == null ? "" : roomId;
    }

    @Override
    public String provideRoomCurrentTrtcId() {
        String trtcId = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getTrtcRoomId();
        return trtcId == null ? "" : trtcId;
    }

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

    @Override
    public int provideRoomCurrentBackgroundId() {
        // -1 stands for "no background", both when the manager is gone and when the configuration
        // reports it, and maps to the default background id.
        int backgroundId = mRoomManager == null ? -1 : mRoomManager.getConfigurationManager().getBackground();
        return -1 == backgroundId ? RoomConfig.RoomBackground.Default.id : backgroundId;
    }

    @Override
    public String provideRoomCurrentBackgroundRes() {
        return mRoomManager == null ? null : mRoomManager.getConfigurationManager().getBackgroundUrl();
    }

    @Override
    public String provideRoomCurrentPassword() {
        String password = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getPassword();
        return password == null ? "" : password;
    }

    @Override
    public String provideRoomCurrentNotice() {
        String notice = mRoomManager == null ? null : mRoomManager.getConfigurationManager().getRoomNotice();
        return notice == null ? "" : notice;
    }

}
