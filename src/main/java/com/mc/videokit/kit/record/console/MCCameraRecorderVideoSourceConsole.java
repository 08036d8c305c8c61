/*
 * Switches the frame source between the camera and one or more bitmap-based texture elements,
 * passed as varargs.
 */
package com.mc.videokit.kit.record.console;

import com.mc.videokit.kit.record.param.MCCameraRecorderTextureVideoSourceElement;

public interface MCCameraRecorderVideoSourceConsole {

    /**
     * 切换到相机视频源
     */
    void changeVideoSourceToCamera() ;

    /**
     * 切换到纹理素材视频源
     */
    void changeVideoSourceToTexture(MCCameraRecorderTextureVideoSourceElement... elements);

}
