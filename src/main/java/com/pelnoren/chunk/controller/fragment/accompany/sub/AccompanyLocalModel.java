/*
 * Makes the network calls for the history and sung lists, for deleting one accompaniment, and for
 * syncing local history with the server. Each outcome is reported to the single LocalCallback set
 * through setModelCallback. Responses are parsed into AccompanyInfo objects in onParseData before
 * the success callback runs. History pages are also stored in RecordController, which keeps the
 * first page with its total and appends later pages. requestHistoryAccompany binds the callback at
 * the moment it is called, while delete and sync read the field when the response arrives, so
 * swapping the callback redirects only those two.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Context;
import android.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyLocalModel extends AbsAccompanyBaseModel implements AccompanyLocalContract.IModel {
    /**
     * May be null; every use below checks it first.
     */
    private LocalCallback collectModelCallback;

    @Override
    public void setModelCallback(LocalCallback callback) {
        collectModelCallback = callback;
    }

    @Override
    public void requestHistoryAccompany(Context context, final int pageId, final int offset, boolean isLoading) {
        final LocalCallback callback = collectModelCallback;
        HashMap<String, String> params = new HashMap<>();
        // Only the offset is sent; the endpoint, chosen from pageId below, decides whether history
        // or sung rows come back.
        params.put("offset", String.valueOf(offset));

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<Integer, List<AccompanyInfo>>>() {
            @Override
            public void onRequestSuccess(Pair<Integer, List<AccompanyInfo>> indexListPair) {
                List<AccompanyInfo> list = null;
                // Offset 0 stores the page and the server total in RecordController as a new list.
                // Any other offset appends, and the view receives whatever list
                // appendHistoryAccompany returns, not just the new page.
                if (offset == 0) {
                    list = indexListPair.second;
                    RecordController.getInstance().saveHistoryAccompany(pageId, indexListPair.first, indexListPair.second);
                } else {
                    list = RecordController.getInstance().appendHistoryAccompany(pageId, indexListPair.second);
                }
                if (callback != null) {
                    callback.onRequestHistoryAccompanySuccess(pageId, list, offset);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                if (callback != null) {
                    callback.onRequestHistoryAccompanyFail(pageId, offset, errorCode, message);
                }
            }

            @Override
            protected Pair<Integer, List<AccompanyInfo>> onParseData(JSONObject object) {
                // A null body or a missing beats array yields total 0 and an empty list rather
                // than an error, and null array entries are skipped.
                int total = 0;
                List<AccompanyInfo> list = new ArrayList<>();
                if (object != null) {
                    total = object.optInt("total");
                    final JSONArray jsonArray = object.optJSONArray("beats");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject accompanyItem = jsonArray.optJSONObject(i);
                            if (accompanyItem != null) {
                                AccompanyInfo accompanyInfo = new AccompanyInfo(accompanyItem);
                                // This uses the same test as the endpoint choice: only the history
                                // id is tagged history, and every other page id is tagged sung and
                                // fetched from the sung path.
                                if (pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id) {
                                    accompanyInfo.setSource("history");
                                } else {
                                    accompanyInfo.setSource("sung");
                                }
                                list.add(accompanyInfo);
                            }
                        }
                    }
                }
                return new Pair<>(total, list);
            }
        }).interfaceName(pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id ? "/api/user/beats/history" : "/api/user/beats/sung").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param(params).buildOwn().enqueue();
    }

    @Override
    public void deleteAccompany(Context context, AccompanyInfo accompanyInfo, final int position, final int accompanyMode, String beatType) {
        HashMap<String, String> params = new HashMap<>();
        // Deletes exactly one beat (all is 0); the type string is passed through unchanged from
        // the caller.
        params.put("beatIds", String.valueOf(accompanyInfo.getBeatId()));
        params.put("all", "0");
        params.put("type", beatType);

        // Only success is reported, with the position and mode so the view can drop that row. A
        // failure produces no callback and relies on the request's toast option.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            public void onRequestSuccess(Object data) {
                if (collectModelCallback != null) {
                    collectModelCallback.onReceivedDeleteAccompanySuccess(accompanyInfo, position, accompanyMode);
                }
            }
        }).interfaceName("/api/user/beats").httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).param(params).isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void syncHistoryAccompany(Context context, List<AccompanyInfo> list, String historyAccompanyBeatArrayJSON) {
        HashMap<String, String> params = new HashMap<>();
        // beatIds carries the caller's JSON array text as it is. The list is not sent; it is
        // handed back together with the server result so the receiver can pair them.
        params.put("beatIds", historyAccompanyBeatArrayJSON);
        // Sent as a POST with no loading UI and no toasts; error code 480019 is given to the
        // builder's filterErrorCode.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
            @Override
            public void onRequestSuccess(List<AccompanyInfo> accompanyInfos) {
                if (collectModelCallback != null) {
                    collectModelCallback.syncHistoryAccompanySuccess(list, accompanyInfos);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                if (collectModelCallback != null) {
                    collectModelCallback.syncHistoryAccompanyFail(errorCode, message);
                }
            }

            @Override
            protected List<AccompanyInfo> onParseData(JSONObject object) {
                List<AccompanyInfo> list = new ArrayList<>();
                if (object != null) {
                    final JSONArray jsonArray = object.optJSONArray("beats");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final int length = jsonArray.length();
                        for (int i = 0; i < length; ++i) {
                            final JSONObject accompanyItem = jsonArray.optJSONObject(i);
                            if (accompanyItem != null) {
                                AccompanyInfo accompanyInfo = new AccompanyInfo(accompanyItem);
                                // singCount from each entry is copied into the singing-times field
                                // after the general AccompanyInfo parse.
                                accompanyInfo.setSingingTimes(accompanyItem.optInt("singCount"));
                                list.add(accompanyInfo);
                            }
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/v2/api/feed/beat/relation").httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).httpMethodEnum(HttpMethodEnum.POST).filterErrorCode(480019).isShowToast(false).param(params).buildOwn().enqueue();
    }
}
