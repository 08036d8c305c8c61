/*
 * Result codes for image render init; a repeated init reports 1.
 */
package com.mc.videokit.kit.render.image;

public interface MCImageRenderErrorCode {
    int SUCCEED = 0;
    int INITIAL_FAILED_REPEAT = 1;
}
