/*
 * Shows the family anchor guide in a frameless dialog that the back key or an outside tap can
 * dismiss. The window is matched to the parent's width, with 48dp passed as pixels, wrap-content
 * height and centre gravity. The close icon dismisses it, and the second content text comes from
 * an HTML string resource.
 */
package com.pelnoren.chunk.controller.dialog.family.anchor

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

class FamilyAnchorGuideDialog : BaseDialogFragmentBizarreTypeDialog() {

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_family_anchor_guide, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The 48dp is converted to pixels before it is passed, so the inset scales with screen
        // density.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        findViewById<View>(R.id.familyAnchorGuide_iv_closeView)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                this@FamilyAnchorGuideDialog.dismiss()
            }
        })
        // The safe call skips the HTML text when the layout lacks this view, instead of failing.
        findViewById<TextView>(R.id.familyAnchorGuide_tv_contentView2)?.let {
            it.text = CommonUtils.fromHtml(it.resources.getString(R.string.family_anchor_list_guide_content2))
        }
    }

    override fun provideTag(): String = FamilyAnchorGuideDialog::class.java.name

    override fun provideDialogFragmentStyle(): Int = DialogFragment.STYLE_NO_FRAME

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard
}
