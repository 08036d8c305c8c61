/*
 * Sends two POST reports through OwnRequest: a photo report that tells an optional listener
 * whether it succeeded, and a room-leave tracking report whose result is ignored. Both requests
 * run with no loading indicator and no toast, and each one is built and enqueued in a single call.
 */
package com.pelnoren.chunk.model.report;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

/**
 * @describe :上传数据
 */
public class ReportData {
    /**
     * Callback for reportUserImage; onFiled gets the server result code, or 2 when the image URL
     * is empty and no request is sent.
     */
    public interface IRequestListener {
        void onSuccess();

        void onFiled(int resultCode, String msg);
    }

    private final Context context;

    public ReportData(Context context) {
        this.context = context;
    }

    /**
     * Static entry point that uses the application context, so callers need no instance; it goes
     * straight to reportRoomTrack.
     */
    public static void report(int userId, String roomId, int reasonCode, String reasonStr) {
        new ReportData(PelnoRenApplication.getContext()).reportRoomTrack(userId, roomId, reasonCode, reasonStr);
    }

    /**
     * 举报用户照片
     */
    public void reportUserImage(String imageUrl, final IRequestListener listener) {
        // Rejects null or empty input before any network work is done.
        if (TextUtils.isEmpty(imageUrl)) {
            if (listener != null) {
                listener.onFiled(2, "photoId is empty");
            }
            return;
        }
        OwnRequest request = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object resultData) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int resultCode, String msg) {
                if (listener != null) {
                    listener.onFiled(resultCode, msg);
                }
            }
        })
                .interfaceName("/api/user/photos/report")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("photoId", imageUrl)
                .isShowToast(false)
                .buildOwn();
        request.enqueue();
    }

    /**
     * 房间退出统计方法
     */
    private void reportRoomTrack(int roomOwnerId, String roomID, int reasonCode, String reasonStr) {
        if (context == null) {
            return;
        }
        // IgnoreCallback discards the response. A null room id or reason is sent as an empty
        // string, and the ints are sent as decimal text, so code 3 becomes "3".
        OwnRequest request = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/room/leave/track")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", String.valueOf(roomOwnerId))
                .param("roomId", roomID == null ? "" : roomID)
                .param("code", String.valueOf(reasonCode))
                .param("reason", reasonStr == null ? "" : reasonStr)
                .isShowToast(false)
                .buildOwn();
        request.enqueue();
    }
}
