/*
 * Loads guess history page by page through the model and passes the results to the view. A null
 * playStartTime marks the first page, which shows a loading state and is reported as full data or
 * as a plain failure. A non-null value marks a further page, which is appended or reported as an
 * add-more failure. The model callback is subscribed once the view delivers its intent.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.history

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.model.guess.history.GuessHistoryEntity
import com.pelnoren.chunk.model.guess.history.GuessUserEntity

class MyGuessHistoryPresenter : MyGuessHistoryContract.IPresenter() {
    private val guessHistoryCallback = object : MyGuessHistoryContract.IModel.IGuessHistoryCallback {
        override fun onRequestSuccess(
            guessUserEntity: GuessUserEntity,
            playerList: ArrayList<GuessHistoryEntity>?
        ) {
            mView.onReceivedDismissLoadingInstructions()
            mView.onReceivedGetData(guessUserEntity, playerList)
        }

        override fun onRequestMoreSuccess(playerList: ArrayList<GuessHistoryEntity>?) {
            mView.onReceivedAddMoreData(playerList)
        }

        override fun onRequestFail(errno: Int?, errMsg: String?, playStartTime: Long?) {
            if (playStartTime == null) {
                mView.onReceivedDismissLoadingInstructions()
                mView.onReceivedGetFail()
            } else {
                mView.onReceivedAddMoreFail()
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        mModel.subscribeRequestCallback(guessHistoryCallback)
    }

    override fun requestRecord(playStartTime: Long?) {
        if (playStartTime == null) {
            mView.onReceivedDisplayLoadingInstructions()
        }

        // The view instance is cast to Context, so a view that is not a Context makes this throw
        // ClassCastException.
        mModel.requestRecord(mView.onProvideViewInstance() as Context, playStartTime)
    }
}
