/*
 * Runs the network calls behind the sing-script selection screen and reports each outcome to one
 * callback. The two script requests are GETs keyed by beat id and offset, with the loading option
 * set to none. The quick-sing reply is parsed here into entities, and the bomb-sing reply is
 * wrapped in NotationResponseEntity. Collected ids and collecting go through AccompanyCollectData.
 * Every reply is forwarded only if a callback has been set. The script requests pass
 * isShowToast(false), while the activity shows failure messages itself in showResultFail.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.mood.accompanied.NotationResponseEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntityV2;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanySingScriptsSelectModel implements AccompanySingScriptsSelectContract.IModel {
    /**
     * Non-null only for Traditional Chinese, and handed to every quick-sing entity parsed.
     */
    private final SimplifiedConvertUtils mConverter;
    private AccompanySingScriptsSelectContract.IModel.IModelCallback mCallback;
    private AccompanyCollectData mCollectData;

    /**
     * Package-private; the selection activity builds it in provideModel.
     */
    AccompanySingScriptsSelectModel() {
        LangManager langManager = LangManager.instance();
        // Chosen once at construction, so a language change afterwards does not affect an existing
        // model.
        mConverter = langManager.isTraditionalCh() ?
                SimplifiedConvertUtils.instance() : null;
    }

    @Override
    public void setCallback(AccompanySingScriptsSelectContract.IModel.IModelCallback callback) {
        mCallback = callback;
    }

    @Override
    public void requestMoodQuickSingScripts(Context context, int beatId, int startIndex) {
        // beatId, offset and a fixed source value are all sent as strings, for example offset 20
        // as "20".
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<List<MoodScriptDetailEntityV2>>() {

                    @Override
                    protected void onRequestSuccess(List<MoodScriptDetailEntityV2> entityV2s) {
                        if (mCallback != null) {
                            mCallback.onRequestMoodQuickSingScriptsSucceed(entityV2s);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        if (mCallback != null) {
                            mCallback.onRequestMoodQuickSingScriptsFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    protected List<MoodScriptDetailEntityV2> onParseData(JSONObject response) {
                        if (response == null) {
                            return null;
                        }

                        // A reply without a scenarios array yields an empty list, not null.
                        List<MoodScriptDetailEntityV2> data = new ArrayList<>();
                        JSONArray array = response.optJSONArray("scenarios");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                MoodScriptDetailEntityV2 entityV2 = new MoodScriptDetailEntityV2(
                                        array.optJSONObject(i), mConverter);
                                // Entries failing assertSelfNonNull are dropped: three items with
                                // one failing give a list of two.
                                if (entityV2.assertSelfNonNull()) {
                                    data.add(entityV2);
                                }
                            }
                        }
                        return data;
                    }
                }).interfaceName("/v2/api/beat/extracts")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", String.valueOf(beatId))
                .param("offset", String.valueOf(startIndex))
                .param("source", String.valueOf(1))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestMoodBombSingScripts(Context context, int beatId, int startIndex) {
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<NotationResponseEntity>() {

                    @Override
                    protected void onRequestSuccess(NotationResponseEntity entity) {
                        if (mCallback != null) {
                            // Only the notation list is passed on, not the whole response entity.
                            mCallback.onRequestMoodBombSingScriptsSucceed(entity.getNotations());
                        }
                    }

                    @Override
                    protected void onRequestFailed(int errorCode, String errorMsg) {
                        if (mCallback != null) {
                            mCallback.onRequestMoodBombSingScriptsFailed(errorCode, errorMsg);
                        }
                    }

                    @Override
                    protected NotationResponseEntity onParseData(JSONObject response) {
                        if (response == null) {
                            return null;
                        }
                        // The whole reply object is handed to NotationResponseEntity for parsing.
                        return new NotationResponseEntity(response);
                    }
                }).interfaceName("/v2/api/feed/beat/notations")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("beatId", String.valueOf(beatId))
                .param("offset", String.valueOf(startIndex))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestAccompanyCollectedIds(Context context) {
        // A fresh instance is made per call and not kept, unlike the one used for collecting.
        AccompanyCollectData collectData = new AccompanyCollectData();
        collectData.requestCollectedAccompanyIds(context, () -> {
            if (mCallback != null) {
                mCallback.onRequestAccompanyCollectSucceed();
            }
        });
    }

    @Override
    public void onCollectAccompany(Context context, int beatId, String beatName) {
        // Created on first use and reused for later collect calls.
        if (mCollectData == null) {
            mCollectData = new AccompanyCollectData();
        }
        // The source tag is fixed to orderSing for every collect from this screen.
        mCollectData.requestCollectAccompany(context, beatId, "orderSing"
                , new AccompanyCollectData.IRequestCollectAccompanyListener() {
                    @Override
                    public void onSuccess() {
                        if (mCallback != null) {
                            // beatId is captured from the call so the callback learns which beat
                            // was collected.
                            mCallback.onCollectSuccess(beatId);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (mCallback != null) {
                            mCallback.onCollectFail(errorCode, errorMsg);
                        }
                    }
                });
    }
}
