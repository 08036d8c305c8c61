// Stand-in for the Sina Weibo SDK's 4.x WbShareHandler (not served by Maven Central): share results are read from the result intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private boolean registered;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        int result = ShareResult.of(data);
        if (callback == null || result < 0) {
            return;
        }
        if (result == ShareResult.OK) {
            callback.onWbShareSuccess();
        } else if (result == ShareResult.CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
