/*
 * Reports whether image rendering setup succeeded, passing either an error code or the console
 * used to control the render.
 */
package com.mc.videokit.kit.render.image.callback;

import com.mc.videokit.kit.render.image.console.MCImageRenderConsole;

public interface MCImageRenderCallback {
    void onInitialFailed(int errorCode);
    void onInitialSucceed(MCImageRenderConsole console);
}
