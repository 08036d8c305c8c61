/*
 * Presenter for the family settings screen. It takes a family entity from a static holder when an
 * intent arrives, checks whether the user may administer that family, and then tells the view to
 * render it. It also opens the edit, introduction, join-type, join-condition, log and transfer
 * flows. Results return through handleActivityResult for request codes 100 and 101, or through a
 * launcher for the transfer screen. Every flow reads and replaces the one shared
 * mFamilyHomeEntity, so it must be received before onIViewCreated runs the permission check.
 */
package com.pelnoren.chunk.controller.activity.family.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.controller.activity.family.FamilyManageCheckModel
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyActivity
import com.pelnoren.chunk.controller.activity.family.create.CreateFamilyContract
import com.pelnoren.chunk.controller.activity.family.manage.FamilyManageLogActivity
import com.pelnoren.chunk.controller.activity.family.transfer.FamilyTransferActivity
import com.pelnoren.chunk.controller.dialog.family.home.FamilySettingApplyLevelDialog
import com.pelnoren.chunk.model.family.information.FamilyInformationEntity
import com.pelnoren.party.R

class FamilySettingPresenter : FamilySettingContract.IPresenter() {
    /**
     * Current family data shared by every handler. It is replaced after successful edit or
     * introduction results, and while it is null most actions do nothing.
     */
    private var mFamilyHomeEntity: FamilyInformationEntity? = null
    /**
     * Request code matched in handleActivityResult to pick up the edited entity.
     */
    private val mRequestCodeEdit = 100
    /**
     * Request code matched in handleActivityResult to pick up the changed introduction or a close
     * request.
     */
    private val mRequestCodeIntroduction = 101
    /**
     * Registered in onIViewStarted and handed to the transfer screen, so the transfer result is
     * handled in the callback rather than in handleActivityResult.
     */
    private var mTransferActivityLauncher: ActivityResultLauncher<Intent>? = null

    override fun onIViewReceivedIntent(
        intent: Intent,
        isRecreate: Boolean,
        savedInstanceState: Bundle?,
    ) {
        super.onIViewReceivedIntent(intent, isRecreate, savedInstanceState)
        // Both a first and a new intent re-read the holder, so the field always reflects the
        // latest hand-off.
        receiveFamilyInformationEntity()
    }

    override fun onIViewReceivedNewIntent(intent: Intent?) {
        super.onIViewReceivedNewIntent(intent)
        receiveFamilyInformationEntity()
    }

    /**
     * 接收
     */
    private fun receiveFamilyInformationEntity() {
        // Taking the value and then clearing the holder means each hand-off is used once. If the
        // holder is empty, the field becomes null and onCheckManage reports an error.
        mFamilyHomeEntity = FamilySettingContract.FamilySettingDataHolder.mFamilyHomeEntity
        FamilySettingContract.FamilySettingDataHolder.mFamilyHomeEntity = null
    }

