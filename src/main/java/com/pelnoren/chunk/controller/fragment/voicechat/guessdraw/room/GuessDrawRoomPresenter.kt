/*
 * Connects the guess-draw room screen to its model. It registers itself as the model's callback
 * when the view is created, reloads the first page on every resume and passes both load results to
 * the view. Each user action first needs the fragment's activity to be non-null and checkRun to
 * pass, otherwise it does nothing. Search opens RoomSearchActivity through the view, and a room
 * tap enters that room as a voice-chat room in guess-draw play mode.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room

import android.content.Intent

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IModel.IModelCallback
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IPresenter
import com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.room.GuessDrawRoomContract.IView
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

class GuessDrawRoomPresenter : IPresenter(), IModelCallback{

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Results reach the presenter only after this registration, since the model drops them
        // while its callback is null.
        mModel.setCallback(this)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        // Reloads from offset 0 each time the screen resumes, so coming back from a room or from
        // search replaces the grid with fresh data.
        onProvideRoomList()
    }

    override fun onProvideRoomList(offset: Int) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (activity.checkRun()){
            mModel.provideGuessDrawRoomList(activity, offset)
        }
    }

    override fun onSearchClick() {
        val activity = mView.onProvideViewInstance().activity?: return
        if (activity.checkRun()){
            val intent = Intent(activity, RoomSearchActivity::class.java)
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    override fun onRoomItemClick(entity: VoiceChatCardEntity) {
        val activity = mView.onProvideViewInstance().activity ?: return
        if (activity.checkRun()){
            val config = EnterRoomConfig.Builder(entity.roomId, RoomConfig.RoomTypeEnum.VoiceChat)
                .chatPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw).source("drawguessRecommend").build()
            EnterRoomUtils(activity).enterRoom(config, null)
        }
    }

    override fun onReceivedGuessDrawRoomListSuccess(
        list: List<VoiceChatCardEntity>,
        offset: Int,
        showFamilyTag: Boolean
    ) {
        (mView as IView).onReceivedGuessDrawRoomListAppended(list, offset, showFamilyTag)
    }

    override fun onReceivedGuessDrawRoomListFailed(errMsg: String?, errNo: Int) {
        mView.onReceivedGuessDrawRoomListFailed(errMsg, errNo)
    }

}
