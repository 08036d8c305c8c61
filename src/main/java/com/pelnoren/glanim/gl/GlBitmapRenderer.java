/*
 * Renders one bitmap offscreen through a GlEffect and reads the result back as a new bitmap.
 * loadBitmap must run first. It creates the EGL context and an offscreen surface the size of the
 * bitmap, sets clear, culling and alpha-blend state, hands the bitmap to the effect and sets
 * ready. readBitmap then makes that surface current again, lets the effect run its init step,
 * swaps buffers and copies the RGBA pixels into an ARGB_8888 bitmap. The eglCore and
 * offscreenSurface fields are left for the caller to release.
 */
package com.pelnoren.glanim.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.GLES30;

import com.mc.egl.EglCore;
import com.mc.egl.EglSurface;
import com.mc.egl.EglSurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GlIBitmap执行渲染
 */
public final class GlBitmapRenderer
{
    public final GlEffect effect;
    public EglCore eglCore;
    public EglSurfaceHolder offscreenSurface;
    /**
     * Set only at the end of loadBitmap; until then readBitmap returns null.
     */
    public boolean ready;

    public GlBitmapRenderer(GlEffect effect)
    {
        this.effect = effect;
    }

    /**
     * EGL初始化
     */
    public final void loadBitmap(Bitmap bitmap)
    {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        eglCore = new EglCore(null, 2);
        offscreenSurface = new EglSurfaceHolder(eglCore, bitmapWidth, bitmapHeight);
        offscreenSurface.makeCurrent();

        GLES30.glDisable(GLES30.GL_DITHER);

        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        GLES30.glEnable(GLES30.GL_CULL_FACE);

        // Standard alpha blending: the result is src times srcAlpha plus dst times one minus
        // srcAlpha.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        GLES30.glEnable(GLES30.GL_BLEND);

        effect.drawBitmap(bitmap, bitmapWidth, bitmapHeight);
        ready = true;
    }

    /**
     * 获取Bitmap对象
     */
    public final Bitmap readBitmap()
    {
        EglSurface surface = offscreenSurface;
        if (surface != null && ready) {
            surface.makeCurrent();

            effect.init();
            surface.swapBuffers();

            // Query the surface size when it is not known yet
            int width = surface.width;
            if (width < 0) {
                int[] value = new int[1];
                EGL14.eglQuerySurface(surface.core.display, surface.surface, EGL14.EGL_WIDTH, value, 0);
                width = value[0];
            }
            int height = surface.height;
            if (height < 0) {
                int[] value = new int[1];
                EGL14.eglQuerySurface(surface.core.display, surface.surface, EGL14.EGL_HEIGHT, value, 0);
                height = value[0];
            }

            // Four bytes per RGBA pixel, e.g. a 100x50 surface needs 20000 bytes.
            ByteBuffer bitmapBuffer = ByteBuffer.allocate(width * height * 4);
            bitmapBuffer.order(ByteOrder.LITTLE_ENDIAN);

            GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, bitmapBuffer);
            // Rewinds the buffer so copyPixelsFromBuffer reads from the first byte.
            bitmapBuffer.position(0);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(bitmapBuffer);

            bitmapBuffer.clear();

            return bitmap;
        }

        return null;
    }
}
