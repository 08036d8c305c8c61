/*
 * Shows a confirmation dialog for closing video gifts, with a tappable check row that toggles the
 * todayClose flag. Confirm saves the flag when it is set, then notifies the listener and
 * dismisses; cancel only dismisses. Instances are built through make, which sets the activity and
 * listener and wraps the fragment in a DialogHint. The fragment reports priority 200 as an
 * AutoPriorityProvider.
 */
package com.pelnoren.chunk.controller.activity.mood.mooddetails

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.party.R

class ToadyCloseVideoGiftDialogFragment : BaseDialogFragmentBizarreTypeDialog(),
        DialogHint.AutoPriorityProvider {

    /**
     * Set by make; when it is null, confirm still saves the flag and dismisses.
     */
    var mListener: OnToadyCloseVideoGiftListener? = null

    private var closeVideoGiftIvIcon: ImageView? = null
    /**
     * The flag starts false on each new fragment and is flipped only by the check row.
     */
    private var todayClose = false

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
                R.layout.dialog_toady_close_video_gift_layout,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.close_video_gift_ll_check).setOnClickListener(
                mOnBaseClickListener
        )
        view.findViewById<View>(R.id.close_video_gift_tv_cancel).setOnClickListener(
                mOnBaseClickListener
        )
        view.findViewById<View>(R.id.close_video_gift_tv_confirm).setOnClickListener(
                mOnBaseClickListener
        )

        // The icon is kept so the click handler can swap its image on each toggle.
        closeVideoGiftIvIcon = view.findViewById(R.id.close_video_gift_iv_icon)
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Both the back key and a touch outside close the dialog, without saving or notifying,
        // just like cancel.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun provideTag(): String {
        return "ToadyCloseVideoGiftDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    /**
     * This value is reported to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }

    private val mOnBaseClickListener: OnBaseClickListener = object :
            OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.close_video_gift_ll_check -> {
                    // Each tap flips the flag and its icon together, so two taps return the dialog
                    // to unchecked.
                    todayClose = !todayClose
                    closeVideoGiftIvIcon?.setImageResource(
                            if (todayClose) R.drawable.library_hq_select else
                                R.drawable.library_hq_unselect
                    )
                }
                R.id.close_video_gift_tv_cancel -> {
                    dismissAllowingStateLoss()
                }
                R.id.close_video_gift_tv_confirm -> {
                    // The setting is saved only when the row is checked, but the listener gets
                    // both calls either way.
                    if (todayClose) {
                        HelperUtils.getHelperAppInstance().setCloseVideoGiftNoticeDialog(true)
                    }
                    mListener?.let {
                        it.onCloseVideoGift()
                        it.onTodayNoRemindAgainToast()
                    }
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    interface OnToadyCloseVideoGiftListener {
        fun onCloseVideoGift()
        fun onTodayNoRemindAgainToast()
    }

    companion object {

        /**
         * The activity may be null here, since it is passed to setDependentActivity as given.
         */
        @JvmStatic
        fun make(act: FragmentActivity?, mListener: OnToadyCloseVideoGiftListener?): DialogHint {
            val dialogFragmentBizarreTypeDialog = ToadyCloseVideoGiftDialogFragment()
            dialogFragmentBizarreTypeDialog.setDependentActivity(act)
            dialogFragmentBizarreTypeDialog.mListener = mListener
            return DialogHint.make(dialogFragmentBizarreTypeDialog)
        }
    }
}
