/*
 * Carries the settlement data of a finished song-guess game, including both teams' results, and
 * lets a praise title be attached to one player.
 */
package com.pelnoren.chunk.model.guess.param.song

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.song.GuessSongPraiseTitleEntity
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity

class GuessSongGameOverParam
constructor(
    @VoiceChatRoomConfig.GuessSong.GameOverReason
    val gameOverReason: Int/*游戏结束原因*/,
    val beginEndTime: Long/*开始结算时间*/,
    val returnEndTimeMs: Long/*排行榜时长*/,
    val winner: String/*游戏结果 （win赢，lose输，Draw平）*/,
    val mvpUserId: Int/*MVP*/,
    val redTeamEntity: GuessSongResultTeamEntity/*红方数据*/,
    val blueTeamEntity: GuessSongResultTeamEntity/*蓝方数据*/,
    val roomId: String?,
    val playId: String?,
    val isAutoStart: Boolean? = false
) {

    // Offers the title to red first and asks blue only if red's tryAddPraiseTitle returns false;
    // it returns 1 for red, 2 for blue, 0 if neither accepts.
    fun updateTeamEntity(targetUserId: Int, praiseTitleEntity: GuessSongPraiseTitleEntity): Int {
        return when {
            redTeamEntity.tryAddPraiseTitle(targetUserId, praiseTitleEntity) -> 1
            blueTeamEntity.tryAddPraiseTitle(targetUserId, praiseTitleEntity) -> 2
            else -> 0
        }
    }

}
