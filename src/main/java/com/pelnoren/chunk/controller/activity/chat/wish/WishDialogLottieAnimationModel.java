/*
 * Makes a PUT request to the wish endpoint for a target user, product and duration, and passes the
 * outcome to the callback set through setIModelDataCallback. If no callback is set, the result is
 * dropped. Codes 600053 and 450003 are passed to filterErrorCode, and the dialog's failure handler
 * acts on exactly those two.
 */
package com.pelnoren.chunk.controller.activity.chat.wish;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class WishDialogLottieAnimationModel {
    private IModelDataCallback mIModelDataCallback;

    /**
     * The dialog sets this in its constructor, before any request can be made.
     */
    public void setIModelDataCallback(IModelDataCallback callback) {
        this.mIModelDataCallback = callback;
    }

    public interface IModelDataCallback {
        void requestWishSuccess();

        void requestWishFailed(int errorCode, String msg);
    }


    /**
     * All three ints are sent as decimal strings, for example a duration of 7 becomes "7", and
     * plain wishes send "0".
     */
    public void requestWish(FragmentActivity activity, int targetUserId, int productId,int duration) {
        String url = "/api/gold/shop/wish";
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                // The base success handling runs before the callback is told; the failure override
                // calls no base handler.
                super.onRequestSuccess(object);
                if (null != mIModelDataCallback) {
                    mIModelDataCallback.requestWishSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                if (null != mIModelDataCallback) {
                    mIModelDataCallback.requestWishFailed(errorCode, errorMsg);
                }
            }
        })
                .isShowToast(true)
                //接口名称
                .interfaceName(url)
                //需要过滤掉的错误码
                .filterErrorCode(600053, 450003)
                //使用的请求方式
                .httpMethodEnum(HttpMethodEnum.PUT)
                //设置loading显示位置
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                //添加参数
                .param("wishUserId", String.valueOf(targetUserId))
                .param("productId", String.valueOf(productId))
                .param("duration",String.valueOf(duration))
                .buildOwn().enqueue();
    }


}
