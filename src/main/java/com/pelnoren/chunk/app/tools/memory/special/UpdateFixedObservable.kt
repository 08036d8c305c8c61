/*
 * Keeps a fixed number of display slots filled from a bounded overflow cache, throttles updates to
 * shown elements, and rotates or expires slot contents on timers. Producers call next,
 * highPriorNext or nextWithDelay, which under mLock try in turn to merge into a shown element,
 * fill an empty slot, merge into or displace cache entries, and finally queue the element.
 * Subclasses decide matching, merging, pricing and recycling through the abstract hooks. A
 * HandlerThread hosts handlers whose slot messages carry the slot index as what: one releases
 * throttled updates, one refills or empties an expired slot from the cache head, and one rotates
 * slots when the high-track model is on. Slot changes go to the single subscriber and into
 * mTrackState, so reset, resetWithNewSize and release can send matching deletes.
 */
package com.pelnoren.chunk.app.tools.memory.special

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.annotation.CallSuper
import com.pelnoren.chunk.app.tools.memory.Observable
import com.pelnoren.chunk.app.tools.memory.Subscriber
import com.pelnoren.chunk.app.tools.memory.Subscription
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 基于更新的FixedSizeObservable管理类
 * 注意：TotalCache 队列有可能重复作用：替换/淘汰/加入
 * 注意：[E]在被替换时会调用[recycleElement]方法
 * 局限性：子类实现需要保证，重要字段不能under lock并发访问，否则应该使用线程同步机制保证并发安全
 */
