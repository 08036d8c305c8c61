/*
 * Drives the screen. It stores the envelope id from the launching intent, registers itself as the
 * model's Subscriber, starts the first load once the view is created, and routes each reply to the
 * view according to its pull flag.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.details

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeDetailsEntity

class RedEnvelopeDetailsPresenter : RedEnvelopeDetailsContract.IPresenter(), RedEnvelopeDetailsContract.IModel.Subscriber{

    /**
     * Stays 0 if the intent is null or has no id extra, and that 0 is then sent as redpacketId.
     */
    private var redPacketId:Long = 0

    override fun loadData() {
        mView.showLoading()
        mModel.onRequestDetails(mView.onProvideViewInstance(),redPacketId,0,false);
    }

    override fun onRequestRefreshList(offsetTime: Int) {
        mModel.onRequestDetails(mView.onProvideViewInstance(),redPacketId,offsetTime,true);
    }

    override fun onIViewReceivedIntent(recivedIntent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(recivedIntent, isRestored, savedState)
        // Registration happens here, so only requests made after this point reach
        // onRevertDetailsSuccess or onRevertDetailsFail.
        mModel.setCallback(this);
        recivedIntent?.apply {
            redPacketId = getLongExtra("id",0)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        loadData();
    }

    /**
     * A reply with pull = false (loadData, offset 0) replaces the list; a reply with pull = true
     * (load-more) is appended to it.
     */
    override fun onRevertDetailsSuccess(info: RedEnvelopeDetailsEntity, pull: Boolean) {
        if(pull){
            mView.onRevertDetailsAdd(info);
        }else{
            mView.onRevertDetailsHead(info);
        }
    }

    override fun onRevertDetailsFail(pull: Boolean) {
        mView.onRevertDetailsFail(pull);
    }
}
