/*
 * Declares the view, model and presenter roles for the microphone-seat tip in a singer duel. The
 * presenter takes the join, close and show events, and the model records each one.
 */
package com.pelnoren.chunk.game.singerduel.holders.tips.mic

import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsContract
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsModel
import com.pelnoren.chunk.game.singerduel.holders.tips.SingerDuelTipsPresenter

interface SingerDuelTipsMicContract {

    interface IView : SingerDuelTipsContract.IView

    /**
     * Each record method pairs with the presenter method of the same event.
     */
    abstract class IModel : SingerDuelTipsModel() {

        abstract fun onRecordJoinRoomClicked()

        abstract fun onRecordCloseClicked()

        abstract fun onRecordShowHolder()
    }

    abstract class IPresenter : SingerDuelTipsPresenter<IView, IModel>() {

        abstract fun onJoinRoomClicked()

        abstract fun onCloseClicked()

        abstract fun onShowHolder()
    }
}
