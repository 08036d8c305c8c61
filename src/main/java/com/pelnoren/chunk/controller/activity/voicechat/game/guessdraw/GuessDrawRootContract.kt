/*
 * Defines the MVP contract for the guess-draw root screen: a view bound to BaseHolder, an empty
 * model, and a presenter that reports and clears an animation flag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface GuessDrawRootContract {
    interface IView : MVPFrameContract.IView<BaseHolder>

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun isShowAnime(): Boolean
        abstract fun hideShowAnime()
    }

    interface IModel : MVPFrameContract.IModel
}
