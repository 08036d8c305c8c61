package com.mc.render5;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unbound producer is released and no longer asked for frames. */
@RunWith(RobolectricTestRunner.class)
public class SimpleRenderDispatcherTest {

    static final class TestFrame extends Frame {
        @Override public boolean isValid() { return true; }
        @Override public void recycle() { }
    }

    static final class TestProducer extends Decoder<TestFrame> {
        int rendered;
        boolean ready;
        @Override public TestFrame createFrame() { return new TestFrame(); }
        @Override public void prepare() { ready = true; }
        @Override public boolean isReady() { return ready; }
        @Override public long renderFrame(TestFrame dstFrame, boolean needToUpdateTexture) { rendered++; return 0; }
        @Override public void suspend() { }
        @Override public void release() { ready = false; }
    }

    static final class TestConsumer extends BaseRenderer<TestFrame> {
        @Override public boolean init() { return true; }
        @Override public void setSize(int width, int height) { }
        @Override public void render(TestFrame frame) { }
        @Override public void release() { }
    }

    @Test
    public void unboundProducerIsNotRenderedFrom() {
        SimpleRenderDispatcher<TestFrame> dispatcher = new SimpleRenderDispatcher<>();
        TestProducer producer = new TestProducer();
        dispatcher.bindConsumer(new TestConsumer(), 16, 16);
        dispatcher.bindProducer(producer);
        assertEquals(0, dispatcher.renderFrame());

        dispatcher.unbindProducer(producer);

        assertEquals(-1, dispatcher.renderFrame());
        assertEquals(1, producer.rendered);
    }
}
