/*
 * Shows a voice chat room's notice text in a full-width dialog pinned to the top of the screen.
 * open puts the text into the arguments and wraps the fragment with DialogHint.make. onViewCreated
 * reads the text back, substitutes a no-announcement string when it is missing or blank, and wires
 * dismissal to the root view and the close icon. onDialogCreated sizes and positions the window.
 */
package com.pelnoren.chunk.controller.dialog.guess.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

class VoiceChatRoomNoticeDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Set from the "text" argument. It is replaced by the fallback string when null or blank,
     * before it is displayed.
     */
    private var mStr: String? =null

    override fun onInflateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        return inflater.inflate(R.layout.dialog_guess_room_notice_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        if(arguments!=null){
            mStr = arguments.getString("text")
        }
        // Any tap on the root view closes the dialog through the dismiss variant that tolerates an
        // already saved state.
        view.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
        // The close icon uses plain dismiss. Unlike the root handler, this can throw if the state
        // has already been saved.
        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener(object:OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                dismiss()
            }

        })

        val mTvRoomNoticeContent = view.findViewById<BaseTextView>(R.id.mTvRoomNoticeContent)

        // isNullOrBlank covers null, the empty string and whitespace only, so "   " also shows
        // R.string.room_setting_no_announcement.
        if(mStr.isNullOrBlank()){
            mStr = getString(R.string.room_setting_no_announcement)
        }

        mTvRoomNoticeContent.text = mStr
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Width fills the screen and height wraps the content. Assigning attributes back after
        // editing them goes through setAttributes, which makes the window apply the top gravity.
        dialog.window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            attributes = attributes.apply {
                gravity = Gravity.TOP
            }
        }
    }


    override fun provideTag(): String =VoiceChatRoomNoticeDialogFragment::class.java.simpleName

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    companion object {
        @JvmStatic
        fun open(activity: FragmentActivity, str: String?): DialogHint {
            val dialogFragment = VoiceChatRoomNoticeDialogFragment().apply {
                setDependentActivity(activity)
                arguments =  Bundle().apply {
                    putString("text",str)
                }

            }

            return DialogHint.make(dialogFragment)
        }
    }
}
