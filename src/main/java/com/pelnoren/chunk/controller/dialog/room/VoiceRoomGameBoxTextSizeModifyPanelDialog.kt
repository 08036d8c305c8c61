/*
 * Shows a panel with a SeekBar that reports each size step to a listener supplied by the caller
 * while the bar moves. make sets the starting step and the listener directly on the instance.
 * onViewCreated then applies that step to the bar before it starts forwarding changes.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

/**
 * modify text size in game box
 */
class VoiceRoomGameBoxTextSizeModifyPanelDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    //region primary constructor
    companion object {
        @JvmStatic
        fun make(fragmentActivity: FragmentActivity?, textSizeId: Int, listener: ITextSizeChangedListener): VoiceRoomGameBoxTextSizeModifyPanelDialog {
            val voiceRoomGameBoxTextSizeModifyPanelDialog = VoiceRoomGameBoxTextSizeModifyPanelDialog()
            voiceRoomGameBoxTextSizeModifyPanelDialog.setDependentActivity(fragmentActivity)
            voiceRoomGameBoxTextSizeModifyPanelDialog.listener = listener
            voiceRoomGameBoxTextSizeModifyPanelDialog.textSizeId = textSizeId
            return voiceRoomGameBoxTextSizeModifyPanelDialog
        }
    }

    private var textSizeId = 0
    private var listener: ITextSizeChangedListener? = null

    //endregion

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_game_box_modify_text_size, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the root layout closes the panel, and every size change has already been
        // reported by then.
        view.findViewById<RelativeLayout>(R.id.rootView)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                dismiss()
            }
        })
        // Progress is set before the listener is attached, so the starting value is not reported
        // back as a change.
        view.findViewById<SeekBar>(R.id.seekBar)?.let {
            it.progress = textSizeId
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Every change is forwarded, whether it came from the user or from code. The
                // listener is null-checked because make is the only place that sets it.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    listener?.onSizeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimNoFloating

    override fun providePriority(): Int = 150

    override fun provideTag(): String = "VoiceRoomGameBoxTextSizeModifyPanelDialog"

    /**
     * Receives the SeekBar progress unchanged, so each value lies between 0 and the bar's max.
     */
    interface ITextSizeChangedListener {
        fun onSizeChanged(textSizeId: Int)
    }

}
