/*
 * Shows a bottom-sheet dialog with four seat-layout tiles (SIX, EIGHT, ONE_SIX, TWO_SIX),
 * highlights the selected tile and reports the final choice through
 * IVoiceChatRoomSettingSeatModeChooseDialog. Callers set the initial mode, an optional play-mode
 * change, the use mode and the callback through setters before the views exist. onViewCreated then
 * binds the views, applies the confirm label and paints the initial selection. A tile click
 * updates mSeatMode and repaints only the old and new tiles through selectChange. Confirm either
 * reports the mode at once when creating a room, or, inside a room, asks first through a
 * DialogHint whose text depends on whether the seat count drops and whether a play mode changes
 * too.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.setting

import android.app.Dialog
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.IntDef
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.EIGHT
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX
import com.pelnoren.party.R

class VoiceChatRoomSettingSeatModeChooseDialog : BaseDialogFragmentBizarreTypeDialog() , DialogHint.AutoPriorityProvider {

    /**
     * Receives the confirmed seat mode; it is public, so it can be assigned directly or through
     * setCallback. When it is null, confirm still closes the dialog or shows the prompt, but
     * nothing is reported.
     */
    var mIVoiceChatRoomSettingSeatModeChooseDialog: IVoiceChatRoomSettingSeatModeChooseDialog? = null

    /**
     * The seat mode currently highlighted; it starts as the value from setSeatMode and is replaced
     * on each tile click. While it is null no tile is highlighted and confirm does nothing.
     */
    private var mSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    /**
     * 同时修改的玩法，为空时表示仅修改座位模式
     */
    private var mChangePlayModeSameTime: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = null
    /**
     * The baseline that the selection is compared against on confirm, to decide whether anything
     * changed and whether the seat count drops.
     */
    private var mCurrentSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null

    /**
     * Decides the confirm label and whether confirm reports at once (CREATE_ROOM) or only after
     * the extra confirmation hint (ROOM, the default).
     */
    @UseMode
    private var _useMode: Int = UseMode.ROOM

    /**
     * Repaints the label only when the value actually changes. Before onViewCreated the label view
     * is still null, so the call has no visible effect, and onViewCreated applies the stored value
     * later.
     */
    fun setUseMode(@UseMode useMode: Int) {
        if (_useMode != useMode){
            _useMode = useMode
            refreshUserMode()
        }
    }

    /**
     * Returns this for chaining. When a play mode is given, the baseline is forced to SIX whatever
     * seatMode is: setSeatMode(EIGHT, somePlayMode) highlights EIGHT but compares against SIX on
     * confirm. Without a play mode, the baseline equals seatMode.
     */
    fun setSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, changePlayMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?): VoiceChatRoomSettingSeatModeChooseDialog {
        mSeatMode = seatMode
        mChangePlayModeSameTime = changePlayMode
        mCurrentSeatMode = changePlayMode?.let {
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.SIX
        } ?: seatMode
        return this
    }

    /**
     * Chainable alternative to assigning the callback field directly.
     */
    fun setCallback(callback: IVoiceChatRoomSettingSeatModeChooseDialog): VoiceChatRoomSettingSeatModeChooseDialog {
        mIVoiceChatRoomSettingSeatModeChooseDialog = callback
        return this
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_voice_chat_room_seat_mode, container, false)
    }

    /**
     * Priority reported as a DialogHint.AutoPriorityProvider; the confirmation hint opened from
     * this dialog is given 250, a higher number than this.
     */
    override fun providePriority(): Int = 150

    override fun provideTag(): String? = "javaClass"

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int =R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent

    /**
     * Lets the dialog close on back and on a touch outside, and lays it out at full width and
     * content height, pinned to the bottom of the window.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    private var dialogVoiceChatRoomSeatMode_tv_confirm: TextView? = null
    private var dialogVoiceChatRoomSeatMode_cl_seatModeSix: View? = null
    private var dialogVoiceChatRoomSeatMode_tv_seatModeSix: TextView? = null
    private var dialogVoiceChatRoomSeatMode_cl_seatModeEight: View? = null
    private var dialogVoiceChatRoomSeatMode_tv_seatModeEight: TextView? = null
    private var dialogVoiceChatRoomSeatMode_cl_seatModeOneSix: View? = null
    private var dialogVoiceChatRoomSeatMode_tv_seatModeOneSix: TextView? = null
    private var dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix: View? = null
    private var dialogVoiceChatRoomSeatMode_tv_seatModeTwoSix: TextView? = null

    /**
     * The confirmation hint opened by the confirm button in ROOM mode; it is kept so that dismiss
     * can close it together with this dialog.
     */
    private var mConfirmDialogHint: DialogHint? = null

    /**
     * Closes any open confirmation hint first, so it does not stay on screen after this dialog is
     * gone.
     */
    override fun dismiss() {
        mConfirmDialogHint?.dismiss()
        super.dismiss()
    }

    /**
     * Each of the four tiles has a container (cl) and an overlay view (v), and both share one
     * click listener. The background image views are clipped to their own outline. Only the
     * containers and labels are stored, because selectChange restyles just those.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        dialogVoiceChatRoomSeatMode_cl_seatModeSix = findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_cl_seatModeSix)?.apply { setOnClickListener(mOnClickListener) }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_iv_seatModeSixBg)?.apply {
            clipToOutline = true
        }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_v_seatModeSix)?.apply { setOnClickListener(mOnClickListener) }
        dialogVoiceChatRoomSeatMode_tv_seatModeSix = findViewById(R.id.dialogVoiceChatRoomSeatMode_tv_seatModeSix)


        dialogVoiceChatRoomSeatMode_cl_seatModeEight = findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_cl_seatModeEight)?.apply { setOnClickListener(mOnClickListener) }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_iv_seatModeEightBg)?.apply {
            clipToOutline = true
        }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_v_seatModeEight)?.apply { setOnClickListener(mOnClickListener) }
        dialogVoiceChatRoomSeatMode_tv_seatModeEight = findViewById(R.id.dialogVoiceChatRoomSeatMode_tv_seatModeEight)

        dialogVoiceChatRoomSeatMode_cl_seatModeOneSix = findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_cl_seatModeOneSix)?.apply { setOnClickListener(mOnClickListener) }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_iv_seatModeOneSixBg)?.apply {
            clipToOutline = true
        }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_v_seatModeOneSix)?.apply { setOnClickListener(mOnClickListener) }
        dialogVoiceChatRoomSeatMode_tv_seatModeOneSix = findViewById(R.id.dialogVoiceChatRoomSeatMode_tv_seatModeOneSix)

        dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix = findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix)?.apply { setOnClickListener(mOnClickListener) }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_iv_seatModeTwoSixBg)?.apply {
            clipToOutline = true
        }
        findViewById<View>(R.id.dialogVoiceChatRoomSeatMode_v_seatModeTwoSix)?.apply { setOnClickListener(mOnClickListener) }
        dialogVoiceChatRoomSeatMode_tv_seatModeTwoSix = findViewById(R.id.dialogVoiceChatRoomSeatMode_tv_seatModeTwoSix)

        dialogVoiceChatRoomSeatMode_tv_confirm = findViewById<TextView>(R.id.dialogVoiceChatRoomSeatMode_tv_confirm)?.apply { setOnClickListener(mOnClickListener) }

        // Applies the label for a use mode that was set before the views existed.
        refreshUserMode()
        // Passing SIX as the previous mode resets the SIX tile to the unselected style before
        // mSeatMode is highlighted. If mSeatMode is SIX, that tile is reset and then highlighted
        // again; if it is null, no tile ends up highlighted.
        selectChange(SIX, mSeatMode)
    }



    /**
     * Routes both the container id and the overlay id of a tile to the same branch. A tile click
     * acts only when that tile differs from the current selection, and it saves the old value so
     * selectChange can unstyle that tile.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.dialogVoiceChatRoomSeatMode_v_seatModeSix,
                R.id.dialogVoiceChatRoomSeatMode_cl_seatModeSix -> {
                    if (mSeatMode !== SIX){
                        val original = mSeatMode
                        mSeatMode = SIX
                        selectChange(original, mSeatMode)
                    }
                }
                R.id.dialogVoiceChatRoomSeatMode_v_seatModeEight,
                R.id.dialogVoiceChatRoomSeatMode_cl_seatModeEight -> {
                    if (mSeatMode !== EIGHT){
                        val original = mSeatMode
                        mSeatMode = EIGHT
                        selectChange(original, mSeatMode)
                    }
                }
                R.id.dialogVoiceChatRoomSeatMode_v_seatModeOneSix,
                R.id.dialogVoiceChatRoomSeatMode_cl_seatModeOneSix -> {
                    if (mSeatMode !== ONE_SIX){
                        val original = mSeatMode
                        mSeatMode = ONE_SIX
                        selectChange(original, mSeatMode)
                    }
                }
                R.id.dialogVoiceChatRoomSeatMode_v_seatModeTwoSix,
                R.id.dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix -> {
                    if (mSeatMode !== TWO_SIX){
                        val original = mSeatMode
                        mSeatMode = TWO_SIX
                        selectChange(original, mSeatMode)
                    }
                }
                R.id.dialogVoiceChatRoomSeatMode_tv_confirm -> {
                    val mode = mSeatMode
                    val activity = provideActivity()

                    // Confirm is ignored while no mode is selected, when there is no activity, or
                    // when checkRun rejects it; the dialog then stays open.
                    if (mode == null || (activity == null) || !checkRun(activity))return
                    when (_useMode) {
                        // When creating a room, the choice is reported and the dialog closes
                        // without a prompt.
                        UseMode.CREATE_ROOM -> {
                            mIVoiceChatRoomSettingSeatModeChooseDialog?.onSeatModeChanged(mode)
                            dismiss()
                        }
                        else -> {
                            // In a room, a prompt is needed when the selection differs from the
                            // baseline or when a play-mode change comes with it. Otherwise confirm
                            // just closes the dialog without calling back.
                            if (mode !== mCurrentSeatMode || (mChangePlayModeSameTime != null)) {
                                val message = if (mChangePlayModeSameTime != null) {
                                    // With a play-mode change, a drop in seats (for example counts
                                    // of 6 against a baseline of 8) uses the fewer-seats play-mode
                                    // text filled with the Chat play mode's label. An equal or
                                    // larger count uses the more-seats text filled with the chosen
                                    // mode's name.
                                    if (mCurrentSeatMode != null && mode.seatCount < mCurrentSeatMode!!.seatCount){
                                        CommonUtils.fromHtml(activity, R.string.voice_chat_room_setting_play_mode_changed_to_less_seat_content, activity.getString(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat.name))
                                    }else{
                                        CommonUtils.fromHtml(activity, R.string.voice_chat_room_setting_play_mode_changed_to_more_seat_content, activity.getString(mode.localNameRes))
                                    }
                                } else {
                                    CommonUtils.fromHtml(activity,
                                            mCurrentSeatMode?.takeIf {
                                                mode.seatCount < it.seatCount
                                            }?.let {
                                                R.string.voice_chat_room_setting_seat_mode_changed_to_less_seat_content
                                            } ?: let {
                                                R.string.voice_chat_room_setting_seat_mode_changed_confirm_content
                                            }, activity.getString(mode.localNameRes))
                                }
                                // The callback runs only if the user accepts the hint. Cancelling
                                // leaves this dialog open with its selection intact, and this
                                // branch never dismisses the seat-mode dialog itself.
                                message?.let {
                                    // Builds a cancelable two-button hint whose priority of 250 is
                                    // a higher number than this dialog's 150.
                                    mConfirmDialogHint = DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, it,
                                            R.string.confirm, object : HintAction {
                                                override fun onAction() {
                                                    mIVoiceChatRoomSettingSeatModeChooseDialog?.onSeatModeChanged(mode)
                                                }
                                            }, R.string.cancel, null)
                                            .priority(250)
                                    mConfirmDialogHint?.show()
                                }
                            }else{
                                dismiss()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restyles only two tiles. The previous tile loses its background and returns to the
     * design_80b text colour at normal weight; then the new tile gets the
     * shape_solid_ff583c_radius_10 background and design_main_v2 text in bold. A null on either
     * side hits the empty else branch, so (null, EIGHT) only highlights EIGHT. Because the reset
     * runs before the highlight, the tile ends up highlighted when both arguments are equal.
     */
    private fun selectChange(originalSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, newSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?) {
        when (originalSeatMode) {
            SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeSix?.background = null
                dialogVoiceChatRoomSeatMode_tv_seatModeSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_80b))
                    setTypeface(null, Typeface.NORMAL)
                }
            }
            EIGHT -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeEight?.background = null
                dialogVoiceChatRoomSeatMode_tv_seatModeEight?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_80b))
                    setTypeface(null, Typeface.NORMAL)
                }
            }
            ONE_SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeOneSix?.background = null
                dialogVoiceChatRoomSeatMode_tv_seatModeOneSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_80b))
                    setTypeface(null, Typeface.NORMAL)
                }
            }
            TWO_SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix?.background = null
                dialogVoiceChatRoomSeatMode_tv_seatModeTwoSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_80b))
                    setTypeface(null, Typeface.NORMAL)
                }
            }
            else -> {}
        }

        when (newSeatMode) {
            SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeSix?.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_10)
                dialogVoiceChatRoomSeatMode_tv_seatModeSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_main_v2))
                    setTypeface(null, Typeface.BOLD)
                }
            }
            EIGHT -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeEight?.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_10)
                dialogVoiceChatRoomSeatMode_tv_seatModeEight?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_main_v2))
                    setTypeface(null, Typeface.BOLD)
                }
            }
            ONE_SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeOneSix?.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_10)
                dialogVoiceChatRoomSeatMode_tv_seatModeOneSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_main_v2))
                    setTypeface(null, Typeface.BOLD)
                }
            }
            TWO_SIX -> {
                dialogVoiceChatRoomSeatMode_cl_seatModeTwoSix?.setBackgroundResource(R.drawable.shape_solid_ff583c_radius_10)
                dialogVoiceChatRoomSeatMode_tv_seatModeTwoSix?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.design_main_v2))
                    setTypeface(null, Typeface.BOLD)
                }
            }
            else -> {}
        }

    }

    /**
     * Picks the confirm label from _useMode; it does nothing until onViewCreated has found the
     * confirm view.
     */
    private fun refreshUserMode() {
        when (_useMode) {
            UseMode.CREATE_ROOM ->{
                dialogVoiceChatRoomSeatMode_tv_confirm?.setText(R.string.confirm)
            }
            else -> {
                dialogVoiceChatRoomSeatMode_tv_confirm?.setText(R.string.voice_chat_room_setting_dialog_seat_mode_choose_confirm)
            }
        }
    }

    /**
     * Implemented by the caller to receive the confirmed mode. It is called straight away in
     * CREATE_ROOM, and from the hint's confirm action in ROOM.
     */
    interface IVoiceChatRoomSettingSeatModeChooseDialog {

        fun onSeatModeChanged(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode)

    }

    /**
     * The Int constants accepted by setUseMode and _useMode; the IntDef lets lint flag any other
     * value given to the annotated parameter or field.
     */
    @IntDef(UseMode.ROOM, UseMode.CREATE_ROOM)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class UseMode{
        companion object{
            /**
             * 使用在房间内，用于更换座位模式
             */
            const val ROOM = 0
            /**
             * 使用在创建房间中
             */
            const val CREATE_ROOM = 1
        }

    }

}
