/*
 * Reports a decode outcome: the decoded text, or a failure.
 */
package com.zbar.lib.decode;

public interface ICaptureCallback {
    void onDecodeSucceeded(String result);

    void onDecodeFailed();
}
