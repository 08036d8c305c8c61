/*
 * Starts a history request for the attached view and passes the model's success or failure, with
 * its offset, straight back to the view.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryInfoEntity

class GuessDrawMyHistoryPresenter : GuessDrawMyHistoryContract.IPresenter() {

    override fun requestHistoryData(offset: Long) {
        // Nothing is requested, and the view gets no callback, when provideFragmentAct gives null
        // or checkRun rejects the result.
        val last = mView.provideFragmentAct() ?: return
        if (!checkRun(last))  return
        mModel.requestHistoryData(last, offset, object : GuessDrawMyHistoryContract.IModel.IHistoryCallback {
            override fun onRequestSuccess(offset: Long, infoEntity: GuessDrawHistoryInfoEntity, entityArray: Array<GuessDrawHistoryEntity>) {
                mView.onReceivedHistorySuccess(offset, infoEntity, entityArray)
            }

            override fun onRequestFail(offset: Long, errno: Int, errMsg: String?) {
                mView.onReceivedHistoryFail(offset, errno, errMsg)
            }

        })
    }
}
