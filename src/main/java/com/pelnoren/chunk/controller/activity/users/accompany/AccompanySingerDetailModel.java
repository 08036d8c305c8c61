/*
 * Fetches one page of a singer's accompaniment tracks and reports it to a single registered
 * SingerCallback. requestAccompanyData builds an asynchronous GET with singerId and offset as
 * string parameters, no loading indicator and no toast, then enqueues it. Success and failure are
 * both forwarded to the callback set through setSingerCallback.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class AccompanySingerDetailModel extends AbsAccompanyBaseModel implements AccompanySingerDetailContract.IModel {
    /**
     * Set by the presenter before its first request; while null, responses are dropped.
     */
    private AccompanySingerDetailContract.IModel.SingerCallback singerCallback;

    @Override
    public void requestAccompanyData(Context context, int singerId, int offset) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<AccompanySearchResultEntity>() {
            @Override
            protected void onRequestSuccess(AccompanySearchResultEntity responseData) {
                if (singerCallback != null) {
                    // offset is the value captured when this request was built, so the result
                    // always carries the offset of its own request.
                    singerCallback.requestAccompanySuccess(offset, responseData);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (singerCallback != null) {
                    singerCallback.requestAccompanyFail(code, msg);
                }
            }

            @Override
            protected AccompanySearchResultEntity onParseData(JSONObject jsonObject) {
                // A null JSON object parses to null, so requestAccompanySuccess can receive a null
                // result, which the view treats as nothing to show.
                if (jsonObject == null) {
                    return null;
                }
                return new AccompanySearchResultEntity(jsonObject);
            }
        }).interfaceName("/v2/api/singer/beats").httpMethodEnum(HttpMethodEnum.GET).
                httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).
                param("singerId", String.valueOf(singerId)).
                param("offset", String.valueOf(offset)).
                isShowToast(false).
                buildOwn().enqueue();
    }

    @Override
    public void setSingerCallback(AccompanySingerDetailContract.IModel.SingerCallback singerCallback) {
        // Only one callback is kept; a later call replaces the earlier one.
        this.singerCallback = singerCallback;
    }
}
