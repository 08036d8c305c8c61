/*
 * Shows a centred tip dialog with fixed title, body, tip and button strings, where the button only
 * closes it. newInstance keeps the host activity in a weak reference, and show() uses that
 * activity's fragment manager, doing nothing once the activity has been collected. Through the
 * DialogHint interfaces it reports its activity, whether it is attached and a priority of 200.
 */
package com.pelnoren.chunk.controller.dialog.mood

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.party.R
import java.lang.ref.WeakReference

class MoodPublishRankTipDialog : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    companion object {
        /**
         * The weak reference does not keep the activity from being garbage collected while this
         * dialog waits to be shown.
         */
        fun newInstance(activity: FragmentActivity): MoodPublishRankTipDialog = MoodPublishRankTipDialog().apply {
            mActivity = WeakReference(activity)
        }
    }

    private var dialogUserLevelCharmTitle: BaseTextView? = null
    private var dialogUserLevelCharmContent: BaseTextView? = null
    private var dialogUserLevelCharmTip: BaseTextView? = null
    private var dialogUserLevelCharmBtn: BaseTextView? = null
    private var mActivity: WeakReference<FragmentActivity>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        supportStatusBar(false);
        return inflater.inflate(R.layout.dialog_publish_rank_tip_view, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogUserLevelCharmTitle = view.findViewById(R.id.dialogUserLevelCharmTitle)
        dialogUserLevelCharmContent = view.findViewById(R.id.dialogUserLevelCharmContent)
        dialogUserLevelCharmTip = view.findViewById(R.id.dialogUserLevelCharmTip)
        dialogUserLevelCharmBtn = view.findViewById(R.id.dialogUserLevelCharmBtn)
        dialogUserLevelCharmBtn?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })

        dialogUserLevelCharmTitle?.text = (view.context.getString(R.string.mood_publish_rank_tip_title))
        dialogUserLevelCharmContent?.text = (view.context.getString(R.string.mood_publish_rank_tip_role))
        dialogUserLevelCharmTip?.text = view.context.getString(R.string.mood_publish_rank_tip_message)
        dialogUserLevelCharmBtn?.text = (view.context.getString(R.string.mood_publish_allow_guide_song_dialog_button))


    }

    /**
     * This is true whenever the fragment is attached to an activity, not only while its window is
     * on screen.
     */
    override fun isShowing(): Boolean = activity != null

    override fun provideActivity(): Activity? = mActivity?.get()

    override fun show() {
        if (mActivity?.get() != null) {
            super.show(mActivity!!.get()!!.supportFragmentManager, "MoodPublishRankTipDialog")
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window exist by onStart, so a background and size set here apply to
        // the created window; the transparent background lets the layout's own background show.
        dialog!!.window?.let {
            it.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent));
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36f), WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    override fun providePriority(): Int = 200

    /**
     * The button's click and any other dismiss() call end here; dismissAllowingStateLoss lets the
     * dialog close after the activity has saved its state without an IllegalStateException, and
     * any other exception is swallowed.
     */
    override fun dismiss() {
        try {
            super.dismissAllowingStateLoss();
        }catch (e: Exception){

        }

    }

}
