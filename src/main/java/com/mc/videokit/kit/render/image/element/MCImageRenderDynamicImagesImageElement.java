/*
 * Supplies frames from a list of dynamic images laid end to end and looped, uploading each
 * produced bitmap into one reused GL texture. locateElement maps a playback timestamp to an
 * element and the offset inside it, writing both into the shared cursor. shouldUpdate uses that
 * lookup to decide whether a new frame is needed and records the element in current, which output
 * then draws from. The cursor is cleared after every lookup so one call's result cannot leak into
 * the next.
 */
package com.mc.videokit.kit.render.image.element;

import android.graphics.Bitmap;

import com.mc.glutil.GlUtils;
import com.mc.texture4.OutputFrame;
import com.mc.texture4.OutputPool;

import java.util.ArrayList;
import java.util.List;

public final class MCImageRenderDynamicImagesImageElement extends OutputPool {
    /**
     * A private copy of the constructor argument, so later changes to the caller's list do not
     * affect playback; a null or empty argument gives an empty list, never null.
     */
    public final List<DynamicElement> elements;
    /**
     * Scratch result of locateElement, shared by output and shouldUpdate, so those calls must not
     * overlap.
     */
    public final Cursor2 cursor;
    public int textureId;

    /**
     * Element chosen by the last shouldUpdate, or by the first output when shouldUpdate has not
     * run; null while nothing is located, for example with an empty list.
     */
    public DynamicElement current;

    public MCImageRenderDynamicImagesImageElement(List<DynamicElement> elements) {
        if ((elements != null) && (elements.size() > 0)) {
            this.elements = new ArrayList<>(elements);
        } else {
            this.elements = new ArrayList<>();
        }
        this.cursor = new Cursor2();
        // -1 means no texture has been created yet.
        this.textureId = -1;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isInitialed() {
        return true;
    }

    @Override
    public void release() {
        // Resetting to -1 afterwards makes a second release do nothing.
        if (this.textureId != -1) {
            GlUtils.deleteTexture(this.textureId);
            this.textureId = -1;
        }
    }

    @Override
    public void output(OutputFrame outputFrame, long timeNanoseconds) {
        // Once an element has been chosen, by this method or by shouldUpdate, it is reused; the
        // timestamp is still located to find the offset inside the element.
        DynamicElement target = this.current;
        // 已知定位一定是个有效值.
        locateElement(timeNanoseconds, cursor);
        final long offset = cursor.offset;
        if (target == null) {
            target = cursor.element;
            current = target;
        }
        cursor.element = null;
        cursor.offset = 0;
        cursor.duration = 0;
        Bitmap bitmap = null;
        if (target != null) {
            // This passes the in-element offset, as shouldUpdate does.
            bitmap = target.output(offset);
        }
        if ((bitmap != null) && !bitmap.isRecycled()) {
            // The returned id is kept and passed back on the next call, starting from -1.
            textureId = GlUtils.updateTexture(bitmap, textureId);
            outputFrame.textureId = textureId;
            outputFrame.width = bitmap.getWidth();
            outputFrame.height = bitmap.getHeight();
            outputFrame.ready = true;
            // The bitmap is recycled once uploaded, so each DynamicElement.output call must hand
            // over a bitmap the element no longer needs.
            bitmap.recycle();
        }
    }

    @Override
    public boolean shouldUpdate(long timeNanoseconds) {
        // 已知定位一定是个有效值.
        locateElement(timeNanoseconds, cursor);

        final DynamicElement target = cursor.element;
        final long offset = cursor.offset;
        cursor.element = null;
        cursor.offset = 0;
        cursor.duration = 0;

        // True when the timeline has moved to a different element, or when the same element
        // reports a change at this offset; false when nothing is located.
        boolean result = (target != null)
            && ((target != current) || target.shouldUpdate(offset));
        current = target;
        return result;
    }

    /**
     * Leaves inOutCursor untouched when the list is empty, and null entries are skipped. With
     * durations 2 and 3, timestamp 4 gives 4-2=2, then 2-3=-1, so the second element is chosen
     * with offset 3+(-1)=2. Timestamp 7 wraps once: 7-2-3-2=0 selects the first element at offset
     * 2. A timestamp exactly on a boundary maps to the end of the earlier element.
     */
    public final void locateElement(long timestamp,
                                    Cursor2 inOutCursor) {
        long offset = 0;
        long tempTimeOffset = timestamp;

        if (elements.size() > 1) {
            int size = elements.size();
            // Cycles through the elements until the timestamp falls into one of them.
            search:
            while (true) {
                for (int i = 0; i < size; i++) {
                    DynamicElement element = elements.get(i);
                    if (element != null) {
                        tempTimeOffset -= element.provideDurationNanoseconds();
                        if (tempTimeOffset <= 0) {
                            inOutCursor.element = element;
                            inOutCursor.duration = element.provideDurationNanoseconds();
                            offset = (inOutCursor.duration + tempTimeOffset);
                            break search;
                        }
                    }
                }
            }
        } else {
            if (elements.size() == 1) {
                // A single element loops over its own duration.
                DynamicElement element = elements.get(0);
                inOutCursor.element = element;
                inOutCursor.duration = (element != null) ? element.provideDurationNanoseconds() : 0;
                if (inOutCursor.duration > 0) {
                    // For example, duration 5 and timestamp 12 give offset 2; a zero duration
                    // keeps offset 0.
                    offset = timestamp % inOutCursor.duration;
                }
            } else {
                return;
            }
        }
        inOutCursor.offset = offset;

    }

    public static class Cursor2 {
        public long offset;
        public long duration;
        public DynamicElement element;
    }
}
