/*
 * Tracks the one treasure box currently shown in a room, how many boxes the server reports, and
 * whether the current box has been opened, and pushes each change to registered subscribers.
 * Server messages and status syncs pass a version gate, then update the shared state under a
 * reentrant lock and notify subscribers. A main-looper countdown ticks the remaining time toward
 * the box's prepare time and then its overdue time. When a countdown ends, control comes back
 * through onTimeCountDownCompleted. init and reset establish the starting version and state;
 * subscribe replays the current state to a newcomer.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.log.TreasureBoxLogger;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state is guarded by mTreasureBoxLock, which every path that reads or changes the box
 * takes, with the single exception of the countdown tick in CustomTimeCountDownTask.run.
 * Version-gated paths hold it twice: once from the version check and once from the inner lock
 * call.
 */
public class TreasureBoxManager {

    /**
     * LinkedBlockingQueue rejects null elements and iterates weakly consistently, so subscribers
     * can be added or removed while a notification loop runs without a
     * ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<TreasureBoxSubscriber> mSubscribers = new LinkedBlockingQueue<>();
    /**
     * Delivers the current state to one newly subscribed listener. It expects exactly one argument
     * that is a TreasureBoxSubscriber and silently ignores anything else.
     */
    private final ITaskHandler mSubscribeTask = new ITaskHandler() {
        @Override
        public void handler(Task task, int i, Object[] objects) {
            if (objects == null) {
                return;
            }
            if (objects.length != 1) {
                return;
            }
            if (!(objects[0] instanceof TreasureBoxSubscriber)) {
                return;
            }
            final TreasureBoxSubscriber subscriber = (TreasureBoxSubscriber) objects[0];
            // The listener may have unsubscribed before this task ran; in that case nothing is
            // delivered.
            if (!mSubscribers.contains(subscriber)) {
                return;
            }

            // The lock prevents the box and the count from changing between the reads below.
            lockTreasureBoxBeforeUse();
            try {
                if (mCurrTreasureBox == null) {
                    subscriber.onNoneMoreTreasureBox();
                } else  {
                    final long prepareTime = mCurrTreasureBox.getPrepareTime();
                    final long overdueTime = mCurrTreasureBox.getOverdueTime();
                    final long currentTime = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                    // A box stays visible until its overdue time, or past it while the count is
                    // above 1.
                    if (overdueTime > currentTime || mCurrentCount > 1) {
                        final boolean isTimeCountCoolingEnd = prepareTime < currentTime;
                        final RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(mCurrTreasureBox.getTreasureType(), isTimeCountCoolingEnd, isOpened);
                        if (imageEnum != null) {
                            // Example with prepare 10000 and overdue 70000: at time 5000 the
                            // cooling has not ended, so 5000 ms remain to prepare. At time 20000
                            // it has ended, so 50000 ms remain to overdue. Negative values are
                            // clamped to 0 in the callback.
                            final long countingTime = isTimeCountCoolingEnd ? (overdueTime - currentTime) : (prepareTime - currentTime);
                            // The replay carries no user, no self text and a bombBatter of 0,
                            // because no message triggered it.
                            subscriber.onNewTreasureBoxAppearedWithChange(
                                    imageEnum,
                                    (countingTime > 0 ? countingTime : 0),
                                    mCurrentCount,
                                    null,
                                    mCurrTreasureBox.getTreasureType(),
                                    null,
                                    0);
                        }
                    }
                }
            } finally {
                releaseTreasureBoxAfterUse();
            }
        }
    };
    /**
     * Handle returned by subscribe. Its state is derived from queue membership, which uses equals,
     * rather than from a flag of its own.
     */
    private class TreasureBoxSubscription implements Subscription {
        private final TreasureBoxSubscriber subscriber;
        public TreasureBoxSubscription(TreasureBoxSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            return !mSubscribers.contains(subscriber);
        }

