/*
 * Fetches a room's member data from "/api/room/members" by POST, either through share and invite
 * codes or through a password. While the request runs, a non-cancelable loading dialog is shown if
 * the context is a live Activity. A successful RoomEntity goes to a background task, which updates
 * the logged-in user's cached portrait from the member list. That task then posts the success
 * callback to the UI thread and records the room as recently visited. Results are reported only
 * through the listener set with setEnterRoomListener.
 */
package com.pelnoren.chunk.model.user;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.database.cache.RecentlyRoomDao;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EnterRoomData {

    private Context mContext;

    public EnterRoomData(Context context) {
        this.mContext = context;
    }

    public void requestRoomInfo(String roomId, String shareCode) {
        // The empty invite id is dropped by the isEmpty check, so no inviteUserId parameter is
        // sent.
        requestRoomInfo(roomId, shareCode, "");
    }

    /**
     * @param roomId         进入的房间id
     * @param shareCode      分享码
     * @param inviteUserId   邀请者的userId
     */
    public void requestRoomInfo(final String roomId, String shareCode, String inviteUserId) {

        // Null or empty arguments are left out of the request rather than sent as empty values.
        HashMap<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(roomId))
            params.put("roomId", roomId);
        if(!TextUtils.isEmpty(shareCode))
            params.put("shareCode", shareCode);
        if(!TextUtils.isEmpty(inviteUserId)){
            params.put("inviteUserId",String.valueOf(inviteUserId));
        }

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<RoomEntity>() {
            @Override
            protected void onRequestStart() {
                // A plain Context or a finishing Activity gets no dialog; the request still runs.
                if(mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    DialogHint.makeLoadingDialog((Activity)mContext)
                            .priority(-1)
                            .redefineCancelable(false)
                            .redefineCancelableOutsideTouch(false)
                            .show();
                }
            }

            @Override
            protected void onRequestEnd() {
                // Uses the same -1 priority as the dialog shown in onRequestStart.
                DialogHint.hideBelowPriority(-1);
            }

            @Override
            protected void onRequestSuccess(@NonNull RoomEntity roomEntity) {
                // listener is read when the response arrives, so it may be set after the request
                // starts. If it is still null, neither the portrait sync nor the recent-room
                // record happens.
                if(listener != null)
                    syncSelfAvatarAndRecentlyRoom(roomEntity,listener);
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if(listener != null)
                    listener.onRequestRoomInfoFailed(errno, errMsg, roomId);
            }

            @Override
            protected RoomEntity onParseData(JSONObject jsonObject) {
                return new RoomEntity(jsonObject);
            }
        }).interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(params)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(110026, 110023)
                .buildOwn().enqueue();
    }

    /**
     * Runs off the UI thread; room is also passed in as the task's argument and read back from
     * args[0].
     */
    private void syncSelfAvatarAndRecentlyRoom(final RoomEntity room, final IEnterRoomListener callback){
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                final RoomEntity room = (RoomEntity)args[0];

                List<MembersUserEntity> members = room.getMembers();
                if (members != null){
                    for (MembersUserEntity member:members) {
                        if(member != null) {
                            BaseUserConfig ins = BaseUserConfig.ins();
                            // Stops at the first member who is the logged-in user; a null portrait
                            // leaves the cached one unchanged.
                            if (ins.isLogin(member.getUserIdString())) {
                                String portrait = member.getPortrait();
                                if(portrait != null)
                                    ins.setUserPortrait(portrait);
                                break;
                            }
                        }
                    }
                }

                // The success callback is posted before the database insert below, so the listener
                // may run before the room is saved as recent.
                new Task(-1, new ITaskHandler(){

                    @Override
                    public void handler(Task task, int msg, Object[] args) {
                        RoomEntity room = (RoomEntity)args[0];
                        callback.onRequestRoomInfoSucceed(room);
                    }
                }, room).postToUI();

                //如果打开的是自己的房间则不保存最近访问
                if(room.getOwner() != null && room.getOwner().getUserId() != BaseUserConfig.ins().getUserIdInt()){
                    // A null owner skips saving as well.
                    RecentlyRoomInfo recentlyRoomInfo = new RecentlyRoomInfo(room);
                    RecentlyRoomDao recentlyRoomDao = new RecentlyRoomDao();
                    recentlyRoomDao.insertData(recentlyRoomInfo);
                }
            }
        }, room).postToBackground();
    }

    /**
     * Same endpoint and callbacks as requestRoomInfo, but a password takes the place of the invite
     * id; empty values are omitted.
     */
    public void requestRoomInfoWithPassword(final String roomId , String password, String shareCode) {

        HashMap<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(roomId))
            params.put("roomId", roomId);
        if(!TextUtils.isEmpty(password))
            params.put("password", password);
        if(!TextUtils.isEmpty(shareCode))
            params.put("shareCode", shareCode);

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<RoomEntity>() {
            @Override
            protected void onRequestStart() {
                if(mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                    DialogHint.makeLoadingDialog((Activity)mContext)
                            .priority(-1)
                            .redefineCancelable(false)
                            .redefineCancelableOutsideTouch(false)
                            .show();
                }
            }

            @Override
            protected void onRequestSuccess(@NonNull RoomEntity roomEntity) {
                if(listener != null)
                    syncSelfAvatarAndRecentlyRoom(roomEntity,listener);
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if(listener != null)
                    listener.onRequestRoomInfoFailed(errno, errMsg, roomId);
            }

            @Override
            protected RoomEntity onParseData(JSONObject jsonObject) {
                return new RoomEntity(jsonObject);
            }

            @Override
            protected void onRequestEnd() {
                DialogHint.hideBelowPriority(-1);
            }
        }).interfaceName("/api/room/members")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(params)
                .isShowToast(true)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(110026, 110023)
                .buildOwn().enqueue();
    }


    /**
     * Shared by both request methods' callbacks and read only when a response arrives.
     */
    private IEnterRoomListener listener;
    public void setEnterRoomListener(IEnterRoomListener listener) {
        this.listener = listener;
    }
    /**
     * Both methods are called on the UI thread on success, and on failure through the request
     * callback. roomId is the id passed to the request, which may be null or empty.
     */
    public interface IEnterRoomListener {
        void onRequestRoomInfoSucceed(RoomEntity room);

        void onRequestRoomInfoFailed(int errno, String msg, String roomId);
    }


}
