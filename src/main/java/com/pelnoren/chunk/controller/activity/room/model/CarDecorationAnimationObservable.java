/*
 * Queues entry animations for users coming into a room and feeds them to a player one at a time.
 * enqueue builds at once when idle with nothing pending; otherwise it posts a background task that
 * deduplicates, caps and sorts the pending list. A build runs in a background task through
 * LottieAnimationManager, and its result reaches the callback through a UI task. onPlayCompleted
 * either takes the head of the list or marks the observable idle. The sorting flags ensure that a
 * completion arriving mid-sort still starts the next animation.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.support.annotation.Nullable;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 进场动画中转栈
 */

public class CarDecorationAnimationObservable {

    /**
     * Message codes for mITaskHandler. BUILD carries id, userId, nickname and avatarUrl. CALLBACK
     * carries the built entity. NEXT carries nothing. ADD_AND_SORT carries one recorder.
     */
    private final int MSG_BUILD = 1, MSG_CALLBACK = 2, MSG_NEXT = 3, MSG_ADD_AND_SORT = 4;
    /**
     * Limit on pending entries; the animation being built or played is not counted.
     */
    private final int mMaxSize = 10;

    /**
     * True when nothing is building or playing. isUnused() reads it and claims the player in one
     * step.
     */
    private volatile boolean isUnused = true;
    private volatile boolean isSorting = false;
    /**
     * Records that onPlayCompleted arrived while a sort was running, so the sort task starts the
     * next animation itself.
     */
    private volatile boolean playAfterSorting = false;
    private final Object mSortingLock = new Object();
    /**
     * User whose animation is being built or played, or 0 after completion. enqueue drops repeat
     * entries for this user.
     */
    private volatile int mCurrentUserId;
    /**
     * Guards every read and change of mQueue across the background tasks, onPlayCompleted and
     * release.
     */
    private final Object mThreadLock = new Object();

    private final ArrayList<EnterRoomAnimationRecorder> mQueue = new ArrayList<>(mMaxSize);
    private final Comparator<EnterRoomAnimationRecorder> mComparator = new Comparator<EnterRoomAnimationRecorder>() {
        @Override
        public int compare(EnterRoomAnimationRecorder lhs, EnterRoomAnimationRecorder rhs) {
            // Highest level first. Collections.sort is stable, so entries with equal levels keep
            // their arrival order.
            return rhs.level - lhs.level;
        }
    };

