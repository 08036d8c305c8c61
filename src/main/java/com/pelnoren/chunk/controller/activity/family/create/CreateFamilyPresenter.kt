/*
 * Drives a screen that either creates a family or edits an existing one, sitting between a view
 * (mView) and a model (mModel) that holds the form state. onIViewReceivedIntent seeds the model
 * from intent extras and, in edit mode, from the shared FamilySettingDataHolder; onIViewCreated
 * then pushes that state to the view, and onIViewStarted registers the permission launcher. The
 * cover picker needs permission before it opens the camera or the local album, and both send their
 * result back through handleActivityResult. Name and nameplate edits go to the model, and the
 * submit button's enabled state is recomputed after every change. On submit, a confirm dialog
 * leads to the model request, and the callback either finishes the screen or maps error codes to
 * dialogs.
 */
package com.pelnoren.chunk.controller.activity.family.create

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.DialogUtil
import com.pelnoren.chunk.app.utils.FormatRulesUtils
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.utils.SDCardUtils
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.album.camera.CameraActivity
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity
import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity
import com.pelnoren.chunk.controller.dialog.family.create.FamilyNameplatePreviewDialog
import com.pelnoren.chunk.getParcelableArrayListExtraCompat
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.party.R
import java.io.File

/**
 * 创建家族Presenter
 */
internal class CreateFamilyPresenter : CreateFamilyContract.IPresenter() {

    /**
     * Stays null until onIViewStarted builds it, so both cover actions check for null and show a
     * warning instead of asking for permission.
     */
    private var mPermissionNoticeUtils: PermissionNoticeUtils? = null
    /**
     * 7 * 4 = 28, the name limit handed to the view; the presenter itself never truncates the
     * name, and isButtonEnable does not check its length.
     */
    private val mFamilyNameMaxLength = 7 * 4
    /**
     * Nameplate limit of 6, passed to the view and used once to cut the initial nameplate in edit
     * mode.
     */
    private val mFamilyNameplateMaxLength = 6
    /**
     * Initialised only in onIViewStarted; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivityResultLauncher: ActivityResultLauncher<Array<String>>//请求多个权限
    /**
     * On a restored view it returns early, so the model keeps its restored state and is not
     * overwritten by the intent extras; missing extras default to 0 or false.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (isRestored) return
        if (intent != null) {
            mModel.onChangeCreateFamilyCostCoin(
                intent.getIntExtra(
                    "family_create_gold",
                    0
                )
            )
            mModel.onChangeCreateFamilyCharm(
                intent.getIntExtra(
                    "family_create_charm",
                    0
                )
            )
            mModel.onChangeModifyFamilyCostCoin(
                intent.getIntExtra(
                    "family_modify_gold",
                    0
                )
            )
            // This flag decides the title, the buttons, the confirm text, the cost shown and the
            // rule in isButtonEnable.
            val editMode: Boolean = intent.getBooleanExtra("family_edit", false)
            mModel.onChangeIsEditMode(editMode)
            if (editMode) {
                // The holder is a one-shot handoff: the entity is read, then cleared, so a later
                // screen opened without fresh data cannot see a stale entity.
                val familyHomeEntity = CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity
                CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity = null //用后置空
                mModel.setFamilySettingData(familyHomeEntity)
                // A null entity or nameplate flows on as null into FormatRulesUtils.subString with
                // the limit of 6.
                val nameplate = familyHomeEntity?.familyEntity?.nameplateText
                val subNameplate = FormatRulesUtils.subString(
                    nameplate,
                    mFamilyNameplateMaxLength
                )
                mModel.onChangeEditFamilyNameplate(subNameplate)
            }
        }
    }

    /*
     * 通过V层触发控制逻辑
     */
    override fun onIViewCreated() {
        // Runs after onIViewReceivedIntent has filled the model, and sends every initial value to
        // the view before onInitViews.
        super.onIViewCreated()
        val editMode = mModel.provideIsEditMode()
        mView.onReceivedTitle(editMode)
        if (editMode) {
            // Only edit mode has an existing cover to show; in create mode the cover area starts
            // empty.
            val familyCoverPath: String? = mModel.provideFamilyCoverPath()
            mView.onReceivedFamilyCoverUri(familyCoverPath)
        }
        // A null name becomes "", so the view gets length 0; the trailing true asks the view to
        // write the text into its field, while typing passes false.
        val name = mModel.provideFamilyName() ?: ""
        mView.onReceivedFamilyName(
            name,
            name.length,
            mFamilyNameMaxLength,
            true
        )
        val familyNameplate = mModel.provideFamilyNameplate() ?: ""
        // forceUpdate is true here only, so the view fills the nameplate field once; the same
        // string also goes back into the model.
        checkFamilyNameplate(familyNameplate, true)
        mView.onReceivedPreviewFamilyNameplate(
            editMode, familyNameplate, mModel.provideFamilyLevel(),
            mModel.provideFamilyNameplateId()
        )
        mView.onReceivedCreateFamilyEnable(isButtonEnable())
        mView.onReceivedButton(editMode)
        mView.onInitViews()
    }

