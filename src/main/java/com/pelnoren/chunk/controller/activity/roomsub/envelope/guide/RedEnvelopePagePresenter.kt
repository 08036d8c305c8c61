/*
 * Drives the red envelope entry page. On receiving the intent it registers itself as the model's
 * callback and reads the room id. On view creation it requests the configuration, and a retry
 * repeats the same request. It caches the latest configuration and passes it to
 * RedEnvelopeActivity, which is started for result with code 18. A result of 0 carrying "info"
 * replaces the cache, while results -1, 1 and 2 go to the view as finish instructions.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager
import com.pelnoren.chunk.controller.activity.roomsub.envelope.info.RedEnvelopeConfigEntity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.list.RedEnvelopeListActivity
import com.pelnoren.chunk.controller.activity.roomsub.envelope.red.RedEnvelopeActivity
import com.pelnoren.chunk.getParcelableExtraCompat

class RedEnvelopePagePresenter : RedEnvelopePageContract.IPresenter(),
    RedEnvelopePageContract.IModel.Subscriber {


    /**
     * Set by a successful request and by a result of 0. It stays null until then, so opening a red
     * envelope before loading finishes puts a null "info" extra in the intent.
     */
    private var mRedEnvelopeConfigEntity:RedEnvelopeConfigEntity? = null
    private val FOR_RESULT_CODE = 18


    /**
     * Kept non-null: it starts as "" and is reset to "" when no current room or room id exists.
     */
    private var mRoomId: String? = "";
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mModel.setCallback(this)
        mRoomId=RoomManager.currentNullableInstance()?.configurationManager?.roomId
        if(mRoomId==null){
            mRoomId=""
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.onRequestGetConfiguration(mView.onProvideViewInstance() as Activity,mRoomId)
    }

    override fun retryListener() {
        mModel.onRequestGetConfiguration(mView.onProvideViewInstance() as Activity,mRoomId)
    }

    override fun openRedEnvelope(redEnvelope: Int) {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        // A finishing activity launches nothing.
        if(!activity.isFinishing){
            var intent:Intent = Intent(activity,RedEnvelopeActivity::class.java)
            intent.putExtra("id",redEnvelope)
            intent.putExtra("roomId",mRoomId)
            intent.putExtra("info",mRedEnvelopeConfigEntity)
            // Falls back to 0 when there is no current room, configuration manager or member
            // count.
            intent.putExtra("member_count",RoomManager.currentNullableInstance()?.configurationManager?.memberCount?:0)
            activity.startActivityForResult(intent,FOR_RESULT_CODE)
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Only requests started by openRedEnvelope are handled here.
        if(requestCode==FOR_RESULT_CODE){
            when(resultCode){
                -1, 1, 2-> {
                    mView.onReceivedFinishInstructions(resultCode,data)
                }
                // The red envelope page hands back its updated configuration
                0->{
                    // Missing data or a missing "info" extra leaves the previous cache in place.
                    // For example, result 0 with null data changes nothing.
                    data?.let {
                        val parcelableExtraCompat = data.getParcelableExtraCompat(
                            "info",
                            RedEnvelopeConfigEntity::class.java
                        )

                        parcelableExtraCompat?.let {
                            mRedEnvelopeConfigEntity = parcelableExtraCompat
                        }
                    }
                }
            }
        }
    }

    override fun openList() {
        val activity = mView.onProvideViewInstance() as FragmentActivity
        if(!activity.isFinishing){
            var intent:Intent = Intent(activity, RedEnvelopeListActivity::class.java)
            intent.putExtra("roomId",mRoomId)
            activity.startActivity(intent)
        }
    }

    /**
     * The cache is updated before the view is refreshed, so a click made after setDescribe passes
     * this configuration.
     */
    override fun revertGetConfigurationSuccess(info: RedEnvelopeConfigEntity) {
        mRedEnvelopeConfigEntity = info
        mView.setDescribe(info)
    }

    /**
     * errno and errMsg are dropped; the view only switches to its failure state.
     */
    override fun revertGetConfigurationFailed(errno: Int, errMsg: String?) {
        mView.revertGetConfigurationFailed()
    }
}
