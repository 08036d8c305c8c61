/*
 * Presenter for the guess-word preview screen. When the view is created it registers itself as the
 * model's room-request listener and then loads the room list; the view shows a loading state while
 * the request runs. On either success or failure the loading state is hidden before the room list
 * or the error is passed back to the view. User actions open an intro dialog, the user's guess
 * history, the ranking screen, or a voice chat room; own-room and recommended-room entries share
 * one `enterRoom` path and differ only in the room id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.preview

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking.GuessWordRankingActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.history.MyGuessHistoryActivity
import com.pelnoren.chunk.controller.fragment.guess.GuessSynopsisDialogFragment
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity
import com.pelnoren.chunk.model.guess.VoiceRoomGuessWordResultEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

class VoiceRoomGameGuessWordPresenter : VoiceRoomGameGuessWordContract.IPresenter(),
    VoiceRoomGameGuessWordContract.IModel.IRequestRoomListener {

    //语音家园竞猜配置
    private var mVoiceChatRoomConfig: VoiceChatRoomConfigEntity? = null


    override fun onIViewCreated() {
        super.onIViewCreated()
        // The listener is registered before `refreshData` so that the `onRequestSuccess` /
        // `onRequestFailed` callbacks of the request started next reach this presenter.
        mModel.setRequestRoomListener(this)
        refreshData()
    }

    override fun openIntroPanel() {
        val activity = mView.provideFragmentAct()
        if (activity != null && !activity.isFinishing) {
            GuessSynopsisDialogFragment.open(activity)
        }
    }

    override fun openMyRoom() {
        // An empty room id routes into the user's own room, and `enterRoom` then tags the entry
        // source as "myRoom".
        mView?.onReceivedPermissionCheck { enterRoom("") }
    }

    override fun refreshData() {
        // Without a view instance nothing happens: no loading indicator is shown and no request is
        // sent.
        mView?.onProvideViewInstance()?.let {
            mView?.onReceivedShowLoading()
            mModel.requestRoom(it)
        }
    }

    override fun openRecord() {
        val activity = mView.provideFragmentAct()
        if (activity != null && checkRun(activity)) {
            MyGuessHistoryActivity.open(activity)
        }
    }

    override fun openLeaderboard() {
        val activity = mView.provideFragmentAct()
        if (activity != null && checkRun(activity)) {
            GuessWordRankingActivity.open(activity)
        }
    }

    override fun onEnterRoom(entity: VoiceChatCardEntity?) {
        entity?.apply {
            // A null card is ignored. A card whose roomId is null or empty is tagged "myRoom" like
            // `openMyRoom`.
            enterRoom(roomId)
        }
    }

    private fun enterRoom(roomId: String?) {
        val activity = mView?.onProvideViewInstance()
        if (activity != null && !activity.isFinishing) {
            // The source is chosen from the id: "" or null gives "myRoom", while a card id such as
            // "123" gives "guessRecommend".
            EnterRoomUtils(activity).enterRoom(EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat)
                .source(if (roomId.isNullOrEmpty()) "myRoom" else "guessRecommend")
                .build(), null)
        }
    }

    override fun onRequestSuccess(resultData: VoiceRoomGuessWordResultEntity) {
        // Both result callbacks hide the loading state first, so the spinner does not stay up
        // after either outcome.
        mView?.onReceivedHideLoading()
        mView?.onRequestSuccess(resultData.roomList)
    }

    override fun onRequestFailed(errno: Int, errMsg: String?) {
        mView?.onReceivedHideLoading()
        mView?.onRequestFailed(errno, errMsg)
    }
}
