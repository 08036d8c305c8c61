/*
 * Loads the hot accompaniment list in two stages. For a non-refresh request, it first parses a
 * cached JSON file and reports it, or reports a loading signal when the cache holds nothing. Then,
 * for every request, it queues a GET to "/api/accompany/hots". The network response is written
 * over the cache file before it is parsed, so the next non-refresh call can show it at once. Both
 * stages turn the "list" array into AccompanyInfo objects tagged "hot" and report them to the
 * single HotCallback that setModelCallback registered.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyHotModel extends AbsAccompanyBaseModel implements AccompanyHotContract.IModel {

    private HotCallback mCallback;

    private final String BEAT_HOT_FILE_NAME = "beats_hot.txt";

    @Override
    public void setModelCallback(HotCallback modelCallback) {
        mCallback = modelCallback;
    }

    @Override
    public void requestHotAccompany(Context context, boolean isRefresh) {
        // The callback is captured once, so both the cache result and the network result reach the
        // callback registered at call time, even if setModelCallback replaces it while the request
        // is in flight.
        HotCallback callback = mCallback;
        if (!isRefresh) {
            JSONObject jsonObject = JsonUtils.getJSONObject(FileUtils.readStrFromFile(SDCardConfig.FILE_CACHE, BEAT_HOT_FILE_NAME));
            List<AccompanyInfo> mAccompaniList = new ArrayList<>();
            if (null != jsonObject) {
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped instead of failing
                        // the whole list.
                        if (null != object) {
                            AccompanyInfo mAccompanyInfo = new AccompanyInfo(object);
                            mAccompanyInfo.setSource("hot");
                            mAccompaniList.add(mAccompanyInfo);
                        }
                    }
                }
            }
            // A non-empty cache is reported as success right away, and the later network success
            // replaces it. An empty or unreadable cache reports loading instead, which makes the
            // presenter mark a refresh as in progress.
            boolean hasData = !CollectionUtils.isEmpty(mAccompaniList);
            if (null != callback) {
                if (hasData) {
                    callback.onRequestHotAccompanySuccess(mAccompaniList);
                } else {
                    callback.onRequestHotAccompanyLoading();
                }
            }
        }
        // The request is queued whether or not isRefresh is set. It shows no loading indicator,
        // but a toast is enabled.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
            @Override
            public void onRequestSuccess(List<AccompanyInfo> data) {
                HotCallback mHotCallback = callback;
                if (null != mHotCallback) {
                    mHotCallback.onRequestHotAccompanySuccess(data);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String msg) {
                HotCallback mHotCallback = callback;
                if (null != mHotCallback) {
                    mHotCallback.onRequestHotAccompanyFail(errorCode, msg);
                }
            }

            @Override
            protected List<AccompanyInfo> onParseData(JSONObject jsonObject) {
                List<AccompanyInfo> mAccompaniList = new ArrayList<>();
                if (null != jsonObject) {
                    // The raw response is saved before filtering, so the cache holds exactly what
                    // the server sent, including an empty list.
                    FileUtils.saveStr2File(jsonObject.toString(), SDCardConfig.FILE_CACHE, BEAT_HOT_FILE_NAME);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (null != object) {
                                AccompanyInfo mAccompanyInfo = new AccompanyInfo(object);
                                mAccompanyInfo.setSource("hot");
                                mAccompaniList.add(mAccompanyInfo);
                            }
                        }
                    }
                }
                return mAccompaniList;
            }
        }).interfaceName("/api/accompany/hots").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true).buildOwn().enqueue();
    }

}
