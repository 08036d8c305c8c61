/*
 * Builds push-stream parameters for the audio engine from a mic-queue task and its accompaniment,
 * and turns parsed lyrics into per-word timing for duet singing. buildAudioEngineParams picks one
 * of four builder setups. For ordinary accompaniment it parses the local lyric to derive skip,
 * repeat-cycle and repeat times. buildDuetSingKscTimes uses isEvenPart to mark each word's owner
 * by duet section, and the class holds no state.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import com.pelnoren.audioengine.model.KscTime
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.controller.activity.room.RoomConfig.SingModeEnum
import com.pelnoren.chunk.model.accompany.AccompanyInfo
import com.pelnoren.chunk.model.room.MicQueueUserEntity
import com.pelnoren.chunk.model.room.accompany.AudioEnginePushStreamParam

class AudioEngineTools {

    fun buildAudioEngineParams(task: MicQueueUserEntity, accompany: AccompanyInfo?, singModeEnum: SingModeEnum, isSkipPrelude: Boolean): AudioEnginePushStreamParam.Builder {
        var currentSingMode = singModeEnum
        // Compere tasks or a missing accompaniment get NORMAL mode, no lyric and all times zero;
        // the two import branches below differ from this one only by passing true as the last
        // argument.
        val builder = if (task.isCompere || accompany == null) {//主持人直播不需要歌词
            AudioEnginePushStreamParam.Builder(
                task.taskId,
                SingModeEnum.NORMAL,
                task.isCompere,
                task.isDuet,
                isSkipPrelude,
                accompany,
                false
            ).apply { time(0, 0, 0) }
        } else if (accompany.isUnknownImport) {//作品状态为未知的导入作品
            AudioEnginePushStreamParam.Builder(
                task.taskId,
                SingModeEnum.NORMAL,
                task.isCompere,
                task.isDuet,
                isSkipPrelude,
                accompany,
                true
            ).apply { time(0, 0, 0) }
        } else if (accompany.isAccapella) {//作品为清唱状态的导入作品
            AudioEnginePushStreamParam.Builder(
                task.taskId,
                SingModeEnum.NORMAL,
                task.isCompere,
                task.isDuet,
                isSkipPrelude,
                accompany,
                true
            ).apply { time(0, 0, 0) }
        } else {
            //二重唱只有正常模式 所以强制修改下
            if (task.isDuet) {
                // Duet tasks always fall back to NORMAL, so the HALF and final branches below run
                // only for solo tasks.
                currentSingMode = SingModeEnum.NORMAL
            }
            var lyricSkipTime = 0
            var lyricRepeatCycleTime = 0
            var lyricRepeatTime = 0
            AudioEnginePushStreamParam.Builder(
                task.taskId,
                currentSingMode,
                task.isCompere,
                task.isDuet,
                isSkipPrelude,
                accompany,
                false
            ).apply {
                // Every exit from the try, including return@apply, still runs finally, so time()
                // is always called with the current values; a null lyric gives time(0,0,0).
                try {
                    val lyricInfo = NewLyricParse.getInstance().parse(accompany.locKsc)
                    lyric = lyricInfo
                    if (lyricInfo == null) {
                        return@apply
                    }
                    if (currentSingMode == SingModeEnum.NORMAL) {//正常模式无法循环只有前奏跳前奏需要1s
                        if (isSkipPrelude) {
                            // Example: offset 12000 gives skip max(0, 12000-6000)=6000 and repeat
                            // 5000, while offset 3000 gives skip 0 and repeat 3000; without
                            // isSkipPrelude all times stay 0.
                            if (lyricInfo.offset - 5000 >= 0) {
                                lyricSkipTime =
                                    0.coerceAtLeast(lyricInfo.offset - 5000 - 1000)
                                lyricRepeatTime = 5000
                            } else {
                                lyricRepeatTime = lyricInfo.offset
                                return@apply
                            }
                        } else {
                            return@apply
                        }
                    } else if (currentSingMode == SingModeEnum.HALF) {//半首模式循环时长为半首的循环小节
                        if (lyricInfo.halfSong > 0) {
                            // Example with halfSong 60000: halfNext 70000 is a 10000 gap, giving
                            // skip 64000 and repeat 5000; halfNext 64000 is a 4000 gap, giving
                            // skip 60000 and repeat 4000. Both shorter cases skip to halfSong, and
                            // a negative gap is later clamped to 0.
                            val halfRepeatTime = lyricInfo.halfNext - lyricInfo.halfSong
                            lyricRepeatTime = when {
                                halfRepeatTime >= 5000 -> {
                                    lyricSkipTime =
                                        0.coerceAtLeast(lyricInfo.halfNext - 5000 - 1000)
                                    5000
                                }
                                halfRepeatTime >= 3000 -> {
                                    lyricSkipTime = lyricInfo.halfNext - halfRepeatTime
                                    halfRepeatTime
                                }
                                else -> {
                                    lyricSkipTime = lyricInfo.halfSong
                                    halfRepeatTime
                                }
                            }
                        } else {
                            return@apply
                        }
                    } else {//返现模式循环时长从副歌开始，副歌重复的时间
                        if (lyricInfo.refrain > 0) {
                            // Example: refrain 40000 gives skip 34000 and repeat 5000; the cycle
                            // below depends only on halfSong, so halfSong 60000 gives 64000 even
                            // without a refrain.
                            lyricSkipTime = 0.coerceAtLeast(lyricInfo.refrain - 5000 - 1000)
                            lyricRepeatTime = 5000
                        } else {
                            lyricRepeatTime = 0
                            lyricSkipTime = 0
                        }
                        lyricRepeatCycleTime = if (lyricInfo.halfSong > 0) lyricInfo.halfSong + 4000 else 0
                    }
                } catch (e: Exception) {
                    // Any exception from parsing or reading the lyric zeroes all three times, but
                    // a lyric already assigned stays on the builder.
                    lyricSkipTime = 0
                    lyricRepeatCycleTime = 0
                    lyricRepeatTime = 0
                } finally {
                    time(
                        if (lyricSkipTime < 0) 0 else lyricSkipTime,
                        if (lyricRepeatCycleTime < 0) 0 else lyricRepeatCycleTime,
                        if (lyricRepeatTime < 0) 0 else lyricRepeatTime
                    )
                }
            }
        }
        // Applied after every branch; a null rtcConfig leaves low latency off.
        builder.isDuetLowLatencyModeEnabled(task.rtcConfig?.getLowLatencyModeEnabled() ?: false)


        return builder
    }

    /**
     * Returns null when lyricInfo is null, has no duet sections or has no sentences; otherwise it
     * returns one KscTime per word, which is an empty array if no sentence has words. Sentences
     * without words still advance the line index.
     */
    fun buildDuetSingKscTimes(lyricInfo: NewLyricInfo?, isDuetAnchor: Boolean): Array<KscTime>? {
        if (null != lyricInfo) {
            val lyricDuetSections = NewLyricParse.getInstance().parseDuetSection(lyricInfo)
            if (null != lyricDuetSections && lyricDuetSections.isNotEmpty()) {
                val sentences = lyricInfo.sentences
                if (sentences.isNotEmpty()) {
                    val kscTimeArray = mutableListOf<KscTime>()
                    sentences.indices.forEach {
                        // Example: for a line in an even section the owner is 0 for the anchor and
                        // 1 otherwise; for a line outside every section it is 1 only for the
                        // anchor.
                        val singOwner = isEvenPart(lyricDuetSections, it) xor isDuetAnchor
                        val lrcSentence = sentences[it]
                        val lyricWords = lrcSentence?.lrcWords
                        if (null != lyricWords && lyricWords.isNotEmpty()) {
                            lyricWords.forEach { lyricWord ->
                                kscTimeArray.add(KscTime().apply {
                                    start = lyricWord.startTime
                                    end = lyricWord.endTime
                                    line = it
                                    owner = if (singOwner) 1 else 0
                                })
                            }
                        }
                    }
                    return kscTimeArray.toTypedArray()
                }
            }
        }
        return null
    }

    /**
     * 是否为双数小节
     */
    private fun isEvenPart(lyricDuetSections: Array<LyricDuetSection>, lineIndex: Int): Boolean {
        // The first section whose inclusive line range holds the index decides, so overlaps
        // resolve by array order; uncovered lines count as odd.
        lyricDuetSections.forEach {
            if (lineIndex in it.startLineIndex..it.endLineIndex) {
                return it.isEvenSection
            }
        }
        return false
    }

}
