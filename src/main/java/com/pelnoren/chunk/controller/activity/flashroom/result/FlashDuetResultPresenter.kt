package com.pelnoren.chunk.controller.activity.flashroom.result

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.flashroom.back.FlashCarouselMiddleActivity
import com.pelnoren.chunk.model.flashroom.FlashDuetResultEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

/**
 * Shows the result of a finished duet handed over in the "data" extra, offers to follow the
 * partner and counts down to the room's destroy time before going back to the carousel hall.
 */
class FlashDuetResultPresenter : FlashDuetResultContract.IPresenter(),
        FlashDuetResultContract.IModel.Callback, FlashDuetResultContract.IModel.CountDownCallback {

    private var mData: FlashDuetResultEntity? = null
    private var mHasLeft = false

    override fun onIViewReceivedIntent(intent: Intent?, fromActivity: Boolean, savedInstanceState: Bundle?) {
        super.onIViewReceivedIntent(intent, fromActivity, savedInstanceState)
        mData = intent?.getParcelableExtra("data")
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
        mModel.subscribeCountDownCallback(this)
        request()
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mModel.releaseCountDown()
    }

    override fun request() {
        mView.onReceiveLoading()
        val data = mData
        if (data == null) {
            mView.onReceiveEmpty()
            return
        }
        mView.onReceiveSuccess()
        mView.onReceivedSetData(data, data.anchor, data.deputy)
        val partner = providePartner()
        if (partner == null) {
            mView.onReceivedAttentionHide()
        } else {
            mView.onReceivedNeedAttentionSuccess(partner.isMale)
        }
        mModel.notifyTime(data.destroyTime)
        mModel.startCountDown()
    }

    override fun addAttention() {
        val partner = providePartner() ?: return
        mModel.addAttention(mView.onProvideViewInstance(), partner)
    }

    /**
     * Reached from the back button, the back key and the end of the countdown; only the first of
     * them leaves the page.
     */
    override fun openFlashCarouselMiddle() {
        if (mHasLeft) {
            return
        }
        mHasLeft = true
        mModel.releaseCountDown()
        val activity = mView.onProvideViewInstance()
        FlashCarouselMiddleActivity.open(activity)
        activity.finish()
    }

    override fun onReceivedAttentionSuccess(userId: Int) {
        mView.onReceivedAttentionSuccess()
    }

    override fun onReceivedAttentionFailed() {
    }

    override fun onTimeEnd() {
        mView.onReceivedBackCountdown(0)
    }

    override fun onTimeClick(timeLeft: Int) {
        mView.onReceivedBackCountdown(timeLeft)
    }

    /**
     * The partner is whichever of anchor and deputy is not the signed-in user.
     */
    private fun providePartner(): BaseUserEntity? {
        val data = mData ?: return null
        val anchor = data.anchor
        val deputy = data.deputy
        return if (anchor != null && !BaseUserConfig.ins().isLogin(anchor.userId)) anchor else deputy?.takeIf { !BaseUserConfig.ins().isLogin(it.userId) }
    }
}
