/*
 * Wraps the lesson HTTP endpoints. Each public method builds an OwnRequest with a typed callback,
 * adds its parameters and enqueues the request, so results arrive later through one of the nested
 * listener interfaces rather than as a return value. Each callback first turns the response
 * JSONObject into a model (LessonListInfo, LessonHomeInfo or LessonSetDetail) in onParseData, then
 * forwards it from onRequestSuccess, or forwards the status code and message from onRequestFailed.
 * Listeners may be null, and every callback checks before forwarding. All requests except the two
 * /api/user/lessons calls also send the current system language code as systemLang.
 */
package com.pelnoren.chunk.model.vocal;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.pay.PayData;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocalMainData {
    /**
     * Passed to every request builder, and also handed to PayData for the set-detail request's
     * extra order parameters.
     */
    private final Context mContext;

    public VocalMainData(Context context) {
        this.mContext = context;
    }

    /**
     * 请求用户已领取的课程
     */
    public void requestUserVocal(int offset,final IUserVocalListener listener){
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonListInfo>(){
            @Override
            protected LessonListInfo onParseData(JSONObject o) {
                // A null response object parses to null rather than to an empty LessonListInfo.
                return o == null ? null : new LessonListInfo(o);
            }

            @Override
            public void onRequestSuccess(LessonListInfo data) {
                if(null != listener){
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/user/lessons")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("offset",String.valueOf(offset))
                .isShowToast(true);
        builder.buildOwn().enqueue();
    }

    /**
     * 领取某节课程
     */
    public void requestUserLesson(String lessonSetId,String lessonId,final IUserVocalListener listener){
        // Shares the /api/user/lessons path with requestUserVocal but uses POST, which separates
        // claiming a lesson from listing claimed ones. SimpleCallback builds no model, so the
        // listener's onSuccess is called with null and must accept it.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback(){
            @Override
            protected void onRequestSuccess(Object o) {
                if(null != listener){
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/user/lessons")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
        // A null or blank id is omitted rather than sent empty, so with both blank the POST
        // carries neither id.
        if(!TextUtils.isEmpty(lessonSetId)){
            builder.param("lessonSetId",lessonSetId);
        }
        if(!TextUtils.isEmpty(lessonId)){
            builder.param("lessonId",lessonId);
        }
        builder.isShowToast(true);
        builder.buildOwn().enqueue();
    }

    /**
     * 获取课程库列表
     */
    public void requestVocalLibrary(int offset,final IVocalLibraryListener listener){
        // Passing null for name makes the overload skip the name parameter, giving the unfiltered
        // library page.
        requestVocalLibrary(offset,null,listener);
    }

    /**
     * 获取课程库列表
     */
    public void requestVocalLibrary(int offset,String name,final IVocalLibraryListener listener){
        // The language is read when the request is built, so a later language change affects only
        // requests made after it.
        LangTypeEnum langType = LangManager.instance().getSysLangType();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonListInfo>(){
            @Override
            protected LessonListInfo onParseData(JSONObject o) {
                return o == null ? null : new LessonListInfo(o);
            }

            @Override
            public void onRequestSuccess(LessonListInfo data) {
                if(null != listener){
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/lessons")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        builder.param("offset",String.valueOf(offset)).param("systemLang",langType.getCode());
        // An empty or null name is dropped, so the same endpoint serves both plain paging and
        // filtered listing.
        if(!TextUtils.isEmpty(name)){
            builder.param("name",name);
        }
        builder.isShowToast(true);
        builder.buildOwn().enqueue();
    }

    /**
     * 课程搜索
     */
    public void requestVocalByName(String name,final IVocalSearchListListener listener){
        // Unlike requestVocalLibrary, no offset is sent and the name parameter is added
        // unconditionally, even when empty.
        LangTypeEnum langType = LangManager.instance().getSysLangType();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonListInfo>(){
            @Override
            protected LessonListInfo onParseData(JSONObject o) {
                return o == null ? null : new LessonListInfo(o);
            }

            @Override
            public void onRequestSuccess(LessonListInfo data) {
                if(null != listener){
                    // The search key is echoed back with the result so a caller running several
                    // searches can tell which query a response belongs to.
                    listener.onSuccess(name,data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(name,statusCode,content);
                }
            }
        })
                .interfaceName("/api/lessons")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        builder.param("name",name).param("systemLang",langType.getCode());
        builder.isShowToast(true);
        builder.buildOwn().enqueue();
    }

    /**
     * 获取课程首页数据
     */
    public void requestVocalHome(final IVocalHomeListener listener, boolean animation){
        // When animation is true the request uses HTTP_LOADING_DEFAULT, otherwise
        // HTTP_LOADING_NONE; toasts are switched off for this request.
        LangTypeEnum langType = LangManager.instance().getSysLangType();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonHomeInfo>(){
            @Override
            protected LessonHomeInfo onParseData(JSONObject o) {
                if (null == o){
                    return null;
                }

                // Each of the three arrays is parsed the same way: a missing or empty array gives
                // an empty list and non-object entries are skipped, so a partial response still
                // yields a LessonHomeInfo.
                ArrayList<LessonsBaseInfo> recommendList = new ArrayList<>();
                JSONArray recommendArr = o.optJSONArray("recommends");
                if (null != recommendArr && recommendArr.length() > 0){
                    for (int i = 0; i < recommendArr.length(); i++) {
                        JSONObject oj = recommendArr.optJSONObject(i);
                        if (null != oj){
                            recommendList.add(new LessonsBaseInfo(oj));
                        }
                    }
                }
                // Reordering runs after parsing, so skipped entries leave no gaps in the
                // interleaving.
                recommendList = orderRecommendList(recommendList);

                ArrayList<LessonsBaseInfo> setList = new ArrayList<>();
                JSONArray setArr = o.optJSONArray("sets");
                if (null != setArr && setArr.length() > 0){
                    for (int i = 0; i < setArr.length(); i++) {
                        JSONObject oj = setArr.optJSONObject(i);
                        if (null != oj){
                            setList.add(new LessonsBaseInfo(oj));
                        }
                    }
                }

                ArrayList<LessonsBaseInfo> lessonList = new ArrayList<>();
                JSONArray lessonArr = o.optJSONArray("lessons");
                if (null != lessonArr && lessonArr.length() > 0){
                    for (int i = 0; i < lessonArr.length(); i++) {
                        JSONObject oj = lessonArr.optJSONObject(i);
                        if (null != oj){
                            lessonList.add(new LessonsBaseInfo(oj));
                        }
                    }
                }

                // optString gives an empty string when currencySymbol is absent.
                String moneySymbol = o.optString("currencySymbol");
                return new LessonHomeInfo(moneySymbol,recommendList,setList,lessonList);
            }

            // Interleaves the first half of the list with the second half; lists shorter than six
            // are returned unchanged as the same instance. For six items firstSize is 3 and the
            // order becomes 0,3,1,4,2,5; for seven firstSize is 4, giving 0,4,1,5,2,6,3, with the
            // extra first-half item placed last.
            private ArrayList<LessonsBaseInfo> orderRecommendList(ArrayList<LessonsBaseInfo> originList){
                int originSize = originList.size();
                if (originSize < 6) {
                    return originList;
                }
                ArrayList<LessonsBaseInfo> orderList = new ArrayList<>(originSize);
                int firstSize = (originSize+1)/2;
                for (int i = 0; i< firstSize; i++){
                    orderList.add(originList.get(i));
                    // Needed for odd sizes, where the second half is one item shorter than the
                    // first.
                    if (firstSize + i < originSize){
                        orderList.add(originList.get(firstSize + i));
                    }
                }
                return orderList;
            }

            @Override
            public void onRequestSuccess(LessonHomeInfo data) {
                if(null != listener){
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/lesson/home")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(animation ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        builder.param("systemLang",langType.getCode());
        builder.isShowToast(false);
        builder.buildOwn().enqueue();
    }

    /**
     * 课程集合列表
     */
    public void requestVocalSetList(int offset,final IVocalListListener listener){
        // Paged like the library list but against /api/lesson/sets, with toasts off and no name
        // filter.
        LangTypeEnum langType = LangManager.instance().getSysLangType();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonListInfo>(){
            @Override
            protected LessonListInfo onParseData(JSONObject o) {
                return o == null ? null : new LessonListInfo(o);
            }

            @Override
            public void onRequestSuccess(LessonListInfo data) {
                if(null != listener){
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/lesson/sets")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);

        builder.param("offset",String.valueOf(offset)).param("systemLang",langType.getCode());
        builder.isShowToast(false);
        builder.buildOwn().enqueue();
    }

    /**
     * 课程集合详情
     */
    public void requestLessonSetdetail(int lessonSetId,final IVocalSetDetailListener listener){
        // Parameters are gathered in a map so the payment extras can be merged in one step;
        // because putAll runs last, any returned key named lessonSetId or systemLang replaces the
        // value set above.
        HashMap<String,String> paramMap = new HashMap<>();
        paramMap.put("lessonSetId",String.valueOf(lessonSetId));
        paramMap.put("systemLang",LangManager.instance().getSysLangType().getCode());
        paramMap.putAll(PayData.getOrderExtraParam(mContext));

        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<LessonSetDetail>(){
            @Override
            protected LessonSetDetail onParseData(JSONObject o) {
                return o == null ? null : new LessonSetDetail(o);
            }

            @Override
            public void onRequestSuccess(LessonSetDetail data) {
                if(null != listener){
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String content) {
                if(null != listener){
                    listener.onFail(statusCode,content);
                }
            }
        })
                .interfaceName("/api/lesson/set")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(false)
                .param(paramMap);

        builder.buildOwn().enqueue();
    }

    /**
     * The only listener that carries the request's search key, in both the success and the failure
     * call.
     */
    public interface IVocalSearchListListener{
        void onSuccess(String searchKey, LessonListInfo info);

        void onFail(String searchKey,int code,String msg);
    }

    public interface IVocalLibraryListener{
        void onSuccess(LessonListInfo info);

        void onFail(int code,String msg);
    }

    /**
     * Serves both listing claimed lessons and claiming one; after a claim, onSuccess receives
     * null.
     */
    public interface IUserVocalListener{
        void onSuccess(LessonListInfo info);

        void onFail(int code,String msg);
    }

    public interface IVocalListListener{
        void onSuccess(LessonListInfo info);

        void onFail(int code,String msg);
    }

    public interface IVocalHomeListener{
        void onSuccess(LessonHomeInfo info);

        void onFail(int code,String msg);
    }

    public interface IVocalSetDetailListener{
        void onSuccess(LessonSetDetail detail);

        void onFail(int code,String msg);
    }
}
