/*
 * Receives each tick's network host and value, then verify host and value.
 */
package com.net.ping;

public interface IPingCallback {
    void onPingResult(String networkHost, int networkValue, String verifyHost, int verifyValue);
}
