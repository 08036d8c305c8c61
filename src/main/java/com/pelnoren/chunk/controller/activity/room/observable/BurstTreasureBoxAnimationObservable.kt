/*
 * Orders treasure box animations by priority and hands them one at a time to a callback on the UI
 * thread. enqueue plays a box at once when the queue is empty, playback is not paused and the
 * player is idle. Otherwise it posts the box to a background task, which inserts it into a queue
 * capped at ten entries and sorts that queue by ascending boxLevel. After onPlayCompleted and a
 * one-second gap, the queue head is played next, or the player is marked idle. isUnused acts as a
 * claim on the player, and the sorting flags hold back a completion that arrives mid-sort until
 * the sort ends.
 */
package com.pelnoren.chunk.controller.activity.room.observable

import com.pelnoren.chunk.app.common.task.ITaskHandler
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimEnum
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.util.Collections

/**
 * 百宝箱动画观察者.
 *         结果队列(对于入队的结果按优先级进行排序，取前10个有效结果)
 *         计算结果队列：需要判断当前队列数目，
 *         空队列可直接显示结果动画
 *         大于一时，需要进行排序操作，排序后改用去队头的方式
 *         非空队列表示动画正在播放中（待动画播放完后进行该队列结果的播放）
 *          * 1、最对可缓存10个界面元素
 *          * 2、判断当前队列是否处于闲置状态
 *          * 3、排序
 *          * 4、播放完成
 *          * 5、清空
 *          * 6、暂停
 */
class BurstTreasureBoxAnimationObservable {

    /**
     * Codes read by mITaskHandler: MSG_CALLBACK delivers one entity to the callback, MSG_NEXT pops
     * the queue head, and MSG_ADD_AND_SORT inserts and sorts.
     */
    companion object {
        private const val MSG_CALLBACK = 1

        private const val MSG_NEXT = 2

        private const val MSG_ADD_AND_SORT = 3
    }

    /**
     * 动画播放完成.
     */
    fun onPlayCompleted() {
        // mDelayPlayNextHandler ignores the -1 code; the task only supplies the 1000 ms gap on the
        // UI thread before onPlayCompletedInner runs.
        Task(-1, mDelayPlayNextHandler).postToUI(1000)
    }

    /**多个百宝箱动画之间的间隔时间，1s*/
    private val mDelayPlayNextHandler = ITaskHandler { _, _, _ -> onPlayCompletedInner() }

    /**
     * While items remain, the player stays claimed (isUnused false), so the next item is played
     * without another caller taking the player.
     */
    private fun onPlayCompletedInner() {
        mCurrentUserId = 0

        // isSorting() records this completion in playAfterSorting, and the sorting task plays the
        // head when it finishes.
        if (isSorting()) {
            return
        }

        synchronized(mQueue) {
            // An empty queue releases the player, so the next enqueue can play directly.
            if (mQueue.size <= 0) {
                //等待动画，因为经过前边的操作这里将队列中的任务置为了isUnused = false
                setUnused()
            } else {
                Task(MSG_NEXT, mITaskHandler).postToBackground()
            }
        }
    }

    /**是否正在排序过程中*/
    @Volatile
    private var isSorting: Boolean = false
    /**
     * Set by isSorting() when a completion came in during a sort; setSorting(false) reads and
     * clears it.
     */
    @Volatile
    private var playAfterSorting: Boolean = false

    /**添加排序锁*/
    private val mSortingLock = Any()

    /**
     * Checks the flag and sets playAfterSorting under the same lock that setSorting uses, so the
     * request cannot fall between the sort ending and the flag being cleared.
     */
    private fun isSorting(): Boolean {
        synchronized(mSortingLock) {
            if (isSorting) {
                playAfterSorting = true
                return isSorting
            }
        }
        return false
    }

    /**改变排序状态*/
    private fun setSorting(sorting: Boolean): Boolean {
        synchronized(mSortingLock) {
            isSorting = sorting
            // apply returns the Boolean read before the reset, so setSorting(false) reports a
            // deferred completion once and clears it, while setSorting(true) leaves it unchanged.
            return playAfterSorting.apply {
                if (!sorting) {
                    playAfterSorting = false
                }
            }
        }
    }

    /**
     * Drops pending entries only; the animation now playing and the isUnused claim are left as
     * they are.
     */
    fun clear() = synchronized(mQueue) { mQueue.clear() }

    /**队列是否为闲置状态*/
    @Volatile
    private var isUnused = true


    private var interceptor = false

    /**最多缓存10个*/
    private val mMaxSize = 10
    /**
     * Kept sorted ascending by boxLevel, so index 0 plays next and the last index holds the
     * lowest-priority entry.
     */
    private val mQueue = ArrayList<TreasureBoxEntity>(mMaxSize)

    /**当前播放动画的用户id*/
    @Volatile
    private var mCurrentUserId = 0