        @Override
        public void unsubscribe() {
            if (isUnsubscribed()) {
                return;
            }
            // remove drops a single occurrence, so a listener subscribed twice stays subscribed
            // after one unsubscribe.
            mSubscribers.remove(subscriber);
        }
    }
    /**
     * Listener callbacks are invoked on whichever thread runs the notifying method. Countdown
     * ticks and completions arrive on the main thread; message and sync paths arrive on their
     * callers' threads.
     */
    public interface TreasureBoxSubscriber {
        public void onNewTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum imageEnum,
                                                       long countingTime,
                                                       int currentCount,
                                                       BaseUserEntity user,
                                                       String newTreasureType,
                                                       MultiLanguageString self,
                                                       int bombBatter);
        public void onNewTreasureBoxAppearedWithoutChange(int currentCount,
                                                          BaseUserEntity user,
                                                          String newTreasureType,
                                                          MultiLanguageString self,
                                                          int bombBatter);
        public void onCurrentTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum imageEnum, long countingTime, int currentCount);
        public void onTimeUpdated(long countingTime);
        public void onNoneMoreTreasureBox();
        public void onTreasureBoxStateMismatched();
    }
    /**
     * The listener is queued before the replay task is posted, so the task's membership check
     * finds it. A null subscriber makes offer throw NullPointerException.
     */
    public Subscription subscribe(TreasureBoxSubscriber subscriber) {
        mSubscribers.offer(subscriber);
        new Task(-1, mSubscribeTask, subscriber).postToBackground();
        return new TreasureBoxSubscription(subscriber);
    }


    /**
     * Null means no box is currently shown.
     */
    private volatile TreasureEntity mCurrTreasureBox;
    /**
     * Server-reported number of boxes. A value above 1 keeps a box shown past its overdue time and
     * turns a timeout into onTimeUpdated(0) instead of onNoneMoreTreasureBox.
     */
    private volatile int mCurrentCount;
    /**
     * Set by processTreasureBoxGetted for the current box and cleared whenever a different box
     * replaces it. It feeds the image lookup.
     */
    private volatile boolean isOpened;

    /**
     * Null, invalid or stale messages are dropped. On success the box lock is held across
     * processing and released in finally.
     */
    public void processTreasureBoxAppearedMessage(RoomTreasureBoxAppearMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }
        if (!checkTreasureVersionAvailableAndLockTreasureBox(message.getTreasureVersion())) {
            return;
        }
        try {
            processTreasureBoxAppeared(message.getTreasure(), message.getTreasureNum(), message.getUser(), message.getNewTreasureType(), message.getSelf(), message.getBombBatter());
        } finally {
            releaseTreasureBoxLockedByVersionChecked();
        }
    }
    /**
     * Marks the current box as opened, but only if the id matches and the box was not already
     * opened, so repeated calls notify at most once per box.
     */
    public void processTreasureBoxGetted(String treasureId) {
        lockTreasureBoxBeforeUse();
        try {
            if (mCurrTreasureBox == null) {
                return;
            }
            if (!TextUtils.equals(mCurrTreasureBox.getTreasureId(), treasureId)) {
                return;
            }
            if (isOpened) {
                return;
            }
            isOpened = true;
            // The image is always looked up as if cooling had ended, while countingTime below
            // still follows the real clock.
            final RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(mCurrTreasureBox.getTreasureType(), true, isOpened);
            if (imageEnum != null) {
                final long prepareTime = mCurrTreasureBox.getPrepareTime();
                final long overdueTime = mCurrTreasureBox.getOverdueTime();
                final long currentTime = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
                final boolean isTimeCountCoolingEnd = prepareTime < currentTime;
                final long countingTime = isTimeCountCoolingEnd ? (overdueTime - currentTime) : (prepareTime - currentTime);
                TreasureBoxSubscriber subscriber;
                Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onCurrentTreasureBoxChanged(imageEnum, countingTime, mCurrentCount);
                }
            }
        } finally {
            releaseTreasureBoxAfterUse();
        }
    }
    /**
     * The lock ensures the caller does not read the field during an update. Only the reference is
     * returned, not a copy.
     */
    public TreasureEntity provideCurrentTreasureBox() {
        lockTreasureBoxBeforeUse();
        try {
            return mCurrTreasureBox;
        } finally {
            releaseTreasureBoxAfterUse();
        }
    }
    /**
     * Callers may already hold the box lock via the version check; the reentrant lock just raises
     * its hold count. The count is updated even when no notification follows.
     */
    private void processTreasureBoxAppeared(TreasureEntity treasureBox, int currentCount, BaseUserEntity user, String newTreasureType, MultiLanguageString self, int bombBatter) {
        lockTreasureBoxBeforeUse();
        mCurrentCount = currentCount;
        try {
            // Same box: only the count and the sender details change, so subscribers get the
            // without-change callback and the running countdown is left alone.
            if (mCurrTreasureBox != null && mCurrTreasureBox.equals(treasureBox)) {
                TreasureBoxSubscriber subscriber;
                Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onNewTreasureBoxAppearedWithoutChange(currentCount, user, newTreasureType, self, bombBatter);
                }
            } else {
                mCurrTreasureBox = treasureBox;
                isOpened = false;

                final long prepareTime = treasureBox.getPrepareTime();
                final long overdueTime = treasureBox.getOverdueTime();
                final long currentTime = TimeFormat.getServerTimeMillisByLocalWithoutNTP();

                // A replacement box that has already expired, while the count is at most 1, is
                // stored silently: no callback is sent and no new countdown starts.
                if (!(overdueTime > currentTime || mCurrentCount > 1)) {
                    return;
                }
                final boolean isTimeCountCoolingEnd = prepareTime < currentTime;
                final RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(treasureBox.getTreasureType(), isTimeCountCoolingEnd, isOpened);
                if (imageEnum != null) {
                    final long countingTime = isTimeCountCoolingEnd ? (overdueTime - currentTime) : (prepareTime - currentTime);
                    TreasureBoxSubscriber subscriber;
                    Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        subscriber.onNewTreasureBoxAppearedWithChange(imageEnum, (countingTime > 0 ? countingTime : 0), currentCount, user, newTreasureType, self, bombBatter);
                    }
                    // The third argument is true while the prepare phase is running. Completion
                    // then switches to an overdue countdown instead of ending the box.
                    startTimeCountDown(treasureBox, (isTimeCountCoolingEnd ? overdueTime : prepareTime), !isTimeCountCoolingEnd);
                }
            }
        } finally {
            releaseTreasureBoxAfterUse();
        }
    }
    /**
     * Same version gate and lock handling as processTreasureBoxAppearedMessage.
     */
    public void processTreasureBoxFinishedMessage(RoomTreasureBoxFinishMessage message) {
        if (message == null || !message.isValid()) {
            return;
        }
        if (!checkTreasureVersionAvailableAndLockTreasureBox(message.getTreasureVersion())) {
            return;
        }
        try {
            processTreasureBoxFinished(message.getTreasure(), message.getTreasureNum(), message.getFinishTreasureId(), message.getTreasureVersion(), true, message.getSendTime());
        } finally {
            releaseTreasureBoxLockedByVersionChecked();
        }
    }
    /**
     * Replaces the finished box with the server's next box, or with none. Only the message path,
     * with fromMessage true, can produce a disappearance report.
     */
    private void processTreasureBoxFinished(TreasureEntity treasureBox, int currentCount, String finishTreasureId, long treasureVersion, boolean fromMessage, long sendTime) {
        lockTreasureBoxBeforeUse();
        mCurrentCount = currentCount;
        try {
            TreasureEntity oldTreasureBox = mCurrTreasureBox;
            // Having no local box while the server reports one finishing is treated as drift.
            // Subscribers get onTreasureBoxStateMismatched and the state is left untouched.
            if (oldTreasureBox == null) {
                TreasureBoxSubscriber subscriber;
                Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onTreasureBoxStateMismatched();
                }
                return;
            }
            // If the reported box equals the current one, only the count update above takes
            // effect.
            if (!oldTreasureBox.equals(treasureBox)) {
                mCurrTreasureBox = treasureBox;
                isOpened = false;

                if (treasureBox != null) {
                    final long prepareTime = treasureBox.getPrepareTime();
                    final long overdueTime = treasureBox.getOverdueTime();
                    final long currentTime = TimeFormat.getServerTimeMillisByLocalWithoutNTP();

                    // Unlike the appear path, the count does not keep an expired next box visible
                    // here. An expired box is stored but not announced.
                    if (overdueTime > currentTime) {
                        final boolean isTimeCountCoolingEnd = prepareTime < currentTime;
                        // Under this guard the value is never negative. If cooling has ended,
                        // overdue is still ahead; otherwise prepare is at or after the current
                        // time.
                        final long countingtime = isTimeCountCoolingEnd ? (overdueTime - currentTime) : (prepareTime - currentTime);
                        final RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(treasureBox.getTreasureType(), isTimeCountCoolingEnd, isOpened);
                        if (imageEnum != null) {
                            TreasureBoxSubscriber subscriber;
                            Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onCurrentTreasureBoxChanged(imageEnum, countingtime, mCurrentCount);
                            }
                            startTimeCountDown(treasureBox, (isTimeCountCoolingEnd ? overdueTime : prepareTime), !isTimeCountCoolingEnd);
                        }
                    }
                } else {
                    // The countdown is stopped first so no tick for the finished box reaches
                    // subscribers after onNoneMoreTreasureBox.
                    stopTimeCountDown();
                    TreasureBoxSubscriber subscriber;
                    Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        subscriber.onNoneMoreTreasureBox();
                    }
                }

                // The logger decides from the message send time whether to report. The payload
                // describes the old box, plus hasNext, which is true when a following box replaced
                // it.
                if (oldTreasureBox != null && fromMessage && mLogger.shouldReportTreasureBoxDisappearedByMessageNotify(sendTime)) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("treasureId", oldTreasureBox.getTreasureId());
                        data.put("prepareTime", oldTreasureBox.getPrepareTime());
                        data.put("overdueTime", oldTreasureBox.getOverdueTime());
                        data.put("treasureVersion", treasureVersion);
                        data.put("hasNext", mCurrTreasureBox != null);
                        if (fromMessage) {
                            data.put("messageTime", sendTime);
                        }
                    } catch (JSONException e) {
                        data = null;
                    }
                    mLogger.reportTreasureBoxDisappeared(mRoomCodeForLog, mLogger.getReasonMessage(), data);
                }
            }
        } finally {
            releaseTreasureBoxAfterUse();
        }
    }
    /**
     * The version is reset unconditionally, even to a lower value, so later messages are compared
     * against the room's snapshot. reset() clears mRoomCodeForLog, which is why the room code is
     * stored last.
     */
    public void init(RoomEntity room) {
        mRoomCodeForLog = null;
        if (room != null) {
            TreasureEntity treasureBox = room.getTreasure();
            int currentCount = room.getTreasureNum();
            long treasureVersion = room.getTreasureVersion();
            if (treasureBox != null) {
                resetTreasureVersion(treasureVersion);
                reset();
                // Runs after reset(), so the box counts as new and subscribers get the with-change
                // callback and a countdown.
                processTreasureBoxAppeared(treasureBox, currentCount, null, treasureBox.getTreasureType(), null, 0);
            } else {
                resetTreasureVersion(treasureVersion);
                reset();
            }
            mRoomCodeForLog = room.getRoomCode();
        }
    }
    /**
     * Same sequence as init(RoomEntity), but with the values passed in directly.
     */
    public void init(TreasureEntity treasureBox, int currentCount, long treasureVersioin, String roomCode) {
        mRoomCodeForLog = null;
        if (treasureBox != null) {
            resetTreasureVersion(treasureVersioin);
            reset();
            processTreasureBoxAppeared(treasureBox, currentCount, null, treasureBox.getTreasureType(), null, 0);
        } else {
            resetTreasureVersion(treasureVersioin);
            reset();
        }
        mRoomCodeForLog = roomCode;
    }
    /**
     * Clears the box, the count, the countdown and the room code, and tells every listener that no
     * box remains. Subscribers, the version and isOpened are kept.
     */
    public void reset() {
        lockTreasureBoxBeforeUse();
        stopTimeCountDown();
        mCurrTreasureBox = null;
        mCurrentCount = 0;
        mRoomCodeForLog = null;
        TreasureBoxSubscriber subscriber;
        Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onNoneMoreTreasureBox();
        }
        releaseTreasureBoxAfterUse();
    }
    /**
     * Same clearing as reset() but without notifying subscribers.
     */
    public void release() {
        lockTreasureBoxBeforeUse();
        stopTimeCountDown();
        mCurrTreasureBox = null;
        mCurrentCount = 0;
        mRoomCodeForLog = null;
        releaseTreasureBoxAfterUse();
    }

    /**
     * Created lazily and then reused. At most one countdown exists per manager.
     */
    private volatile CustomTimeCountDownTask mCountDownTask;
    /**
     * Stopping first cancels any pending tick before the reused task's fields are overwritten.
     */
    private void startTimeCountDown(TreasureEntity treasureBox, long targetTime, boolean isTimeCountCoolingEnd) {
        stopTimeCountDown();
        if (mCountDownTask == null) {
            mCountDownTask = new CustomTimeCountDownTask(targetTime, treasureBox, isTimeCountCoolingEnd);
        } else {
            mCountDownTask.treasureBox = treasureBox;
            mCountDownTask.mEndTime = targetTime;
            mCountDownTask.isTimeCountCoolingEnd = isTimeCountCoolingEnd;
        }
        mCountDownTask.start();
    }
    private void stopTimeCountDown() {
        if (mCountDownTask != null) {
            mCountDownTask.stop();
        }
    }
    /**
     * Runs on the main thread when a countdown reaches its target. It acts only if the box is
     * still the current one, so a late completion for a replaced box is ignored.
     */
    private void onTimeCountDownCompleted(TreasureEntity treasureBox, long currentTime, boolean isTimeCountCoolingEnd) {
        lockTreasureBoxBeforeUse();
        try {
            if (treasureBox != null && treasureBox.equals(mCurrTreasureBox)) {
                // Prepare phase ended: start the overdue countdown. Example with prepare 10000 and
                // overdue 70000, completing at 10000: 60000 ms remain, subscribers get the changed
                // image, and a countdown to 70000 starts with the flag false.
                if (treasureBox.getPrepareTime() <= currentTime && isTimeCountCoolingEnd) {
                    long targetTime = treasureBox.getOverdueTime();
                    if (currentTime >= targetTime) {
                        return;
                    }
                    final long countingTime = targetTime - currentTime;
                    RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(treasureBox.getTreasureType(), true, isOpened);
                    if (imageEnum != null) {
                        TreasureBoxSubscriber subscriber;
                        Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            subscriber.onCurrentTreasureBoxChanged(imageEnum, countingTime, mCurrentCount);
                        }
                        // Restarting from inside the completion is safe because start() first
                        // clears this handler's pending posts.
                        startTimeCountDown(treasureBox, targetTime, false);
                    }
                } else {
                    // Overdue phase ended. With more boxes pending, subscribers only see the timer
                    // hit zero; otherwise the box is gone and a timeout is reported.
                    TreasureBoxSubscriber subscriber;
                    Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                            continue;
                        }
                        if (mCurrentCount > 1) {
                            subscriber.onTimeUpdated(0);
                        } else {
                            subscriber.onNoneMoreTreasureBox();
                        }
                    }
                    if (treasureBox != null && mCurrentCount <= 1) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("treasureId", treasureBox.getTreasureId());
                            data.put("prepareTime", treasureBox.getPrepareTime());
                            data.put("overdueTime", treasureBox.getOverdueTime());
                            data.put("currentTime", currentTime);
                        } catch (JSONException e) {
                            data = null;
                        }
                        mLogger.reportTreasureBoxDisappeared(mRoomCodeForLog, mLogger.getReasonTimeout(), data);
                    }
                }
            }
        } finally {
            releaseTreasureBoxAfterUse();
        }
    }
    /**
     * Main-thread ticker that reports the time left until mEndTime. When the time reaches zero or
     * less it stops and hands off to onTimeCountDownCompleted. Its fields are rewritten in place
     * by startTimeCountDown when it is reused.
     */
    private class CustomTimeCountDownTask implements Runnable {
        private TreasureEntity treasureBox;
        private long mEndTime;
        private final Handler mHandler;
        /**
         * Cleared by stop() and by completion, so a tick that was already dequeued does nothing.
         */
        private boolean keepRunning;
        private boolean isTimeCountCoolingEnd;

        public CustomTimeCountDownTask(long endTime, TreasureEntity treasureBox, boolean isTimeCountCoolingEnd) {
            mEndTime = endTime;
            this.treasureBox = treasureBox;
            this.isTimeCountCoolingEnd = isTimeCountCoolingEnd;
            // Bound to the main looper, so run() and the completion callback always execute on the
            // main thread.
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            if (!keepRunning) {
                return;
            }
            final long currentTime = TimeFormat.getServerTimeMillisByLocalWithoutNTP();
            final long countingtime = mEndTime - currentTime;
            if (countingtime > 0) {
                TreasureBoxSubscriber subscriber;
                Iterator<TreasureBoxSubscriber> iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onTimeUpdated(countingtime);
                }
                if (mHandler != null) {
                    mHandler.postDelayed(this, Math.min(countingtime, 500));
                }
            } else {
                // The flag is cleared before the completion callback, which may call start() again
                // on this same task.
                keepRunning = false;
                onTimeCountDownCompleted(this.treasureBox, currentTime, this.isTimeCountCoolingEnd);
            }
        }

        /**
         * Removing every pending post through this handler first keeps only one tick chain alive.
         */
        public CustomTimeCountDownTask start() {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            keepRunning = true;
            if (mHandler != null) {
                mHandler.post(this);
            }
            return this;
        }
        public CustomTimeCountDownTask stop() {
            keepRunning = false;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            return this;
        }
        public boolean isRunning() {
            return keepRunning;
        }
    }

    /**
     * Highest version accepted so far. A message is processed only when its version is strictly
     * greater; equal versions are rejected.
     */
    private volatile long mPreTreasureVersion;
    /**
     * Guards the compare-and-set of mPreTreasureVersion. The box lock is taken while still holding
     * it, so messages that pass the check reach the box lock in the order they were checked.
     */
    private final ReentrantLock mTreasureBoxVersionLock = new ReentrantLock();
    private final ReentrantLock mTreasureBoxLock = new ReentrantLock();
    /**
     * Overwrites the version without comparing it to the current one. It is used only by init.
     */
    private void resetTreasureVersion(long treasureVersion) {
        mTreasureBoxVersionLock.lock();
        try {
            this.mPreTreasureVersion = treasureVersion;
        } finally {
            mTreasureBoxVersionLock.unlock();
        }
    }
    // On true, mTreasureBoxLock stays held until releaseTreasureBoxLockedByVersionChecked().
    private boolean checkTreasureVersionAvailableAndLockTreasureBox(long treasureVersion) {
        mTreasureBoxVersionLock.lock();
        try {
            // Example: with 5 stored, version 6 is accepted and stored, while 5 or 4 returns false
            // without taking the box lock.
            final boolean isTreasureVersionNewer = treasureVersion > mPreTreasureVersion;
            if (isTreasureVersionNewer) {
                mPreTreasureVersion = treasureVersion;
                mTreasureBoxLock.lock();
            }
            return isTreasureVersionNewer;
        } finally {
            mTreasureBoxVersionLock.unlock();
        }
    }
    private void releaseTreasureBoxLockedByVersionChecked() {
        mTreasureBoxLock.unlock();
    }
    /**
     * Every call must be paired with releaseTreasureBoxAfterUse, since the lock is reentrant and
     * counts its holds.
     */
    private void lockTreasureBoxBeforeUse() {
        mTreasureBoxLock.lock();
    }
    private void releaseTreasureBoxAfterUse() {
        mTreasureBoxLock.unlock();
    }
    /**
     * Reconciles local state with a server snapshot under the version gate. Cases: none to box
     * appears; box to none finishes; a different id finishes into the new box; the same id with a
     * changed count re-runs the appear path. The same id with the same count does nothing.
     */
    public void syncServerTreasureBoxStatus(TreasureEntity treasureBox, int currentCount, long treasureVersion) {
        if (!checkTreasureVersionAvailableAndLockTreasureBox(treasureVersion)) {
            return;
        }
        try {
            TreasureEntity oldTreasureBox = mCurrTreasureBox;
            if (oldTreasureBox == null) {
                if (treasureBox != null) {
                    processTreasureBoxAppeared(treasureBox, currentCount, null, treasureBox.getTreasureType(), null, 0);
                }
            } else {
                if (treasureBox == null) {
                    // Sync-driven finishes pass fromMessage false and a send time of -1, so no
                    // disappearance report is produced.
                    processTreasureBoxFinished(null, currentCount, oldTreasureBox.getTreasureId(), treasureVersion, false, -1L);
                } else {
                    // Ids are compared here, while processTreasureBoxFinished compares whole
                    // entities with equals.
                    if (!TextUtils.equals(oldTreasureBox.getTreasureId(), treasureBox.getTreasureId())) {
                        processTreasureBoxFinished(treasureBox, currentCount, oldTreasureBox.getTreasureId(), treasureVersion, false, -1L);
                    } else {
                        if (mCurrentCount != currentCount) {
                            processTreasureBoxAppeared(treasureBox, currentCount, null, treasureBox.getTreasureType(), null, 0);
                        }
                    }
                }
            }
        } finally {
            releaseTreasureBoxLockedByVersionChecked();
        }
    }

    /**
     * Room code attached to disappearance reports. It is null after reset or release and until
     * init stores it.
     */
    private volatile String mRoomCodeForLog;
    private final TreasureBoxLogger mLogger = new TreasureBoxLogger();
}
