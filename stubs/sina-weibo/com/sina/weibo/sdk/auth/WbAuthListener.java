// Stand-in for the Sina Weibo SDK's WbAuthListener (not served by Maven Central); the tree implements both the 4.x callbacks (onSuccess, cancel, onFailure) and the newer ones (onComplete, onCancel, onError).
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {

    default void onSuccess(Oauth2AccessToken token) {
    }

    default void cancel() {
    }

    default void onFailure(WbConnectErrorMessage errorMessage) {
    }

    default void onComplete(Oauth2AccessToken token) {
    }

    default void onCancel() {
    }

    default void onError(UiError error) {
    }
}
