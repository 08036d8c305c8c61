/*
 * Shows a cancelable, centred explanation dialog whose only action is a close icon. The companion
 * make builds the dialog and attaches the activity. The overridden hooks inflate the layout, turn
 * on cancelling by back press and outside touch, size the window, and wire the close icon to a
 * single click listener that dismisses the dialog.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R

/**
 *description: 开黑游戏报名中， 说明
 */
class EnrollForExplainDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Inflated with attachToRoot false, so the view is returned to the caller instead of being
     * added to container.
     */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.layout_enroll_for_explain, container, false)

    companion object {
        fun make(fragmentActivity: FragmentActivity?) =
            EnrollForExplainDialog().apply { setDependentActivity(fragmentActivity) }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        // Passes 48 dp converted to pixels, with WRAP_CONTENT height and centre gravity, so the
        // dialog's height follows the layout's content.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }


    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false)
        closeIv = findViewById(R.id.closeIv)
        // The listener compares the clicked view against closeIv, so this field must be assigned
        // before the listener is attached.
        closeIv?.setOnClickListener(clickListener)
    }

    private var closeIv: ImageView? = null


    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v) {
                closeIv -> dismiss()
                else -> {}
            }
        }
    }


    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideTag(): String {
        return "EnrollForExplainDialog"
    }
}
