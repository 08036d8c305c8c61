/*
 * Fans frames from one producer out to any number of renderers, with an optional pipeline attached
 * to the producer. Public calls are synchronized and only post numbered messages through
 * dispatcher. RenderHandler applies them on the looper given to init, and that looper is also
 * passed, with the EglCore, to each producer as it is bound. Frames reach consumers through
 * producerListener, which is attached to the producer only while the consumer queue is non-empty.
 * init must come first; release tears down the pipeline, producer and consumers on that looper.
 */
package com.mc.render5;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.egl.EglCore;
import com.mc.handler.HandlerWrapper;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class RenderManager<T extends Frame> {

    /**
     * Holds the manager weakly; after the manager is collected or released, messages are dropped.
     */
    public static class RenderHandler<T extends Frame> extends Handler {

        public final WeakReference<RenderManager<T>> manager;

        public RenderHandler(Looper looper, RenderManager<T> m) {
            super(looper);
            manager = new WeakReference<>(m);
        }

        @Override
        public void handleMessage(Message msg) {
            RenderManager<T> m = manager.get();
            if (m == null) {
                return;
            }
            // Payloads are type-checked before casting, so null or mistyped objects are ignored;
            // codes 6 and 7 share one path that differs only in the head flag.
            switch (msg.what) {
                case 1: // bind producer
                    if (msg.obj instanceof Producer<?>) {
                        //noinspection unchecked
                        Producer<T> c = (Producer<T>) msg.obj;
                        processBindProducer(m, c);
                    }
                    break;
                case 3: // unbind producer
                    if (msg.obj instanceof Producer<?>) {
                        //noinspection unchecked
                        Producer<T> c = (Producer<T>) msg.obj;
                        m.processUnbindProducer(c);
                    }
                    break;
                case 4: // bind pipeline
                    if (msg.obj instanceof Pipeline<?>) {
                        //noinspection unchecked
                        Pipeline<T> p = (Pipeline<T>) msg.obj;
                        processBindPipeline(m, p);
                    }
                    break;
                case 5: // unbind pipeline
                    if (msg.obj instanceof Pipeline<?>) {
                        //noinspection unchecked
                        Pipeline<T> p = (Pipeline<T>) msg.obj;
                        m.processUnbindPipeline(p);
                    }
                    break;
                case 6: // bind consumer
                case 7: // bind consumer at the head of the queue
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        processBindConsumer(m, r, msg.arg1, msg.arg2, msg.what == 7);
                    }
                    break;
                case 9: // unbind consumer
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        m.processUnbindConsumer(r);
                    }
                    break;
                case 8: // consumer size update
                    if (msg.obj instanceof BaseRenderer<?>) {
                        //noinspection unchecked
                        BaseRenderer<T> r = (BaseRenderer<T>) msg.obj;
                        processConsumerSizeUpdate(m, r, msg.arg1, msg.arg2);
                    }
                    break;
                case 2: // producer reset
                    // width and height arrive in arg1 and arg2; with no producer bound, the resize
                    // is dropped.
                    if (m.producer != null) {
                        m.producer.setSize(msg.arg1, msg.arg2);
                    }
                    break;
                case 0: // release
                    // Purges anything queued before tearing down, then clears the weak reference
                    // so later messages on this handler return early.
                    removeCallbacksAndMessages(null);
                    processRelease(m);
                    manager.clear();
                    break;
                default:
                    MCLogger.e("MCRender", "unknown message handled, what = " + msg.what);
                    break;
            }
        }

        /**
         * Rebinding the bound producer does nothing. Otherwise the old one is unbound first. The
         * new one is initialized with the manager's looper and EglCore, given the current pipeline
         * (possibly null), and then given the listener if consumers exist.
         */
        private static <T extends Frame> void processBindProducer(RenderManager<T> m, Producer<T> producer) {
            if (m.debug) {
                MCLogger.d("MCRender", "process bind producer.");
            }
            if (m.producer != producer) {
                m.processUnbindProducer(m.producer);
                producer.init(m.looper, m.target);
                producer.attachPipeline(m.pipeline);
                m.producer = producer;
                m.updateProducerListener();
            }
        }

        /**
         * The new pipeline is attached to a bound producer now, or by processBindProducer once a
         * producer arrives; this class never starts or stops a pipeline.
         */
        private static <T extends Frame> void processBindPipeline(RenderManager<T> m, Pipeline<T> pipeline) {
            if (m.debug) {
                MCLogger.d("MCRender", "process bind pipeline.");
            }
            if (m.pipeline != pipeline) {
                m.processUnbindPipeline(m.pipeline);
                m.pipeline = pipeline;
                if (m.producer != null) {
                    m.producer.attachPipeline(pipeline);
                }
            }
        }

        private static <T extends Frame> void processConsumerSizeUpdate(RenderManager<T> m,
                                                                        BaseRenderer<T> consumer,
                                                                        int width, int height) {
            if (m.debug) {
                MCLogger.d("MCRender", "process update consumer.");
            }
            for (BaseRenderer<T> r : m.consumers) {
                if (r == consumer) {
                    r.setSize(width, height);
                }
            }
        }

        /**
         * The pipeline is unbound while the producer is still set, so it can be detached from the
         * producer; looper and target are cleared last and are set again only by init.
         */
        private static <T extends Frame> void processRelease(RenderManager<T> m) {
            if (m.debug) {
                MCLogger.d("MCRender", "process release.");
            }
            m.processUnbindPipeline(null);
            m.processUnbindProducer(null);
            m.processUnbindConsumer(null);
            m.looper = null;
            m.target = null;
        }
    }

    public final Producer.ProducerListener<T> producerListener;
    /**
     * init installs the handler and release removes it; every public call posts through it.
     */
    public final HandlerWrapper dispatcher = new HandlerWrapper();
    /**
     * Consumers in draw order; whether the queue is empty decides whether producerListener is
     * attached.
     */
    public final LinkedBlockingQueue<BaseRenderer<T>> consumers = new LinkedBlockingQueue<>();
    public final boolean debug;

    /**
     * Set by init and passed to each producer bound afterwards; cleared on release.
     */
    public Looper looper;
    public EglCore target;

    public Pipeline<T> pipeline;
    public Producer<T> producer;

    /**
     * Handles messages 6 and 7. A queued consumer is ignored, and one whose init() fails is
     * dropped and logged only in debug mode. Head insertion drains and rebuilds the queue: [A, B]
     * plus C gives [C, A, B], so C draws each frame first. updateProducerListener then attaches
     * the listener when this is the first consumer.
     */
    public static <T extends Frame> void processBindConsumer(RenderManager<T> m,
                                                             BaseRenderer<T> consumer,
                                                             int width, int height,
                                                             boolean first) {
        if (m.debug) {
            MCLogger.d("MCRender", "process bind consumer.");
        }
        if (m.consumers.contains(consumer)) {
            return;
        }
        if (consumer.init()) {
            consumer.setSize(width, height);
            if (first && m.consumers.size() > 0) {
                LinkedBlockingQueue<BaseRenderer<T>> q = new LinkedBlockingQueue<>();
                BaseRenderer<T> r;
                while ((r = m.consumers.poll()) != null) {
                    q.offer(r);
                }
                while (true) {
                    m.consumers.offer(consumer);
                    if ((r = q.poll()) != null) {
                        consumer = r;
                    } else {
                        break;
                    }
                }
            } else {
                m.consumers.offer(consumer);
            }
            m.updateProducerListener();
        } else {
            if (m.debug) {
                MCLogger.e("MCRender", "bind consumer failed, consumer initial failed.");
            }
        }
    }

    public RenderManager(boolean debug) {
        this.debug = debug;
        // Each frame the producer makes goes to every consumer in queue order, each drawing it on
        // its own surface.
        this.producerListener = new Producer.ProducerListener<T>() {
            @Override
            public void onFrameAvailable(T frame) {
                for (BaseRenderer<T> r : consumers) {
                    r.makeCurrent();
                    r.draw(frame);
                    r.swapBuffers();
                }
            }
        };
    }

    /**
     * Synchronized with the posting methods, so none of them posts through a handler being
     * swapped; the old handler is released after the new one is built.
     */
    public synchronized void init(Looper looper, EglCore core) {
        if (debug) {
            MCLogger.d("MCRender", "be called init.");
        }
        this.looper = looper;
        this.target = core;
        RenderHandler<T> handler = new RenderHandler<>(looper, this);
        dispatcher.releaseHandler(true);
        dispatcher.handler = handler;
    }

    /**
     * The handler is taken out of dispatcher before its queue is purged, and release (0) is then
     * sent directly to it, so release is handled next on that looper.
     */
    public synchronized void release() {
        if (debug) {
            MCLogger.d("MCRender", "be called release.");
        }
        Handler handler = dispatcher.handler;
        dispatcher.handler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * null releases and removes every consumer; a specific consumer is released only if it was
     * queued. Both paths re-run updateProducerListener, which detaches the listener once the queue
     * is empty.
     */
    public final void processUnbindConsumer(BaseRenderer<T> consumer) {
        if (debug) {
            MCLogger.d("MCRender", "process unbind consumer.");
        }
        if (consumer == null) {
            BaseRenderer<T> r;
            for (Iterator<BaseRenderer<T>> iterator = consumers.iterator();
                 iterator.hasNext(); iterator.remove()) {
                r = iterator.next();
                if (r != null) {
                    r.release();
                }
            }
            updateProducerListener();
            return;
        }
        if (consumers.remove(consumer)) {
            consumer.release();
            updateProducerListener();
        }
    }

    /**
     * A null producer is posted but dropped by the handler's instanceof check.
     */
    public synchronized void bindProducer(Producer<T> producer) {
        if (debug) {
            MCLogger.d("MCRender", "be called bind producer.");
        }
        dispatcher.post(1, producer);
    }

    public synchronized void bindPipeline(Pipeline<T> pipeline) {
        if (pipeline == null) {
            return;
        }
        if (debug) {
            MCLogger.d("MCRender", "be called bind pipeline.");
        }
        dispatcher.post(4, pipeline);
    }

    /**
     * prioritized selects message 7, which puts the consumer at the head of the draw order.
     */
    public synchronized void bindConsumerPrioritized(BaseRenderer<T> consumer,
                                                     int width, int height, boolean prioritized) {
        if (consumer == null) {
            return;
        }
        if (debug) {
            MCLogger.d("MCRender", "be called bind consumer.");
        }
        dispatcher.postWithArgs(prioritized ? 7 : 6, consumer, width, height);
    }

    public synchronized void unbindConsumer(BaseRenderer<T> consumer) {
        if (consumer == null) {
            return;
        }
        if (debug) {
            MCLogger.d("MCRender", "be called unbind consumer.");
        }
        dispatcher.post(9, consumer);
    }

    public synchronized void consumerSizeUpdate(BaseRenderer<T> consumer, int width, int height) {
        if (consumer == null) {
            return;
        }
        if (debug) {
            MCLogger.d("MCRender", "be called bind consumer.");
        }
        dispatcher.postWithArgs(8, consumer, width, height);
    }

    /**
     * Passes null when the queue is empty. With no producer it does nothing, and
     * processBindProducer calls it again once a producer is bound.
     */
    public final void updateProducerListener() {
        if (producer != null) {
            producer.attachDispatcher(consumers.size() > 0 ? producerListener : null);
        }
    }

    /**
     * null or the bound producer clears the field. The old producer is detached from the listener
     * before release, and release runs only if the producer reports ready.
     */
    public final void processUnbindProducer(Producer<T> producer) {
        if (debug) {
            MCLogger.d("MCRender", "process unbind producer.");
        }
        Producer<T> current = this.producer;
        if (current == producer || producer == null) {
            this.producer = null;
            if (current != null) {
                current.attachDispatcher(null);
                if (current.isReady()) {
                    current.release();
                }
            }
        }
    }

    /**
     * A ready pipeline is detached from a bound producer before the field is cleared; a pipeline
     * other than the bound one is ignored.
     */
    public final void processUnbindPipeline(Pipeline<T> pipeline) {
        if (debug) {
            MCLogger.d("MCRender", "process unbind pipeline.");
        }
        // The pipeline field is cleared here when it matches.
        if (this.pipeline == pipeline || pipeline == null) {
            if (this.pipeline != null && this.pipeline.isReady() && producer != null) {
                producer.attachPipeline(null);
            }
            this.pipeline = null;
        }
    }
}
