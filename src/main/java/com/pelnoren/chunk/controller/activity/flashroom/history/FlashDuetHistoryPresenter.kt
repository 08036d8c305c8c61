/*
 * Connects the flash duet history view to FlashDuetHistoryModel. When the view is created it
 * registers itself as the model's callback, starts the first load and shows a loading state. Model
 * results are then routed to the view as set, append, empty, remove or follow updates. Deleting a
 * record takes two user steps: picking Delete from a "more" sheet, then confirming in a dialog,
 * and only then is the model asked to remove it.
 */
package com.pelnoren.chunk.controller.activity.flashroom.history

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.model.flashroom.FlashDuetHistoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class FlashDuetHistoryPresenter : FlashDuetHistoryContract.IPresenter(), FlashDuetHistoryContract.IModel.Callback {
    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback must be registered before request() runs, otherwise the first load's result
        // would have no receiver.
        mModel?.setCallback(this)
        request()
        mView?.onReceivedLoading()
    }


    override fun request(lastRecordId: Int) {
        // If the provided activity is not a Context, null is passed and the model reports failure
        // without sending a request.
        mModel?.request(mView.provideFragmentAct() as? Context, lastRecordId)
    }

    override fun addAttention(userEntity: BaseUserEntity) {
        mModel?.addAttention(mView.provideFragmentAct() as? Context, userEntity)
    }

    override fun onMoreClick(recordId: Int) {
        val activity: FragmentActivity = mView.onProvideViewInstance() as FragmentActivity
        // Showing the sheet on a finishing activity is skipped.
        if (activity.isFinishing) {
            return
        }
        val lightSix = OperatorTable.make(OperatorConfig.Type.LightSix, activity)
                .addItems(
                        OperatorConfig.SixItem<Any>(activity.getString(R.string.str_delete))
                                .setAction {
                                    // Choosing Delete only opens a confirmation dialog; nothing is
                                    // removed until the user confirms there.
                                    deleteHistory(recordId)
                                }
                )
                .setStyle(2)
        lightSix.show()
    }

    override fun onReceivedRemoveSuccess(recordId: Int) {
        mView?.onReceivedRemove(recordId)
    }

    override fun onReceivedRemoveFailed() {
    }

    override fun onReceivedAttentionSuccess(userId: Int) {
        mView?.onReceivedAttention(userId)
    }

    override fun onReceivedAttentionFailed() {
    }

    override fun onReceivedDataFailed() {
        mView?.onReceivedFail()
    }

    override fun onReceivedDataSuccess(data: List<FlashDuetHistoryEntity>?, reserveDays: String?, isRefresh: Boolean) {
        // An empty result shows the empty state only on a refresh; an empty later page falls
        // through to onReceivedAddData, so the rows already shown stay in place.
        if (CollectionUtils.isEmpty(data) && isRefresh) {
            mView?.onReceivedEmpty()
            return
        }

        if (isRefresh) {
            mView?.onReceivedSetData(data, reserveDays)
        } else {
            mView?.onReceivedAddData(data)
        }
    }

    private fun deleteHistory(recordId: Int) {

        // Confirming starts removeHistory for this record, and the view drops the row in
        // onReceivedRemoveSuccess; cancelling does nothing.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.flash_duet_history_remove_title_hint,
                R.string.confirm, R.string.cancel, {
            mModel?.removeHistory(mView.provideFragmentAct() as? Context, recordId)
        }, { })
    }

}
