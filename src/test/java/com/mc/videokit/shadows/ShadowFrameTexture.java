// Stand-in for a SurfaceTexture's frame time, which the device's camera sets as it fills the texture
// (the camera's stand-in, ShadowFrontCamera, sets it for each frame it gives).
package com.mc.videokit.shadows;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

@Implements(SurfaceTexture.class)
public class ShadowFrameTexture extends ShadowSurfaceTexture {

    volatile long timestampNs;

    @Implementation
    protected long getTimestamp() {
        return timestampNs;
    }
}
