/*
 * Integer result codes for recorder operations: zero means success, 1 to 3 mean failure.
 */
package com.mc.videokit.kit.record;

public interface MCCameraRecorderErrorCode {
    int SUCCEED                         = 0;

    int ERROR_CAN_NOT_CREATE_OUTPUT     = 1;

    int ERROR_OUTPUT_NULL               = 2;

    int ERROR_UNKNOWN                   = 3;
}
