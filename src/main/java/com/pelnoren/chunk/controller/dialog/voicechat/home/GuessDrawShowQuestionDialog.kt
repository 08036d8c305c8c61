/*
 * Shows a guide dialog built from the art-work-show guide layout that closes when tapped. show is
 * the entry point: it does nothing for a null or finishing activity, and otherwise it creates the
 * dialog, ties it to the activity and displays it through DialogHint. Once the view exists, the
 * dialog is made cancelable, and both the close icon and the root layout dismiss it.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.party.R

class GuessDrawShowQuestionDialog : BaseDialogFragmentBizarreTypeDialog() {

    companion object {

        const val TAG = "GuessDrawShowQuestionDialog"

        @JvmStatic
        fun show(activity: FragmentActivity?) {
            activity?.let {
                // A finishing activity is skipped, because showing a fragment dialog on it would
                // be pointless.
                if (!it.isFinishing) {
                    val dialog = GuessDrawShowQuestionDialog()
                    dialog.setDependentActivity(it)
                    DialogHint.make(dialog).show()
                }
            }
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "AlbumGuideDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_art_work_show_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Cancelable, so the system back action also closes the dialog, along with the two click
        // targets below.
        setCancelable(true)
        view.findViewById<View>(R.id.ivClose).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                dismiss()
            }
        })
        // The root layout dismisses too, so a tap on the layout closes the dialog, not only a tap
        // on the close icon.
        view.findViewById<View>(R.id.clRoot).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (v == null) return
                dismiss()
            }
        })
    }
}
