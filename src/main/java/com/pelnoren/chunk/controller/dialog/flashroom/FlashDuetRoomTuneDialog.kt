/*
 * Shows a bottom-anchored tuning panel for a duet room that lets the singer pick reverberation and
 * effect presets, set their strengths, set the voice and original-track volumes, switch the
 * original-track mode and toggle in-ear loopback. Every change goes through the
 * FlashDuetRoomAudioConsole handed in by make; if no console is set when the view is created, the
 * dialog dismisses itself. Two stacked areas, the main tune panel and the custom strength area,
 * are slid in and out by changePageStatus, which also records the current page in _curPageState
 * and decides what the reset buttons and the close button do. Subscriptions to headset, loopback
 * and original-track status are queued while the views are set up, and all of them are
 * unsubscribed in onViewDestroyed before the tune settings are saved.
 */
package com.pelnoren.chunk.controller.dialog.flashroom

import android.animation.ValueAnimator
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar
import com.pelnoren.chunk.app.widget.recycler.FixScrollToCenterLinearLayoutManager
import com.pelnoren.chunk.controller.activity.flashroom.duet.console.FlashDuetRoomAudioConsole
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneEffectsAdapter
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneReverberationsAdapter
import com.pelnoren.chunk.controller.dialog.TuneConfirmDialog
import com.pelnoren.chunk.controller.dialog.room.tune.TuneLoopbackAreaHolder
import com.pelnoren.chunk.controller.dialog.room.tune.TuneLoopbackAreaHolderListener
import com.pelnoren.chunk.controller.manage.stream.StreamManager
import com.pelnoren.chunk.model.room.audio.RoomEffectType
import com.pelnoren.chunk.model.room.audio.RoomReverberationType
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

import kotlin.math.roundToInt

/**
 * Build instances through make, so that the console and the disableOriginalSing flag are in place
 * before onViewCreated reads them.
 */
class FlashDuetRoomTuneDialog : BaseDialogFragmentBizarreTypeDialog() {
    /**
     * Kept in a field so that the headset and loopback subscription callbacks can refresh the
     * loopback toggle after initLoopbackArea returns.
     */
    private var _loopbackAreaHolder: TuneLoopbackAreaHolder? = null
    /**
     * Holds every subscription opened during view setup; onViewDestroyed drains it, so each
     * subscription lives no longer than the view. The queue is created on first use.
     */
    private val _subscriptions: LinkedBlockingQueue<Subscription> by lazy {
        LinkedBlockingQueue<Subscription>()
    }

    /**
     * Created on the first page switch and reused by later ones, so at most one page animation
     * exists and it can be cancelled or reversed midway.
     */
    private var _pageStateAnimator: ValueAnimator? = null
    /**
     * A null console at onViewCreated makes the dialog dismiss at once; every control reads and
     * writes audio state only through this object.
     */
    internal var _console: FlashDuetRoomAudioConsole? = null
    /**
     * Set only by make. When true, initVolumesArea hides the original-track controls and never
     * subscribes to original-track status or wires its click.
     */
    private var disableOriginalSing: Boolean = false
    /**
     * Stored so that the adapter's own click callback can move the selection and scroll the list
     * to the chosen item.
     */
    internal var _reverberationAdapter: RoomSingTuneReverberationsAdapter? = null
    internal var _effectAdapter: RoomSingTuneEffectsAdapter? = null
    /**
     * Page states: NORMAL shows the tune panel, and each of the two STRENGTH states shows the
     * custom strength area for a reverberation or an effect.
     */
    internal val PAGE_STATE_NORMAL = 0
    internal val PAGE_STATE_REVERBERATION_STRENGTH = 1
    internal val PAGE_STATE_EFFECT_STRENGTH = 2
    /**
     * Read by the reset buttons to choose between reverberation and effect, by the first-layout
     * listener to place the panels, and by restorePageOrDismiss.
     */
    internal var _curPageState: Int = PAGE_STATE_NORMAL
    private var flashRoomSingTuneDialog_cl_container: ConstraintLayout? = null
    private var flashRoomSingTuneDialog_cl_tunePanel: ConstraintLayout? = null
    internal var flashRoomSingTuneDialog_rv_reverberations: RecyclerView? = null
    internal var flashRoomSingTuneDialog_rv_effects: RecyclerView? = null
    private var flashRoomSingTuneDialog_cl_customStrengthArea: ConstraintLayout? = null
    private var flashRoomSingTuneDialog_cl_loopbackArea: ConstraintLayout? = null
    private var flashRoomSingTuneDialog_v_guideBg: View? = null
    private var flashRoomSingTuneDialog_tv_guideStatus: TextView? = null
    private var flashRoomSingTuneDialog_iv_guideStatus: ImageView? = null
    private var flashRoomSingTuneDialog_tvs_guideVolume: TuneVolumeSeekBar? = null
    private var flashRoomSingTuneDialog_tv_reverberation: TextView? = null
    private var flashRoomSingTuneDialog_tv_effect: TextView? = null
    private var flashRoomSingTuneDialog_v_effectTypeIndicator: View? = null
    private var flashRoomSingTuneDialog_tvs_voiceVolume: TuneVolumeSeekBar? = null
    private var flashRoomSingTuneDialog_iv_close: ImageView? = null
    private var flashRoomSingTuneDialog_ll_volumeIndicator: LinearLayout? = null
    private var flashRoomSingTuneDialog_tv_volumeIndicatorVolume: TextView? = null


