/*
 * Queues room-entry car decoration animations and plays them one at a time, higher level first,
 * with the current user's own entry moved to the head. When nothing is paused, queued or playing,
 * enqueue builds the animation at once; otherwise a background task merges the entry into the
 * bounded queue and sorts it. Each build runs through LottieAnimationManager, and the result is
 * posted to the UI thread and handed to the callback. The caller must then call onPlayCompleted,
 * which after two seconds takes the next entry or marks the player idle. mThreadLock guards the
 * queue, and the isUnused and isSorting flags coordinate a finished play with a running sort.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class CarDecorationAnimationObservable {
    /**
     * Holds the arguments of one waiting entry; level is used only for ordering and is not passed
     * to the build.
     */
    private static class EnterRoomAnimationRecorder {
        private final int id;
        private final String nickname, avatarUrl;
        private final boolean isDisplayYacht;
        private final int userId, level, yachtLevel;

        EnterRoomAnimationRecorder(int id, String nickname, String avatarUrl, int userId, int level, int yachtLevel, boolean isDisplayYacht) {
            this.id = id;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.level = level;
            this.userId = userId;
            this.yachtLevel = yachtLevel;
            this.isDisplayYacht = isDisplayYacht;
        }
    }

    public interface EnterRoomAnimationCallback {
        void onNextCarDecorationAnimation(CarDecorationAnimationEntity entity);
    }

    private final int
            MSG_CLEAR = 1,
            MSG_BUILD = 2,
            MSG_CALLBACK = 3,
            MSG_NEXT = 4,
            MSG_ADD_AND_SORT = 5;
    // 进场动画最大队列数
    private final int mMaxSize = 10;

    /**
     * isUnused is true while nothing is building or playing; isSorting marks a running
     * onThreadSort, and playAfterSorting records that a completion arrived during it.
     */
    private volatile boolean isUnused = true, isSorting = false, playAfterSorting = false;
    /**
     * User whose animation is being built or shown, 0 when none; enqueue ignores a repeat entry
     * from that user.
     */
    private volatile int mCurrentUserId;
    /**
     * Set by pause; while true, enqueue only queues entries, and a finished sort starts playback
     * only if a completion was waiting for it.
     */
    private boolean interceptor;
    private EnterRoomAnimationCallback mCallback;

    private final ITaskHandler mDelayPlayNextHandler = (task, what, objects) -> onPlayCompletedInner();
    private final Object mSortingLock = new Object(), mThreadLock = new Object();
    /**
     * Waiting entries, at most mMaxSize; every change to the list is made under mThreadLock.
     */
    private final ArrayList<EnterRoomAnimationRecorder> mQueue = new ArrayList<>(mMaxSize);
    /**
     * Orders higher levels first: for lhs level 3 and rhs level 5 it returns 2, so lhs goes after
     * rhs; null entries sort to the front.
     */
    private final Comparator<EnterRoomAnimationRecorder> mComparator = new Comparator<EnterRoomAnimationRecorder>() {
        @Override
        public int compare(EnterRoomAnimationRecorder lhs, EnterRoomAnimationRecorder rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            } else if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            return rhs.level - lhs.level;
        }
    };

    public CarDecorationAnimationObservable() {
    }

    public void setCallback(EnterRoomAnimationCallback callback) {
        mCallback = callback;
    }

    public void pause() {
        interceptor = true;
    }

    /**
     * If the player was idle, isUnused claims it and onPlayCompletedInner either starts the next
     * queued entry or marks the player idle again.
     */
    public void resume() {
        interceptor = false;
        if (isUnused()) {
            onPlayCompletedInner();
        }
    }

    public void enqueue(int id, int userId, int level, String nickname, String avatarUrl, int yachtLevel, boolean isDisplayYacht) {
        if (mCurrentUserId == userId) {
            return;
        }
        // Because of short-circuit order, isUnused, which also claims the player, runs only when
        // nothing is paused or queued; the entry then skips the queue and is built directly.
        if (!interceptor && mQueue.size() == 0 && isUnused()) {
            mCurrentUserId = userId;
            buildAnimation(id, userId, nickname, avatarUrl, yachtLevel, isDisplayYacht);
        } else {
            // The background sort may also start playback if the player is idle by the time it
            // finishes.
            EnterRoomAnimationRecorder recorder = new EnterRoomAnimationRecorder(id, nickname, avatarUrl, userId, level, yachtLevel, isDisplayYacht);
            new Task(MSG_ADD_AND_SORT, mITaskHandler, recorder).postToBackground();
        }
    }

    // 延迟2s后再播放下一个
    public void onPlayCompleted() {
        // Code -1 matches no MSG_ code; mDelayPlayNextHandler ignores it and always calls
        // onPlayCompletedInner.
        Task task = new Task(-1, mDelayPlayNextHandler);
        task.postToUI(2000L);
    }

    private void onPlayCompletedInner() {
        mCurrentUserId = 0;
        // During a sort, isSorting records the request and the sort task starts the next entry
        // when it ends, so nothing is taken here.
        if (isSorting()) {
            return;
        }
        synchronized (mThreadLock) {
            // An empty queue returns the player to idle so the next enqueue builds directly;
            // otherwise the next entry is taken on a background thread.
            if (mQueue.size() == 0) {
                setUnused();
            } else {
                new Task(MSG_NEXT, mITaskHandler).postToBackground();
            }
        }
    }

    private boolean isSorting() {
        // Checking and recording under one lock means a completion during a sort is handed to that
        // sort instead of being handled here.
        synchronized (mSortingLock) {
            boolean sorting = isSorting;
            if (sorting) {
                playAfterSorting = true;
            }
            return sorting;
        }
    }

    private boolean setSorting(boolean sorting) {
        // Returns whether a play was requested while sorting; ending the sort clears that request
        // so it is reported only once.
        synchronized (mSortingLock) {
            isSorting = sorting;
            boolean comingPlay = playAfterSorting;
            if (!sorting) {
                playAfterSorting = false;
            }
            return comingPlay;
        }
    }

    private boolean isUnused() {
        // Test-and-set: it returns true to just one caller and marks the player busy, so two
        // callers cannot both start a play from idle.
        synchronized (this) {
            boolean unused = isUnused;
            if (unused) {
                isUnused = false;
            }
            return unused;
        }
    }

    private void setUnused() {
        synchronized (this) {
            isUnused = true;
        }
    }

    private void buildAnimation(int id, int userId, String nickname, String avatarUrl, int yachtLevel, boolean isDisplayYacht) {
        Task task = new Task(MSG_BUILD, mITaskHandler, id, userId, nickname, avatarUrl, yachtLevel, isDisplayYacht);
        task.postToBackground();
    }

    /**
     * Only empties the waiting queue; the flags and any animation already built or playing are
     * left as they are.
     */
    public void clear() {
        Task task = new Task(MSG_CLEAR, mITaskHandler);
        task.postToBackground();
    }

    public void release() {
        // With the callback dropped first, a build that finishes later is still received but not
        // forwarded.
        mCallback = null;
        clear();
    }


    private final LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity> mGenerateReceiver = new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
        @Override
        public void onBuildFinished(CarDecorationAnimationEntity entity) {
            Task task = new Task(MSG_CALLBACK, mITaskHandler, entity);
            task.postToUI();
        }
    };


    private final ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] objects) {
            if (what == MSG_CLEAR) {
                onThreadClear();
            } else if (what == MSG_BUILD) {
                onThreadBuild(objects);
            } else if (what == MSG_CALLBACK) {
                onMainThreadCallback(objects);
            } else if (what == MSG_NEXT) {
                onThreadLoop();
            } else if (what == MSG_ADD_AND_SORT) {
                onThreadSort(objects);
            }
        }

        // Removes and builds the first non-null entry, which after onThreadSort is the current
        // user's own entry or the highest level one.
        private void onThreadLoop() {
            synchronized (mThreadLock) {
                EnterRoomAnimationRecorder recorder = null;
                Iterator iterator = mQueue.iterator();
                while (iterator.hasNext()) {
                    EnterRoomAnimationRecorder recorderLite = (EnterRoomAnimationRecorder) iterator.next();
                    iterator.remove();
                    if (recorderLite != null) {
                        recorder = recorderLite;
                        break;
                    }
                }
                if (recorder != null) {
                    CarDecorationAnimationObservable.this.mQueue.remove(recorder);
                    Task task = new Task(MSG_BUILD, this, recorder.id, recorder.userId, recorder.nickname, recorder.avatarUrl,
                            recorder.yachtLevel, recorder.isDisplayYacht);
                    task.postToBackground();
                }
            }
        }

        private void onMainThreadCallback(Object[] objects) {
            if (objects == null || objects.length != 1) {
                return;
            }
            CarDecorationAnimationEntity entity = (CarDecorationAnimationEntity) objects[0];
            // Recording the shown user lets enqueue ignore that user while the animation is up; a
            // null entity is still passed to the callback.
            if (entity != null) {
                mCurrentUserId = entity.getUserId();
            }
            // Read once into a local, so a release between the check and the call cannot make the
            // call on null.
            EnterRoomAnimationCallback callback = mCallback;
            if (callback != null) {
                callback.onNextCarDecorationAnimation(entity);
            }
        }

        private void onThreadBuild(Object[] objects) {
            // Expects id, userId, nickname, avatarUrl, yachtLevel and isDisplayYacht in that
            // order, as buildAnimation and onThreadLoop pack them; any other shape builds nothing.
            if (objects == null || objects.length != 6) {
                return;
            }
            int id = (int) objects[0];
            int userId = (int) objects[1];
            String nickname = (String) objects[2];
            String avatarUrl = (String) objects[3];
            int yachtLevel = (int) objects[4];
            boolean isDisplayYacht = (boolean) objects[5];
            LottieAnimationManager.ins().generateCarDecorationAnimation(BaseApplication.getContext(), id, userId,
                    nickname, avatarUrl, yachtLevel, isDisplayYacht, false, true, false, mGenerateReceiver);
        }

        private void onThreadSort(Object[] objects) {
            if (objects == null || objects.length != 1) {
                return;
            }
            EnterRoomAnimationRecorder recorderDown = (EnterRoomAnimationRecorder) objects[0];
            synchronized (mThreadLock) {
                // Set while mThreadLock is held, so a completion arriving now waits for the end of
                // this sort.
                setSorting(true);
                if (recorderDown != null) {
                    Iterator iterator = mQueue.iterator();
                    // A newer entry from the same user replaces the older one, keeping one entry
                    // per user.
                    while (iterator.hasNext()) {
                        EnterRoomAnimationRecorder recorderLite = (EnterRoomAnimationRecorder) iterator.next();
                        if (recorderLite.userId == recorderDown.userId) {
                            iterator.remove();
                            break;
                        }
                    }
                    // 队列已满时处理尾部元素
                    if (mQueue.size() == mMaxSize) {
                        // With mMaxSize 10, a tail of level 4 gives way to a new level 4 entry,
                        // while a new level 3 entry from another user is dropped; the current
                        // user's own entry always takes the tail slot.
                        EnterRoomAnimationRecorder recorderTail = mQueue.get(mMaxSize - 1);
                        if (recorderDown.userId == BaseUserConfig.ins().getUserIdInt() || recorderTail.level <= recorderDown.level) {
                            mQueue.remove(mMaxSize - 1);
                            mQueue.add(recorderDown);
                        }
                    } else {
                        mQueue.add(recorderDown);
                    }
                    if (mQueue.size() > 1) {
                        Collections.sort(mQueue, mComparator);
                    }
                    // 重新排好序后把自己移动到头部
                    EnterRoomAnimationRecorder recorderMine = null;
                    int selfUserInt = BaseUserConfig.ins().getUserIdInt();
                    Iterator mineIterator = mQueue.iterator();
                    while (mineIterator.hasNext()) {
                        EnterRoomAnimationRecorder recorderLite = (EnterRoomAnimationRecorder) mineIterator.next();
                        if (recorderLite.userId == selfUserInt) {
                            recorderMine = recorderLite;
                            mineIterator.remove();
                            break;
                        }
                    }
                    if (recorderMine != null) {
                        mQueue.add(0, recorderMine);
                    }
                }
                // A play that was blocked by this sort, or one due while idle, is started right away on this thread.
                if (setSorting(false) || (!interceptor && isUnused())) {
                    // Called directly, so the next entry is taken in this same task; onThreadLoop
                    // locks mThreadLock again, which Java monitors allow.
                    handler(null, MSG_NEXT, null);
                }
            }
        }

        private void onThreadClear() {
            synchronized (mThreadLock) {
                if (mQueue.size() > 0) {
                    mQueue.clear();
                }
            }
        }

    };

}