    /**
     * Stops enqueue and the add-and-sort task from starting playback; queued items stay, and the
     * completion path still pops the next one.
     */
    fun pause() {
        interceptor = true
    }

    fun resume() {
        interceptor = false
        synchronized(mQueue) {
            // isUnused() runs only when items are waiting, so the player is claimed only if there
            // is something to play; MSG_NEXT then runs on the calling thread.
            if (mQueue.size > 0 && isUnused()) {
                mITaskHandler.handler(null, MSG_NEXT, null)
            }
        }
    }

    /**
     * 添加一个百宝箱动画结果
     */
    fun enqueue(
        currTreasure: RoomConfig.TreasureBoxImageEnum,
        topOne: RoomConfig.TreasureBoxImageEnum?,
        appearedUser: BaseUserEntity,
        bombBatter: Boolean
    ) {
        val boxEntity = TreasureBoxEntity(currTreasure, topOne, appearedUser, bombBatter)

        // isUnused() is checked last and claims the idle player as a side effect, so the
        // direct-play path is taken by one caller only; the size check reads mQueue without its
        // lock.
        if (mQueue.size <= 0 && !interceptor && isUnused()) {
            Task(MSG_CALLBACK, mITaskHandler, boxEntity).postToUI() //队列空，且播放器闲置，直接播放
        } else {
            // The background task inserts and sorts the entry, then plays the queue head if the
            // player is idle.
            Task(MSG_ADD_AND_SORT, mITaskHandler, boxEntity).postToBackground()
        }
    }

    /**
     * Test-and-set under the instance lock: returns the old flag and clears it when it was true,
     * so a true result means the caller now owns the player and must play an item or later call
     * setUnused.
     */
    private fun isUnused(): Boolean {
        synchronized(this@BurstTreasureBoxAnimationObservable) {
            return isUnused.apply {
                if (this) {
                    isUnused = false
                }
            }
        }
    }

    private fun setUnused() {
        synchronized(this@BurstTreasureBoxAnimationObservable) {
            isUnused = true
        }
    }

    /**
     * Any MSG_CALLBACK already posted then reaches no callback, since mCallback is read with a
     * null-checked call.
     */
    fun release() {
        mCallback = null
        clear()
    }

    private val mThreadLock = Any()

    /**比较结果映射（优先级）*/
    private var mComparator = Comparator<TreasureBoxEntity> { lhs, rhs ->
        lhs.boxLevel - rhs.boxLevel
    }

    /**定义回调接口*/
    interface TreasureBoxCallback {
        fun onNextTreasureBoxAnimation(appearAnimEnum: TreasureBoxEntity)
    }

    /**定义回调接口*/
    private var mCallback: TreasureBoxCallback? = null

    /**
     * 初始化回调接口.
     */
    fun setCallback(callback: TreasureBoxCallback?) {
        mCallback = callback
    }

    private var mITaskHandler: ITaskHandler = object : ITaskHandler {
        override fun handler(task: Task?, code: Int, args: Array<Any?>?) {
            when {
                code == MSG_CALLBACK && args != null && args.size == 1 -> {
                    val appearAnimEnum = args[0] as TreasureBoxEntity
                    mCallback?.onNextTreasureBoxAnimation(appearAnimEnum)
                }

                code == MSG_NEXT -> synchronized(mQueue) {
                    var popItem: TreasureBoxEntity? = null
                    val iterator = mQueue.iterator()
                    // Takes index 0, the highest-priority entry; on an empty queue nothing is
                    // posted.
                    if (iterator.hasNext()) {
                        val next = iterator.next()
                        popItem = next
                        iterator.remove()
                    }
                    popItem?.let { Task(MSG_CALLBACK, this, it).postToUI() }
                }

                code == MSG_ADD_AND_SORT && null != args -> synchronized(mQueue) {
                    // While this flag is set, onPlayCompletedInner defers to this task instead of
                    // reading the queue.
                    setSorting(true)
                    val boxEntity = args[0] as TreasureBoxEntity
                    // When the queue is full, the new entry replaces the last one only if its
                    // level is equal or lower: with the last at 11, a new 9 replaces it, and with
                    // the last at 9, a new 11 is dropped.
                    if (mQueue.size == mMaxSize) {
                        if (mQueue[mMaxSize - 1].boxLevel >= boxEntity.boxLevel) {
                            mQueue.removeAt(mMaxSize - 1)
                            mQueue.add(boxEntity)
                        }
                    } else {
                        mQueue.add(boxEntity)
                    }
                    if (mQueue.size > 1) {
                        // Collections.sort is stable, so entries with equal level keep their
                        // arrival order.
                        Collections.sort(mQueue, mComparator)
                    }

                    // Plays the head right away if a completion arrived during the sort and was
                    // deferred by isSorting(), or if the player is idle and not paused.
                    if (setSorting(false) || (!interceptor && isUnused())) {
                        handler(null, MSG_NEXT, null)
                    }
                }
            }
        }
    }

