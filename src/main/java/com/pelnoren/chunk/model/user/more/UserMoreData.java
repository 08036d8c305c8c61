/*
 * Sends a POST to the logout endpoint through the app's OwnRequest builder, using the default
 * loading style. Only a successful response reaches the optional ILogoutListener.
 */
package com.pelnoren.chunk.model.user.more;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

public class UserMoreData {
    /**
     * 退出登录请求
     *
     * @param iLogoutListener 退出成功回调
     */
    public void logout(Context context, ILogoutListener iLogoutListener) {
        // The callback is built inline, and the same chain sets endpoint, method and loading style
        // before buildOwn() and enqueue() start the request.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object resultData) {
                // The listener may be null, so callers that do not care about the result can pass
                // null.
                if (iLogoutListener != null) {
                    iLogoutListener.onSuccess();
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {

            }
        }).interfaceName("/api/logout")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn()
                .enqueue();
    }


    /**
     * Callback for the single success event of logout.
     */
    public interface ILogoutListener {
        void onSuccess();
    }
}
