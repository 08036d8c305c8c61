/*
 * Reports duel analytics events. Each handler reads the current process params, seat mode and
 * room-entry source from a weakly held game module, builds the event fields, and passes them to
 * BehaviorManager. The invite handler instead posts a log request. Every handler returns silently
 * once the module is gone. quickGame is true only when the entry source equals "quickJoin".
 */
package com.pelnoren.chunk.game.singerduel.console.impl

import android.content.Context

import com.pelnoren.chunk.analysis.BehaviorManager
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameEventTrackingConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONObject

internal class SingerDuelGameEventTrackingConsoleImpl constructor(module: SingerDuelGameModule?) : SingerDuelGameEventTrackingConsole {

    /**
     * Held weakly so this console does not keep the module alive; every handler checks get()
     * before doing anything.
     */
    private val _moduleRef = WeakReference(module)

    override fun processWatchTeammateHandCardClicked(teammateSeat: SingerDuelSeatEntity, teammateHandCards: Array<SingerDuelCard>) {
        val module = _moduleRef.get() ?: return

        val processParams: SingerDuelGameProcessParams = module.provideCurProcessParams()
        // Serialises the teammate seat's cards as a JSON array of {"id", "type"} objects, one per
        // card, in seat order; the result is sent as a string.
        val handCards: JSONArray = JSONArray().apply {
            teammateSeat.cards.forEach { card ->
                this.put(JSONObject().apply {
                    put("id", card.id())
                    put("type", card.type())
                })
            }
        }
        BehaviorManager().singerduelCheckTeamateCards(
                playId = processParams.playId,
                pipelineId = processParams.pipelineId.toString(),
                handCard = handCards.toString(),
                singMode = module.provideSeatMode()?.serverName,
                quickGame = module.provdeEnterRoomSource() == "quickJoin"
        )
    }

    override fun processLeadSingClicked(snippetId: Int) {
        val module = _moduleRef.get() ?: return

        val processParams: SingerDuelGameProcessParams = module.provideCurProcessParams()
        BehaviorManager().singerduelLeadSingingUse(
                playId = processParams.playId,
                pipelineId = processParams.pipelineId.toString(),
                songId = snippetId,
                singMode = module.provideSeatMode()?.serverName,
                quickGame = module.provdeEnterRoomSource() == "quickJoin"
        )
    }

    override fun processUnfinishedLeaveClicked() {
        val module = _moduleRef.get() ?: return

        val processParams: SingerDuelGameProcessParams = module.provideCurProcessParams()
        // The game duration reported below is the current time minus this start time, both in
        // milliseconds.
        val gameStartAt: Long = module.provideGameStartTimeMillis()
        val allSeats = module.provideAllSeats(sortBySeatIndex = false)
        val selfUserId: Int = SingerDuelConfig.User.provideSelfUserId()
        // -1 marks a side whose hp was not found among the seats.
        var selfHp = -1
        var teammateHp = -1
        /** 最多两名对手的血量 */
        val opponentHps = IntArray(2)
        var opponentCounter = 0
        // Nothing is reported while gameProcess is 0.
        if (processParams.gameProcess == 0) {
            return
        }
        // selfSeatTeam stays 0 when self is not seated, and the event is then dropped.
        var selfSeatTeam: Int = 0
        for (seat in allSeats) {
            if (seat.user?.userId == selfUserId) {
                selfSeatTeam = seat.seatTeam
                break
            }
        }
        if (selfSeatTeam == 0) {
            return
        }
        // Seats on self's team fill selfHp or teammateHp. Every other seat fills opponentHps in
        // seat order, and any beyond two are ignored. Example: self hp 3, teammate 2, opponents 1
        // and 4 report 3, 2, 1, 4. An opponent slot that is never filled stays 0.
        allSeats.forEach { seat ->
            when (seat.seatTeam) {
                selfSeatTeam -> {
                    if (seat.user?.userId == selfUserId) {
                        selfHp = seat.hp
                    } else {
                        teammateHp = seat.hp
                    }
                }
                else -> {
                    if (opponentCounter < opponentHps.size) {
                        opponentHps[opponentCounter++] = seat.hp
                    }
                }
            }
        }
        BehaviorManager().singerduelUnfinishedLeave(
                playId = processParams.playId,
                singMode = module.provideSeatMode()?.serverName,
                quickGame = module.provdeEnterRoomSource() == "quickJoin",
                duration = SingerDuelConfig.Time.provideCurrentTimeMillis() - gameStartAt,
                round = processParams.turn,
                oneLife = selfHp,
                teamLife = teammateHp,
                leftOneLife = opponentHps[0],
                leftTeamLife = opponentHps[1]
        )
    }

    override fun processInviteClicked() {
        val module = _moduleRef.get() ?: return
        val context: Context = BaseApplication.getContext() ?: return

        // The invite log is sent only while auto-start is on.
        if (module.isAutoStartGame()) {
            // Fire-and-forget POST: the callback ignores the response, and no loading indicator or
            // toast is shown.
            OwnRequest.OwnRequestBuilder(context, OwnRequest.IgnoreCallback())
                    .interfaceName("/v2/api/logs")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .isShowToast(false)
                    .param("type", "singerDuel")
                    .param("event", "matchRoomInvite")
                    .buildOwn().enqueue()
        }
    }
}
