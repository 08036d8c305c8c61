/*
 * Shows a bottom dialog for choosing among the Chat, Guess and GuessSong play modes and reports
 * the choice to a callback. The companion show stores the activity, current mode and listener on a
 * new instance and passes it to DialogHint for display. onViewCreated looks up the three rows,
 * highlights the current mode's row and leaves it without a click handler, and gives the other two
 * rows the shared listener. Tapping one of those rows sends its enum value to the listener and
 * then dismisses the dialog.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

/**
 * 你画我猜弹窗的样式弹窗
 */
class RoomGuessPlayModeSelectDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Holds the play mode enum the dialog opens with. It stays null unless show passes a value.
     */
    private var mCurrentMicMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    /**
     * The row containers are kept as fields because the click listener identifies the tapped row
     * by comparing the clicked view against them.
     */
    private var clRoomChat: View? = null
    private var clRoomGuess: View? = null
    private var clRoomGuessSong: View? = null
    private var imgRoomChat: ImageView? = null
    private var imgRoomGuess: ImageView? = null
    private var imgRoomGuessSong: ImageView? = null
    private var tvRoomChat: BaseTextView? = null
    private var tvRoomGuess: BaseTextView? = null
    private var tvRoomGuessSong: BaseTextView? = null

    /**
     * 点击回调监听
     */
    private var mListener: RoomGuessModeListener? = null

    companion object {
        fun show(
            fragmentActivity: FragmentActivity?,
            playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
            listener: RoomGuessModeListener?
        ) {
            // All three fields are assigned before DialogHint shows the dialog, so they are in
            // place when onViewCreated reads them.
            DialogHint.make(RoomGuessPlayModeSelectDialog()
                .also {
                    it.setDependentActivity(fragmentActivity)
                    it.mCurrentMicMode = playMode
                    it.mListener = listener
                }).show()
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "RoomGuessPlayModeSelectDialog"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_room_guess_play_mode, container, false)
    }

    /**
     * The dialog can be cancelled by back or by an outside touch. Its window is sized full width
     * with content height, bottom gravity and zero margins. If the window or its attributes are
     * null, the default layout is kept.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window ?: return
        val params = window.attributes ?: return
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        params.horizontalMargin = 0f
        params.verticalMargin = 0f
        // Writing the attributes back is what applies the changes.
        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportStatusBar(false)
        //初始化控件
        clRoomChat = view.findViewById(R.id.clRoomChat)
        clRoomGuess = view.findViewById(R.id.clRoomGuess)
        clRoomGuessSong = view.findViewById(R.id.clRoomGuessSong)
        imgRoomChat = view.findViewById(R.id.imgRoomChat)
        imgRoomGuess = view.findViewById(R.id.imgRoomGuess)
        imgRoomGuessSong = view.findViewById(R.id.imgRoomGuessSong)
        tvRoomChat = view.findViewById(R.id.tvRoomChat)
        tvRoomGuess = view.findViewById(R.id.tvRoomGuess)
        // If the mode is null or any constant other than these three, the else branch runs. The
        // rows then keep their inflated look and none has a click listener.
        tvRoomGuessSong = view.findViewById(R.id.tvRoomGuessSong)
        //刷新选中的模式
        when (mCurrentMicMode) {
            // Each branch follows the same pattern. The current mode's row gets color_ff583c text,
            // a visible icon and no listener. The other two rows get yc_80b text, a gone icon and
            // mClickListener. Example: with Guess, only the Chat and GuessSong rows respond to
            // taps.
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat -> {//当前是口语镇模式
                //口语镇模式状态
                clRoomChat?.setOnClickListener(null)
                tvRoomChat?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ff583c))
                }
                imgRoomChat?.visibility = View.VISIBLE
                //你猜我画状态
                clRoomGuess?.setOnClickListener(mClickListener)
                tvRoomGuess?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomGuess?.visibility = View.GONE
                //猜歌模式状态
                clRoomGuessSong?.setOnClickListener(mClickListener)
                tvRoomGuessSong?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomGuessSong?.visibility = View.GONE
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess -> {//你猜我画模式
                //你猜我画状态
                clRoomGuess?.setOnClickListener(null)
                tvRoomGuess?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ff583c))
                }
                imgRoomGuess?.visibility = View.VISIBLE
                //口语镇模式状态
                clRoomChat?.setOnClickListener(mClickListener)
                tvRoomChat?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomChat?.visibility = View.GONE
                //猜歌模式状态
                clRoomGuessSong?.setOnClickListener(mClickListener)
                tvRoomGuessSong?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomGuessSong?.visibility = View.GONE
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong -> {//猜歌模式
                //猜歌模式状态
                clRoomGuessSong?.setOnClickListener(null)
                tvRoomGuessSong?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ff583c))
                }
                imgRoomGuessSong?.visibility = View.VISIBLE
                //口语镇模式状态
                clRoomChat?.setOnClickListener(mClickListener)
                tvRoomChat?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomChat?.visibility = View.GONE
                //你猜我画状态
                clRoomGuess?.setOnClickListener(mClickListener)
                tvRoomGuess?.also {
                    it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_80b))
                }
                imgRoomGuess?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * This property is created with the instance, so it exists before onViewCreated attaches it.
     * The listener is called before dismiss, and views other than the three rows are ignored.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                clRoomChat -> {
                    mListener?.onPlayModeClicked(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat)
                    dismiss()
                }
                clRoomGuess -> {
                    mListener?.onPlayModeClicked(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess)
                    dismiss()
                }
                clRoomGuessSong -> {
                    mListener?.onPlayModeClicked(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong)
                    dismiss()
                }
            }
        }
    }

    /**
     * Returns the fixed priority 200 required by DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 200
    }

    /**
     * Receives the enum value of the tapped row. It is called only for rows other than the one
     * selected on open.
     */
    interface RoomGuessModeListener {
        /**
         * 选中了新的类型
         */
        fun onPlayModeClicked(mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum)
    }
}