    override fun onIViewStarted() {
        // A RESULT_OK from the transfer screen closes this settings screen; other result codes are
        // ignored.
        mTransferActivityLauncher = mView.onProvideViewInstance().registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            if (it.resultCode == Activity.RESULT_OK){
                mView.onReceivedFinishInstructions()
            }
        }
        super.onIViewStarted()
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Runs after onIViewReceivedIntent has filled mFamilyHomeEntity, so the check sees the
        // received family.
        onCheckManage()
    }

    override fun onCheckManage() {
        // The loading state is shown first; both outcomes are then delivered through view
        // callbacks.
        mView.onReceivedDisplayLoadingInstructions()
        val activity = mView.onProvideViewInstance()
        val entity = mFamilyHomeEntity
        if (entity != null) {
            FamilyManageCheckModel().checkFamilyAdministrator(
                activity,
                entity.familyEntity.familyId,
                object : FamilyManageCheckModel.FamilyManageCheckListener {
                    override fun onCheckPass() {
                        mView.onReceivedCheckSuccess(entity)
                    }

                    override fun onCheckError(error: Int, errMsg: String?) {
                        // checkMangePermission returns true for the three permission codes after
                        // showing its own dialog, so the generic error is shown only for other
                        // codes.
                        if (!checkMangePermission(error, errMsg, true)) {
                            mView.onReceivedCheckError()
                        }
                    }
                })

        } else {
            // With no entity, the error is reported at once and no check request is made.
            mView.onReceivedCheckError()
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)
        // The edit screen writes the updated entity into CreateFamilyContract's holder. It is
        // taken, cleared and re-rendered in full through the same success callback used after the
        // permission check.
        if (requestCode == mRequestCodeEdit) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    mFamilyHomeEntity = CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity
                    CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity = null
                    mFamilyHomeEntity?.let {
                        mView.onReceivedCheckSuccess(it)
                    }
                }
            }
        } else if (requestCode == mRequestCodeIntroduction) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The same static field on FamilyIntroductionActivity carries the entity both
                    // ways: onIntroductionClick sets it, and it is read and cleared here.
                    mFamilyHomeEntity = FamilyIntroductionActivity.mFamilyHomeEntity
                    FamilyIntroductionActivity.mFamilyHomeEntity = null

                    // 获得当前的简介
                    mFamilyHomeEntity?.let {
                        mView.onReceivedIntroductionChange(it.familyEntity.intro)
                    }
                }

                // A result code of 1 from the introduction screen closes this settings screen.
                1 -> {
                    mView.onReceivedFinishInstructions()
                }
            }
        }
    }

    override fun onEditClick() {
        mFamilyHomeEntity?.let {
            // The edit screen reads this holder, while the bundle carries the create and modify
            // costs plus the edit flag.
            CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity = it

            val bundle = CreateFamilyActivity.buildBundle(
                it.goldNumOfCreate,
                it.charmNumOfCreate,
                it.goldNumOfModifyInfo
            )
            bundle.putBoolean("family_edit", true)
            mView.onReceivedOpenActivityForResultInstructions(
                CreateFamilyActivity::class.java,
                bundle,
                mRequestCodeEdit,
                false
            )
        }
    }

    override fun onIntroductionClick() {
        // The field is assigned even when null, so the introduction screen receives whatever this
        // presenter currently holds.
        FamilyIntroductionActivity.mFamilyHomeEntity = mFamilyHomeEntity
        mView.onReceivedOpenActivityForResultInstructions(
            FamilyIntroductionActivity::class.java,
            null,
            mRequestCodeIntroduction,
            false
        )
    }

    override fun onJoinTypeClick(curSelectJoinType: String) {
        val activity = mView.onProvideViewInstance()
        val applyText = activity.getString(R.string.family_setting_apply)
        val freedomText = activity.getString(R.string.family_setting_join)
        // The current choice is found by comparing the displayed label with the apply string; any
        // other text marks the free-join option as selected.
        val curSelect = curSelectJoinType == applyText
        OperatorTable.make(
            OperatorConfig.Type.DesignV100Bottom, activity
        )
            .addItem(
                OperatorConfig.DesignV100Bottom<Any>(
                applyText,
                null
            )
                .setSelected(curSelect)
                .setAction { _ ->
                    val entity = mFamilyHomeEntity
                    if (entity != null) {
                        // Passing true requests apply-to-join. The view label changes only after
                        // the server reports success. Failures with other error codes get no
                        // feedback here, because the boolean result is ignored.
                        mModel.requestChangeApplyType(activity, entity.familyEntity.familyId, true, object : FamilySettingContract.IModel.ChangeListener {
                            override fun onChangeSuccess(intro: String?) {
                                mView.onReceivedJoinTypeChange(applyText)
                            }

                            override fun onChangeFail(error: Int, errMsg: String?) {
                                checkMangePermission(error, errMsg)
                            }
                        })

                    }
                })
            .addItem(
                OperatorConfig.DesignV100Bottom<Any>(
                    freedomText,
                    null
                )
                    .setSelected(!curSelect)
                    .setAction { _ ->
                        val entity = mFamilyHomeEntity
                        if (entity != null) {
                            // Passing false requests free joining; the success and failure
                            // handling mirrors the apply option.
                            mModel.requestChangeApplyType(activity, entity.familyEntity.familyId, false, object : FamilySettingContract.IModel.ChangeListener {
                                override fun onChangeSuccess(intro: String?) {
                                    mView.onReceivedJoinTypeChange(freedomText)
                                }

                                override fun onChangeFail(error: Int, errMsg: String?) {
                                    checkMangePermission(error, errMsg)
                                }
                            })

                        }
                    }
                    .setSelectAction{ _ ->

                    }
            )
            .setStyle(2).show()
    }

    override fun onJoinConditionClick(curSelectJoinLevel: Int) {
        val activity = mView.onProvideViewInstance()
        val entity = mFamilyHomeEntity
        val noLevelText =
            activity.getString(R.string.family_setting_join_condition_no_level)
        val levelText = activity.getString(R.string.family_setting_join_condition_level)
        // A level above 0 means a level requirement is active, so the second item is shown as
        // selected.
        val curSelect = curSelectJoinLevel > 0
        // Falls back to 0 when there is no entity or setting; for example, a requirement of 10 is
        // formatted into the join-level subtitle.
        val joinLevel = entity?.familySetting?.levelRequirement ?: 0
        val joinLevelLabel = activity.getString(R.string.family_setting_join_level, joinLevel)
        val levelSetText = activity.getString(R.string.family_setting_set_join_condition)
        // Receives the item's data, which is 0 for the no-level option, and sends it as the new
        // condition. On success the view is always told 0, whatever value was sent.
        val freedomListener = HintAction2<Int> {
            if (entity != null) {
                mModel.requestChangeApplyCondition(activity, entity.familyEntity.familyId, it, object : FamilySettingContract.IModel.ChangeListener {
                    override fun onChangeSuccess(intro: String?) {
                        mView.onReceivedJoinConditionChange(0)
                    }

                    override fun onChangeFail(error: Int, errMsg: String?) {
                        checkMangePermission(error, errMsg)
                    }
                })
            }
        }
        // Kept because inside the anonymous listener below, this refers to the listener object,
        // not to the presenter.
        val presenter = this
        // Opens the level dialog with the current mFamilyHomeEntity. The dialog reports the edited
        // level or a failure back through the listener, and this presenter only updates the view.
        val levelListener = HintAction2<Int> {
            val dialog = FamilySettingApplyLevelDialog()
            dialog.setData(mFamilyHomeEntity)
            dialog.setDependentActivity(activity)
            dialog.setListener(object : FamilySettingApplyLevelDialog.IFamilySettingApplyLevelDialogListener {
                override fun onGetEditedContent(level: Int) {
                    mView.onReceivedJoinConditionChange(level)
                }

                override fun onGetFail(error: Int, errMsg: String?) {
                    presenter.checkMangePermission(error, errMsg)
                }
            })
            DialogHint.make(dialog).show()
        }
        OperatorTable.make(
            OperatorConfig.Type.DesignV100Bottom, activity
        )
            .addItem(
                OperatorConfig.DesignV100Bottom<Int>(
                    noLevelText,
                    null
                )
                    .setData(0)
                    .setSelected(!curSelect)
                    .setAction(freedomListener)
                    .setSelectAction(freedomListener)
            )
            .addItem(
                OperatorConfig.DesignV100Bottom<Int>(
                    if (!curSelect) levelSetText else levelText,
                    if (!curSelect) null else joinLevelLabel
                )
                    .setSelected(curSelect)
                    .setAction(levelListener)
                    .setSelectAction(levelListener)
            )
            .setStyle(2).show()
    }

    override fun onManageLogClick() {
        val activity = mView.onProvideViewInstance()
        // The family id is passed as a string, or as null when no entity is held.
        FamilyManageLogActivity.open(
            activity,
            mFamilyHomeEntity?.familyEntity?.familyId?.toString()
        )
    }

    override fun onTransferClick() {
        val activity = mView.onProvideViewInstance()
        // The launcher is null until onIViewStarted has run, and the transfer cost is null without
        // an entity.
        FamilyTransferActivity.open(activity,
            mFamilyHomeEntity?.familyEntity?.familyId?.toString(),
            mFamilyHomeEntity?.goldNumOfTransfer,
            mTransferActivityLauncher)
    }

    /**
     * Returns true when the error is one of the three permission codes, meaning it was handled
     * here. With showDialog set, it shows an uncancelable dialog whose confirm button closes the
     * screen; otherwise it shows a toast. Any other code returns false and leaves handling to the
     * caller.
     */
    private fun checkMangePermission(
        error: Int,
        errMsg: String?,
        showDialog: Boolean = true
    ): Boolean {
        val activity = mView.onProvideViewInstance()
        val presenter = this
        return when (error) {
            460017, 460018, 460020 -> {
                if (showDialog) {
                    DialogHint.make(
                        DialogConfig.Type.UnCancelable,
                        4,
                        activity,
                        errMsg ?: "", R.string.str_confirm) {
                        presenter.mView.onReceivedFinishInstructions()
                    }.show()
                } else {
                    mView.onReceivedToastNotify(errMsg)
                }
                true
            }
            else -> {
                false
            }
        }
    }
}
