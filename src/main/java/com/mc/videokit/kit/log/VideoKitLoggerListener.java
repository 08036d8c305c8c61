/*
 * Receives caught exceptions, and video decode failures with device model and codec name.
 */
package com.mc.videokit.kit.log;

public interface VideoKitLoggerListener {

    void onCatchException(Exception exception);

    void onVideoDecodeException(String deviceModel, String codecName);

}
