/*
 * Drives the gift-burst record list: it reads the room id and record type from the intent, asks
 * the model for pages, and routes each reply back to the view. It registers itself as the model's
 * callback when the view is created, so that must happen before any request. Throughout, an offset
 * of 0 marks a first page, both for turning on the loading indicator and for choosing between
 * replacing and appending.
 */
package com.pelnoren.chunk.controller.activity.voicechat.pop

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.model.guess.gift.ChatRoomBombGiftRecordEntity

/**
 * Description：语聊房爆礼物记录
 */
class VoiceChatRoomPopGiftPresenter : VoiceChatRoomPopGiftContract.IPresenter(),
                                VoiceChatRoomPopGiftContract.IModel.IModelCallback {
    private var roomId: Int = 0
    private var isConsumeRecord: Boolean = false
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.also {
            roomId = it.getIntExtra("roomId", 0)
            isConsumeRecord = it.getBooleanExtra("is_consume_record", false)
        }
    }

    /**
     * Does nothing while the view has no activity or the activity is finishing; only a first-page
     * request turns the host loading indicator on.
     */
    override fun onRequestData(lastOffset: Long) {
        val context = mView.onProvideViewInstance().activity
        context?.also {
            if(!it.isFinishing){
                mView.showLoading(lastOffset == 0L)
                mModel.onRequestPopGiftData(it, roomId, lastOffset, isConsumeRecord)
            }
        }
    }

    override fun onIViewCreated() {
        mModel.setCallback(this)
    }

    /**
     * On resume the first page is loaded only while the list is still empty; the view then syncs
     * its indicator with its current state.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        if(!mView.provideHasData()){
            onRequestData(0)
        }
        mView.provideCurrentState()
    }

    /**
     * Offset 0 replaces the whole list; any other offset appends the rows to it.
     */
    override fun onReceivedPopGiftSuccess(arrayList: ArrayList<ChatRoomBombGiftRecordEntity>, mTips: String?, pageSize: Int, offset: Long) {
        if(offset == 0L){
            mView.onReceivedDataSuccess(arrayList, mTips, pageSize)
        }else{
            mView.onReceivedDataMoreSuccess(arrayList, pageSize)
        }

    }

    override fun onReceivedPopGiftNoPermission() {
        mView.onReceivedPopTreasureChestNoPermission()
    }

    override fun onReceivedPopGiftFailed(offset: Long) {
        mView.onReceivedDataFailed(offset)
    }
}