    private final LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity> mGenerateReceiver = new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
        @Override
        public void onBuildFinished(@Nullable CarDecorationAnimationEntity carDecorationAnimationEntity) {
            new Task(MSG_CALLBACK, mITaskHandler, carDecorationAnimationEntity)
                    .postToUI();
        }
    };
    private EnterRoomAnimationCallback mCallback;
    private final ITaskHandler mITaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] args) {
            if (msg == MSG_BUILD && args != null && args.length == 4) {
                int id = (int) args[0];
                int userId = (int) args[1];
                String nickname = (String) args[2];
                String avatarUrl = (String) args[3];
                LottieAnimationManager.$().generateCarDecorationAnimation(id, userId, nickname,  avatarUrl, mGenerateReceiver);
            } else if (msg == MSG_CALLBACK && args != null && args.length == 1) {
                // A null entity is still passed on so the player can move on; mCurrentUserId is
                // then left as it was.
                CarDecorationAnimationEntity entity = (CarDecorationAnimationEntity) args[0];
                if(entity != null) {
                    mCurrentUserId = entity.getUserId();
                }
                EnterRoomAnimationCallback callback = mCallback;
                if (callback != null) {
                    callback.onNextCarDecorationAnimation(entity);
                }
            } else if (msg == MSG_NEXT) {
                synchronized (mThreadLock) {
                    Iterator<EnterRoomAnimationRecorder> iterator = mQueue.iterator();
                    EnterRoomAnimationRecorder element = null;
                    while (iterator.hasNext()) {
                        EnterRoomAnimationRecorder next = iterator.next();
                        // Takes the first non-null entry from the head, which after sorting is the
                        // configured user's own entry or the highest level.
                        iterator.remove();
                        if (next != null) {
                            element = next;
                            break;
                        }
                    }
                    if (element != null) {
                        mQueue.remove(element);
                        // Here this refers to the handler itself, so the build task comes back to
                        // this same handler.
                        new Task(MSG_BUILD, this, element.id, element.userId, element.nickname, element.avatarUrl)
                                .postToBackground();
                    }
                }
            } else if(msg == MSG_ADD_AND_SORT) {
                synchronized (mThreadLock) {
                    setSorting(true);
                    // Any older pending entry for the same user is removed, so the newest one
                    // replaces it.
                    EnterRoomAnimationRecorder element = (EnterRoomAnimationRecorder) args[0];
                    Iterator<EnterRoomAnimationRecorder> iterator = mQueue.iterator();
                    while (iterator.hasNext()) {
                        EnterRoomAnimationRecorder next = iterator.next();
                        if (next.userId == element.userId) {
                            iterator.remove();
                            break;
                        }
                    }

                    // When the list is full, the lowest entry is replaced only if the new one is
                    // the configured user's or at least as high. Example: with ten entries whose
                    // lowest level is 3, a new level-3 entry replaces it, but a level-2 entry is
                    // dropped.
                    if(mQueue.size() == mMaxSize) {
                        EnterRoomAnimationRecorder last = mQueue.get(mMaxSize - 1);
                        if(element.userId == BaseUserConfig.ins().getUserIdInt() || last.level <= element.level) {
                            mQueue.remove(mMaxSize - 1);
                            mQueue.add(element);
                        }
                    } else {
                        mQueue.add(element);
                    }
                    Collections.sort(mQueue, mComparator);
                    Iterator<EnterRoomAnimationRecorder> userIterator = mQueue.iterator();
                    EnterRoomAnimationRecorder userElement = null;
                    // The configured user's own entry is moved to the front whatever its level.
                    int userId = BaseUserConfig.ins().getUserIdInt();
                    while (userIterator.hasNext()) {
                        EnterRoomAnimationRecorder next = userIterator.next();
                        if(next.userId == userId) {
                            userIterator.remove();
                            userElement = next;
                            break;
                        }
                    }
                    if(userElement != null) {
                        mQueue.add(0, userElement);
                    }

                    // The next animation starts now if a completion arrived during the sort, or if
                    // nothing has claimed the player yet. The direct call re-enters mThreadLock,
                    // which Java monitors allow.
                    boolean playAfterSorting = setSorting(false);
                    if(playAfterSorting || isUnused()){
                        handler(null,  MSG_NEXT,null);
                    }
                }
            }
        }
    };


    public void setCallback(EnterRoomAnimationCallback callback) {
        mCallback = callback;
    }


    /**
     * A user already building or playing is ignored. Note the argument order differs from
     * EnterRoomAnimationRecorder's constructor.
     */
    public void enqueue(int id, int userId, int level, String nickname, String avatarUrl) {
        if (mCurrentUserId == userId) return;
        // Short-circuiting means isUnused() claims the player only when the list is empty.
        // Otherwise the entry goes through the sort task.
        if (mQueue.size() <= 0 && isUnused()) {
            mCurrentUserId = userId;
            buildAnimation(id, userId, nickname, avatarUrl);
        } else {
            EnterRoomAnimationRecorder recorder = new EnterRoomAnimationRecorder(id, nickname, avatarUrl, userId, level);
            new Task(MSG_ADD_AND_SORT, mITaskHandler, recorder)
                    .postToBackground();
        }
    }

    /**
     * If a sort is running, isSorting() records the completion and the sort task starts the next
     * one. Otherwise this pops the next entry or marks the observable idle.
     */
    public void onPlayCompleted() {
        mCurrentUserId = 0;
        if(!isSorting()) {
            synchronized (mThreadLock) {
                if (mQueue.size() <= 0) {
                    setUnused();
                } else {
                    new Task(MSG_NEXT, mITaskHandler)
                            .postToBackground();
                }
            }
        }
    }

    /**
     * Has the side effect of setting playAfterSorting when a sort is running, so the completion is
     * not lost.
     */
    private boolean isSorting() {
        synchronized (mSortingLock) {
            boolean returnValue = isSorting;
            if(returnValue) {
                playAfterSorting = true;
            }
            return returnValue;
        }
    }

    /**
     * Returns whether a completion was recorded and clears that flag when the sort ends.
     */
    private boolean setSorting(boolean value) {
        synchronized (mSortingLock) {
            isSorting = value;
            boolean returnValue = playAfterSorting;
            if(!value) {
                playAfterSorting = false;
            }
            return returnValue;
        }
    }

    /**
     * Test-and-set: only the first caller after setUnused gets true, so two paths cannot both
     * start playback.
     */
    private boolean isUnused() {
        synchronized (this) {
            boolean returnValue = isUnused;
            if (returnValue) {
                isUnused = false;
            }

            return returnValue;
        }
    }

    private void setUnused() {
        synchronized (this) {
            isUnused = true;
        }
    }

    private void buildAnimation(int id, int userId, String nickname, String avatarUrl) {

        new Task(MSG_BUILD, mITaskHandler, id, userId, nickname, avatarUrl).postToBackground();
    }

    /**
     * Tasks already posted may still run, but with the callback null their results are dropped.
     */
    public void release() {
        mCallback = null;
        synchronized (mThreadLock) {
            mQueue.clear();
        }
    }

    public interface EnterRoomAnimationCallback {
        void onNextCarDecorationAnimation(CarDecorationAnimationEntity animation);
    }

    private class EnterRoomAnimationRecorder {
        private final int id;
        private final String nickname;
        private final String avatarUrl;
        private final int level;
        private final int userId;

        /**
         * Parameter order is id, nickname, avatarUrl, userId, level, unlike enqueue.
         */
        public EnterRoomAnimationRecorder(int id, String nickname, String avatarUrl, int userId, int level) {
            this.id = id;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.level = level;
            this.userId = userId;
        }
    }
}
