/*
 * Receives per-URL default and verify values, and a notice when a ping is sent.
 */
package com.net.ping;

public interface IPingVal {
    void onDefVal(String url, int val);

    void onSendPing();

    void onVerifyVal(String url, int val);
}
