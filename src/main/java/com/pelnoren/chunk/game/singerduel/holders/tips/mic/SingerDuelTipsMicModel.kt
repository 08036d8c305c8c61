/*
 * Logs the tip's three user events as business entries under one shared event name, told apart by
 * the action value: joinGame, close or view.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.mic

import com.pelnoren.chunk.controller.model.log.XLogHelper

class SingerDuelTipsMicModel : SingerDuelTipsMicContract.IModel() {

    override fun onRecordJoinRoomClicked() {
        XLogHelper.reportBusiness("singerDuelInviteRoomOnSeat", "joinGame")
    }

    override fun onRecordCloseClicked() {
        XLogHelper.reportBusiness("singerDuelInviteRoomOnSeat", "close")
    }

    override fun onRecordShowHolder() {
        XLogHelper.reportBusiness("singerDuelInviteRoomOnSeat", "view")
    }
}
