/*
 * Tracks the current activity of one room and its cooldown, and pushes the remaining cooldown to a
 * single subscriber through ticks on the main thread. A caller sets the room with init, passes
 * activities for that room through sync, and ends with release or skipActivity. Each sync restarts
 * the cooldown clock at the local time of the call. processTimeCountDown recomputes and reports
 * the remaining time, and while time remains it keeps at most one tick queued on the handler,
 * which calls it back. The subscription returned by subscribe detaches the subscriber and cancels
 * queued ticks.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.room.RoomActivityDelegate
import com.pelnoren.chunk.model.room.RoomActivityEntity
import java.lang.ref.WeakReference

/**
 * 房间 - 活动管理器
 */
class RoomActivityManager {
    /**
     * Message what code that marks a countdown tick; handleMessage ignores any other code.
     */
    private val _msgTimeCountDown = 1
    /**
     * Upper bound in milliseconds on the delay between ticks; the delay is shorter when less time
     * than this remains.
     */
    private val _timeCountDownInterval = 500L

    /**
     * Only one subscriber is held, and subscribe replaces any earlier one; while this is null, no
     * tick is scheduled.
     */
    private var mSubscriber: RoomActivitySubscriber? = null
    private var mRoomId: String? = null
    private var mCurrentActivity: RoomActivityEntity? = null
    /** 活动开始计时的起始参照时间 */
    private var mCurrentActivityCdStartTimeMillis: Long = 0
    /**
     * Remaining cooldown, clamped at 0, and written only by processTimeCountDown, so without a
     * subscriber it keeps its last value; getCurrentActivity returns it without recomputing.
     */
    private var mCurrentActivityRemindCdTimeMillis: Long = 0

    /** 计时器器Handler */
    private val handler: RoomActivityManagerHandler = RoomActivityManagerHandler(this)

    /**
     * Reports the state at once: the remaining time if an activity is current, otherwise
     * onRoomActivityClosed.
     */
    fun subscribe(subscriber: RoomActivitySubscriber): Subscription {
        mSubscriber = subscriber
        processTimeCountDown(mCurrentActivity)

        return RoomActivitySubscription(this, subscriber)
    }

    fun getCurrentActivity(): RoomActivityDelegate {
        return RoomActivityDelegate(mCurrentActivity, mCurrentActivityRemindCdTimeMillis)
    }

    /**
     * This is an equality check, so passing null while no activity is current also releases and
     * clears the room id.
     */
    fun skipActivity(activity: RoomActivityEntity?) {
        if (activity == mCurrentActivity) {
            release()
        }
    }

    /**
     * 初始化刷新器
     */
    fun init(roomId: String) {
        mRoomId = roomId
        // Queued ticks are not removed here; a tick that arrives later finds no current activity
        // and only reports onRoomActivityClosed again.
        mCurrentActivity = null
        mSubscriber?.onRoomActivityClosed()
        mCurrentActivityCdStartTimeMillis = 0
        mCurrentActivityRemindCdTimeMillis = 0
    }

    /**
     *  同步活动刷新
     *  @param roomId 房间Id，处理同步过期逻辑
     */
    fun sync(roomId: String, activity: RoomActivityEntity?) {
        // A sync for any other room is dropped, and so is every sync after release has cleared the
        // id, until init runs again.
        if (TextUtils.equals(roomId, mRoomId)) {
            mCurrentActivity = activity
            // The activity's cd is measured from this moment: a cd of 3000 synced now leaves 2500
            // at the first tick 500 ms later.
            mCurrentActivityCdStartTimeMillis = activity?.let {
                System.currentTimeMillis()
            } ?: 0L
            processTimeCountDown(activity)
        }
    }

    /**
     * 释放
     */
    fun release() {
        mRoomId = null
        mCurrentActivity = null
        mSubscriber?.onRoomActivityClosed()
        mCurrentActivityCdStartTimeMillis = 0
        mCurrentActivityRemindCdTimeMillis = 0
    }

