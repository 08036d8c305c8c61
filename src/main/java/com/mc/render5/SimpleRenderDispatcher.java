/*
 * Does the same binding and rendering as RenderThread, but synchronously on the caller's thread
 * with no messages or handler. Consumers are always appended at the tail. The decoder and pipeline
 * are prepared or started when a consumer is bound and torn down when the last one leaves.
 * renderFrame drives one pass and returns the decoder's result.
 */
package com.mc.render5;

import com.mc.videokit.utils.MCLogger;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public final class SimpleRenderDispatcher<T extends Frame> {
    public final LinkedBlockingQueue<BaseRenderer<T>> consumers;

    public Decoder<T> producer;

    public Pipeline<T> pipeline;

    public void bindProducer(Decoder<T> src) {
        // A null decoder is ignored here, unlike unbindProducer, where null means the bound one.
        if (src == null) {
            return;
        }

        MCLogger.d("MCRender", "be called bind producer.");

        if (producer != src) {
            unbindProducer(producer);

            if (consumers.size() > 0) {
                src.prepare();
            }

            producer = src;
        }
    }

    public void unbindProducer(Decoder<T> src) {
        MCLogger.d("MCRender", "be called unbind producer.");

        if ((producer == src || src == null) && producer != null) {
            producer.release();
            producer = null;
        }
    }

    public void bindConsumer(BaseRenderer<T> c, int w, int h) {
        MCLogger.d("MCRender", "be called bind consumer.");

        // Duplicates are ignored, and a failed init leaves the consumer unbound.
        if (consumers.contains(c)) {
            return;
        }

        boolean valid = c.init();
        if (valid) {
            c.setSize(w, h);

            if (producer != null && !producer.isReady()) {
                producer.prepare();
            }

            if (pipeline != null && !pipeline.isReady()) {
                pipeline.start();
            }

            consumers.offer(c);
        } else {
            MCLogger.e("MCRender", "bind consumer failed, consumer initial failed.");
        }
    }

    public void unbindConsumer(BaseRenderer<T> c) {
        MCLogger.d("MCRender", "be called unbind consumer.");

        // Null releases every consumer after one prepare-and-teardown of the decoder and pipeline
        // through the first non-null entry.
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
            // Last consumer out: c is prepared, then the decoder is released and the pipeline
            // stopped, before c itself is released.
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

    /**
     * Returns -1 when no decoder or no consumer is bound; otherwise the value from the decoder's
     * renderFrame, even when the frame turns out invalid.
     */
    public long renderFrame() {
        if (producer == null) {
            return -1;
        }

        Iterator<BaseRenderer<T>> iterator = consumers.iterator();
        if (iterator.hasNext()) {
            BaseRenderer<T> c = iterator.next();
            c.prepare();

            T frame = producer.obtainFrame();
            // Always asks the decoder to update its texture, whereas RenderThread does so only for
            // forced requests.
            long timestamp = producer.renderFrame(frame, true);

            if (frame.isValid()) {
                if (pipeline != null) {
                    pipeline.process(frame);
                }

                c.render(frame);
                c.finish();

                while (iterator.hasNext()) {
                    c = iterator.next();
                    if (c != null) {
                        c.prepare();
                        c.render(frame);
                        c.finish();
                    }
                }
            }

            // Requeued whether or not the frame was valid.
            producer.recycle(frame);

            return timestamp;
        }

        return -1;
    }

    public SimpleRenderDispatcher() {
        consumers = new LinkedBlockingQueue<>();
    }
}
