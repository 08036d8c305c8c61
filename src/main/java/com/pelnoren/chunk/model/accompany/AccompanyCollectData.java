/*
 * Wraps the server's collect endpoints for accompaniments: listing collected items, fetching the
 * set of collected ids, collecting and cancelling. Each method builds an OwnRequest, parses the
 * JSON in the callback's onParseData, and mirrors the result into shared state held by
 * AccompanyCollectManager and, when a room is open, by the room's member and mic-sequence manager.
 * Results reach callers through the listener interfaces declared at the end, and every listener
 * may be null. Collecting and cancelling also report the affected ids through DGDataManager.
 */
package com.pelnoren.chunk.model.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.model.accompany.collect.AccompanyCollectResponseEntity;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccompanyCollectData {

    /**
     * 请求收藏伴奏列表
     */
    public void requestCollectedAccompany(Context context, boolean hideLoading, final IRequestCollectedAccompanyListener listener) {
        // The loading indicator is suppressed when hideLoading is true, and toasts are turned on
        // for this request.
        new OwnRequest.OwnRequestBuilder(context,
                new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
                    @Override
                    protected void onRequestSuccess(List<AccompanyInfo> accompanyInfos) {
                        if (listener != null) {
                            listener.onSuccess(accompanyInfos);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int i, String s) {
                        if (listener != null) {
                            listener.onFail(i, s);
                        }
                    }

                    @Override
                    protected List<AccompanyInfo> onParseData(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return null;
                        }
                        return parseAccompanyInfo(jsonObject);
                    }
                })
                .interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(hideLoading ? HttpRequestLoadingEnum.HTTP_LOADING_NONE : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    /**
     * 请求收藏Id集
     */
    public void requestCollectedAccompanyIds(Context context, final IRequestCollectedAccompanyIdsListener listener) {
        // Once an earlier fetch has succeeded, the listener is told immediately and no request is
        // sent.
        if (AccompanyCollectManager.ins().isRequestCollectDataSuccess()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            // Failures reach no listener, so callers get no callback at all when this request
            // fails.
            @Override
            protected void onRequestFailed(int i, String s) {

            }

            @Override
            protected Object onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // Each id is stored as both key and value, so the SparseIntArray works as a set
                // and a duplicated id collapses into one entry; optInt yields 0 for a non-numeric
                // entry.
                final SparseIntArray collectedAccompanyIds = new SparseIntArray();
                final JSONArray beats = data.optJSONArray("beats");
                if (beats != null) {
                    int length = beats.length();
                    for (int i = 0; i < length; i++) {
                        int beatId = beats.optInt(i);
                        collectedAccompanyIds.put(beatId, beatId);
                    }
                }
                AccompanyCollectManager ins = AccompanyCollectManager.ins();
                // State changes here during parsing, before onRequestSuccess runs, so the success
                // flag is set whenever a non-null body arrives.
                ins.setRequestCollectDataSuccess();
                ins.setCollectedAccompanyIds(collectedAccompanyIds);
                return super.onParseData(data);
            }
        })
                .interfaceName("/api/collect/beats/ids")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(240019)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Shorthand that shows no loading indicator and sends no batch number.
     */
    public void requestCollectAccompany(Context context, int beatId, String sourceType, final IRequestCollectAccompanyListener listener) {
        requestCollectAccompany(context, HttpRequestLoadingEnum.HTTP_LOADING_NONE, beatId, sourceType, null, listener);
    }

    /**
     * Posts to the same path the list request reads with GET; beatId is always sent, while type
     * and batchNo are sent only when non-empty.
     */
    public void requestCollectAccompany(Context context, HttpRequestLoadingEnum loadingType, int beatId, String sourceType, String batchNo, final IRequestCollectAccompanyListener listener) {
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccompanyCollectResponseEntity>() {
            @Override
            protected void onRequestSuccess(AccompanyCollectResponseEntity entity) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                if (listener != null) {
                    listener.onFail(code, message);
                }
            }

            @Override
            protected AccompanyCollectResponseEntity onParseData(JSONObject jsonObject) {
                // The ids in the response, not the requested beatId, drive the local update: each
                // one is appended to the open room's list, if any, and added to the manager, then
                // all of them are reported as a collect event.
                AccompanyCollectResponseEntity entity = new AccompanyCollectResponseEntity(jsonObject);
                int[] ids = entity.getIds();
                if (ids != null && ids.length > 0) {
                    for (int id : ids) {
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        if (roomManager != null) {
                            roomManager.getMembersAndMicSequenceManager().appendCollectedAccompanyId(id);
                        }
                        AccompanyCollectManager.ins().addCollectedAccompanyId(id);
                    }
                    DGDataManager.ins().reportData("collect", ids);
                }
                return entity;
            }
        }).interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(loadingType);
        builder.param("beatId", Integer.toString(beatId));
        if (!TextUtils.isEmpty(sourceType)) {
            builder.param("type", sourceType);
        }
        if (!TextUtils.isEmpty(batchNo)) {
            builder.param("batchNo", batchNo);
        }
        builder.isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * The single-id form wraps the id in a one-element array.
     */
    public void cancelCollectedAccompany(Context context, int arrangeId, final IRequestCancelCollectListener listener) {
        cancelCollectedAccompany(context, new int[]{arrangeId}, listener);
    }

    public void cancelCollectedAccompany(Context mContext, int[] arrangeIds, final IRequestCancelCollectListener listener) {
        // A null context or a null or empty id array sends nothing and never calls the listener.
        if (mContext == null || arrangeIds == null || arrangeIds.length <= 0) {
            return;
        }
        final HashMap<String, String> param = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        int len = arrangeIds.length;
        // Ids are joined with commas and no spaces, so {3, 7, 12} becomes 3,7,12.
        for (int i = 0; i < len; i++) {
            sb.append(arrangeIds[i]);
            if (i < len - 1) {
                sb.append(",");
            }
        }
        final String beatIds = sb.toString();
        param.put("beatIds", beatIds);
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<SparseIntArray>() {

            @Override
            public void onRequestSuccess(SparseIntArray sparseIntArray) {
                // Removes the ids returned by the server, not the requested ones; when the body
                // was null, the null array is passed straight through.
                AccompanyCollectManager.ins().removeCollectedAccompanyIds(sparseIntArray);
                if (listener != null) {
                    listener.onSuccess();
                }
                // Reports the same comma-joined string that was sent.
                DGDataManager.ins().reportData(beatIds);
            }

            // Failures call nothing on the listener.
            @Override
            public void onRequestFailed(int i, String s) {
            }

            @Override
            protected SparseIntArray onParseData(JSONObject data) {
                if (data == null) {
                    return null;
                }
                // The response's beats array becomes the id set for removal and is also passed to
                // the room's updateCollectedAccompanies; when the array is missing, the set is
                // empty and the room is left untouched.
                JSONArray beats = data.optJSONArray("beats");
                SparseIntArray collectAccompanyIds = new SparseIntArray();
                if (beats != null) {
                    int len = beats.length();
                    int[] ids = new int[len];
                    for (int i = 0; i < len; i++) {
                        int beatId = beats.optInt(i);
                        collectAccompanyIds.put(beatId, beatId);
                        ids[i] = beatId;
                    }
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (roomManager != null) {
                        roomManager.getMembersAndMicSequenceManager().updateCollectedAccompanies(ids);
                    }
                }
                return collectAccompanyIds;
            }

        })
                .interfaceName("/api/collect/beats")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .param(param)
                .buildOwn()
                .enqueue();
    }

    /**
     * Builds one AccompanyInfo for each element of beats and tags it with source collect; a
     * missing or empty array yields an empty list, and a non-object element reaches the
     * AccompanyInfo constructor as null.
     */
    private List<AccompanyInfo> parseAccompanyInfo(JSONObject jsonObject) {
        List<AccompanyInfo> list = new ArrayList<>();
        JSONObject root = jsonObject;
        if (root == null) {
            return list;
        }
        JSONArray rootArray = root.optJSONArray("beats");
        if (rootArray != null && rootArray.length() > 0) {
            for (int index = 0; index < rootArray.length(); index++) {
                JSONObject object = rootArray.optJSONObject(index);
                AccompanyInfo accompanyInfo = new AccompanyInfo(object);
                accompanyInfo.setSource("collect");
                list.add(accompanyInfo);
            }
        }
        return list;
    }


    /*************CALLBACK********************/

    public interface IRequestCollectedAccompanyListener {
        void onSuccess(List<AccompanyInfo> list);

        void onFail(int code, String message);
    }

    /**
     * There is no failure method; requestCollectedAccompanyIds only ever calls onSuccess.
     */
    public interface IRequestCollectedAccompanyIdsListener {
        void onSuccess();
    }

    public interface IRequestCollectAccompanyListener {
        void onSuccess();

        void onFail(int code, String message);
    }

    /**
     * There is no failure method; a failed cancel request calls nothing here.
     */
    public interface IRequestCancelCollectListener {
        void onSuccess();
    }

}
