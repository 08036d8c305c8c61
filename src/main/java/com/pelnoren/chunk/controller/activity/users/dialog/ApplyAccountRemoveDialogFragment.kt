/*
 * Shows a frameless dialog about removing an account, with text that names the user's current
 * yacht level, and passes the user's choice back through mListener. Callers build it with
 * newInstance, which ties it to an activity, and set mListener before showing it. Views are looked
 * up in onViewCreated and the window is sized in onStart. Either button reports to the listener
 * and then dismisses the dialog, and the provide* overrides give the base dialog class its tag,
 * frame style, theme and priority.
 */
package com.pelnoren.chunk.controller.activity.users.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.YachtConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import kotlin.jvm.JvmStatic

class ApplyAccountRemoveDialogFragment : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider {

    private var mTvApplyAccountRemoveContent: BaseTextView? = null
    private var mTvApplyAccountRemoveBtn: BaseTextView? = null
    private var mTvApplyAccountRemoveFeedback: BaseTextView? = null
    /**
     * The caller sets this; when it is null, both buttons still dismiss the dialog but nobody is
     * told.
     */
    var mListener: OnApplyAccountRemoveListener? = null


    companion object {
        @JvmStatic
        fun newInstance(activity: FragmentActivity): ApplyAccountRemoveDialogFragment {
            val fragment = ApplyAccountRemoveDialogFragment()
            fragment.setDependentActivity(activity)
            return fragment
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_apply_account_remove, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvApplyAccountRemoveContent = view.findViewById(R.id.mTvApplyAccountRemoveContent)
        mTvApplyAccountRemoveBtn = view.findViewById(R.id.mTvApplyAccountRemoveBtn)
        mTvApplyAccountRemoveFeedback = view.findViewById(R.id.mTvApplyAccountRemoveFeedback)

        // The tip string takes one format argument, the localized name that YachtConfig maps from
        // the stored yacht level.
        mTvApplyAccountRemoveContent!!.apply {
            setText(context.getString(R.string.account_manage_user_yacht_log_out_tip,
                context.getString(YachtConfig.getYachtLevelCorrespondLan(BaseUserConfig.ins().yachtLevel))))
        }
        // Both text views share one listener, which tells them apart by comparing the clicked view
        // against these fields by reference.
        mTvApplyAccountRemoveBtn!!.setOnClickListener(mOnBaseClickListener)
        mTvApplyAccountRemoveFeedback!!.setOnClickListener(mOnBaseClickListener)
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, after the dialog exists, so the window can be made transparent and
        // sized; dialog!! throws if no dialog was created.
        dialog!!.window?.apply {
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40f), -2, Gravity.CENTER)
        }
    }

    override fun provideTag(): String {
        return ApplyAccountRemoveDialogFragment::class.java.simpleName
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun providePriority(): Int {
        return 300
    }

    override fun provideThemeStyle(): Int {
        return R.style.theme_dialog
    }

    /**
     * 点击监听
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        // The enclosing property is set when the fragment is constructed, so it is ready even
        // though it is declared below onViewCreated. The listener is called before dismissal, and
        // dismissAllowingStateLoss does not throw if the click arrives after state has been saved.
        override fun onBaseClick(v: View?) {
            when (v) {
                mTvApplyAccountRemoveBtn -> {
                    mListener?.onContinue()
                    dismissAllowingStateLoss()
                }
                mTvApplyAccountRemoveFeedback -> {
                    mListener?.onOpenFeedback()
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * onContinue follows a tap on the continue button, and onOpenFeedback follows a tap on the
     * feedback view.
     */
    interface OnApplyAccountRemoveListener {
        /**
         * 继续
         */
        fun onContinue()

        /**
         * 打开意见反馈
         */
        fun onOpenFeedback()
    }




}
