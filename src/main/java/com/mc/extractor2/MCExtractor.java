/*
 * Holds a MediaExtractor and its SourceHolder and tears both down under a ReentrantLock. release
 * checks source before and after taking the lock, so concurrent callers release the holder's
 * source and the extractor at most once.
 */
package com.mc.extractor2;

import android.media.MediaExtractor;

import com.mc.source2.SourceHolder;
import com.mc.videokit.utils.MCLogger;

import java.util.concurrent.locks.ReentrantLock;

public final class MCExtractor {
    public MediaExtractor mediaExtractor;
    public SourceHolder source;
    public final ReentrantLock lock = new ReentrantLock();

    public void release() {
        MCLogger.d("MCExtractor", "be called release.");
        if (source != null) {
            lock.lock();
            try {
                // Rechecked under the lock because another thread may have finished release
                // between the outer check and lock().
                if (source != null) {
                    MCLogger.d("MCExtractor", "process release.");
                    SourceHolder holder = source;
                    source = null;
                    if (holder != null && holder.source != null) {
                        holder.source.release();
                    }

                    // The extractor is released only on this path, so it stays open whenever
                    // source is already null.
                    MediaExtractor me = mediaExtractor;
                    mediaExtractor = null;
                    if (me != null) {
                        me.release();
                    }
                } else {
                    MCLogger.d("MCExtractor", "current is not initialed, are you sure need release?");
                }
            } catch (Exception e) {
                MCLogger.e("MCExtractor", "an error has happened during release :", e);
            } finally {
                lock.unlock();
            }
        } else {
            MCLogger.d("MCExtractor", "current is not initialed, are you sure need release?");
        }
    }
}
