/*
 * Sends lesson requests through OwnRequest and reports results to the IVocalDetailData listener
 * passed to the constructor. getCourseDetail fetches one lesson and parses it into a
 * LessonDetailInfo; getCourseForFree posts a claim for a lesson and passes no response data on.
 * Each call builds and enqueues its own request, and results arrive only through the callbacks.
 */
package com.pelnoren.chunk.model.vocal;

import android.content.Context;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONObject;

public class VocalDetailData {
    private final Context mContext;
    /**
     * May be null; every callback checks it first, so results are dropped when no listener was
     * given.
     */
    private final IVocalDetailData iVocalDetailData;

    public VocalDetailData(Context mContext, IVocalDetailData iVocalDetailData) {
        this.mContext = mContext;
        this.iVocalDetailData = iVocalDetailData;
    }

    /**
     * Sends a GET to /api/lesson/info with the lesson id, the system language code and the pay
     * extra parameters, with toasts turned off.
     */
    public void getCourseDetail(String lessonId) {
        // Read on every call, so the request uses the language in effect at that moment.
        LangTypeEnum langTypeEnum = LangManager.instance().getSysLangType();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest
                .OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonDetailInfo>() {
            @Override
            public void onRequestSuccess(LessonDetailInfo data) {
                if(iVocalDetailData != null){
                    iVocalDetailData.getCourseDetailSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int code, String errorCode) {
                if(iVocalDetailData != null){
                    iVocalDetailData.getCourseDetailFail(code, errorCode);
                }
            }

            @Override
            protected LessonDetailInfo onParseData(JSONObject jsonObject) {
                // A missing body gives null rather than a LessonDetailInfo with default fields.
                if(jsonObject == null){
                    return null;
                }
                return new LessonDetailInfo(jsonObject);
            }
        }) .interfaceName("/api/lesson/info").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        HashMap<String, String> param = new HashMap<>();
        param.put("lessonId", lessonId);
        param.put("systemLang", langTypeEnum.getCode());
        // Added last, so a PayData key named lessonId or systemLang would overwrite the values put
        // above.
        param.putAll(PayData.getOrderExtraParam(mContext));
        builder.param(param);
        builder.isShowToast(false).buildOwn().enqueue();
    }

    /**
     * Sends a POST to /api/user/lessons with the lesson id and toasts turned on; the success
     * callback receives no data.
     */
    public void getCourseForFree(String lessonId){
        OwnRequest.OwnRequestBuilder builder = new OwnRequest
                .OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback(){

            @Override
            protected void onRequestSuccess(Object data) {
                if(iVocalDetailData != null){
                    iVocalDetailData.getCourseFreeSuccess();
                }
            }

            @Override
            public void onRequestFailed(int code, String errorCode) {
                if(iVocalDetailData != null){
                    iVocalDetailData.getCourseFreeFail(code, errorCode);
                }
            }

        }) .interfaceName("/api/user/lessons").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("lessonId",lessonId)
                .isShowToast(true);
        builder.buildOwn().enqueue();
    }

    /**
     * Each request reports either success or failure; a failure passes the numeric code and the
     * server's error code string.
     */
    public interface IVocalDetailData {
        void getCourseDetailSuccess(LessonDetailInfo lessonDetailInfo);

        void getCourseDetailFail(int code, String errorCode);

        void getCourseFreeSuccess();

        void getCourseFreeFail(int code, String errorCode);
    }
}
