/*
 * Contract for a sized frame source that is initialized with a Looper and EglCore, attached to a
 * pipeline and to a listener that receives its frames.
 */
package com.mc.render5;

import android.os.Looper;

import com.mc.egl.EglCore;

public interface Producer<T extends Frame> {
    interface ProducerListener<T extends Frame> {

        /** A frame made, after the pipeline, for the consumers. */
        void onFrameAvailable(T frame);
    }

    void init(Looper looper, EglCore core);

    void release();

    void setSize(int width, int height);

    boolean isReady();

    void attachPipeline(Pipeline<?> pipeline);

    void attachDispatcher(ProducerListener<T> listener);
}
