package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.observable.RoomSendGiftObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import java.util.HashMap;
import java.util.List;

public final class RoomModel extends RoomAbsHandlerModel
        implements RoomContract.IModel,
        RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber,
        MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {

    @Override
    public void onGoldenMelodyOwnerComplainVoteMessage(int i, int i1, int i2, MultiLanguageString multiLanguageString, BaseUserEntity baseUserEntity) {

    }

    @Override
    public void onSingCompereStart() {

    }

    @Override
    public void onPreloadDressInfo(List<MemberPreloadDressInfo> messages) {
        // The handler field is copied to a local before the null check, so a concurrent reset
        // cannot null it between the check and sendMessage. Every callback below follows the same
        // rule.
        final InnerHandler handler = mHandler;
        if (handler != null) {
            final Message message = handler.obtainMessage(160);
            message.obj = messages;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onRoomCodeChanged(BaseUserEntity fromSender, long fromSenderId, String roomCode) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // The pooled array is requested with exactly as many slots as the values packed for
            // this message's what code. The receiver reads them by the same index order.
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = roomCode;
            handler.sendMessage(Message.obtain(handler, 9, values));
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
            handler.sendMessage(Message.obtain(handler, 8, values));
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
            handler.sendMessage(Message.obtain(handler, 10, values));
        }
    }

    @Override
    public void onPasswordChanged(BaseUserEntity fromSender, long fromSenderId, boolean hasPassword, String roomPassword) {
        if (isCareRoomSettingsChangedMessages) {
            final InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Object[] values = mRecyclePool.provide(4);
                values[0] = fromSender;
                values[1] = fromSenderId;
                values[2] = hasPassword;
                values[3] = roomPassword;
                handler.sendMessage(Message.obtain(handler, 12, values));
            }
        }
    }

    @Override
    public void onIsPrivateChanged(BaseUserEntity fromSender, long fromSenderId, boolean isPrivate) {
        if (isCareRoomSettingsChangedMessages) {
            final InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Object[] values = mRecyclePool.provide(3);
                values[0] = fromSender;
                values[1] = fromSenderId;
                values[2] = !isPrivate;// 当前类约定  true = 公开，false = 私密 ，与底层相反
                handler.sendMessage(Message.obtain(handler, 11, values));
            }
        }
    }

    @Override
    public void onIsBanMicQueueChanged(BaseUserEntity fromSender, long fromSenderId, RoomConfig.BanMicModeEnum state) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] values = mRecyclePool.provide(3);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = state;
            handler.sendMessage(Message.obtain(handler, 13, values));
        }
    }

    @Override
    public void onRoomBackgroundChanged(BaseUserEntity fromSender, long fromSenderId, int style, String image) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Only style and image are forwarded. The sender fields are not included in this
            // message.
            final Object[] values = mRecyclePool.provide(2);
            values[0] = style;
            values[1] = image;
            handler.sendMessage(Message.obtain(handler, 113, values));
        }
    }

    @Override
    public void onRestrictModeChanged(BaseUserEntity fromSender, long fromSenderId, boolean isRestrict, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity restrictEntity) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] values = mRecyclePool.provide(5);
            values[0] = fromSender;
            values[1] = fromSenderId;
            values[2] = isRestrict;
            values[3] = restrictMode;
            values[4] = restrictEntity;
            handler.sendMessage(Message.obtain(handler, 120, values));
        }
    }

    @Override
    public void onAdminsChanged(List<BaseUserEntity> entityList, boolean sendMessage) {
        // With sendMessage true the list goes out as what 14; otherwise, only while room settings
        // changes are wanted, as what 37.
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
            // The count is boxed because Message.obj holds an Object.
            handler.sendMessage(Message.obtain(handler, 35, Integer.valueOf(onlineMemberCount)));
        }
    }

    @Override
    public void onRoomLabelChanged(RoomLabelListEntity entity) {
        final InnerHandler handler;
        if (null !=  (handler = mHandler)) {
            handler.sendMessage(Message.obtain(handler, 121, entity));
        }
    }

    @Override
    public void onRoomNoticeChanged(RoomCommonMessage stringMessage) {
        final InnerHandler handler;
        if (null !=  (handler = mHandler)) {
            handler.sendMessage(Message.obtain(handler, 129, stringMessage));
        }
    }

    @Override
    public void onSingCountChanged(BaseUserEntity operatorUserEntity, long roomId, RoomConfig.RoomSingCountMode roomConfig) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] value = mRecyclePool.provide(3);
            value[0] = operatorUserEntity;
            value[1] = roomId;
            value[2] = roomConfig;
            handler.sendMessage(Message.obtain(handler, 130, value));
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
            handler.sendMessage(Message.obtain(handler, 131, value));
        }
    }

    @Override
    public void onPlayModeChanged(BaseUserEntity operatorUserEntity, long roomId, RoomConfig.RoomPlayMode playMode, int[] audioTypes, boolean isHit, boolean hasReverb) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            // Six slots in this order: operator, roomId, playMode, audioTypes, isHit, hasReverb.
            final Object[] value = mRecyclePool.provide(6);
            value[0] = operatorUserEntity;
            value[1] = roomId;
            value[2] = playMode;
            value[3] = audioTypes;
            value[4] = isHit;
            value[5] = hasReverb;
            handler.sendMessage(Message.obtain(handler, 132, value));
        }
    }

    @Override
    public void onShowPlayModeChanged(boolean show) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            handler.sendMessage(Message.obtain(handler, 133, show));
        }
    }

    @Override
    public void onTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode receiveMode, boolean isAutoRefuse) {
        final InnerHandler handler;
        if (null != (handler = mHandler)) {
            final Object[] value = mRecyclePool.provide(2);
            value[0] = receiveMode;
            value[1] = isAutoRefuse;
            handler.sendMessage(Message.obtain(handler, 126, value));
        }
    }

    /**
     * If this user still holds a voice seat, posts what 72 with true and that seat, so the seat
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
        final Object[] values = mRecyclePool.provide(2);
        values[0] = true;
        values[1] = ownSeat;
        final Message message = Message.obtain(handler, 72, values);
        handler.sendMessage(message);
    }

    /**
     * Acts only when the first entry in the mic queue belongs to the logged-in user. It then posts
     * what 34 carrying that entry's taskId.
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
        if (BaseUserConfig.ins().isLogin(firstMicSequence.getUserId())) {
            InnerHandler handler;
            if (null != (handler = mHandler)) {
                final Message message = handler.obtainMessage(34);
                message.obj = firstMicSequence.getTaskId();
                handler.sendMessage(message);
            }

        }
    }

    private void clearCurrentPushStreamNums() {
        mPushAnchorStreamParams = null;
    }

    private void clearCurrentPushDuetDeputyStreamNums() {
        mPushDeputyStreamParams = null;
    }

    /**
     * Resets both the pulled stream's duration and position to 0 together, so stale progress is
     * not reused.
     */
    private void clearCurrentPullStreamNums() {
        mPullStreamDuration = 0;
        mPullStreamPosition = 0;
    }

    /**
     * Updates the locally shown gift messages for an order after sending. Nothing happens when
     * there is no RoomManager or no send-gift observable.
     */
    private void processLocalSendGift(String orderId, RoomGiftSendCacheEntity sendCacheEntity, long pushId, int sendMode) {
        final RoomManager roomManager;
        if (null == (roomManager = mRoomManager))
            return;
        final MicQueueUserEntity leadMic = sendCacheEntity.getLeadMic();
        final CurrentDuetDeputyUserEntity deputyUser = sendCacheEntity.getDeputyUser();
        // A sendMode of 0 means pick the mode here. It becomes 2 (lead and deputy) only when the
        // cache says SEND_ALL_MIC and both a lead mic and a deputy exist, otherwise 1 (lead only).
        // A non-zero sendMode from the caller is kept as given.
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
        // Each recipient that gets a local message calls pollOwnReward separately. With
        // SEND_ALL_MIC and mode 2, two rewards for the gift id are taken from the observable, one
        // for the lead and one for the deputy.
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
     * Parses the lyric file on a background Task, then delivers the result on the handler's
     * thread. mSubscriber is read inside the posted Runnable, so a subscriber detached in the
     * meantime gets no callback.
     */
    private void parseLyric(final String songCode, final String targetLyricPath, final MicQueueUserEntity entity, final RoomConfig.SingModeEnum singModeEnum) {
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int key, Object[] values) {
                try {
                    // parse new Lyric
                    final NewLyricInfo newLyricInfo = NewLyricParse.getInstance().parse(targetLyricPath);
                    // A null parse result goes to the catch block, like a parse exception. The
                    // lyric file at targetLyricPath is then deleted and the failure is reported
                    // with code -1.
                    if (null == newLyricInfo) {
                        throw new IllegalStateException("lyric file is not exists.");
                    }
                    // If the handler is gone, the result is dropped silently, for both success and
                    // failure.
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
     * Volatile because the room callbacks that read it may run on a different thread from the one
     * that sets it. When false, password, privacy and admin-list changes are not forwarded, except
     * admin changes that pass sendMessage.
     */
    private volatile boolean isCareRoomSettingsChangedMessages = false;

    /**
     * Reports to the server that this user joined the mic, with chance "1". isDuet is "0" for the
     * anchor and "1" for the deputy.
     */
    private void notifyServerJoinMicTuneParams(Context context, boolean joinAnchor, String taskId, String duetId) {
        // The recorded id is set before the RoomManager check, so a later leave can still match it
        // even if this join request was never sent. Only one role is remembered at a time: joining
        // as anchor forgets any deputy duetId, and the other way round.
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
        // roomId and taskId are added only when non-empty. A null taskId would throw here.
        if (roomId.length() > 0) {
            param.put("roomId", roomId);
        }
        if (taskId.length() > 0) {
            param.put("taskId", taskId);
        }

        // The shared helper adds the current singing parameters to the same map before the request
        // is built.
        roomManager.getCurrentSingParams2_12_22(context, param);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback()).interfaceName("/v2/api/toning/info")
                .httpMethodEnum(HttpMethodEnum.POST).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).paramAll(param).isShowToast(false).buildOwn().enqueue();
    }

    // 对应加入时的 joinAnchor 不能涨反
    private void notifyServerLeaveMicTuneParams(Context context, boolean joinAnchor, String taskId, String duetId, String info) {
        // A leave is reported only when it matches the join recorded by
        // notifyServerJoinMicTuneParams: same role, and the same taskId for the anchor or the same
        // duetId for the deputy. Clearing the recorded id on a match means a repeated leave for
        // the same mic sends nothing.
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

    private String mNotifiedJoinAnchorTuneParamsTaskId;

    private String mNotifiedJoinDeputyTuneParamsDuetId;

    private NormalRoomPushStreamParams mPushAnchorStreamParams;

    private NormalRoomPushStreamParams mPushDeputyStreamParams;

    private RoomManager mRoomManager;

    private InnerHandler mHandler;

    private RoomSendGiftObservable<String> mSendGiftObservable;

}
