/*
 * Shows a dialog for picking one of two voice recognition languages (0 or 1), reports the pick to
 * a listener and then closes. `make` builds the fragment, puts the starting language into its
 * arguments, attaches the listener and wraps the fragment in a `DialogHint`. When the view is
 * created, the language is read from saved state first and from the arguments second. The views
 * are then bound and `refreshSelecting` marks the current option. A tap on an option updates
 * `mVoiceRecognitionLanguage`, refreshes the marker, notifies the listener and dismisses.
 * `onSaveInstanceState` writes the field back under the same key.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.main

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class VoiceRecognitionLanguageDialog : BaseDialogFragmentBizarreTypeDialog() {

    companion object {
        /**
         * The same key holds the starting language in the arguments and the current language in
         * saved state, so `onViewCreated` can read either one with the same lookup.
         */
        private const val KeyLanguage = "key_1"
        @JvmStatic
        fun make(
            act: FragmentActivity?,
            @VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int,
            listener: Listener
        ): DialogHint {
            return DialogHint.make(VoiceRecognitionLanguageDialog().let {
                it.setDependentActivity(act)
                val args = Bundle()
                args.putInt(KeyLanguage, language)
                it.arguments = args
                // The listener lives only in this field and is not put into the arguments bundle.
                it.mListener = listener
                it
            })
        }
    }

    interface Listener {
        fun onRecognitionSelected(
            dialog: VoiceRecognitionLanguageDialog,
            @VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int
        )
    }

    var mListener: Listener? = null

    var voiceRecognitionLanguageDialog_iv_close: ImageView? = null
    var voiceRecognitionLanguageDialog_tv_zh: TextView? = null
    var voiceRecognitionLanguageDialog_tv_yueyu: TextView? = null
    private var voiceRecognitionLanguageDialog_v_selectingCorner: View? = null

    /**
     * Holds 0 or 1 here; `refreshSelecting` treats any value other than 1 the same as 0.
     */
    var mVoiceRecognitionLanguage: Int = 0

    override fun provideTag(): String {
        return "VoiceChatRoomRecognitionLanguageDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Passes 48dp converted to pixels, wrap-content height and centre gravity to the base
        // class's window sizing helper.
        setWindowWidthMatchParentAfterDialogCreated(
            dialog,
            DipPxConversion.dip2px(48f),
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_voice_recognition_language, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportStatusBar(false)
        // Saved state takes priority over the arguments, so a recreated dialog keeps its current
        // value rather than the starting one. With no saved state and arguments holding 1, the
        // result is 1; with neither present, it falls back to 0.
        mVoiceRecognitionLanguage = savedInstanceState?.getInt(KeyLanguage, 0) ?: arguments?.getInt(KeyLanguage, 0) ?: 0

        // Both options and the close button share one click listener, which tells them apart by
        // comparing against these fields.
        voiceRecognitionLanguageDialog_tv_zh = view.findViewById<TextView>(R.id.voiceRecognitionLanguageDialog_tv_zh)?.also { it.setOnClickListener(mClickListener) }
        voiceRecognitionLanguageDialog_tv_yueyu = view.findViewById<TextView>(R.id.voiceRecognitionLanguageDialog_tv_yueyu)?.also { it.setOnClickListener(mClickListener) }
        voiceRecognitionLanguageDialog_iv_close = view.findViewById<ImageView>(R.id.voiceRecognitionLanguageDialog_iv_close)?.also { it.setOnClickListener(mClickListener) }
        voiceRecognitionLanguageDialog_v_selectingCorner = view.findViewById(R.id.voiceRecognitionLanguageDialog_v_selectingCorner)

        // Must run after the lookups above, because `refreshSelecting` only touches views already
        // stored in the fields.
        refreshSelecting(mVoiceRecognitionLanguage)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets `onViewCreated` restore the current selection ahead of the starting value after the
        // fragment is recreated.
        outState.putInt(KeyLanguage, mVoiceRecognitionLanguage)
    }

    private val mClickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // A view matching none of the fields does nothing.
                when (v) {
                    voiceRecognitionLanguageDialog_tv_zh -> {
                        mVoiceRecognitionLanguage = 0
                        refreshSelecting(mVoiceRecognitionLanguage)
                        // The listener gets the literal language value, and `dismiss` follows only
                        // after the callback has returned.
                        mListener?.onRecognitionSelected(this@VoiceRecognitionLanguageDialog, 0)
                        dismiss()
                    }
                    voiceRecognitionLanguageDialog_tv_yueyu -> {
                        mVoiceRecognitionLanguage = 1
                        refreshSelecting(mVoiceRecognitionLanguage)
                        mListener?.onRecognitionSelected(this@VoiceRecognitionLanguageDialog, 1)
                        dismiss()
                    }
                    voiceRecognitionLanguageDialog_iv_close -> {
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * The chosen option is shown as a disabled TextView, and the corner view's end and bottom
     * constraints move onto that option. For example, language 1 enables the first TextView,
     * disables the second and pins the corner to the second's bottom-end corner. Passing 0 or any
     * other value does the reverse.
     */
    internal fun refreshSelecting(@VoiceChatRoomConfig.VoiceRecognitionLanguage language: Int) {
        val layoutParams = voiceRecognitionLanguageDialog_v_selectingCorner?.layoutParams
        if (language == 1) {
            voiceRecognitionLanguageDialog_tv_zh?.let { it.isEnabled = true }
            voiceRecognitionLanguageDialog_tv_yueyu?.let { it.isEnabled = false }

            // If the corner view's params are not ConstraintLayout params, only the enabled states
            // change.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.endToEnd = R.id.voiceRecognitionLanguageDialog_tv_yueyu
                layoutParams.bottomToBottom = R.id.voiceRecognitionLanguageDialog_tv_yueyu
            }
        } else {
            voiceRecognitionLanguageDialog_tv_zh?.let { it.isEnabled = false }
            voiceRecognitionLanguageDialog_tv_yueyu?.let { it.isEnabled = true }

            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.endToEnd = R.id.voiceRecognitionLanguageDialog_tv_zh
                layoutParams.bottomToBottom = R.id.voiceRecognitionLanguageDialog_tv_zh
            }
        }
        // Assigning the params back asks for a new layout pass, so the moved constraints take
        // effect.
        voiceRecognitionLanguageDialog_v_selectingCorner?.layoutParams = layoutParams
    }
}
