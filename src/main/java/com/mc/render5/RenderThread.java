/*
 * Runs a decoder, an optional pipeline and an ordered queue of renderers on one Looper. The public
 * bind, unbind and render calls post numbered messages through the messenger, and RenderHandler
 * applies them on the looper's thread by calling the process methods. init installs the handler
 * that later messages reach. A render message takes a pooled frame, lets the decoder fill it, runs
 * the pipeline once, draws the frame into the consumers in queue order, and recycles it. The
 * decoder and pipeline are prepared or started only when a consumer is bound or being bound, and
 * are torn down when the last one leaves.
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

public final class RenderThread<T extends Frame> {
    public final boolean debugLog;

    public final HandlerWrapper messenger = new HandlerWrapper();
    /**
     * Render order matters: only the first consumer is prepared before the decoder fills the
     * frame, and binding with independent=true inserts at the head.
     */
    public final LinkedBlockingQueue<BaseRenderer<T>> consumers = new LinkedBlockingQueue<>();

    /**
     * Set by the bind-producer message and cleared by processUnbindProducer; while null, render
     * messages do nothing.
     */
    public Decoder<T> producer;

    /**
     * Optional stage run once per valid frame before any consumer draws it; null skips processing.
     */
    public Pipeline<T> pipeline;

    public RenderThread(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Drops any earlier handler through the messenger, then installs one on the given looper, so
     * every later message is handled on that looper's thread.
     */
    public void init(Looper looper) {
        if (debugLog) {
            MCLogger.d("MCRender", "be called init.");
        }

        messenger.releaseHandler(true);
        messenger.handler = new RenderHandler<>(looper, this);
    }

    public void bindProducer(Decoder<T> src) {
        if (debugLog) {
            MCLogger.d("MCRender", "be called bind producer.");
        }

        // Handled by case 1, which swaps decoders only when src differs from the bound one.
        messenger.postAtFront(1, src);
    }

    public void bindConsumer(BaseRenderer<T> dst, int width, int height, boolean independent) {
        if (dst == null) {
            return;
        }

        if (debugLog) {
            MCLogger.d("MCRender", "be called bind consumer.");
        }

        // Type 6 is handled as a head insertion and type 5 as a tail insertion; width and height
        // travel in arg1 and arg2.
        int type = independent ? 6 : 5;
        messenger.postAtFrontWithArgs(type, dst, width, height);
    }

    public void unbindConsumer(BaseRenderer<T> dst) {
        if (dst == null) {
            return;
        }

        if (debugLog) {
            MCLogger.d("MCRender", "be called unbind consumer.");
        }

        messenger.postAtFront(8, dst);
    }

    public void requestRender(boolean force) {
        // Non-forced requests coalesce: when messenger.hasMessage(9) reports a pending render, no
        // new one is sent. A forced request always issues a send and carries arg1 = 1, which case
        // 9 passes to renderFrame as needToUpdateTexture.
        if (force || !messenger.hasMessage(9)) {
            messenger.sendMessage(true, 9, null, force ? 1 : 0, 0, 0);
        }
    }

    public static class RenderHandler<T extends Frame> extends Handler {
        /**
         * Weak link to the owner, so a queued message doesn't keep it reachable; messages arriving
         * after it is collected are dropped by the null check below.
         */
        public final WeakReference<RenderThread<T>> reference;

        public RenderHandler(Looper looper, RenderThread<T> owner) {
            super(looper);

            reference = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            RenderThread<T> owner = reference.get();

            if (owner == null) {
                return;
            }

            @SuppressWarnings("unchecked") BaseRenderer<T> renderer;
            switch (msg.what) {
                case 1: // bind producer
                    if (msg.obj instanceof Decoder) {
                        @SuppressWarnings("unchecked") Decoder<T> src = (Decoder<T>) msg.obj;
                        if (owner.debugLog) {
                            MCLogger.d("MCRender", "process bind producer.");
                        }

                        // Rebinding the same decoder is a no-op; otherwise the old one is released
                        // first. The new one is prepared here only if consumers exist; otherwise
                        // processBindConsumer prepares it when the first consumer arrives.
                        if (owner.producer != src) {
                            owner.processUnbindProducer(owner.producer);

                            if (owner.consumers.size() > 0) {
                                src.prepare();
                            }

                            owner.producer = src;
                        }
                    }
                    break;
                case 2: // unbind producer
                    if (msg.obj instanceof Decoder) {
                        @SuppressWarnings("unchecked") Decoder<T> src = (Decoder<T>) msg.obj;
                        owner.processUnbindProducer(src);
                    }
                    break;
                case 3: // bind pipeline
                    if (msg.obj instanceof Pipeline) {
                        @SuppressWarnings("unchecked") Pipeline<T> p = (Pipeline<T>) msg.obj;
                        if (owner.debugLog) {
                            MCLogger.d("MCRender", "process bind pipeline.");
                        }

                        // Same rule as for the decoder: the old pipeline is stopped, and the new
                        // one starts now only if consumers exist.
                        if (owner.pipeline != p) {
                            owner.processUnbindPipeline(owner.pipeline);

                            if (owner.consumers.size() > 0) {
                                p.start();
                            }

                            owner.pipeline = p;
                        }
                    }
                    break;
                case 4: // unbind pipeline
                    if (msg.obj instanceof Pipeline) {
                        @SuppressWarnings("unchecked") Pipeline<T> p = (Pipeline<T>) msg.obj;
                        owner.processUnbindPipeline(p);
                    }
                    break;
                case 5: // bind consumer at the end
                    if (msg.obj instanceof BaseRenderer) {
                        renderer = (BaseRenderer<T>) msg.obj;
                        processBindConsumer(owner, renderer, msg.arg1, msg.arg2, false);
                    }
                    break;
                case 6: // bind consumer at the front
                    if (msg.obj instanceof BaseRenderer) {
                        renderer = (BaseRenderer<T>) msg.obj;
                        processBindConsumer(owner, renderer, msg.arg1, msg.arg2, true);
                    }
                    break;
                case 7: // update consumer size
                    if (msg.obj instanceof BaseRenderer) {
                        renderer = (BaseRenderer<T>) msg.obj;
                        int width = msg.arg1;
                        int height = msg.arg2;
                        if (owner.debugLog) {
                            MCLogger.d("MCRender", "process update consumer.");
                        }

                        // Matched by identity; a renderer that isn't bound is left unchanged.
                        for (BaseRenderer<T> c : owner.consumers) {
                            if (c == renderer) {
                                c.setSize(width, height);
                            }
                        }
                    }
                    break;
                case 8: // unbind consumer
                    if (msg.obj instanceof BaseRenderer) {
                        renderer = (BaseRenderer<T>) msg.obj;
                        owner.processUnbindConsumer(renderer);
                    }
                    break;
                case 9: // render a frame
                    // arg1 is 1 only for forced requests from requestRender.
                    boolean force = msg.arg1 == 1;
                    Decoder<T> decoder = owner.producer;
                    if (decoder == null) {
                        break;
                    }
                    Iterator<BaseRenderer<T>> iterator = owner.consumers.iterator();
                    // With no consumers nothing is obtained or rendered, so the decoder isn't
                    // driven at all.
                    if (iterator.hasNext()) {
                        BaseRenderer<T> c = iterator.next();
                        // The first consumer is prepared before the decoder fills the frame and
                        // the pipeline processes it, so that work runs in whatever state this
                        // consumer's prepare sets up.
                        c.prepare();

                        T frame = decoder.obtainFrame();
                        decoder.renderFrame(frame, force);

                        // An invalid frame skips the pipeline and every consumer but is still
                        // recycled below.
                        if (frame.isValid()) {
                            Pipeline<T> p = owner.pipeline;
                            if (p != null) {
                                if (owner.debugLog) {
                                    long start = System.currentTimeMillis();
                                    p.process(frame);
                                    MCLogger.v("MCRender", "pipeline during time: %1$d ms", System.currentTimeMillis() - start);
                                } else {
                                    p.process(frame);
                                }
                            }

                            c.render(frame);
                            c.finish();

                            // Later consumers reuse the frame the pipeline already processed, each
                            // with its own prepare, render and finish.
                            while (iterator.hasNext()) {
                                c = iterator.next();
                                if (c != null) {
                                    c.prepare();
                                    c.render(frame);
                                    c.finish();
                                }
                            }
                        }

                        // The frame goes back to the decoder's pool whether or not it was valid.
                        decoder.recycle(frame);
                    }
                    break;
                case 10: // release
                    if (owner.debugLog) {
                        MCLogger.d("MCRender", "process release.");
                    }

                    // Null arguments mean whatever is currently bound, so this releases the
                    // decoder, stops the pipeline and releases every consumer.
                    owner.messenger.releaseHandler(true);
                    owner.processUnbindProducer(null);
                    owner.processUnbindPipeline(null);
                    owner.processUnbindConsumer(null);
                    break;
                default:
                    MCLogger.e("MCRender", "unknown message handled, what = " + msg.what);
                    break;
            }
        }
    }

    public final void processUnbindProducer(Decoder<T> src) {
        if (debugLog) {
            MCLogger.d("MCRender", "process unbind producer.");
        }

        // A null argument releases whatever decoder is bound; a decoder other than the bound one
        // is ignored.
        if ((producer == src || src == null) && producer != null) {
            producer.release();
            producer = null;
        }
    }

    public final void processUnbindPipeline(Pipeline<T> p) {
        if (debugLog) {
            MCLogger.d("MCRender", "process unbind pipeline.");
        }

        // Same matching as processUnbindProducer: null or the bound pipeline stops it, any other
        // is ignored.
        if ((pipeline == p || p == null) && pipeline != null) {
            pipeline.stop();
            pipeline = null;
        }
    }

    public static <T extends Frame> void processBindConsumer(RenderThread<T> owner, BaseRenderer<T> c, int width, int height, boolean independent) {
        if (owner.debugLog) {
            MCLogger.d("MCRender", "process bind consumer.");
        }

        // A consumer already in the queue is ignored, so a repeated bind doesn't call init twice.
        if (owner.consumers.contains(c)) {
            return;
        }

        // A consumer whose init fails is not added, and the decoder and pipeline are left as they
        // are.
        boolean valid = c.init();
        if (valid) {
            c.setSize(width, height);

            // Binds that arrived while no consumer existed left the decoder unprepared and the
            // pipeline unstarted; the first consumer bind catches them up here.
            if (owner.producer != null && !owner.producer.isReady()) {
                owner.producer.prepare();
            }

            if (owner.pipeline != null && !owner.pipeline.isReady()) {
                owner.pipeline.start();
            }

            // Head insertion rebuilds the queue: drain it into clean, offer c, then re-offer the
            // drained ones in their order. Example: [A, B] plus C gives [C, A, B]. With an empty
            // queue both paths just offer c.
            if (independent && owner.consumers.size() > 0) {
                // put the new consumer in front of the existing ones
                LinkedBlockingQueue<BaseRenderer<T>> clean = new LinkedBlockingQueue<>();
                BaseRenderer<T> other = owner.consumers.poll();
                while (other != null) {
                    clean.offer(other);
                    other = owner.consumers.poll();
                }
                other = c;
                do {
                    owner.consumers.offer(other);
                    other = clean.poll();
                } while (other != null);
            } else {
                owner.consumers.offer(c);
            }
        } else {
            if (owner.debugLog) {
                MCLogger.e("MCRender", "bind consumer failed, consumer initial failed.");
            }
        }
    }

    public final void processUnbindConsumer(BaseRenderer<T> c) {
        if (debugLog) {
            MCLogger.d("MCRender", "process unbind consumer.");
        }

        // Null unbinds everything: the first non-null consumer is prepared, the decoder is
        // released and the pipeline stopped once, then every consumer is released and removed.
        if (c == null) {
            boolean one = true;
            Iterator<BaseRenderer<T>> iterator = consumers.iterator();
            BaseRenderer<T> other;
            while (iterator.hasNext()) {
                other = iterator.next();
                if (other != null) {
                    if (one) {
                        one = false;

                        other.prepare();

                        if (producer != null) {
                            producer.release();
                        }
                        if (pipeline != null) {
                            pipeline.stop();
                        }
                    }

                    other.release();
                }
                iterator.remove();
            }
        } else if (consumers.remove(c)) {
            // Removing the last consumer also tears down the decoder and pipeline, after preparing
            // c so the teardown runs in its state and before c.release. A consumer not in the
            // queue is ignored.
            if (consumers.size() <= 0) {
                c.prepare();

                if (producer != null) {
                    producer.release();
                }
                if (pipeline != null) {
                    pipeline.stop();
                }
            }

            c.release();
        }
    }
}
