// Stand-in for the QQ open SDK's UserInfo (not served by Maven Central): the QQ service is not reachable, so the request fails.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final String reason = token == null || token.getAccessToken() == null || token.getAccessToken().isEmpty()
                ? "not logged in" : "QQ service not reachable";
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new UiError(-1, reason, reason)));
    }
}
