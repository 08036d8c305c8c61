/*
 * Sends the room's mic-queue and singing requests and reports each result through one of the
 * nested listener interfaces. Each public method checks its arguments and builds one OwnRequest
 * against /api/room/micqueues or /api/room/singers. It sets the HTTP verb and form parameters,
 * then enqueues the request and returns nothing. Results arrive only through listener callbacks.
 * When a guard fails, the method returns at once and no listener method is called. MoveReasonEnum
 * supplies the reason string that stopSing and deleteMicSequence send as "info".
 */
package com.pelnoren.chunk.model.room;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Declares no fields, so calls on one instance share no state and each request is independent of
 * the others.
 */
public class MicSequenceData {
    /**
     * Only the string carried by each constant goes over the wire; look turns a received string
     * back into a constant.
     */
    public enum MoveReasonEnum {
        //用户自己
        APP_USER_SELF("userself"),
        //用户弃权
        APP_USER_WAIVE("userWaive"),
        APP_REMOVE("remove"),
        //推流异常
        APP_PUSH_STREAM_EXCEPTION("pushStreamException"),
        //TRTC主播推流开启失败
        APP_ANCHOR_RTC_START_FAILED("trtcAnchorStartFailed"),
        //TRTC副导播推流开启失败
        APP_DEPUTY_RTC_START_FAILED("trtcDeputyStartFailed"),
        //TRTC主播推流被拦截
        APP_ANCHOR_RTC_STREAM_INTERCEPTED("trtcAnchorStreamIntercepted"),
        //TRTC副导播推流被拦截
        APP_DEPUTY_RTC_STREAM_INTERCEPTED("trtcDeputyStreamIntercepted"),
        //来电时使用
        APP_PHONE_CALLING("lineBusy"),
        //伴奏不存在
        APP_ACCOMPANY_NOT_EXIST("noAccompany"),
        //格式非法，伴奏解析失败
        APP_ACCOMPANY_DECODE_FAIL("invalidAccompanyFormat"),
        //APP超过指定时间没准备好
        APP_PREPARE_TIMEOUT("prepareTimeout"),
        //因录音权限问题
        APP_NO_RECORD_PERMISSION("noRecordPermission"),
        //重新进入房间
        APP_REENTER_ROOM("reIntoRoom"),
        //对唱模式半程进入下一轮
        APP_DUET_HALF_MODE_COMPLETED("duetModeHalf"),
        //唱完歌曲
        APP_SING_COMPLETED("userSingFinished"),
        //没插耳机
        APP_NOT_INSERT_HEADSET("nonInsertHeadset"),
        //中途拔掉耳机
        APP_TAKE_OFF_HEADSET("takeOffHeadset"),
        //没有检测到段落
        APP_NO_SECTION("noSection"),
        //仅供排麦上位机制使用
        SER_FIRST_SINGER("firstSinger"),
        //用户踢人
        SER_USER_KICKED("userKicked"),
        //用户长时间没有访问Im
        SER_USER_KICKED_FOR_IM_TIMEOUT("userKickedForImTimeout"),
        //账号顶替
        SER_USER_KICKED_RELOGIN("userKickedReLogin"),
        //超过指定时间未准备好移除排麦
        SER_REMOVE_FOR_PREPARE_TIMEOUT("removedForPrepareTimeout"),
        //Rtc频道连接超时
        SER_REMOVE_FOR_MEDIA_SERVER_CONNECTED_TIMEOUT("removedForChannelConnectedTimeout"),
        //歌手离开房间
        SER_USER_LEAVE_ROOM("userLeaveRoom"),
        //未知异常
        SER_UNKNOWN_EXCEPTION("unknownException"),
        //RTMP断开
        SER_RTMP_DOWN("removedForRtmpDown"),
        //切换到 tencent Rtc线路
        SER_CHANGE_CHANNEL("changeStreamChannel"),
        //切换到 快直播 线路
        SER_CHANGE_QUICK_CHANNEL("changeStreamQuickenChannel"),
        //移除副导播
        SER_ANCHOR_REMOVED("anchorRemoved"),
        //重登至别的房间
        SER_REENTER_OTHER_ROOM("userIntoOtherRoom"),
        //切换模式(清唱、升降调等)
        SER_PLAY_MODE_SWITCH("playModeSwitch"),
        //Rtc主播退出频道
        SER_TRTC_ANCHOR_EXIT_ROOM("trtcAnchorExitRoom"),
        //Rtc副导播退出频道
        SER_TRTC_DEPUTY_EXIT_ROOM("trtcDeputyExitRoom"),
        //推流错误，移除
        SER_TRTC_STREAM_ERROR("trtcStreamError"),
        /**
         * This lone semicolon closes the constant list after the trailing comma; the field and
         * methods below need it.
         */
        ;

