/*
 * Requests a room's ranking list from the server and hands the parsed result to a listener. A
 * caller sets an OnRoomRankListener, then calls getRoomRankList with a room id, a period type and
 * a room type. The room type picks the endpoint, and the period type is sent as a "week" or
 * "total" parameter and echoed back in both callbacks.
 */
package com.pelnoren.chunk.model.room;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

/**
 * @描述：房间排行榜
 */
public class RoomRankListData {

    public static final int TYPE_WEEK = 0;
    public static final int TYPE_TOTAL = 1;

    private final Context context;
    private OnRoomRankListener onRoomRankListener;

    public RoomRankListData(Context context){
        this.context = context;
    }

    /**
     * Sends a GET request with no loading indicator and no toast, and returns before the response
     * arrives. Results come only through the listener set by setOnRoomRankListener.
     */
    public void getRoomRankList(String roomId, final int type, String roomType){
        // An empty id or the id "0" sends nothing and fires no callback, so the listener is never
        // told.
        if(TextUtils.isEmpty(roomId) || TextUtils.equals("0", roomId)){
            return;
        }
        String interfaceName = "/api/room/rankings";
        // Voice-chat rooms use a separate rankings endpoint. Every other room type, including
        // null, keeps the default path.
        if(TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.VoiceChat.type)){
            interfaceName = "/v3/api/chatroom/rankings";
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<RankingEntity>() {
            @Override
            protected void onRequestSuccess(RankingEntity rankingEntity) {
                // The listener field is read when the response arrives, so a listener set or
                // cleared after the call still takes effect. A null listener silently drops the
                // result.
                if(null != onRoomRankListener){
                    onRoomRankListener.getRankingSucceed(rankingEntity, type);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if(null != onRoomRankListener){
                    onRoomRankListener.getRankingFailed(type, errorCode, errorMessage);
                }
            }

            @Override
            protected RankingEntity onParseData(JSONObject jsonObject) {
                return null != jsonObject ? new RankingEntity(jsonObject) : null;
            }
        }).interfaceName(interfaceName).httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId).param("type", type == TYPE_WEEK ? "week" : "total").isShowToast(false).buildOwn().enqueue();
    }

    public interface OnRoomRankListener{
        void getRankingSucceed(RankingEntity rankingEntity, int type);
        void getRankingFailed(int type, int errorCode, String errorMessage);
    }

    public void setOnRoomRankListener(OnRoomRankListener onRoomRankListener) {
        this.onRoomRankListener = onRoomRankListener;
    }
}
