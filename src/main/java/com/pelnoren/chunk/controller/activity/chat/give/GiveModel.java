/*
 * Posts a give request (receiver, product, message text and duration) and reports the parsed coin
 * and pack values, or the failure code and message, to one registered callback.
 */
package com.pelnoren.chunk.controller.activity.chat.give;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GiveModel {


    /**
     * On success, the three ints are goldNum, pack.packId and pack.consumedGold from the response,
     * each defaulting to 0 when absent.
     */
    public interface IModelDataCallback {
        public void requestGiveSuccess(int goldNum, int packProductId, int consumedGold);

        public void requestGiveFailed(int code, String msg);
    }

    /**
     * A single listener; a later setModelDataCallback replaces it, and when it is null the results
     * are dropped.
     */
    private IModelDataCallback dataCallback;

    public void setModelDataCallback(IModelDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Sends a POST to /api/gold/shop/give with no loading indicator, passing codes 600053 and
     * 450003 to filterErrorCode. Every parameter is sent as a string.
     */
    public void requestGive(FragmentActivity activity, int receiveUserId, int productId, String content, int duration) {
        new OwnRequest.OwnRequestBuilder<VideoExaminer.Pair<Integer, Integer, Integer>>(activity, new OwnRequest.OwnRequestCallback<VideoExaminer.Pair<Integer, Integer, Integer>>() {
            @Override
            protected void onRequestSuccess(VideoExaminer.Pair<Integer, Integer, Integer> content) {
                if (dataCallback != null) {
                    dataCallback.requestGiveSuccess(content.first, content.second, content.third);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (dataCallback != null) {
                    dataCallback.requestGiveFailed(errorCode, errorMsg);
                }
            }

            @Override
            protected VideoExaminer.Pair<Integer, Integer, Integer> onParseData(@Nullable JSONObject jsonObject) {
                // A null response body yields a null result.
                VideoExaminer.Pair<Integer, Integer, Integer> result = null;
                if (jsonObject != null) {
                    // optInt returns 0 for missing keys. For example, {"goldNum":120} with no
                    // "pack" object parses to (120, 0, 0).
                    int goldNum = jsonObject.optInt("goldNum");
                    JSONObject packJSONObject = jsonObject.optJSONObject("pack");
                    int packProductId = 0;
                    int consumedGold = 0;
                    if (packJSONObject != null) {
                        packProductId = packJSONObject.optInt("packId");
                        consumedGold = packJSONObject.optInt("consumedGold");
                    }
                    result = new VideoExaminer.Pair<>(goldNum, packProductId, consumedGold);
                }
                return result;
            }
        }).interfaceName("/api/gold/shop/give")
                .httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(600053, 450003)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("receiveUserId", String.valueOf(receiveUserId))
                .param("productId", String.valueOf(productId))
                .param("content", content)
                .param("duration", String.valueOf(duration))
                .buildOwn()
                .enqueue();
    }
}
