/*
 * Provides a bottom panel with one volume seek bar for the background music of the current room
 * game mode. make() logs the panel opening for GuessDraw and SingerDuel, then stores the mode on a
 * new instance. Without a mode, onViewCreated dismisses the dialog at once. The bar starts from
 * the stored and default volumes for the mode's type. While dragging, the value goes straight to
 * that mode's audio engine, and when the drag ends it is saved and reported.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R

/**
 * @ClassName VoiceRoomBgmAdjustDialog
 * @Description 背景音乐调整面板
 */
class VoiceRoomBgmAdjustDialog() : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    companion object {
        @JvmStatic
        fun make(activity : FragmentActivity , playModeEnum: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?) : VoiceRoomBgmAdjustDialog {
            val viewName = when (playModeEnum) {
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> XLogHelper.voiceChatRoomViewName.guessDraw_bgmAdjust
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> XLogHelper.voiceChatRoomViewName.singerDuel_bgmAdjust
                else -> null
            }
            if (!viewName.isNullOrEmpty()) {
                XLogHelper.reportBusiness(viewName , XLogHelper.voiceChatRoomClickName.bgmPanelOpen)
            }
            // The mode is set after construction because the class has only a no-argument
            // constructor.
            return VoiceRoomBgmAdjustDialog().apply {
                _playModeEnum = playModeEnum
                setDependentActivity(activity)
            }
        }
    }

    /**
     * Stays null unless set by make. A null mode makes onViewCreated dismiss the dialog.
     */
    private var _playModeEnum : VoiceChatRoomConfig.VoiceRoomPlayModeEnum ?= null

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_room_bgm_adjust, container, false)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // Dismisses and leaves onViewCreated, so no seek bar is configured without a mode.
        val playMode = _playModeEnum ?: let {
            dismiss()
            return
        }
        supportStatusBar(false)

        findViewById<TuneVolumeSeekBar>(R.id.seekbarBgmVolume)?.apply {
            // Both volumes are read by the mode's type. The value shown therefore matches the last
            // one saved in onSeekEnd.
            updateVolumes(HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(playMode.type) ,
                HelperUtils.getHelperAppInstance().getVoiceChatRoomGameDefaultBGMVolume(playMode.type) ,
                100)
            setSeekListener(object : TuneVolumeSeekBar.OnSimpleSeekListener() {
                // Records whether the saved volume was 0 when the listener was created. Only the
                // SingerDuel branch reads or changes it.
                private var _isMute = (HelperUtils.getHelperAppInstance().getVoiceChatRoomGameUsingBGMVolume(playMode.type) == 0)
                override fun onSeeking(progress: Int) {
                    when (playMode) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite -> {
                            // If audioConsole is null, the update is skipped.
                            SharkBiteConfig.audioConsole?.updateBGMVolume(progress)
                        }
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> {
                            // Progress is scaled to a fraction. For example, 50 becomes 0.5f.
                            GuessDrawManager.init().setVolume(progress / 100f)
                        }
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> {
                            val soundPool = SingerDuelGameModule.soundPool()
                            // Moving up from a muted state calls playBgm(false) once, then sets
                            // the volume. For example, with a saved volume of 0, dragging to 10
                            // plays the music and sets 10. Later drags only set the volume until
                            // the bar reaches 0 again, which re-arms the flag.
                            if (progress > 0) {
                                if (_isMute) {
                                    _isMute = false
                                    soundPool?.playBgm(false)
                                }
                            } else {
                                if (!_isMute) {
                                    _isMute = true
                                }
                            }
                            soundPool?.setAudioVolume(progress)
                        }
                        else -> {}
                    }
                }

                override fun onSeekEnd(progress: Int) {
                    // The volume is saved only when the drag ends, not on every change while
                    // seeking.
                    HelperUtils.getHelperAppInstance().setVoiceChatRoomGameUsingBGMVolume(playMode.type , progress)
                    val params = HashMap<String , String>().apply {
                        put("volume" , progress.toString())
                    }
                    // Unlike make, this mapping also reports SharkBite.
                    val viewName = when (playMode) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite -> XLogHelper.voiceChatRoomViewName.sharkBite_bgmAdjust
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw -> XLogHelper.voiceChatRoomViewName.guessDraw_bgmAdjust
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel -> XLogHelper.voiceChatRoomViewName.singerDuel_bgmAdjust
                        else -> null
                    }
                    if (!viewName.isNullOrEmpty()) {
                        XLogHelper.reportBusiness(viewName , XLogHelper.voiceChatRoomClickName.bgmVolumeAdjust , params)
                    }
                }
            })
        }


    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.run {
            // The dialog spans the full width as a bottom panel.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT)
            // The attributes are copied, changed and assigned back so the window applies the
            // bottom gravity.
            val params = attributes
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun providePriority(): Int {
        // This value is the priority reported through DialogHint.AutoPriorityProvider.
        return 200
    }

    override fun provideTag(): String {
        return "VoiceRoomBgmAdjustDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimNoFloating
    }
}
