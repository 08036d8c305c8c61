package com.pelnoren.chunk.controller.dialog.family.create

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.FamilyNameplateView
import com.pelnoren.party.R

/**
 * Shows how the family nameplate being created will look: the typed text on the nameplate style of
 * the family's level (or the chosen nameplate).
 */
class FamilyNameplatePreviewDialog(
    private val nameplate: String,
    private val nameplateId: Int?,
    private val level: Int
) : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    constructor() : this("", null, 0)

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.dialog_family_nameplate_preview, container, false)

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        findViewById<FamilyNameplateView>(R.id.familyNameplatePreviewDialog_fnv_nameplate)
            ?.loadResById(level, nameplate, nameplateId)
        findViewById<View>(R.id.familyNameplatePreviewDialog_tv_confirm)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard

    override fun providePriority(): Int = 200

    override fun provideTag(): String = "FamilyNameplatePreviewDialog"
}
