package com.pelnoren.chunk.analysis

import party.xlog.android.sdk.LogApi

/**
 * 用户行为统计：每个行为以其名称为事件、以参数为内容写入事件日志。
 * Holds no state, so [ins] and a fresh instance behave the same.
 */
class BehaviorManager {

    companion object {
        @Volatile
        private var mInstance: BehaviorManager? = null

        @JvmStatic
        fun ins(): BehaviorManager {
            return mInstance ?: synchronized(BehaviorManager::class.java) {
                mInstance ?: BehaviorManager().also { mInstance = it }
            }
        }

        private fun report(event: String, map: Map<String, Any?>) {
            try {
                LogApi.ins().report(event, map)
            } catch (ignore: Exception) {
                // Statistics never break the behavior they record.
            }
        }

        private fun putVideoParams(map: MutableMap<String, Any?>, hasVideo: Boolean, filterId: Int, beautyOpen: Int, eyeEnlarge: Int,
                                   faceLift: Int, faceBeauty: Int, complexion: Int, chin: Int, effectId: Int) {
            map["video"] = if (hasVideo) 1 else 0
            if (hasVideo) {
                map["filterId"] = filterId
                map["beauty"] = beautyOpen
                map["eyeEnlarge"] = eyeEnlarge
                map["faceLift"] = faceLift
                map["faceBeauty"] = faceBeauty
                map["complexion"] = complexion
                map["chin"] = chin
                map["effectId"] = effectId
            }
        }
    }

    /**
     * A behavior that carries nothing but its name.
     */
    fun singleEvent(event: String) {
        report(event, HashMap())
    }

    /**
     * 进入录制准备页
     */
    fun prepareMoodRecord(beatId: Int) {
        report("prepareMoodRecord", hashMapOf("beatId" to beatId))
    }

    /**
     * 开始录制；视频参数只在有视频时有意义。
     */
    fun startMoodRecord(beatId: Int, scriptType: String?, hasVideo: Boolean, filterId: Int, beautyOpen: Int,
                        eyeEnlarge: Int, faceLift: Int, faceBeauty: Int, complexion: Int, chin: Int, effectId: Int) {
        val map: MutableMap<String, Any?> = hashMapOf("beatId" to beatId, "scriptType" to scriptType)
        putVideoParams(map, hasVideo, filterId, beautyOpen, eyeEnlarge, faceLift, faceBeauty, complexion, chin, effectId)
        report("startMoodRecord", map)
    }

    /**
     * 重新录制，duration 为已录制的秒数。
     */
    fun rerecordMoodRecord(duration: Long) {
        report("rerecordMoodRecord", hashMapOf("duration" to duration))
    }

    /**
     * 退出录制，duration 为已录制的秒数。
     */
    fun quitMoodRecord(beatId: Int, duration: Long) {
        report("quitMoodRecord", hashMapOf("beatId" to beatId, "duration" to duration))
    }

    /**
     * 保存录制（到草稿箱）
     */
    fun saveMoodRecord(isSaved: Boolean) {
        report("saveMoodRecord", hashMapOf("save" to if (isSaved) 1 else 0))
    }

    /**
     * 进入编辑页，from 为来源（草稿箱或录制页），time 为作品秒数。
     */
    fun editMoodRecord(beatId: Int, scriptType: String?, from: String?, hasVideo: Boolean, filterId: Int, beautyOpen: Int,
                       eyeEnlarge: Int, faceLift: Int, faceBeauty: Int, complexion: Int, chin: Int, effectId: Int, time: Int) {
        val map: MutableMap<String, Any?> = hashMapOf("beatId" to beatId, "scriptType" to scriptType, "from" to from, "time" to time)
        putVideoParams(map, hasVideo, filterId, beautyOpen, eyeEnlarge, faceLift, faceBeauty, complexion, chin, effectId)
        report("editMoodRecord", map)
    }

    /**
     * 取消上传，costTime 为已上传的毫秒数，progress 为 0~100。
     */
    fun cancelMoodUpload(transactionId: String?, startTime: Long, costTime: Long, progress: Int) {
        report("cancelMoodUpload", hashMapOf("transactionId" to transactionId, "startTime" to startTime,
            "costTime" to costTime, "progress" to progress))
    }

    /**
     * 演唱者调音
     */
    fun singSetTuning(reverberationId: Int, effectId: Int, voiceVolume: Float, accompanyVolume: Float, originalSing: Int,
                      originalSingVolume: Float, pitchLevel: Int, loopback: Int, accompanyId: Int, roomId: Int) {
        report("singSetTuning", hashMapOf("reverberationId" to reverberationId, "effectId" to effectId,
            "voiceVolume" to voiceVolume, "accompanyVolume" to accompanyVolume, "originalSing" to originalSing,
            "originalSingVolume" to originalSingVolume, "pitchLevel" to pitchLevel, "loopback" to loopback,
            "accompanyId" to accompanyId, "roomId" to roomId))
    }

