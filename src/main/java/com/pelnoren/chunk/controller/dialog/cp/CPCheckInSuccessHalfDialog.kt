/*
 * Shows a full-screen, cancelable dialog that confirms a couple check-in and displays the value it
 * added. The companion `show` builds the dialog, stores the check-in entity, and hands the dialog
 * to `DialogHint` to display. `onDialogCreated` sizes the window, and `onViewCreated` finds the
 * views, attaches one shared click listener and calls `bindData`. Tapping the close icon or the
 * root view dismisses the dialog, while tapping the remind text calls the listener first and then
 * dismisses.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.party.R

/**
 * The listener is not stored as a property; it is captured only by the `clickListener`
 * initializer, so click handling is the only place it is reachable.
 */
open class CPCheckInSuccessHalfDialog(listener: Listener? = null) : BaseDialogFragmentBizarreTypeDialog(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private var cpHouseRootView: View? = null

    private var cpHouseCheckCpClose: ImageView? = null
    private var cpHouseTvCheckCpValue: BaseTextView? = null
    private var cpHouseTvCheckToRemind: BaseTextView? = null

    /**
     * `show` assigns this before the dialog is displayed, because `bindData` reads it once the
     * view exists; if it stays null, the shown value is 0.
     */
    private var mCheckInEntity: CoupleCheckInEntity? = null

    /**
     * Stretches the window to match parent in both directions and centres it; writing the params
     * back through `window.attributes` is what applies the changed width, height and gravity.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let { window ->
            window.attributes?.let { windowLayoutParams ->
                windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                windowLayoutParams.gravity = Gravity.CENTER
                window.attributes = windowLayoutParams
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_cp_check_on_success_half_layout, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()
        supportStatusBar(false, false)
        cpHouseRootView = findViewById(R.id.cpHouseRootView)
        // The root view is clickable, so a tap on any part of the layout that no child handles
        // also dismisses the dialog.
        cpHouseRootView?.setOnClickListener(clickListener)
        cpHouseCheckCpClose = findViewById(R.id.cpHouseCheckCpClose)
        cpHouseTvCheckCpValue = findViewById(R.id.cpHouseTvCheckCpValue)
        cpHouseTvCheckToRemind = findViewById(R.id.cpHouseTvCheckToRemind)

        cpHouseCheckCpClose?.setOnClickListener(clickListener)
        cpHouseTvCheckToRemind?.setOnClickListener(clickListener)
        // `bindData` runs only here, so the entity must already be set; calling it again later
        // refreshes the text from the current entity.
        bindData()
    }

    fun bindData() {
        // Fills the string resource with `coupleNum`, falling back to 0L when no entity was set;
        // for example, a `coupleNum` of 5 gives the resource text with 5 inserted.
        cpHouseTvCheckCpValue?.let { textView ->
            textView.text = textView.resources.getString(R.string.cp_house_check_in_add_cp_value, mCheckInEntity?.coupleNum ?: 0L)
        }
    }

    override fun provideTag() = TAG

    override fun providePriority() = 200

    override fun provideDialogFragmentStyle(): Int = DialogFragment.STYLE_NO_TITLE

    @StyleRes
    override fun provideThemeStyle(): Int = R.style.FullScreenDialog

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Any other id, including the case where the view is null, is ignored.
            when (v?.id) {
                com.pelnoren.party.R.id.cpHouseCheckCpClose -> {
                    this@CPCheckInSuccessHalfDialog.dismiss()
                }
                com.pelnoren.party.R.id.cpHouseRootView -> {
                    this@CPCheckInSuccessHalfDialog.dismiss()
                }
                com.pelnoren.party.R.id.cpHouseTvCheckToRemind -> {
                    // The listener runs before the dismiss, and a null listener still leads to a
                    // dismiss.
                    listener?.remindYourCp()
                    this@CPCheckInSuccessHalfDialog.dismiss()
                }
            }
        }
    }

    interface Listener {
        fun remindYourCp()
    }

    companion object {
        const val TAG = "CPCheckInSuccessHalfDialog"

        @JvmStatic
        fun show(activity: FragmentActivity?, checkIn: CoupleCheckInEntity?, listener: Listener?): DialogHint? {
            if (activity != null && !activity.isFinishing) {
                val cpCheckInSuccessHalfDialog = CPCheckInSuccessHalfDialog(listener)
                cpCheckInSuccessHalfDialog.setDependentActivity(activity)
                cpCheckInSuccessHalfDialog.mCheckInEntity = checkIn
                cpCheckInSuccessHalfDialog.setCancelable(true)
                return DialogHint.make(cpCheckInSuccessHalfDialog).also {
                    it.show()
                }
            }
            return null
        }
    }

}
