/*
 * Handles the model's initialization result: success sets the initialized flag and lets the
 * presenter check whether the view is ready too, while failure quits asynchronously.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

class FlashDuetRoomInitialSubscriber(
    private val presenter: FlashDuetRoomPresenter
) : FlashDuetRoomContract.IModel.InitialSubscriber {
    override fun onInitialSucceed() {
        presenter.addFlag(FlashDuetRoomPresenter.FLAG_IS_INITIALED)
        presenter.checkInitialAndViewCreated()
    }

    override fun onInitialFailed() {
        presenter.asyncQuitRoom("other")
    }
}
