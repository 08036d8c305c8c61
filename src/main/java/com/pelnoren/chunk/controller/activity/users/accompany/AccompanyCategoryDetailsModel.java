/*
 * Fetches one page of a category's accompaniment tracks and hands it to a registered callback.
 * requestAccompanyData builds a GET request carrying the category id and offset, parses the JSON
 * reply into a CategoryDetailInfo tagged with that id, and enqueues it. Success and failure are
 * relayed to the callback stored by setCategoryCallback, and are dropped if none is set when the
 * reply arrives.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.accompany.base.AbsAccompanyBaseModel;
import com.pelnoren.chunk.model.accompany.CategoryDetailInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class AccompanyCategoryDetailsModel extends AbsAccompanyBaseModel
        implements AccompanyCategoryDetailsContract.IModel {
    /**
     * Null until setCategoryCallback runs, and read only when a reply comes back.
     */
    private AccompanyCategoryDetailsContract.IModel.CategoryCallback callback;

    @Override
    public void requestAccompanyData(Context context, final String categoryId, final int offset) {
        OwnRequest.OwnRequestBuilder ownRequestBuilder = new OwnRequest.OwnRequestBuilder(
                context, new OwnRequest.OwnRequestCallback<CategoryDetailInfo>() {
            @Override
            public void onRequestSuccess(CategoryDetailInfo info) {
                // The offset captured from the call is passed back so the receiver can tell the
                // first page (0) from a later one.
                if (callback != null) { callback.requestAccompanySuccess(offset, info); }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                if (callback != null) { callback.requestAccompanyFail(errorCode, errorMsg); }
            }

            @Override
            protected CategoryDetailInfo onParseData(JSONObject response) {
                if (response == null) { return null; }
                // Passes categoryId along so the parsed info carries the category it came from.
                return new CategoryDetailInfo(response, categoryId);
            }
        });
        ownRequestBuilder.interfaceName("/api/accompany/category/beats")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE);
        ownRequestBuilder.param("categoryId", categoryId);
        ownRequestBuilder.param("offset", String.valueOf(offset));
        ownRequestBuilder.isShowToast(true)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void setCategoryCallback(AccompanyCategoryDetailsContract.IModel.CategoryCallback callback) {
        this.callback = callback;
    }

}
