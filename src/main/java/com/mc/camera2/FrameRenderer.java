/*
 * Draws a fixed set of bitmap sprites through a FilterChain, one frame per interval on a handler
 * looper, and passes each frame to a FrameCallback. configure, holding _lock, tears down earlier
 * state, installs a RendererHandler, creates a texture, builds the chain and posts the first
 * RENDER message; each RENDER then schedules the next. start, stop, pause and resume only shape
 * the timestamp given to the chain: the clock starts at the first frame rendered after start, and
 * frozen time is left out. release ends the loop by clearing _rendering and frees the texture and
 * chain.
 */
package com.mc.camera2;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.producer.OesFrameProducer;
import com.mc.render7.FilterChain;
import com.mc.handler.HandlerWrapper;
import com.mc.gl.GlFilter;
import com.mc.render8.FrameSource;
import com.mc.glutil.GlUtils;
import com.mc.frame.BitmapSource;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/*
    逐帧渲染器类，统筹管理Sprite渲染
 */
public final class FrameRenderer implements FrameSource
{
    public FrameCallback _frameCallback;
    /**
     * Built by buildSprites and destroyed by release; renderFrame uses it without a null check,
     * relying on _rendering being true only while it is set.
     */
    public FilterChain _renderer;
    /**
     * True from configure until release; renderFrame returns at once while it is false, which ends
     * the self-scheduling loop.
     */
    public boolean _rendering;
    /**
     * Serializes configure, release and renderFrame; being reentrant lets configure call release
     * while already holding it.
     */
    public final ReentrantLock _lock = new ReentrantLock();
    public int _width;
    public int _height;
    /**
     * Milliseconds computed by integer division, so 30 fps gives 33; a frame rate of 0 throws
     * ArithmeticException.
     */
    public long _frameInterval;

    /**
     * Copied once at construction; later changes to the config's list are not seen.
     */
    public final Sprite[] _sprites;
    public final HandlerWrapper _messenger;

    /**
     * OES_NULL when no texture is held.
     */
    public int _oes_tex;
    /**
     * nanoTime at which renderFrame first saw the frozen state.
     */
    public long _freeze_ts;
    /**
     * nanoTime of the first frame after start, moved forward by each frozen span so frozen time is
     * excluded.
     */
    public long _start_ts;
    public boolean _frozen;
    public boolean _running;

    public static final class RenderConfig
    {
        public int _height = 750;
        public int _width = 750;
        public int _frameRate = 30;
        public final LinkedList<Sprite> _sprites = new LinkedList<>();

        public static int get_width(RenderConfig renderConfig)
        {
            return renderConfig._width;
        }

        public static int get_height(RenderConfig renderConfig)
        {
            return renderConfig._height;
        }

        public static int get_frameRate(RenderConfig renderConfig)
        {
            return renderConfig._frameRate;
        }

        public static LinkedList get_sprites(RenderConfig renderConfig)
        {
            return renderConfig._sprites;
        }
    }

    public FrameRenderer(RenderConfig renderConfig)
    {
        _width = RenderConfig.get_width(renderConfig);
        _height = RenderConfig.get_height(renderConfig);
        // For example, the default 30 fps yields a 33 ms interval.
        _frameInterval = 1000L / RenderConfig.get_frameRate(renderConfig);

        int spriteSize = RenderConfig.get_sprites(renderConfig).size();
        _sprites = new Sprite[spriteSize];
        if(spriteSize > 0)
            RenderConfig.get_sprites(renderConfig).toArray(_sprites);

        _messenger = new HandlerWrapper();

        _oes_tex = OES_NULL;
        _freeze_ts = TIMESTAMP_NULL;
        _start_ts = TIMESTAMP_NULL;
        _frozen = false;
        _running = false;
    }

    /**
     * Only marks frozen; the freeze time is recorded by renderFrame on the next frame.
     */
    @Override
    public void pause()
    {
        if(_frozen || !_running)
            return;
        _frozen = true;
    }

    @Override
    public void resume()
    {
        // Shifts the start forward by the frozen span. Started at 1 s, frozen at 3 s and resumed
        // at 5 s, the start becomes 3 s, so a frame at 5 s gets timestamp 2 s, just as at the
        // freeze.
        if(!_frozen || !_running)
            return;
        _frozen = false;

        // 将冻结时长计入起始时间
        _start_ts += System.nanoTime() - _freeze_ts;
        _freeze_ts = TIMESTAMP_NULL;
    }

