/*
 * Declares the callbacks a render listener receives: binding and detaching a DataSource, per-layer
 * frame delivery with a SurfaceTexture and VideoConfig, rendering, and surface events.
 */
package com.mc.listener2;

import android.graphics.SurfaceTexture;

import com.mc.datasource.DataSource;
import com.mc.media.VideoConfig;
import com.mc.surface2.SurfaceCallback;

public interface RenderListener {

    void onDetach();

    void onBind(DataSource source);

    void onBindSized(DataSource source, int layer);

    void onFrame(DataSource source, long length, int layer, SurfaceTexture texture, VideoConfig config);

    void onRender(DataSource source, VideoConfig config, int layer);

    void onEvent(SurfaceCallback callback);
}