    /**
     * 主持调音
     */
    fun setHostTuning(reverberationId: Int, effectId: Int, voiceVolume: Float, originalSing: Int, roomId: Int) {
        report("setHostTuning", hashMapOf("reverberationId" to reverberationId, "effectId" to effectId,
            "voiceVolume" to voiceVolume, "originalSing" to originalSing, "roomId" to roomId))
    }

    /**
     * 打开礼包，style 为礼包样式，from 为来源（赠送或新手）。
     */
    fun openPack(style: String?, from: String?) {
        report("openPack", hashMapOf("style" to style, "from" to from))
    }

    /**
     * 打开私聊页
     */
    fun openPrivateChatPage(from: Int, isFriend: Int, targetUserId: Int) {
        report("openPrivateChatPage", hashMapOf("from" to from, "isFriend" to isFriend, "targetUserId" to targetUserId))
    }

    /**
     * 分享抢唱排行
     */
    fun grabRankShare(rank: String?) {
        report("grabRankShare", hashMapOf("rank" to rank))
    }

    /**
     * 鲨鱼咬咬玩法介绍的浏览，pageCount 为看到的页数。
     */
    fun reportSharkBiteGameIntroductionViewed(isUserClicked: Boolean, page: String?, pageCount: Int) {
        report("sharkBiteGameIntroduction", hashMapOf("userClicked" to if (isUserClicked) 1 else 0,
            "page" to page, "pageCount" to pageCount))
    }

    /**
     * 歌手对决玩法说明的浏览，lastNo 为看到的最后一页（从 1 起）。
     */
    fun reportSingerDuelGameExplain(lastNo: Int, source: String?) {
        report("singerDuelGameExplain", hashMapOf("lastNo" to lastNo, "source" to source))
    }

    /**
     * 头像框在快捷装扮与预览中显示的开关
     */
    fun avatarFramePreviewSetting(show: Boolean) {
        report("avatarFramePreviewSetting", hashMapOf("show" to if (show) 1 else 0))
    }

    /**
     * 语音房音效开关，playMode 为房间玩法，seatMode 为座位模式。
     */
    fun chatRoomEffectSwitch(open: Boolean, playMode: String?, seatMode: String?) {
        report("chatRoomEffectSwitch", hashMapOf("open" to if (open) 1 else 0, "playMode" to playMode, "seatMode" to seatMode))
    }

    /**
     * 语音房麦克风开关；开麦时 range 区分全员（0）与队内（1）。
     */
    fun chatMicStatusChange(open: Boolean, range: Int) {
        report("chatMicStatusChange", hashMapOf("open" to if (open) 1 else 0, "range" to range))
    }

    /**
     * 歌手对决：查看队友手牌
     */
    fun singerduelCheckTeamateCards(playId: String?, pipelineId: String?, handCard: String?, singMode: String?, quickGame: Boolean) {
        report("singerduelCheckTeamateCards", hashMapOf("playId" to playId, "pipelineId" to pipelineId,
            "handCard" to handCard, "singMode" to singMode, "quickGame" to if (quickGame) 1 else 0))
    }

    /**
     * 歌手对决：使用领唱
     */
    fun singerduelLeadSingingUse(playId: String?, pipelineId: String?, songId: Int, singMode: String?, quickGame: Boolean) {
        report("singerduelLeadSingingUse", hashMapOf("playId" to playId, "pipelineId" to pipelineId,
            "songId" to songId, "singMode" to singMode, "quickGame" to if (quickGame) 1 else 0))
    }

    /**
     * 歌手对决：未结束时离开。duration 为已进行的毫秒数；各方血量缺席时为 -1（队友/自己）或 0（对手）。
     */
    fun singerduelUnfinishedLeave(playId: String?, singMode: String?, quickGame: Boolean, duration: Long, round: Int,
                                  oneLife: Int, teamLife: Int, leftOneLife: Int, leftTeamLife: Int) {
        report("singerduelUnfinishedLeave", hashMapOf("playId" to playId, "singMode" to singMode,
            "quickGame" to if (quickGame) 1 else 0, "duration" to duration, "round" to round,
            "oneLife" to oneLife, "teamLife" to teamLife, "leftOneLife" to leftOneLife, "leftTeamLife" to leftTeamLife))
    }
}
