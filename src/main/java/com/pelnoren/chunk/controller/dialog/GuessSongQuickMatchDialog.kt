package com.pelnoren.chunk.controller.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.model.guess.GuessSongMatchConfig
import com.pelnoren.party.R

/**
 * 猜歌快速开始：展示服务端给的匹配配置（风格），点开始按这个配置匹配。
 */
class GuessSongQuickMatchDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    interface IActionListener {
        /**
         * @param type the cost type of the game (1: stamina)
         * @param styleId the style to match in
         */
        fun onMatch(type: Int, styleId: Int)
    }

    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity, config: GuessSongMatchConfig, listener: IActionListener?): GuessSongQuickMatchDialog {
            return GuessSongQuickMatchDialog().apply {
                setDependentActivity(activity)
                this.config = config
                this.listener = listener
            }
        }
    }

    private var config: GuessSongMatchConfig? = null
    private var listener: IActionListener? = null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_guess_song_quick_match, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config?.styleName?.let {
            view.findViewById<TextView>(R.id.guessSongQuickMatchDialog_tv_style)?.text = LangManager.instance().findValidText(it)
        }
        view.findViewById<View>(R.id.guessSongQuickMatchDialog_tv_match)?.setOnClickListener(clickListener)
        view.findViewById<View>(R.id.guessSongQuickMatchDialog_iv_close)?.setOnClickListener(clickListener)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.id == R.id.guessSongQuickMatchDialog_tv_match) {
                config?.let { listener?.onMatch(it.type, it.styleId) }
            }
            dismiss()
        }
    }

    override fun provideTag(): String {
        return "GuessSongQuickMatchDialog"
    }

    override fun providePriority(): Int {
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }
}
