/*
 * Fetches room configuration with a GET to /v3/api/room/config and hands one result to every
 * non-null callback that asked while the request was in flight. A static flag and a static queue
 * are shared by all instances: a call made while the flag is clear sets it and sends the request,
 * and calls made while it is set only queue their callbacks. Parsing stores the sticker interval,
 * the recommend-room join limit and the collect-hint settings in the HelperUtils app instance. On
 * success or failure the queue is drained and the flag cleared, then the sending caller and the
 * queued callbacks are notified in arrival order.
 */
package com.pelnoren.chunk.model.guess;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigEntity;
import com.pelnoren.chunk.model.room.NormalRoomCollectConfigRemindEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * 语音聊天室配置信息请求
 * 请求进行中时，后续回调排队等待同一次请求的结果
 */
public final class VoiceChatRoomConfigRequest {

    /**
     * Static, so queued callbacks are shared across every instance of this class.
     */
    private static final LinkedBlockingQueue<VoiceChatRoomConfigRequestCallback>
            mWaitingCallbacks = new LinkedBlockingQueue<>();
    /**
     * True from sending until success or failure; while true, new calls only queue their
     * callbacks.
     */
    private static boolean isRequesting = false;

    public void requestVoiceChatRoomConfig(Context context, String roomId, VoiceChatRoomConfigRequestCallback callback) {
        // A queued caller's context and roomId are not used; it receives the result of the request
        // sent for the first caller's roomId.
        if (isRequesting) {
            if (null != callback) {
                mWaitingCallbacks.offer(callback);
            }
            return;
        }

        // A null context fails at once with code 2 and an empty message, leaving the flag and
        // queue untouched.
        if (null == context) {
            if (null != callback) {
                callback.onRequestFailed(2, "");
            }
            return;
        }

        // Set before the request is enqueued so any call arriving before the response joins the
        // queue.
        isRequesting = true;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VoiceChatRoomConfigEntity>() {
            @Override
            protected VoiceChatRoomConfigEntity onParseData(JSONObject object) {
                // Settings are copied into the HelperUtils app instance here; the collect-hint
                // values are stored only when both collect and its remind object are present.
                VoiceChatRoomConfigEntity configEntity = new VoiceChatRoomConfigEntity(object);
                // 记录贴纸发送间隔
                HelperUtils.getHelperAppInstance().setNormalRoomStickerSendInterval(configEntity.getSendInterval());
                // 记录每日加入首推房的最大次数
                HelperUtils.getHelperAppInstance().setMaxJoinTimesOfRecommendRoom(configEntity.getMaxJoinTimesOfRecommendRoom());
                // 记录房间收藏提示配置
                NormalRoomCollectConfigEntity collect = configEntity.getCollect();
                if (collect != null) {
                    NormalRoomCollectConfigRemindEntity remind = collect.getRemind();
                    if (remind != null) {
                        HelperUtils.getHelperAppInstance().setShowVoiceRoomCollectHintSwitch(remind.isSwitchOn());
                        HelperUtils.getHelperAppInstance().setShowVoiceRoomCollectHintDelaySeconds(remind.getInterval());
                        HelperUtils.getHelperAppInstance().setDailyShowVoiceRoomCollectHintMaxCount(remind.getUserDailyMaxTimes());
                        HelperUtils.getHelperAppInstance().setEachShowVoiceRoomCollectHintMaxCount(remind.getRoomDailyMaxTimes());
                    }
                }
                return configEntity;
            }

            @Override
            protected void onRequestSuccess(VoiceChatRoomConfigEntity voiceChatRoomConfigEntity) {
                // Waiters are taken out and the flag is cleared before anyone is notified, so a
                // request started inside a callback is sent.
                List<VoiceChatRoomConfigRequestCallback> waiting = new ArrayList<>();
                mWaitingCallbacks.drainTo(waiting);
                isRequesting = false;
                if (null != callback) {
                    callback.onRequestSucceed(voiceChatRoomConfigEntity);
                }

                // Only the drained copy is walked, so callbacks queued during notification wait
                // for the next request.
                Iterator<VoiceChatRoomConfigRequestCallback> iterator = waiting.iterator();
                VoiceChatRoomConfigRequestCallback tmp;
                while (iterator.hasNext()) {
                    tmp = iterator.next();
                    iterator.remove();
                    if (null != tmp) {
                        tmp.onRequestSucceed(voiceChatRoomConfigEntity);
                    }
                }

                // 记录活动请求的延迟时间
                HelperUtils.getHelperAppInstance().setActivityRequestDelayTimeMillis(voiceChatRoomConfigEntity.getActivityRequestDelayTime());
            }

            @Override
            protected void onRequestFailed(int i, String s) {
                List<VoiceChatRoomConfigRequestCallback> waiting = new ArrayList<>();
                mWaitingCallbacks.drainTo(waiting);
                isRequesting = false;
                if (null != callback) {
                    callback.onRequestFailed(i, s);
                }

                Iterator<VoiceChatRoomConfigRequestCallback> iterator = waiting.iterator();
                VoiceChatRoomConfigRequestCallback tmp;
                while (iterator.hasNext()) {
                    tmp = iterator.next();
                    iterator.remove();
                    if (null != tmp) {
                        tmp.onRequestFailed(i, s);
                    }
                }

            }
        })
                .interfaceName("/v3/api/room/config")
                .httpMethodEnum(HttpMethodEnum.GET);

        // roomId is optional; a null or empty value sends the request without it.
        if (!TextUtils.isEmpty(roomId)) {
            builder.param("roomId", roomId);
        }

        // Runs without a toast or loading indicator.
        builder.isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn()
                .enqueue();
    }

    /**
     * Each call to requestVoiceChatRoomConfig with a non-null callback leads to one of these two
     * methods, either directly or through the queue.
     */
    public interface VoiceChatRoomConfigRequestCallback {
        void onRequestSucceed(VoiceChatRoomConfigEntity entity);

        void onRequestFailed(int err, String msg);
    }
}