    private fun processTimeCountDown(activity: RoomActivityEntity?) {
        // Without a subscriber, nothing is computed or scheduled.
        val subscriber = mSubscriber ?: return
        val currentActivity = mCurrentActivity

        // Matches when sync passes in the current activity or a tick carries it.
        if (activity != null && activity == currentActivity) {
            mCurrentActivityRemindCdTimeMillis =
                    activity.cd - (System.currentTimeMillis() - mCurrentActivityCdStartTimeMillis)
            if (mCurrentActivityRemindCdTimeMillis < 0) {
                mCurrentActivityRemindCdTimeMillis = 0
            }
            subscriber.onRoomActivityColdTimeUpdated(mCurrentActivityRemindCdTimeMillis)
            if (mCurrentActivityRemindCdTimeMillis > 0) {
                // 如果倒计时没走完，需要定时刷新现在的数据
                if (!handler.hasMessages(_msgTimeCountDown)) {
                    // hasMessages keeps a single tick queued; with 1200 ms remaining, the delays
                    // are 500, 500 and 200, then a final update of 0 is sent and no tick follows.
                    handler.sendMessageDelayed(Message.obtain(handler, _msgTimeCountDown, currentActivity),
                            Math.min(_timeCountDownInterval, mCurrentActivityRemindCdTimeMillis))
                }
            }
        } else if (currentActivity != null) {
            // This branch is reached from subscribe or from a tick that carries an older activity;
            // the time is still taken from the current activity.
            mCurrentActivityRemindCdTimeMillis = currentActivity.cd - (System.currentTimeMillis() - mCurrentActivityCdStartTimeMillis)
            if (mCurrentActivityRemindCdTimeMillis < 0) {
                mCurrentActivityRemindCdTimeMillis = 0
            }
            subscriber.onRoomActivityColdTimeUpdated(mCurrentActivityRemindCdTimeMillis)
            if (mCurrentActivityRemindCdTimeMillis > 0) {
                // 如果倒计时没走完，需要定时刷新现在的数据
                if (!handler.hasMessages(_msgTimeCountDown)) {
                    handler.sendMessageDelayed(Message.obtain(handler, _msgTimeCountDown, currentActivity),
                            Math.min(_timeCountDownInterval, mCurrentActivityRemindCdTimeMillis))
                }
            }
        } else {
            // No activity is current, or it was cleared by init, release or skipActivity.
            subscriber.onRoomActivityClosed()
        }
    }

    /**
     * Posts on the main looper and holds the manager only weakly, so queued ticks don't keep it
     * reachable; ticks that arrive after it is collected are dropped.
     */
    private class RoomActivityManagerHandler(manager: RoomActivityManager) : Handler(Looper.getMainLooper()) {
        private val mManagerReference: WeakReference<RoomActivityManager> = WeakReference(manager)

        override fun handleMessage(msg: Message) {
            val manager: RoomActivityManager? = mManagerReference.get()
            if (manager != null) {
                if (msg.what == manager._msgTimeCountDown) {
                    if (msg.obj is RoomActivityEntity) {
                        manager.processTimeCountDown(msg.obj as RoomActivityEntity)
                    }
                }
            }
        }
    }

    private class RoomActivitySubscription(manager: RoomActivityManager, subscriber: RoomActivitySubscriber) : Subscription {
        private val mManagerReference: WeakReference<RoomActivityManager> = WeakReference(manager)
        private val mSubscriberReference: WeakReference<RoomActivitySubscriber> = WeakReference(subscriber)

        /**
         * True once either side has been collected or another subscriber has replaced this one.
         */
        override fun isUnsubscribed(): Boolean {
            val manager = mManagerReference.get() ?: return true
            val subscriber = mSubscriberReference.get() ?: return true
            return manager.mSubscriber != subscriber
        }

        override fun unsubscribe() {
            val manager = mManagerReference.get()
            if (manager != null) {
                val subscriber = mSubscriberReference.get()
                // Detaches only if this subscription's subscriber is still the active one, so an
                // older subscription can't remove a newer subscriber or its ticks.
                if (manager.mSubscriber == subscriber) {
                    manager.mSubscriber = null
                    // 释放所有任务
                    manager.handler.removeCallbacksAndMessages(null)
                }
            }
            // The references are cleared in every case, so isUnsubscribed returns true from then
            // on.
            mManagerReference.clear()
            mSubscriberReference.clear()
        }
    }
}