abstract class UpdateFixedObservable<E>(threadName: String,
    private var mFixedSize: Int, internal val mDisplayInterval: Long, internal val mUpdateInterval: Long, cacheSize: Int,
    listener: PrepareListener?
) : Observable<E, UpdatedFixedSubscriber<E>> {

    /**
     * Bounded deque of pending entries. offerFirst and offerLast return false instead of blocking
     * when it is full, which drives the eviction loops in tryAddToCacheByLast and
     * tryAddToCacheByFirst. setHighTrackModel replaces it with a new, empty deque of another
     * capacity, so it is volatile.
     */
    @Volatile
    private var mTotalCacheQueue = LinkedBlockingDeque<ElementEntry<E>>(cacheSize)
    /**
     * One entry per display slot, built in init and resetWithNewSize and reused in place. Each
     * entry's position must equal its list index: the scan loops skip entries where they differ,
     * and the handlers look a slot up by Message.what.
     */
    internal val mDisplayingQueue = Collections.synchronizedList(ArrayList<ElementEntry<E>>())

    /**
     * Unbounded pool of entries that recycleEntry has reset; provideEntry takes from it before
     * allocating.
     */
    private val mEntryRecyclerPool = LinkedBlockingQueue<ElementEntry<E>>()
    /**
     * onLooperPrepared runs on the new thread before its loop starts, so the handlers are bound to
     * this looper and exist before the listener is told the instance is ready.
     */
    private val mHandlerThread = object : HandlerThread(threadName) {
        override fun onLooperPrepared() {
            initHandlers(looper)
            listener?.onPrepared()
        }
    }
    /**
     * Receives a slot's message mUpdateInterval after an immediate update and either sends the
     * merged pending update or reopens the slot for immediate updates.
     */
    private var mDisplayingQueueUpdateHandler: Handler? = null//延时更新队列
    /**
     * Receives a slot's message mDisplayInterval after it was filled or updated and refills the
     * slot from the cache head or empties it.
     */
    internal var mDisplayingQueueTimeoutHandler: Handler? = null//显示过期
    /**
     * Carries elements from nextWithDelay as Message.obj and passes them to next on the handler
     * thread.
     */
    private var mDelayNextHandler: Handler? = null
    /**
     * Receives a slot's message after its inDisplayMaxTime and, while isHighTrackModel is set,
     * swaps a cache entry into the slot.
     */
    internal var mChangeTrackHandler: Handler? = null


    /**
     * Only one subscriber is held; subscribe overwrites it, and while it is null every
     * notification is dropped but mTrackState is still maintained.
     */
    @Volatile
    private var mSubscriber: UpdatedFixedSubscriber<E>? = null
    /**
     * Slot indices reported as occupied by insert, next, update or change, removed again on
     * delete.
     */
    private val mTrackState: ConcurrentSkipListSet<Int> = ConcurrentSkipListSet()

    /**
     * Guards both queues and the entry fields. The public entry points and the three slot handlers
     * take it; the helpers they call assume it is already held.
     */
    internal val mLock = ReentrantLock()


    //标记高低速轨道策略变量----------------------------------------------
    @Volatile
    private var mOrdinaryTrackChangeTime = 0L
    @Volatile
    private var mSpecialTrackChangeTime = 0L
    @Volatile
    private var mSpecialPriceThreshold = 0L
    @Volatile
    internal var isHighTrackModel = false
    /**
     * Upper bound on the number of slots flagged isHighTrack at once, checked by
     * tryHasDisplayingQueueHighValueTrack.
     */
    private var mSpecialNum = 1


    init {
        // Slots get positions 0 until mFixedSize, matching their list index, and start empty.
        for (i in 0 until mFixedSize) {
            mDisplayingQueue.add(provideEntry(i, null))
        }
        // Handlers are created asynchronously in onLooperPrepared, so calls made right after
        // construction can find them still null and skip their timers.
        mHandlerThread.start()
    }

    /**
     * Only stores the timings and enables the flag; rotation timers start when tryAddToCacheByLast
     * calls checkIfNeedStartDisplayQueueSwap. The new cache deque replaces the old one, so entries
     * queued before this call are dropped.
     */
    fun setHighTrackModel(ordinaryTrackChangeTime: Long, specialTrackChangeTime: Long,
        specialPriceThreshold: Long, specialNum: Int, queueSize: Int) {
        mOrdinaryTrackChangeTime = ordinaryTrackChangeTime
        mSpecialTrackChangeTime = specialTrackChangeTime
        mSpecialPriceThreshold = specialPriceThreshold
        isHighTrackModel = true
        mSpecialNum = specialNum
        mTotalCacheQueue = LinkedBlockingDeque(queueSize)
    }

    /**
     * Only clears the flag: pending change messages still arrive but return at once without
     * rescheduling, and the cache capacity set by setHighTrackModel stays.
     */
    fun removeHighTrackModel() {
        isHighTrackModel = false
    }

    /**
     * Tries, in order: merge into a shown matching element, fill the first empty slot, merge into
     * a matching cache entry, append to the cache. The first step that succeeds ends the call with
     * true.
     */
    override fun next(e: E?): Boolean {
        if (e == null) return false
        mLock.lock()
        try {
            // Rejected elements leave both queues untouched and report false.
            if (!shouldProcessElement(e)) return false
            if (tryUpdateDisplayingQueue(e)) return true
            if (tryInsertToDisplayQueueX(e)) return true
            if (tryUpdateCacheQueue(e)) return true
            // The wrapper has position -1 and state 0; isEntryTimeout never expires state 0
            // entries by time, only when shouldProcessElement rejects them.
            if (tryAddToCacheByLast(provideEntry(element = e))) return true
            return false
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Priority path: merge into a shown element without rotation, otherwise absorb a matching
     * cache entry, then take an empty slot, replace a slot the subclass allows, replace the slot
     * findOldestEntryIndex picks, and last queue without price comparison.
     */
    fun highPriorNext(e: E?): Boolean {
        if (e == null) return false
        mLock.lock()
        try {
            if (!shouldProcessElement(e)) return false
            if (tryPriorUpdateDisplayingQueue(e)) return true
            // Returns the cached element with e merged into it, its entry removed from the cache,
            // or e itself when nothing matched; later steps use this value.
            val mergeSucceedElement = tryMergeAndRemoveCacheQueue(e)
            if (tryPriorInsertToDisplayQueueX(mergeSucceedElement)) return true
            if (tryReplaceDisplayingQueueNormalElement(mergeSucceedElement)) return true
            if (tryReplaceDisplayingQueueAnyElement(mergeSucceedElement)) return true
            // needCompare = false makes room by evicting from the cache head, so a priority
            // element is always queued if it reaches this step.
            if (tryAddToCacheByLast(provideEntry(element = mergeSucceedElement), needCompare = false)) return true
            return false
        } finally {
            mLock.unlock()
        }
    }

    /**
     * A positive interval posts e to the delay handler, where next runs on the handler thread; if
     * that handler does not exist yet nothing is posted. Zero or a negative interval runs next on
     * the caller's thread.
     */
    fun nextWithDelay(e: E?, interval: Long) {
        if (e == null) return
        if (interval > 0) {
            mDelayNextHandler?.let { delay ->
                val message = Message.obtain(delay, 0, e)
                delay.sendMessageDelayed(message,
                    interval)
            }
        } else {
            next(e)//直接处理
        }
    }

    @CallSuper
    override fun reset() {
        // Pending messages of all four handlers are cancelled first, so no timer runs against the
        // cleared slots after the lock is released.
        mLock.withLock {
            mDelayNextHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueTimeoutHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueUpdateHandler?.removeCallbacksAndMessages(null)
            mChangeTrackHandler?.removeCallbacksAndMessages(null)
            mTotalCacheQueue.clear()
            for (index in 0 until mDisplayingQueue.size) {
                val entry = mDisplayingQueue[index]
                val recycledElement = entry.element
                // reset(index) keeps the slot's position, so the slot stays addressable by its
                // index.
                entry.reset(index)
                processRecycleElement(recycledElement)
                // mTrackState covers slots reported earlier but emptied without a delete, for
                // example by trimElements before its zero-delay timeout message ran.
                if (recycledElement != null || mTrackState.contains(index)) {
                    subscriberDelete(index)
                }
            }
            mTrackState.clear()
        }
    }

    @CallSuper
    fun resetWithNewSize(fixedSize: Int) {
        mLock.withLock {
            mDelayNextHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueTimeoutHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueUpdateHandler?.removeCallbacksAndMessages(null)
            mChangeTrackHandler?.removeCallbacksAndMessages(null)
            mTotalCacheQueue.clear()
            for (index in 0 until mDisplayingQueue.size) {
                val entry = mDisplayingQueue[index]
                val recycledElement = entry.element
                entry.reset(index)
                processRecycleElement(recycledElement)
                if (recycledElement != null || mTrackState.contains(index)) {
                    subscriberDelete(index)
                }
            }
            // Same teardown as reset; the list is rebuilt only when the size changes, and the old
            // slot entries are dropped rather than pooled. Cancelling all messages first keeps
            // stale indices beyond the new size from reaching the handlers.
            if (mFixedSize != fixedSize) {
                //需要重置
                mDisplayingQueue.clear()
                for (i in 0 until fixedSize) {
                    mDisplayingQueue.add(provideEntry(i, null))
                }
                mFixedSize = fixedSize
            }
            mTrackState.clear()
        }
    }

    @CallSuper
    override fun release() {
        mLock.withLock {
            // quitSafely exists only from API 18; it lets already-due messages run, and those wait
            // on mLock until this block ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mHandlerThread.quitSafely()
            } else {
                mHandlerThread.quit()
            }
            mDelayNextHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueTimeoutHandler?.removeCallbacksAndMessages(null)
            mDisplayingQueueUpdateHandler?.removeCallbacksAndMessages(null)
            mChangeTrackHandler?.removeCallbacksAndMessages(null)
            mTotalCacheQueue.clear()
            for (index in 0 until mDisplayingQueue.size) {
                val entry = mDisplayingQueue[index]
                val recycledElement = entry.element
                entry.reset(index)
                processRecycleElement(recycledElement)
                if (recycledElement != null || mTrackState.contains(index)) {
                    subscriberDelete(index)
                }
            }
            mTrackState.clear()
        }
    }

    /**
     * The returned subscription wraps this instance and the subscriber; current slot contents are
     * not replayed to the new subscriber.
     */
    override fun subscribe(subscriber: UpdatedFixedSubscriber<E>): Subscription {
        mSubscriber = subscriber
        return UpdatedFixedSubscription(this, subscriber)
    }

    /**
     * Identity check: unsubscribing any other subscriber leaves the current one in place.
     */
    fun unsubscribe(subscriber: Subscriber<*>) {
        if (mSubscriber === subscriber) {
            mSubscriber = null
        }
    }

    /**
     * 判定entry元素是否已失效
     * @param entry ElementEntry 检查entry元素
     * @return Boolean entry或其元素为null、或元素不需处理时返回true
     *                 state=0 或 state=1 时返回false
     *                 否则返回 距上次更新时间是否>mDisplayInterval
     */
    internal fun isEntryTimeout(entry: ElementEntry<E>?): Boolean {
        if (entry == null || entry.element == null) return true
        if (!shouldProcessElement(entry.element)) return true
        // Entries queued by next keep state 0 and display slots hold state 1, so only state 2
        // entries, pushed back from a slot, expire by time. Example: mDisplayInterval 5000 and an
        // entry last updated 3000 ms before it was pushed back, so it expires about 2000 ms later.
        if (entry.state == 0 || entry.state == 1) return false
        return System.currentTimeMillis() - entry.lastUpdateTime > mDisplayInterval
    }

    /**
     * Sets isUpdating, which makes the timeout handler skip the slot; the display-update callers
     * clear it before returning.
     */
    private fun processUpdateElementDisplayQueue(e: E?, entry: ElementEntry<E>): Boolean {
        if (isSameOnUpdateDisplayQueue(e, entry.element)) {
            entry.isUpdating = true
            return true
        }
        return false
    }

    /**
     * Same check for cache entries, using the memory-queue hook.
     */
    private fun processUpdateElementMemoryQueue(e: E?, entry: ElementEntry<E>): Boolean {
        if (isSameOnUpdateMemoryQueue(e, entry.element)) {
            entry.isUpdating = true
            return true
        }
        return false
    }

    /**
     * Sets isReplacing on the slot; tryReplaceDisplayingQueueNormalElement clears it once the new
     * element is in.
     */
    private fun processPriorElementReplaceNormalElement(e: E?, entry: ElementEntry<E>): Boolean {
        if (canPriorElementReplaceNormalElement(e, entry.element)) {
            entry.isReplacing = true
            return true
        }
        return false
    }

    /**
     * Inclusive threshold: with mSpecialPriceThreshold 500, a price of 500 already counts as high
     * value.
     */
    fun isHighValueEntry(element: E?) = giftPriceValue(element) >= mSpecialPriceThreshold

    /**
     * Like tryUpdateDisplayingQueue, but the slot leaves rotation (swapStartTime NEVER_SWAP_TIME,
     * change message cancelled) and is not considered for the high track.
     */
    private fun tryPriorUpdateDisplayingQueue(e: E?): Boolean {
        for (index in 0 until mDisplayingQueue.size) {
            val it = mDisplayingQueue[index]
            if (it.position != index || it.element == null) continue
            if (!processUpdateElementDisplayQueue(e, it)) continue // 未获得更新允许
            //执行更新逻辑----------------------------------------
            mDisplayingQueueTimeoutHandler?.removeMessages(index)
            it.swapStartTime = NEVER_SWAP_TIME//更新倒计时不采用交替显示
            mChangeTrackHandler?.removeMessages(index)//采用不更换
            // Throttling example with mUpdateInterval 1000: an update at t=0 notifies and
            // schedules t=1000; one at t=300 is only merged and flagged; at t=1000 the update
            // handler notifies and reschedules t=2000; if nothing arrived by then the slot is open
            // again.
            if (it.canUpdateNow) {
                //立即更新
                mDisplayingQueueUpdateHandler?.removeMessages(index)
                val notify = updateElement(e, it.element)
                it.isUpdated = false
                it.canUpdateNow = false
                it.lastUpdateTime = System.currentTimeMillis()
                it.state = 1
                if (notify) subscriberUpdate(it)//通知
                mDisplayingQueueUpdateHandler?.sendEmptyMessageDelayed(index, mUpdateInterval)//发送更新
            } else {
                // The return value of updateElement is ignored here; the update handler later
                // notifies for any flagged slot.
                updateElement(e, it.element)
                it.isUpdated = true//标记更新后续执行
            }
            // e has been merged into the shown element, so e itself is handed to recycleElement.
            processRecycleElement(e)//回收已合并的新元素
            // The expiry timer restarts, so an updated slot stays shown for a full
            // mDisplayInterval from now.
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)//重新记录显示过期时间
            // 清除更新状态
            it.isUpdating = false
            return true
        }
        return false
    }

    private fun tryUpdateDisplayingQueue(e: E?): Boolean {
        for (index in 0 until mDisplayingQueue.size) {
            val it = mDisplayingQueue[index]
            if (it.position != index || it.element == null) continue
            if (!processUpdateElementDisplayQueue(e, it)) continue // 未获得更新允许
            //执行更新逻辑----------------------------------------
            mDisplayingQueueTimeoutHandler?.removeMessages(index)
            if (it.canUpdateNow) {
                //立即更新
                mDisplayingQueueUpdateHandler?.removeMessages(index)
                val notify = updateElement(e, it.element)
                it.isUpdated = false
                it.canUpdateNow = false
                it.lastUpdateTime = System.currentTimeMillis()
                it.state = 1
                if (notify) subscriberUpdate(it)//通知
                mDisplayingQueueUpdateHandler?.sendEmptyMessageDelayed(index, mUpdateInterval)//发送更新
            } else {
                updateElement(e, it.element)
                it.isUpdated = true//标记更新后续执行
            }
            // A merge can raise the price across mSpecialPriceThreshold, so the slot may move to
            // the high track here.
            tryUpgradeDisplayEntryToHighValue(index, it)//更新升级逻辑
            processRecycleElement(e)//回收已合并的新元素
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)//重新记录显示过期时间
            // 清除更新状态
            it.isUpdating = false
            return true
        }
        return false
    }

    /**
     * Scans from the head; expired entries met before the first match are removed, and only the
     * first match is merged.
     */
    private fun tryMergeAndRemoveCacheQueue(originalElement: E?): E? {
        var element: E? = null
        val it = mTotalCacheQueue.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (isEntryTimeout(entry)) {
                it.remove()
                continue
            }
            if (processUpdateElementMemoryQueue(originalElement, entry)) {
                it.remove()
                element = entry.element
                // The element was read out before recycleEntry, whose reset nulls entry.element.
                recycleEntry(entry)
                if (element != null) {
                    // 执行合并
                    updateElement(originalElement, element)
                    // 影响其他数据
                    processRecycleElement(originalElement)
                }
                break
            }
        }
        return element ?: originalElement
    }

    private fun tryReplaceDisplayingQueueAnyElement(originalElement: E?): Boolean {
        // An index outside the list, such as -1, makes getOrNull return null and the method return
        // false.
        val oldestElementIndex = findOldestEntryIndex(originalElement, mDisplayingQueue)//选取数据
        val displayEntry = mDisplayingQueue.getOrNull(oldestElementIndex)?.also {
            it.isReplacing = true//标记替换
        }
        return if (displayEntry != null) {
            //---------------标记替换
            mChangeTrackHandler?.removeMessages(oldestElementIndex)//关闭循环替换
            displayEntry.swapStartTime = NEVER_SWAP_TIME//清除交替显示时间
            mDisplayingQueueTimeoutHandler?.removeMessages(oldestElementIndex)//关闭有序过期
            mDisplayingQueueUpdateHandler?.removeMessages(oldestElementIndex)//消息不更新
            //-----------------执行替换与通知
            val autoAddToCacheElement = displayEntry.element
            val replaceTime = displayEntry.lastUpdateTime
            displayEntry.element = originalElement
            displayEntry.lastUpdateTime = System.currentTimeMillis()
            displayEntry.isUpdated = false
            displayEntry.canUpdateNow = true
            displayEntry.isReplacing = false
            displayEntry.state = 1
            //update mark 更新时间细节处理
            subscriberNextByPrior(displayEntry)//通知
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(oldestElementIndex, mDisplayInterval)//重新记录显示过期时间
            //会有影响其他的队列
            val newEntry = provideEntry(element = autoAddToCacheElement)
            newEntry.state = 2
            newEntry.lastUpdateTime = replaceTime
            newEntry.replaceType = 1
            tryAddToCacheByFirst(newEntry)
            true
        } else false
    }

    /**
     * Replaces the first slot the subclass allows, with the same bookkeeping as
     * tryReplaceDisplayingQueueAnyElement.
     */
    private fun tryReplaceDisplayingQueueNormalElement(originalElement: E?): Boolean {
        for (index in 0 until mDisplayingQueue.size) {
            val it = mDisplayingQueue[index]
            if (it.position != index || it.element == null) continue
            if (!processPriorElementReplaceNormalElement(originalElement, it)) continue // 未获得替换允许
            //执行替换逻辑----------------------------------------
            mChangeTrackHandler?.removeMessages(index)//采用不更换
            it.swapStartTime = NEVER_SWAP_TIME//不采用交替显示
            mDisplayingQueueTimeoutHandler?.removeMessages(index)//关闭有序过期
            mDisplayingQueueUpdateHandler?.removeMessages(index)//消息不更新
            val autoAddToCacheElement = it.element
            val replaceTime = it.lastUpdateTime
            //执行替换与通知
            it.element = originalElement
            it.lastUpdateTime = System.currentTimeMillis()//要调整时间细节
            it.isUpdated = false
            it.canUpdateNow = true
            it.isReplacing = false
            it.state = 1
            //update mark 更新时间细节处理
            subscriberNextByPrior(it)//通知
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)//重新记录显示过期时间
            //会有影响其他的队列
            val newEntry = provideEntry(element = autoAddToCacheElement)
            newEntry.state = 2
            newEntry.lastUpdateTime = replaceTime
            newEntry.replaceType = 1
            tryAddToCacheByFirst(newEntry)
            return true
        }
        return false
    }

    /**
     * Fills the first empty slot and keeps it out of rotation with NEVER_SWAP_TIME.
     */
    private fun tryPriorInsertToDisplayQueueX(originalElement: E?): Boolean {
        for (index in 0 until mDisplayingQueue.size) {
            val it = mDisplayingQueue[index]
            if (it.position != index || it.element != null) continue
            mDisplayingQueueTimeoutHandler?.removeMessages(index)//关闭过期
            it.element = originalElement
            //update mark 更新时间细节处理
            it.lastUpdateTime = System.currentTimeMillis()
            it.state = 1
            it.swapStartTime = NEVER_SWAP_TIME//优先默认不换
            subscriberInsert(it)//通知
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)//重新记录显示过期时间
            return true
        }
        return false
    }

    /**
     * Unlike the priority variant it leaves swapStartTime unchanged; after a delete that is 0, so
     * checkIfNeedStartDisplayQueueSwap can start rotation for the slot.
     */
    private fun tryInsertToDisplayQueueX(originalElement: E?): Boolean {
        for (index in 0 until mDisplayingQueue.size) {
            val it = mDisplayingQueue[index]
            if (it.position != index || it.element != null) continue
            mDisplayingQueueTimeoutHandler?.removeMessages(index)//关闭过期
            it.element = originalElement
            //update mark 更新时间细节处理
            it.lastUpdateTime = System.currentTimeMillis()
            it.state = 1
            subscriberInsert(it)//通知
            mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)//重新记录显示过期时间
            return true
        }
        return false
    }

    /**
     * Merges into the first matching live cache entry in place, so that entry keeps its queue
     * position.
     */
    private fun tryUpdateCacheQueue(originalElement: E?): Boolean {
        val it = mTotalCacheQueue.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (isEntryTimeout(entry)) {
                // 直接从队列里删除，不会再进入显示队列
                it.remove()
                continue
            }
            if (!processUpdateElementMemoryQueue(originalElement, entry)) continue
            val element = entry.element
            if (element == null) {
                // 直接从队列里删除，不会再进入显示队列
                it.remove()
            } else {
                //更新后逻辑 更改更新时间位置---------------------------------
                if (updateElement(originalElement, element)) {
                    //lastUpdateTime=0表示不知道什么时间进入的,则不刷新更新时间
                    if (entry.lastUpdateTime != 0L) {
                        entry.lastUpdateTime = System.currentTimeMillis()
                    }
                }
                processRecycleElement(originalElement)//回收已合并的新元素
                return true
            }
        }
        return false
    }

    /**
     * Example with needCompare and a full cache holding prices 10 and 30, neither isMyGiftSend: a
     * new price 20 evicts 10 and is appended; a new price 5 finds the cheapest at least as high,
     * so the loop ends with true while the entry is not queued.
     */
    private fun tryAddToCacheByLast(newEntry: ElementEntry<E>, needCompare: Boolean = true): Boolean {
        var result = mTotalCacheQueue.offerLast(newEntry)
        while (!result) {
            if (!needCompare) {
                mTotalCacheQueue.pollFirst()
                result = mTotalCacheQueue.offerLast(newEntry)
                continue
            }
            // Candidates exclude isMyGiftSend entries; sorting by giftPriceValue and taking index
            // 0 picks the cheapest.
            val cacheToBeReplace = mTotalCacheQueue
                .filterNot { entry -> isMyGiftSend(entry.element) }
                ?.takeIf { queue -> queue.size > 0 }
                ?.sortedWith(Comparator<ElementEntry<E>> { a, b ->
                    compareValues(giftPriceValue(a.element), giftPriceValue(b.element))
                })?.getOrNull(0)
            if (cacheToBeReplace == null || giftPriceValue(cacheToBeReplace.element) >= giftPriceValue(newEntry.element)) {
                result = true
                continue
            }
            mTotalCacheQueue.remove(cacheToBeReplace)
            result = mTotalCacheQueue.offerLast(newEntry)
        }
        // Runs on every call, whatever the result, starting rotation for occupied slots whose
        // swapStartTime is 0.
        checkIfNeedStartDisplayQueueSwap()//开启交替检测
        return result
    }

    /**
     * Makes room by evicting from the tail; evicted entries are neither recycled nor returned.
     */
    private fun tryAddToCacheByFirst(newEntry: ElementEntry<E>): Boolean {
        var result = mTotalCacheQueue.offerFirst(newEntry)
        while (!result) {
            // 会丢失High级别 tryGetCacheHighValue 依赖
            mTotalCacheQueue.pollLast()
            result = mTotalCacheQueue.offerFirst(newEntry)
        }
        return result
    }

    /**
     * Returns and removes the first live high-value entry not stamped with ignoreSwapStartTime;
     * expired entries met on the way are removed.
     */
    internal fun tryGetCacheHighValue(ignoreSwapStartTime: Long): ElementEntry<E>? {
        val it = mTotalCacheQueue.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (isEntryTimeout(entry)) {
                it.remove()
                continue
            }
            if (isHighValueEntry(entry.element) && entry.swapStartTime != ignoreSwapStartTime) {
                //  当前交替时间不能作为交换时间
                it.remove()
                return entry
            }
        }
        return null
    }

    /**
     * May return an expired or empty entry; callers check it with isEntryTimeout.
     */
    internal fun tryGetCacheFirstValue(): ElementEntry<E>? = mTotalCacheQueue.pollFirst()

    /**
     * Example: with mSpecialNum 2 and two slots already on the high track this returns true,
     * blocking further upgrades.
     */
    private fun tryHasDisplayingQueueHighValueTrack(): Boolean {
        var result = 0
        for (index in 0 until mDisplayingQueue.size) {
            if (mDisplayingQueue[index].isHighTrack) result++
        }
        return result >= mSpecialNum
    }

    private fun checkIfNeedStartDisplayQueueSwap() {
        // One timestamp for every slot started in this pass, so those slots share a swapStartTime.
        val time = System.currentTimeMillis()
        for (index in 0 until mDisplayingQueue.size) {
            val entry = mDisplayingQueue[index]
            if (entry.element != null && entry.swapStartTime == 0L) {
                startDisplayQueueSwap(index, entry, time)
            }
        }
    }

    /**
     * The pending change message is cancelled even for an empty slot, which then is not
     * rescheduled.
     */
    internal fun startDisplayQueueSwap(index: Int, displayEntry: ElementEntry<E>?, swapStartTime: Long) {
        mChangeTrackHandler?.removeMessages(index)//避免两次开放
        if (displayEntry?.element == null) return
        displayEntry.swapStartTime = swapStartTime
        //判定更换间隔
        displayEntry.inDisplayMaxTime = if (displayEntry.isHighTrack) {
            mOrdinaryTrackChangeTime + mSpecialTrackChangeTime
        } else {
            mOrdinaryTrackChangeTime
        }
        mChangeTrackHandler?.sendEmptyMessageDelayed(index, displayEntry.inDisplayMaxTime)
    }

    /**
     * Slots marked NEVER_SWAP_TIME keep that mark; the rest return to 0 so a later cache add
     * restarts them.
     */
    internal fun stopDisplayQueueSwap() {
        for (index in 0 until mDisplayingQueue.size) {
            val displayEntry = mDisplayingQueue[index]
            mChangeTrackHandler?.removeMessages(index)
            if (displayEntry.swapStartTime != NEVER_SWAP_TIME) {
                displayEntry.swapStartTime = 0
            }
        }
    }

    /**
     * Upgrades only a normal-track slot holding a high-value element while fewer than mSpecialNum
     * slots are high. Example: swap started at 10000, ordinary 3000, special 2000, now 12000, so
     * the change message is rescheduled in 3000 ms.
     */
    internal fun tryUpgradeDisplayEntryToHighValue(index: Int, displayEntry: ElementEntry<E>?) {
        if (displayEntry == null || displayEntry.isHighTrack || !isHighValueEntry(displayEntry.element)) return
        if (tryHasDisplayingQueueHighValueTrack()) return
        mChangeTrackHandler?.removeMessages(index)//避免两次开放
        displayEntry.isHighTrack = true
        displayEntry.inDisplayMaxTime = mOrdinaryTrackChangeTime + mSpecialTrackChangeTime
        if (displayEntry.swapStartTime != 0L && displayEntry.swapStartTime != NEVER_SWAP_TIME) {
            //已经执行了startDisplayQueueSwap方法才进行处理
            val latestTime = displayEntry.swapStartTime + displayEntry.inDisplayMaxTime - System.currentTimeMillis()
            mChangeTrackHandler?.sendEmptyMessageDelayed(index, latestTime.coerceAtLeast(0))
        }
    }

    /**
     * Example: swap started at 10000, ordinary 3000, now 14000 gives -1000, clamped to 0, so the
     * change message fires at once.
     */
    internal fun tryDowngradeDisplayEntryToNormalValue(index: Int, displayEntry: ElementEntry<E>?) {
        if (displayEntry == null || !displayEntry.isHighTrack) return
        mChangeTrackHandler?.removeMessages(index)//避免两次开放
        displayEntry.isHighTrack = false
        displayEntry.inDisplayMaxTime = mOrdinaryTrackChangeTime
        if (displayEntry.swapStartTime != 0L && displayEntry.swapStartTime != NEVER_SWAP_TIME) {
            //已经执行了startDisplayQueueSwap方法才进行处理
            val latestTime = displayEntry.swapStartTime + displayEntry.inDisplayMaxTime - System.currentTimeMillis()
            mChangeTrackHandler?.sendEmptyMessageDelayed(index, latestTime.coerceAtLeast(0))
        }
    }

    @SuppressLint("HandlerLeak")
    internal fun initHandlers(looper: Looper) {
        mDisplayingQueueUpdateHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                mLock.lock()
                try {
                    processHandleMessageInLock(msg)
                } finally {
                    mLock.unlock()
                }
            }

            private fun processHandleMessageInLock(msg: Message) {
                val index = msg.what
                val displayEntry = mDisplayingQueue[index]
                // A pending merged update is sent and the window renewed; otherwise the slot
                // accepts the next update immediately.
                if (displayEntry.isUpdated && displayEntry.element != null) {
                    displayEntry.isUpdated = false
                    displayEntry.lastUpdateTime = System.currentTimeMillis()//update 更新过期时间
                    subscriberUpdate(displayEntry)
                    sendEmptyMessageDelayed(index, mUpdateInterval)
                } else {
                    displayEntry.canUpdateNow = true
                }
            }
        }
        mDisplayingQueueTimeoutHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                mLock.lock()
                try {
                    processHandleMessageInLock(msg)
                } finally {
                    mLock.unlock()
                }
            }

            fun processHandleMessageInLock(msg: Message) {
                val index = msg.what
                val displayEntry = mDisplayingQueue[index]
                //更新时不进行执行过期
                if (displayEntry.isUpdating || displayEntry.isReplacing) return
                mChangeTrackHandler?.removeMessages(index)//取消更换

                var foundCache: ElementEntry<E>? = null
                var busy: E? = null
                var timestamp = 0L
                // Pulls from the cache head until a live entry is found or the cache is empty;
                // expired entries are recycled along the way.
                do {
                    foundCache = tryGetCacheFirstValue()
                    busy = null
                    if (foundCache != null) {
                        if (!isEntryTimeout(foundCache)) {
                            timestamp = foundCache.lastUpdateTime
                            busy = foundCache.element
                        } else {
                            recycleEntry(foundCache)
                        }
                    }
                } while (foundCache != null && busy == null)
                // An empty cache stops rotation on every slot, not just this one.
                if (busy == null) stopDisplayQueueSwap()//这里没有需要加入的
                if (displayEntry.element != null && busy != null) {
                    // replace
                    val odl = displayEntry.element
                    displayEntry.element = busy
                    if (isHighValueEntry(busy)) {
                        tryUpgradeDisplayEntryToHighValue(index, displayEntry)
                    } else {
                        tryDowngradeDisplayEntryToNormalValue(index, displayEntry)
                    }
                    //update mark 更新时间细节处理 拿到使用的时间作为时间
                    displayEntry.lastUpdateTime = if (timestamp == 0L) System.currentTimeMillis() else timestamp
                    displayEntry.inDisplayStartTime = System.currentTimeMillis()
                    //这里处理的是显示轨迹上一般逻辑带入的逻辑：此处交替时间不是初始化为 0
                    if (displayEntry.swapStartTime != 0L && displayEntry.swapStartTime != NEVER_SWAP_TIME) {
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                    }
                    processRecycleElement(odl)//回收被替换的元素
                    subscriberNext(displayEntry)//通知
                    sendEmptyMessageDelayed(index, mDisplayInterval)//重新开始计时
                } else if (displayEntry.element == null && busy != null) {
                    displayEntry.element = busy
                    if (isHighValueEntry(busy)) {
                        tryUpgradeDisplayEntryToHighValue(index, displayEntry)
                    } else {
                        tryDowngradeDisplayEntryToNormalValue(index, displayEntry)
                    }
                    //update mark 更新时间细节处理 拿到使用的时间作为时间
                    displayEntry.lastUpdateTime = if (timestamp == 0L) System.currentTimeMillis() else timestamp
                    displayEntry.inDisplayStartTime = System.currentTimeMillis()
                    if (displayEntry.swapStartTime != 0L && displayEntry.swapStartTime != NEVER_SWAP_TIME) {
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                    }
                    subscriberInsert(displayEntry)//通知
                    sendEmptyMessageDelayed(index, mDisplayInterval)//重新计时
                } else if (displayEntry.element != null) {
                    val odl = displayEntry.element
                    displayEntry.element = null
                    tryDowngradeDisplayEntryToNormalValue(index, displayEntry)//有元素删除就是从高速转移到低速
                    displayEntry.lastUpdateTime = System.currentTimeMillis()
                    displayEntry.inDisplayStartTime = 0L
                    displayEntry.swapStartTime = 0L//需要重新计算
                    processRecycleElement(odl)//回收被删除的元素
                    subscriberDelete(index)//通知
                } else {
                    displayEntry.element = null
                    tryDowngradeDisplayEntryToNormalValue(index, displayEntry)//有元素删除就是从高速转移到低速
                    displayEntry.lastUpdateTime = System.currentTimeMillis()
                    displayEntry.inDisplayStartTime = 0L
                    displayEntry.swapStartTime = 0L//需要重新计算
                    subscriberDelete(index)//通知
                }
                // busy is non-null only when foundCache was non-null; its element now lives in the
                // slot, so only the entry is pooled.
                if (busy != null) recycleEntry(foundCache)//缓存条目的元素已转入displayEntry
            }
        }

        mDelayNextHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                try {
                    // The cast is unchecked; next takes mLock itself.
                    val e = msg.obj as E
                    next(e)
                } catch (e: Exception) {
                }
            }
        }

        mChangeTrackHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                mLock.lock()
                try {
                    processHandleMessageInLock(msg)
                } finally {
                    mLock.unlock()
                }
            }

            private fun processHandleMessageInLock(msg: Message) {
                // With the model off the message is dropped and the slot is not rescheduled, so
                // its rotation stays idle until startDisplayQueueSwap is called again.
                if (!isHighTrackModel) return
                val index = msg.what
                val displayEntry = mDisplayingQueue[index]
                // Captured before any change: cache entries stamped with this time left this
                // slot's rotation and are skipped below.
                val oldSwapStartTime = displayEntry.swapStartTime
                if (displayEntry.isReplacing) return
                var timestamp = 0L
                var busy: E? = null
                // A burst element keeps the slot: its track tier is re-evaluated and both the
                // rotation and expiry timers restart.
                if (isSpecialBurstMultiple(displayEntry.element)) {
                    // 这样处理使得与过期等逻辑不会重入错乱
                    mDisplayingQueueTimeoutHandler?.removeMessages(index)
                    //--------------------------------------
                    val odl = displayEntry.element
                    timestamp = displayEntry.lastUpdateTime
                    displayEntry.swapStartTime = 0L
                    if (isHighValueEntry(odl)) {
                        tryUpgradeDisplayEntryToHighValue(index, displayEntry)
                    } else {
                        tryDowngradeDisplayEntryToNormalValue(index, displayEntry)
                    }
                    //update mark 更新时间细节处理 拿到使用的时间作为时间
                    displayEntry.lastUpdateTime = if (timestamp == 0L) System.currentTimeMillis() else timestamp
                    displayEntry.inDisplayStartTime = System.currentTimeMillis()
                    startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                    //--------------------------------------
                    mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)
                } else {
                    var entry: ElementEntry<E>?
                    if (displayEntry.isHighTrack) {
                        entry = tryGetCacheHighValue(oldSwapStartTime)
                        busy = entry?.element
                        timestamp = entry?.lastUpdateTime ?: 0L
                    } else {
                        entry = null
                    }
                    if (entry == null || busy == null) {
                        val skipped = ArrayList<ElementEntry<E>>()
                        do {
                            entry = tryGetCacheFirstValue()
                            busy = null
                            // An entry whose swapStartTime equals this slot's old one was swapped
                            // out this round; it is skipped and put back at the head of the queue
                            // in its original order.
                            if (entry != null && entry.swapStartTime != oldSwapStartTime) {
                                if (!isEntryTimeout(entry)) {
                                    timestamp = entry.lastUpdateTime
                                    busy = entry.element
                                } else {
                                    recycleEntry(entry)
                                }
                            } else if (entry != null) {
                                skipped.add(entry)
                            }
                        } while (entry != null && busy == null)
                        // Skipped entries go back to the head in reverse, restoring their original
                        // order.
                        for (i in skipped.indices.reversed()) mTotalCacheQueue.offerFirst(skipped[i])
                    }
                    // Nothing eligible to swap in: the rotation timer restarts from now.
                    if (entry == null) {
                        //重新发起更换
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                    } else if (displayEntry.element != null && busy != null) {
                        // 这样处理使得与过期等逻辑不会重入错乱
                        mDisplayingQueueTimeoutHandler?.removeMessages(index)
                        //--------------------------------------
                        val odl = displayEntry.element
                        val odlTimeStamp = displayEntry.lastUpdateTime
                        // replace
                        displayEntry.element = busy
                        displayEntry.swapStartTime = 0L//需要清理直接交换
                        if (isHighValueEntry(busy)) {
                            tryUpgradeDisplayEntryToHighValue(index, displayEntry)
                        } else {
                            tryDowngradeDisplayEntryToNormalValue(index, displayEntry)
                        }
                        //update mark 更新时间细节处理 拿到使用的时间作为时间
                        displayEntry.lastUpdateTime = if (timestamp == 0L) System.currentTimeMillis() else timestamp
                        displayEntry.inDisplayStartTime = System.currentTimeMillis()
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())

                        // The swapped-out element goes to the cache tail with state 2, its old
                        // time and old swap stamp, so it expires by its original time and is
                        // skipped when that stamp is compared.
                        val entry = provideEntry(element = odl)
                        entry.swapStartTime = oldSwapStartTime//同一轮交替中不会再被换回
                        entry.lastUpdateTime = odlTimeStamp//保留原更新时间
                        entry.state = 2
                        tryAddToCacheByLast(entry)
                        subscriberChange(displayEntry)//通知
                        //--------------------------------------
                        mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)
                    } else if (displayEntry.element == null && busy != null) {
                        // 这样处理使得与过期等逻辑不会重入错乱
                        mDisplayingQueueTimeoutHandler?.removeMessages(index)
                        //--------------------------------------
                        displayEntry.element = busy
                        displayEntry.swapStartTime = 0L//需要清理直接交换
                        if (isHighValueEntry(busy)) {
                            tryUpgradeDisplayEntryToHighValue(index, displayEntry)
                        } else {
                            tryDowngradeDisplayEntryToNormalValue(index, displayEntry)
                        }
                        //update mark 更新时间细节处理 拿到使用的时间作为时间
                        displayEntry.lastUpdateTime = if (timestamp == 0L) System.currentTimeMillis() else timestamp
                        displayEntry.inDisplayStartTime = System.currentTimeMillis()
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                        subscriberInsert(displayEntry)//通知
                        //--------------------------------------
                        mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, mDisplayInterval)
                    } else {
                        startDisplayQueueSwap(index, displayEntry, System.currentTimeMillis())
                    }
                }
            }
        }
    }

    // 上报订阅者逻辑-----------------------------------------------------:
    internal fun subscriberInsert(displayEntry: ElementEntry<E>) {
        // Each notifier calls the subscriber first, then records or removes the index in
        // mTrackState.
        mSubscriber?.onInsert(displayEntry)
        mTrackState.add(displayEntry.index)
    }

    internal fun subscriberNext(displayEntry: ElementEntry<E>) {
        mSubscriber?.onNext(displayEntry)
        mTrackState.add(displayEntry.index)
    }

    private fun subscriberNextByPrior(displayEntry: ElementEntry<E>) {
        mSubscriber?.onNextByPrior(displayEntry)
        mTrackState.add(displayEntry.index)
    }

    internal fun subscriberUpdate(displayEntry: ElementEntry<E>) {
        mSubscriber?.onUpdate(displayEntry)
        mTrackState.add(displayEntry.index)
    }

    internal fun subscriberChange(displayEntry: ElementEntry<E>) {
        mSubscriber?.onChange(displayEntry)
        mTrackState.add(displayEntry.index)
    }

    internal fun subscriberDelete(index: Int) {
        mSubscriber?.onDelete(index)
        mTrackState.remove(index)
    }

    @Suppress("unused")
    fun trimElements() {
        mLock.withLock {
            val it = mTotalCacheQueue.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (entry != null && !shouldProcessElement(entry.element)) {
                    it.remove()
                    processRecycleElement(entry.element)
                    recycleEntry(entry)
                }
            }
            for (index in 0 until mDisplayingQueue.size) {
                val displayEntry = mDisplayingQueue[index]
                val recycledElement = displayEntry.element
                if (recycledElement != null && !shouldProcessElement(recycledElement)) {
                    displayEntry.element = null
                    processRecycleElement(recycledElement)
                    mDisplayingQueueTimeoutHandler?.removeMessages(index)
                    mDisplayingQueueTimeoutHandler?.sendEmptyMessageDelayed(index, 0)
                }
            }
        }
    }

    // 对象池-------------------------------------------------------------
    internal fun recycleEntry(entry: ElementEntry<E>?) {
        // reset() sets position -1 before the entry is pooled.
        if (entry != null) {
            entry.reset()
            mEntryRecyclerPool.offer(entry)
        }
    }

    /**
     * The default position -1 marks an entry that is not a slot; pooled entries were reset by
     * recycleEntry.
     */
    internal fun provideEntry(position: Int = -1, element: E?): ElementEntry<E> {
        val entry = mEntryRecyclerPool.poll()
        return if (entry == null) ElementEntry(position, element) else {
            entry.position = position
            entry.element = element
            entry
        }
    }

    internal fun processRecycleElement(recycledElement: E?) {
        // Null elements are ignored; others go to the subclass's recycleElement.
        recycledElement?.also(this::recycleElement)
    }

    //方法-----------------------------------------------------:
    protected abstract fun shouldProcessElement(e: E?): Boolean

    /**
     * Decides whether a new element merges into a shown one; the memory variant below decides the
     * same for cache entries.
     */
    protected abstract fun isSameOnUpdateDisplayQueue(next: E?, old: E?): Boolean
    protected abstract fun isSameOnUpdateMemoryQueue(next: E?, old: E?): Boolean

    /**
     * Orders eviction in tryAddToCacheByLast and is compared with mSpecialPriceThreshold.
     */
    protected abstract fun giftPriceValue(e: E?): Long
    /**
     * Entries for which this is true are never picked for price-based eviction.
     */
    protected abstract fun isMyGiftSend(e: E?): Boolean
    /**
     * A shown element for which this is true keeps its slot when the change message fires.
     */
    protected abstract fun isSpecialBurstMultiple(e: E?): Boolean
    protected abstract fun canPriorElementReplaceAnyElement(next: E?, old: E?): Boolean
    protected abstract fun canPriorElementReplaceNormalElement(next: E?, old: E?): Boolean
    /**
     * Must return an index into queue, or the replace-any step fails.
     */
    protected abstract fun findOldestEntryIndex(e: E?, queue: List<ElementEntry<E>>): Int
    protected abstract fun recycleElement(recycledElement: E)
    /**
     * @return Whether need notify as update
     */
    protected abstract fun updateElement(next: E?, old: E?): Boolean

    class ElementEntry<E>(var position: Int = -1/*display位置,同时也是跟队列关联后最重要metadata*/,
        var element: E?/*element可以为null 会被视为空数据*/) {
        /**
         * 0 fresh or reset, 1 shown in a slot, 2 pushed back from a slot into the cache;
         * isEntryTimeout reads it.
         */
        @Volatile
        var state = 0

        /**
         * 0 is read as unknown in tryUpdateCacheQueue and when a cache entry moves into a slot.
         */
        @Volatile
        var lastUpdateTime = 0L//最后更新时间

        @Volatile
        var inDisplayStartTime = 0L//显示为空状态即置0

        /**
         * Delay before the slot's change message: ordinary time, plus the special time on the high
         * track.
         */
        @Volatile
        var inDisplayMaxTime = 0L//最大更换时间

        @Volatile
        private var replacing = false//正在替换标记
        @Volatile
        private var updatingClapboard = false//正在更新隔板（在更新时不触发过期）
        /**
         * Set to 1 on entries pushed back by a priority replacement.
         */
        @Volatile
        var replaceType = 0//替换类型

        /**
         * Counts toward mSpecialNum.
         */
        @Volatile
        var isHighTrack = false//当前是否高级轨道

        @Volatile
        var isUpdated = false//有待延时发送的更新
        /**
         * The JvmName gives Java callers a getter named canUpdateNow.
         */
        @Volatile
        @get:JvmName("canUpdateNow")
        var canUpdateNow = true//可以马上更新

        /**
         * Also serves as a round stamp: cache entries carrying a slot's previous value are skipped
         * by that slot's next swap.
         */
        @Volatile
        var swapStartTime = 0L//交替开始时间：0-未开始，NEVER_SWAP_TIME-不更换(优先和更新时，都不更换)

        /**
         * These two flags use the entry's own monitor, separate from mLock.
         */
        var isUpdating: Boolean
            @Synchronized get() = updatingClapboard
            @Synchronized set(updating) {
                updatingClapboard = updating
            }

        var isReplacing: Boolean
            @Synchronized get() = replacing
            @Synchronized @JvmName("setIsReplacing") set(value) {
                this.replacing = value
            }

        /**
         * Position -1 marks an entry that is not a slot; recycleEntry uses this before pooling.
         */
        internal fun reset() {
            reset(-1)
        }

        /**
         * Slot entries keep their index, so the position equals index rule survives teardown.
         */
        internal fun reset(index: Int) {
            position = index
            element = null
            updatingClapboard = false
            replacing = false
            canUpdateNow = true
            isUpdated = false
            lastUpdateTime = 0L
            inDisplayMaxTime = 0L
            inDisplayStartTime = 0L
            swapStartTime = 0L
            isHighTrack = false
            state = 0
            replaceType = 0
        }

        val index: Int get() = position
    }

    companion object {

        private const val NO_INDEX = -1
        private const val NO_TIME = 0L
        /**
         * -1 cannot equal 0 or a currentTimeMillis value, so it is never taken for a running
         * rotation.
         */
        private const val NEVER_SWAP_TIME = -1L
    }

    /**
     * Called on the handler thread after all handlers exist, once the looper is ready.
     */
    interface PrepareListener {
        fun onPrepared()
    }


}
