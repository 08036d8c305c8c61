/*
 * Wraps the two server lookups that chorus download modules build on: one fetches chorus data for
 * a feed, and the other fetches a script (scenario) by id. Each method sets up an OwnRequest
 * builder as a GET with no loading indicator and no toast. The JSON response is parsed into an
 * entity inside the request callback. The outcome goes to a caller-supplied callback along with
 * the id that was requested. Both calls go through enqueue, so results arrive later through the
 * callbacks.
 */
package com.pelnoren.chunk.model.mood.record.chorus;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityWithScriptType;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

abstract class AbsChorusResourcesDownloadModule {

    /**
     * Fetches chorus data for feedId. sourceFeedId is sent to the server when it is non-empty and
     * is always stored in the parsed entity. Each outcome is echoed back with the feedId that was
     * requested.
     */
    protected void requestChorusInformation(Context context, final String feedId, final String sourceFeedId, final ChorusInformationRequestCallback callback) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<ChorusSingEntity>() {

            @Override
            protected void onRequestSuccess(ChorusSingEntity chorusSingEntity) {
                callback.onSucceed(feedId, chorusSingEntity);
            }

            @Override
            protected void onRequestFailed(int code, String des) {
                callback.onFailed(feedId, code, des);
            }

            @Override
            protected ChorusSingEntity onParseData(JSONObject response) {
                if (response == null)
                    return null;
                // Only the nested chorus object is parsed. optJSONObject yields null when the key
                // is missing, so in that case the entity is built from null.
                return new ChorusSingEntity(sourceFeedId, response.optJSONObject("chorus"));
            }

        }).interfaceName("/v2/api/feed/sing/chorus")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("feedId", feedId);
        // A null or empty sourceFeedId is left out of the query instead of being sent as a blank
        // parameter, while feedId is always sent.
        if (!TextUtils.isEmpty(sourceFeedId))
            requestBuilder.param("sourceFeedId", sourceFeedId);

        requestBuilder
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Fetches one script by id. It is accepted only when its server scenario type maps to the
     * local value 1; any other value is reported as a failure.
     */
    protected void requestScriptInformation(Context context, final int scriptId, final SimplifiedConvertUtils converter, final ScriptInformationRequestCallback callback) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<MoodScriptDetailEntityWithScriptType>() {

            @Override
            protected void onRequestSuccess(MoodScriptDetailEntityWithScriptType scriptEntity) {
                int value = MoodConfig.convertServerScriptType2LocalValue(scriptEntity.getScenarioType());
                // A script of any other type still goes to onFailed, with the fixed code 480005
                // and an empty description, so callers handle it the same way as a request
                // failure.
                if (value == 1)
                    callback.onSucceed(scriptId, scriptEntity);
                else
                    callback.onFailed(scriptId, 480005, "");
            }

            @Override
            protected void onRequestFailed(int code, String des) {
                callback.onFailed(scriptId, code, des);
            }

            @Override
            protected MoodScriptDetailEntityWithScriptType onParseData(JSONObject response) {
                if (response == null)
                    return null;
                return new MoodScriptDetailEntityWithScriptType(response, converter);
            }

        }).interfaceName("/v2/api/feed/scenario")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("scenarioId", String.valueOf(scriptId))
                .isShowToast(false).buildOwn()
                .enqueue();
    }

    /**
     * Receives the chorus lookup result. The feedId argument is the one passed to
     * requestChorusInformation and is not read from the response.
     */
    protected interface ChorusInformationRequestCallback {
        void onSucceed(String feedId, ChorusSingEntity chorusSingEntity);

        void onFailed(String feedId, int code, String des);
    }

    protected interface ScriptInformationRequestCallback {
        void onSucceed(int scriptId, MoodScriptDetailEntityWithScriptType scriptEntity);

        void onFailed(int scriptId, int code, String des);
    }
}
