/*
 * Full-screen confirmation dialog that shows how many party invites remain out of a daily maximum
 * and lets the user confirm one. The counts and the callback come in through the constructor.
 * onInflateView builds the count text, colors it when nothing is left and wires the buttons, and
 * onActivityCreated stretches the window over the screen. One click listener decides by view id:
 * confirm dismisses and then calls back, and the content area does nothing. Every other click,
 * including cancel and the backdrop, dismisses.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

class VoiceCollectionInvitePartyDialog(
    private val availableTimes: Int,
    private val dailyMaxTimes: Int,
    private val roomCollectionInvitePartyDialog: IVoiceCollectionInvitePartyDialog?
) : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * Fragments are re-created by the framework through a no-argument constructor. Such an
     * instance has zero counts and no callback, so its confirm button gets no listener.
     */
    constructor() : this(0, 0, null)

    override fun provideTag(): String {
        return "VoiceCollectionInvitePartyDialog"
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.let {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.window?.apply {
                // The attributes are edited and then assigned back so the window applies them.
                // Zero margins with MATCH_PARENT let the backdrop cover the whole screen.
                attributes?.let { params ->
                    params.width = WindowManager.LayoutParams.MATCH_PARENT
                    params.height = WindowManager.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.CENTER
                    params.horizontalMargin = 0f
                    params.verticalMargin = 0f
                    attributes = params
                }
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false)
        val view = inflater.inflate(R.layout.dialog_voice_collection_invite_party, container, false)
        // The content area gets the listener so that its taps are consumed there and do not reach
        // the root view, whose click dismisses.
        view.findViewById<View>(R.id.roomCollectionInvitePartyContent)
            .setOnClickListener(onClickListener)
        view.setOnClickListener(onClickListener)
        val countUsedTv =
            view.findViewById<View>(R.id.roomCollectionInvitePartyTime) as TextView
        val countStr = getString(R.string.room_collection_invite_dialog_count)
        val builder = SpannableStringBuilder(countStr)
        // The label is followed by the fraction string formatted with availableTimes and
        // dailyMaxTimes, for example 2 and 5.
        builder.append(getString(R.string.fraction, availableTimes, dailyMaxTimes))
        if (availableTimes <= 0) {
            // The span runs from countStr.length to countStr.length + 1, so it colors only the
            // first character of the appended count text.
            builder.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        countUsedTv.context,
                        R.color.color_ff583c
                    )
                ),
                countStr.length,
                countStr.length + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        countUsedTv.text = builder
        view.findViewById<View>(R.id.roomCollectionInvitePartyCancel)
            .setOnClickListener(onClickListener)
        // With nothing left, confirm gets no listener, only a different text color, so tapping it
        // never runs onConfirmClick.
        if (availableTimes > 0) {
            view.findViewById<View>(R.id.roomCollectionInvitePartyConfirm)
                .setOnClickListener(onClickListener)
        } else {
            (view.findViewById<View>(R.id.roomCollectionInvitePartyConfirm) as TextView)
                .setTextColor(
                    ContextCompat.getColor(
                        countUsedTv.context,
                        R.color.yc_20b
                    )
                )
        }
        return view
    }

    private val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A null view gives a null id, which falls through to dismiss.
            val idRes = if (v != null) v.id else null
            if (idRes != null && idRes == R.id.roomCollectionInvitePartyConfirm) {
                // Dismissing first means the dialog is already closed if onConfirmClick throws.
                // With a null callback, confirm only closes the dialog.
                dismiss()
                roomCollectionInvitePartyDialog?.onConfirmClick()
            } else if (idRes != null && idRes == R.id.roomCollectionInvitePartyContent) {
                // clicks on the content area keep the dialog open
            } else {
                dismiss()
            }
        }
    }

    interface IVoiceCollectionInvitePartyDialog {
        fun onConfirmClick()
    }
}
