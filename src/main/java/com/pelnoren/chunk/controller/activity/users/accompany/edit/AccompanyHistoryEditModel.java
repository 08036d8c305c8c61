/*
 * Supplies the accompaniment-history edit screen with its rows and carries out deletions. The
 * first page comes straight from RecordController's stored history, with every row's check flag
 * cleared. Later pages are fetched over HTTP by offset, parsed from the "beats" array, appended to
 * RecordController and passed on. A deletion asks the server first and removes the rows from
 * RecordController only once the server succeeds. Every result reaches the caller through the one
 * IModelCallback given to setCallback, so it must be set before any request or that result is not
 * delivered.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.edit;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccompanyHistoryEditModel implements AccompanyHistoryEditContract.IModel {
    private IModelCallback mCallback;

    AccompanyHistoryEditModel() {
    }

    @Override
    public void setCallback(IModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestAccompanyEditData(int accompanyPageType) {
        List<AccompanyInfo> list = RecordController.getInstance().queryHistoryAccompanyById(accompanyPageType, false);
        IModelCallback callback = this.mCallback;
        if (callback != null) {
            // A null list is passed to the callback unchanged. Each non-null row in a returned
            // list is unchecked so the screen opens with nothing selected.
            if (list != null) {
                for (AccompanyInfo info : list) {
                    if (info != null) {
                        info.isChecked = false;
                    }
                }
            }
            callback.requestAccompanyEditDataSuccess(list);
        }
    }

    @Override
    public void requestMoreAccompanyEditData(Context context,final int pageId, final int offset, final boolean isAllSelected) {
        // This is read when the request is made, so a callback set after this call never hears
        // about this response.
        final IModelCallback callback = this.mCallback;
        HashMap<String, String> param = new HashMap<>();
        param.put("offset", String.valueOf(offset));
        // The history page id uses the history endpoint, and every other pageId uses the sung
        // endpoint.
        new OwnRequest.OwnRequestBuilder<List<AccompanyInfo>>(context, new OwnRequest.OwnRequestCallback<List<AccompanyInfo>>() {
            @Override
            public void onRequestSuccess(List<AccompanyInfo> data) {
                // The parsed page is appended to the stored history for pageId. The list passed on
                // is whatever appendHistoryAccompany returns, not the raw page.
                List<AccompanyInfo> list = RecordController.getInstance().appendHistoryAccompany(pageId, data);
                if (callback != null) {
                    callback.requestMoreAccompanyEditDataSuccess(pageId, list, offset);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String failDesc) {
                if (callback != null) {
                    callback.requestMoreAccompanyEditDataFail(pageId, offset, errorCode, failDesc);
                }
            }

            @Override
            protected List<AccompanyInfo> onParseData(JSONObject data) {
                // If "beats" is missing or empty, this gives an empty list, never null. Null array
                // entries are skipped.
                List<AccompanyInfo> list = new ArrayList<>();
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("beats");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                AccompanyInfo info = new AccompanyInfo(jsonObject);
                                // Rows loaded while select-all is on arrive already checked, so
                                // they match the rows shown before them.
                                info.isChecked = isAllSelected;
                                list.add(info);
                            }

                        }
                    }
                }
                return list;
            }
        }).interfaceName(pageId == AccompanyConfig.AccompanyHistoryMode.ACCOMPANY_HISTORY.id ? "/api/user/beats/history" : "/api/user/beats/sung")
                .httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param).buildOwn().enqueue();
    }

    @Override
    public void deleteAccompany(Context context, final boolean isAllSelect, final List<AccompanyInfo> delList,
                                final int pageId, String beatsStr) {
        // With isAllSelect true, no ids are sent and delList is not read here; only all=1 goes
        // out. Otherwise, rows with ids 5, 8 and 9 give beatIds "5,8,9" and all=0.
        HashMap<String, String> param = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        if (!isAllSelect) {
            int siz = delList.size();
            for (int i = 0; i < siz; i++) {
                builder.append(delList.get(i).getBeatId());
                if (i < siz - 1) {
                    builder.append(",");
                }
            }
        }
        String idStr = builder.toString();
        // An empty selection leaves beatIds out of the request entirely.
        if (!TextUtils.isEmpty(idStr)) {
            param.put("beatIds", idStr);
        }
        param.put("all", isAllSelect ? "1" : "0");
        param.put("type", beatsStr);
        new OwnRequest.OwnRequestBuilder<>(context, new OwnRequest.SimpleCallback() {
            @Override
            public void onRequestSuccess(Object data) {
                // Local records change only after the server has confirmed. The controller gets a
                // copy, which is independent of the presenter's deleteAccompanyList that deleteEnd
                // clears later.
                RecordController.getInstance().delHistoryAccompany(isAllSelect, new ArrayList<>(delList), pageId);
                // This is read when the response arrives, unlike the load-more path, which
                // captures the callback at request time.
                IModelCallback callback = AccompanyHistoryEditModel.this.mCallback;
                if (callback != null) {
                    callback.onDeleteAccompanySuccess();
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String failDesc) {
                IModelCallback callback = AccompanyHistoryEditModel.this.mCallback;
                if (callback != null) {
                    callback.onDeleteAccompanyFail();
                }
            }
        }).interfaceName("/api/user/beats")
                .httpMethodEnum(HttpMethodEnum.DELETE).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param).isShowToast(true).buildOwn().enqueue();
    }
}
