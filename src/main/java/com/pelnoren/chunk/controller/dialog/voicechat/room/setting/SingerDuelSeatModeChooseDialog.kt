/*
 * A bottom-anchored dialog fragment lets the user pick the 1v1 or 2v2 singer-duel seat mode and
 * reports the choice through ISingerDuelSettingSeatModeChooseDialog. The caller configures it with
 * setSeatMode, setShowHintTips, setRoomRoomConsole and setCallback before it is shown, because
 * onViewCreated paints the highlight only once, from whatever mSelectSeatMode holds then. Tapping
 * an option rewrites mSelectSeatMode and repaints both backgrounds. On confirm it either reports
 * the choice at once, or, with hints on, compares the choice against the room's current mode and
 * opens a DialogHint for confirmation; dismiss closes that hint as well.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.room.setting

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.party.R

class SingerDuelSeatModeChooseDialog: BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider{

    /**
     * The confirmed seat mode arrives here either straight from the confirm button or from the
     * confirmation hint's positive button.
     */
    interface ISingerDuelSettingSeatModeChooseDialog {
        fun onSeatModeChanged(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode)
    }

    /**
     * This stays null only if setSeatMode is never called, since setSeatMode maps null to 1v1; a
     * null value makes confirm close the dialog without a callback.
     */
    private var mSelectSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
    private var mIVoiceChatRoomSettingSeatModeChooseDialog : ISingerDuelSettingSeatModeChooseDialog? = null
    /**
     * 是否显示小提示
     */
    private var _showHintTips = false
    /**
     * The confirmation hint is held here so that dismiss() can close it together with this dialog.
     */
    private var mConfirmDialogHint : DialogHint ?= null

    /**
     * The console is read only on confirm with hints on, to get the room's current seat mode.
     */
    private var mConsole: VoiceChatRoomConsole ?= null


    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_singer_duel_seat_mode, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The window spans the full width, with height -2 (WRAP_CONTENT), and sits at the bottom
        // of the screen.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, -2, Gravity.BOTTOM)
    }

    override fun dismiss() {
        // The hint is closed first so it does not stay on screen after this dialog is gone.
        mConfirmDialogHint?.dismiss()
        super.dismiss()
    }

    private var singerDuelSeatMode_cl_1v1 : ConstraintLayout ?= null
    private var singerDuelSeatMode_iv_1v1 : ImageView ?= null
    private var singerDuelSeatMode_cl_2v2 : ConstraintLayout ?= null
    private var singerDuelSeatMode_iv_2v2 : ImageView ?= null
    private var singerDuelSeatModeSeatMode_tv_confirm : BaseTextView ?= null
    override fun onViewCreated() {
        super.onViewCreated()
        singerDuelSeatMode_cl_1v1 = findViewById(R.id.singerDuelSeatMode_cl_1v1)
        singerDuelSeatMode_cl_1v1?.setOnClickListener(mOnClickListener)
        singerDuelSeatMode_iv_1v1 = findViewById(R.id.singerDuelSeatMode_iv_1v1)

        singerDuelSeatMode_cl_2v2 = findViewById(R.id.singerDuelSeatMode_cl_2v2)
        singerDuelSeatMode_cl_2v2?.setOnClickListener(mOnClickListener)
        singerDuelSeatMode_iv_2v2 = findViewById(R.id.singerDuelSeatMode_iv_2v2)

        singerDuelSeatModeSeatMode_tv_confirm = findViewById(R.id.singerDuelSeatModeSeatMode_tv_confirm)
        singerDuelSeatModeSeatMode_tv_confirm?.setOnClickListener(mOnClickListener)

        // This paints the preselected mode, so setSeatMode must be called before the view is
        // created for the highlight to match.
        selectChange(mSelectSeatMode)
    }

    /**
     * The chosen option gets the stroked background and the other option gets the unstroked one. A
     * null mode or any other mode leaves both backgrounds unchanged.
     */
    private fun selectChange(newSeatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?){
        when(newSeatMode){
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1 -> {
                singerDuelSeatMode_cl_1v1?.setBackgroundResource(R.drawable.shape_solid_10b_stroke_main_v2_1_5_radius_10dp)
                singerDuelSeatMode_cl_2v2?.setBackgroundResource(R.drawable.shape_solid_10b_stroke_none_radius_10dp)
            }
            VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 -> {
                singerDuelSeatMode_cl_1v1?.setBackgroundResource(R.drawable.shape_solid_10b_stroke_none_radius_10dp)
                singerDuelSeatMode_cl_2v2?.setBackgroundResource(R.drawable.shape_solid_10b_stroke_main_v2_1_5_radius_10dp)
            }
            else -> {

            }
        }
    }



    private val mOnClickListener = object: OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.singerDuelSeatMode_cl_1v1 -> {
                    // A repeated tap on the current option returns early and skips a redundant
                    // repaint.
                    if(mSelectSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1) return
                    mSelectSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
                    selectChange(mSelectSeatMode)
                }
                R.id.singerDuelSeatMode_cl_2v2 -> {
                    if(mSelectSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) return
                    mSelectSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2
                    selectChange(mSelectSeatMode)
                }
                R.id.singerDuelSeatModeSeatMode_tv_confirm -> {
                    if(mSelectSeatMode == null) {
                        dismiss()
                        return
                    }

                    val seatMode = mSelectSeatMode ?: return
                    // With hints off, the choice is reported without comparing it to the room's
                    // current mode.
                    if(!_showHintTips){
                        mIVoiceChatRoomSettingSeatModeChooseDialog?.onSeatModeChanged(seatMode)
                        dismiss()
                        return
                    }
                    val _console = mConsole

                    // If no console was set, this is null, so any non-null choice counts as a
                    // change and goes on to the hint.
                    val currentRoomSeatMode = _console?.room()?.provideRoomSeatMode()
                    // Picking the mode the room already uses closes the dialog without a callback.
                    if(currentRoomSeatMode == mSelectSeatMode){
                        dismiss()
                        return
                    }

                    if(!_showHintTips){
                        mIVoiceChatRoomSettingSeatModeChooseDialog?.onSeatModeChanged(seatMode)
                        dismiss()
                        return
                    }


                    val activity = provideActivity()?: return
                    val sb = StringBuilder()
                    // This builds the label fed into the HTML template: the play-mode text, then
                    // the string_line separator, then the chosen seat mode's localized name.
                    sb.append(activity.getString(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.name))
                        .append(activity.getString(R.string.string_line))
                        .append(activity.getString(seatMode.localNameRes))

                    // Only a switch from 1v1 to 2v2 gets change_play_mode_hint. Every other pair
                    // gets the less-seat text, including 2v2 to 1v1 and a null current mode.
                    val hintInfo = if(currentRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
                        && mSelectSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2){
                        CommonUtils.fromHtml(activity, R.string.voice_chat_setting_change_play_mode_hint, sb)
                    }else if(currentRoomSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2
                        && mSelectSeatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1){
                        CommonUtils.fromHtml(activity, R.string.voice_chat_room_setting_play_mode_changed_to_less_seat_content, sb)
                    }else{
                        CommonUtils.fromHtml(activity, R.string.voice_chat_room_setting_play_mode_changed_to_less_seat_content, sb)
                    }
                    // If fromHtml yields null, no hint appears and this dialog stays open.
                    hintInfo?.let { info ->
                        val dialog = DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, info, R.string.confirm,
                            {
                                // The field is read when the button is pressed. The positive
                                // button only reports the mode and leaves this dialog open, while
                                // the cancel button has no action.
                                mIVoiceChatRoomSettingSeatModeChooseDialog?.onSeatModeChanged(mSelectSeatMode!!)
                            }, R.string.cancel, null)
                        mConfirmDialogHint = dialog
                        dialog.show()
                    }
                }
            }
        }
    }

    /**
     * Turning this on routes confirm through the current-mode comparison and the confirmation
     * hint.
     */
    fun setShowHintTips(showHintTips: Boolean) {
        _showHintTips = showHintTips
    }


    /**
     * A null argument falls back to 1v1. The method returns this so calls can be chained.
     */
    fun setSeatMode(seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?):SingerDuelSeatModeChooseDialog {
        if(seatMode == null){
            mSelectSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1
        }else{
            mSelectSeatMode = seatMode
        }
        return this
    }

    /**
     * The console matters only when hint tips are enabled.
     */
    fun setRoomRoomConsole(console: VoiceChatRoomConsole?) {
        mConsole = console
    }


    /**
     * The callback is held in a field and returned for chaining. Without it, confirming still
     * dismisses but reports nothing.
     */
    fun setCallback(callback: ISingerDuelSettingSeatModeChooseDialog):SingerDuelSeatModeChooseDialog {
        mIVoiceChatRoomSettingSeatModeChooseDialog = callback
        return this
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent


    override fun provideTag(): String = "javaClass"

    /**
     * This is the priority reported to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int = 150

}
