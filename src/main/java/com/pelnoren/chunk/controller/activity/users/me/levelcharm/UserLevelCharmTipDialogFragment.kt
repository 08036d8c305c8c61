/*
 * Shows a centered tip dialog whose title, body and tip texts come from one of two string sets,
 * chosen by an integer "type" argument that the two factory methods put into the arguments bundle.
 * The factories also keep a weak reference to the host activity. show() and provideActivity() use
 * that reference so DialogHint can display the dialog later at priority 200. onViewCreated reads
 * the type and binds the texts, and onStart makes the window transparent and sizes it. The button
 * and dismiss() close it while allowing state loss.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class UserLevelCharmTipDialogFragment : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private var dialogUserLevelCharmTitle: BaseTextView? = null
    private var dialogUserLevelCharmContent: BaseTextView? = null
    private var dialogUserLevelCharmTip: BaseTextView? = null
    private var dialogUserLevelCharmBtn: BaseTextView? = null
    private var type: Int = 0
    /**
     * Weak, so a dialog waiting in a queue does not keep the activity alive; once the activity is
     * collected, show() does nothing and provideActivity() returns null.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        supportStatusBar(false)
        return inflater.inflate(R.layout.dialog_user_level_charm_tip_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a "type" key, type stays 0 and the first string set is shown.
        if (arguments != null && requireArguments().containsKey("type")) {
            type = requireArguments().getInt("type", 0)
        }
        dialogUserLevelCharmTitle = view.findViewById(R.id.dialogUserLevelCharmTitle)
        dialogUserLevelCharmContent = view.findViewById(R.id.dialogUserLevelCharmContent)
        dialogUserLevelCharmTip = view.findViewById(R.id.dialogUserLevelCharmTip)
        dialogUserLevelCharmBtn = view.findViewById(R.id.dialogUserLevelCharmBtn)
        dialogUserLevelCharmBtn?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                dismiss()
            }
        })
        // Any type other than 0 selects the second set, so type 1 from newInstanceCharmTip and any
        // unknown value show the same texts.
        if (type == 0) {
            dialogUserLevelCharmTitle?.text = view.context.getString(R.string.user_level_charm_bean_combo_title)
            dialogUserLevelCharmContent?.text = view.context.getString(R.string.user_level_charm_bean_combo_content_description)
            dialogUserLevelCharmTip?.text = view.context.getString(R.string.user_level_charm_bean_combo_by_level_up)
        } else {
            dialogUserLevelCharmTitle?.text = view.context.getString(R.string.user_level_charm_treasure_combo_title)
            dialogUserLevelCharmContent?.text = view.context.getString(R.string.user_level_charm_treasure_combo_content)
            dialogUserLevelCharmTip?.text = view.context.getString(R.string.user_level_charm_treasure_combo_upgrade_charm)
        }
    }

    override fun show() {
        // mActivity is set only by the factory methods; an instance built with the plain
        // constructor, or recreated by the system, has null here, so show() does nothing.
        mActivity?.get()?.let {
            show(it.supportFragmentManager, "UserLevelCharmTipDialogFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is configured here, once the dialog exists; 36 dp is converted to pixels and
        // passed with WRAP_CONTENT height and centered gravity.
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    override fun dismiss() {
        try {
            // Allowing state loss avoids the exception raised when dismissing after the host has
            // saved its state; any other exception is caught and ignored.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun isShowing(): Boolean {
        // Counts as showing whenever the fragment is attached to an activity, whether or not its
        // window is visible.
        return activity != null
    }

    override fun provideActivity(): Activity? {
        return mActivity?.get()
    }

    override fun providePriority(): Int {
        return 200
    }

    companion object {
        /**
         * The two factories differ only in the type value, 0 here and 1 below, which decides the
         * strings bound in onViewCreated.
         */
        fun newInstanceLevelTip(activity: FragmentActivity): UserLevelCharmTipDialogFragment {
            val fragment = UserLevelCharmTipDialogFragment()
            fragment.mActivity = WeakReference(activity)
            val bundle = Bundle()
            bundle.putInt("type", 0)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstanceCharmTip(activity: FragmentActivity): UserLevelCharmTipDialogFragment {
            val fragment = UserLevelCharmTipDialogFragment()
            fragment.mActivity = WeakReference(activity)
            val bundle = Bundle()
            bundle.putInt("type", 1)
            fragment.arguments = bundle
            return fragment
        }
    }
}
