package com.mc.frames;

import static org.junit.Assert.assertSame;

import com.mc.cache.ResourceBuffer;

import org.junit.Test;

/** A play-once selector keeps its frame when the clock goes back. */
public class FrameSelectorTest {

    @Test
    public void playOnceKeepsFrameWhenClockGoesBack() {
        Item[] frames = {new Item(), new Item(), new Item()};
        FrameSelector<Item> selector = new FrameSelector<>(frames, 1, 100);
        Item[] selected = new Item[2];
        selector.selectFrames(selected, 1000);
        selector.selectFrames(selected, 800);
        assertSame(frames[0], selected[0]);
    }

    static final class Item extends ResourceBuffer {
        @Override
        public boolean buffer() {
            return true;
        }

        @Override
        public void release() {
        }
    }
}
