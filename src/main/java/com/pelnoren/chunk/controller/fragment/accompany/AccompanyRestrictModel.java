/*
 * Fetches a room's sing-restriction data over HTTP and hands the result or the failure to the
 * callback given through setCallback. The callback has to be set before requestRestrictData is
 * called, or the results are dropped.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.accompany.AccompanyRestrictEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class AccompanyRestrictModel implements AccompanyRestrictContract.IModel {

    private IModelCallback mCallback;

    /**
     * Package-private, so only code in this package, such as the fragment's provideModel, can
     * create it.
     */
    AccompanyRestrictModel() {
    }

    @Override
    public void setCallback(IModelCallback iModelCallback) {
        mCallback = iModelCallback;
    }

    @Override
    public void requestRestrictData(Context context, String roomId, int restrictType) {
        // An empty roomId returns early without any request. In that case neither the success
        // callback nor the failure callback fires.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccompanyRestrictEntity>() {
            @Override
            protected AccompanyRestrictEntity onParseData(JSONObject data) {
                // Missing data gives a null result instead of an entity.
                if (data == null) {
                    return null;
                }
                return new AccompanyRestrictEntity(data);
            }

            @Override
            public void onRequestSuccess(AccompanyRestrictEntity entity) {
                if (mCallback != null) {
                    mCallback.onRequestRestrictDataSuccess(entity);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                if (mCallback != null) {
                    mCallback.onRequestRestrictDataFail(errorCode, message);
                }
            }
        }).interfaceName("/api/room/restrict").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param("roomId", roomId)
                .param("selectRestrictType", String.valueOf(restrictType))
                .buildOwn().enqueue();
    }
}
