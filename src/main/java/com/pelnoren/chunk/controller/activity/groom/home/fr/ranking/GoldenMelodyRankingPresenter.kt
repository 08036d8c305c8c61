/*
 * Registers itself as the model's callback once its view is created. It forwards ranking page
 * requests to the model, using the view's fragment activity as the context.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking

class GoldenMelodyRankingPresenter : GoldenMelodyRankingConsole.IPresenter(),
    GoldenMelodyRankingConsole.IModel.UserCharmCallback {

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel?.setCallback(this)
    }

    override fun onRequestRankingPage(
        formIndex: Int,
        callbackReturnInterface: GoldenMelodyRankingFragmentCallback.CallbackReturnInterface?
    ) {
        // With no view attached the context is null, and the model then returns without sending
        // anything.
        val activity = mView?.provideFragmentAct()
        mModel?.onRequestRankingPage(activity, formIndex, callbackReturnInterface)
    }
}
