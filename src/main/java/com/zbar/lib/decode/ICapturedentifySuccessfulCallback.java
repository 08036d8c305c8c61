/*
 * Receives only the decoded text when decoding succeeds.
 */
package com.zbar.lib.decode;

public interface ICapturedentifySuccessfulCallback {
    void onDecodeSucceeded(String result);
}