    override fun onIViewStarted() {
        // Assumes the view instance is a FragmentActivity; any other type throws
        // ClassCastException here, and registration is done before super.onIViewStarted().
        mActivityResultLauncher = (mView.onProvideViewInstance() as FragmentActivity)
            .registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                // The permission result map is broadcast under the hash code of
                // mPermissionNoticeUtils; by the time the callback runs, the field has been
                // assigned below, so the key matches that instance.
                EventProxy.notifyEvent(mPermissionNoticeUtils?.hashCode() ?: 0, it)
            }
        mPermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)
        super.onIViewStarted()
    }

    override fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.handleActivityResult(requestCode, resultCode, data)
        // Both the camera and the album are launched with request code 1012; any other code, or a
        // cancelled result, is ignored.
        if (requestCode != 1012 || resultCode != Activity.RESULT_OK) return
        // A result carrying a "data" string is treated as a ready file path and goes to the model
        // and the view as is.
        if (data != null && data.hasExtra("data")) {
            var filePath: String? = data.getStringExtra("data")
            if (filePath != null) {
                mModel.onChangeFamilyCoverPath(filePath)
                mView.onReceivedFamilyCoverPath(filePath)
                mView.onReceivedCreateFamilyEnable(isButtonEnable())
            }
        } else if (data != null && data.hasExtra("info")) {
            // The album form returns a list of LocalAlbumEntity; only the first entry is used,
            // which matches the "max" of 1 sent when launching.
            val infos = data.getParcelableArrayListExtraCompat(
                "info",
                LocalAlbumEntity::class.java
            )

            if (!infos.isNullOrEmpty() && infos.size > 0) {
                // With a media id, a content URI is built by appending the id, e.g. id "42" gives
                // EXTERNAL_CONTENT_URI + "/42". The view shows that URI, while the model gets a
                // copied file path, or "" if the copy returns null.
                if (!TextUtils.isEmpty(infos[0].id)) {
                    val localUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + infos[0].id)

                    mView.onReceivedFamilyCoverUri(localUri.toString())
                    val filePath = SDCardUtils.copyAlbumFile(
                        mView.onProvideViewInstance(),
                        localUri
                    )
                    mModel.onChangeFamilyCoverPath(filePath ?: "")
                    mView.onReceivedCreateFamilyEnable(isButtonEnable())
                } else {
                    // With no id, the entity's own path is used for both the model and the view.
                    val path = infos[0].path
                    mModel.onChangeFamilyCoverPath(path)
                    mView.onReceivedFamilyCoverPath(path)
                    mView.onReceivedCreateFamilyEnable(isButtonEnable())
                }
            }

        }
    }

    /**
     * Shows a bottom sheet with two entries, camera and local album. Each first asks for its
     * permission type, and only when it is granted starts its activity with max 1, type 15 and
     * request code 1012, so the pick comes back to handleActivityResult.
     */
    override fun onChooseFamilyCoverClick() {
        val activity = mView.onProvideViewInstance()
        OperatorTable.make(
            OperatorConfig.Type.DesignV100Bottom,
            activity
        ).addItems(
            OperatorConfig.DesignV100Bottom<Void>(
                activity.getString(R.string.friend_circle_cover_type_camera),
                null
            ).setAction(object : HintAction2<Void> {
                override fun onAction(t: Void?) {
                    try {
                        // Without the permission helper, which exists only after onIViewStarted,
                        // the camera path shows the camera failure warning and stops.
                        if (mPermissionNoticeUtils == null) {
                            DialogUtil.showWarningDlg(
                                activity,
                                activity.getString(R.string.photo_camera_fail_auth)
                            )
                            return
                        } else {
                            // Uses the camera upload permission type; when permission is denied,
                            // nothing happens in this callback.
                            mPermissionNoticeUtils?.showDialogOfNew(
                                activity,
                                PermissionsTypeV2.CAMERA_UPLOAD_AVATAR,
                                object : SimpleIonDialogClickListener() {
                                    override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                        if (hasPermissions) {
                                            try {
                                                val intent = Intent(
                                                    activity,
                                                    CameraActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "max",
                                                    1
                                                )
                                                // Same extras as the album launch below, so both
                                                // return through the same branch of
                                                // handleActivityResult.
                                                intent.putExtra(
                                                    "type",
                                                    15
                                                )
                                                (mView as CreateFamilyContract.IView).onReceivedOpenActivityForResultInstructions(
                                                    intent,
                                                    1012,
                                                    false
                                                )
                                            } catch (e: java.lang.Exception) {
                                                // A failure to start the camera shows the same
                                                // warning as a missing helper.
                                                DialogUtil.showWarningDlg(
                                                    activity,
                                                    activity.getString(R.string.photo_camera_fail_auth)
                                                )
                                            }
                                        }
                                    }

                                    // Dismissing the permission dialog needs no action.
                                    override fun onDismiss() {}
                                })
                        }
                    } catch (e: java.lang.Exception) {
                        DialogUtil.showWarningDlg(
                            activity,
                            activity.getString(R.string.photo_camera_fail_auth)
                        )
                    }
                }
            }).showSelected(false),
            OperatorConfig.DesignV100Bottom<Void>(
                activity.getString(R.string.friend_circle_cover_type_local),
                null
            ).setAction(object : HintAction2<Void> {
                override fun onAction(t: Void?) {
                    // The album path mirrors the camera path, but with the storage permission type
                    // and the album failure text.
                    if (mPermissionNoticeUtils == null) {
                        DialogUtil.showWarningDlg(
                            activity,
                            activity.getString(R.string.photo_album_fail)
                        )
                        return
                    } else {
                        mPermissionNoticeUtils?.showDialogOfNew(
                            activity,
                            PermissionsTypeV2.STORAGE_UPLOAD_AVATAR,
                            object : SimpleIonDialogClickListener() {
                                override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                                    if (hasPermissions) {
                                        try {
                                            // Built from a fresh mView.onProvideViewInstance()
                                            // call rather than the captured activity.
                                            val intent = Intent(
                                                mView.onProvideViewInstance(),
                                                LocalAlbumActivity::class.java
                                            )
                                            intent.putExtra(
                                                "max",
                                                1
                                            )
                                            intent.putExtra(
                                                "type",
                                                15
                                            )
                                            (mView as CreateFamilyContract.IView).onReceivedOpenActivityForResultInstructions(
                                                intent,
                                                1012,
                                                false
                                            )
                                        } catch (e: java.lang.Exception) {
                                            // A failure to start the album shows the album
                                            // warning.
                                            DialogUtil.showWarningDlg(
                                                activity,
                                                activity.getString(R.string.photo_album_fail)
                                            )
                                        }
                                    }
                                }

                                // Dismissal needs no action.
                                override fun onDismiss() {}
                            })
                    }
                }
            }).showSelected(false)
        ).setStyle(2).show()
    }

    /**
     * Closes the keyboard first so the preview dialog is not covered. A null nameplate is shown as
     * "", together with the model's nameplate id and level.
     */
    override fun onPreviewFamilyNameplateClick(nameplate: String?) {
        SoftKeyboardUtils.closeSoftKeyBoard(mView.onProvideViewInstance())
        val dialog = FamilyNameplatePreviewDialog(
            nameplate ?: "", mModel.provideFamilyNameplateId(),
            mModel.provideFamilyLevel()
        )
        dialog.setDependentActivity(mView.onProvideViewInstance())
        DialogHint.make(dialog).show()
    }

    override fun onCreateFamilyClick() {
        // Returns silently if the view or its activity is gone.
        val view: CreateFamilyContract.IView = mView ?: return
        val activity = view.onProvideViewInstance() ?: return
        // A non-null result is a validation error; its msgResId text is toasted and nothing is
        // sent.
        val errorStringRes = mModel.provideFamilyInputTextValid()
        if (errorStringRes != null) {
            mView.onReceivedToastNotify(activity.resources.getString(errorStringRes.msgResId))
            return
        } else {
            val isEditMode = mModel.provideIsEditMode()
            // The confirm text is formatted with the modify cost in edit mode, or the create cost
            // otherwise; the request is sent only if the user confirms.
            DialogHint.make<DialogHint.DialogType>(
                DialogConfig.Type.Cancelable,
                4,
                activity,
                activity.getString(
                    if (isEditMode) R.string.family_setting_edit_dialog_content else R.string.create_family_create_button,
                    if (isEditMode) mModel.provideModifyFamilyCostCoin() else mModel.provideCreateFamilyCostCoin()
                ),
                R.string.str_confirm,
                object : HintAction {
                    override fun onAction() {
                        mModel.onCreateOrModifyFamily(activity, object : CreateFamilyContract.IModel.ICreateFamilyCallback {
                            // Overload receiving only the new id: the screen finishes with
                            // RESULT_OK and the id under "family_id".
                            override fun onRequestSuccess(familyId: Int) {
                                val view: CreateFamilyContract.IView? = mView
                                view?.onReceivedFinishInstructions(Activity.RESULT_OK, Intent().apply {
                                    putExtra("family_id", familyId)
                                })
                            }

                            // Overload receiving the changed fields: only non-empty values
                            // overwrite the held entity, and null or "" leaves the old value.
                            override fun onRequestSuccess(familyId: Int, name: String?, nameplate: String?, cover: String?) {
                                val familyHomeEntity = mModel.provideFamilySettingData()
                                if (familyHomeEntity != null) {
                                    if (!name.isNullOrEmpty()) familyHomeEntity.familyEntity.name = name
                                    if (!nameplate.isNullOrEmpty()) familyHomeEntity.familyEntity.nameplateText = nameplate
                                    if (!cover.isNullOrEmpty()) familyHomeEntity.familyEntity.cover = cover
                                    // Puts the updated entity back into the same holder that
                                    // onIViewReceivedIntent reads and clears, before finishing.
                                    CreateFamilyContract.FamilySettingDataHolder.mFamilyHomeEntity = familyHomeEntity
                                }
                                val view: CreateFamilyContract.IView? = mView
                                view?.onReceivedFinishInstructions(Activity.RESULT_OK, null)
                                // The global family LiveData gets the same non-empty changes;
                                // reassigning the same object is what makes LiveData dispatch it
                                // to observers.
                                val familyEntity: FamilyEntity? = BaseUserConfig.ins()
                                    .getFamilyLiveData().value
                                if (familyEntity != null) {
                                    if (!name.isNullOrEmpty()) familyEntity.name = name
                                    if (!nameplate.isNullOrEmpty()) familyEntity.nameplateText = nameplate
                                    if (!cover.isNullOrEmpty()) familyEntity.cover = cover
                                    BaseUserConfig.ins().getFamilyLiveData().value = familyEntity
                                }
                            }
                            override fun onRequestFail(errno: Int, errMsg: String?) {
                                // Maps error codes to UI: -1 shows a generic request failure
                                // toast, and codes not listed are ignored.
                                when (errno) {
                                    -1 ->
                                        mView.onReceivedToastNotify(R.string.http_request_fail)

                                    // Shows the server message with a recharge button, which opens
                                    // UserAccountActivity with argument 1; if there is no message,
                                    // no dialog is shown.
                                    450003 -> {
                                        if (errMsg != null) {
                                            DialogHint.make<DialogHint.DialogType>(
                                                DialogConfig.Type.Cancelable,
                                                4,
                                                activity,
                                                errMsg,
                                                R.string.common_recharge,
                                                object : HintAction {
                                                    override fun onAction() {
                                                        UserAccountActivity.open(
                                                            mView.onProvideViewInstance(),
                                                            1
                                                        )
                                                    }
                                                },
                                                R.string.cancel,
                                                null
                                            ).show()
                                        }
                                    }

                                    // Both codes only display the server message, and do so only
                                    // when it is present.
                                    460013, 460014 -> {
                                        if (errMsg != null) {
                                            DialogHint.make<DialogHint.DialogType>(
                                                DialogConfig.Type.Cancelable,
                                                4,
                                                activity,
                                                errMsg,
                                                R.string.str_confirm,
                                                null
                                            ).show()
                                        }
                                    }

                                    // Unlike the other codes, this one shows a dialog even without
                                    // a message (as ""). It cannot be cancelled, and its confirm
                                    // finishes the screen.
                                    460018 -> {
                                        DialogHint.make<DialogHint.DialogType>(
                                            DialogConfig.Type.UnCancelable,
                                            4,
                                            activity,
                                            errMsg ?: "",
                                            R.string.str_confirm,
                                            object : HintAction {
                                                override fun onAction() {
                                                    mView.onReceivedFinishInstructions()
                                                }
                                            }
                                        ).show()
                                    }

                                    else -> {}
                                }
                            }
                        })
                    }
                },
                R.string.cancel,
                null
            ).show()
        }
    }

    override fun onFamilyNameChange(familyName: String) {
        // The raw text is stored without truncation; false tells the view not to rewrite the field
        // it is typing into.
        mModel.onChangeFamilyName(familyName) //不截取
        mView.onReceivedFamilyName(
            familyName,
            familyName.length,
            mFamilyNameMaxLength,
            false
        )
        // Recomputed on every keystroke so the button tracks the model's change flags.
        mView.onReceivedCreateFamilyEnable(isButtonEnable())
    }

    override fun onFamilyNameplateChange(familyNameplate: String) {
        // checkFamilyNameplate returns its input unchanged, so the preview shows exactly the typed
        // text.
        val subString = checkFamilyNameplate(familyNameplate)
        mView.onReceivedPreviewFamilyNameplate(
            mModel.provideIsEditMode(), subString, mModel.provideFamilyLevel(),
            mModel.provideFamilyNameplateId()
        )
        mView.onReceivedCreateFamilyEnable(isButtonEnable())
    }

    /**
     * This and the next two getters pass straight through to the model.
     */
    override fun provideCreateFamilyCostCoin(): Int {
        return mModel.provideCreateFamilyCostCoin()
    }

    override fun provideCreateFamilyCharm(): Int {
        return mModel.provideCreateFamilyCharm()
    }

    override fun provideModifyFamilyCostCoin(): Int {
        return mModel.provideModifyFamilyCostCoin()
    }

    /*
     * 同步家族牌匾数据到M层与V层
     */
    private fun checkFamilyNameplate(nameplate: String, forceUpdate: Boolean = false): String {
        // Stores the nameplate, reports its length against the limit of 6, and returns it
        // unchanged. Only onIViewCreated passes forceUpdate = true.
        mModel.onChangeFamilyNameplate(nameplate)
        mView.onReceivedFamilyNameplate(
            nameplate = nameplate,
            nameplateLength = nameplate.length,
            nameplateMaxLength = mFamilyNameplateMaxLength,
            updateNameplate = forceUpdate
        )
        return nameplate
    }

    /*
     * 按钮是否可用
     */
    private fun isButtonEnable(): Boolean {
        // Edit mode needs every field filled and at least one changed; create mode needs all three
        // changed. For example, editing with only a new cover gives true, while creating with a
        // name and nameplate but no cover gives false.
        return if (mModel.provideIsEditMode()) {
            mModel.isAllEditNotEmpty() &&
                    (mModel.isCoverChanged() ||
                            mModel.isNameChanged() ||
                            mModel.isNameplateChanged())
        } else {
            mModel.isCoverChanged() && mModel.isNameChanged() && mModel.isNameplateChanged()
        }
    }
}
