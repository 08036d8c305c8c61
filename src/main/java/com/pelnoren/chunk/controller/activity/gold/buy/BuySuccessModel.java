/*
 * Sends the request that puts a bought dress item into use and reports the result to one
 * registered callback. requestSetDress takes the request type name, the id parameter key and the
 * endpoint for the tab index from DressContract2.Utils. It posts them with source "buy" and
 * updates BaseUserConfig while parsing the response body. It then reports success with the tab
 * index, or failure.
 */
package com.pelnoren.chunk.controller.activity.gold.buy;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuySuccessModel {
    /**
     * Results are dropped unless a callback was set before the request finishes, since every
     * report checks for null.
     */
    private IModelDataCallback mIModelDataCallback;

    public void setIModelDataCallback(IModelDataCallback IModelDataCallback) {
        mIModelDataCallback = IModelDataCallback;
    }

    /**
     * type is the tab index from convertOlbTabs, and dressId is a decoration id or, for tabs 3 and
     * 4, an effect id; the same id goes into the request and into BaseUserConfig.
     */
    public void requestSetDress(FragmentActivity activity, final int type, final int dressId) {
        String requestTypeName = DressContract2.Utils.getRequestType(type);
        String reqParamName = DressContract2.Utils.getRequestIdKey(type);
        String reqUrl = DressContract2.Utils.getUseApi(type);
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<Integer>() {

            @Override
            protected Integer onParseData(JSONObject body) {
                Integer olbType = null;
                if (body != null) {
                    olbType = type;
                    // Tab 3 is the on-mic animation, tab 4 the in-mic animation
                    if (type == 3) {
                        BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(dressId);
                    } else if (type == 4) {
                        BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(dressId);
                    }else {
                        // Tabs other than the mic animations refresh the whole list of dress items
                        // in use from the response, not only the one just set.
                        JSONArray dressArray = body.optJSONArray("applyingDecorations");
                        BaseUserConfig.ins().updateAllUsingDressInfo(dressArray);
                    }
                }
                return olbType;
            }

            @Override
            protected void onRequestSuccess(Integer data) {
                if (mIModelDataCallback != null) {
                    // A null data cannot be unboxed, so it is reported as a failed use.
                    if (data == null) {
                        mIModelDataCallback.onRequestUseFailed();
                    } else {
                        mIModelDataCallback.onRequestUseSucceed(data);
                    }
                }
            }

            @Override
            protected void onRequestFailed(int errorType, String message) {
                if (mIModelDataCallback != null) {
                    mIModelDataCallback.onRequestUseFailed();
                }
            }
        }).interfaceName(reqUrl).httpMethodEnum(HttpMethodEnum.POST).param("type", requestTypeName).param(reqParamName, Integer.toString(dressId)).param("source", "buy").httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();

    }

    /**
     * The success callback gets back the tab index that was requested, so the receiver can tell
     * which kind of dress was set.
     */
    public interface IModelDataCallback {
        void onRequestUseSucceed(int type);

        void onRequestUseFailed();
    }
}