    internal var flashRoomSingTuneDialog_tv_customStrengthTitle: TextView? = null
    private var flashRoomSingTuneDialog_iv_customStrengthAreaClose: ImageView? = null
    private var flashRoomSingTuneDialog_iv_customStrengthReset: ImageView? = null
    private var flashRoomSingTuneDialog_tv_customStrengthReset: TextView? = null
    /**
     * A single slider serves both strength pages; changePageStatus swaps its seek listener so that
     * drags reach the matching reverberation or effect.
     */
    internal var flashRoomSingTuneDialog_tvs_customStrengthVolume: TuneVolumeSeekBar? = null
    private var flashRoomSingTuneDialog_ll_customStrengthVolumeIndicator: LinearLayout? = null
    private var flashRoomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume: TextView? = null

    /**
     * One listener serves every clickable view in the dialog and dispatches on the view id; ids
     * without a branch are ignored.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v?.id) {
                    R.id.flashRoomSingTuneDialog_tv_reverberation -> {
                        changeTuneTab(true)
                    }
                    R.id.flashRoomSingTuneDialog_tv_effect -> {
                        changeTuneTab(false)
                    }
                    R.id.flashRoomSingTuneDialog_iv_close -> {
                        restorePageOrDismiss()
                    }
                    R.id.flashRoomSingTuneDialog_iv_customStrengthAreaClose -> {
                        changePageStatus(PAGE_STATE_NORMAL, null)
                    }
                    // The original-track toggle checks its conditions in order and stops at the
                    // first that fails, with its own toast: a console is present, a song is being
                    // sung, an original track exists for the console and for the current song, and
                    // a headset is connected.
                    R.id.flashRoomSingTuneDialog_v_guideBg -> {
                        val console = _console
                        if (console == null) {
                            ToastUtils.showText(R.string.original_unknown_error)
                            return
                        }
                        if (!console.originalSing().isAnySongSinging()) {
                            ToastUtils.showText(R.string.flash_duet_should_not_open_while_not_sing)
                            return
                        }
                        if (!console.originalSing().hasOriginalSing() || !console.originalSing().isSingingSongHasOriginalSing()) {
                            ToastUtils.showText(R.string.original_none)
                            return
                        }
                        if (!console.io().isAnyHeadsetConnected()) {
                            ToastUtils.showText(R.string.original_none_headset_hint)
                            return
                        }
                        if (!console.originalSing().hasOriginalSing()) {
                            ToastUtils.showText(R.string.original_unknown_error)
                            return
                        }
                        // The console picks the next mode in its cycle; the label and icon are not
                        // set here but update through the status subscription registered in
                        // initVolumesArea.
                        val targetStatus = console.originalSing().findNextOriginalStatus()
                        console.originalSing().setOriginalSingMode(targetStatus)
                        // Status 2 is the mode that updateGuideStatus shows with the smart-mode
                        // label. Each switch into it while the console asks for the hint raises an
                        // app-wide counter, and the bubble appears only if the helper then allows
                        // it.
                        if (targetStatus == 2 && console.originalSing().needShowSmartGuideHintDuringCurrentSing()) {
                            HelperUtils.getHelperAppInstance().addOpenOriginalSmartModeCount()
                            if (HelperUtils.getHelperAppInstance().canShowOriginalSmartModeBubble()) {
                                showGuideSingPopup(v, R.string.mood_record_guide_smart_mode_hint)
                            }
                        }
                    }
                    // Reset applies the current preset's defaultStrengthValue to the engine and
                    // moves the slider to match. On the normal page, or when the console has no
                    // current reverberation or effect, it does nothing.
                    R.id.flashRoomSingTuneDialog_iv_customStrengthReset, R.id.flashRoomSingTuneDialog_tv_customStrengthReset -> {
                        val console = _console ?: return
                        if (_curPageState == PAGE_STATE_REVERBERATION_STRENGTH) {
                            val reverberation = console.tune().provideReverberation() ?: return
                            val defaultStrength = reverberation.defaultStrengthValue
                            console.tune().changeReverberationStrength(reverberation, defaultStrength)
                            flashRoomSingTuneDialog_tvs_customStrengthVolume?.progress = defaultStrength
                        } else if (_curPageState == PAGE_STATE_EFFECT_STRENGTH) {
                            val effect = console.tune().provideEffect() ?: return
                            val defaultStrength = effect.defaultStrengthValue
                            console.tune().changeEffectStrength(effect, defaultStrength)
                            flashRoomSingTuneDialog_tvs_customStrengthVolume?.progress = defaultStrength
                        }
                    }
                }
            }

        }
    }

    /**
     * Has to be called before the view is created; make does this.
     */
    fun setConsole(console: FlashDuetRoomAudioConsole?) {
        _console = console
    }

