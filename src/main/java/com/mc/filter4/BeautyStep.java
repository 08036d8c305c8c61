/*
 * Draws its input texture unchanged through a copy shader and, on each drawn frame, runs queued
 * Effect objects against the frame's texture, framebuffer, current MeshState, timestamp and last
 * known size. Effects move from queuedTasks to finishedTasks when process returns 2 or when
 * finishPending is called. releaseFinished then releases them; it runs before every shouldDraw
 * check and on program change. Drawing happens only while active is set by onBooleanSet and at
 * least one effect is queued. onProgramChanged releases prepared queued effects and resets the
 * size, time and input frame.
 */
package com.mc.filter4;

import com.mc.gl.GlFilter;
import com.mc.mesh.MeshState;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Pass-through GL filter whose shader copies inputTexture; queued Effects run on each drawn frame,
 * then move from queuedTasks to finishedTasks to be released.
 */
public final class BeautyStep extends GlFilter {
    /**
     * Stays -1 until onFrameSizeChanged reports a size, and is passed as-is to every
     * Effect.process, so effects can receive -1 before the first size change.
     */
    public int lastFrameWidth;
    public int lastFrameHeight;
    /**
     * Effects get baseTime + timeOffset: an absolute input of 1000 sets base 1000, then a relative
     * input of 1500 sets offset 500, so effects see 1500.
     */
    public long baseTime;
    public long timeOffset;
    public MeshState inputFrame;
    public boolean active;
    /**
     * LinkedBlockingQueue iterators are weakly consistent, so offers from other threads during the
     * draw loops do not throw.
     */
    public final LinkedBlockingQueue<Effect> queuedTasks = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<Effect> finishedTasks = new LinkedBlockingQueue<>();


    public BeautyStep() {
        super("attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n",
                "precision mediump float;                                   \nvarying vec2 textureCoordinate;                            \nuniform sampler2D inputTexture;                                \nvoid main() {                                              \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                          \n");
        lastFrameWidth = -1;
        lastFrameHeight = -1;
    }

    @Override
    public void onBooleanSet(int program, boolean linked) {
        // Only baseTime is cleared here; timeOffset keeps its last value.
        baseTime = 0L;
        active = linked;
    }

    public void setInputFrame(MeshState mesh, long timestamp, boolean relative) {
        inputFrame = mesh;
        // A relative timestamp is stored as an offset from the last absolute one, while an
        // absolute one replaces the base and leaves the offset alone.
        if (relative) {
            timeOffset = timestamp - baseTime;
        } else {
            baseTime = timestamp;
        }
    }

    public void enqueueTask(Effect task) {
        // Null tasks are dropped, so nothing null enters the queue through this method.
        if (task == null) return;
        queuedTasks.offer(task);
    }

    @Override
    public void onProgramChanged(boolean released) {
        // Releasing finished effects first leaves both queues empty once the loop below has run.
        releaseFinished();
        Iterator<Effect> iterator = queuedTasks.iterator();
        while (iterator.hasNext()) {
            Effect pending = iterator.next();
            if (pending != null) {
                // Only prepared effects are released; unprepared ones are just removed.
                if (pending.isPrepared()) {
                    pending.release();
                }
            }
            iterator.remove();
        }
        lastFrameWidth = -1;
        lastFrameHeight = -1;
        baseTime = 0L;
        inputFrame = null;
        active = false;
    }

    @Override
    public void onFrameDrawn(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        // While inactive, effects are neither prepared nor run, and they stay queued.
        if (!active) {
            return;
        }
        // Read once so every effect in this pass sees the same frame even if setInputFrame swaps
        // it meanwhile.
        final MeshState currentFrame = inputFrame;
        Iterator<Effect> iterator = queuedTasks.iterator();
        while (iterator.hasNext()) {
            Effect current = iterator.next();
            if (current == null) {
                iterator.remove();
                continue;
            }
            // Preparation happens lazily inside this draw call, not at enqueue time; any result
            // other than 2 keeps the effect queued for the next frame.
            if (!current.isPrepared()) {
                current.prepare();
            }
            // a result of 2 moves the effect to the finished queue, where it is released later
            if (current.process(toFramebuffer, textureId, framebuffer, currentFrame, baseTime + timeOffset, lastFrameWidth, lastFrameHeight) == 2) {
                iterator.remove();
                finishedTasks.offer(current);
            }
        }
    }

    @Override
    public boolean shouldDraw(boolean toFramebuffer, int textureId, int framebuffer, int width, int height) {
        // Effects that finished on the previous frame are freed before the next draw decision.
        releaseFinished();
        return active && queuedTasks.size() > 0;
    }

    @Override
    public void onFrameSizeChanged(int width, int height) {
        if (lastFrameWidth != width || lastFrameHeight != height) {
            lastFrameWidth = width;
            lastFrameHeight = height;
        }
    }

    /**
     * Moves every queued effect, prepared or not, to finishedTasks without releasing it; the
     * release happens on the next releaseFinished call.
     */
    public void finishPending() {
        Iterator<Effect> iterator = queuedTasks.iterator();
        while (iterator.hasNext()) {
            Effect current = iterator.next();
            if (current != null) {
                finishedTasks.offer(current);
            }
            iterator.remove();
        }
    }

    public final void releaseFinished() {
        Iterator<Effect> iterator = finishedTasks.iterator();
        while (iterator.hasNext()) {
            Effect current = iterator.next();
            if (current != null) {
                if (current.isPrepared()) {
                    current.release();
                }
            }
            iterator.remove();
        }
    }

}
