/*
 * Fetches a single notice by id with a GET to "/api/notice/sys" and hands the parsed
 * NoticeDetailsInfo to the registered listener. The failure callback does nothing, so the listener
 * hears only of successful responses.
 */
package com.pelnoren.chunk.model.notice;

import android.content.Context;

import com.pelnoren.chunk.app.tools.http.HttpRequestBuilder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class NoticeDetailsData {
    private Context mContext;

    private OnIOfficialNoticeListener mOnIOfficialNoticeListener;

    public NoticeDetailsData(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Set this before the response arrives, since the listener is read only when the success
     * callback runs.
     */
    public void setOnIOfficialNoticeListener(OnIOfficialNoticeListener onIOfficialNoticeListener) {
        this.mOnIOfficialNoticeListener = onIOfficialNoticeListener;
    }

    /**
     * Each call builds a new HttpRequestBuilder from the stored Context. noticeId is sent as the
     * only parameter, and the default loading indicator is shown.
     */
    public void requestNoticeInfo(String noticeId){
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder(mContext);
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("noticeId", noticeId);
        httpRequestBuilder.interfaceName("/api/notice/sys").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params).httpRequestSuccessListener(new HttpRequestBuilder.IHttpRequestSuccessListener() {
            @Override
            public void onResponseSuccess(JSONObject jsonObject) {
                NoticeDetailsInfo bean = new NoticeDetailsInfo(jsonObject);
                // With no listener set, the parsed result is dropped.
                if (mOnIOfficialNoticeListener != null) {
                    mOnIOfficialNoticeListener.onGetFriendNoticeInfo(bean);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errmsg) {
            }
        }).build().execute();
    }

    /**
     * The single callback receives the parsed notice on success.
     */
    public static interface OnIOfficialNoticeListener{
        void onGetFriendNoticeInfo(NoticeDetailsInfo bean);
    }

}
