/*
 * Drives playback from a decoder to one or more renderers on a caller-supplied looper, pacing
 * frames by their presentation times and reporting start, restart, pause and end to a callback on
 * the main looper. Public bind, unbind and release calls only post numbered messages, and
 * PlayHandler runs them on the work looper, where the decoder, pipeline and consumer queue are
 * changed. A play message (9) starts a render message (10) that re-posts itself. Each render step
 * pulls one frame, runs the optional pipeline, draws the frame on each consumer in queue order and
 * recycles it. A play that finds the decoder not ready is kept as a PendingPlay until a consumer
 * bind prepares the decoder. initial must run first so that both handlers exist.
 */
package com.mc.render5;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.handler.HandlerWrapper;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class PlayRender<T extends Frame> {

    /**
     * Holds the render only weakly, so it does not keep a discarded render alive; once the render
     * is collected, every message is dropped.
     */
    public static class PlayHandler<T extends Frame> extends Handler {

        public final WeakReference<PlayRender<T>> renderRef;

        public PlayHandler(Looper looper, PlayRender<T> render) {
            super(looper);
            renderRef = new WeakReference<>(render);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayRender<T> render = renderRef.get();
            if (render == null) {
                return;
            }
            // Each case checks msg.obj with instanceof before casting, so a null or mistyped
            // payload is ignored instead of throwing.
            switch (msg.what) {
                case 1: // bind producer
                    if (msg.obj instanceof Decoder<?>) {
                        //noinspection unchecked
                        Decoder<T> p = (Decoder<T>) msg.obj;
                        processBindProducer(render, p);
                    }
                    break;
                case 2: // unbind producer
                    if (msg.obj instanceof Decoder<?>) {
                        //noinspection unchecked
                        Decoder<T> p = (Decoder<T>) msg.obj;
                        render.processUnbindProducer(p);
                    }
                    break;
                case 3: // bind pipeline
                    if (msg.obj instanceof Pipeline<?>) {
                        //noinspection unchecked
                        Pipeline<T> p = (Pipeline<T>) msg.obj;
                        processBindPipeline(render, p);
                    }
                    break;
                case 4: // unbind pipeline
                    if (msg.obj instanceof Pipeline<?>) {
                        //noinspection unchecked
                        Pipeline<T> p = (Pipeline<T>) msg.obj;
                        render.processUnbindPipeline(p);
                    }
                    break;
                case 5: // bind consumer
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        processBindConsumer(render, r, msg.arg1, msg.arg2, false);
                    }
                    break;
                case 6: // bind consumer at the head of the queue
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        processBindConsumer(render, r, msg.arg1, msg.arg2, true);
                    }
                    break;
                case 8: // unbind consumer
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        render.processUnbindConsumer(r);
                    }
                    break;
                case 7: // consumer size update
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        processConsumerSizeUpdate(render, r, msg.arg1, msg.arg2);
                    }
                    break;
                case 9: // play
                    // arg1 is 1 for a fresh start (a decoder bind or reset) and 0 for a resumed
                    // one; it chooses between onStart and onRestart and is passed on to the first
                    // render step.
                    boolean immediate = msg.arg1 == 1;
                    Decoder<T> p = render.decoder;
                    // Play is dropped unless playing is set, and also when
                    // workDispatcher.hasMessage(10) is true, so a render step already in the queue
                    // is not joined by a second self-reposting loop.
                    if (!render.playing || render.workDispatcher.hasMessage(10)) {
                        break;
                    }
                    // With a ready decoder, the callback is posted before the first render step.
                    // Otherwise, including when there is no decoder, the request replaces
                    // pendingPlay until processBindConsumer finds the decoder ready.
                    if (p != null && p.isReady()) {
                        PlayCallback c = render.playCallback;
                        if (c != null) {
                            render.callbackDispatcher.post(immediate ? 1 : 2, c);
                        }
                        render.workDispatcher.postWithArgs(10, null, immediate ? 1 : 0, 0);
                        break;
                    }
                    render.pendingPlay = new PendingPlay(immediate);
                    break;
                case 10: // render the next frame
                    immediate = msg.arg1 == 1;
                    p = render.decoder;
                    if (p == null) {
                        break;
                    }
                    PlayCallback c = render.playCallback;
                    if (render.playing) {
                        if (immediate) {
                            p.suspend();
                        }
                        // pt stays -1 when no consumer is bound, so the pt < 0 check below then
                        // posts onEnd and stops the loop.
                        long pt = -1;
                        Iterator<BaseRenderer<T>> iterator = render.consumers.iterator();
                        // Only the head consumer pulls the frame, runs the pipeline and waits out
                        // the pacing delay before swapping; the other consumers then draw and swap
                        // the same frame without waiting.
                        if (iterator.hasNext()) {
                            BaseRenderer<T> r = iterator.next();
                            r.makeCurrent();
                            // The return value of renderFrame is taken as the presentation time
                            // pt; a negative pt ends playback below, even after a valid frame has
                            // been drawn.
                            T frame = render.decoder.obtainFrame();
                            pt = render.decoder.renderFrame(frame, true);
                            // An invalid frame is neither processed nor drawn and leaves the
                            // pacing timestamps unchanged, but it is still recycled below.
                            if (frame.isValid()) {
                                if (render.pipeline != null) {
                                    if (render.debug) {
                                        long st = System.currentTimeMillis();
                                        render.pipeline.process(frame);
                                        MCLogger.v(PlayRender.TAG, "pipeline during time: %1$d ms",
                                                System.currentTimeMillis() - st);
                                    } else {
                                        render.pipeline.process(frame);
                                    }
                                }
                                r.draw(frame);
                                // The wait is the presentation-time gap minus the wall-clock gap
                                // since the last frame, both in System.nanoTime units, converted
                                // to milliseconds for sleep: ptDv 33,000,000 and stDv 10,000,000
                                // give 23 ms. There is no wait when the clock is already behind,
                                // or when lastSystemTime is 0 or -1, as before the first frame or
                                // after reset.
                                long systemTime = System.nanoTime();
                                if (render.lastSystemTime > 0) {
                                    long ptDv = pt - render.lastPresentationTime;
                                    long stDv = systemTime - render.lastSystemTime;
                                    if (stDv < ptDv) {
                                        try {
                                            Thread.sleep((ptDv - stDv) / 1000000);
                                        } catch (InterruptedException ignore) {
                                        }
                                    }
                                }
                                r.swapBuffers();
                                while (iterator.hasNext()) {
                                    r = iterator.next();
                                    if (r != null) {
                                        r.makeCurrent();
                                        r.draw(frame);
                                        r.swapBuffers();
                                    }
                                }
                                // Both timestamps are taken after every consumer has swapped, so
                                // the next wait counts wall time from the end of this frame's
                                // drawing.
                                render.lastPresentationTime = pt;
                                render.lastSystemTime = System.nanoTime();
                            }
                            render.decoder.recycle(frame);
                        }
                        if (pt < 0) {
                            if (c != null) {
                                render.callbackDispatcher.post(4, c);
                            }
                            break;
                        }
                        // While playing stays set, the step re-queues itself through
                        // sendEmpty(10); otherwise it falls through and posts onPause (code 3).
                        if (render.playing) {
                            render.workDispatcher.sendEmpty(10);
                            break;
                        }
                    }
                    if (c != null) {
                        render.callbackDispatcher.post(3, c);
                    }
                    break;
                case 11: // release
                    if (render.debug) {
                        MCLogger.d(PlayRender.TAG, "process release.");
                    }
                    // The decoder and pipeline are released and cleared before the consumers, so
                    // processUnbindConsumer(null) finds both fields null and only releases the
                    // renderers.
                    render.pendingPlay = null;
                    render.workDispatcher.releaseHandler(true);
                    render.processUnbindProducer(null);
                    render.processUnbindPipeline(null);
                    render.processUnbindConsumer(null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Rebinding the bound decoder does nothing; a new decoder replaces the old one after the
         * old one is released. With consumers bound, the new decoder is prepared at once. If it is
         * still not ready, onEnd is posted and no play is queued, but the decoder is kept so a
         * later consumer bind can prepare it. Otherwise an immediate play (9, arg1 1) is queued.
         */
        private static <T extends Frame> void processBindProducer(PlayRender<T> render, Decoder<T> decoder) {
            if (render.debug) {
                MCLogger.d(PlayRender.TAG, "process bind producer.");
            }
            if (render.decoder != decoder) {
                render.processUnbindProducer(render.decoder);
                boolean reserve = true;
                if (render.consumers.size() > 0) {
                    decoder.prepare();
                    if (!decoder.isReady()) {
                        reserve = false;
                        PlayCallback c = render.playCallback;
                        if (c != null) {
                            render.callbackDispatcher.post(4, c);
                        }
                    }
                }
                render.decoder = decoder;
                if (reserve) {
                    render.workDispatcher.postWithArgs(9, null, 1, 0);
                }
            }
        }

    }

    /**
     * The old pipeline is stopped and cleared first. The new one starts now only when consumers
     * exist; otherwise processBindConsumer starts it later if it reports not ready.
     */
    private static <T extends Frame> void processBindPipeline(PlayRender<T> render, Pipeline<T> pipeline) {
        if (render.debug) {
            MCLogger.d(TAG, "process bind pipeline.");
        }
        if (render.pipeline != pipeline) {
            render.processUnbindPipeline(render.pipeline);
            if (render.consumers.size() > 0) {
                pipeline.start();
            }
            render.pipeline = pipeline;
        }
    }

    /**
     * Handles messages 5 and 6. A consumer already in the queue (checked with contains) is
     * ignored, and one whose init() fails is only logged. A new consumer is sized, a not-ready
     * decoder is prepared and a not-ready pipeline is started; then the consumer is queued and any
     * parked play is resumed.
     */
    public static <T extends Frame> void processBindConsumer(PlayRender<T> render,
                                                             BaseRenderer<T> consumer,
                                                             int width, int height, boolean first) {
        if (render.debug) {
            MCLogger.d(TAG, "process bind consumer.");
        }
        if (render.consumers.contains(consumer)) {
            return;
        }
        if (consumer.init()) {
            consumer.setSize(width, height);
            boolean reserve = false;
            // reserve is true only when this call made the decoder ready; with no decoder, or with
            // one already ready, pendingPlay is left untouched.
            if (render.decoder != null && !render.decoder.isReady()) {
                render.decoder.prepare();
                reserve = render.decoder.isReady();
                if (!reserve) {
                    PlayCallback c = render.playCallback;
                    if (c != null) {
                        render.callbackDispatcher.post(4, c);
                    }
                }
            }
            if (render.pipeline != null && !render.pipeline.isReady()) {
                render.pipeline.start();
            }
            // Head insertion drains the queue into q, then offers the new consumer followed by the
            // old ones in their old order. For example, [A, B] plus C gives [C, A, B], which makes
            // C the pacing consumer.
            if (first && render.consumers.size() > 0) {
                LinkedBlockingQueue<BaseRenderer<T>> q = new LinkedBlockingQueue<>();
                BaseRenderer<T> r;
                while ((r = render.consumers.poll()) != null) {
                    q.offer(r);
                }
                while (true) {
                    render.consumers.offer(consumer);
                    if ((r = q.poll()) != null) {
                        consumer = r;
                    } else {
                        break;
                    }
                }
            } else {
                render.consumers.offer(consumer);
            }
            // A parked fresh start goes through reset(), which clears the pacing timestamps. A
            // parked resume keeps the timestamps, sets playing and queues play with arg1 0, which
            // posts onRestart.
            if (reserve) {
                PendingPlay pendingPlay = render.pendingPlay;
                render.pendingPlay = null;
                if (pendingPlay != null) {
                    if (pendingPlay.immediate) {
                        render.reset();
                    } else {
                        render.playing = true;
                        render.workDispatcher.postWithArgs(9, null, 0, 0);
                    }
                }
            }
        } else {
            MCLogger.e(TAG, "bind consumer failed, consumer initial failed.");
        }
    }

    private static <T extends Frame> void processConsumerSizeUpdate(PlayRender<T> render,
                                                                    BaseRenderer<T> consumer,
                                                                    int width, int height) {
        if (render.debug) {
            MCLogger.d(TAG, "process update consumer.");
        }
        for (BaseRenderer<T> r : render.consumers) {
            if (r == consumer) {
                r.setSize(width, height);
            }
        }
    }

    /**
     * Runs PlayCallback methods on the main looper by code: 1 onStart, 2 onRestart, 3 onPause, 4
     * onEnd. Other codes and payloads that are not a PlayCallback are ignored.
     */
    public static final class MainCallbackHandler extends Handler {

        public MainCallbackHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof PlayCallback) {
                PlayCallback callback = (PlayCallback) msg.obj;
                switch (msg.what) {
                    case 1:
                        callback.onStart();
                        break;
                    case 2:
                        callback.onRestart();
                        break;
                    case 3:
                        callback.onPause();
                        break;
                    case 4:
                        callback.onEnd();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A play request parked until the decoder becomes ready; immediate tells a fresh start from a
     * resume.
     */
    public static final class PendingPlay {
        public final boolean immediate;

        public PendingPlay(boolean immediate) {
            this.immediate = immediate;
        }
    }

    public interface PlayCallback {
        void onStart();

        void onPause();

        void onRestart();

        void onEnd();
    }

    private static final String TAG = "MCPlayRender";
    public final HandlerWrapper workDispatcher = new HandlerWrapper();
    public final HandlerWrapper callbackDispatcher = new HandlerWrapper();
    /**
     * Renderers in draw order; the head entry pulls and paces frames, and a renderer already
     * present is not added again.
     */
    public final LinkedBlockingQueue<BaseRenderer<T>> consumers = new LinkedBlockingQueue<>();
    public final boolean debug;

    public Decoder<T> decoder;
    public Pipeline<T> pipeline;
    public PlayCallback playCallback;
    public PendingPlay pendingPlay;

    /**
     * lastSystemTime is in System.nanoTime units and lastPresentationTime is the last drawn pt; a
     * lastSystemTime of 0 or less skips pacing for the next frame.
     */
    public long lastSystemTime;
    public long lastPresentationTime;
    /**
     * playing gates both play (9) and render (10) steps; a render step that finds it false posts
     * onPause.
     */
    public boolean playing;

    public PlayRender(boolean debug) {
        this.debug = debug;
    }

    /**
     * The -1 timestamps make the next frame skip pacing, and the play is queued with arg1 1, so it
     * posts onStart.
     */
    public void reset() {
        lastSystemTime = -1;
        lastPresentationTime = -1;
        playing = true;
        workDispatcher.postWithArgs(9, null, 1, 0);
    }

    /**
     * null releases whatever decoder is bound; an instance other than the bound one is ignored.
     */
    public final void processUnbindProducer(Decoder<T> decoder) {
        if (debug) {
            MCLogger.d(TAG, "process unbind producer.");
        }
        Decoder<T> current = this.decoder;
        // The decoder is released and the field cleared, so a later bind of the same instance
        // prepares it again.
        if ((current == decoder || decoder == null) && current != null) {
            current.release();
            this.decoder = null;
        }
    }

    /**
     * With null, each renderer is released and removed. Before the first non-null one is released,
     * it is made current, the decoder is released and the pipeline is stopped, once, and both
     * fields are left set. With one renderer, removing the last queued one runs the same teardown
     * under it first; a renderer that is not queued is ignored.
     */
    public final void processUnbindConsumer(BaseRenderer<T> consumer) {
        if (debug) {
            MCLogger.d(TAG, "process unbind consumer.");
        }
        if (consumer == null) {
            Iterator<BaseRenderer<T>> iterator = consumers.iterator();
            boolean released = false;
            while (iterator.hasNext()) {
                BaseRenderer<T> r = iterator.next();
                if (r != null) {
                    // release the shared producer and pipeline only once
                    if (!released) {
                        released = true;
                        r.makeCurrent();
                        Decoder<T> current = this.decoder;
                        if (current != null) {
                            current.release();
                        }
                        Pipeline<T> currentPipeline = this.pipeline;
                        if (currentPipeline != null) {
                            currentPipeline.stop();
                        }
                    }
                    r.release();
                }
                iterator.remove();
            }
        } else if (consumers.remove(consumer)) {
            if (consumers.size() <= 0) {
                consumer.makeCurrent();
                Decoder<T> current = this.decoder;
                if (current != null) {
                    current.release();
                }
                Pipeline<T> currentPipeline = this.pipeline;
                if (currentPipeline != null) {
                    currentPipeline.stop();
                }
            }
            consumer.release();
        }
    }

    /**
     * Work runs on the given looper; callbacks are delivered on the main looper.
     */
    public void initial(Looper looper) {
        if (debug) {
            MCLogger.d(TAG, "be called init.");
        }
        workDispatcher.releaseHandler(true);
        workDispatcher.handler = new PlayHandler<>(looper, this);
        callbackDispatcher.releaseHandler(true);
        callbackDispatcher.handler = new MainCallbackHandler();
    }

    public void bindProducer(Decoder<T> decoder) {
        if (debug) {
            MCLogger.d(TAG, "be called bind producer.");
        }
        workDispatcher.post(1, decoder);
    }

    public void release() {
        if (debug) {
            MCLogger.d(TAG, "be called release.");
        }
        workDispatcher.post(11, null);
    }

    /**
     * prioritized selects message 6, which queues the consumer at the head and so makes it the
     * pacing consumer; width and height travel in arg1 and arg2.
     */
    public void bindConsumer(BaseRenderer<T> consumer, int width, int height, boolean prioritized) {
        if (consumer == null) {
            return;
        }
        if (debug) {
            MCLogger.d(TAG, "be called bind consumer.");
        }
        workDispatcher.postWithArgs(prioritized ? 6 : 5, consumer, width, height);
    }

    public final void processUnbindPipeline(Pipeline<T> pipeline) {
        if (debug) {
            MCLogger.d(TAG, "process unbind pipeline.");
        }
        Pipeline<T> current = this.pipeline;
        // Passing null or the current pipeline stops it and clears the field.
        if ((current == pipeline || pipeline == null) && current != null) {
            current.stop();
            this.pipeline = null;
        }
    }

    public void unbindConsumer(BaseRenderer<T> consumer) {
        if (consumer == null) {
            return;
        }
        if (debug) {
            MCLogger.d(TAG, "be called unbind consumer.");
        }
        workDispatcher.post(8, consumer);
    }

}