        private final String reason;

        MoveReasonEnum(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Scans the constants in order and needs an exact, case-sensitive match. For example,
         * "lineBusy" gives APP_PHONE_CALLING, while "LineBusy", an unknown string, an empty string
         * or null all give null, so callers must null-check the result.
         */
        public static MoveReasonEnum look(String reason) {
            if (reason != null && reason.length() > 0) {
                for (MoveReasonEnum se : values()) {
                    if (se.reason.equals(reason)) {
                        return se;
                    }
                }
            }
            return null;
        }
    }


    /**
     * 停止演唱返回
     */
    public interface ISingListener {
        void onSuccess(String roomId);

        void onFail(int errorCode, String errorMsg);
    }


    /**
     * 开始演唱接口
     */
    public interface IStartSingListener {
        /**
         * delayCutoffTime is the server's "delayCutoffTime" value, or 500 when the response lacks
         * that key.
         */
        void onStartSingSucceed(long delayCutoffTime);
        /**
         * startSing calls this only for error codes 200001 and 110001; other failures never reach
         * it.
         */
        void onStartSingError(int errorCode, String errorMsg);
    }


    /**
     * 删除排麦返回
     */
    public interface IRemoveMicSequenceListener {
        /**
         * reasonEntities is the same list that was passed to deleteMicSequence, handed back as is,
         * so it is null when the short overload was used.
         */
        void onSuccess(String roomId, RemoveMicQueueResponseEntity entity, List<MicqueueRemoveReasonEntity> reasonEntities);

        void onFail(int errorCode, String errorMsg);
    }


    /**
     * 添加|插队返回
     */
    public interface IAppendOrPriorMicSequenceListener {
        void onSuccess(String roomId, AppendOrPriorMicQueueResponseEntity entity);

        void onFail(int errorCode, String errorMsg);
    }


    /**
     * 获取服务器排麦数据
     */
    public interface IMicSequenceListListener {
        /**
         * size comes from the response's queue-length field, not from counting micQueue.
         */
        void onSuccess(List<MicQueueUserEntity> micQueue, int size);

        void onFail(int errorCode, String errorMsg);
    }

    public interface IMicSequenceReplaceSongListener {
        /**
         * 改歌成功
         */
        void onSuccess(ReplaceMicQueueResponseEntity entity, MicQueueUserEntity micQueueUserEntity, AccompanyInfo accompanyInfo);

        void onFail(int errorCode, String errorMsg);
    }


    public interface IRequestMicSequenceListener {
        /**
         * roomId, sourceOfRequest, tag and accompanyInfo are the caller's own arguments echoed
         * back, so one listener can tell its requests apart.
         */
        void onSuccess(String roomId, String sourceOfRequest, String tag, AppendOrPriorMicQueueResponseEntity entity, AccompanyInfo accompanyInfo);

        void onFail(int errorCode, String errorMsg);
    }

    public interface IRequestCompereListener {
        /**
         * requestCompereMicSequence passes the room id in the sourceOfRequest slot and always
         * passes null for accompanyInfo.
         */
        void onSuccess(String sourceOfRequest, AppendOrPriorMicQueueResponseEntity entity, AccompanyInfo accompanyInfo);

