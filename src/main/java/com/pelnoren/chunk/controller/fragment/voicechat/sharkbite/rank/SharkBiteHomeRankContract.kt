/*
 * Declares the rank screen's MVP contract: the view can be told to show its explain button, and
 * the presenter takes explain URLs from the rank pages and handles explain-button clicks.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract

interface SharkBiteHomeRankContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedDisplayExplainBtnInstructions()
    }

    interface IModel : MVPFrameContract.IModel

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun processChildFragmentReceivedExplainUrl(explainUrl: String?)
        abstract fun processExplainClicked()
    }
}
