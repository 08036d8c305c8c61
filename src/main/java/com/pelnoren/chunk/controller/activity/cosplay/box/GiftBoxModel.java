/*
 * Sends the gift box network requests through the OwnRequest builder and hands each result to
 * whoever registered for it. List, draw and skip results go to the single IModelCallback stored by
 * setCallback. Item-list results instead go to a listener passed with each call, together with the
 * offset that call asked for. For the list and draw requests, the parse step also stores the
 * returned gold balance in BaseUserConfig. The shared coin count is therefore current by the time
 * the presenter checks it. Results are dropped without notice when no receiver is set.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box;

import android.content.Context;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxDetailInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxListInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxLotteryInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class GiftBoxModel implements GiftBoxContract.IModel {

    /**
     * Set by the presenter when its view is created; each response reads it afresh, so a null
     * callback just discards the result.
     */
    private IModelCallback mCallback;

    @Override
    public void setCallback(IModelCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void requestGiftBoxList(Context context) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GiftBoxListInfo>() {
            @Override
            protected void onRequestSuccess(GiftBoxListInfo result) {
                // Copies the field to a local, so the null check and the call both see the same
                // reference.
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxListSucceed(result);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxListFailed( code, msg);
                }
            }

            @Override
            protected GiftBoxListInfo onParseData(JSONObject data) {
                GiftBoxListInfo listInfo = null;
                if ( data != null) {
                    listInfo = new GiftBoxListInfo(data);
                }

                if ( listInfo != null) {
                    BaseUserConfig.ins().setGoldCoinNum( listInfo.getGoldNum());
                }

                return listInfo;
            }
        }).interfaceName("/api/dress/v2/boxes")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    @Override
    public void requestGiftBoxLottery( final Context context, final int boxId, final int times, int isFree) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GiftBoxLotteryInfo>() {
            @Override
            protected void onRequestSuccess(GiftBoxLotteryInfo result) {
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxLotterySucceed( times, boxId, result);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxLotteryFailed(code, msg);
                }
            }

            @Override
            protected GiftBoxLotteryInfo onParseData(JSONObject data) {
                GiftBoxLotteryInfo lotteryInfo = null;
                if ( data != null) {
                    lotteryInfo = new GiftBoxLotteryInfo(data);
                }

                if ( lotteryInfo != null) {
                    // Stores the balance left after the draw, so the presenter's next price check
                    // uses it.
                    BaseUserConfig.ins().setGoldCoinNum( lotteryInfo.getGoldNum());
                }

                return lotteryInfo;
            }
        }).interfaceName("/api/dress/v2/box/lottery")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .param("boxId", String.valueOf(boxId))
                .param("times", String.valueOf(times))
                .param("isFree", String.valueOf(isFree))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    //获取礼盒内的物品列表
    public void requestGiftBoxDetail( final Context context, int boxId, final int offset, final  IGiftPerViewListener listener) {
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<GiftBoxDetailInfo>() {
            @Override
            protected void onRequestSuccess(GiftBoxDetailInfo result) {
                if ( listener != null) {
                    listener.onRequestGiftBoxDetailSucceed( result, offset);
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                if ( listener != null) {
                    listener.onRequestGiftBoxDetailFailed(offset, code, msg);
                }
            }

            @Override
            protected GiftBoxDetailInfo onParseData(JSONObject data) {
                if ( data == null) {
                    return null;
                }
                return new GiftBoxDetailInfo(data);
            }
        }).interfaceName("/api/dress/v2/box/items")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_FASHIONS)
                .setToastStyle( 1)
                .param("boxId", String.valueOf( boxId))
                .param( "offset", String.valueOf( offset))
                .buildOwn()
                .enqueue();
    }

    //跳过动画
    @Override
    public void requestGiftBoxLotterySkip(Context context, int ifSkip) {
        // Uses the raw JSON callback because the response body is not parsed. ifSkip is sent under
        // the name "index", and no loading indicator is shown.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxLotterySkipSucceed();
                }
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                IModelCallback callback = mCallback;
                if ( callback != null) {
                    callback.onRequestGiftBoxLotterySkipFailed(code, msg);
                }
            }
        }).interfaceName("/api/dress/lottery/skip")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("index", String.valueOf(ifSkip))
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }


    /**
     * Receives item-list results; position is the offset the request was made with.
     */
    public interface IGiftPerViewListener {
        void onRequestGiftBoxDetailSucceed(GiftBoxDetailInfo giftBoxDetailInfo, int position);

        void onRequestGiftBoxDetailFailed(int position, int errorCode, String message);
    }
}
