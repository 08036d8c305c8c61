/*
 * Describes one step of the game flow: the room, play and pipeline it belongs to, its process
 * kind, its timing and its direction. It also carries optional nested objects from ProcessParams
 * for phase-specific data. The comparison methods tell whether an incoming step belongs to the
 * same round, the same pipeline or the exact same process instance.
 */
package com.pelnoren.chunk.game.sharkbite.entity.process

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig

class SharkBiteProcessParam(
        //房间号
        val roomId: String?,
        //轮ID
        val playId: String?,
        //轮座位号
        val roundUserSeatIndex: Int,
        //流程名称
        @SharkBiteConfig.GameProcess val gameProcess: Int,
        //流水号
        val pipelineId: Int,
        //流程开始时间
        val startTimeMillis: Long,
        //流程预计结束时间
        val finishTimeMillis: Long,
        //流程剩余最大时间，毫秒
        val processRemainMaxTimeMillis: Long,
        //顺时针或者逆时针
        val direction: Int?) {

    /**
     * These phase-specific slots start as null and are assigned after construction; nothing here
     * checks that the filled slot matches gameProcess.
     */
    var startingParam: ProcessParams.StartingProcessParam? = null
    var initCardParam: ProcessParams.InitCardProcessParam? = null
    var roundStartParam: ProcessParams.RoundStartProcessParam? = null
    var playingParam: ProcessParams.PlayingProcessParam? = null
    var finishingParam: ProcessParams.FinishingProcessParam? = null

    //是否是同一轮
    fun isSamePlayRound(roomId: String?, playId: String?): Boolean {
        // Uses Kotlin ==, so two null room ids, or two null play ids, count as equal.
        return this.roomId == roomId && this.playId == playId
    }

    //是否是同一个流水号
    fun isSamePipeline(roomId: String?, playId: String?, pipelineId: Int): Boolean {
        return this.roomId == roomId && this.playId == playId && this.pipelineId == pipelineId
    }

    fun isSameGameProcess(another: SharkBiteProcessParam?): Boolean {
        // A null argument never matches. Besides room, play and pipeline, this also compares
        // process kind and start time, so the same step sent with startTimeMillis 1000 and then
        // 2000 counts as different; finish time, seat index and direction are not compared.
        return another != null && isSamePipeline(another.roomId, another.playId, another.pipelineId)
                && gameProcess == another.gameProcess && startTimeMillis == another.startTimeMillis
    }


    override fun toString(): String {
        // The nested params print through their own toString; direction and roundStartParam are
        // not included.
        return "SharkBiteProcessParam[roomId:" + roomId +
                ",playId:" + playId +
                ",roundUserSeatIndex:" + roundUserSeatIndex +
                ",gameProcess=" + gameProcess +
                ",pipelineId:" + pipelineId +
                ",startTimeMillis:" + startTimeMillis +
                ",finishTimeMillis:" + finishTimeMillis +
                ",processRemainMaxTimeMillis:" + processRemainMaxTimeMillis +
                "_startingParam:" + startingParam +
                "_initCardParam:" + initCardParam +
                "_playingParam:" + playingParam +
                "_finishingParam:" + finishingParam +
                "]"
    }
}
