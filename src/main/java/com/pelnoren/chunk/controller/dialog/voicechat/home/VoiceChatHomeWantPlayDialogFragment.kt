package com.pelnoren.chunk.controller.dialog.voicechat.home

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.adapter.voicechat.home.VoiceChatHomeWantPlayAdapter
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameContract
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.game.VoiceRoomHomeGameModel
import com.pelnoren.chunk.model.wantplay.RoomListWantPlayInfo
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R

/**
 * 语聊首页 我想玩：每种玩法一张卡片，可报名排队或取消。
 * From the home page the list is handed in; opened on its own (from 1) the dialog loads it.
 */
class VoiceChatHomeWantPlayDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    interface IWantPlayDialogListener {
        fun wantPlayExplainClick()
        fun wantPlayEnrollFor(info: RoomListWantPlayInfo)
        fun wantPlayExit()
    }

    private var listener: IWantPlayDialogListener? = null
    private var from = 0
    private var wantPlayList: List<RoomListWantPlayInfo>? = null
    private val adapter = VoiceChatHomeWantPlayAdapter()

    fun setListener(listener: IWantPlayDialogListener?) {
        this.listener = listener
    }

    /**
     * 1: opened by itself, so it requests the list when shown.
     */
    fun setFrom(from: Int) {
        this.from = from
    }

    fun setData(list: List<RoomListWantPlayInfo>?) {
        wantPlayList = list
        if (list != null) {
            adapter.setData(list)
        }
    }

    fun syncData(list: List<RoomListWantPlayInfo>?) {
        setData(list)
    }

    fun updateWantPlaya(successInfo: WantPlayEnrollForSuccessInfo?, isJoinSuccess: Boolean) {
        adapter.updateWantPlaya(successInfo, isJoinSuccess)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.voiceChatHomeWantPlayDialog_iv_explain -> listener?.wantPlayExplainClick()
                R.id.voiceChatHomeWantPlayDialog_iv_close -> dismiss()
                else -> (v?.tag as? RoomListWantPlayInfo)?.let { listener?.wantPlayEnrollFor(it) }
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_voice_chat_home_want_play, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.voiceChatHomeWantPlayDialog_iv_explain)?.setOnClickListener(clickListener)
        view.findViewById<View>(R.id.voiceChatHomeWantPlayDialog_iv_close)?.setOnClickListener(clickListener)
        // the sign-up buttons carry their entry as tag; the listener must be set before holders
        adapter.setClickListener(clickListener)
        view.findViewById<RecyclerView>(R.id.voiceChatHomeWantPlayDialog_rv_content)?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
        wantPlayList?.let { adapter.setData(it) }
        if (from == 1) {
            val context = context ?: return
            val model: VoiceRoomHomeGameContract.IModel = VoiceRoomHomeGameModel()
            model.syncWantPlayInfo(context, object : VoiceRoomHomeGameContract.IModel.IWantPlaySyncCallback {
                override fun onRequestSuccess(wantPlayList: List<RoomListWantPlayInfo>) {
                    if (isShowing()) {
                        setData(wantPlayList)
                    }
                }

                override fun onRequestFail(errno: Int, errMsg: String?) {
                }
            })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.wantPlayExit()
    }

    override fun provideTag(): String {
        return VoiceChatHomeWantPlayDialogFragment::class.java.simpleName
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
