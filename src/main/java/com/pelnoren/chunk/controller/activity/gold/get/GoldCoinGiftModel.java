/*
 * Fetches the details of one decoration with a GET request to /api/decoration/info, passing the
 * decoration id and award type. It turns the JSON reply into a BaseInfo, a DressEffectInfo and two
 * counts, or it passes on the error code and message. Results go to the single callback registered
 * with setIModelDataCallback. If none is registered when the reply arrives, the result is dropped.
 */
package com.pelnoren.chunk.controller.activity.gold.get;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo;
import com.pelnoren.chunk.model.user.dress.BaseInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GoldCoinGiftModel  {

    private IModelDataCallback mIModelDataCallback;

    public void setIModelDataCallback(IModelDataCallback iModelDataCallback) {
        this.mIModelDataCallback = iModelDataCallback;
    }

    public interface IModelDataCallback{
        void requestGetFirstTimeSuccess(BaseInfo baseInfo, DressEffectInfo dressEffectInfo, int kdNum, int exchangeKdNum);
        void requestGetFailed(int errorCode, String msg);
    }

    public void requestGet(Context context, int decorationId, String awardType){
        new OwnRequest.OwnRequestBuilder(context,new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject json) {
                JSONObject decoration = json.optJSONObject("decoration");
                JSONObject dressEffect = json.optJSONObject("dressEffect");
                // optInt gives 0 for missing or non-numeric keys, so absent counts reach the
                // callback as 0.
                int kdNum =  json.optInt("kdNum");
                int exchangeKdNum =  json.optInt("exchangeKdNum");
                // Copied to a local variable so the null check and the call use the same
                // reference, even if the field is replaced meanwhile.
                IModelDataCallback iModelDataCallback = mIModelDataCallback;
                if(iModelDataCallback != null){
                    // Both wrapper objects are always created, even when "decoration" or
                    // "dressEffect" is absent and optJSONObject returns null. The callback
                    // therefore never receives null info objects from this path.
                    iModelDataCallback.requestGetFirstTimeSuccess(new BaseInfo(decoration),new DressEffectInfo(dressEffect),kdNum,exchangeKdNum);
                }
            }

            @Override
            protected void onRequestFailed(int returnCode, String returnMsg) {
                IModelDataCallback iModelDataCallback = mIModelDataCallback;
                if(iModelDataCallback != null){
                    iModelDataCallback.requestGetFailed(returnCode, returnMsg);
                }
            }
        }).interfaceName("/api/decoration/info").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("id",String.valueOf(decorationId))
                .param("type",awardType)
                .isShowToast(true)
                .buildOwn().enqueue();
    }
}
