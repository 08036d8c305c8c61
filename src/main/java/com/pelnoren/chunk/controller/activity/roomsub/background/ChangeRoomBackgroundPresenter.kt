/*
 * Connects the change-background screen to its model. It reads the room id and the selected
 * background id from the launch intent and closes the view when they are unusable; otherwise it
 * passes them to `init` on the model. When the view is created, it subscribes to the model and
 * requests the background list, so the intent must be handled before that. Model results come back
 * as the list plus the selected id, or as toast messages.
 */
package com.pelnoren.chunk.controller.activity.roomsub.background

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.party.R

class ChangeRoomBackgroundPresenter : ChangeRoomBackgroundContract.IPresenter(), ChangeRoomBackgroundContract.IModel.Subscriber {

    override fun onIViewReceivedIntent(newIntent: Intent?, isSaved: Boolean, savedInstanceState: Bundle?) {
        var roomId: String? = null
        // Defaults to 3 when the intent has no "id" extra, while an explicit -1 closes the view.
        var id = 3
        var canInit = false
        newIntent?.also { intent ->
            roomId = intent.getStringExtra("roomId")
            if (roomId != null) {
                id = intent.getIntExtra("id", 3)
                if (id != -1) {
                    canInit = true
                }
            }
        }
        // A missing intent or room id, or an id of -1, finishes the view without initialising the
        // model.
        if (!canInit) {
            mView.onReceivedFinishInstructions()
            return
        }
        mModel.init(roomId, id)
    }

    override fun onIViewCreated() {
        mModel.subscribe(this)
        requestBackground()
    }

    override fun requestBackground() {
        mModel.provideCanSelectBackgrounds(mView.onProvideViewInstance())
    }

    override fun changeRoomBackground(id: Int) {
        // If the view or its instance is null, the change request is dropped silently.
        mView?.let {
            it.onProvideViewInstance()?.let { activity ->
                mModel.requestChangeRoomBackground(activity, id)
            }
        }
    }

    override fun handleBackPressed() {
        mView.onReceivedFinishInstructions()
    }

    override fun onRequestChangeRoomBackgroundSucceed(background: Int) {
        mView.onReceivedToastNotify(R.string.family_setting_success_hint)
    }

    override fun onRequestChangeRoomBackgroundFailed(err: Int, errMsg: String?) {
        // Shows the server's message text, which may be null.
        mView.onReceivedToastNotify(errMsg)
    }

    override fun onGetBackgroundSucceed(canSelectBackgrounds: List<RoomBackGroundInfoEntity>) {
        // The selected id is read at delivery time, so it reflects any change that has already
        // succeeded.
        val selectingBackgroundId = mModel.provideSelectingBackgroundId()
        mView.onReceivedBackgrounds(canSelectBackgrounds, selectingBackgroundId)
    }

}
