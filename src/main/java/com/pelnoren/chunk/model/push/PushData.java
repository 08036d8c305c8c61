/*
 * Registers this device's push tokens with the server for the logged-in user, and reports push
 * message events. bindPushToken reads the main and vendor tokens from XGPushConfig and trims them.
 * It posts them only when HelperUtils does not already hold that exact combination, and a
 * successful response stores the combination there so that later calls skip the request.
 * pushCallback sends a single counter request and does not handle the result.
 */
package com.pelnoren.chunk.model.push;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.tencent.android.tpush.XGPushConfig;

public final class PushData {

    public void bindPushToken(Context context) {
        if (null == context) {
            return;
        }
        // Switches to the application context before reading tokens and building the request. A
        // null result ends the call, as a null argument does.
        context = context.getApplicationContext();
        if (null == context) {
            return;
        }
        String pushToken = XGPushConfig.getToken(context);
        String otherPushToken = XGPushConfig.getOtherPushToken(context);
        String otherPushType = XGPushConfig.getOtherPushType(context);
        // Nothing is sent while logged out or before a main token exists. The other type and token
        // may be empty and are then sent as "".
        if (!BaseUserConfig.ins().isLogin() || TextUtils.isEmpty(pushToken)) {
            return;
        }
        pushToken = pushToken.trim();
        otherPushType = TextUtils.isEmpty(otherPushType) ? "" : otherPushType.trim();
        otherPushToken = TextUtils.isEmpty(otherPushToken) ? "" : otherPushToken.trim();
        // skip the request when this token combination is already bound
        if (HelperUtils.getHelperInstance().hasPushToken(pushToken, otherPushType, otherPushToken)) {
            return;
        }

        // Copies of the reassigned locals, because the anonymous callback can only capture
        // effectively final variables.
        String finalPushToken = pushToken;
        String finalOtherPushType = otherPushType;
        String finalOtherPushToken = otherPushToken;
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object data) {
                // setPushToken is called only here, on success, so after a failed request nothing
                // is stored for the hasPushToken check above.
                HelperUtils.getHelperInstance().setPushToken(finalPushToken, finalOtherPushType, finalOtherPushToken);
            }
        })
                .interfaceName("/api/user/push/map")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("vendor", "tpns")
                .param("deviceType", "android")
                .param("pushToken", pushToken)
                .param("otherType", otherPushType)
                .param("otherToken", otherPushToken);
        builder.isShowToast(false);
        builder.buildOwn().enqueue();
    }

    /**
     * Reports a push message event ("come" when shown, "click" when tapped) to the push counter;
     * fire-and-forget, no toast.
     */
    public void pushCallback(String msgId, String type) {
        // Both values must be non-empty; otherwise no request is made.
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(type)) {
            return;
        }
        new OwnRequest.OwnRequestBuilder(BaseApplication.getContext(), new OwnRequest.IgnoreCallback())
                .interfaceName("/api/user/push/counter")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("msgId", msgId)
                .param("type", type)
                .isShowToast(false).buildOwn().enqueue();
    }
}
