/*
 * Shows the dialog at the end of the guess-song teaching. It has one button that dismisses it, and
 * it notifies a listener when the fragment is destroyed. make() attaches the activity, stores the
 * listener and wraps the instance in a DialogHint. The overrides supply the layout, tag, priority,
 * style number and theme that the base dialog and DialogHint use.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

class TeachingEndHintDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider{

    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity, onDismissListener: OnTeachingDismiss): DialogHint {
            // The return inside apply exits make, so the result is the DialogHint wrapping this
            // configured instance.
            TeachingEndHintDialog().apply {
                setDependentActivity(activity)
                onTeachingDismiss = onDismissListener
                return DialogHint.make(this)
            }
        }
    }

    /**
     * Only make sets this; an instance built any other way never notifies.
     */
    private var onTeachingDismiss: OnTeachingDismiss? = null

    override fun onViewCreated() {
        super.onViewCreated()
        initViews()
    }

    private fun initViews() {
        supportStatusBar(false, false)

        findViewById<View>(R.id.tvEndTeaching)?.setOnClickListener(object :OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                v ?: return
                // The id check is kept even though this listener is attached to a single view.
                when (v.id){
                    R.id.tvEndTeaching -> {
                        dismiss()
                    }
                }
            }
        })
    }

    /**
     * The listener is called from onDestroy, after super, rather than on the button click. It
     * therefore fires however the fragment ends, not only after tapping the button.
     */
    override fun onDestroy() {
        super.onDestroy()
        onTeachingDismiss?.onDismiss()
    }

    public interface OnTeachingDismiss{
        fun onDismiss()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_teaching_end_hint, container, false)
    }

    override fun provideTag(): String {
        return "TeachingEndHintDialog"
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }
}
