/*
 * Makes a POST request to the wish endpoint, sending the target as realizeUserId, and reports the
 * result to the callback set through setDataCallback. Without a callback the result is dropped.
 * Codes 600053 and 450003 go to filterErrorCode, and every parameter is sent as a decimal string.
 */
package com.pelnoren.chunk.controller.activity.chat.wish;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class WishModel {

    private IModelDataCallback mDataCallback;

    /**
     * The callback can be replaced or set to null at any time; each request reads it only when its
     * result arrives.
     */
    public void setDataCallback(IModelDataCallback callback) {
        this.mDataCallback = callback;
    }

    public interface IModelDataCallback {
        void requestWishSuccess();

        void requestWishFailed(int errorCode, String msg);
    }


    /**
     * Unlike the dialog's model, this sends the user as realizeUserId using POST, and its success
     * path does not call the base handler.
     */
    public void requestWish(FragmentActivity activity, int targetUserID,int productId,int duration) {
        String url = "/api/gold/shop/wish";
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object object) {
                // The field is read once into a local, so the null check and the call use the same
                // reference even if setDataCallback runs in between.
                IModelDataCallback callback = mDataCallback;
                if (null != callback) {
                    callback.requestWishSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMsg) {
                IModelDataCallback callback = mDataCallback;
                if (null != callback) {
                    callback.requestWishFailed(errorCode, errorMsg);
                }
            }
        })
                //接口名称
                .interfaceName(url)
                //使用的请求方式
                .httpMethodEnum(HttpMethodEnum.POST)
                //需要过滤掉的错误码
                .filterErrorCode(600053, 450003)
                //设置loading显示位置
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                //添加参数
                .param("realizeUserId", String.valueOf(targetUserID))
                .param("productId", String.valueOf(productId))
                .param("duration",String.valueOf(duration))
                .isShowToast(true)
                .buildOwn().enqueue();
    }


}