    /**
     * Clears both timestamps so the next rendered frame becomes time zero; _frozen is left as it
     * is.
     */
    @Override
    public void start()
    {
        if(_running)
            return;
        _running = true;
        _start_ts = TIMESTAMP_NULL;
        _freeze_ts = TIMESTAMP_NULL;
    }

    /**
     * Clears frozen and running, so later frames carry timestamp 0 until start.
     */
    @Override
    public void stop()
    {
        if(!_running)
            return;
        _frozen = false;
        _running = false;
        _start_ts = TIMESTAMP_NULL;
        _freeze_ts = TIMESTAMP_NULL;
    }

    /**
     * Under the lock: releases the old state, installs a new handler, creates a texture of _width
     * by _height and builds the chain. _running stays false, so timestamps stay 0 until start; the
     * final post starts the render loop.
     */
    @Override
    public void configure(OesFrameProducer producer, Looper looper, SurfaceTexture targetTex, FrameCallback callback)
    {
        _lock.lock();
        try
        {
            release();

            _frameCallback = callback;

            HandlerWrapper messenger = _messenger;
            RendererHandler handler = new RendererHandler(looper, this);
            messenger.releaseHandler(true);
            messenger.handler = handler;
            _oes_tex = GlUtils.createTexture(_width, _height);

            buildSprites();

            _freeze_ts = _start_ts = TIMESTAMP_NULL;
            _frozen = false;
            _running = false;
            _rendering = true;

            _messenger.sendEmpty(MESSAGE_STATE_RENDER);
        }
        finally
        {
            _lock.unlock();
        }
    }

    /**
     * Releases the handler first so no further render messages fire, then deletes the texture and
     * destroys the chain; a second call returns early.
     */
    @Override
    public void release()
    {
        _lock.lock();
        try
        {
            if(!_rendering)
                return;
            _rendering = false;

            _messenger.releaseHandler(true);

            int oesTex = _oes_tex;
            _oes_tex = OES_NULL;
            if(oesTex != OES_NULL)
                GlUtils.deleteTexture(oesTex);

            GlFilter renderer = _renderer;
            _renderer = null;
            if(renderer != null)
                renderer.destroy();
        }
        finally
        {
            _lock.unlock();
        }
    }

    /**
     * Skips sprites whose bitmap is null or recycled, so an all-recycled set yields a chain with
     * no sources. Each sprite's rotation goes to startAngle, its alpha to speed, its scales to
     * scaleX and scaleY and its position to the translations.
     */
    public final void buildSprites()
    {
        LinkedList<BitmapSource> list = new LinkedList<>();

        for(Sprite sprite : _sprites)
        {
            Bitmap bitmap = sprite.bitmap;
            if(bitmap == null || bitmap.isRecycled())
                continue;

            BitmapSource.BitmapParams bmpParams = new BitmapSource.BitmapParams(sprite.bitmap);
            bmpParams.startAngle = sprite.rotation;
            bmpParams.speed = sprite.alpha;
            bmpParams.scaleX = sprite.scaleX;
            bmpParams.scaleY = sprite.scaleY;
            bmpParams.translateX = sprite.x;
            bmpParams.translateY = sprite.y;

            list.add(new BitmapSource(bmpParams));
        }

        BitmapSource[] bitmapSources = new BitmapSource[list.size()];
        list.toArray(bitmapSources);
        _renderer = new FilterChain(bitmapSources);
        _renderer.initProgram();
    }

    private static final int OES_NULL = -1;
    private static final int MESSAGE_STATE_RENDER = 1;
    private static final int MESSAGE_STATE_FORCE_RENDER = 2;

    private static final long TIMESTAMP_NULL = -1;

