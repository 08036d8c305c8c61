/*
 * Replays time-stamped instrument record entities as playback time advances. The constructors copy
 * the given entities. init builds a queue from that copy, dropping entries at or before a start
 * time. consume removes each due head entry and passes it to the listener, and release drops the
 * queue. Both scans stop at the first later entry, so entries must be sorted by ascending time for
 * every due entry to fire.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import com.pelnoren.chunk.model.mood.accompanied.AbsMusicInstrumentAccompaniedRecordEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MusicInstrumentAccompaniedRecordConsumer<T extends AbsMusicInstrumentAccompaniedRecordEntity> {

    private final List<T> mOriginalQueue;
    private LinkedBlockingQueue<T> mConsumeQueue;

    private final MusicInstrumentAccompaniedRecordConsumerListener<T> mListener;

    @SuppressWarnings("unused")
    public interface MusicInstrumentAccompaniedRecordConsumerListener<T extends AbsMusicInstrumentAccompaniedRecordEntity> {

        void onConsumed(T entity);

    }

    public MusicInstrumentAccompaniedRecordConsumer(List<T> recordEntities,
                                                    MusicInstrumentAccompaniedRecordConsumerListener<T> listener) {
        // Copying keeps later changes to the caller's list out. Unlike the array constructor, an
        // empty list is kept, and init then returns early.
        mOriginalQueue = recordEntities == null ? null : new ArrayList<>(recordEntities);
        mListener = listener;
    }

    public MusicInstrumentAccompaniedRecordConsumer(T[] recordEntities,
                                                    MusicInstrumentAccompaniedRecordConsumerListener<T> listener) {
        mOriginalQueue = (recordEntities != null && recordEntities.length > 0) ? new ArrayList<>(Arrays.asList(recordEntities)) : null;
        mListener = listener;
    }

    /**
     * Returns early without a listener or entries, leaving any earlier queue untouched. Example:
     * times {100, 200, 300} with time 200 keeps only 300, and time 0 or less keeps all. Calling
     * again rebuilds the queue from the original copy.
     */
    public void init(int time) {
        if (mListener == null || mOriginalQueue == null || mOriginalQueue.size() <= 0) {
            return;
        }
        mConsumeQueue = new LinkedBlockingQueue<>(mOriginalQueue);
        if (time > 0) {
            Iterator<T> iterator = mConsumeQueue.iterator();
            while (iterator != null && iterator.hasNext()) {
                AbsMusicInstrumentAccompaniedRecordEntity entity = iterator.next();
                if (entity.time <= time) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
    }

    public void release() {
        mConsumeQueue = null;
    }

    public void consume(int time) {
        // Before init, or after release, the queue is null and consume does nothing.
        Iterator<T> iterator = mConsumeQueue == null ? null : mConsumeQueue.iterator();
        while (iterator != null && iterator.hasNext()) {
            T entity = iterator.next();
            if (entity.time <= time) {
                iterator.remove();
                if (mListener != null) {
                    mListener.onConsumed(entity);
                }
            } else {
                return;
            }
        }
    }

}