    /**
     * Holds one box result; its priority and animation are fixed at construction from the box
     * type, the combo flag and whether the appearing user is the current user.
     */
    class TreasureBoxEntity(
        val currTreasure: RoomConfig.TreasureBoxImageEnum,
        val topOne: RoomConfig.TreasureBoxImageEnum?,
        val appearedUser: BaseUserEntity,
        val bombBatter: Boolean
    ) {
        /**所有分级动画分类*/
        @BoxTypeDef
        var boxLevel: Int = BoxType.OTHER

        /**
         * Must stay declared after boxLevel: look() writes boxLevel, and a boxLevel initializer
         * placed later would reset it to OTHER.
         */
        val appearAnimEnum: TreasureBoxAppearAnimEnum = look(
            BaseUserConfig.ins().userIdInt == appearedUser.userId,
            bombBatter,
            currTreasure
        )

        // 根据箱子类型、是否自己、是否连击给出需要播放的动画，并设置优先级
        fun look(
            isSelf: Boolean, isBatter: Boolean,
            type: RoomConfig.TreasureBoxImageEnum?
        ): TreasureBoxAppearAnimEnum {
            // Own boxes (0–5) rank before others' (6–11); within each group gold comes before
            // silver and silver before bronze, with the combo level before the plain one. A null
            // or unlisted type gets the Bronze animation and level 1000, so it sorts last.
            return when (type) {
                RoomConfig.TreasureBoxImageEnum.GoldHotClosed,
                RoomConfig.TreasureBoxImageEnum.GoldHotOpened,
                RoomConfig.TreasureBoxImageEnum.GoldCold -> {
                    if (isBatter) {
                        boxLevel = if (isSelf) BoxType.SELF_GOLD_BATTER else BoxType.GOLD_BATTER
                        TreasureBoxAppearAnimEnum.Gold_Batter
                    } else {
                        boxLevel = if (isSelf) BoxType.SELF_GOLD else BoxType.GOLD
                        TreasureBoxAppearAnimEnum.Gold
                    }
                }

                RoomConfig.TreasureBoxImageEnum.SilverHotClosed,
                RoomConfig.TreasureBoxImageEnum.SilverHotOpened,
                RoomConfig.TreasureBoxImageEnum.SilverCold -> {
                    if (isBatter) {
                        boxLevel =
                            if (isSelf) BoxType.SELF_SILVER_BATTER else BoxType.SILVER_BATTER
                        TreasureBoxAppearAnimEnum.Silver_Batter
                    } else {
                        boxLevel = if (isSelf) BoxType.SELF_SILVER else BoxType.SILVER
                        TreasureBoxAppearAnimEnum.Silver
                    }
                }

                RoomConfig.TreasureBoxImageEnum.BronzeHotClosed,
                RoomConfig.TreasureBoxImageEnum.BronzeHotOpened,
                RoomConfig.TreasureBoxImageEnum.BronzeCold -> {
                    if (isBatter) {
                        boxLevel =
                            if (isSelf) BoxType.SELF_BRONZE_BATTER else BoxType.BRONZE_BATTER
                        TreasureBoxAppearAnimEnum.Bronze_Batter
                    } else {
                        boxLevel = if (isSelf) BoxType.SELF_BRONZE else BoxType.BRONZE
                        TreasureBoxAppearAnimEnum.Bronze
                    }
                }

                else -> TreasureBoxAppearAnimEnum.Bronze.also { boxLevel = BoxType.OTHER }
            }
        }

        /**所有分级动画分类*/
        private annotation class BoxTypeDef

        private interface BoxType {
            companion object {
                /**所有分级动画分类:自己的金箱子(连击)*/
                const val SELF_GOLD_BATTER = 0
                /**所有分级动画分类:自己的金箱子*/
                const val SELF_GOLD = 1
                /**所有分级动画分类:自己的银箱子(连击)*/
                const val SELF_SILVER_BATTER = 2
                /**所有分级动画分类:自己的银箱子*/
                const val SELF_SILVER = 3
                /**所有分级动画分类:自己的铜箱子(连击)*/
                const val SELF_BRONZE_BATTER = 4
                /**所有分级动画分类:自己的铜箱子*/
                const val SELF_BRONZE = 5
                /**所有分级动画分类:别人的金箱子(连击)*/
                const val GOLD_BATTER = 6
                /**所有分级动画分类:别人的金箱子*/
                const val GOLD = 7
                /**所有分级动画分类:别人的银箱子(连击)*/
                const val SILVER_BATTER = 8
                /**所有分级动画分类:别人的银箱子*/
                const val SILVER = 9
                /**所有分级动画分类:别人的铜箱子(连击)*/
                const val BRONZE_BATTER = 10
                /**所有分级动画分类:别人的铜箱子*/
                const val BRONZE = 11
                /**所有分级动画分类:其他*/
                const val OTHER = 1000
            }
        }
    }
}
