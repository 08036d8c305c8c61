// Stand-in for the Sina Weibo SDK's WBAPIFactory (not served by Maven Central): the Weibo client and service are not reachable here, so sign-in reports an error; share results are read from the result intent.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.ShareResult;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(final Context context) {
        final Context appContext = context == null ? null : context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context ctx, AuthInfo info, SdkListener listener) {
                authInfo = info;
                if (listener != null) {
                    if (info == null) {
                        main.post(() -> listener.onInitFailure(new IllegalArgumentException("no AuthInfo")));
                    } else {
                        main.post(listener::onInitSuccess);
                    }
                }
            }

            @Override
            public boolean isWBAppInstalled() {
                return a.a(appContext) != null;
            }

            private void unavailable(final WbAuthListener listener, final String what) {
                if (listener != null) {
                    final String message = what + ": Weibo not reachable";
                    main.post(() -> listener.onError(new UiError(-1, message, message)));
                }
            }

            @Override
            public void authorizeClient(Activity activity, WbAuthListener listener) {
                unavailable(listener, "authorizeClient");
            }

            @Override
            public void authorizeWeb(Activity activity, WbAuthListener listener) {
                unavailable(listener, "authorizeWeb");
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                int result = ShareResult.of(data);
                if (callback == null || result < 0) {
                    return;
                }
                if (result == ShareResult.OK) {
                    callback.onComplete();
                } else if (result == ShareResult.CANCEL) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(result, "share failed", null));
                }
            }
        };
    }
}
