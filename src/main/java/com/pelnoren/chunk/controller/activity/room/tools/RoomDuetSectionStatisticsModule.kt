/*
 * Tracks, for one song task, how a duet's lyric sections are sung as playback progress arrives,
 * keeping per-singer started and finished records and firing callbacks.
 * processStreamProgressUpdated drives everything: its first call seeds the started, finished and
 * reached indices from the current progress, and later calls only move them forward, mark passed
 * sections finished, record who started each section and report mid-section singer changes and
 * interval-reach events. updateDuetDeputy chooses which deputy's statistics receive non-anchor
 * progress, and findNextSection searches forward from the last started index. Index state is read
 * and written under one ReentrantLock, while deputyStatistics is a concurrent map that callers can
 * also read directly.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.model.room.duet.DuetSectionFindResult
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * halfModeLockSectionStartIndex becomes the section limit for half-mode searches, and
 * reachSectionCallbackInterval is compared with progress minus a section's start time.
 */
class RoomDuetSectionStatisticsModule(
    val taskId: String,     // 这首歌曲的网络任务id
    val anchorUserId: Int,  // 这首歌播放时的主唱用户id
    val beatId: Int,
    lyricDuetSections: Array<LyricDuetSection>?,
    halfModeLockSectionStartIndex: Int,
    reachSectionCallbackInterval: Int
) {

    var callback: DuetSectionStatisticsCallback? = null

    private val indexNotInitialed: Int = -2 // 标记是否初始化
    private val indexNotStarted: Int = -1 // 整首都还没开始的初始标志
    val deputyStatistics = ConcurrentHashMap<String, DuetDeputyStatistics>()    //key: 主唱为taskId，副唱为duetId
    private val _lock = ReentrantLock() // 锁定对象
    /**
     * Deputy whose statistics receive non-anchor progress; while null, non-anchor progress updates
     * are ignored entirely.
     */
    private var _currentDeputy: DuetDeputyStatistics? = null
    /**
     * Stays -2 until the first progress update, -1 means no section started yet, and afterwards it
     * only increases.
     */
    private var _processedStartedSectionIndex = indexNotInitialed
    private var _processedFinishedSectionIndex = indexNotInitialed
    /**
     * Advances even when no reach callback fires, so each section is evaluated for reaching at
     * most once.
     */
    private var _reachedSectionIndex = indexNotInitialed
    private val _reachSectionCallbackInterval: Int = reachSectionCallbackInterval
    private val _lyricDuetSections: Array<LyricDuetSection>? = lyricDuetSections
    /**
     * Number of leading sections searched in half mode.
     */
    val halfModeSectionsCount: Int = halfModeLockSectionStartIndex
    /**
     * One slot per section, filled with the singer when a section's start is seen; slots stay null
     * for sections already under way or passed when tracking began.
     */
    private val _lyricDuetSingerChangedSections: Array<DuetSectionSingCharacterRecord?> = arrayOfNulls(_lyricDuetSections?.size ?: 0)
    val sectionsCount = _lyricDuetSections?.size ?: 0 // 分句总数

    // 最后一个奇数分句的下标，没有则为-2
    private val _lastOddSectionIndex: Int =
        _lyricDuetSections?.let { for (i in _lyricDuetSections.indices.reversed()) { if (!_lyricDuetSections[i].isEvenSection) return@let i }; return@let -2 } ?: -2
    var lastOddSectionFinished = false  //判断整首歌是不是已经进度播到最后一个奇数句单唱；默认false

    init {
        // The anchor's statistics cover all sections, while a deputy's cover only those not yet
        // started when the deputy joins.
        deputyStatistics[taskId] = DuetDeputyStatistics(taskId, anchorUserId, sectionsCount)
    }


    fun provideDuetSectionCharacterRecords(taskId: String?): Array<DuetSectionSingCharacterRecord?>? {
        if (taskId != null && taskId == this.taskId) {
            // Returns the live array, so callers see later updates and their writes affect this
            // module.
            return _lyricDuetSingerChangedSections
        }
        return null
    }

    fun findNextSection(
        halfMode: Boolean,
        evenSection: Boolean
    ): DuetSectionFindResult? {
        if (_lyricDuetSections == null || _lyricDuetSections.isEmpty())
            return null
        var result: DuetSectionFindResult? = null
        _lock.lock()
        try {
            // Before initialization this is -2 + 1 = -1, clamped to 0 so the whole range is
            // searched.
            var startFindIndex = _processedStartedSectionIndex + 1
            if (startFindIndex < 0) {
                startFindIndex = 0
            }

            var count = sectionsCount
            // Example: 10 sections, a half-mode count of 6 and section 3 started give a search
            // over indices 4 and 5.
            if (halfMode) {
                count = halfModeSectionsCount
            }
            val endFindIndex = count - 1

            if (startFindIndex <= endFindIndex) {
                for (index in startFindIndex..endFindIndex) {
                    if (_lyricDuetSections[index].isEvenSection == evenSection) {
                        // 找到了 构造返回值
                        var previous: LyricDuetSection? = null
                        if (index > 0) {
                            previous = _lyricDuetSections[index - 1]
                        }

                        var next: LyricDuetSection? = null
                        // next stays null when the match is the last searchable index, so in half
                        // mode a section beyond the limit is never offered as next.
                        if (index < endFindIndex) {
                            next = _lyricDuetSections[index + 1]
                        }

                        result = DuetSectionFindResult(
                            previous, _lyricDuetSections[index], next
                        )
                        break
                    }
                }
            }

        } finally {
            _lock.unlock()
        }

        return result
    }

    //主唱更新副唱信息
    fun updateDuetDeputy(taskId: String?, duetId: String?, deputyUserId: Int){
        // A null or different taskId is ignored.
        if (taskId != this.taskId){
            return
        }

        _lock.lock()
        try {
            if (duetId != null){
                // Example: 10 sections with section 3 started leaves 10 - 3 - 1 = 6; before any
                // progress, -2 is raised to -1, giving all 10.
                val remainingSectionCount = sectionsCount - _processedStartedSectionIndex.coerceAtLeast(indexNotStarted) - 1   //尚未开始的剩余分句数
                val duetSectionDto = DuetDeputyStatistics(
                    duetId,
                    deputyUserId,
                    remainingSectionCount
                )
                // A repeated duetId replaces the earlier statistics and loses their records.
                deputyStatistics[duetId] = duetSectionDto
                _currentDeputy = duetSectionDto
            }else{
                // Only detaches the current deputy; its statistics stay in deputyStatistics.
                _currentDeputy = null
            }
        }finally {
            _lock.unlock()
        }
    }


    // 根据播放进度更新各分句的开始、结束状态和演唱者记录
    // @param progress: 当前歌曲播放进度
    // @param isAnchorTurn: 当前是否由主唱在唱；否则按当前副唱记录
    fun processStreamProgressUpdated(progress: Int, isAnchorTurn: Boolean) {
        _lock.lock()
        try {
            var trackingId: String
            var sectionSingUserId: Int
            if (isAnchorTurn){
                trackingId = this.taskId
                sectionSingUserId = anchorUserId
            } else {
                // This return inside try still releases the lock through finally; with no current
                // deputy the whole update, including finishing sections, is skipped.
                trackingId = this._currentDeputy?.duetId ?: return
                sectionSingUserId = this._currentDeputy?.duetDeputyUserId ?: return
            }

            if (_lyricDuetSections != null) {
                // 首次处理时，根据当前播放进度确定已经开始的分句位置
                if (_processedStartedSectionIndex == indexNotInitialed) {
                    // Example: starts at 0, 5000, 10000, 15000 and progress 12000 make index 3 the
                    // first unstarted, so started becomes 2; progress before the first start gives
                    // -1.
                    for (index in _lyricDuetSections.indices) {
                        val lyricDuetSection = _lyricDuetSections[index]
                        if (progress < lyricDuetSection.startTimeMillis) { // 第一个还没开始的分句，上一句即已开始的分句
                            _processedStartedSectionIndex = index - 1
                            break
                        }
                    }

                    // If the progress is at or beyond every section start, no break happened, so
                    // the index is set to the last section.
                    if (_processedStartedSectionIndex == indexNotInitialed){
                        _processedStartedSectionIndex = _lyricDuetSections.size - 1
                    }
                    // Reached starts equal to started, so a section already playing at the first
                    // update gets no reach callback.
                    _reachedSectionIndex = _processedStartedSectionIndex
                }

                if (_processedFinishedSectionIndex == indexNotInitialed) {
                    // The section before the started one is assumed unfinished so the loop can
                    // still mark it when its end passes; -1 is the floor.
                    _processedFinishedSectionIndex =
                        indexNotStarted.coerceAtLeast(_processedStartedSectionIndex - 1)
                }

                // Walks sections in index order, finishing every one whose end has passed, then
                // stops at the first section in progress.
                for (index in _lyricDuetSections.indices) {
                    val section = _lyricDuetSections[index]

                    // A section in its first 50 of progress after its start matches neither
                    // branch, so it is not yet counted as started.
                    if (progress >= section.endTimeMillis) { // 已经完全离开这句了
                        if (index > _processedFinishedSectionIndex) {
                            _processedFinishedSectionIndex = index

                            // 判断是否已经唱完了最后一个奇数分句
                            if (!lastOddSectionFinished && index >= _lastOddSectionIndex) {
                                lastOddSectionFinished = true
                            }

                            // 当前副唱和主唱各自把已开始的分句标记为已结束
                            val duetId = _currentDeputy?.duetId
                            val dpt: DuetDeputyStatistics? = duetId?.let { deputyStatistics[it] }
                            // Only status 1 (started, not finished) moves to 2; only the current
                            // deputy and the anchor are checked, so a deputy replaced before a
                            // section ends keeps it at 1.
                            if (dpt?.singedSectionStatus?.get(index) == 1)     //已开始状态(value=1)
                            {
                                dpt.singedSectionStatus!!.put(index, 2)
                                dpt.singFinishedSectionIndices!!.put(index)
                            }

                            val myduet = deputyStatistics[this.taskId]
                            if (myduet?.singedSectionStatus?.get(index) == 1)    //已开始状态
                            {
                                myduet.singedSectionStatus!!.put(index, 2)
                                myduet.singFinishedSectionIndices!!.put(index)
                            }
                        }
                    } else if (progress > section.startTimeMillis + 50 && progress <= section.endTimeMillis) {    // 当前正在唱的一句
                        // 记录：当前演唱者在此句开始
                        if (index > _processedStartedSectionIndex
                        ) {
                            val thisDuetSingStartedSectionIndices = deputyStatistics[trackingId]
                            if (thisDuetSingStartedSectionIndices != null) {
                                thisDuetSingStartedSectionIndices.singStartedSectionIndices!!.put(index)
                                thisDuetSingStartedSectionIndices.singedSectionStatus!!.append(index,1)

                            }
                            // Advancing here gives each section at most one start record and one
                            // start callback, credited to whoever is singing at that moment.
                            _processedStartedSectionIndex = index

                            // 记录这句开始时的演唱者
                            _lyricDuetSingerChangedSections[index] =
                                DuetSectionSingCharacterRecord(
                                    section,
                                    isAnchorTurn,
                                    sectionSingUserId
                                )

                            // 回调：这句开始时的演唱者已确定
                            callback?.onNewSectionSingStartCharacterDetermined(
                                this.taskId,
                                section,
                                isAnchorTurn,
                                sectionSingUserId
                            )
                        }

                        // 句内回调
                        if (callback != null) {
                            // 句内演唱者变化时更新记录并通知
                            val lastRecord = _lyricDuetSingerChangedSections[index]
                            // Sections whose start was not seen have no record, so no change is
                            // reported for them; the record is changed in place, so the array from
                            // provideDuetSectionCharacterRecords shows the latest singer.
                            if (lastRecord != null && lastRecord.singingUserId != sectionSingUserId){
                                val oldSingingUserId = lastRecord.singingUserId
                                lastRecord.isAnchorSinging = isAnchorTurn
                                lastRecord.singingUserId = sectionSingUserId

                                // 回调
                                callback?.onSectionSingCharacterChanged(
                                    this.taskId,
                                    section,
                                    oldSingingUserId,
                                    sectionSingUserId
                                )
                            }

                            // 进入新分句且已唱够回调间隔时，通知到达新分句
                            if (index > _reachedSectionIndex
                                && progress - section.startTimeMillis >= _reachSectionCallbackInterval   // 进度满足回调间隔
                            ) {
                                // Example: interval 2000 and a section starting at 30000: progress
                                // 31500 waits, 32100 sets reached; since this block needs a
                                // callback, reached does not advance while callback is null.
                                _reachedSectionIndex = index
                                val dpt = deputyStatistics[trackingId]
                                // Reach is reported only if the current singer started this
                                // section and it is not finished; a missing status counts as 0.
                                val isNeedToGo = (dpt?.singedSectionStatus?.get(index) ?: 0) == 1    //这句已开始且未结束
                                if (isNeedToGo) {
                                    if (isAnchorTurn){//主唱到达新分句
                                        val statisticsAnchorId = anchorUserId
                                        // Counts every section this singer has started, including
                                        // the current one.
                                        val total = deputyStatistics[trackingId]?.singStartedSectionIndices?.length()?:0
                                        callback?.onAnchorReachedNewSectionWithInterval(trackingId, statisticsAnchorId, index, total)
                                    } else{//副唱到达新分句
                                        val deputy = _currentDeputy
                                        if (deputy != null) {
                                            val mainTrackingId = this.taskId
                                            val mainDuetId = deputy.duetId
                                            val mainDeputyUserId = deputy.duetDeputyUserId
                                            val total = deputyStatistics[trackingId]?.singStartedSectionIndices?.length()?:0
                                            callback?.onDeputyReachedNewSectionWithInterval(mainTrackingId, mainDuetId, mainDeputyUserId, index, total)
                                        }
                                    }
                                }
                            }
                        }
                        // Later sections have not been reached, so the scan stops here.
                        break
                    }
                }
            }
        } finally {
            _lock.unlock()
        }
    }
}
