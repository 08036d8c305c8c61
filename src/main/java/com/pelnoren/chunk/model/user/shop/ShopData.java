/*
 * Fetches the purchasable product list with a GET to "/api/product/kds" and passes it to a
 * listener given at construction. getOnlineProductList builds an OwnRequest; its callback first
 * turns the response into ShopKDInfo objects in onParseData, then sends them to onSuccess, or
 * calls onError when the request fails. A null listener is allowed, and the result is then
 * dropped.
 */
package com.pelnoren.chunk.model.user.shop;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopData {
    public interface IShopDataListener {
        void onSuccess(List<ShopKDInfo> info);

        void onError();
    }

    private final IShopDataListener onKMoneyListener;
    private final Context mContext;

    public ShopData(Context mContext, IShopDataListener onKMoneyListener) {
        this.mContext = mContext;
        this.onKMoneyListener = onKMoneyListener;
    }

    public void getOnlineProductList() {
        new OwnRequest.OwnRequestBuilder<List<ShopKDInfo>>(mContext, new OwnRequest.OwnRequestCallback<List<ShopKDInfo>>() {
            @Override
            protected void onRequestSuccess(@NonNull List<ShopKDInfo> info) {
                if (onKMoneyListener != null) {
                    onKMoneyListener.onSuccess(info);
                }
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                if (onKMoneyListener != null) {
                    onKMoneyListener.onError();
                }
            }

            @Override
            protected List<ShopKDInfo> onParseData(JSONObject jsonObject) {
                // Stays null when the response or its "list" array is missing. A present but empty
                // array gives an empty list instead.
                List<ShopKDInfo> returnValue = null;
                if (jsonObject != null) {
                    JSONArray list = jsonObject.optJSONArray("list");
                    if (list != null) {
                        returnValue = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array. For example, 3 entries with one number among
                            // them give 2 products.
                            if (json != null) {
                                ShopKDInfo shopKDInfo = new ShopKDInfo(json);
                                returnValue.add(shopKDInfo);
                            }
                        }
                    }
                }
                return returnValue;
            }
        }).interfaceName("/api/product/kds")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue();

    }
}