    /**
     * Checks _rendering once without the lock to skip locking after release, and again under the
     * lock because release may run while this thread waits.
     */
    public static void renderFrame(FrameRenderer renderer, boolean schedule)
    {
        if(!renderer._rendering)
            return;

        renderer._lock.lock();
        try
        {
            if(!renderer._rendering)
                return;

            long renderStartAt = System.currentTimeMillis();

            long ts = 0;
            long now = System.nanoTime();
            // While not running the timestamp stays 0. The first frame after start records the
            // start time and also renders at 0. While frozen the timestamp stays at the freeze
            // moment minus the start; otherwise it is now minus the start.
            if(renderer._running)
            {
                long startTs = renderer._start_ts;
                if(startTs != TIMESTAMP_NULL)
                {
                    // 冻结期间时间戳停在冻结时刻
                    if(renderer._frozen)
                    {
                        if(renderer._freeze_ts == TIMESTAMP_NULL)
                            renderer._freeze_ts = System.nanoTime();
                        ts = renderer._freeze_ts - renderer._start_ts;
                    }
                    else
                    {
                        ts = now - startTs;
                    }
                }
                else
                {
                    renderer._start_ts = now;

                    if(renderer._frozen && renderer._freeze_ts == TIMESTAMP_NULL)
                        renderer._freeze_ts = System.nanoTime();
                }
            }

            FilterChain renderer1 = renderer._renderer;
            renderer1.timestampUs = ts;

            FrameCallback callback = renderer._frameCallback;
            if(callback != null)
                callback.onRender(renderer1, renderer._oes_tex, renderer._width, renderer._height, now);

            // The delay is the interval minus the time spent rendering, held between 0 and the
            // interval: with 33 ms and a 10 ms render it is 23 ms, and with a 40 ms render it is
            // 0.
            if(schedule)
            {
                long renderDuration = System.currentTimeMillis() - renderStartAt;
                long delay = Math.max(0, renderer._frameInterval - renderDuration);
                renderer._messenger.sendMessage(false, MESSAGE_STATE_RENDER, null, 0, 0, Math.min(renderer._frameInterval, delay));
            }
        }
        finally
        {
            renderer._lock.unlock();
        }
    }

    /**
     * Immutable copy of a SpriteBuilder's values.
     */
    public static final class Sprite
    {
        public final Bitmap bitmap;
        public final float x;
        public final float y;
        public final float rotation;
        public final float scaleX;
        public final float scaleY;
        public final float alpha;

        public Sprite(SpriteBuilder spriteBuilder)
        {
            bitmap = SpriteBuilder.get_bitmap(spriteBuilder);
            x = SpriteBuilder.get_x(spriteBuilder);
            y = SpriteBuilder.get_y(spriteBuilder);
            rotation = SpriteBuilder.get_rotation(spriteBuilder);
            scaleX = SpriteBuilder.get_scaleX(spriteBuilder);
            scaleY = SpriteBuilder.get_scaleY(spriteBuilder);
            alpha = SpriteBuilder.get_alpha(spriteBuilder);
        }

        public static final class SpriteBuilder
        {
            public float x;
            public float y;
            public float rotation;
            public float alpha;
            public final Bitmap bitmap;
            public float scaleY;
            public float scaleX;

            /**
             * Scales default to 1; position, rotation and alpha default to 0.
             */
            public SpriteBuilder(Bitmap bmpParams)
            {
                bitmap = bmpParams;
                scaleY = 1;
                scaleX = 1;
            }

            public static Bitmap get_bitmap(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.bitmap;
            }

            public static float get_x(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.x;
            }

            public static float get_y(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.y;
            }

            public static float get_rotation(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.rotation;
            }

            public static float get_scaleX(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.scaleX;
            }

            public static float get_scaleY(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.scaleY;
            }

            public static float get_alpha(SpriteBuilder spriteBuilder)
            {
                return spriteBuilder.alpha;
            }
        }
    }

    /**
     * Holds the renderer weakly so queued messages do not keep it alive. RENDER renders and
     * schedules the next frame; FORCE_RENDER renders once without scheduling.
     */
    public static final class RendererHandler extends Handler
    {
        public RendererHandler(Looper looper, FrameRenderer renderer)
        {
            super(looper);

            _renderer = new WeakReference<>(renderer);
        }

        public final WeakReference<FrameRenderer> _renderer;

        @Override
        public void handleMessage(Message msg)
        {
            FrameRenderer renderer = _renderer.get();
            if(renderer == null)
            {
                return;
            }

            switch(msg.what)
            {
                case MESSAGE_STATE_RENDER:
                {
                    renderFrame(renderer, true);
                }
                break;
                case MESSAGE_STATE_FORCE_RENDER:
                {
                    renderFrame(renderer, false);
                }
                break;
            }
        }
    }

}