    /**
     * Inflates the layout and caches every child view in a nullable field, so the rest of the
     * class guards each use with a safe call.
     */
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_flash_duet_room_sing_tune, container, false)
        flashRoomSingTuneDialog_cl_container = view.findViewById(R.id.flashRoomSingTuneDialog_cl_container)
        flashRoomSingTuneDialog_cl_tunePanel = view.findViewById(R.id.flashRoomSingTuneDialog_cl_tunePanel)
        flashRoomSingTuneDialog_tv_reverberation = view.findViewById(R.id.flashRoomSingTuneDialog_tv_reverberation)
        flashRoomSingTuneDialog_tv_effect = view.findViewById(R.id.flashRoomSingTuneDialog_tv_effect)
        flashRoomSingTuneDialog_v_effectTypeIndicator = view.findViewById(R.id.flashRoomSingTuneDialog_v_effectTypeIndicator)
        flashRoomSingTuneDialog_iv_close = view.findViewById(R.id.flashRoomSingTuneDialog_iv_close)
        flashRoomSingTuneDialog_rv_reverberations = view.findViewById(R.id.flashRoomSingTuneDialog_rv_reverberations)
        flashRoomSingTuneDialog_rv_effects = view.findViewById(R.id.flashRoomSingTuneDialog_rv_effects)
        flashRoomSingTuneDialog_cl_loopbackArea = view.findViewById(R.id.flashRoomSingTuneDialog_cl_loopbackArea)
        flashRoomSingTuneDialog_tvs_voiceVolume = view.findViewById(R.id.flashRoomSingTuneDialog_tvs_voiceVolume)
        flashRoomSingTuneDialog_v_guideBg = view.findViewById(R.id.flashRoomSingTuneDialog_v_guideBg)
        flashRoomSingTuneDialog_tv_guideStatus = view.findViewById(R.id.flashRoomSingTuneDialog_tv_guideStatus)
        flashRoomSingTuneDialog_iv_guideStatus = view.findViewById(R.id.flashRoomSingTuneDialog_iv_guideStatus)
        flashRoomSingTuneDialog_tvs_guideVolume = view.findViewById(R.id.flashRoomSingTuneDialog_tvs_guideVolume)
        flashRoomSingTuneDialog_ll_volumeIndicator = view.findViewById(R.id.flashRoomSingTuneDialog_ll_volumeIndicator)
        flashRoomSingTuneDialog_tv_volumeIndicatorVolume = view.findViewById(R.id.flashRoomSingTuneDialog_tv_volumeIndicatorVolume)
        flashRoomSingTuneDialog_cl_customStrengthArea = view.findViewById(R.id.flashRoomSingTuneDialog_cl_customStrengthArea)
        flashRoomSingTuneDialog_tv_customStrengthTitle = view.findViewById(R.id.flashRoomSingTuneDialog_tv_customStrengthTitle)
        flashRoomSingTuneDialog_iv_customStrengthReset = view.findViewById(R.id.flashRoomSingTuneDialog_iv_customStrengthReset)
        flashRoomSingTuneDialog_tv_customStrengthReset = view.findViewById(R.id.flashRoomSingTuneDialog_tv_customStrengthReset)
        flashRoomSingTuneDialog_iv_customStrengthAreaClose = view.findViewById(R.id.flashRoomSingTuneDialog_iv_customStrengthAreaClose)
        flashRoomSingTuneDialog_tvs_customStrengthVolume = view.findViewById(R.id.flashRoomSingTuneDialog_tvs_customStrengthVolume)
        flashRoomSingTuneDialog_ll_customStrengthVolumeIndicator = view.findViewById(R.id.flashRoomSingTuneDialog_ll_customStrengthVolumeIndicator)
        flashRoomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume = view.findViewById(R.id.flashRoomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportStatusBar(false)
        val console = _console
        // Without a console no control could work, so the dialog closes before any listener or
        // subscription is registered.
        if (console == null) {
            dismiss()
            return
        }
        // Panel heights are known only after the first layout, so this one-shot listener removes
        // itself and then places both panels for the current page. For example, with a strength
        // area 300 px tall on the normal page, its scrollY becomes -300, which shifts its content
        // down out of view while the tune panel stays at 0.
        flashRoomSingTuneDialog_cl_container?.run {
            viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    flashRoomSingTuneDialog_cl_container?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    if (_curPageState == PAGE_STATE_NORMAL) {
                        flashRoomSingTuneDialog_cl_tunePanel?.scrollY = 0
                        flashRoomSingTuneDialog_cl_customStrengthArea?.scrollY = -(flashRoomSingTuneDialog_cl_customStrengthArea?.height
                                ?: 0)
                    } else {
                        flashRoomSingTuneDialog_cl_tunePanel?.scrollY = flashRoomSingTuneDialog_cl_tunePanel?.height ?: 0
                        flashRoomSingTuneDialog_cl_customStrengthArea?.scrollY = 0
                    }
                }

            })
        }
        // The close button goes through restorePageOrDismiss, so on a strength page it first
        // returns to the normal page.
        flashRoomSingTuneDialog_iv_close?.setOnClickListener(_clickListener)

        // The effects area must be built first; it ends by selecting the reverberation tab, which
        // sets the initial visibility of both lists.
        initEffectsAndReverberationsArea(console)
        initLoopbackArea(console)
        initVolumesArea(console)
        initCustomStrengthArea(console)
    }

    /**
     * Each subscription is unsubscribed and then removed, which leaves the queue empty for a later
     * view. The tune state is saved after the listeners are detached.
     */
    override fun onViewDestroyed() {
        super.onViewDestroyed()
        val iterator = _subscriptions.iterator()
        while (iterator.hasNext()) {
            iterator.next().unsubscribe()
            iterator.remove()
        }
        _console?.tune()?.save()
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * The dialog can be dismissed by back or by an outside touch, and it fills the screen width
     * with wrap-content height, anchored to the bottom.
     */
    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    private fun initEffectsAndReverberationsArea(console: FlashDuetRoomAudioConsole) {
        flashRoomSingTuneDialog_tv_reverberation?.setOnClickListener(_clickListener)
        flashRoomSingTuneDialog_tv_effect?.setOnClickListener(_clickListener)

        // The adapter receives every supported reverberation, the one in use now, and the
        // hasTuneEnable flag; its listener applies clicks and opens the strength page.
        val reverberationAdapter = RoomSingTuneReverberationsAdapter(
            RoomReverberationType.provideSupportedReverberations(),
            console.tune().provideReverberation(),
            TuneParametersModule.hasTuneEnable(),
            object : RoomSingTuneReverberationsAdapter.Listener {
                override fun onEffectClicked(type: RoomReverberationType?) {
                    type ?: return
                    // A VIP preset is blocked only when all three hold: the type is VIP, the
                    // console says VIP effects are unusable, and tuning is not enabled in
                    // TuneParametersModule. The shop activity is then opened if the fragment still
                    // has an activity, and the preset is never applied.
                    if (type.isVipType && !console.tune().isVipEffectUsable() && !TuneParametersModule.hasTuneEnable()) {
                        val activity = activity
                        if (activity != null) {
                            val intent = Intent(activity, VipShopActivity::class.java)
                            intent.putExtra("Origin", 17)
                            activity.startActivity(intent)
                        }
                        return
                    }

                    // The engine change comes first, then the adapter's selection, so the scroll
                    // target is the position of the preset just chosen.
                    console.tune().changeReverberation(type)
                    _reverberationAdapter?.let {
                        it.updateSelecting(type)
                        flashRoomSingTuneDialog_rv_reverberations?.smoothScrollToPosition(it.provideSelectedPosition())
                    }
                    // Only presets with supportStrength open the strength page. The slider is
                    // filled with the console's current strength, the preset's default and its
                    // maximum, and both mid-drag and final values are written to the engine.
                    if (type.supportStrength) {
                        val progress = console.tune().provideReverberationStrength()
                        flashRoomSingTuneDialog_tv_customStrengthTitle?.setText(type.nameStringRes)
                        flashRoomSingTuneDialog_tvs_customStrengthVolume?.run {
                            setVolumeTypeText(R.string.reverberation)
                            updateVolumes(progress, type.defaultStrengthValue, type.maxStrengthValue)
                            changePageStatus(PAGE_STATE_REVERBERATION_STRENGTH, object : TuneVolumeSeekBar.OnSeekListener {
                                override fun onSeekStart() {

                                }

                                override fun onSeeking(progress: Int) {
                                    console.tune().changeReverberationStrength(type, progress)
                                }

                                override fun onSeekEnd(progress: Int) {
                                    console.tune().changeReverberationStrength(type, progress)
                                }

                            })
                        }
                    }
                }

                // A long press is handed to TuneConfirmDialog, whose return value tells the
                // adapter whether the press was consumed.
                override fun onEffectLongClicked(type: RoomReverberationType?): Boolean {
                    return TuneConfirmDialog.open(this@FlashDuetRoomTuneDialog, 2)
                }
            })
        _reverberationAdapter = reverberationAdapter
        // The horizontal list starts with a smooth scroll to the current selection; the effects
        // list below jumps there without animation.
        flashRoomSingTuneDialog_rv_reverberations?.run {
            layoutManager = FixScrollToCenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = reverberationAdapter
            smoothScrollToPosition(reverberationAdapter.provideSelectedPosition())
        }

        // Mirrors the reverberation adapter, with the same VIP gate and strength page, but it
        // changes the effect and uses PAGE_STATE_EFFECT_STRENGTH.
        val effectAdapter = RoomSingTuneEffectsAdapter(
            RoomEffectType.provideSupportedEffects(),
            console.tune().provideEffect(),
            TuneParametersModule.hasTuneEnable(),
            object : RoomSingTuneEffectsAdapter.Listener {
                override fun onEffectClicked(type: RoomEffectType?) {
                    type ?: return
                    if (type.isVipType && !console.tune().isVipEffectUsable() && !TuneParametersModule.hasTuneEnable()) {
                        val activity = activity
                        if (activity != null) {
                            val intent = Intent(activity, VipShopActivity::class.java)
                            intent.putExtra("Origin", 17)
                            activity.startActivity(intent)
                        }
                        return
                    }

                    console.tune().changeEffect(type)
                    _effectAdapter?.let {
                        it.updateSelecting(type)
                        flashRoomSingTuneDialog_rv_effects?.smoothScrollToPosition(it.provideSelectedPosition())
                    }
                    if (type.supportStrength) {
                        val progress = console.tune().provideEffectStrength()
                        // The chorus effect, recognised by its engine id, gets its own strength
                        // title; every other effect shares the generic one.
                        val titleStringRes = if (type.engineId == RoomEffectType.chorusEngineId()) {
                            R.string.sound_effects_chorus_strength_hint
                        } else {
                            R.string.sound_effects_adjust_strength_hint
                        }
                        flashRoomSingTuneDialog_tv_customStrengthTitle?.setText(titleStringRes)
                        flashRoomSingTuneDialog_tvs_customStrengthVolume?.run {
                            setVolumeTypeText(R.string.reverberation)
                            updateVolumes(progress, type.defaultStrengthValue, type.maxStrengthValue)
                            changePageStatus(PAGE_STATE_EFFECT_STRENGTH, object : TuneVolumeSeekBar.OnSeekListener {
                                override fun onSeekStart() {

                                }

                                override fun onSeeking(progress: Int) {
                                    console.tune().changeEffectStrength(type, progress)
                                }

                                override fun onSeekEnd(progress: Int) {
                                    console.tune().changeEffectStrength(type, progress)
                                }

                            })
                        }
                    }
                }

                override fun onEffectLongClicked(type: RoomEffectType?): Boolean {
                    return TuneConfirmDialog.open(this@FlashDuetRoomTuneDialog, 1)
                }

            })
        _effectAdapter = effectAdapter
        flashRoomSingTuneDialog_rv_effects?.run {
            layoutManager = FixScrollToCenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = effectAdapter
            scrollToPosition(effectAdapter.provideSelectedPosition())
        }

        // The dialog always opens on the reverberation tab, whatever tab was used before.
        changeTuneTab(true)
    }

    /**
     * The holder's toggle callback holds the loopback rules, and the two subscriptions keep the
     * toggle in step with headset and loopback changes made elsewhere.
     */
    private fun initLoopbackArea(console: FlashDuetRoomAudioConsole) {
        val loopbackAreaView = flashRoomSingTuneDialog_cl_loopbackArea ?: return
        val holder = TuneLoopbackAreaHolder(loopbackAreaView, object : TuneLoopbackAreaHolderListener {
            override fun onToggleLoopbackClicked(holder: TuneLoopbackAreaHolder?) {
                // If loopback is on, a tap always turns it off, whatever headset is in use.
                if (console.io().isLoopbackEnabled()) {
                    console.io().toggleLoopback(false, true)
                    return
                }
                // Loopback is turned on only for a wired headset the console is sure of; a
                // Bluetooth headset falls through to the branches below.
                if (console.io().isSurelyWiredHeadsetUsing()) {
                    console.io().toggleLoopback(true, true)
                    // Since && binds tighter than ||, the delay hint appears on a block-listed
                    // device, or when hardware support exists but its API has not been opened.
                    if (StreamManager.ins().isBlockListDevice || StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        ToastUtils.showText(R.string.room_headset_delay_hint)
                    } else {
                        // The timestamp is stored only on this branch, so turning loopback on
                        // while the delay hint shows does not count as the day's first opening. A
                        // stored value of 0 or less always gives the toast.
                        val lastOpenLoopbackTime = console.io().providePreOpenLoopbackTimestampMillis()
                        val now = System.currentTimeMillis()
                        //当天首次开启耳返，Toast 提示
                        if (lastOpenLoopbackTime <= 0 || !TimeFormat.isSameDay(lastOpenLoopbackTime, now)) {
                            ToastUtils.showText(R.string.room_daily_open_loopback_hint)
                        }
                        console.io().updatePreOpenLoopbackTimeMillis(now)
                    }
                    return
                }
                // With no Bluetooth headset either in use or connected, the user is told a headset
                // is needed; otherwise they are told Bluetooth cannot do loopback.
                val bluetoothHeadsetConnected = console.io().isBluetoothHeadsetConnected()
                if (!console.io().isBluetoothHeadsetUsing() && !bluetoothHeadsetConnected) {
                    ToastUtils.showText(R.string.room_loopback_need_headset_hint)
                    return
                }
                ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback)
            }

        })
        _loopbackAreaHolder = holder

        // Headset changes ignore the callback's arguments and query the console again; the
        // loopback callback passes its own flag. Both return a subscription that is queued for
        // onViewDestroyed.
        _subscriptions.offer(console.io().subscribeHeadsetStatus(object : FlashDuetRoomAudioConsole.IOConsole.HeadsetStatusSubscriber {
            override fun onHeadsetStatusChanged(isWiredHeadsetUsing: Boolean, isBluetoothHeadsetUsing: Boolean, isWiredHeadsetConnected: Boolean, isBluetoothHeadsetConnected: Boolean) {
                _loopbackAreaHolder?.updateLoopbackStatus(true, console.io().isSurelyWiredHeadsetUsing(), console.io().isLoopbackEnabled())
            }

        }))
        _subscriptions.offer(console.io().subscribeLoopbackStatus(object : FlashDuetRoomAudioConsole.IOConsole.LoopbackStatusSubscriber {
            override fun onLoopbackStatusChanged(loopbackEnabled: Boolean) {
                _loopbackAreaHolder?.updateLoopbackStatus(true, console.io().isSurelyWiredHeadsetUsing(), loopbackEnabled)
            }

        }))
    }

    /**
     * Both volume sliders share one floating indicator. It sits at the slider's left edge plus the
     * thumb's centre, so a slider at left 40 with the thumb at 120 puts it at x = 160, level with
     * the slider's top.
     */
    private fun initVolumesArea(console: FlashDuetRoomAudioConsole) {
        val touchingLocationListener = object : TuneVolumeSeekBar.TouchingLocationListener {
            override fun onTouching(
                seekBar: TuneVolumeSeekBar,
                thumbCenterXInSeekBar: Int,
                progress: Int
            ) {
                flashRoomSingTuneDialog_ll_volumeIndicator?.run {
                    translationX = (seekBar.left + thumbCenterXInSeekBar).toFloat()
                    translationY = seekBar.top.toFloat()
                    visibility = View.VISIBLE
                    flashRoomSingTuneDialog_tv_volumeIndicatorVolume?.text = progress.toString()
                }
            }

            override fun onTouchingFinished() {
                flashRoomSingTuneDialog_ll_volumeIndicator?.run {
                    visibility = View.GONE
                }
            }

        }
        flashRoomSingTuneDialog_tvs_voiceVolume?.run {
            // The voice slider starts from the console's current, default and maximum person
            // volume; every drag value goes to the console.
            updateVolumes(console.tune().providePersonVolume(), console.tune().providePersonDefaultVolume(), console.tune().providePersonMaxVolume())
            isEnabled = true
            setTouchingLocationListener(touchingLocationListener)
            setSeekListener(object : TuneVolumeSeekBar.OnSimpleSeekListener() {
                override fun onSeeking(progress: Int) {
                    console.tune().changePersonVolume(progress)
                }

                override fun onSeekEnd(progress: Int) {
                    console.tune().changePersonVolume(progress)
                }

            })
        }
        // When original-track support is disabled, the four original-track views are hidden and
        // setup stops before the slider, the subscription and the click are wired.
        if (disableOriginalSing) {
            flashRoomSingTuneDialog_tvs_guideVolume?.visibility = View.GONE
            flashRoomSingTuneDialog_v_guideBg?.visibility = View.GONE
            flashRoomSingTuneDialog_tv_guideStatus?.visibility = View.GONE
            flashRoomSingTuneDialog_iv_guideStatus?.visibility = View.GONE
            return
        }
        flashRoomSingTuneDialog_tvs_guideVolume?.visibility = View.VISIBLE
        flashRoomSingTuneDialog_v_guideBg?.visibility = View.VISIBLE
        flashRoomSingTuneDialog_tv_guideStatus?.visibility = View.VISIBLE
        flashRoomSingTuneDialog_iv_guideStatus?.visibility = View.VISIBLE
        flashRoomSingTuneDialog_tvs_guideVolume?.run {
            updateVolumes(console.originalSing().provideOriginalSingVolume(), console.originalSing().provideOriginalSingDefaultVolume(), console.originalSing().provideOriginalSingMaxVolume())
            setTouchingLocationListener(touchingLocationListener)
            setSeekListener(object : TuneVolumeSeekBar.OnSimpleSeekListener() {
                override fun onSeeking(progress: Int) {
                    console.originalSing().changeOriginalSingVolume(progress)
                }

                override fun onSeekEnd(progress: Int) {
                    console.originalSing().changeOriginalSingVolume(progress)
                }

            })
        }

        // The status callback may arrive on another thread. Off the main thread, the update is
        // posted through a view so that widgets are changed only on the main thread. Controls
        // appear active only when both the song and the console have an original track.
        _subscriptions.offer(console.originalSing().subscribeOriginalSingStatus(object : FlashDuetRoomAudioConsole.OriginalSingConsole.OriginalSingStatusSubscriber {
            override fun onMicrophoneStatusChanged(@TuneController.GuideStatus.GuideStatusDef status: Int) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    updateGuideStatus(status, console.originalSing().isSingingSongHasOriginalSing() && console.originalSing().hasOriginalSing())
                } else {
                    flashRoomSingTuneDialog_tv_guideStatus?.post {
                        updateGuideStatus(status, console.originalSing().isSingingSongHasOriginalSing() && console.originalSing().hasOriginalSing())
                    }
                }
            }

        }, true))
        // The click is wired only after the subscription, so taps reach this view only when
        // original-track support is enabled.
        flashRoomSingTuneDialog_v_guideBg?.setOnClickListener(_clickListener)
    }

    /**
     * Only the touch indicator and the buttons are wired here. The strength slider's seek listener
     * is given by changePageStatus each time a strength page opens.
     */
    private fun initCustomStrengthArea(console: FlashDuetRoomAudioConsole) {
        val touchingLocationListener = object : TuneVolumeSeekBar.TouchingLocationListener {
            override fun onTouching(
                seekBar: TuneVolumeSeekBar,
                thumbCenterXInSeekBar: Int,
                progress: Int
            ) {
                flashRoomSingTuneDialog_ll_customStrengthVolumeIndicator?.run {
                    translationX = (seekBar.left + thumbCenterXInSeekBar).toFloat()
                    translationY = seekBar.top.toFloat()
                    visibility = View.VISIBLE
                    flashRoomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume?.text = progress.toString()
                }
            }

            override fun onTouchingFinished() {
                flashRoomSingTuneDialog_ll_customStrengthVolumeIndicator?.run {
                    visibility = View.GONE
                }
            }

        }
        flashRoomSingTuneDialog_iv_customStrengthReset?.setOnClickListener(_clickListener)
        flashRoomSingTuneDialog_tv_customStrengthReset?.setOnClickListener(_clickListener)
        flashRoomSingTuneDialog_iv_customStrengthAreaClose?.setOnClickListener(_clickListener)
        flashRoomSingTuneDialog_tvs_customStrengthVolume?.run {
            setTouchingLocationListener(touchingLocationListener)
        }
    }

    /**
     * The tab in use is disabled and the other enabled, one list is shown, and the underline view
     * is constrained to both edges of the tab in use; writing layoutParams back applies the new
     * constraints.
     */
    internal fun changeTuneTab(isReverberationTab: Boolean) {
        if (isReverberationTab) {
            flashRoomSingTuneDialog_tv_reverberation?.isEnabled = false
            flashRoomSingTuneDialog_tv_effect?.isEnabled = true
            flashRoomSingTuneDialog_rv_reverberations?.visibility = View.VISIBLE
            flashRoomSingTuneDialog_rv_effects?.visibility = View.GONE
            flashRoomSingTuneDialog_v_effectTypeIndicator?.run {
                (layoutParams as? ConstraintLayout.LayoutParams)?.run {
                    startToStart = R.id.flashRoomSingTuneDialog_tv_reverberation
                    endToEnd = R.id.flashRoomSingTuneDialog_tv_reverberation
                    layoutParams = this
                }
            }
        } else {
            flashRoomSingTuneDialog_tv_reverberation?.isEnabled = true
            flashRoomSingTuneDialog_tv_effect?.isEnabled = false
            flashRoomSingTuneDialog_rv_reverberations?.visibility = View.GONE
            flashRoomSingTuneDialog_rv_effects?.visibility = View.VISIBLE
            flashRoomSingTuneDialog_v_effectTypeIndicator?.run {
                (layoutParams as? ConstraintLayout.LayoutParams)?.run {
                    startToStart = R.id.flashRoomSingTuneDialog_tv_effect
                    endToEnd = R.id.flashRoomSingTuneDialog_tv_effect
                    layoutParams = this
                }
            }
        }
    }

    /**
     * Does nothing if already in the state asked for. Otherwise it records the state, swaps the
     * strength slider's listener (null on the normal page) and plays the shared animator forward
     * to a strength page or in reverse back to normal.
     */
    internal fun changePageStatus(
        state: Int,
        progressChangedListener: TuneVolumeSeekBar.OnSeekListener?
    ) {
        if (_curPageState == state) {
            return
        }
        _curPageState = state
        var stateAnimator = _pageStateAnimator
        if (stateAnimator == null) {
            // For fraction f, the strength area's scrollY is (1 - f) * -height and the tune
            // panel's is f * height. With both 400 px tall and f = 0.5 these are -200 and 200, so
            // one panel slides in as the other slides out.
            stateAnimator = ValueAnimator.ofFloat(0F, 1F).also {
                it.duration = 250
                it.addUpdateListener {
                    val value = it.animatedFraction
                    flashRoomSingTuneDialog_cl_customStrengthArea?.run {
                        scrollY = ((1F - value) * -height).roundToInt()
                    }
                    flashRoomSingTuneDialog_cl_tunePanel?.run {
                        scrollY = (value * height).roundToInt()
                    }
                }
            }
            _pageStateAnimator = stateAnimator
        } else if (stateAnimator.isRunning) {
            // A running animation is cancelled before the new direction begins, so the two
            // directions never run at once.
            stateAnimator.cancel()
        }

        flashRoomSingTuneDialog_tvs_customStrengthVolume?.setSeekListener(progressChangedListener)
        if (state == PAGE_STATE_NORMAL) {
            stateAnimator?.reverse()
        } else {
            stateAnimator?.start()
        }
    }

    /**
     * Status 1 shows the open icon, status 2 the smart-mode icon and label, and any other value
     * the shut icon with the volume slider disabled. Dimming to 0.4 alpha marks the toggle as
     * unusable when no original track is available.
     */
    private fun updateGuideStatus(@TuneController.GuideStatus.GuideStatusDef status: Int, canOperateGuide: Boolean) {
        when (status) {
            1 -> {
                flashRoomSingTuneDialog_tvs_guideVolume?.isEnabled = true
                flashRoomSingTuneDialog_iv_guideStatus?.setImageResource(R.drawable.public_room_icn_singing_open)
                flashRoomSingTuneDialog_tv_guideStatus?.setText(R.string.original_sing)
            }
            2 -> {
                flashRoomSingTuneDialog_tvs_guideVolume?.isEnabled = true
                flashRoomSingTuneDialog_iv_guideStatus?.setImageResource(R.drawable.public_room_icn_singing_ai)
                flashRoomSingTuneDialog_tv_guideStatus?.setText(R.string.mood_record_guide_smart_mode)
            }
            else -> {
                flashRoomSingTuneDialog_tvs_guideVolume?.isEnabled = false
                flashRoomSingTuneDialog_iv_guideStatus?.setImageResource(R.drawable.public_room_icn_singing_shut)
                flashRoomSingTuneDialog_tv_guideStatus?.setText(R.string.original_sing)
            }
        }
        if (canOperateGuide) {
            flashRoomSingTuneDialog_iv_guideStatus?.alpha = 1F
            flashRoomSingTuneDialog_tv_guideStatus?.alpha = 1F
        } else {
            flashRoomSingTuneDialog_iv_guideStatus?.alpha = 0.4F
            flashRoomSingTuneDialog_tv_guideStatus?.alpha = 0.4F
        }
    }

    /**
     * Back and close first leave a strength page; only from the normal page do they dismiss the
     * dialog.
     */
    internal fun restorePageOrDismiss() {
        if (_curPageState != PAGE_STATE_NORMAL) {
            changePageStatus(PAGE_STATE_NORMAL, null)
        } else {
            dismiss()
        }
    }

    override fun provideTag(): String {
        return "FlashDuetRoomTuneDialog"
    }

    /**
     * The popup is shown only if the fragment still has an activity and checkRun accepts it; it is
     * anchored above the given view.
     */
    internal fun showGuideSingPopup(anchor: View?, @StringRes stringRes: Int) {
        val activity = activity ?: return
        if (checkRun(activity)) {
            PopupHint.make(PopupConfig.Type.LightAbove, activity, anchor, stringRes).show(3000)
        }
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWFTranslucent
    }

    /**
     * The factory sets the host activity, the console and the original-track flag in one place
     * before the dialog is shown.
     */
    companion object {
        @JvmStatic
        fun make(activity: FragmentActivity?, console: FlashDuetRoomAudioConsole?, disableOriginalSing: Boolean): FlashDuetRoomTuneDialog {
            val dialog = FlashDuetRoomTuneDialog()
            dialog.setDependentActivity(activity)
            dialog.setConsole(console)
            dialog.disableOriginalSing = disableOriginalSing
            return dialog
        }
    }
}
