// Stand-in for the Sina Weibo SDK's 4.x SsoHandler (not served by Maven Central): the Weibo client and service are not reachable here, so sign-in reports a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    private static void unavailable(final WbAuthListener listener, final String what) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onFailure(new WbConnectErrorMessage("-1", what + ": Weibo not reachable")));
        }
    }

    public void authorizeClientSso(WbAuthListener listener) {
        unavailable(listener, "authorizeClientSso");
    }

    public void authorizeWeb(WbAuthListener listener) {
        unavailable(listener, "authorizeWeb");
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
