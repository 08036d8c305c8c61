/*
 * Issues the guess-game network requests through OwnRequest builders and hands the results to
 * caller-supplied listeners. Each method builds a callback, sets the endpoint path, HTTP method,
 * loading style and toast flag, then enqueues the request. For the two queries, onParseData turns
 * the response data into the value that onRequestSuccess receives. The class keeps no state of its
 * own, and every listener call is guarded against a null listener. Both stamina responses are
 * reduced the same way: free and purchased stamina are summed into one total, reported alongside
 * the gold count.
 */
package com.pelnoren.chunk.model.guess;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessData {

    public interface IGuessHomeListener{
        void onSuccess(GuessHomeEntity guessHomeEntity);

        void onFailed(int code, String msg);
    }

    /**
     * 猜歌首页请求
     *
     * @param listener 监听器
     */
    public void getGuessHomeInfo(Context context, final IGuessHomeListener listener){
        // The entity is built only for non-null data, but onRequestSuccess checks only the
        // listener, so it forwards whatever entity it receives; the stamina query below also
        // requires a non-null result.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GuessHomeEntity>() {

            @Override
            protected GuessHomeEntity onParseData(JSONObject data) {
                if(data == null){
                    return null;
                }
                return new GuessHomeEntity(data);
            }

            @Override
            protected void onRequestSuccess(GuessHomeEntity guessHomeEntity) {
                if(listener != null){
                    listener.onSuccess(guessHomeEntity);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(listener != null){
                    listener.onFailed(code, msg);
                }
            }

        }).interfaceName("/v3/api/guess/home").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Receives the summed stamina total, the gold count and the product list from
     * getGuessBuyHpInfo.
     */
    public interface IGuessGuessBuyHpListener{
        void onSuccess(long hpTotal, long goldNum, ArrayList<GuessHpProductsEntity> list);

        void onFailed(int code, String msg);
    }


    /**
     * 获取猜歌购买体力信息
     *
     * @param listener 监听器
     */
    public void getGuessBuyHpInfo(Context context, final IGuessGuessBuyHpListener listener){
        // The three-slot Pair carries the stamina total, the gold count and the product list, read
        // back as first, second and third in onRequestSuccess.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<VideoExaminer.Pair<Long, Long, ArrayList<GuessHpProductsEntity>>>() {

            @Override
            protected VideoExaminer.Pair<Long, Long, ArrayList<GuessHpProductsEntity>> onParseData(JSONObject data) {
                VideoExaminer.Pair<Long, Long, ArrayList<GuessHpProductsEntity>> result = null;
                if(data != null){
                    // Both stamina parts default to 0 when absent, so a response with hpFree 3 and
                    // no hpPurchased yields a total of 3; goldNum also falls back to 0 through
                    // optLong.
                    long hpFree = data.optLong("hpFree", 0);
                    long hpPurchased = data.optLong("hpPurchased", 0);
                    long goldNum = data.optLong("goldNum");
                    final JSONArray jsonArray = data.optJSONArray("list");

                    ArrayList<GuessHpProductsEntity> guessHpProductsEntities = new ArrayList<>();
                    if(jsonArray != null){
                        for(int i = 0; i < jsonArray.length(); i++){
                            GuessHpProductsEntity guessHpProductsEntity = new GuessHpProductsEntity();
                            // Only the first product starts selected, so a non-empty list has a
                            // default choice; setSelect can run before initSelf because initSelf
                            // never touches the select flag.
                            if(i == 0){
                                guessHpProductsEntity.setSelect(true);
                            }
                            // A non-object element gives a null object, which initSelf ignores, so
                            // that product is still added with zero ID, stamina and price.
                            guessHpProductsEntity.initSelf(jsonArray.optJSONObject(i));
                            guessHpProductsEntities.add(guessHpProductsEntity);
                        }
                    }
                    result = new VideoExaminer.Pair<>(hpFree + hpPurchased, goldNum, guessHpProductsEntities);
                }
                // Null only when data was null, in which case onRequestSuccess skips the listener.
                return result;
            }

            @Override
            protected void onRequestSuccess(VideoExaminer.Pair<Long, Long, ArrayList<GuessHpProductsEntity>> pair) {
                if(listener != null && pair != null){
                    listener.onSuccess(pair.first, pair.second, pair.third);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(listener != null){
                    listener.onFailed(code, msg);
                }
            }

        }).interfaceName("/v3/api/guess/hp/products").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).isShowToast(true).buildOwn().enqueue();
    }

    public interface IGuessBuyHpListener{
        void onSuccess(long hpTotal, long goldNum);

        void onFailed(int code, String msg);
    }

    /**
     * 购买体力值
     */
    public void onGuessBuyHp(Context context, GuessHpProductsEntity hpProductsEntity, final IGuessBuyHpListener listener){
        // Without a product or context the method returns at once, so the listener hears neither
        // success nor failure.
        if(hpProductsEntity == null || context == null){
            return;
        }
        // The raw response JSON is reduced the same way as the product query, summing free and
        // purchased stamina. The request sends the product's integer ID as a string productId
        // parameter.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject data) {
                long hpFree = data.optLong("hpFree", 0);
                long hpPurchased = data.optLong("hpPurchased", 0);
                long goldNum = data.optLong("goldNum");

                if(listener != null){
                    listener.onSuccess(hpFree + hpPurchased, goldNum);
                }

            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if(listener != null){
                    listener.onFailed(code, msg);
                }
            }
        }).interfaceName("/v3/api/guess/hp").httpMethodEnum(HttpMethodEnum.POST)
                .filterErrorCode(450003)
                .param("productId", String.valueOf(hpProductsEntity.getProductId()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).isShowToast(true).buildOwn().enqueue();
    }
}
