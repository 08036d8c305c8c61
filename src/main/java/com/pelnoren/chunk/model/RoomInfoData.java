/*
 * Sends room-related HTTP requests through OwnRequest and reports the results to small caller
 * callbacks. Each method builds a request with an endpoint, HTTP method, loading mode and
 * parameters, then enqueues it. In the request callback, onParseData turns the response data JSON
 * into a typed result, onRequestSuccess forwards that result, and onRequestFailed passes the HTTP
 * code and message through. After notifying the caller, the kick methods also push a successful
 * result into the current room manager, if one exists. The only shared state is the Context given
 * to every request.
 */
package com.pelnoren.chunk.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberChangeEntity;
import com.pelnoren.chunk.model.room.KickUserResponseEntity;
import com.pelnoren.chunk.model.room.KickedOutRoomEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomInfoData {

    /**
     * Context handed to every OwnRequestBuilder created here.
     */
    protected final Context mContext;

    public interface RoomNoticeCallback{
        void onSucceed(String msg);
        void onFailed(int httpCode, String errorMsg);
    }

    /**
     * onSucceed is only ever called with a non-empty list; see getKickedOutInfo.
     */
    public interface KickOutTimeCallback{
        void onSucceed(List<KickedOutRoomEntity> kickedOutRoomEntities);
        void onFailed(int httpCode, String errorMsg);
    }

    public interface KickedOutRoomCallback{
        void onSucceed();
        void onFailed(int httpCode, String errorMsg);
    }

    public RoomInfoData(Context context) {
        mContext = context;
    }

    /**
     * Fetches the notice with GET. callback is invoked without a null check, so callers must pass
     * one.
     */
    public void requestRoomNotice(String roomId, final RoomNoticeCallback callback) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {

            @Override
            protected void onRequestSuccess(String s) {
                callback.onSucceed(s);
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMsg) {
                callback.onFailed(httpCode,errorMsg);
            }

            // Returns null when the response carries no data, and otherwise the notice field.
            @Override
            protected String onParseData(JSONObject data) {
                if (data == null){
                    return null;
                }
                return data.optString("notice");
            }
        })
                .interfaceName("/api/room/notice")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId",roomId)
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    /**
     * Uses the same endpoint with PATCH and the new text. The success value is read from the
     * response data, not taken from the notice argument.
     */
    public void modifyRoomNotice(String roomId, String notice, final RoomNoticeCallback callback) {
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<String>() {

            @Override
            protected void onRequestSuccess(String s) {
                callback.onSucceed(s);
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMsg) {
                callback.onFailed(httpCode,errorMsg);
            }

            @Override
            protected String onParseData(JSONObject data) {
                if (data == null){
                    return null;
                }
                return data.optString("notice");
            }
        })
                .interfaceName("/api/room/notice")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId",roomId)
                .param("notice",notice)
                .isShowToast(true)
                .buildOwn().enqueue();
    }

    /**
     * Passing an empty fromWhich means the source parameter is left out of the request.
     */
    public void getKickedOutInfo(final KickOutTimeCallback callback){
        getKickedOutInfo(callback,"");
    }

    public void getKickedOutInfo(final KickOutTimeCallback callback, String fromWhich) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<KickedOutRoomEntity>>() {

            // An empty or null list triggers neither callback, so the caller hears nothing when
            // pleaseOut is missing or empty.
            @Override
            protected void onRequestSuccess(List<KickedOutRoomEntity> s) {
                if (!CollectionUtils.isEmpty(s)){
                    callback.onSucceed(s);
                }
            }

            @Override
            protected void onRequestFailed(int httpCode, String errorMsg) {
                callback.onFailed(httpCode,errorMsg);
            }

            @Override
            protected List<KickedOutRoomEntity> onParseData(JSONObject data) {
                if (data == null){
                    return null;
                }
                // A missing pleaseOut array yields an empty list, not null. Each element is
                // wrapped as it is, so three array entries give three entities, and a non-object
                // entry reaches the KickedOutRoomEntity constructor as null.
                JSONArray pleaseOutArray = data.optJSONArray("pleaseOut");
                if (pleaseOutArray == null){
                    return new ArrayList<>(0);
                }
                int length = pleaseOutArray.length();
                List<KickedOutRoomEntity> infos = new ArrayList<>(length);
                for (int i =0 ;i<length;i++){
                    KickedOutRoomEntity info = new KickedOutRoomEntity(pleaseOutArray.optJSONObject(i));
                    infos.add(info);
                }
                return infos;
            }
        })
                .interfaceName("/api/room/member/times")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        // source is added only for a non-empty fromWhich, which is why the builder is held in a
        // variable instead of being chained straight to enqueue.
        if (!TextUtils.isEmpty(fromWhich)){
            builder.param("source",fromWhich);
        }
        builder.buildOwn().enqueue();
    }

    /**
     * Posts userId and roomId, with keShortTime sent as the duration parameter in decimal text;
     * for example, 600 becomes "600". callback may be null.
     */
    public void onKickedOutRoom(String userId, String roomId, long keShortTime, final KickedOutRoomCallback callback){
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<KickUserResponseEntity>() {
            @Override
            protected void onRequestSuccess(KickUserResponseEntity s) {
                if (callback != null) {
                    callback.onSucceed();
                }
                // The room manager is updated after the caller's callback, and only if a room
                // manager instance currently exists. The parsed entity is passed unchanged and may
                // be null when the response had no data.
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    roomManager.modifyKickUserMessage(s);
                }
            }
            @Override
            protected void onRequestFailed(int httpCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(httpCode, errorMsg);
                }
            }

            @Override
            protected KickUserResponseEntity onParseData(JSONObject data) {
                if (data == null){
                    return null;
                }
                return new KickUserResponseEntity(data);
            }
        })
                .interfaceName("/api/room/member/kicked")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", userId)
                .param("roomId", roomId)
                .param("duration", String.valueOf(keShortTime))
                .buildOwn()
                .enqueue();
    }

    /**
     * Removes a member from a voice chat room with DELETE, sending keShortTime as
     * forbiddenDuration; callback may be null.
     */
    public void onKickedOutGuessChatRoom(String userId, String roomId, long keShortTime, final KickedOutRoomCallback callback){
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<VoiceChatRoomMemberChangeEntity>() {
            @Override
            protected void onRequestSuccess(VoiceChatRoomMemberChangeEntity s) {
                if (callback != null) {
                    callback.onSucceed();
                }
                // The caller is told of success even when the response entity is missing or
                // invalid; in that case only the room-manager update is skipped.
                if (s == null || !s.assertSelfNonNull()) {
                    return;
                }
                VoiceChatRoomManager roomManager = VoiceChatRoomManager.currentNullableInstance();
                if (roomManager != null) {
                    VoiceChatRoomConfig.VoiceChatRoomSeatMode roomSeatMode = s.getSeatMode();
                    // Relays the member list, seat and lock state, and timestamps to the live
                    // voice chat room manager with change code 5. A null seat mode is sent as an
                    // empty server name.
                    roomManager.sendMemberChangedMessage(5, s.getMembers(), s.getExclusiveSeats(), s.getSeatApplyNum(), s.getLastUpdateTime(), s.getMemberNum(), s.getWatchUserUpdateTime(), s.getLastUpdateTime(), s.getLockSeats(), s.getLockSeatUpdateTime(), s.getExclusiveSeatUpdateTime(), roomSeatMode == null ? "" : roomSeatMode.serverName, s.getAutoStartTime());
                }
            }
            @Override
            protected void onRequestFailed(int httpCode, String errorMsg) {
                if (callback != null) {
                    callback.onFailed(httpCode, errorMsg);
                }
            }

            @Override
            protected VoiceChatRoomMemberChangeEntity onParseData(JSONObject data) {
                if (data == null){
                    return null;
                }
                return new VoiceChatRoomMemberChangeEntity(data);
            }
        })
                .interfaceName("/v3/api/room/members")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId", userId)
                .param("roomId", roomId)
                .param("forbiddenDuration", String.valueOf(keShortTime))
                .buildOwn()
                .enqueue();
    }
}
