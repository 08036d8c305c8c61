package com.pelnoren.chunk.app.image.core.assist;

/**
 * Order in which queued image tasks are processed.
 */
public enum QueueProcessingType {
    /** All tasks are added to the end of deque */
    FIFO,

    /** All tasks are added to the head of deque */
    LIFO
}
