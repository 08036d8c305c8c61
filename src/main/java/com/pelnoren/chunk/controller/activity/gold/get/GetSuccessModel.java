/*
 * Sends the request that applies a dress item on the server and reports the outcome to a single
 * IModelDataCallback. DressContract2.Utils maps the tab to the request type, the id key and the
 * API. On success, BaseUserConfig is updated before the callback runs.
 */
package com.pelnoren.chunk.controller.activity.gold.get;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressContract2;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuccessModel {
    private IModelDataCallback mIModelDataCallback;


    public void setIModelDataCallback(IModelDataCallback iModelDataCallback) {
        this.mIModelDataCallback = iModelDataCallback;
    }

    public interface IModelDataCallback {

        void onRequestUseSucceed(int tab);

        void onRequestUseFailed();
    }


    /**
     * Posts type, the tab's id key with the id, and source=obtain to the tab's use API as POST
     * with the default loading UI; the map holds 3 entries.
     */
    public void requestSetDress(FragmentActivity activity, int tab, int id) {
        HashMap<String, String> params = new HashMap<>(5);
        params.put("type", DressContract2.Utils.getRequestType(tab));
        params.put(DressContract2.Utils.getRequestIdKey(tab), Integer.toString(id));
        String api = DressContract2.Utils.getUseApi(tab);
        params.put("source", "obtain");
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.JsonCallback() {

            @Override
            protected void onRequestSuccess(JSONObject json) {
                // Tabs 3 and 4 store only the applied id; other tabs replace all using-dress info
                // from the applyingDecorations array, which optJSONArray returns as null when the
                // key is absent.
                if (tab == 3) {
                    BaseUserConfig.ins().updateUsingOnMicDecorationAnimationId(id);
                } else if (tab == 4) {
                    BaseUserConfig.ins().updateUsingInMicDecorationAnimationId(id);
                } else {
                    JSONArray jsonArray = json.optJSONArray("applyingDecorations");
                    BaseUserConfig.ins().updateAllUsingDressInfo(jsonArray);
                }
                // The callback is read when the response arrives, so the result goes to whichever
                // callback is set at that moment.
                IModelDataCallback callback = mIModelDataCallback;
                if (callback != null) {
                    callback.onRequestUseSucceed(tab);
                }

            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                IModelDataCallback callback = mIModelDataCallback;
                if (callback != null) {
                    callback.onRequestUseFailed();
                }
            }

        }).interfaceName(api).httpMethodEnum(HttpMethodEnum.POST).param(params).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue();
    }

}
