package com.pelnoren.chunk.app.tools.memory.track;

/**
 * Callbacks of a {@link LoopLaunchTrackObservable}; they run on the observable's worker thread,
 * not on the main thread.
 */
public interface LoopLaunchTrackSubscriber<E> {

    /**
     * An element is shown on a free track.
     */
    void onInsert(E element, int track);

    /**
     * The track's update interval has passed and its element is replaced by the next queued one.
     */
    void onReplace(E element, int track);

    /**
     * The track's update interval has passed and nothing is queued; the track is now free.
     */
    void onRemove(int track);

    /**
     * Every track has been emptied (reset or release).
     */
    void onClear();
}
