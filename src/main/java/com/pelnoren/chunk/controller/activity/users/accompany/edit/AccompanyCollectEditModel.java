/*
 * Supplies data and performs server calls for the collected-accompaniment edit screen. The first
 * page comes from the one-shot static hand-off in AccompanyCollectEditDataTransform, not from the
 * network. Later pages come from a GET on the collect endpoint, paged by offset time, and
 * cancellation is a DELETE on the same endpoint. Results reach the presenter only through the
 * registered IModelCallback. The total received with the hand-off is kept for select-all counting.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 收藏伴奏编辑
 */
public class AccompanyCollectEditModel implements AccompanyCollectEditContract.IModel {
    private IModelCallback mCallback;
    /**
     * Total collected count as known to this screen. It is set from the hand-off and rewritten by
     * the presenter after a cancel.
     */
    private int mSeverTotal;

    AccompanyCollectEditModel() {

    }

    @Override
    public void setCallback(IModelCallback callback) {
        mCallback = callback;
    }

    @Override
    public void requestAccompanyEditData() {
        List<AccompanyInfo> cacheInfoList = null;
        // Reading the hand-off clears it, so calling this method a second time gives no cached
        // list.
        final AccompanyCollectEditDataTransform.DataTransformHolder holder = AccompanyCollectEditDataTransform.provideEditDataTransform();
        if (holder != null) {
            cacheInfoList = holder.accompanyInfoList;
            mSeverTotal = holder.totalCount;
        }
        // With no hand-off waiting, the callback still fires with a null list. The presenter
        // counts that as zero items, and the view shows it as an empty first page.
        IModelCallback callback = mCallback;
        if (null != callback) {
            if (cacheInfoList != null) {
                // Cached items may still carry checks from an earlier screen, so each one is
                // unchecked and the edit screen starts with nothing selected.
                for (AccompanyInfo accompanyInfo : cacheInfoList) {
                    if (accompanyInfo != null) {
                        accompanyInfo.isChecked = false;
                    }
                }
            }
            callback.requestAccompanyEditDataSuccess(cacheInfoList);
        }
    }

    @Override
    public void requestMoreAccompanyEditData(Context context, long offsetTime, boolean isAllSelected) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("offsetTime", String.valueOf(offsetTime));
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<List<AccompanyInfo>, Integer>>() {
            @Override
            protected Pair<List<AccompanyInfo>, Integer> onParseData(JSONObject jsonObject) {
                List<AccompanyInfo> list = new ArrayList<>();
                int serverTotal = 0;
                if (null != jsonObject) {
                    JSONArray array = jsonObject.optJSONArray("beats");
                    serverTotal = jsonObject.optInt("total");
                    if (null != array && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (null != object) {
                                AccompanyInfo song = new AccompanyInfo(object);
                                // Items from a new page take the current select-all state, so they
                                // appear checked while everything is selected.
                                song.isChecked = isAllSelected;
                                list.add(song);
                            }
                        }
                    }
                }
                return new Pair<>(list, serverTotal);
            }

            @Override
            public void onRequestSuccess(Pair<List<AccompanyInfo>, Integer> listObjectPair) {
                if (mCallback != null) {
                    // Forwards only the list, together with the offset time captured from this
                    // request's parameter. A value of 1 or more makes the view append the page.
                    mCallback.requestMoreAccompanyEditDataSuccess(listObjectPair.first, offsetTime);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.requestMoreAccompanyEditDataFail(offsetTime, errorCode, errorMsg);
                }
            }
        }).interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(parms)
                .buildOwn().enqueue();
    }

    @Override
    public void cancelCollectAccompany(Context context, boolean isAllSelected, List<AccompanyInfo> accompanyInfos) {
        HashMap<String, String> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // With select-all on, no ids are listed and the server gets all=1. Otherwise the ids are
        // joined with commas; for example, ids 12, 15 and 20 become "12,15,20" with all=0.
        if (!isAllSelected) {
            int size = accompanyInfos.size();
            for (int i = 0; i < size; i++) {
                builder.append(accompanyInfos.get(i).getBeatId());
                if (i < size - 1) {
                    builder.append(",");
                }
            }
        }
        String beatIds = builder.toString();
        // An empty id string is left out of the parameters instead of being sent blank.
        if (!TextUtils.isEmpty(beatIds)) {
            params.put("beatIds", beatIds);
        }
        params.put("all", isAllSelected ? "1" : "0");
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<SparseIntArray>() {
            @Override
            protected SparseIntArray onParseData(JSONObject jsonObject) {
                if (null == jsonObject) {
                    return null;
                }
                // The response lists the cancelled beat ids. Each one goes into a SparseIntArray,
                // keyed and valued by the id, and also into a plain int array.
                JSONArray array = jsonObject.optJSONArray("beats");
                SparseIntArray cancelCollectBeatIds = new SparseIntArray();
                if (null != array) {
                    int length = array.length();
                    int[] ids = new int[length];
                    for (int i = 0; i < length; i++) {
                        int id = array.optInt(i);
                        cancelCollectBeatIds.put(id,id);
                        ids[i] = id;
                    }
                    // While a room instance exists, its collected-accompaniment data is updated
                    // with the same ids. This happens during parsing, before the success callback.
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (roomManager != null) {
                        roomManager.getMembersAndMicSequenceManager().updateCollectedAccompanies(ids);
                    }
                }
                return cancelCollectBeatIds;
            }

            @Override
            public void onRequestSuccess(SparseIntArray data) {
                // The shared collection manager drops the cancelled ids before the presenter is
                // told of the success.
                AccompanyCollectManager.ins().removeCollectedAccompanyIds(data);
                if (mCallback != null) {
                    mCallback.onCancelAccompanySuccess();
                }

            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                if (mCallback != null) {
                    mCallback.onCancelAccompanyFail();
                }
            }
        }).interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .param(params)
                .buildOwn().enqueue();

    }

    @Override
    public int provideServerTotalCount() {
        return mSeverTotal;
    }

    @Override
    public void saveServerTotalCount(int severTotal) {
        mSeverTotal = severTotal;
    }
}
