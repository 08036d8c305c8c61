/*
 * Collects per-room statistics for the current user: gift-sending intervals per task id, gift
 * value received, champion, MVP and tacit counts, sound-effect usage, and an optional duet-section
 * statistics module. reset sets the user, room id and room type that the message handlers compare
 * against, and zeroes the counters. Until then roomId and roomType are null, so no room-filtered
 * message is counted. The interval maps and the sound-effect maps each have their own
 * ReentrantLock, counters are atomics, and the duet module is swapped under a third lock. The
 * interval getters and provideRoomCompereBGSUsedStatistics remove what they return, so each value
 * is reported once.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.util.SparseArray

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawFinishedMessage
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomGameOverMessage
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionStatisticsCallback
import com.pelnoren.chunk.controller.activity.room.tools.RoomDuetSectionStatisticsModule
import com.pelnoren.chunk.model.accompany.statistics.AccompanyStatisticsModule
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity
import com.pelnoren.chunk.model.room.duet.DuetSectionFindResult
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalScoreUserEntity

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RoomStatisticsModule {
    /**
     * Set and cleared under _duetSectionStatisticsModuleLock, but the forwarding methods at the
     * end read it without that lock; null means no duet is tracked.
     */
    private var _duetSectionStatisticsModule: RoomDuetSectionStatisticsModule? = null
    var roomId: String? = null
        private set
    var roomType: String? = null
        private set
    /**
     * Stays -1 until reset; the guess-song and guess-draw handlers only count when this is
     * non-negative.
     */
    var userId: Int = -1
        private set
    /**
     * 当前用户发送礼物总耗时
     * key: task id
     */
    private val sentGiftStatisticsLock = ReentrantLock()
    /**
     * An entry is removed when getSentGiftsProvidedInterval reads it, so a second read for the
     * same task returns null.
     */
    private val sentGiftProvidedIntervalStatistics = HashMap<String, Long>()

    /**
     * An independent map with the same add and take rules, guarded by the same lock and reached
     * only through the methods ending in 2.
     */
    private val sentGiftProvidedIntervalStatistics2 = HashMap<String, Long>()

    /**
     * 来自礼物消息
     */
    private val _receivedGiftsKBeanPriceFromGiftMessage = AtomicLong()

    /**
     * 来自抢唱结果消息
     */
    private val _receivedGiftsKBeanPriceFromSingResultMessage = AtomicLong()

    /**
     * 收到的抢唱冠军次数
     */
    private val _grabReceivedChampionTimes = AtomicInteger()

    /**
     * 收到的抢唱MVP次数
     */
    private val _grabReceivedMVPTimes = AtomicInteger()

    /**
     * Guards both sound-effect maps, including their lazy creation and their hand-off.
     */
    private val usedCompereBGSLock = ReentrantLock()

    /**
     * 使用的专区数
     */
    private var usedCompereBGSCategoriesMap: SparseArray<Int>? = null

    /**
     * 使用的音效数
     */
    private var usedCompereBGSMap: SparseArray<Int>? = null

    /**
     * Key for the saved category position in HelperUtils storage; reset does not clear this value.
     */
    private val _keyOfLastClickedRoomCompereBGSCategoryPosition = "key_of_last_clicked_room_compere_bgs_category_position"
    /**
     * Makes init and release of the duet module atomic with respect to each other.
     */
    private val _duetSectionStatisticsModuleLock = ReentrantLock()

    /**
     * 收到猜歌Mvp
     */
    private val guessSongReceivedMVPTimes = AtomicInteger()

    /**
     * 收到你画我猜 默契值
     */
    private val guessDrawReceivedTacitTimes = AtomicInteger()

    /**
     * Built on first access; the synchronized lazy mode gives concurrent first readers the same
     * instance, and reset does not recreate it.
     */
    val accompanyStatisticsModule: AccompanyStatisticsModule by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        AccompanyStatisticsModule(false)
    }

    /**
     * 重置所有数据
     */
    fun reset(userId: Int, roomId: String?, roomType: String?) {
        this.userId = userId
        this.roomId = roomId
        this.roomType = roomType
        // Maps are cleared under the same lock that add and take use. The counters below are
        // zeroed without a lock, so reset as a whole is not atomic with concurrent processing.
        sentGiftStatisticsLock.lock()
        try {
            sentGiftProvidedIntervalStatistics.clear()
            sentGiftProvidedIntervalStatistics2.clear()
        } finally {
            sentGiftStatisticsLock.unlock()
        }
        _receivedGiftsKBeanPriceFromGiftMessage.set(0)
        _receivedGiftsKBeanPriceFromSingResultMessage.set(0)
        _grabReceivedChampionTimes.set(0)
        _grabReceivedMVPTimes.set(0)
        guessSongReceivedMVPTimes.set(0)
        guessDrawReceivedTacitTimes.set(0)
    }

    /**
     * 获取当前用户的礼物发送时长
     */
    fun getSentGiftsProvidedInterval(taskId: String?): Long? {
        // A null task id returns null without taking the lock.
        taskId ?: return null
        sentGiftStatisticsLock.lock()
        return try {
            sentGiftProvidedIntervalStatistics.remove(taskId)
        } finally {
            sentGiftStatisticsLock.unlock()
        }
    }

    /**
     * 获取当前用户的礼物发送时长
     */
    fun getSentGiftsProvidedInterval2(taskId: String?): Long? {
        taskId ?: return null
        sentGiftStatisticsLock.lock()
        return try {
            sentGiftProvidedIntervalStatistics2.remove(taskId)
        } finally {
            sentGiftStatisticsLock.unlock()
        }
    }

    /**
     * 添加当前用户的礼物发送时长
     */
    fun addSentGiftsProvidedInterval(targetUserId: Int, taskId: String?, interval: Long?) {
        // Gifts whose target is the current user are not recorded.
        if (targetUserId == userId) return
        taskId ?: return
        interval ?: return

        sentGiftStatisticsLock.lock()
        try {
            // The first value for a task is stored as given, even 0; later values are added, and 0
            // leaves the sum as is. Adding 300, 0 and 200 for one task gives 500.
            val i = sentGiftProvidedIntervalStatistics[taskId]
            if (i == null) {
                sentGiftProvidedIntervalStatistics[taskId] = interval
            } else {
                if (interval != 0L) {
                    sentGiftProvidedIntervalStatistics[taskId] = i + interval
                }
            }
        } finally {
            sentGiftStatisticsLock.unlock()
        }
    }

    /**
     * 添加当前用户的礼物发送时长
     */
    fun addSentGiftsProvidedInterval2(targetUserId: Int, taskId: String?, interval: Long?) {
        // Same filtering and accumulation as addSentGiftsProvidedInterval, but into the second
        // map.
        if (targetUserId == userId) return
        taskId ?: return
        interval ?: return

        sentGiftStatisticsLock.lock()
        try {
            val i = sentGiftProvidedIntervalStatistics2[taskId]
            if (i == null) {
                sentGiftProvidedIntervalStatistics2[taskId] = interval
            } else {
                if (interval != 0L) {
                     sentGiftProvidedIntervalStatistics2[taskId] = i + interval
                }
            }
        } finally {
            sentGiftStatisticsLock.unlock()
        }
    }

    /**
     * Gift value is the larger of the two sources, not their sum: 120 from gift messages and 80
     * from sing results give 120. Each counter is read separately, not as one snapshot.
     */
    fun provideShowScoreGuideRequirementStatistics(): ShowScoreGuideRequirementStatisticsEntity {
        return ShowScoreGuideRequirementStatisticsEntity(
                roomType,
                Math.max(_receivedGiftsKBeanPriceFromGiftMessage.get(), _receivedGiftsKBeanPriceFromSingResultMessage.get()),
                _grabReceivedChampionTimes.get(),
                _grabReceivedMVPTimes.get(),
                guessSongReceivedMVPTimes.get(),
                guessDrawReceivedTacitTimes.get()
        )
    }

    val receivedGiftsKBeanPriceFromGiftMessage: Long get() = _receivedGiftsKBeanPriceFromGiftMessage.get()

    val receivedGiftsKBeanPriceFromSingResultMessage: Long get() = _receivedGiftsKBeanPriceFromSingResultMessage.get()

    val grabReceivedChampionTimes: Int get() = _grabReceivedChampionTimes.get()

    val grabReceivedMVPTimes: Int get() = _grabReceivedMVPTimes.get()

    /**
     * 处理房间的赠送礼物消息，来处理统计数据。
     */
    fun processGiftMessage(message: OtherMultiGiftMessage?) {
        message ?: return
        // Counts only when room type, room id and target user all match; a null field in the
        // message fails the check.
        if (message.roomType?.equals(roomType) == true && message.roomId?.equals(roomId) == true && message.targetUserId == userId) {
            _receivedGiftsKBeanPriceFromGiftMessage.addAndGet(message.giftPrice)
        }
    }

    /**
     * 处理房间的赠送礼物消息，来处理统计数据。
     */
    fun processGiftMessage(message: VoiceChatRoomGiftMessage?) {
        message ?: return
        // This message has no single target, so the receiver of each entry is checked.
        if (message.roomType?.equals(roomType) == true && message.roomId?.equals(roomId) == true) {
            message.userGifts?.let {
                if (it.isNotEmpty()) {
                    // Adds price times count for each non-null entry that passes assertSelfNonNull
                    // and whose receiver is the current user. Entries of 10 × 3 and 5 × 2 for the
                    // user add 40.
                    it.forEach { entity ->
                        if (entity != null && entity.assertSelfNonNull() && entity.receiver.userId == userId) {
                            _receivedGiftsKBeanPriceFromGiftMessage.addAndGet(entity.price * entity.giftCount!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理猜歌游戏结束消息
     */
    fun processGuessSongRoomGameOverMessage(message: GuessSongRoomGameOverMessage?) {
        message ?: return
        if (message.roomType?.equals(roomType) == true && message.roomId?.equals(roomId) == true) {
            // The userId >= 0 check keeps the initial -1 from matching.
            if (userId >= 0 && userId == message.mvpUserId) {
                guessSongReceivedMVPTimes.incrementAndGet()
            }
        }
    }

    /**
     * 处理你画我猜游戏结束消息
     */
    fun processGuessDrawFinishedMessage(message: GuessDrawFinishedMessage?) {
        message ?: return
        // The range check is the same non-negative test as in the guess-song handler.
        if (message.roomType?.equals(roomType) == true && message.roomId?.equals(roomId) == true && userId in 0..Int.MAX_VALUE) {
            // any stops at the first matching pair, so the count rises at most once per message. A
            // missing side falls back to 0 and must then pass IMConstant.hasValidUserId to match.
            if (message.tacitUsers?.any {
                        if (it == null) return@any false
                        val leftUserId = it.left?.userId ?: 0
                        val rightUserId = it.right?.userId ?: 0
                        IMConstant.hasValidUserId(leftUserId) && leftUserId == userId || IMConstant.hasValidUserId(rightUserId) && rightUserId == userId
                    } == true) {
                guessDrawReceivedTacitTimes.incrementAndGet()
            }
        }
    }

    /**
     * 处理房间的抢唱结果消息，来处理统计数据。
     */
    fun processSingResultMessage(message: OtherSingResultMessage?) {
        message ?: return
        // Adds the message's gift price for any matching room, with no check on which user it
        // concerns.
        if (message.roomType?.equals(roomType) == true && message.roomId?.equals(roomId) == true) {
            _receivedGiftsKBeanPriceFromSingResultMessage.addAndGet(message.giftPrice)
        }
    }

    /**
     * 处理金调榜单
     */
    fun processGoldenMelodyRoomRankList(list: List<GoldenMelodyFinalScoreUserEntity>?) {
        // Unlike the other handlers, this one has no room check. Only the first entry with the
        // current user id is used, and its champion and MVP flags can each add one.
        list ?: return
        if (list.isEmpty()) {
            return
        }
        val item = list.find { it.userId == userId } ?: return
        if (item.isChampionSumUp) {
            _grabReceivedChampionTimes.incrementAndGet()
        }
        if (item.isMvpSumUp) {
            _grabReceivedMVPTimes.incrementAndGet()

        }
    }

    /**
     * 记录“录音专区”音效使用
     */
    fun recordRoomCompereBGSUsed(bgs: CompereBGSEntity?) {
        bgs ?: return
        usedCompereBGSLock.lock()
        try {
            // The map is created again on first use after each hand-off. Counts are kept per
            // effectId, so using the same effect twice gives 2.
            var usedCompereBGSMap = usedCompereBGSMap
            if (usedCompereBGSMap == null) {
                usedCompereBGSMap = SparseArray()
                this.usedCompereBGSMap = usedCompereBGSMap
            }
            usedCompereBGSMap.put(bgs.effectId, (usedCompereBGSMap.get(bgs.effectId) ?: 0) + 1)
        } finally {
            usedCompereBGSLock.unlock()
        }
    }

    /**
     * 记录“录音专区”专区访问
     */
    fun recordRoomCompereBGSCategoryClicked(category: CompereBGSCategoryEntity?) {
        category ?: return
        // Clicks on the favorites category are not counted.
        if (category.isFavoritesCategory) {
            return
        }
        usedCompereBGSLock.lock()
        try {
            var usedCompereBGSCategoriesMap = usedCompereBGSCategoriesMap
            if (usedCompereBGSCategoriesMap == null) {
                usedCompereBGSCategoriesMap = SparseArray()
                this.usedCompereBGSCategoriesMap = usedCompereBGSCategoriesMap
            }
            usedCompereBGSCategoriesMap.put(category.classifyId, (usedCompereBGSCategoriesMap.get(category.classifyId) ?: 0) + 1)
        } finally {
            usedCompereBGSLock.unlock()
        }
    }

    /**
     * 提供“录音专区”统计数据
     */
    fun provideRoomCompereBGSUsedStatistics(): CompereBGSUsedStatisticsEntity {
        usedCompereBGSLock.lock()
        try {
            // Hands over both maps and nulls the fields under the lock, so the next record starts
            // fresh and no count is reported twice. Either map is null when nothing was recorded
            // since the last call.
            val categoriesMap = usedCompereBGSCategoriesMap
            usedCompereBGSCategoriesMap = null
            val map = usedCompereBGSMap
            usedCompereBGSMap = null
            return CompereBGSUsedStatisticsEntity(
                    categoriesMap,
                    map
            )
        } finally {
            usedCompereBGSLock.unlock()
        }
    }

    /**
     * 保存最后点击的“房间专区”的“分类”位置
     */
    fun saveLastClickedRoomCompereBGSCategoryPosition(position: Int) {
        HelperUtils.getHelperAppInstance().setValue(_keyOfLastClickedRoomCompereBGSCategoryPosition, position)
    }

    /**
     * 提供最后点击的“房间专区”的“分类”位置
     *
     * @return -1代表从未点击
     */
    fun provideLastClickedRoomCompereBGSCategoryPosition(): Int {
        // Returns -1 when no position has been saved.
        return HelperUtils.getHelperAppInstance().getIValue(_keyOfLastClickedRoomCompereBGSCategoryPosition, -1)
    }

    /**
     * 初始化“合唱小节统计模块”
     *
     * @param anchor 主唱
     * @param duetSectionStatisticsCallback 数据统计回调
     */
    fun initDuetSectionStatisticsModule(anchor: MicQueueUserEntity?, lyric: NewLyricInfo?, duetSectionStatisticsCallback: DuetSectionStatisticsCallback?) {
        _duetSectionStatisticsModuleLock.withLock {
            val existsModule = _duetSectionStatisticsModule
            // If the current module belongs to the same task id, it is kept and only the callback
            // is replaced, so the section progress it has gathered survives.
            val module = if (existsModule != null && existsModule.taskId == anchor?.taskId) {
                existsModule.also { it.callback = duetSectionStatisticsCallback }
            } else if (anchor != null && anchor.isDuet && lyric != null) {
                val sectionsInfo = anchor.accompany
                val sections = NewLyricParse.getInstance().parseDuetSection(lyric)
                if (sections != null && sectionsInfo != null) {
                    RoomDuetSectionStatisticsModule(anchor.taskId, anchor.userId, sectionsInfo.accompanyId, sections, NewLyricParse.getInstance().findDuetSectionHalfModeLockedSectionIndex(lyric), 2000).also {
                        // A deputy already on the mic is applied right away, before the callback
                        // is attached.
                        anchor.currentDuetDeputyUser?.also { duetDeputyUser ->
                            it.updateDuetDeputy(duetDeputyUser.taskId, duetDeputyUser.duetId, duetDeputyUser.userId)
                        }
                        it.callback = duetSectionStatisticsCallback
                    }
                } else {
                    null
                }
            } else {
                null
            }
            _duetSectionStatisticsModule = module
        }
    }

    /**
     * Detaches and returns the module only when it belongs to taskId. A release for another task
     * leaves the current module in place and returns null.
     */
    fun releaseDuetSectionStatisticsModule(taskId: String?): RoomDuetSectionStatisticsModule? {
        return _duetSectionStatisticsModuleLock.withLock {
            val module = _duetSectionStatisticsModule
            if (module !== null && module.taskId == taskId) {
                _duetSectionStatisticsModule = null
                return@withLock module
            }
            null
        }
    }

    /**
     * 更新副人信息
     */
    fun updateDuetSectionStatisticsModule(taskId:String?, duetId:String?, deputyUserId:Int) {
        // Does nothing when no module exists.
        _duetSectionStatisticsModule?.updateDuetDeputy(taskId, duetId, deputyUserId)
    }

    /**
     * 处理自己流进度更新
     */
    fun processDuetProgressChanged(progress: Int, isAnchorTurn: Boolean) {
        // Does nothing when no module exists.
        _duetSectionStatisticsModule?.processStreamProgressUpdated(progress, isAnchorTurn)
    }

    /**
     * 主唱进行合唱小节查询
     *
     * @param halfMode 半程模式
     * @param isEvenSection 是否是偶数小节
     *
     * @see DuetSectionFindResult
     */
    fun findNextSection(halfMode: Boolean, isEvenSection: Boolean): DuetSectionFindResult? {
        // Returns null when no module exists.
        return _duetSectionStatisticsModule?.findNextSection(halfMode, isEvenSection)
    }

    /**
     * 获取所有的当前“模块”中的合唱小节记录
     *
     * @param taskId 请求参与其中的taskId
     *
     * @see DuetSectionSingCharacterRecord
     */
    fun provideDuetSectionCharacterRecords(taskId: String?): Array<DuetSectionSingCharacterRecord?>? {
        return _duetSectionStatisticsModule?.provideDuetSectionCharacterRecords(taskId)
    }

    /**
     * 最后的奇数小节是否已经完成，无模块时为null
     */
    fun lastOddSectionFinished(): Boolean? {
        // null means no module exists, which is distinct from false.
        return _duetSectionStatisticsModule?.lastOddSectionFinished
    }
}
