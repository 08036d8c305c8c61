package com.pelnoren.glanim.render2;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.mc.egl.EglCore;
import com.mc.egl.EglWindowSurface;
import com.pelnoren.glanim.bind.RenderCallback;
import com.pelnoren.glanim.entity.AnimationElement;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.entity.ExtraFixedElementTextureBuilder;
import com.pelnoren.glanim.handler.HandlerMessenger;

import android.opengl.GLES20;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs an animation on its render thread. Messages: 1 start on a surface, 2 surface size, 3 stop
 * (surface gone), 4 next frame, 5 resume, 6 pause, 7 release, 8 add element, 9 clear elements,
 * 10 open the fixed element, 11 its size, 12 its location. While running, a frame is drawn every
 * frameIntervalMs.
 */
public final class AnimationRenderer<T extends AnimationElement> {

    public final RenderProgram<T> program;
    public final HandlerMessenger messageScheduler = new HandlerMessenger();
    public long frameIntervalMs;

    public final ArrayList<T> elements = new ArrayList<>();
    public EglCore core;
    public EglWindowSurface surface;
    public SurfaceTexture texture;
    public RenderCallback callback;
    public int width;
    public int height;
    public boolean paused;

    public AnimationRenderer(RenderProgram<T> program) {
        this.program = program;
    }

    public void startRendering(ElementTextureBuilder[] builders, SurfaceTexture texture, int width, int height,
                               RenderCallback callback) {
        messageScheduler.sendMessageWithArgs(1, new Object[]{builders, texture, callback}, width, height);
    }

    final void attach(ElementTextureBuilder[] builders, SurfaceTexture texture, int width, int height,
                      RenderCallback callback) {
        if (surface != null) {
            detach(this.texture);
        }
        try {
            if (core == null) {
                core = new EglCore(null, 2);
            }
            surface = new EglWindowSurface(core, texture);
            surface.makeCurrent();
            this.texture = texture;
            this.callback = callback;
            this.width = width;
            this.height = height;
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            program.onCreate(builders);
            program.onSizeChanged(width, height);
            if (callback != null) {
                callback.onAttached();
            }
            scheduleFrame(0);
        } catch (Exception e) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            this.texture = null;
            if (callback != null) {
                callback.onDetachedByError();
            }
        }
    }

    final void detach(SurfaceTexture texture) {
        if (surface == null || (texture != null && texture != this.texture)) {
            return;
        }
        messageScheduler.handler.removeMessages(4);
        surface.makeCurrent();
        program.onDestroy();
        surface.release();
        surface = null;
        clearElements();
        SurfaceTexture old = this.texture;
        this.texture = null;
        if (old != null) {
            old.release();
        }
        RenderCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onDetached();
        }
    }

    final void scheduleFrame(long delay) {
        if (!messageScheduler.hasMessage(4)) {
            messageScheduler.sendMessageDelayed(4, delay);
        }
    }

    final void drawFrame() {
        if (surface == null || paused) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        for (Iterator<T> it = elements.iterator(); it.hasNext(); ) {
            T element = it.next();
            if (now - element.startTimeMillis >= element.durationTimeMillis) {
                it.remove();
                program.recycle(element);
            }
        }
        surface.makeCurrent();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.onDraw(elements, now);
        surface.swapBuffers();
        scheduleFrame(frameIntervalMs);
    }

    final void clearElements() {
        for (T element : elements) {
            program.recycle(element);
        }
        elements.clear();
    }

    final void release() {
        detach(null);
        if (core != null) {
            core.release();
            core = null;
        }
    }

    public static class RenderHandler<T extends AnimationElement> extends Handler {
        public final WeakReference<AnimationRenderer<T>> owner;

        public RenderHandler(Looper looper, AnimationRenderer<T> renderer) {
            super(looper);
            owner = new WeakReference<>(renderer);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            AnimationRenderer<T> renderer = owner.get();
            if (renderer == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    Object[] args = (Object[]) msg.obj;
                    renderer.attach((ElementTextureBuilder[]) args[0], (SurfaceTexture) args[1], msg.arg1, msg.arg2,
                            (RenderCallback) args[2]);
                    break;
                }
                case 2:
                    if (msg.obj == renderer.texture) {
                        renderer.width = msg.arg1;
                        renderer.height = msg.arg2;
                        if (renderer.surface != null) {
                            renderer.surface.makeCurrent();
                            renderer.program.onSizeChanged(msg.arg1, msg.arg2);
                        }
                    }
                    break;
                case 3:
                    renderer.detach((SurfaceTexture) msg.obj);
                    break;
                case 4:
                    renderer.drawFrame();
                    break;
                case 5:
                    renderer.paused = false;
                    renderer.scheduleFrame(0);
                    break;
                case 6:
                    renderer.paused = true;
                    break;
                case 7:
                    renderer.release();
                    break;
                case 8: {
                    T element = (T) msg.obj;
                    element.startTimeMillis = SystemClock.uptimeMillis();
                    renderer.elements.add(element);
                    break;
                }
                case 9:
                    renderer.clearElements();
                    break;
                case 10:
                    if (renderer.surface != null) {
                        renderer.surface.makeCurrent();
                    }
                    renderer.program.openExtraFixedElement((ExtraFixedElementTextureBuilder) msg.obj);
                    break;
                case 11:
                    renderer.program.setExtraFixedElementSize(msg.arg1, msg.arg2);
                    break;
                case 12:
                    renderer.program.setExtraFixedElementLocation(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }
}
