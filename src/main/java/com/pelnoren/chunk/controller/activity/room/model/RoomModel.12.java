package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomCollectHintModule;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import java.util.List;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel, RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    /**
     * Every callback checks this for null before posting, so events that arrive while it is unset
     * are dropped.
     */
    private RoomAbsHandlerModel.InnerHandler mHandler;
    /** 房间内相关的管理、数据容器 */
    private RoomManager mRoomManager;
    private NormalRoomPushStreamParams mPushAnchorStreamParams;//  推流需要的参数

    @Override
    public void requestQueryRoomCollectHintShownCount(Context context, int uid, String rc) {
        // When there is no room manager, the query is skipped and no callback ever fires.
        if (mRoomManager != null) {
            mRoomManager.getRoomCollectHintModule().queryRoomCollectHintShownCount(context, uid, rc, new RoomCollectHintModule.Callback() {
                @Override
                public void onQueryRoomCollectHintShownCountSucceed(String roomId, int roomType, boolean shown, int shownCount) {
                    // The subscriber is read at callback time rather than at request time, so a
                    // subscriber detached meanwhile receives nothing.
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
        // When there is no room manager, the save is silently skipped.
        if (mRoomManager != null) {
            mRoomManager.getRoomCollectHintModule().saveRoomCollectHintShown(context, uid, rc);
        }
    }

    @Override
    public void onJoinRoomSuccess(String roomCode) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 3, roomCode));
        }
    }

    @Override
    public void onJoinRoomFail() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onToolOfVoted(ToolsVotesAbstractMessage message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(41);
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onReceivedRoomKickedMessages(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity operator,
            BaseUserEntity kicked, long time, long delayTime) {
        if (mHandler != null) {
            // Argument arrays come from mRecyclePool and are sent with a fixed slot order that the
            // handler reads by index. Keep the provided size equal to the slots filled, here 4,
            // and keep the order in step with the handler. The time parameter is not forwarded;
            // only delayTime is.
            Object[] args = mRecyclePool.provide(4);
            args[0] = reason;
            args[1] = operator;
            args[2] = kicked;
            args[3] = delayTime;
            mHandler.sendMessage(Message.obtain(mHandler, 30, args));
        }
    }

    @Override
    public void onIMConnected() {
        if (mHandler != null) {
            // Removes every pending what=1 timeout, including several queued by repeated
            // connecting callbacks.
            mHandler.removeMessages(1);
        }
    }

    @Override
    public void onIMConnecting() {
        // reconnect timeout after one minute, cancelled once connected
        if (mHandler != null) {
            // Posts message 1 after 60 000 ms (1000 * 60); onIMConnected removes it, so it fires
            // only if the connection does not complete within a minute. Repeated connecting
            // callbacks queue one timeout each, and one connect clears them all.
            mHandler.sendEmptyMessageDelayed(1, 1000 * 60);
        }
    }

    /**
     * Volatile because callbacks can arrive off the handler thread; while false, mic sequence
     * count changes are dropped rather than queued.
     */
    private volatile boolean isCareMicSequenceCountChanged = false;

    @Override
    public void onMicSequenceCountChanged(int micSequenceCount) {
        // Nothing is posted unless the flag is set, so a count change that arrives before then is
        // lost, not delayed.
        if (isCareMicSequenceCountChanged) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(32);
                msg.obj = micSequenceCount;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onGiftStatistics(OtherSingResultMessage message) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(25);
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFollowed(BaseUserEntity followed, String is_followed) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(33);
            // The followed user and the status string travel together as a Pair in obj.
            msg.obj = new Pair<>(followed, is_followed);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStreamConnectStatusChanged(int status, int resolutionW, int resolutionH) {
        if (mHandler != null) {
            // Width and height go in arg1 and arg2; the int status is boxed into obj.
            mHandler.sendMessage(Message.obtain(mHandler, 152, resolutionW, resolutionH, status));
        }
    }

    @Override
    public void onRechargeResult(OtherRechargeMessage otherRechargeMessage) {
        // The recharge message contents are not forwarded; only the empty signal 45 is sent.
        if(mHandler != null) {
            mHandler.sendEmptyMessage(45);
        }
    }

    @Override
    public void onNotifyOfUnreadChatMessageCountChanged(long multiLang, long chargeForNickName, long nickNamePrefix, long chargeForGlamour, long total, long freeAppeared, long paidBanner) {
        if (mHandler != null) {
            // Seven counters are passed as boxed longs in parameter order.
            Object[] args = mRecyclePool.provide(7);
            args[0] = multiLang;
            args[1] = chargeForNickName;
            args[2] = nickNamePrefix;
            args[3] = chargeForGlamour;
            args[4] = total;
            args[5] = freeAppeared;
            args[6] = paidBanner;
            mHandler.sendMessage(Message.obtain(mHandler, 52, args));
        }
    }

    @Override
    public void onReceiveLevelUpgradeMessage(BaseUserEntity to, LevelUpNotificationEntity message, long showTime, long delayTime) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(53);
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
            // The slot order differs from the parameter order: giftCount, startTime, details,
            // unit. The recipient user is not forwarded.
            Object[] args = mRecyclePool.provide(4);
            args[0] = giftCount;
            args[1] = startTime;
            args[2] = messageDetails;
            args[3] = rewardUnit;
            mHandler.sendMessage(Message.obtain(mHandler, 54, args));
        }
    }

    @Override
    public void onNotifyIPChanged(String newIP) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 55, newIP));
        }
    }

    @Override
    public void onRequestedFirstMicSequence(final MicQueueUserEntity first) {
        // mSubscriber is read once into a local, so the null check and the call use the same
        // reference even if the field changes in between. Unlike most callbacks here, this one
        // calls the subscriber directly on the calling thread, not through the handler.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedMicSequenceRequestIsFirstMic(first, true);
        }
    }

    @Override
    public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 74, message));
        }
    }

    @Override
    public void onGiftRewardCriticalHitInLimiterMode(long rewardUid, int rewardType, int rewardInt, String nickName, int rewardCriticalHit, int rewardCriticalHitNum, long rewardCriticalHitId, int rewardState) {
        if(mHandler != null) {
            // Eight fields keep parameter order; slot 3 holds the nickname string and the others
            // are boxed numbers.
            Object[] args = mRecyclePool.provide(8);
            args[0] = rewardUid;
            args[1] = rewardType;
            args[2] = rewardInt;
            args[3] = nickName;
            args[4] = rewardCriticalHit;
            args[5] = rewardCriticalHitNum;
            args[6] = rewardCriticalHitId;
            args[7] = rewardState;
            mHandler.sendMessage(Message.obtain(mHandler, 75, args));
        }
    }

    @Override
    public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 88, message));
        }
    }

    @Override
    public void onRoomStreamConfigChanged(StreamConfigEntity streamConfig) {
        if (mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 76, streamConfig));
        }
    }

    @Override
    public void onReceivedMicQueueRemind(String micQueueRemind) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 78, micQueueRemind));
        }
    }

    @Override
    public void onDeleteMicByPermissionDenied() {
        if(mHandler != null) {
            mHandler.sendEmptyMessage(56);
        }
    }

    @Override
    public void onRemoteSingerPushEnd(int uid) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 79, uid));
        }

    }

    @Override
    public void onStreamSingerChanged(int uid, int streamType, int videoStreamIndex, int classCuid) {
        if(mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = uid;
            args[1] = streamType;
            args[2] = videoStreamIndex;
            args[3] = classCuid;
            mHandler.sendMessage(Message.obtain(mHandler, 81, args));
        }
    }

    @Override
    public void onStartSingError(int code, String msg) {
        if(mHandler != null) {
            Object[] args = mRecyclePool.provide(2);
            args[0] = code;
            args[1] = msg;
            mHandler.sendMessage(Message.obtain(mHandler, 43, args));
        }
    }

    @Override
    public void onRoomWeekRankingMessage(RoomWeekRankingMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 87, message));
        }
    }

    @Override
    public void onReceivedTreasureBoxAppearMessageInLimiterMode(RoomTreasureBoxAppearMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 94, message));
        }
    }

    @Override
    public void onReceivedTreasureBoxFinishMessageInLimiterMode(RoomTreasureBoxFinishMessage message) {
        if(mHandler != null) {
            mHandler.sendMessage(Message.obtain(mHandler, 95, message));
        }
    }

    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, long enterTime) {
        // This is a direct call on the calling thread. enterTime is not passed on, and the
        // subscriber always gets true.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceiveRoomEnterMessage(user, true);
        }
    }

    @Override
    public void onReceivedDeleteMicReasonMessage(BaseUserEntity deleteUser, List<MicqueueRemoveReasonEntity> reasonContentList, boolean reasonType, long time) {
        if(mHandler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = deleteUser;
            args[1] = reasonContentList;
            args[2] = reasonType;
            args[3] = time;
            mHandler.sendMessage(Message.obtain(mHandler, 97, args));
        }
    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user) {
        // This is a direct call on the calling thread; the subscriber always gets true.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedRoomQuitMessage(user, true);
        }
    }

    @Override
    public void onReceivedMicAccompanyLyricMessage(String uid, String content) {
        // A null or empty content is dropped. Lines are split on "\n", and a parse failure
        // discards the whole lyric, so nothing is posted for it.
        if (content != null && content.length() > 0) {
            String[] split = content.split("\n");
            if (split.length > 0) {
                try {
                    // Parsing runs on the calling thread; only the parsed result is handed to the
                    // handler.
                    NewLyricInfo info = NewLyricParse.getInstance().parseStaticLyric(split);
                    if (mHandler != null) {
                        Object[] args = mRecyclePool.provide(2);
                        args[0] = uid;
                        args[1] = info;
                        mHandler.sendMessage(Message.obtain(mHandler, 104, args));
                    }
                } catch (Exception e) {
                    // unparsable lyric content is ignored
                }
            }
        }
    }

    @Override
    public void onReceivedMicSingerChangedToSelfMessage(String uid, String userName, String songId, String songName, long duration) {
        // This is a direct call on the calling thread; the subscriber always receives true as its
        // last argument.
        IModelSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            subscriber.onReceivedMicSingerChangedToSelfMessage(uid, userName, songId, songName, duration, true);
        }
    }

    @Override
    public void onAudioFocusGain() {
        // Copying to a local keeps the null check and the send on the same handler reference.
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 101));
        }
    }

    @Override
    public void onAudioFocusLoss() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 102));
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int audioMode) {
        Handler handler = mHandler;
        if (handler != null) {
            // audioMode travels in arg1; arg2 is unused as 0.
            handler.sendMessage(Message.obtain(handler, 103, audioMode, 0));
        }
    }

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage settings) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 109, settings));
        }
    }

    /**
     * The args array is taken from the pool before the handler check, so when the handler is null
     * it is never posted; a null message throws before anything is sent.
     */
    @Override
    public void onReceivedPromoRedPacketAppearMessage(PromoRedPacketAppearMessage message) {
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
            handler.sendMessage(Message.obtain(handler, 125, args));
        }
    }

    @Override
    public void onReceiveRoomTreasureCaptchaChanged(boolean enable) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 127, enable));
        }
    }

    @Override
    public void onReceivedUserBecomeYacht(BaseUserEntity baseUserEntity, int yachtLevel) {
        Handler handler = mHandler;
        if (handler != null) {
            // yachtLevel travels in arg1, arg2 is unused as 0, and the user entity is in obj.
            handler.sendMessage(Message.obtain(handler, 128, yachtLevel, 0, baseUserEntity));
        }
    }

    @Override
    public void onDuetNewSectionSingStartCharacterDetermined(String singerId, LyricDuetSection duetSection, boolean isAnchor, int newStartCharacter) {
        Handler handler = mHandler;
        if (handler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = singerId;
            args[1] = duetSection;
            args[2] = isAnchor;
            args[3] = newStartCharacter;
            handler.sendMessage(Message.obtain(handler, 142, args));
        }
    }

    @Override
    public void onDuetSectionSingCharacterChanged(String singerId, LyricDuetSection duetSection, int fromCharacter, int toCharacter) {
        Handler handler = mHandler;
        if (handler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = singerId;
            args[1] = duetSection;
            args[2] = fromCharacter;
            args[3] = toCharacter;
            handler.sendMessage(Message.obtain(handler, 143, args));
        }
    }

    @Override
    public void onDuetAnchorReachedNewSectionWithInterval(String roomCode, int interval, int globalPitch) {
        Handler handler = mHandler;
        if (handler != null) {
            Object[] args = mRecyclePool.provide(3);
            args[0] = roomCode;
            args[1] = interval;
            args[2] = globalPitch;
            handler.sendMessage(Message.obtain(handler, 144, args));
        }
    }

    @Override
    public void onDuetDeputyReachedNewSectionWithInterval(String roomCode, String singerId, int index, int interval) {
        Handler handler = mHandler;
        if (handler != null) {
            Object[] args = mRecyclePool.provide(4);
            args[0] = roomCode;
            args[1] = singerId;
            args[2] = index;
            args[3] = interval;
            handler.sendMessage(Message.obtain(handler, 145, args));
        }
    }

    @Override
    public void onReceivedTrtcConfigMismatched() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(153);
        }
    }

    @Override
    public void onReceivedVipLevelNot(String msg) {
        Handler handler = mHandler;
        if (handler != null) {
            // This builds the message by setting what after obtaining it; the result is the same
            // as obtain with what 162.
            Message message = handler.obtainMessage();
            message.obj = msg;
            message.what = 162;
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
        // Solo singing stores the freshly loaded lyric as the current one; in duet mode the loaded
        // lyric is ignored and the previously stored lyric is reused, so the stored lyric must
        // already be set before a duet starts.
        if (!isDuet) {
            saveCurrentLyric(loadedLyric);
            finalLyricInfo = loadedLyric;
        } else {
            finalLyricInfo = provideCurrentLyric();
        }
        // songId is passed twice, in the sixth and seventh positions; autoTune sits between them.
        // The push parameters are replaced on every start, so the latest onSingStart wins.
        mPushAnchorStreamParams = new NormalRoomPushStreamParams(uid, finalLyricInfo, singMode, levelId, songId, autoTune, songId);
        if (mHandler != null) {
            // Message 16 carries arg1=5 and arg2=2 on start; onSingFinish sends the same what and
            // arg1 with arg2=4, so the handler tells start from finish by arg2.
            mHandler.sendMessage(Message.obtain(mHandler, 16, 5, 2));
        }
    }

    @Override
    public void onSingFinish(MicSequenceData.MoveReasonEnum code) {
        if (mHandler != null) {
            // The finish state is posted before the move reason, and one handler processes them in
            // that order. A null reason still sends the finish state.
            mHandler.sendMessage(Message.obtain(mHandler, 16, 5, 4));
            if (code != null) {
                mHandler.sendMessage(Message.obtain(mHandler, 18, code));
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
            handler.sendMessage(Message.obtain(handler, 151, args));
        }
    }

}
