/*
 * Fetches two paged room record lists with HTTP GET, one from the bombs endpoint and one from the
 * treasures endpoint, and passes the parsed results to one registered callback. Each request
 * method builds a query map from the room id, an optional offset time and an optional filter id.
 * Its parse step turns the JSON data into a list of info objects plus a text string. The outcome
 * is then reported as success, no-permission or failure, with the caller's offset passed back so
 * the receiver can tell a first page from a later one. Each list's page size is written to a field
 * by the parse step and read by the success step.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopBeansAndTreasureChestModel implements PopBeansAndTreasureChestContract.IModel {

    /**
     * Page size for the bombs list, reported with each bombs success; each parsed bombs response
     * overwrites it, and it falls back to 10 when the response has no pageSize.
     */
    private int kdPageSize;

    /**
     * Page size for the treasures list; updated by treasures responses the same way as the bombs
     * page size.
     */
    private int boxPageSize;

    private final int defaultPageSize = 10;

    public PopBeansAndTreasureChestModel() {
        this.kdPageSize = defaultPageSize;
        this.boxPageSize = defaultPageSize;
    }

    /**
     * Single receiver for every outcome; each use is null-checked, so while it is unset, results
     * are dropped without error.
     */
    private IModelCallback mCallback;

    @Override
    public void setCallback(IModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestPopBeansRecord(Context context, int roomId, final long offset, PopChooseTypeWindow.PopChooseTypeEntity entity) {
        // A room id of 0 (also the presenter's value when the intent has no room id) is reported
        // as a failure straight away, and no request is sent.
        if (roomId == 0) {
            if (mCallback != null) {
                mCallback.onReceivedPopBeansRecordFailed(offset);
            }
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        // An offset of 0 means first page, so offsetTime is left out; any other value is sent as
        // its decimal text, e.g. 12345 becomes "12345".
        if (offset != 0) {
            param.put("offsetTime", String.valueOf(offset));
        }
        param.put("roomId", String.valueOf(roomId));
        // The filter is sent only when the entity exists and has a non-empty id; a null entity or
        // empty id asks for the unfiltered list.
        if (entity != null && !TextUtils.isEmpty(entity.getId())) {
            param.put("multiple", entity.getId());
        }

        // The final offset is captured in the anonymous callback and passed back unchanged, which
        // is how the receiver chooses between replace and append.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<ArrayList<RecordBombInfo>, String>>() {
            @Override
            protected void onRequestSuccess(Pair<ArrayList<RecordBombInfo>, String> parseObject) {
                if (mCallback != null) {
                    mCallback.onReceivedPopBeansRecordSuccess(parseObject.first, parseObject.second, offset, kdPageSize);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mCallback != null) {
                    // Code 100007 goes to the no-permission callback; every other failure code
                    // goes to the generic failure callback.
                    if (code == 100007) {
                        mCallback.onReceivedPopBeansRecordNoPermission(offset);
                    } else {
                        mCallback.onReceivedPopBeansRecordFailed(offset);
                    }
                }
            }

            @Override
            protected Pair<ArrayList<RecordBombInfo>, String> onParseData(JSONObject dataJsonObject) {
                // When there is no data object, null is returned instead of an empty pair.
                Pair<ArrayList<RecordBombInfo>, String> result = null;
                if (dataJsonObject != null) {
                    JSONArray jsBombs = dataJsonObject.optJSONArray("bombs");
                    String text = dataJsonObject.optString("text");

                    // Writing the field here means the page size read at success comes from the
                    // response, not from the constructor default.
                    kdPageSize = dataJsonObject.optInt("pageSize", defaultPageSize);

                    ArrayList<RecordBombInfo> rbs = new ArrayList<>();
                    if (jsBombs != null) {
                        JSONObject jsMember;
                        // Each array element becomes one RecordBombInfo, in the order the server
                        // sent them.
                        for (int i = 0; i < jsBombs.length(); i++) {
                            jsMember = jsBombs.optJSONObject(i);
                            rbs.add(new RecordBombInfo(jsMember));
                        }
                    }
                    result = new Pair<>(rbs, text);
                }
                return result;
            }
        }).interfaceName("/v2/api/room/record/bombs")
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestPopTreasureChestRecord(Context context, int roomId, final long offset, final PopChooseTypeWindow.PopChooseTypeEntity typeEntity) {
        // Mirrors the bombs request, but failures also carry the type entity so the receiver knows
        // which filter failed.
        if (roomId == 0) {
            if (mCallback != null) {
                mCallback.onReceivedPopTreasureChestFailed(offset, typeEntity);
            }
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", String.valueOf(roomId));
        if (offset != 0) {
            param.put("offsetTime", String.valueOf(offset));
        }
        if (typeEntity != null && !TextUtils.isEmpty(typeEntity.getId())) {
            param.put("treasureType", typeEntity.getId());
        }
        // roomType is always "room" for this request.
        param.put("roomType", "room");

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Pair<ArrayList<RecordTreasureInfo>, String>>() {
            @Override
            protected void onRequestSuccess(Pair<ArrayList<RecordTreasureInfo>, String> parseObject) {
                if (mCallback != null) {
                    mCallback.onReceivedPopTreasureChestSuccess(parseObject.first, parseObject.second, offset, boxPageSize, typeEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (mCallback != null) {
                    if (code == 100007) {
                        // Unlike the failure path, the no-permission path passes only the offset
                        // and not the type entity.
                        mCallback.onReceivedPopTreasureChestNoPermission(offset);
                    } else {
                        mCallback.onReceivedPopTreasureChestFailed(offset, typeEntity);
                    }
                }
            }

            @Override
            protected Pair<ArrayList<RecordTreasureInfo>, String> onParseData(JSONObject dataJsonObject) {
                Pair<ArrayList<RecordTreasureInfo>, String> result = null;
                if (dataJsonObject != null) {
                    JSONArray jsBoxs = dataJsonObject.optJSONArray("treasures");
                    String text = dataJsonObject.optString("text");

                    // Same side effect as the bombs parse: the treasures page size follows the
                    // latest parsed response.
                    boxPageSize = dataJsonObject.optInt("pageSize", defaultPageSize);

                    ArrayList<RecordTreasureInfo> rbs = new ArrayList<>();
                    if (jsBoxs != null) {
                        JSONObject jsMember;
                        for (int i = 0; i < jsBoxs.length(); i++) {
                            jsMember = jsBoxs.optJSONObject(i);
                            rbs.add(new RecordTreasureInfo(jsMember));
                        }
                    }
                    result = new Pair<>(rbs, text);
                }
                return result;
            }
        }).interfaceName("/v2/api/room/record/treasures")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(true)
                .buildOwn()
                .enqueue();
    }
}
