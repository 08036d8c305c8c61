/*
 * Keeps one GL texture showing the frame that FrameSelector picks for a playback time. loadFrame
 * asks for the current and next frame, fetches the current one through BufferCacheQueue and
 * uploads its bitmap, reusing the existing texture id. release deletes the texture and clears the
 * queue. Both methods share textureId, where -1 means no texture, and currentFrame.
 */
package com.mc.framecache;

import android.graphics.Bitmap;
import android.os.Looper;

import com.mc.cache.BitmapResource;
import com.mc.cache.BufferCacheQueue;
import com.mc.frames.FrameSelector;
import com.mc.glutil.GlUtils;

public final class FrameCache {
    public final BufferCacheQueue<CachedFrame> handler;
    public final FrameSelector<CachedFrame> frameCache;
    public final CachedFrame[] frameSlots;
    public CachedFrame currentFrame;
    public int textureId;

    public FrameCache(final Looper workerLooper, final CachedFrame[] frames, final int frameCount, final long frameDuration) {
        this.handler = new BufferCacheQueue<>(workerLooper);
        this.frameCache = new FrameSelector<>(frames, frameCount, frameDuration);
        // Slot 0 receives the frame for the requested time and slot 1 the frame handed to
        // takeResource along with it; loadFrame empties both before returning.
        this.frameSlots = new CachedFrame[2];
        this.textureId = -1;
    }

    public void release() {
        if (this.textureId != -1) {
            // The check is repeated inside the lock so that two concurrent calls delete the
            // texture only once.
            synchronized (this) {
                if (this.textureId != -1) {
                    GlUtils.deleteTexture(this.textureId);
                    this.textureId = -1;
                }
            }
        }
        this.currentFrame = null;
        this.handler.clear();
    }

    public int loadFrame(final long playTimeUs) {
        this.frameCache.selectFrames(this.frameSlots, playTimeUs);
        final CachedFrame newFrame = this.frameSlots[0];
        // When the frame is the same as last time, nothing is reloaded and the existing texture id
        // is returned.
        if (newFrame != this.currentFrame) {
            final BitmapResource previous = this.currentFrame;
            this.currentFrame = null;
            if (previous != null) {
                previous.release();
            }
            if (this.frameSlots[0] != null) {
                final CachedFrame loaded = this.handler.takeResource(this.frameSlots[0], this.frameSlots[1]);
                // If nothing is loaded or the bitmap is recycled, currentFrame stays null and the
                // previous texture remains, so the next call tries this frame again.
                if (loaded != null) {
                    final Bitmap bmp = loaded.bitmap;
                    if (bmp != null && !bmp.isRecycled()) {
                        this.textureId = GlUtils.uploadTexture(bmp, this.textureId);
                        // The frame object is kept after its resource is released so that the next
                        // call can tell the frame has not changed.
                        loaded.release();
                        this.currentFrame = loaded;
                    }
                }
            }
            else {
                final int texId = this.textureId;
                this.textureId = -1;
                if (texId != -1) {
                    GlUtils.deleteTexture(texId);
                }
            }
        }
        this.frameSlots[0] = null;
        this.frameSlots[1] = null;
        return this.textureId;
    }
}
