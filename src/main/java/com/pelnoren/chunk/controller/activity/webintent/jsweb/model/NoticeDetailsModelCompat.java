package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : 该类是一个兼容类,相当于桥梁.给原来需要传url地址的页面做个兼容
 */
public final class NoticeDetailsModelCompat extends AbsJsBridgeWebModel {
    public static final int URL_ERRNO = -1;//地址错误的constant值
    private               NoticeDetailsInfo mNoticeDetailsInfo;
    private Map<String, String> mHeaders;

    /**
     * Takes the pending notice from the holder and clears it, so each value placed there is seen
     * by one instance only.
     */
    public NoticeDetailsModelCompat() {
        mNoticeDetailsInfo = NoticeDetailsModelCompatDataHolder.sNoticeDetailsInfo;
        NoticeDetailsModelCompatDataHolder.sNoticeDetailsInfo = null;
    }

    @Override
    public Map<String, String> provideHeaders(String url) {
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        return mHeaders;
    }

    @Override
    public void buildWebUrl(Intent intent, Context context) {
        // A null intent returns without reporting either success or failure.
        if (intent == null) return;
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                callbackBuildUrlFailed(URL_ERRNO, "");
            } else {
                callbackBuildUrlSucceed(url);
            }
        } else if (intent.hasExtra("notice_info")) {
            // The notice_info extra only acts as a marker. When no notice was held, nothing is
            // reported.
            if (mNoticeDetailsInfo != null) {
                String url = mNoticeDetailsInfo.getUrl();
                if (url == null || url.length() <= 4) {
                    callbackBuildUrlFailed(URL_ERRNO, "");
                } else {
                    if (!"http".equals(url.substring(0, 4))) {
                        url = "http://" + url;
                    }
                    callbackBuildUrlSucceed(url);
                }
            }
        } else if (intent.hasExtra("noticeId")) {
            // Falls back to the application context so that the request can still be built.
            if (context == null) {
                context = BaseApplication.getContext();
            }
            if (context != null) {
                // Fetches the notice with a GET on /api/notice/sys, sending noticeId as a
                // parameter, and applies the same address rule to the result. A failed request
                // passes its code and message straight through.
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<NoticeDetailsInfo>() {
                    @Override
                    protected void onRequestSuccess(NoticeDetailsInfo obj) {
                        String url = obj.getUrl();
                        if (url == null || url.length() <= 4) {
                            callbackBuildUrlFailed(URL_ERRNO, "");
                        } else {
                            if (!"http".equals(url.substring(0, 4))) {
                                url = "http://" + url;
                            }
                            callbackBuildUrlSucceed(url);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int i, String s) {
                        callbackBuildUrlFailed(i, s);
                    }

                    @Override
                    protected NoticeDetailsInfo onParseData(JSONObject jo) {
                        return null;
                    }
                })
                        .interfaceName("/api/notice/sys")
                        .httpMethodEnum(HttpMethodEnum.GET)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .param("noticeId", intent.getStringExtra("noticeId"))
                        .buildOwn()
                        .enqueue();
            }
        } else {
            callbackBuildUrlFailed(URL_ERRNO, "");
        }
    }

    /**
     * Static slot for handing a NoticeDetailsInfo to the next constructed instance without putting
     * it in the intent.
     */
    public static class NoticeDetailsModelCompatDataHolder {
        public static NoticeDetailsInfo sNoticeDetailsInfo;
    }
}
