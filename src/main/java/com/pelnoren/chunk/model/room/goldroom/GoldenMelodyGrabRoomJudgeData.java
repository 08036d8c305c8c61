/*
 * Sends requests that add or remove a judge (reviewer) for a user in a grab room and reports each
 * outcome to a single optional listener. Both methods share one path: get the context, check the
 * three ids, then build and enqueue an OwnRequest whose callback forwards success or failure. The
 * two requests use the same interface path and differ by HTTP method, POST to add and DELETE to
 * remove.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;

public class GoldenMelodyGrabRoomJudgeData {

    /**
     * Held weakly so this object does not keep the context alive; once it is collected, requests
     * are skipped without calling the listener.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * 成为评审
     */
    private static final String URI_ADD = "/api/grab/reviewers";

    /**
     * 取消评审
     */
    private static final String URI_REMOVE = "/api/grab/reviewers";

    /**
     * Read when a callback fires, not when the request starts, so a listener set or cleared later
     * still receives or drops pending results.
     */
    private GoldenMelodyGrabRoomJudgeDataListener mListener;
    
    public GoldenMelodyGrabRoomJudgeData(Context context) {
        mContextRef = new WeakReference<>(context);
    }
    
    public void setListener(GoldenMelodyGrabRoomJudgeDataListener listener) {
        this.mListener = listener;
    }
    
    /**
     * 成为评审请求
     */
    @Deprecated
    public void requestAddJudge(String judgedUserId, String roomId, String playId) {
        final Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        // TextUtils.isEmpty treats null and an empty string alike; any missing id ends the call
        // silently, with no request and no listener call.
        if (TextUtils.isEmpty(judgedUserId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(playId)) {
            return;
        }

        // The POST carries roomId, playId and userId as params and passes true for isShowToast,
        // unlike the remove request.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (mListener != null) {
                    mListener.onRequestAddJudgeSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int requestCode, String errorMsg) {
                if (mListener != null) {
                    mListener.onRequestAddJudgeFailed(requestCode, errorMsg);
                }
            }
        })
                .interfaceName(URI_ADD)
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("userId", judgedUserId)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * 取消成为评审请求
     */
    @Deprecated
    public void requestRemoveJudge(String judgedUserId, String roomId, String playId) {
        final Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(judgedUserId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(playId)) {
            return;
        }
        
        // Same parameters as the add request, sent with DELETE and isShowToast set to false.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                if (mListener != null) {
                    mListener.onRequestRemoveJudgeSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int requestCode, String errorMsg) {
                if (mListener != null) {
                    mListener.onRequestRemoveJudgeFailed(requestCode, errorMsg);
                }
            }
        })
                .interfaceName(URI_REMOVE)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("roomId", roomId)
                .param("playId", playId)
                .param("userId", judgedUserId)
                .isShowToast(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * Receives outcomes of both requests; the failure methods carry the request code and error
     * message passed back by OwnRequest.
     */
    public interface GoldenMelodyGrabRoomJudgeDataListener {


        void onRequestAddJudgeSucceed();

        void onRequestAddJudgeFailed(int requestCode, String errorMsg);

        void onRequestRemoveJudgeSucceed();

        void onRequestRemoveJudgeFailed(int requestCode, String errorMsg);
    }
}
