/*
 * Connects the picker's view and model: it checks the launch intent, subscribes itself to the
 * model, asks for the background list, and turns model results into view updates. Intent handling
 * must call init on the model before onIViewCreated starts the first request; otherwise the model
 * has no room id and sends nothing. A successful change shows a toast and finishes with RESULT_OK.
 * A failure only shows a toast and keeps the screen open.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.background

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.room.set.background.VoiceChatRoomBackgroundContract.IPresenter
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.party.R

class VoiceChatRoomBackgroundPresenter : IPresenter(), IModel.Subscriber {
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        var roomId: String? = null
        var id: Int = 0
        var instructionable = intent?.run {
            roomId = this.getStringExtra("roomId")
            if (roomId == null) {
                return@run false
            }
            // A missing id gives 0 and is accepted. Only an explicit -1 ends the screen, as does a
            // missing roomId or a null intent.
            id = this.getIntExtra("id", 0)
            if (id == -1) {
                return@run false
            }
            return@run true
        } ?: false
        if (!instructionable) {
            mView.onReceivedFinishInstructions()
        } else {
            mModel.init(roomId, id)
        }
    }

    override fun onIViewCreated() {
        // Subscribed before the request, so the list callback has a receiver.
        mModel.subscribe(this)
        requestBackground()
    }

    override fun requestBackground() {
        mModel.provideCanSelectBackgrounds(mView.onProvideViewInstance())
    }

    override fun changeRoomBackground(backgroundId: Int) {
        mView?.onProvideViewInstance()?.run {
            mModel.requestChangeRoomBackground(this, backgroundId)
        }
    }

    override fun handleBackPressed() {
        mView.onReceivedFinishInstructions()
    }

    override fun onRequestChangeRoomBackgroundSucceed(backgroundId: Int) {
        mView.onReceivedToastNotify(R.string.family_setting_success_hint)
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, null)
    }

    override fun onRequestChangeRoomBackgroundFailed(errno: Int, errMsg: String?) {
        // Uses the server's message when there is one, otherwise the generic failure string.
        if (TextUtils.isEmpty(errMsg)) {
            mView.onReceivedToastNotify(R.string.room_background_change_failed)
        } else {
            mView.onReceivedToastNotify(errMsg)
        }
    }

    override fun onGetBackgroundSucceed(backgrounds: MutableList<RoomBackGroundInfoEntity>) {
        // Pairs the list with the model's current id, so the adapter can mark the selected
        // background.
        mView.onReceivedBackgrounds(backgrounds, mModel.provideSelectingBackgroundId())
    }
}
