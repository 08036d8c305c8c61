/*
 * Issues notice-related HTTP calls through OwnRequest builders: it fetches the notice list, claims
 * a reward, and sends click and chat-stat reports that return nothing. getNotice and receiveReward
 * parse each JSON response into a NoticeDetailsInfo list or a NoticeSimpleInfo, then pass it to
 * one of two listener fields; when that field is null at response time, the result is dropped.
 * getNotice shares state with RemindManager: it sends the stored last notify time as a parameter
 * and stores the publish time of the first returned notice. track and the chat-stat calls use
 * IgnoreCallback, so no caller learns their outcome.
 */
package com.pelnoren.chunk.model.notice;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeData {
    /**
     * Passed to every request builder; only track switches to the application context.
     */
    private final Context mContext;
    /**
     * Read when the response arrives, not when the request is made, so setting or clearing it
     * after getNotice still decides delivery.
     */
    private INoticeListener mIOnNoticeListener;

    public NoticeData(Context context) {
        mContext = context;
    }

    /**
     * The call returns at once, and results reach mIOnNoticeListener through the callback below.
     */
    public void getNotice() {
        //generate request
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<List<NoticeDetailsInfo>>() {

                    @Override
                    protected void onRequestSuccess(List<NoticeDetailsInfo> NoticeDetailsInfo) {
                        // Only the first element's publish time is stored. A null or empty list
                        // leaves the stored time unchanged.
                        if (!CollectionUtils.isEmpty(NoticeDetailsInfo)) {
                            NoticeDetailsInfo noticeDetailsInfo = NoticeDetailsInfo.get(0);
                            if (noticeDetailsInfo != null) {
                                RemindManager.instance().setLastNoticeTime(noticeDetailsInfo.getPublishTimeLong());
                            }
                        }
                        // The listener is called even for an empty list.
                        if (mIOnNoticeListener != null) {
                            mIOnNoticeListener.onSucceed(NoticeDetailsInfo);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mIOnNoticeListener != null) {
                            mIOnNoticeListener.onFailed(code, message);
                        }
                    }

                    @Override
                    protected List<NoticeDetailsInfo> onParseData(JSONObject jsonObject) {
                        // A null body gives null rather than an empty list.
                        if (jsonObject == null) return null;
                        List<NoticeDetailsInfo> NoticeDetailsInfoList = new ArrayList<>();
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            // A missing or empty "list" still returns an empty list here, unlike
                            // the null-body case above.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // optJSONObject gives null for an element that is not an
                                    // object, and that null goes straight into the
                                    // NoticeDetailsInfo constructor.
                                    NoticeDetailsInfo NoticeDetailsInfo = new NoticeDetailsInfo(jsonArray.optJSONObject(i));
                                    NoticeDetailsInfoList.add(NoticeDetailsInfo);
                                }
                            }
                        }
                        return NoticeDetailsInfoList;
                    }
                });


        HashMap<String, String> paramMap = new HashMap<>();
        // Zero means nothing is stored, and then the parameter is left out. For example, a stored
        // 12345 is sent as lastNotifyTime=12345.
        long lastNotifyTime = RemindManager.instance().getLastNotifyTime();
        if (lastNotifyTime != 0) {
            paramMap.put("lastNotifyTime", String.valueOf(lastNotifyTime));
        }
        builder.param(paramMap)
                .interfaceName("/api/notice")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        //if return data don't show Toast
        builder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Claims a reward with PATCH; the parsed counts go to mIOnRewardListener.
     */
    public void receiveReward(String noticeType, String detailsId) {
        HashMap<String, String> paramMap = new HashMap<>(2);

        // Null or empty arguments are left out, not sent blank, so with both empty the request has
        // no parameters. noticeType is sent under the key micTaskType, and detailsId under
        // detailId.
        if (!TextUtils.isEmpty(noticeType)) {
            paramMap.put("micTaskType", noticeType);
        }

        if (!TextUtils.isEmpty(detailsId)) {
            paramMap.put("detailId", detailsId);
        }

        //generate request
        new OwnRequest.OwnRequestBuilder(mContext,
                new OwnRequest.OwnRequestCallback<NoticeSimpleInfo>() {
                    @Override
                    protected void onRequestSuccess(NoticeSimpleInfo noticeSimpleInfo) {
                        if (mIOnRewardListener != null) {
                            mIOnRewardListener.onSucceed(noticeSimpleInfo);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String message) {
                        if (mIOnRewardListener != null) {
                            mIOnRewardListener.onFailed(code, message);
                        }
                    }

                    @Override
                    protected NoticeSimpleInfo onParseData(JSONObject jsonObject) {
                        // A null body gives null instead of a NoticeSimpleInfo with zero counts.
                        return jsonObject != null ? new NoticeSimpleInfo(jsonObject) : null;
                    }
                })
                .interfaceName("/api/activity/rewards")
                .httpMethodEnum(HttpMethodEnum.PATCH)
                .param(paramMap)
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    public void setIOnRewardListener(IOnRewardListener onRewardListener) {
        mIOnRewardListener = onRewardListener;
    }

    /**
     * Like mIOnNoticeListener, read at callback time.
     */
    private IOnRewardListener mIOnRewardListener;
    public interface IOnRewardListener {
        void onSucceed(NoticeSimpleInfo noticeSimpleInfo);
        void onFailed(int code, String message);
    }


    /**
     * Sends a click report using the application context; no result comes back.
     */
    public void track(String noticeId) {
        // Without the null check, getApplicationContext would throw; an empty id means there is
        // nothing to report.
        if (mContext == null || TextUtils.isEmpty(noticeId))
            return;

        //generate request
        new OwnRequest.OwnRequestBuilder(mContext.getApplicationContext(), new OwnRequest.IgnoreCallback())
                .param("noticeId", noticeId)
                .interfaceName("/api/notice/sys/click")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false).buildOwn().enqueue();
    }

    public void asyncCountChatShow(){
        asyncCountChat("delivered");
    }

    public void asyncCountChatNotify(){
        asyncCountChat("click");
    }

    /**
     * Posts a chat-notice stat whose response is ignored; both public wrappers above only choose
     * the type string.
     */
    private void asyncCountChat(String type){
        //generate request
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/user/chat/notice/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        // Both callers pass a non-empty literal, so the type parameter is always added.
        if (!TextUtils.isEmpty(type))builder.param("type", type);

        //if return data don't show Toast
        builder.isShowToast(false).buildOwn().enqueue();
    }

    public void setNoticeListener(INoticeListener onNoticeListener) {
        mIOnNoticeListener = onNoticeListener;
    }

    /**
     * Contract for getNotice; onSucceed may receive an empty list.
     */
    public interface INoticeListener {
        void onSucceed(List<NoticeDetailsInfo> NoticeDetailsInfoList);
        void onFailed(int code, String message);
    }
}