        void onFail(int errorCode, String errorMsg);
    }


    /**
     * 排麦
     *
     * @param context
     * @param roomId
     * @param listener
     */
    public void requestMicSequence(Context context, final String roomId, final String sourceOfRequest,
                                   final String tag,
                                   final AccompanyInfo accompanyInfo, MicDuetParamEntity duetParamEntity,
                                   final IRequestMicSequenceListener listener) {
        // A bad argument ends the call silently; the listener receives neither onSuccess nor
        // onFail.
        if (context == null
                || TextUtils.isEmpty(roomId)
                || accompanyInfo == null
                || listener == null) {
            return;
        }

        //申请上麦
        final OwnRequest.OwnRequestBuilder builder =
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {

                    // Success is reported from onParseData instead, so this stays empty to avoid a
                    // second onSuccess.
                    @Override
                    protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity entity) {
                        //已在onParseData回调
                    }

                    @Override
                    protected void onRequestFailed(int error, String message) {
                        if (listener != null) {
                            listener.onFail(error, message);
                        }
                    }

                    @Override
                    protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject jsonObject) {
                        // With no JSON body, null is returned and onSuccess is not called from
                        // this path.
                        if (jsonObject == null) {
                            return null;
                        }

                        AppendOrPriorMicQueueResponseEntity entity = new AppendOrPriorMicQueueResponseEntity(jsonObject);
                        if (listener != null) {
                            // The listener hears of success while parsing, before the request
                            // framework's own success step runs.
                            listener.onSuccess(roomId, sourceOfRequest, tag, entity, accompanyInfo);
                        }

                        return entity;
                    }
                })
                        .interfaceName("/api/room/micqueues")
                        .httpMethodEnum(HttpMethodEnum.POST)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        builder.param("roomId", roomId);
        // The accompaniment id is always sent, even when negative; a negative id is what opens the
        // importBeatId case below.
        int beatId = accompanyInfo.getBeatId();
        builder.param("accompanyId", String.valueOf(beatId));
        int partyRelationImportBeatId = accompanyInfo.getPartyRelationImportBeatId();
        // importBeatId is added only for a negative beat id with a positive import id. For
        // example, beatId -1 and import id 52 send importBeatId=52, while beatId 10 sends nothing
        // extra.
        if (beatId < 0 && partyRelationImportBeatId > 0) {
            builder.param("importBeatId", String.valueOf(partyRelationImportBeatId));
        }
        // This check uses the import id alone, whatever the sign of beatId, so officialBeatId and
        // importBeatId can both be sent.
        if (AccompanyConfig.isOfficeAccompany(partyRelationImportBeatId)) {
            builder.param("officialBeatId", String.valueOf(partyRelationImportBeatId));
        }
        builder.param("accompanyName", accompanyInfo.getName());
        String kscUrl = accompanyInfo.getKscUrl();
        if (!TextUtils.isEmpty(kscUrl)) {
            builder.param("lyricUrl", accompanyInfo.getKscUrl());
        }
        // hd is "1" only when the beat type is 3; every other type sends "0".
        builder.param("hd", accompanyInfo.getBeatType() == 3 ? "1" : "0");
        String singerName = accompanyInfo.getSingerNameOfData();
        if (!TextUtils.isEmpty(singerName)) {
            builder.param("artists", singerName);
        }
        // "0" marks an ordinary singer; requestCompereMicSequence posts "1" to the same endpoint.
        builder.param("isCompere", "0");
        // The three duet values are sent only in duet mode; otherwise only playMode=sing goes out.
        if (duetParamEntity != null
                && duetParamEntity.isDuet()
                ) {
            builder.param("playMode", "duet");
            builder.param("isAutoDuet", String.valueOf(duetParamEntity.getAutoDuet()));
            builder.param("beatSection", String.valueOf(duetParamEntity.getLyricPartCount()));
            builder.param("duetHalfDuration", String.valueOf(duetParamEntity.getDuetHalfModeEndTimeMillis()));
        } else {
            builder.param("playMode", "sing");
        }
        // beatImportSource is sent only when the accompaniment qualifies for a lyric watermark and
        // the helper app's watermark setting is also on.
        if (AccompanyConfig.isShowAccompanyLyricWatermark(beatId, accompanyInfo.getPartyRelationImportBeatId())) {
            if (HelperUtils.getHelperAppInstance().isShowLyricWatermark()) {
                builder.param("beatImportSource", accompanyInfo.getBeatImportSource());
            }
        }


        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * 排麦
     *
     * @param context
     * @param roomId
     * @param listener
     */
    public void requestCompereMicSequence(Context context, final String roomId,
                                          final IRequestCompereListener listener) {
        // A bad argument ends the call silently without notifying the listener.
        if (context == null
                || TextUtils.isEmpty(roomId)
                || listener == null) {
            return;
        }

        //申请上麦
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {

            @Override
            protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity entity) {
                if (listener != null) {
                    // The room id fills the sourceOfRequest argument, and no accompaniment info
                    // exists for a compere request.
                    listener.onSuccess(roomId, entity, null);
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }

            @Override
            protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }

                // Here parsing only builds the entity; the listener is called from
                // onRequestSuccess, unlike in requestMicSequence.
                return new AppendOrPriorMicQueueResponseEntity(jsonObject);
            }
        })
                .interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("isCompere", "1")
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * 停止演唱
     *
     * @param context
     * @param roomId
     * @param taskId
     * @param listener
     */
    public void stopSing(Context context, final String roomId, final String taskId, boolean hasFinishedSong, MoveReasonEnum reason, HashMap<String, String> backendParamsMap,
                         final ISingListener listener) {
        // The listener may be null here; it is null-checked in each callback rather than in this
        // guard.
        if (context == null || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(taskId)) {
            return;
        }


        // A caller-supplied map is written into directly, so after the call it holds roomId,
        // taskId, hasFinishedSong and possibly info. Any values it already had under those keys
        // are replaced.
        if (backendParamsMap == null) {
            backendParamsMap = new HashMap<>(4);
        }
        backendParamsMap.put("roomId", roomId);
        backendParamsMap.put("taskId", taskId);
        // A finished song is sent as "1" and an unfinished one as "2".
        backendParamsMap.put("hasFinishedSong", hasFinishedSong ? "1" : "2");
        // With a null reason, no "info" key is added by this method.
        if (reason != null && !TextUtils.isEmpty(reason.getReason())) {
            backendParamsMap.put("info", reason.getReason());
        }

        //删除排麦中的歌手
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {

            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess(roomId);
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }
        })
                .interfaceName("/api/room/singers")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .paramAll(backendParamsMap)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * 申请开始演唱
     *
     * @param roomId        房间id
     * @param taskId        任务id
     * @param isOpenLiving  是否录制
     * @param listener
     */
    public void startSing(final String roomId, String taskId, boolean isOpenLiving, final IStartSingListener listener) {
        // Both ids must be non-empty and a listener must be present, or nothing is sent.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(taskId)) {
            return;
        }
        if (listener == null) {
            return;
        }

        // Uses the application context, so this method needs no Context argument.
        Context context = PelnoRenApplication.getContext();
        if (context == null) {
            return;
        }

        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<Long>() {

                    @Override
                    protected void onRequestSuccess(Long data) {
                        if (listener != null) {
                            listener.onStartSingSucceed(data);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int error, String message) {
                        // Only these two codes are passed on; any other failure is dropped without
                        // a callback.
                        switch (error) {
                            case 200001:
                            case 110001:
                                if (listener != null) {
                                    listener.onStartSingError(error, message);
                                }
                                break;
                        }
                    }

                    @Override
                    protected Long onParseData(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // For example, a body without "delayCutoffTime" yields 500, and a body
                            // with "delayCutoffTime": 1200 yields 1200.
                            return jsonObject.optLong("delayCutoffTime", 500);
                        }
                        return null;
                    }
                })
                .interfaceName("/api/room/singers")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .param("recording", isOpenLiving ? "1" : "0")
                .filterErrorCode(200001, 110001)
                .buildOwn()
                .enqueue();
    }


    /**
     * 取消排麦
     *
     * @param context
     * @param roomId
     * @param userId
     */
    public void deleteMicSequence(Context context, final String roomId, String taskId, String userId, MoveReasonEnum reason,
                                  IRemoveMicSequenceListener listener) {
        // Passes null reason entities, so no reasonIds parameter is sent.
        deleteMicSequence(context, roomId, taskId, userId, reason, null, listener);
    }

    /**
     * 取消排麦
     *
     * @param context
     * @param roomId
     * @param userId
     */
    public void deleteMicSequence(Context context, final String roomId, String taskId, String userId, MoveReasonEnum reason,
                                  final List<MicqueueRemoveReasonEntity> reasonEntities,
                                  final IRemoveMicSequenceListener listener) {
        // Unlike stopSing, a null reason stops the call, because its string is always sent as
        // "info".
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }
        if (reason == null) {
            return;
        }


        //删除排麦中的歌手
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RemoveMicQueueResponseEntity>() {

            @Override
            protected void onRequestSuccess(RemoveMicQueueResponseEntity entity) {
                if (listener != null) {
                    listener.onSuccess(roomId, entity, reasonEntities);
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }

            @Override
            protected RemoveMicQueueResponseEntity onParseData(JSONObject jsonObject) {
                return jsonObject != null ? new RemoveMicQueueResponseEntity(jsonObject) : null;
            }
        })
                .interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        builder.param("roomId", roomId);
        // taskId and userId are each optional and are left out when empty.
        if (!TextUtils.isEmpty(taskId)) {
            builder.param("taskId", taskId);
        }
        if (!TextUtils.isEmpty(userId)) {
            builder.param("userId", userId);
        }
        builder.param("info", reason.getReason());
        // The non-null entries' ids are joined with commas. For example, ids 3 and 7 give "3,7",
        // with null entries skipped. An empty list, or one holding only nulls, still sends
        // reasonIds as an empty string.
        if (reasonEntities != null) {
            StringBuilder builder1 = new StringBuilder();
            for (MicqueueRemoveReasonEntity entity : reasonEntities) {
                if (entity == null) {
                    continue;
                }
                if (builder1.length() > 0) {
                    builder1.append(",");
                }
                builder1.append(entity.reasonId);
            }
            builder.param("reasonIds", builder1.toString());
        }
        // The toast setting was already fixed to false on the builder above.
        builder.buildOwn()
                .enqueue();
    }


    /**
     * 插队
     *
     * @param context
     * @param roomId
     * @param taskId
     */
    public void priorityMicSequence(final Context context, final String roomId,
                                    final String taskId,
                                    final IAppendOrPriorMicSequenceListener listener) {
        if (context == null || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(taskId)) {
            return;
        }

        // A PATCH to the queue endpoint with the room and task ids.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AppendOrPriorMicQueueResponseEntity>() {

            @Override
            protected void onRequestSuccess(AppendOrPriorMicQueueResponseEntity entity) {
                if (listener != null) {
                    listener.onSuccess(roomId, entity);
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }

            @Override
            protected AppendOrPriorMicQueueResponseEntity onParseData(JSONObject jsonObject) {
                // The entity is built from the body and passed to the listener from
                // onRequestSuccess.
                return new AppendOrPriorMicQueueResponseEntity(jsonObject);
            }
        })
                .interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("taskId", taskId)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * 获取服务器排麦
     *
     * @param context
     */
    public void requestServerMicSequences(final Context context, String roomId, final IMicSequenceListListener listener) {
        // The listener may be null; each callback checks it.
        if (context == null || TextUtils.isEmpty(roomId)) {
            return;
        }

        //获取排麦列表
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MicQueueResponseEntity>() {

            @Override
            protected void onRequestSuccess(MicQueueResponseEntity entity) {
                if (listener != null) {
                    // The listener receives the parsed queue list and the length field from the
                    // same response.
                    listener.onSuccess(entity.getMicQueue(), entity.getMicQueueLen());
                }
            }

            @Override
            protected void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }

            @Override
            protected MicQueueResponseEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }

                return new MicQueueResponseEntity(jsonObject);
            }
        })
                .interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .buildOwn()
                .enqueue();
    }


    /**
     * 改歌
     *
     * @param context
     * @param roomId
     * @param entity  用户任务实体
     * @param listener
     */
    public void requestReplaceSong(final Context context, final String roomId,
                                                final MicQueueUserEntity entity,
                                                final AccompanyInfo accompanyInfo,
                                                final MicDuetParamEntity duetParamEntity,
                                                final IMicSequenceReplaceSongListener listener) {
        // Only the room id is checked; the context, entity and accompanyInfo are used as given.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        // A PUT to the queue endpoint changes the song of an existing entry, which is identified
        // by the entity's task id.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ReplaceMicQueueResponseEntity>() {

            @Override
            public void onRequestSuccess(ReplaceMicQueueResponseEntity data) {
                if (listener != null) {
                    listener.onSuccess(data, entity, accompanyInfo);
                }
            }

            @Override
            public void onRequestFailed(int error, String message) {
                if (listener != null) {
                    listener.onFail(error, message);
                }
            }

            @Override
            protected ReplaceMicQueueResponseEntity onParseData(JSONObject jsonObject) {
                return jsonObject != null ? new ReplaceMicQueueResponseEntity(jsonObject) : null;
            }
        })
                .interfaceName("/api/room/micqueues")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(110041, 110042, 110044, 140030, 140031);

        int beatId = accompanyInfo.getBeatId();
        builder.param("roomId", roomId);
        builder.param("taskId", entity.getTaskId());
        builder.param("accompanyId", String.valueOf(beatId));
        // Unlike requestMicSequence, no importBeatId is sent; officialBeatId depends only on the
        // import id.
        if (AccompanyConfig.isOfficeAccompany(accompanyInfo.getPartyRelationImportBeatId())) {
            builder.param("officialBeatId", String.valueOf(accompanyInfo.getPartyRelationImportBeatId()));
        }
        builder.param("accompanyName", accompanyInfo.getName());
        String kscUrl = accompanyInfo.getKscUrl();
        if (!TextUtils.isEmpty(kscUrl)) {
            builder.param("lyricUrl", kscUrl);
        }
        builder.param("hd", accompanyInfo.getBeatType() == 3 ? "1" : "0");
        String singerName = accompanyInfo.getSingerNameOfData();
        if (!TextUtils.isEmpty(singerName)) {
            builder.param("artists", singerName);
        }
        // Duet fields follow the same rule as in requestMicSequence.
        if (duetParamEntity != null
                && duetParamEntity.isDuet()) {
            builder.param("playMode", "duet");
            builder.param("isAutoDuet", String.valueOf(duetParamEntity.getAutoDuet()));
            builder.param("beatSection", String.valueOf(duetParamEntity.getLyricPartCount()));
            builder.param("duetHalfDuration", String.valueOf(duetParamEntity.getDuetHalfModeEndTimeMillis()));
        } else {
            builder.param("playMode", "sing");
        }
        if (AccompanyConfig.isShowAccompanyLyricWatermark(beatId, accompanyInfo.getPartyRelationImportBeatId())) {
            if (HelperUtils.getHelperAppInstance().isShowLyricWatermark()) {
                builder.param("beatImportSource", accompanyInfo.getBeatImportSource());
            }
        }

        // Unlike the other requests here, this one turns toasts on.
        builder.isShowToast(true)
                .buildOwn()
                .enqueue();
    }

}
