/*
 * Sends family setting changes to the server as PATCH requests and reports the outcome through the
 * caller's ChangeListener. Each public request method fills in one field and leaves the others
 * null before handing off to patchFamily. patchFamily builds the request so that only the fields
 * that were supplied are sent. While a request runs, it shows a loading dialog that cannot be
 * cancelled, whenever the context is an active Activity.
 */
package com.pelnoren.chunk.controller.activity.family.setting

import android.app.Activity
import android.content.Context
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject

class FamilySettingModel : FamilySettingContract.IModel {
    override fun requestChangeApplyType(
        context: Context,
        familyId: Int,
        isApply: Boolean,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        // The boolean is sent as a number, so true becomes isNeedApply=1 and false becomes 0.
        patchFamily(context, familyId, null, null, null, null, when (isApply) {
            true -> 1
            else -> 0
        }, null, changeListener)
    }

    override fun requestChangeApplyCondition(
        context: Context,
        familyId: Int,
        level: Int,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        // Level 0 is still sent as levelRequirement=0, because patchFamily checks only for null on
        // integers.
        patchFamily(context, familyId, null, null, null, null, null, level, changeListener)
    }

    override fun requestChangeIntro(
        context: Context,
        familyId: Int,
        intro: String,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        // An empty intro is dropped by patchFamily's isNullOrEmpty check, so only familyId would
        // be sent.
        patchFamily(context, familyId, null, null, null, intro, null, null, changeListener)
    }

    override fun requestChangeCover(
        context: Context,
        familyId: Int,
        cover: String,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        patchFamily(context, familyId, null, null, cover, null, null, null, changeListener)
    }

    override fun requestChangeNameplate(
        context: Context,
        familyId: Int,
        nameplate: String,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        patchFamily(context, familyId, null, nameplate, null, null, null, null, changeListener)
    }

    override fun requestChangeName(
        context: Context,
        familyId: Int,
        name: String,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        patchFamily(context, familyId, name, null, null, null, null, null, changeListener)
    }

    /**
     * 更改族群信息。
     */
    private fun patchFamily(
        context: Context,
        familyId: Int,
        name: String?,
        nameplate: String?,
        cover: String?,
        intro: String?,
        isNeedApply: Int?,
        levelRequirement: Int?,
        changeListener: FamilySettingContract.IModel.ChangeListener,
    ) {
        // The callback owns the loading dialog: it is created in onRequestStart and dismissed in
        // onRequestEnd.
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.JsonCallback() {
            /**Loading框*/
            private var loadingDialog: DialogHint? = null

            override fun onRequestStart() {
                // The dialog is shown only for an Activity that is not finishing; with any other
                // context the request runs without one, and loadingDialog stays null.
                if (context is Activity && !context.isFinishing) {
                    val dialogHint = DialogHint
                        .makeLoadingDialog(context)
                        .priority(-1)
                        .redefineCancelable(false)
                        .redefineCancelableOutsideTouch(false)
                    dialogHint.show()
                    loadingDialog = dialogHint
                }
            }

            override fun onRequestSuccess(t: JSONObject) {
                var intro: String? = null
                // Only an intro present in the response is forwarded; any other response reaches
                // onChangeSuccess as null.
                if (t.has("intro")) {
                    // 族群简介。
                    intro = t.optString("intro")
                }
                changeListener.onChangeSuccess(intro)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                changeListener.onChangeFail(errno, errMsg)
            }

            override fun onRequestEnd() {
                // The safe call covers the case where no dialog was shown.
                loadingDialog?.dismiss()
            }

        }).interfaceName("/v2/api/family")
            .httpMethodEnum(HttpMethodEnum.PATCH)
            .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
            .filterErrorCode(460017, 460020)
            .apply {
                // familyId is always sent; a string field is added only when it is non-null and
                // non-empty.
                param("familyId", "$familyId")
                if (name.isNullOrEmpty().not()) {
                    param("name", name)
                }
                if (nameplate.isNullOrEmpty().not()) {
                    param("nameplate", nameplate)
                }
                if (cover.isNullOrEmpty().not()) {
                    param("cover", cover)
                }
                if (intro.isNullOrEmpty().not()) {
                    param("intro", intro)
                }
                // Integer fields are added whenever they are non-null, including zero; for
                // example, requestChangeApplyType(context, 42, false, listener) sends familyId=42
                // and isNeedApply=0.
                if (isNeedApply != null) {
                    param("isNeedApply", "$isNeedApply")
                }
                if (levelRequirement != null) {
                    param("levelRequirement", "$levelRequirement")
                }
            }
            .buildOwn()
            .enqueue()
    }
}
