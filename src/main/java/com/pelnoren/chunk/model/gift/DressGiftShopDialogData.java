/*
 * Wraps two requests to the same dress purchase endpoint: a GET that loads a gift package for a
 * product id and a POST that buys it. Each method builds an OwnRequest, turns the JSON into a
 * result in the parse hook and routes the outcome to one of two callback interfaces. Code 450051
 * is passed to filterErrorCode on both calls, and the GET reports it through its own shelf-failure
 * callback. The POST also filters 450003 and answers it with a recharge dialog instead of calling
 * its failure callback. Neither method keeps state between calls.
 */
package com.pelnoren.chunk.model.gift;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.dress.DressGiftShopDialogEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import org.json.JSONObject;

public class DressGiftShopDialogData {

    /**
     * The callback may be null, in which case every outcome is silently dropped.
     */
    public void requestGiftPackageData(FragmentActivity activity, DressGiftShopDialogDataCallback dressGiftShopDialogDataCallback, int productId) {
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<DressGiftShopDialogEntity>() {
            @Override
            protected void onRequestSuccess(DressGiftShopDialogEntity data) {
                if (null != dressGiftShopDialogDataCallback) {
                    dressGiftShopDialogDataCallback.onReceivedGiftPackageSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if (null != dressGiftShopDialogDataCallback) {
                    // 450051 gets its own callback so the caller can tell it apart from other
                    // failures; every other code goes to the generic failure callback.
                    if (code == 450051) {
                        dressGiftShopDialogDataCallback.onReceivedGiftPackageShelfFailed();
                    } else {
                        dressGiftShopDialogDataCallback.onReceivedGiftPackageFailed();
                    }
                }
            }

            @Override
            protected DressGiftShopDialogEntity onParseData(JSONObject jsonObject) {
                // Yields null when the response has no JSON body, and that null is then handed on
                // to the success callback unchanged.
                DressGiftShopDialogEntity data = null;
                if (null != jsonObject) {
                    data = new DressGiftShopDialogEntity();
                    data.initSelf(jsonObject);
                }
                return data;
            }
        }).interfaceName("/api/custom/purchase/dress")
                .httpMethodEnum(HttpMethodEnum.GET)
                .filterErrorCode(450051)
                .param("productId", String.valueOf(productId))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .buildOwn()
                .enqueue();
    }

    /**
     * Unlike the GET, this returns at once on a null activity, because the failure handler below
     * dereferences it to read a string and show a dialog.
     */
    public void requestGiftPackageBuy(FragmentActivity activity, DressGiftShopDialogBuyCallback dressGiftShopDialogBuyCallback, int productId) {
        if (activity == null) return;
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<Integer>() {
            @Override
            protected void onRequestSuccess(Integer data) {
                // A null balance, which comes from a response with no JSON body, means success is
                // not reported at all.
                if (null != dressGiftShopDialogBuyCallback && null != data) {
                    dressGiftShopDialogBuyCallback.onReceivedGiftPackageSuccess(data);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                // For 450003 the buy callback is not called, so a caller waiting on it hears
                // neither success nor failure; the user gets a recharge prompt instead, shown only
                // while the activity is not finishing.
                if (code == 450003) {
                    if (!activity.isFinishing()) {
                        DialogHint.make(DialogConfig.Type.Cancelable, activity, activity.getString(R.string.gift_box_need_recharge), R.string.common_recharge, () -> {
                            try {
                                Activity top = ActivityStack.getTop();
                                // The recharge action opens the account screen on whichever
                                // activity is on top when tapped, which may not be the one that
                                // showed the dialog; any exception here is swallowed.
                                if (top != null && !top.isFinishing()) {
                                    UserAccountActivity.open(top, 1, null);
                                }
                            } catch (Exception e) {
                            }
                        }, R.string.cancel, null).show();
                    }
                } else {
                    if (null != dressGiftShopDialogBuyCallback) {
                        dressGiftShopDialogBuyCallback.onReceivedGiftPackageFailed();
                    }
                }
            }


            @Override
            protected Integer onParseData(JSONObject jsonObject) {
                Integer balance = null;
                if (null != jsonObject) {
                    // optInt gives 0 when goldNum is absent, so a body without it reports a
                    // balance of 0 rather than null.
                    balance = jsonObject.optInt("goldNum");
                }
                return balance;
            }
        }).interfaceName("/api/custom/purchase/dress")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("productId", String.valueOf(productId))
                .filterErrorCode(450051, 450003)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .buildOwn()
                .enqueue();
    }

    public interface DressGiftShopDialogDataCallback {
        void onReceivedGiftPackageSuccess(DressGiftShopDialogEntity data);

        void onReceivedGiftPackageShelfFailed();

        void onReceivedGiftPackageFailed();
    }

    public interface DressGiftShopDialogBuyCallback {
        void onReceivedGiftPackageSuccess(int balance);

        void onReceivedGiftPackageFailed();
    }
}
