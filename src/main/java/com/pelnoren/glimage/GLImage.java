/*
 * Runs a GL effect over a bitmap on a fresh background thread and delivers the result on the main
 * thread. process optionally scales the input by scale and converts it to ARGB_8888. It then
 * renders the bitmap through GlBitmapRenderer with the effect from createFilter, releases the
 * effect, surface and EGL core, and scales the result back by 1/scale. The callback receives the
 * result, or null when the input is missing or recycled or an exception is logged. With recycle
 * set, the caller's bitmap may be recycled.
 */
package com.pelnoren.glimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.mc.egl.EglCore;
import com.mc.egl.EglSurface;
import com.pelnoren.glanim.gl.GlBitmapRenderer;
import com.pelnoren.glanim.gl.GlEffect;
import com.pelnoren.glimage.callback.GLImageCallback;

public abstract class GLImage
{
    /**
     * Downscale factor applied before rendering; a value of exactly 1.0 skips both scaling passes.
     */
    public float scale;

    public GLImage(float scale)
    {
        this.scale = scale;
    }

    /**
     * Receives scale so subclasses can shrink size-dependent parameters to match the downscaled
     * bitmap.
     */
    public abstract GlEffect createFilter(float scale);

    /**
     * 处理Bitmap
     */
    public final void process(final Bitmap bitmap, final GLImageCallback callback)
    {
        process(bitmap, true, callback);
    }

    /**
     * 处理Bitmap
     */
    public final void process(final Bitmap bitmap, final boolean recycle, final GLImageCallback callback)
    {
        // Without a callback nothing runs, so no thread is started.
        if (callback == null) {
            return;
        }

        // Each call gets its own thread, and its looper-prepared hook does all the work, so the
        // EGL context is created, used and released on that one thread.
        HandlerThread thread = new HandlerThread("glImage") {
            @Override
            public void onLooperPrepared()
            {
                Bitmap glBitmap = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        Bitmap outputBitmap = bitmap;
                        // Float.compare gives an exact check, e.g. scale 0.5 on a 400x300 bitmap
                        // renders at 200x150.
                        if (Float.compare(scale, 1.0f) != 0) {
                            // Scale down before processing
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale, 0, 0);
                            outputBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            // The original is no longer needed once the scaled copy exists.
                            if (recycle) {
                                bitmap.recycle();
                            }
                        }
                        // Convert to ARGB_8888 before uploading
                        if (outputBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                            Bitmap newBitmap = Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.drawBitmap(outputBitmap, new Matrix(), new Paint(Paint.ANTI_ALIAS_FLAG));
                            // recycle
                            if (outputBitmap != bitmap || recycle & !outputBitmap.isRecycled()) {
                                outputBitmap.recycle();
                            }
                            outputBitmap = newBitmap;
                        }

                        // 执行图片效果设置
                        GlEffect effect = createFilter(scale);
                        GlBitmapRenderer glRenderer = new GlBitmapRenderer(effect);
                        Bitmap renderedBitmap;
                        // The finally block releases the effect and the EGL objects even when
                        // loading or reading throws; the surface is made current before it is
                        // released.
                        try {
                            glRenderer.loadBitmap(outputBitmap);
                            renderedBitmap = glRenderer.readBitmap();
                        } finally {
                            effect.release();

                            // Release EGL resources
                            EglSurface surface = glRenderer.offscreenSurface;
                            glRenderer.offscreenSurface = null;
                            if (surface != null) {
                                surface.makeCurrent();
                                surface.releaseSurface();
                            }
                            EglCore eglCore = glRenderer.eglCore;
                            glRenderer.eglCore = null;
                            if (eglCore != null) {
                                eglCore.release();
                            }
                            glRenderer.ready = false;
                        }
                        quitSafely();

                        // recycle bitmap
                        if (outputBitmap == bitmap) {
                            if (recycle && !outputBitmap.isRecycled()) {
                                outputBitmap.recycle();
                            }
                        } else {
                            if (!outputBitmap.isRecycled()) {
                                outputBitmap.recycle();
                            }
                        }
                        // Scale back
                        if (Float.compare(scale, 1.0f) != 0 && renderedBitmap != null && !renderedBitmap.isRecycled()) {
                            Matrix matrix = new Matrix();
                            matrix.postScale(1 / scale, 1 / scale, 0, 0);
                            glBitmap = Bitmap.createBitmap(renderedBitmap, 0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight(), matrix, true);
                            renderedBitmap.recycle();
                        } else {
                            glBitmap = renderedBitmap;
                        }
                    } catch (Exception e) {
                        Log.w("GLImage", "Processing failed", e);
                    }
                }
                quitSafely();

                // Copied into a final local so the main-thread Runnable can capture it.
                final Bitmap output = glBitmap;
                // 主线程中回调结果
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run()
                    {
                        callback.onProcessed(output);
                    }
                });
            }
        };

        thread.start();
    }
}
