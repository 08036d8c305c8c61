/*
 * Plays GL animation elements on a TextureView from a dedicated HandlerThread. Public methods run
 * on caller threads and forward work as numbered messages to the renderer's messageScheduler,
 * while attach and detach events come back to the main thread through handlerHolder. init starts
 * the render thread once; when its looper is ready, the thread installs both handlers, sets the
 * ready bit and replays any view that attachView stored while it was not ready. The lock guards
 * flags and the bound and pending view fields. release clears the flags and quits the thread,
 * after which init may start a new one.
 */
package com.pelnoren.glanim.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.TextureView;

import com.pelnoren.glanim.bind.RenderCallback;
import com.pelnoren.glanim.callback.BindViewCallback;
import com.pelnoren.glanim.entity.AnimationElement;
import com.pelnoren.glanim.entity.ElementTextureBuilder;
import com.pelnoren.glanim.entity.ExtraFixedElementTextureBuilder;
import com.pelnoren.glanim.handler.HandlerMessenger;
import com.pelnoren.glanim.impl.veloctity.VelocityAnimationElement;
import com.pelnoren.glanim.render.ElementQueueCache;
import com.pelnoren.glanim.render.VelocityElementRenderer;
import com.pelnoren.glanim.render2.AnimationRenderer;
import com.pelnoren.glanim.render2.RenderProgram;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseAnimator<T extends AnimationElement> {

    /**
     * Guards flags, renderThread and the bound and pending fields; the render thread's
     * onLooperPrepared and every surface listener callback take it too.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * 动画播放器状态集合。
     * 第一位：已初始化。
     * 第二位：渲染线程已就绪。
     */
    public int flags;
    /**
     * Holds the main-thread handler, which onLooperPrepared swaps for a fresh AnimatorHandler.
     */
    public final HandlerMessenger handlerHolder = new HandlerMessenger();
    /**
     * Replaced on each init after a release; onLooperPrepared compares itself with this field, so
     * a thread already released does nothing.
     */
    public HandlerThread renderThread;

    public final AnimationRenderer<T> renderer;

    public abstract RenderProgram<T> createRenderer();

    public BaseAnimator() {
        // createRenderer runs inside this constructor, before subclass field initializers, so
        // implementations cannot rely on their own instance fields.
        renderer = new AnimationRenderer<>(createRenderer());
    }

    /**
     * 构建一个动画载体。创建出来的AnimationElement，只有使用{@link #appendElement(AnimationElement)}
     * 方法发送给播放器才会真正被播放。优先复用缓存中的元素。
     *
     * @param textureId          元素对应的纹理id
     * @param durationTimeMillis 该animationElement的生命时长
     * @return 动画元素
     */
    public final T buildElement(int textureId, long durationTimeMillis) {
        // The casts require the program from createRenderer to be a VelocityElementRenderer; any
        // other type throws ClassCastException here.
        ElementQueueCache cache = ((VelocityElementRenderer) renderer.program).elementCache;
        // The cache lock covers only the lookup and poll, so two concurrent callers never receive
        // the same cached element.
        cache.lock.lock();
        AnimationElement element;
        try {
            LinkedBlockingQueue queue = (LinkedBlockingQueue) cache.queues.get(textureId);
            if (queue != null) {
                element = (AnimationElement) queue.poll();
            } else {
                element = null;
            }
        } finally {
            cache.lock.unlock();
        }
        // A miss, including a texture id with no queue, creates a new VelocityAnimationElement; a
        // reused element keeps its state except for durationTimeMillis, which is overwritten.
        if (element == null) {
            element = new VelocityAnimationElement(textureId);
        }
        element.durationTimeMillis = durationTimeMillis;
        // The element is a VelocityAnimationElement, so a T it does not fit fails with
        // ClassCastException where the caller uses it.
        @SuppressWarnings("unchecked")
        T t = (T) element;
        return t;
    }

    /**
     * 将这个animationElement发送给播放器。
     */
    public final void appendElement(T animationElement) {
        // Only queues the element; it joins the animation when the render thread handles message
        // 8.
        renderer.messageScheduler.sendMessage(8, animationElement);
    }

    public final void clearElement() {
        renderer.messageScheduler.sendEmptyMessage(9);
    }

    /**
     * 开启一个固定显示元素。
     *
     * @param builder 固定元素的纹理构建器。
     */
    public void openExtraFixedElement(ExtraFixedElementTextureBuilder builder) {
        renderer.messageScheduler.sendMessage(10, builder);
    }

    /**
     * 更新上一个固定资源图像的位置。
     *
     * @param x 相对于视图，x轴的偏移量。
     * @param y 相对于视图，y轴的偏移量。
     */
    public void updateExtraFixedElementLocation(int x, int y) {
        // Message 12 carries x and y as its arguments and no object.
        renderer.messageScheduler.sendMessageWithArgs(12, null, x, y);
    }

    /**
     * 更新上一个固定资源图像的大小。
     *
     * @param width  该固定资源图像在视图中的宽度。
     * @param height 该固定资源图像在视图中的高度。
     */
    public void updateExtraFixedElementSize(int width, int height) {
        // Message 11 carries width and height as its arguments and no object.
        renderer.messageScheduler.sendMessageWithArgs(11, null, width, height);
    }

    public final void init(long frameIntervalMs) {
        lock.lock();
        try {
            // A second call while bit 1 is set does nothing, so its frame interval is ignored
            // until release.
            if (!hasFlag(1)) {
                flags = flags | 1;
                String threadName = "glAnim" + renderer.getClass().getSimpleName();
                // onLooperPrepared runs on the new thread and blocks on the same lock, so it sees
                // the state left after init returns.
                renderThread = new HandlerThread(threadName) {
                    @Override
                    public void onLooperPrepared() {
                        lock.lock();
                        try {
                            // A release, or a release followed by a new init, before the looper is
                            // ready makes this check fail for the old thread.
                            if (isFlagSet(BaseAnimator.this, 1) && renderThread == this) {
                                Looper looper = getLooper();
                                // 替换主线程回调处理器
                                Handler animatorHandler = new AnimatorHandler<>(BaseAnimator.this);
                                Handler oldAnimatorHandler = handlerHolder.handler;
                                // The old main-thread handler is detached and its queued callbacks
                                // dropped before the new one is installed, so stale attach events
                                // from an earlier thread are not delivered.
                                handlerHolder.handler = null;
                                if (oldAnimatorHandler != null) {
                                    oldAnimatorHandler.removeCallbacksAndMessages(null);
                                }
                                handlerHolder.handler = animatorHandler;
                                // The frame interval is set on the render thread before its
                                // handler exists, so the first message already sees it.
                                renderer.frameIntervalMs = frameIntervalMs;
                                // 替换渲染线程处理器
                                HandlerMessenger scheduler = renderer.messageScheduler;
                                Handler renderHandler = new AnimationRenderer.RenderHandler<>(looper, renderer);
                                Handler oldRenderHandler = scheduler.handler;
                                scheduler.handler = null;
                                if (oldRenderHandler != null) {
                                    oldRenderHandler.removeCallbacksAndMessages(null);
                                }
                                scheduler.handler = renderHandler;
                                // Bit 2 is set only after both handlers are in place; attachView,
                                // resume and pause test it before posting.
                                flags = flags | 2;
                                TextureView view;
                                ElementTextureBuilder[] builder;
                                RenderCallback callback;
                                WeakReference<TextureView> pendingView = BaseAnimator.this.pendingView;
                                BaseAnimator.this.pendingView = null;
                                builder = BaseAnimator.this.pendingBuilders;
                                BaseAnimator.this.pendingBuilders = null;
                                callback = BaseAnimator.this.pendingCallback;
                                BaseAnimator.this.pendingCallback = null;
                                // A pending view is replayed only when builders were stored too;
                                // the pending fields are cleared either way, and a view already
                                // collected leaves nothing to attach.
                                if (pendingView == null || builder == null) {
                                    view = null;
                                } else {
                                    view = pendingView.get();
                                    pendingView.clear();
                                }
                                if (view != null) {
                                    // attachView takes the lock again, which ReentrantLock allows,
                                    // and with bit 2 now set it binds directly.
                                    attachView(view, builder, callback);
                                }
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                };
                renderThread.start();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * True only when every bit of flag is set; for example, with flags 1, hasFlag(3) is false.
     */
    public final boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Set by attachView once the render thread is ready; the surface listener reads them when the
     * view's surface appears, resizes or goes away.
     */
    public WeakReference<TextureView> boundView;
    public ElementTextureBuilder[] boundBuilders;
    public RenderCallback boundCallback;

    /**
     * Set when attachView runs before bit 2 is set, and consumed once by onLooperPrepared; the
     * view is held weakly so it is not kept alive.
     */
    public WeakReference<TextureView> pendingView;
    public ElementTextureBuilder[] pendingBuilders;
    public RenderCallback pendingCallback;

    /**
     * 绑定到视图上。渲染线程未就绪时，先记录下来，就绪后再绑定。
     *
     * @param view     被绑定的视图
     * @param builders 构建纹理的每种元素的构建器
     */
    public final void bindTextureView(TextureView view, ElementTextureBuilder[] builders, BindViewCallback callback) {
        // The render thread's attach events are posted to the main-thread handler, which passes
        // them on to the given BindViewCallback.
        attachView(view, builders, new RenderCallback() {
            @Override
            public void onAttached() {
                handlerHolder.sendMessage(1, callback);
            }

            @Override
            public void onDetached() {
                handlerHolder.sendMessage(2, callback);
            }

            @Override
            public void onDetachedByError() {
                handlerHolder.sendMessage(3, callback);
            }
        });
    }

    public final void attachView(TextureView view, ElementTextureBuilder[] builders, RenderCallback callback) {
        lock.lock();
        try {
            // Before the render thread is ready, only the latest call is kept; a second call
            // replaces the pending view, builders and callback.
            if (hasFlag(2)) {
                boundView = new WeakReference<>(view);
                boundBuilders = builders;
                boundCallback = callback;
                SurfaceTexture texture = view.getSurfaceTexture();
                // With a surface already present, rendering starts at the view's current size;
                // otherwise surfaceListener starts it when the surface arrives, replacing any
                // listener the view had.
                if (texture != null) {
                    renderer.startRendering(builders, texture, view.getWidth(), view.getHeight(), callback);
                } else {
                    view.setSurfaceTextureListener(surfaceListener);
                }
            } else {
                pendingView = new WeakReference<>(view);
                pendingBuilders = builders;
                pendingCallback = callback;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 继续播放。
     */
    public final void resume() {
        lock.lock();
        try {
            // Before the render thread is ready the request is dropped, not queued; pause below
            // behaves the same way.
            if (hasFlag(2)) {
                renderer.messageScheduler.sendEmptyMessage(5);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 暂停播放。
     */
    public final void pause() {
        lock.lock();
        try {
            if (hasFlag(2)) {
                renderer.messageScheduler.sendEmptyMessage(6);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 取消播放。
     */
    public final void unbindTextureView(TextureView view) {
        lock.lock();
        try {
            TextureView boundTxtView;
            // Looks at the bound view once the render thread is ready, and at the pending one
            // before that.
            WeakReference<TextureView> boundWeakTxtView = hasFlag(2) ? boundView : pendingView;
            if (boundWeakTxtView == null) {
                boundTxtView = null;
            } else {
                boundTxtView = boundWeakTxtView.get();
            }
            // Proceeds when the given view is the one held, when view is null, or when the held
            // view was collected; unbinding some other view does nothing.
            if (boundTxtView == view || view == null || boundTxtView == null) {
                if (boundWeakTxtView != null) {
                    boundWeakTxtView.clear();
                }
                SurfaceTexture texture = null;
                if (hasFlag(2)) {
                    boundView = null;
                    if (boundTxtView != null) {
                        texture = boundTxtView.getSurfaceTexture();
                        // The listener is removed only while it is still surfaceListener, so one
                        // set by other code is left in place.
                        if (boundTxtView.getSurfaceTextureListener() == surfaceListener) {
                            boundTxtView.setSurfaceTextureListener(null);
                        }
                    }
                    // Message 3 is sent even when the view was collected, with a null texture in
                    // that case.
                    renderer.messageScheduler.sendMessage(3, texture);
                } else {
                    // Clearing pendingView is enough to stop onLooperPrepared from attaching,
                    // because it needs both a view and builders.
                    pendingView = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 释放。
     */
    public final void release() {
        lock.lock();
        try {
            // Acts only after init; flags drops to 0 before message 7 is queued, so attachView
            // goes back to storing pending views and resume and pause stop posting.
            if (hasFlag(1)) {
                flags = 0;
                renderer.messageScheduler.sendEmptyMessage(7);
                HandlerThread thread = renderThread;
                renderThread = null;
                if (thread != null) {
                    // quitSafely still handles messages already due, including message 7, before
                    // the looper stops.
                    thread.quitSafely();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each callback acts only while bit 2 is set and the bound view still exists with this
     * listener on it, so surfaces of unbound or replaced views are ignored.
     */
    public TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            lock.lock();
            try {
                if (isFlagSet(BaseAnimator.this, 2)) {
                    TextureView weakView;
                    boolean continueAttach = false;
                    if (boundView == null) {
                        weakView = null;
                    } else {
                        weakView = boundView.get();
                    }
                    if (weakView != null) {
                        TextureView.SurfaceTextureListener listener = weakView.getSurfaceTextureListener();
                        if (listener == surfaceListener) {
                            continueAttach = isFlagSet(BaseAnimator.this, 2);
                        }
                    }
                    if (continueAttach) {
                        // Starts with the builders and callback saved by the last attachView and
                        // the size the surface reports.
                        renderer.startRendering(boundBuilders, surface, width, height, boundCallback);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            lock.lock();
            try {
                if (isFlagSet(BaseAnimator.this, 2)) {
                    TextureView weakView;
                    boolean continueAttach = false;
                    if (boundView == null) {
                        weakView = null;
                    } else {
                        weakView = boundView.get();
                    }
                    if (weakView != null) {
                        TextureView.SurfaceTextureListener listener = weakView.getSurfaceTextureListener();
                        if (listener == surfaceListener) {
                            continueAttach = isFlagSet(BaseAnimator.this, 2);
                        }
                    }
                    if (continueAttach) {
                        // Message 2 carries the surface together with its new width and height.
                        renderer.messageScheduler.sendMessageWithArgs(2, surface, width, height);
                    }
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            lock.lock();
            try {
                if (isFlagSet(BaseAnimator.this, 2)) {
                    TextureView weakView;
                    boolean continueAttach = false;
                    if (boundView == null) {
                        weakView = null;
                    } else {
                        weakView = boundView.get();
                    }
                    if (weakView != null) {
                        TextureView.SurfaceTextureListener listener = weakView.getSurfaceTextureListener();
                        if (listener == surfaceListener) {
                            continueAttach = isFlagSet(BaseAnimator.this, 2);
                        }
                    }
                    if (continueAttach) {
                        renderer.messageScheduler.sendMessage(3, surface);
                    }
                }
            } finally {
                lock.unlock();
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself; message
            // 3 has already handed it to the render thread.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public static boolean isFlagSet(BaseAnimator<?> animator, int flagBoundPause) {
        return (animator.flags & flagBoundPause) == flagBoundPause;
    }

    /**
     * Runs on the main looper and holds the animator weakly, so queued messages do not keep it
     * alive; messages 1, 2 and 3 call onAttached, onDetached and onDetachedByError on a
     * BindViewCallback in obj, and other codes are ignored.
     */
    public static class AnimatorHandler<T extends AnimationElement> extends Handler {
        public final WeakReference<BaseAnimator<T>> owner;

        public AnimatorHandler(BaseAnimator<T> mainLooper) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseAnimator<T> animator = owner.get();
            // Once the animator has been collected, every message is dropped.
            if (animator == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof BindViewCallback) {
                        ((BindViewCallback) msg.obj).onAttached();
                    }
                    break;
                case 2:
                    if (msg.obj instanceof BindViewCallback) {
                        ((BindViewCallback) msg.obj).onDetached();
                    }
                    break;
                case 3:
                    if (msg.obj instanceof BindViewCallback) {
                        ((BindViewCallback) msg.obj).onDetachedByError();
                    }
                    break;
            }
        }
    }
}
