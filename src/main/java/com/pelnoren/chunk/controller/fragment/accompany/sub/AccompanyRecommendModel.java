/*
 * Loads recommended accompaniments from "/api/accompany/recommend" by offset and keeps a file
 * cache of the first page. A non-refresh request for offset 0 first reads the cached JSON and
 * reports it as a success, or reports loading when nothing usable is cached. The network GET is
 * then sent in every case. Parsing tags each AccompanyInfo with the response's type and batchNo.
 * At most one offset-0 response per model instance is written back to the cache. All results go to
 * the RecommendCallback registered through setModelCallback.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyRecommendModel extends AbsAccompanyBaseModel implements AccompanyRecommendContract.IModel {
    private final String BEAT_RECOMMEND_FILE_NAME = "beats_recommend.txt";
    private RecommendCallback mCallback;
    /**
     * Once true, no further responses are written to the cache for the life of this model
     * instance.
     */
    private boolean isSaveRecommend = false;

    public AccompanyRecommendModel() {
    }

    @Override
    public void setModelCallback(RecommendCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestRecommendAccompany(Context context, final int offset, boolean isRefresh) {
        // The callback is captured when the call starts, so both the cached and the network
        // results go to the callback that was set at that moment.
        RecommendCallback callback = mCallback;
        // Only a non-refresh request for the first page reads the cache, so a refresh always waits
        // for the network.
        if (offset == 0 && !isRefresh) {
            String content = FileUtils.readStrFromFile(SDCardConfig.FILE_CACHE, BEAT_RECOMMEND_FILE_NAME);
            JSONObject jsonObject = JsonUtils.getJSONObject(content);
            boolean hasData = false;
            List<AccompanyInfo> list = new ArrayList<>();
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    String type = jsonObject.optString("type");
                    String batchNo = jsonObject.optString("batchNo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            AccompanyInfo accompanyInfo = new AccompanyInfo(object);
                            accompanyInfo.setSource(type);
                            accompanyInfo.setBatchNo(batchNo);
                            list.add(accompanyInfo);
                        }
                    }
                }
                // hasData stays false when the file is missing, is not valid JSON or yields no
                // entries. In those cases the loading callback is sent instead of a success.
                hasData = !CollectionUtils.isEmpty(list);
            }
            if (callback != null) {
                if (hasData) {
                    callback.onRequestRecommendAccompanySuccess(list, offset);
                } else {
                    callback.onRequestHotAccompanyLoading();
                }
            }
        }
        // Runs even after a cached success, so an offset-0 request can report success twice: cache
        // first, then network.
        HashMap<String, String> map = new HashMap<>();
        map.put("offset", String.valueOf(offset));
        map.put("scene_type", "android_accompany_personal");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
            @Override
            public void onRequestSuccess(List<AccompanyInfo> accompanyBeans) {
                if (callback != null) {
                    callback.onRequestRecommendAccompanySuccess(accompanyBeans, offset);
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String errorMessage) {
                if (callback != null) {
                    callback.onRequestRecommendAccompanyFail(offset, statusCode, errorMessage);
                }
            }

            @Override
            protected List<AccompanyInfo> onParseData(JSONObject jsonObject) {
                List<AccompanyInfo> list = new ArrayList<>();
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        String type = jsonObject.optString("type");
                        String batchNo = jsonObject.optString("batchNo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                AccompanyInfo accompanyInfo = new AccompanyInfo(object);
                                accompanyInfo.setSource(type);
                                accompanyInfo.setBatchNo(batchNo);
                                list.add(accompanyInfo);
                            }
                        }
                    }
                    // Example: the first offset-0 response whose first item is not isDgRecommend
                    // is saved and sets the flag. A response whose first item is isDgRecommend is
                    // skipped and left for a later response. An empty list is saved too, because a
                    // missing first item counts as needing a save.
                    if (!isSaveRecommend && offset == 0) {
                        AccompanyInfo accompanyInfo = list.size() > 0 ? list.get(0) : null;
                        boolean needSave = accompanyInfo == null || !accompanyInfo.isDgRecommend();
                        if (needSave) {
                            // The whole response object is written, so the cache read later finds
                            // the same "list", "type" and "batchNo" fields.
                            FileUtils.saveStr2File(jsonObject.toString(), SDCardConfig.FILE_CACHE, BEAT_RECOMMEND_FILE_NAME);
                            isSaveRecommend = true;
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/api/accompany/recommend").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(240019)
                .isShowToast(true).param(map).buildOwn().enqueue();
    }
}
