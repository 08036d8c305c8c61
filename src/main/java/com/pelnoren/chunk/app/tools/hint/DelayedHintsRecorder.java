/*
 * Holds hint records in a process-wide FIFO queue so they can be stored now and taken later:
 * addRecorder appends and pollRecorder removes the oldest or returns null. The queue is created on
 * the first add, so polling before any add also yields null.
 */
package com.pelnoren.chunk.app.tools.hint;

import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;

import java.util.concurrent.LinkedBlockingQueue;

public class DelayedHintsRecorder {

    /**
     * Volatile so that the double-checked creation in buildCacheQueue publishes a fully built
     * queue to other threads.
     */
    private static volatile LinkedBlockingQueue<HintsRecorder> cachedRecorders;

    public static void addRecorder(HintsRecorder recorder) {
        buildCacheQueue();

        // LinkedBlockingQueue rejects null elements with a NullPointerException.
        cachedRecorders.offer(recorder);
    }

    public static HintsRecorder pollRecorder() {
        return cachedRecorders != null ? cachedRecorders.poll() : null;
    }

    private static void buildCacheQueue() {
        if (cachedRecorders == null) {
            synchronized (DelayedHintsRecorder.class) {
                if (cachedRecorders == null) {
                    cachedRecorders = new LinkedBlockingQueue<>();
                }
            }
        }
    }

    /**
     * 延时显示的提示记录
     */
    public static class HintsRecorder {

        /**
         * A record holds either a message, action text and action, or a layout holder; each
         * constructor sets the other fields to null.
         */
        private final String message;
        private final String actionText;
        private final HintAction action;

        private final ImmersiveHint.ImmersiveHintLayoutHolder holder;

        public HintsRecorder(String message, String actionText, HintAction action) {
            this.message = message;
            this.actionText = actionText;
            this.action = action;

            this.holder = null;
        }

        public HintsRecorder(ImmersiveHint.ImmersiveHintLayoutHolder holder) {
            this.holder = holder;

            this.message = null;
            this.actionText = null;
            this.action = null;
        }

        public String getMessage() {
            return message;
        }

        public String getActionText() {
            return actionText;
        }

        public HintAction getAction() {
            return action;
        }

        public ImmersiveHint.ImmersiveHintLayoutHolder getHolder() {
            return holder;
        }
    }

}
