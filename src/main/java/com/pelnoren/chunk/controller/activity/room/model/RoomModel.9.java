package com.pelnoren.chunk.controller.activity.room.model;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.ConfigurationManager;
import com.pelnoren.chunk.controller.activity.room.manage.MembersAndMicSequenceManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.MembersListEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicQueueWithSingerResponseEntity;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigEntity;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigRemindEntity;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.RoomConfigResponseEntity;
import com.pelnoren.chunk.model.room.SendGiftIntegralEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomModel extends RoomAbsHandlerModel implements RoomContract.IModel , RoomManager.IRoomListener,
        ConfigurationManager.RoomInformationChangedSubscriber, MembersAndMicSequenceManager.SingerChangedSubscriber,
        MembersAndMicSequenceManager.MicSequenceChangedSubscriber {
    /**
     * Handler for delayed stream work. Message 17 is tied to pull streams, 19 to push streams, and
     * 16 is sent when pushing starts.
     */
    private InnerHandler mHandler;
    /**
     * 麦序管理相关
     */
    private RoomManager mRoomManager;
    /**
     * The last ping config that passed its non-null check. It is set only while room configs are
     * being parsed.
     */
    private PingConfigEntity mPingConfig;

    @Override
    public void requestSyncServerMicSequence(Context context) {
        String roomId = provideRoomCurrentId();
        if (null == context || TextUtils.isEmpty(roomId)) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected Object onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                MicQueueWithSingerResponseEntity result = new MicQueueWithSingerResponseEntity(jsonObject);
                // The field is copied into a local so that it is checked and then used as a single
                // value inside the callback.
                RoomManager manager = mRoomManager;
                // The manager is synced inside parsing, so its mic queue is updated before any
                // success callback runs.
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
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MembersListEntity>() {

            @Override
            protected MembersListEntity onParseData(JSONObject jsonObject) {
                return null == jsonObject ? null : new MembersListEntity(jsonObject);
            }

            @Override
            protected void onRequestSuccess(MembersListEntity membersListEntity) {
                RoomManager manager = mRoomManager;
                // This assumes a non-null entity on success; parsing returns null only when the
                // JSON object is null.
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

            @Override
            protected Long onParseData(JSONObject jsonObject) {
                // A response without a readable kdNum yields null and leaves the stored value
                // unchanged. The subscriber is still notified on success.
                if (null == jsonObject) return null;
                Long kdNum = null;
                try {
                    long kd = jsonObject.getLong("kdNum");
                    // The count is saved to the user config during parsing, before
                    // onRequestSuccess tells the subscriber.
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
        // Message 17 is dropped before a new stream is prepared. The pull counters are cleared so
        // a pending check from the previous stream cannot act on the new one.
        if (null != handler) handler.removeMessages(17);
        clearCurrentPullStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager) manager.prepareSing(micIndex, duetChanged, info);
    }

    @Override
    public void requestPushStream(MicQueueUserEntity singer,
                                  AccompanyInfo accompanyInfo, boolean duetChanged, boolean stopPull, String mMicOrderId) {
        // Without a handler, nothing happens at all: no permission check and no delayed start.
        InnerHandler handler = mHandler;
        if (null == handler) return;
        RoomManager manager = mRoomManager;
        if (null != manager) manager.checkSingPermission(singer, stopPull);
        // The singer's stream starts 2.8 seconds later, and only if the same task is still first
        // in the mic queue. If the queue changes in the meantime, a stale start for a singer who
        // is no longer first is dropped.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MicQueueUserEntity userEntity = provideMicSequenceCurrentFirst();
                // Tasks are matched by task id, not by object identity, because the queue entity
                // may have been replaced by a server sync while the start was waiting.
                if (null == userEntity || !TextUtils.equals(userEntity.getTaskId(), singer.getTaskId())) return;
                clearCurrentPushStreamNums();
                RoomManager roomManager = mRoomManager;
                if (null != roomManager)
                    roomManager.startSing(singer, accompanyInfo, duetChanged, stopPull, mMicOrderId);
            }
        }, 2800L);
        // Sent right away, before the delayed start, with 5 and 1 as the message arguments. Mode 5
        // is the same value passed as formerMode when leaving push mode.
        handler.sendMessage(Message.obtain(handler, 16, 5, 1));
    }

    @Override
    public void requestPushDuetDeputyStream(int duetRole, MicQueueUserEntity singer,
                                            CurrentDuetDeputyUserEntity duetDeputy, AccompanyInfo accompany) {
        clearCurrentPushDuetDeputyStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager)
            manager.startDuetDeputySing(duetRole, singer, duetDeputy, accompany);
    }

    @Override
    public void requestUpdateDuetDeputyStream(MicQueueUserEntity singer, CurrentDuetDeputyUserEntity duetDeputy) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.updateDuetStream(singer, duetDeputy);
    }

    @Override
    public void requestSwitchCompereBGM(AccompanyInfo nextCompere) {
        RoomManager manager = mRoomManager;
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
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber)
            subscriber.onReceivedStreamStatusChanged(5, 4);
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopSing(info);
    }

    @Override
    public void requestPullStream(boolean channel, int index, StreamConfigEntity info) {
        requestPullStream(channel, index, false, info);
    }

    @Override
    public void requestPullStream(boolean change, int currentRole, boolean mPreviousPositionNull, StreamConfigEntity stream) {
        InnerHandler handler = mHandler;
        if (null == handler) return;
        // As in the other pull paths, message 17 is removed and the pull counters reset before
        // playback starts. A changed stream uses startPlayAgain instead of startPlay.
        handler.removeMessages(17);
        clearCurrentPullStreamNums();
        RoomManager manager = mRoomManager;
        if (null != manager) {
            if (change) manager.startPlayAgain(currentRole, stream, mPreviousPositionNull);
            else manager.startPlay(currentRole, stream, mPreviousPositionNull);
        }
    }

    @Override
    public void requestStopPullStream(StreamConfigEntity info) {
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber)
            subscriber.onReceivedStreamStatusChanged(18, 4);
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopPlay();
        InnerHandler handler = mHandler;
        if (null != handler) handler.removeMessages(17);
        clearCurrentPullStreamNums();
        // The finishing flag is cleared together with the pull counters, so the next pull stream
        // starts with a fresh status.
        notifyPullStreamFinishing = false;
    }

    @Override
    public void requestStopPullStreamByConnectFailed() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopPlay();
        // Unlike requestStopPullStream, this neither notifies the subscriber nor cancels message
        // 17 or resets the finishing flag.
        clearCurrentPullStreamNums();
    }

    @Override
    public void requestPushInteractStream(boolean mute, VoiceSeatsUserEntity singer, int minVolume, StreamConfigEntity info) {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.startInteract(singer, minVolume, info);
    }

    @Override
    public void requestStopPushInteractStream() {
        RoomManager manager = mRoomManager;
        if (null != manager) manager.stopInteract();
    }

    @Override
    public void requestPullInteractStreamByInitRoom(boolean mic) {
        requestPullInteractStream(mic, null);
    }

    @Override
    public void requestPullInteractStream(boolean mic, StreamConfigEntity stream) {
        RoomManager manager = mRoomManager;
        // Interact playback always uses role 0. The mic flag is passed in the slot that the other
        // startPlay calls use for the previous-position flag.
        if (null != manager) manager.startPlay(0, stream, mic);
    }

    @Override
    public void requestChangeStreamMode2PullInteract(int formerMode, StreamConfigEntity stream) {
        RoomContract.IModel.IModelSubscriber subscriber = mSubscriber;
        if (null != subscriber) subscriber.onReceivedStreamStatusChanged(formerMode, 4);
        // Only modes 5 and 18 need cleanup. Leaving push mode (5) starts interact playback,
        // cancels message 19 and resets the push counters. Leaving pull mode (18) cancels message
        // 17, resets the pull counters and clears the finishing flag. The subscriber is told about
        // the change for every mode.
        if (5 == formerMode) {
            RoomManager manager = mRoomManager;
            if (null != manager) manager.startPlay(0, stream, false);
            InnerHandler handler = mHandler;
            if (null != handler) handler.removeMessages(19);
            clearCurrentPushStreamNums();
        } else if (18 == formerMode) {
            InnerHandler handler = mHandler;
            if (null != handler) handler.removeMessages(17);
            clearCurrentPullStreamNums();
            notifyPullStreamFinishing = false;
        }
    }

    @Override
    public void requestStopPullInteractStream() {
        RoomManager manager = mRoomManager;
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
        // Nothing is sent without a task id; the room id is sent as it is, even if empty.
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
        if (null == context) return;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                .interfaceName("/api/callback/im/duetchange/confirm")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", provideRoomCurrentId())
                .param("taskId", duetId);
        // The optional duet ids are added only when present, under the parameter names onDuetId
        // and unDuetId.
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
        // Refresh at most once per hour: return unless over 3,600,000 ms have passed since the
        // stored update time. Both times come from server-based clock values, so local clock drift
        // does not skew the gap. Example: last update at 1,000,000 and now 3,500,000 gives a gap
        // of 2,500,000, so nothing is sent.
        if (currentTime - updateTime <= 60*60*1000L) return;
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RoomConfigResponseEntity>() {

            @Override
            protected RoomConfigResponseEntity onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                RoomConfigResponseEntity result = new RoomConfigResponseEntity(jsonObject);

                JSONObject intoNotice = result.getIntoNoticeJson();
                // Missing JSON sections are stored as empty strings rather than skipped, so an
                // older stored value is cleared when the server leaves a section out.
                HelperUtils.getHelperAppInstance().setNormalRoomIntoNotice(null == intoNotice ? "" : intoNotice.toString());
                // The stored update time is the time captured before the request, not when the
                // response arrived. It is written only after a response parses, so a failed
                // request leaves the old time and the next call retries.
                HelperUtils.getHelperInstance().setNormalRoomConfigUpdateTime(currentTime);
                JSONObject pingConfig = result.getEnablePingJson();
                HelperUtils.getHelperAppInstance().setNormalRoomPingConfig(null == pingConfig ? "" : pingConfig.toString());
                HelperUtils.getHelperAppInstance()
                        .setNormalRoomStickerSendInterval(result.getSendInterval())
                        .setNormalRoomStickerSwitch(result.getChartletSwitch());
                HelperUtils.getHelperAppInstance().setNormalRoomIntoVipHint(result.getVipCenterUrl());

                PingConfigEntity entity = result.getEnablePing();
                // The ping config is replaced only when the parsed entity passes its own non-null
                // check; otherwise the previous value stays. This line calls a method on the
                // entity without a null check, so it relies on getEnablePing returning an object.
                if (entity.assertSelfNonNull()) mPingConfig = entity;
                //更新删除麦位原因
                MicQueueRemoveReasonsModule.checkVersionUpdate(result.getMicqueueRemoveReasonVersion());
                HelperUtils.getHelperAppInstance().setRecommendMicQueueProbability(result.getRecommendMicQueueProbability())
                        .setRecommendMicQueueCdTime(result.getRecommendMicQueueCdTime());
                HelperUtils.getHelperAppInstance().setActivityRequestDelayTimeMillis(result.getActivityRequestDelayTimeMillis());
                SendGiftIntegralEntity integralEntity = result.getSendGiftIntegralEntity();
                // The dividend and divisor are written only as a pair, so a partial entity never
                // leaves one updated and the other stale.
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

}
