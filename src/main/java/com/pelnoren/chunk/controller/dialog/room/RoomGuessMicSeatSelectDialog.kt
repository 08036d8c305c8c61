/*
 * Shows a bottom dialog for choosing between the ApplyWheat and FreeWheat mic permission modes and
 * reports the choice to a callback. The companion show puts the activity, current mode and
 * listener on a new instance and hands it to DialogHint to display. onViewCreated paints each of
 * the two rows as selected or unselected by comparing the stored mode with that row's type. Only
 * unselected rows get the shared click listener, which reports the tapped row's type and then
 * dismisses the dialog.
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
 * 你画我猜-申请麦和自由麦的选择界面弹窗
 */
class RoomGuessMicSeatSelectDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {

    /**
     * Mode type the dialog opens with. show replaces the initial 0 with the caller's value, which
     * may be null. onViewCreated compares it against the ApplyWheat and FreeWheat types.
     */
    private var mCurrentMicMode: Int? = 0
    private var clRequestMic: View? = null
    private var clFreeMic: View? = null
    private var imgRequestMic: ImageView? = null
    private var imgFreeMic: ImageView? = null
    private var tvRequestMic: BaseTextView? = null
    private var tvFreeMic: BaseTextView? = null

    /**
     * 点击回调监听
     */
    private var mListener: RoomGuessMicListener? = null

    companion object {
        @JvmStatic
        fun show(
            fragmentActivity: FragmentActivity?,
            playMode: Int?,
            listener: RoomGuessMicListener?
        ) {
            // The fields are set before DialogHint shows the dialog, so onViewCreated reads the
            // caller's mode and listener.
            DialogHint.make(RoomGuessMicSeatSelectDialog()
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
        return "RoomGuessMicSeatSelectDialog"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_room_guess_mic_seat_mode, container, false)
    }

    /**
     * The dialog can be cancelled by back or by an outside touch. Its window is laid out full
     * width at the bottom with content height and no margins. If the window or its attributes are
     * null, the default layout stays.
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
        // Writing the attributes back makes the window apply the changed values.
        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportStatusBar(false)
        //初始化控件
        clRequestMic = view.findViewById(R.id.clRequestMic)
        clFreeMic = view.findViewById(R.id.clFreeMic)
        imgRequestMic = view.findViewById(R.id.imgRequestMic)
        imgFreeMic = view.findViewById(R.id.imgFreeMic)
        tvRequestMic = view.findViewById(R.id.tvRequestMic)
        // Each row below is refreshed once with whether its type equals the stored mode. A null
        // mode, or one matching neither type, leaves both rows unselected and clickable.
        tvFreeMic = view.findViewById(R.id.tvFreeMic)
        //申请麦
        refreshViewStatus(
            clRequestMic,
            imgRequestMic,
            tvRequestMic,
            mCurrentMicMode == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat.type
        )
        //自由麦
        refreshViewStatus(
            clFreeMic,
            imgFreeMic,
            tvFreeMic,
            mCurrentMicMode == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat.type
        )
    }

    /**
     * 刷新对应模块的状态
     * @param bgView 背景
     * @param selectView 选中的小图标
     * @param tvView 文字
     * @param isSelected 是否是选中状态
     */
    private fun refreshViewStatus(
        bgView: View?,
        selectView: ImageView?,
        tvView: BaseTextView?,
        isSelected: Boolean
    ) {
        // A selected row gets no click listener, color_ff583c text and a visible icon. An
        // unselected row gets mClickListener, yc_80b text and a gone icon. Example: if the mode
        // equals ApplyWheat.type, the request row is highlighted and ignores taps, while the free
        // row stays tappable.
        if (isSelected) {
            bgView?.setOnClickListener(null)
            tvView?.also {
                tvView.setTextColor(ContextCompat.getColor(tvView.context, R.color.color_ff583c))
            }
            selectView?.visibility = View.VISIBLE
        } else {
            bgView?.setOnClickListener(mClickListener)
            tvView?.also {
                tvView.setTextColor(ContextCompat.getColor(tvView.context, R.color.yc_80b))
            }
            selectView?.visibility = View.GONE
        }
    }

    /**
     * This property is built with the instance, so it already exists when onViewCreated attaches
     * it. The tapped row is identified by comparing the view with the stored row fields. The
     * callback runs before dismiss, and other views are ignored.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                clRequestMic -> {
                    mListener?.onPlayModeClicked(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat.type)
                    dismiss()
                }
                clFreeMic -> {
                    mListener?.onPlayModeClicked(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat.type)
                    dismiss()
                }
            }
        }
    }

    override fun providePriority(): Int {
        return 200
    }

    /**
     * Receives the mode type of the tapped row, which is never the row that was selected on open.
     */
    interface RoomGuessMicListener {
        /**
         * 选中了新的类型
         */
        fun onPlayModeClicked(mode: Int)
    }
}
