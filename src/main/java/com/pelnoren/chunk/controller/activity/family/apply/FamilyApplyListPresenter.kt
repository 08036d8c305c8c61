/*
 * Presenter for a screen listing applications to join a family. It works out which family to show
 * from the intent or from the current user's family, and loads the list once the view is created.
 * It forwards the agree, ignore and ignore-all actions to the model, passing the view cast to
 * Context, then turns each callback into view instructions. onIViewReceivedIntent is expected to
 * set the model's family id before onIViewCreated starts the first load.
 */
package com.pelnoren.chunk.controller.activity.family.apply

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.model.family.apply.FamilyApplyUserEntity
import com.pelnoren.party.R

class FamilyApplyListPresenter : FamilyApplyListContract.IPresenter() {
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        // A null intent and a missing extra both give 0, which the code treats as no family given.
        var familyId = intent?.getIntExtra("family_id", 0) ?: 0
        // fall back to the current user's family
        if (familyId == 0) {
            val userFamily = BaseUserConfig.ins().getUserFamily()
            familyId = userFamily?.familyId ?: 0
        }
        // This second check covers the case where the fallback found nothing either, so the view
        // is told to finish. Execution does not return here, so the model still receives the id.
        if (familyId == 0) {
            mView.onReceivedFinishInstructions()
        }
        mModel.changeFamilyId(familyId)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        requestFamilyApplyList()
    }

    /**
     * Loading is shown first and again in onRequestStart. The cast to Context throws if the view
     * instance is not a Context.
     */
    override fun requestFamilyApplyList() {
        mView.onReceivedDisplayLoadingInstructions()
        mModel.requestFamilyApplyList(
            mView.onProvideViewInstance() as Context,
            object : FamilyApplyListContract.IModel.IFamilyApplyList {
                override fun onRequestStart() {
                    mView.onReceivedDisplayLoadingInstructions()
                }

                override fun onRequestSuccess(applyList: List<FamilyApplyUserEntity>) {
                    mView.onReceivedApplyListSuccess(applyList)
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                    // Codes 460017 and 460020 get an uncancelable dialog whose only action,
                    // confirm, finishes the view. Every other code shows the list failure state.
                    if (errno == 460017 || errno == 460020) {
                        mView.onReceivedSingleDialogNotify(4,
                                DialogConfig.Type.UnCancelable,
                                200,
                                errMsg,
                                R.string.str_confirm,
                                object : HintAction {
                                    override fun onAction() {
                                        mView.onReceivedFinishInstructions()
                                    }
                                })
                    } else {
                        mView.onReceivedApplyListFail()
                    }
                }
            })
    }

    /**
     * applyIds goes to the model as one String unchanged. On success the view receives null rather
     * than a list. 460017 and 460020 only toast, 460024 does the same null update plus a toast,
     * and any other code triggers no view call.
     */
    override fun onIgnoreAllClick(applyIds: String) {
        mModel.onIgnoreAllClick(mView.onProvideViewInstance() as Context,
                applyIds,
                object : FamilyApplyListContract.IModel.IFamilyApplyRequestCallback {
                    override fun onRequestSuccess() {
                        mView.onReceivedApplyListSuccess(null)
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        when (errno) {
                            460017, 460020 -> mView.onReceivedToastNotify(errMsg)
                            460024 -> {
                                mView.onReceivedApplyListSuccess(null)
                                mView.onReceivedToastNotify(errMsg)
                            }
                        }
                    }
                })
    }

    /**
     * Success, and the codes 460024, 460025, 460030 and 460036, remove the entry with this applyId
     * from the view; those codes also toast. 460017 and 460020 toast without removing, and any
     * other code is silent.
     */
    override fun onAgreeClick(applyId: Long) {
        mModel.onAgreeClick(mView.onProvideViewInstance() as Context,
                applyId,
                object : FamilyApplyListContract.IModel.IFamilyApplyRequestCallback {
                    override fun onRequestSuccess() {
                        mView.onReceivedRemoveApply(applyId)
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        when (errno) {
                            460017, 460020 -> mView.onReceivedToastNotify(errMsg)
                            460024, 460025,
                            460030, 460036 -> {
                                mView.onReceivedRemoveApply(applyId)
                                mView.onReceivedToastNotify(errMsg)
                            }
                        }
                    }
                })
    }

    /**
     * This follows the same pattern as onAgreeClick, except that only 460024 removes the entry on
     * failure.
     */
    override fun onIgnoreClick(applyId: Long) {
        mModel.onIgnoreClick(mView.onProvideViewInstance() as Context,
                applyId,
                object : FamilyApplyListContract.IModel.IFamilyApplyRequestCallback {
                    override fun onRequestSuccess() {
                        mView.onReceivedRemoveApply(applyId)
                    }

                    override fun onRequestFail(errno: Int, errMsg: String?) {
                        when (errno) {
                            460017, 460020 -> mView.onReceivedToastNotify(errMsg)
                            460024 -> {
                                mView.onReceivedRemoveApply(applyId)
                                mView.onReceivedToastNotify(errMsg)
                            }
                        }
                    }
                })
    }


}
