package com.pelnoren.chunk.controller.activity.voicechat.singerduel.match

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.adapter.voicechat.singerduel.SingerDuelMatchStyleAdapter
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity
import com.pelnoren.party.R

/**
 * 清唱对战 1v1：选风格。Confirm hands the chosen style to the listener, which either changes the
 * room's style or starts a 1v1 match with it.
 */
class SingerDuel1v1MatchDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    interface ISingerDuelSelectStyle {
        fun onSelectStyle(entity: SingerDuelStyleEntity)
    }

    companion object {
        /**
         * Only picks a style, e.g. for the room owner right after creating a singer duel room.
         */
        @JvmStatic
        fun makeJustSelectStyle(activity: FragmentActivity, listener: ISingerDuelSelectStyle?): SingerDuel1v1MatchDialogFragment {
            return SingerDuel1v1MatchDialogFragment().apply {
                setDependentActivity(activity)
                this.listener = listener
            }
        }

        /**
         * Picks the style of a 1v1 match; dismissAction runs however the dialog closes.
         */
        @JvmStatic
        fun makeMatch(activity: FragmentActivity, listener: ISingerDuelSelectStyle?, dismissAction: Runnable?): SingerDuel1v1MatchDialogFragment {
            return makeJustSelectStyle(activity, listener).apply {
                this.isMatch = true
                this.dismissAction = dismissAction
            }
        }
    }

    private var listener: ISingerDuelSelectStyle? = null
    private var dismissAction: Runnable? = null
    private var isMatch = false
    private var selectedStyle: SingerDuelStyleEntity? = null
    private var stateLayout: StateFrameLayout? = null
    private val adapter = SingerDuelMatchStyleAdapter()
    private val request = SingerDuelMatchRequest()

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_singer_duel_1v1_match, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateLayout = view.findViewById(R.id.singerDuel1v1MatchDialog_sfl_state)
        stateLayout?.resetOnRetryListener { requestStyles() }
        view.findViewById<RecyclerView>(R.id.singerDuel1v1MatchDialog_rv_styles)?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
        }
        adapter.listener = object : SingerDuelMatchStyleAdapter.ISingerDuelMatchStyleListener {
            override fun onItemClick(data: SingerDuelStyleEntity) {
                selectedStyle = data
                adapter.notifySelect(data.styleId)
            }
        }
        view.findViewById<View>(R.id.singerDuel1v1MatchDialog_tv_start)?.setOnClickListener(clickListener)
        view.findViewById<View>(R.id.singerDuel1v1MatchDialog_iv_close)?.setOnClickListener(clickListener)
        requestStyles()
    }

    private fun requestStyles() {
        stateLayout?.setState(1)
        request.requestSingerDuelStyles(context, object : SingerDuelMatchRequest.ISingerDuelStylesListener {
            override fun onSingerDuelStylesSuccess(data: List<SingerDuelStyleEntity>?) {
                if (data.isNullOrEmpty()) {
                    stateLayout?.setState(4)
                    return
                }
                // the first style is picked until the user picks another
                val first = data[0]
                selectedStyle = first
                adapter.setData(data)
                adapter.notifySelect(first.styleId)
                stateLayout?.setState(3)
            }

            override fun onSingerDuelStylesFailed() {
                stateLayout?.setState(2)
            }
        })
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v?.id == R.id.singerDuel1v1MatchDialog_tv_start) {
                val style = selectedStyle ?: return
                listener?.onSelectStyle(style)
            }
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction?.run()
    }

    override fun provideTag(): String {
        return if (isMatch) "SingerDuel1v1MatchDialog" else "SingerDuelSelectStyleDialog"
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
