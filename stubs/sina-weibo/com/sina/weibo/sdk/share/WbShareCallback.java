// Stand-in for the Sina Weibo SDK's WbShareCallback (not served by Maven Central); the tree implements both the 4.x callbacks and the newer ones.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {

    default void onWbShareSuccess() {
    }

    default void onWbShareCancel() {
    }

    default void onWbShareFail() {
    }

    default void onComplete() {
    }

    default void onCancel() {
    }

    default void onError(UiError error) {
    }
}
