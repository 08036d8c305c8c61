/*
 * Loads one page of the user's collected beats from "/api/collect/beats" by GET, using offsetTime
 * as the paging cursor. For a first page that is not a refresh, it first reads a cached JSON file
 * and sends that list, or a loading callback when the cache is empty, and then always sends the
 * network request. The raw response for offset 0 is written back to the same file, so the cache
 * holds the latest first page. Cache and network results both go through the callback captured
 * when the request starts.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.FileUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanyData;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyCollectAllModel extends AbsAccompanyBaseModel implements AccompanyCollectAllContract.IModel {
    /**
     * Stored under SDCardConfig.FILE_CACHE. It is read only for a first-page non-refresh request
     * and written only when an offset-0 response is parsed.
     */
    private final String BEAT_COLLECT_FILE_NAME = "beat_collect_file_name.txt";

    private CollectModelCallback collectModelCallback;
    @Override
    public void setModelCallback(CollectModelCallback callback) {
        collectModelCallback = callback;
    }

    @Override
    public void requestCollectAccompany(Context context, final long offsetTime, boolean isRefresh) {
        // Taken into a local at call time, so a later setModelCallback doesn't redirect results of
        // a request already in flight.
        final CollectModelCallback callback = collectModelCallback;
        // The cache is read only for the first page and only when the request is not a refresh;
        // refreshes and later pages go to the network alone.
        if (offsetTime == 0&&!isRefresh) {
            //从本地取数据先显示
            JSONObject jsonObject = JsonUtils.getJSONObject(FileUtils.readStrFromFile(SDCardConfig.FILE_CACHE, BEAT_COLLECT_FILE_NAME));
            List<AccompanyInfo> data = new ArrayList<>();
            int total = 0;
            boolean hasCacheData = false;
            if (null != jsonObject) {
                JSONArray beatJsonArray = jsonObject.optJSONArray("beats");
                if (null != beatJsonArray && beatJsonArray.length() > 0) {
                    for (int index = 0; index < beatJsonArray.length(); index++) {
                        JSONObject beatObject = beatJsonArray.optJSONObject(index);
                        if (null != beatObject) {
                            AccompanyInfo accompanyInfo = new AccompanyInfo(beatObject);
                            accompanyInfo.setSource("collect");
                            data.add(accompanyInfo);
                        }
                    }
                }
                // When the cached JSON has no "total", the count of parsed beats is used, e.g.
                // three valid beat objects give 3.
                total = jsonObject.optInt("total", data.size());
                hasCacheData = !CollectionUtils.isEmpty(data);
            }
            if (null != callback) {
                // Cached data is sent with offsetTime 0, so the view treats it as a first page,
                // and the network result later replaces it.
                if (hasCacheData) {
                    callback.onRequestCollectAccompanySuccess(data, total, offsetTime);
                } else {
                    callback.onRequestHotAccompanyLoading();
                }
            }
        }
        // The network request is sent even after cached data was shown.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("offsetTime", String.valueOf(offsetTime));
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<List<AccompanyInfo>, Integer>>() {
            @Override
            public void onRequestSuccess(Pair<List<AccompanyInfo>, Integer> listIntegerPair) {
                if (null != callback) {
                    callback.onRequestCollectAccompanySuccess(listIntegerPair.first, listIntegerPair.second, offsetTime);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                if (null != callback) {
                    callback.onRequestCollectAccompanyFail(offsetTime, errorCode, errorMsg);
                }
            }

            @Override
            protected Pair<List<AccompanyInfo>, Integer> onParseData(JSONObject data) {
                List<AccompanyInfo> accompanyInfoList = new ArrayList<>();
                int total = 0;
                if (null != data) {
                    if (offsetTime == 0) {
                        // Only the first page is cached, and the whole raw response is saved
                        // before parsing, so loading later pages never overwrites it.
                        FileUtils.saveStr2File(data.toString(), SDCardConfig.FILE_CACHE, BEAT_COLLECT_FILE_NAME);
                    }
                    JSONArray beatJsonArray = data.optJSONArray("beats");
                    // Unlike the cache path, a missing "total" here becomes 0.
                    total = data.optInt("total");
                    if (null != beatJsonArray && beatJsonArray.length() > 0) {
                        for (int index = 0; index < beatJsonArray.length(); index++) {
                            JSONObject beatObject = beatJsonArray.optJSONObject(index);
                            // Entries that are not JSON objects are skipped. Each beat is tagged
                            // "collect", the same source the cache path uses.
                            if (null != beatObject) {
                                AccompanyInfo accompanyInfo = new AccompanyInfo(beatObject);
                                accompanyInfo.setSource("collect");
                                accompanyInfoList.add(accompanyInfo);
                            }
                        }
                    }
                }
                return new Pair<List<AccompanyInfo>, Integer>(accompanyInfoList, total);
            }
        })
                .interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(paramMap)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void cancelCollectAccompany(FragmentActivity context, AccompanyInfo info) {
        // Cancelling is handed to the base model's shared onCancelCollectAccompany.
        onCancelCollectAccompany(context, info);
    }

    @Override
    public void requestAccompanyInfo(FragmentActivity context, String beatId, AccompanyInfo accompanyInfo) {
        // A new AccompanyData fetches details for the given beat id and item on every call.
        new AccompanyData().requestData(context, beatId, accompanyInfo);
    }
}
