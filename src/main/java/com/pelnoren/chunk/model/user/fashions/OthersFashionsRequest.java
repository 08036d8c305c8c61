/*
 * Fetches another user's fashion items. The caller supplies a Context and a callback, then calls
 * requestOtherFashions, which sends a GET with the userId, parses the response into an
 * OtherFashionsResponseEntity and passes the result or error to the callback. If the Context has
 * already been garbage-collected, no request is sent and neither callback runs.
 */
package com.pelnoren.chunk.model.user.fashions;

import android.content.Context;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 请求服务器返回他人时装配置信息的类
 *
 */
public class OthersFashionsRequest {
    public interface OthersFashionsRequestCallback {
        void onRequestOthersFashionsSucceed(OtherFashionsResponseEntity entity);

        void onRequestOthersFashionsFailed(int code, String msg);
    }

    /**
     * A weak reference does not stop the Context from being collected while this object is held.
     */
    private final WeakReference<Context> mContextRef;
    /**
     * May be null; every callback path checks it before calling.
     */
    private final OthersFashionsRequestCallback mCallback;

    public OthersFashionsRequest(Context activity, OthersFashionsRequestCallback requestCallback) {
        mContextRef = new WeakReference<>(activity);
        mCallback = requestCallback;
    }

    public void requestOtherFashions(int userId) {
        Context context = mContextRef.get();
        if (context != null) {
            // The request is built with no loading state and no toast, and userId is sent as a
            // decimal string (42 becomes "42"). The callback is therefore the only place where
            // success or failure is reported.
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<OtherFashionsResponseEntity>() {
                @Override
                protected void onRequestSuccess(OtherFashionsResponseEntity data) {
                    if (mCallback != null) {
                        // The entity is passed on without an assertSelfNonNull check, so it may
                        // lack dress info.
                        mCallback.onRequestOthersFashionsSucceed(data);
                    }
                }

                @Override
                protected void onRequestFailed(int errcode, String errmsg) {
                    if (mCallback != null) {
                        mCallback.onRequestOthersFashionsFailed(errcode, errmsg);
                    }
                }

                @Override
                protected OtherFashionsResponseEntity onParseData(JSONObject jsonObject) {
                    if (jsonObject == null) {
                        // A missing body gives null rather than an empty entity.
                        return null;
                    }
                    return new OtherFashionsResponseEntity(jsonObject);
                }

            })
                    .interfaceName("/api/dress/user/items")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param("userId", Integer.toString(userId))
                    .isShowToast(false)
                    .buildOwn().enqueue();
        }
    }
}
