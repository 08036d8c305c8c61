/*
 * Tracks, for a playback time, the last lyric line that has started and the last that has ended.
 * The constructor copies each sentence's start and end times into two arrays.
 * statisticsStartedAndSingedLrcCount advances two cursors through those arrays, and the provide
 * methods read them. One read-write lock guards both cursors, so one thread can update while
 * others read. Updates only move the cursors forward; reset and resetToLineIndex set them
 * directly.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 歌词段轴时间戳对应已唱歌词行列数筛选
 */
public final class MoodSingedLyricStatisticsModule {

    private final long[] eachLineEndTimeMillis, eachLineStartTimeMillis;
    private int mSingedLineIndex = -1;//已唱歌词行下标
    private int mStartedLineIndex = -1;//开唱歌词行下标

    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    public MoodSingedLyricStatisticsModule(List<NewLrcSentence> sentenceList) {
        mLock.writeLock().lock();
        try {
            eachLineEndTimeMillis = new long[sentenceList.size()];
            eachLineStartTimeMillis = new long[sentenceList.size()];
            for (int i = 0; i < sentenceList.size(); i++) {
                NewLrcSentence sentence = sentenceList.get(i);
                // A null sentence leaves 0 in both arrays, so that line counts as started and
                // ended at any non-negative time.
                if (sentence != null) {
                    eachLineStartTimeMillis[i] = sentence.getStartTime();
                    eachLineEndTimeMillis[i] = sentence.getEndTime();
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Returns true only when the ended-line cursor moved; movement of the started cursor alone
     * returns false. Example: ends {1000, 2000, 3000}, cursor -1, time 2500 moves the cursor to 1
     * and returns true. A second call at 2500 returns false.
     */
    public boolean statisticsStartedAndSingedLrcCount(long currentMillis) {
        boolean isStable = false;
        mLock.writeLock().lock();
        try {
            // Skipped when there are no lines or the cursor already sits on the last line.
            if (eachLineEndTimeMillis.length > 0 && mSingedLineIndex != eachLineEndTimeMillis.length - 1) {
                int latestSingedCursor = findLastSingedLineIndex(currentMillis, mSingedLineIndex);
                if (latestSingedCursor != mSingedLineIndex) {
                    isStable = true;
                }
                if (isStable) {
                    mSingedLineIndex = latestSingedCursor;
                }
            }

            if (eachLineStartTimeMillis.length > 0 && mStartedLineIndex != eachLineStartTimeMillis.length - 1) {
                int latestStartedCursor = findLastStartedLineIndex(currentMillis, mStartedLineIndex);
                mStartedLineIndex = latestStartedCursor;
            }
        } finally {
            mLock.writeLock().unlock();
        }
        return isStable;
    }

    public void reset() {
        mLock.writeLock().lock();
        try {
            mSingedLineIndex = -1;
            mStartedLineIndex = -1;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Sets both cursors without a range check. The next update searches from lineIndex + 1, so
     * lines up to lineIndex count as done. Passing -1 equals reset.
     */
    public void resetToLineIndex(int lineIndex) {
        mLock.writeLock().lock();
        try {
            mSingedLineIndex = lineIndex;
            mStartedLineIndex = lineIndex;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    //下标值, 0基
    public int provideSingedLineIndex() {
        mLock.readLock().lock();
        try {
            return mSingedLineIndex;
        } finally {
            mLock.readLock().unlock();
        }
    }

    //数量,从0开始计数
    public int provideSingedLineCount() {
        // The count is the index plus one, so -1 gives 0 lines.
        int count = -1;
        mLock.readLock().lock();
        try {
            count = mSingedLineIndex;
        } finally {
            mLock.readLock().unlock();
        }
        return count + 1;
    }

    //下标值, 0基
    public int provideStartedLineIndex() {
        mLock.readLock().lock();
        try {
            return mStartedLineIndex;
        } finally {
            mLock.readLock().unlock();
        }
    }

    //数量,从0开始计数
    public int provideStartedLineCount() {
        int count = -1;
        mLock.readLock().lock();
        try {
            count = mStartedLineIndex;
        } finally {
            mLock.readLock().unlock();
        }
        return count + 1;
    }

    /**
     * Scans from the line after previousIndex while currentMillis has reached each start time,
     * returning the last such line. It stops at the first line still ahead, so correct results
     * need start times in ascending order. An earlier time never lowers the cursor.
     */
    private int findLastStartedLineIndex(long currentMillis, final int previousIndex) {
        int cursor = previousIndex;
        int start = Math.max(0, cursor + 1);
        for (int index = start; index < eachLineStartTimeMillis.length; index++) {
            long end = eachLineStartTimeMillis[index];
            if (currentMillis >= end) {
                cursor = index;
            } else {
                return cursor;
            }
        }
        return cursor;
    }

    /**
     * Same forward scan as above, over end times.
     */
    private int findLastSingedLineIndex(long currentMillis, final int previousIndex) {
        int cursor = previousIndex;
        int start = Math.max(0, cursor + 1);
        for (int index = start; index < eachLineEndTimeMillis.length; index++) {
            long end = eachLineEndTimeMillis[index];
            if (currentMillis >= end) {
                cursor = index;
            } else {
                return cursor;
            }
        }
        return cursor;
    }

}
