/*
 * Sends three GET requests for accompaniment search data through OwnRequest builders and passes
 * parsed results to listeners. A singer's beats go to the listener held in a field; the two script
 * requests take their listener per call. mConverter is fixed at construction and handed to each
 * parsed script entity. The Context constructor leaves it null, and the no-arg one picks
 * SimplifiedConvertUtils only when the current language is traditional Chinese. Requests are
 * enqueued, so results arrive later through the callbacks.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.mood.accompanied.NotationEntity;
import com.pelnoren.chunk.model.mood.accompanied.NotationResponseEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSubData {
    /**
     * Read when a response arrives, not when the request is sent.
     */
    private ISingerBeatsListener singerBeatsListener;

    /**
     * Only the Context constructor sets this; requestSingerAccompany is the one method that uses
     * it.
     */
    private Context context;

    public SearchSubData(Context context) {
        this.context = context;
        // Script entities parsed by an instance made this way get a null converter.
        mConverter = null;
    }

    public SearchSubData() {
        // The converter is chosen once; a later language change does not affect this instance.
        mConverter = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance() : null;
    }

    public void setSingerBeatsListener(ISingerBeatsListener singerBeatsListener) {
        this.singerBeatsListener = singerBeatsListener;
    }

    /**
     * Uses the stored context, sends both numbers as strings, and shows no loading indicator or
     * toast.
     */
    public void requestSingerAccompany(int singerId, int offset) {

        OwnRequest.OwnRequestBuilder<AccompanySearchResultEntity> builder = new OwnRequest.OwnRequestBuilder<AccompanySearchResultEntity>(context, new OwnRequest.OwnRequestCallback<AccompanySearchResultEntity>() {

            @Override
            protected void onRequestSuccess(AccompanySearchResultEntity data) {
                if (singerBeatsListener != null) {
                    singerBeatsListener.onSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (singerBeatsListener != null) {
                    singerBeatsListener.onFail(code, message);
                }
            }

            @Override
            protected AccompanySearchResultEntity onParseData(JSONObject jsonObject) {
                // A missing body parses to null rather than to an empty entity.
                if (null == jsonObject){
                    return null;
                }
                return new AccompanySearchResultEntity(jsonObject);
            }
        });
        builder.interfaceName("/v2/api/singer/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("singerId",String.valueOf(singerId))
                .param("offset",String.valueOf(offset))
                .isShowToast(false)
                .buildOwn().enqueue();
    }

    /**
     * 请求歌词列表
     * @param context 上下文
     * @param beatId 曲id
     * @param offset 偏移
     * @param source 请求场景
     * @param listener 歌词回调接口
     */
    public void requestMoodQuickSingScripts(Context context, int beatId, int offset, int source, final IMoodQuickSingScriptsListener listener) {
        // Shows the default loading indicator and toasts on failure, unlike the singer request.
        OwnRequest.OwnRequestBuilder<List<MoodScriptDetailEntityV2>> builder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<List<MoodScriptDetailEntityV2>>() {
            @Override
            protected void onRequestSuccess(List<MoodScriptDetailEntityV2> list) {
                if (listener != null) {
                    listener.onRequestMoodQuickSingScriptsSucceed(list);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (listener != null) {
                    listener.onRequestMoodQuickSingScriptsFailed(code, message);
                }
            }

            @Override
            protected List<MoodScriptDetailEntityV2> onParseData(JSONObject jsonObject) {
                if (null == jsonObject) return null;
                // Returns an empty list, not null, when "scenarios" is absent. Entries that fail
                // assertSelfNonNull are dropped, so 5 scenarios with 2 incomplete yield 3.
                List<MoodScriptDetailEntityV2> result = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("scenarios");
                if (null != array) {
                    for (int i = 0; i < array.length(); i++) {
                        MoodScriptDetailEntityV2 entity = new MoodScriptDetailEntityV2(array.optJSONObject(i), mConverter);
                        if (entity.assertSelfNonNull()) {
                            result.add(entity);
                        }
                    }
                }
                return result;
            }
        });
        builder.interfaceName("/v2/api/beat/extracts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("beatId", String.valueOf(beatId))
                .param("offset", String.valueOf(offset))
                .param("source", String.valueOf(source))
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * Final, and assigned in both constructors, so it is set before any request can run even
     * though it is declared after the methods.
     */
    private final SimplifiedConvertUtils mConverter;

    /**
     * 请求歌词列表
     * @param context 上下文
     * @param beatId 曲id
     * @param offset 偏移
     * @param listener 歌词回调接口
     */
    public void requestMoodBombSingScripts(Context context, int beatId, int offset, final IMoodBombSingScriptsListener listener) {
        // Default loading indicator, no toast; results go only to the listener given here.
        OwnRequest.OwnRequestBuilder<NotationResponseEntity> builder = new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.OwnRequestCallback<NotationResponseEntity>() {
            @Override
            protected void onRequestSuccess(NotationResponseEntity data) {
                if (listener != null) {
                    // Only the notations list is passed on; the rest of the response entity is
                    // dropped.
                    List<NotationEntity> list = data.getNotations();
                    listener.onRequestMoodBombSingScriptsSucceed(list);
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (listener != null) {
                    listener.onRequestMoodBombSingScriptsFailed(code, message);
                }
            }

            @Override
            protected NotationResponseEntity onParseData(JSONObject jsonObject) {
                // No null check here: the JSON object, null or not, goes straight to
                // NotationResponseEntity.
                return new NotationResponseEntity(jsonObject);
            }
        });
        builder.interfaceName("/v2/api/feed/beat/notations")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("beatId", String.valueOf(beatId))
                .param("offset", String.valueOf(offset))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Gets the singer-beats results; it is set through setSingerBeatsListener rather than per
     * request.
     */
    public interface ISingerBeatsListener {
        void onSuccess(AccompanySearchResultEntity result);

        void onFail(int code, String msg);
    }

    /**
     * 歌词列表请求回调
     */
    public interface IMoodQuickSingScriptsListener {
        /**
         * 歌词列表请求成功
         * @param scripts 歌词列表
         */
        void onRequestMoodQuickSingScriptsSucceed(List<MoodScriptDetailEntityV2> scripts);

        /**
         * 歌词列表请求失败
         * @param code 错误码
         * @param message 错误信息
         */
        void onRequestMoodQuickSingScriptsFailed(int code, String message);
    }

    /**
     * 歌词列表请求回调
     */
    public interface IMoodBombSingScriptsListener {
        /**
         * 歌词列表请求成功
         * @param scripts 歌词列表
         */
        void onRequestMoodBombSingScriptsSucceed(List<NotationEntity> scripts);

        /**
         * 歌词列表请求失败
         * @param code 错误码
         * @param message 错误信息
         */
        void onRequestMoodBombSingScriptsFailed(int code, String message);
    }
}
