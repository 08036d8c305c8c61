/*
 * Shows the dialog that invites the user to start the guess-song teaching. The start button enters
 * the novice teaching room and then dismisses the dialog, and the close icon only dismisses it.
 * make() attaches the activity and stores in the arguments whether showing the dialog should count
 * toward the novice task show count. initViews reads that flag once the view exists and increments
 * the count when it is set. DialogHint receives the wrapped instance along with the tag, priority,
 * style and theme overrides.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.party.R

class TeachingStartHintDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider{

    companion object {
        private const val NO_ID = -1

        @JvmStatic
        fun make(activity: FragmentActivity, recordShowCount: Boolean): DialogHint {
            TeachingStartHintDialog().apply {
                setDependentActivity(activity)
                // The flag goes into the fragment arguments, which Android keeps when the fragment
                // is recreated.
                arguments = Bundle().apply {
                    putBoolean("key_1", recordShowCount)
                }
                return DialogHint.make(this)
            }
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        initViews()
    }

    private fun initViews() {
        // getBoolean returns false when the key is missing, so an instance built without make
        // records nothing. Because this runs in onViewCreated, it runs again each time the view is
        // created.
        arguments?.getBoolean("key_1")?.let {
            if (it) {
                onRecordCount()
            }
        }

        supportStatusBar(false, false)

        // One listener serves four views. Taps on dialogContent and rootLayout match neither
        // branch, so they do nothing.
        val onBaseClick = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v ?: return
                when (v.id) {
                    R.id.tvStartTeaching -> {
                        // The teaching room is entered first, while the fragment is still showing,
                        // and the dialog is dismissed afterwards.
                        gotoTeachingActivity()
                        dismiss()
                    }
                    R.id.ivClose -> {
                        dismiss()
                    }
                }
            }
        }

        findViewById<View>(R.id.tvStartTeaching)?.setOnClickListener(onBaseClick)
        findViewById<View>(R.id.dialogContent)?.setOnClickListener(onBaseClick)
        findViewById<View>(R.id.rootLayout)?.setOnClickListener(onBaseClick)
        findViewById<View>(R.id.ivClose)?.setOnClickListener(onBaseClick)
    }

    private fun gotoTeachingActivity(){
        // Skipped when the fragment has no activity or the activity is finishing. The source
        // string is passed through unchanged.
        activity?.let {
            if (it.isFinishing) return

            val enterRoomUtils = EnterRoomUtils(it)
            enterRoomUtils.enterNoviceTeachingRoom("sognquizDescription")
        }
    }

    private fun onRecordCount() {
       // Increments a counter held by the app-wide helper instance.
       HelperUtils.getHelperAppInstance().addNoviceTaskShowCount()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_teaching_start_hint, container, false)
    }

    override fun provideTag(): String? {
        return "TeachingStartHintDialog"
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

    interface OnConfirmResultListener {
        fun onConfirm()

    }
}
