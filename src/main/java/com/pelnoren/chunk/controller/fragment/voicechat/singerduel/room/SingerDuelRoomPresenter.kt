/*
 * Coordinates the singer-duel room screen: it registers itself as the model's callback, loads the
 * list on the first resume and turns the results into view states. It keeps a refreshing flag and,
 * while the page is resumed, publishes that flag as a fragment result on the activity's fragment
 * manager. Any listener there registered for "request_key" can read "result_key" to track whether
 * a fetch is running.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.room

import android.content.Context
import android.os.Bundle
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

class SingerDuelRoomPresenter : SingerDuelRoomContract.IPresenter(), SingerDuelRoomContract.IModel.SingerDuelRoomCallback {
    private var isInit = false
    private var currentPagerResume = false
    private var currentRefreshing = false
    private var hasData = false
    override fun onIViewCreated() {
        super.onIViewCreated()
        // Registration happens when the view is created, before the first request on resume, so no
        // result is missed.
        mModel.setCallback(this)
    }

    override fun onIViewPaused() {
        super.onIViewPaused()
        currentPagerResume = false
    }

    override fun onIViewResumed() {
        super.onIViewResumed()
        currentPagerResume = true
        // On every resume the current refreshing flag is published again, so the activity-level
        // listener stays in sync after switching pages.
        notifyRefreshState()
        if (!isInit) {
            // Only the first resume loads data; later loads come from refresh or retry.
            request()
            isInit = true
        }
    }

    override fun request(showLoading: Boolean) {
        if (showLoading) mView.onStateLoading()
        mModel.request(mView.provideFragmentAct(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type)
        // The flag is set after the request is enqueued and cleared in either callback.
        currentRefreshing = true
        notifyRefreshState()
    }

    override fun enterRoom(roomInfo: VoiceChatCardEntity) {
        val act = mView.provideFragmentAct()
        // A finishing or detached activity is skipped, so a tap during teardown does nothing.
        if (act != null && !act.isFinishing) {
            val utils = EnterRoomUtils(act as Context)
            val roomId = roomInfo.roomId
            val roomTypeEnum: RoomConfig.RoomTypeEnum = roomInfo.roomTypeEnum
            utils.enterRoom(EnterRoomConfig.Builder(roomId, roomTypeEnum)
                .chatPlayMode(roomInfo.getPlayModeEnum())
                .source("chatRoomHome")
                .build(), null)
        }
    }

    override fun onReceivedSingerDuelRoomSuccess(entities: List<VoiceChatCardEntity>?) {
        if (entities.isNullOrEmpty()) {
            mView.onStateEmpty()
        } else {
            mView.onStateSuccess()
            mView.onReceivedData(entities)
        }
        // Set even for an empty list. After any success, later failures no longer show the failure
        // page, and the view keeps its current content.
        hasData = true
        currentRefreshing = false
        notifyRefreshState()
    }

    override fun onReceivedSingerDuelRoomFailed(errno: Int, msg: String?) {
        currentRefreshing = false
        notifyRefreshState()
        if (!hasData) {
            mView.onStateFailure(errno, msg)
        }
    }

    private fun notifyRefreshState() {
        // Paused pages publish nothing, so a hidden page cannot override the state of the visible
        // one.
        if (!currentPagerResume) return
        mView.provideFragmentAct()?.supportFragmentManager?.setFragmentResult(
            "request_key", Bundle().apply { putBoolean("result_key", currentRefreshing) }
        )
    }
}
