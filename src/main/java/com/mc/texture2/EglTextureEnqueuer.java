/*
 * Runs a texture through its FrameRenderer's filter after loading the quad's vertex and texture
 * coordinates into the renderer's buffers. When the renderer is inactive or either coordinate
 * array is invalid, it returns the input texture id unchanged.
 */
package com.mc.texture2;

import com.mc.render.FrameRenderer;
import com.mc.videokit.utils.MCLogger;

public final class EglTextureEnqueuer {

    public final FrameRenderer muxer = new FrameRenderer();

    public int enqueueTexture(int textureId, float[] vertexCoordinate, float[] textureCoordinate) {

        if (!muxer.active) {
            return textureId;
        }

        // Each array must hold exactly 8 floats: four corners as x,y pairs.
        if (vertexCoordinate == null || vertexCoordinate.length != 8) {
            MCLogger.e("MCEglTextureMuxer", "enqueue error : vertexCoordinate is invalid.");
            return textureId;
        }
        if (textureCoordinate == null || textureCoordinate.length != 8) {
            MCLogger.e("MCEglTextureMuxer", "enqueue error : textureCoordinate is invalid.");
            return textureId;
        }
        // clear resets the position so put starts at index 0, and position(0) then rewinds the
        // buffer so the filter reads from the start.
        muxer.vertexBuffer.clear();
        muxer.vertexBuffer.put(vertexCoordinate).position(0);
        muxer.textureBuffer.clear();
        muxer.textureBuffer.put(textureCoordinate).position(0);
        return muxer.filter.applyFilter(textureId, muxer.vertexBuffer, muxer.textureBuffer);
    }

}
