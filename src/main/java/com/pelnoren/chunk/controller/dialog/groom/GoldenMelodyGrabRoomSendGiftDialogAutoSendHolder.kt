/*
 * Drives the auto-send part of the send-gift dialog for one track: it turns taps on the 99, 999,
 * stop, speed and progress views into listener callbacks tagged with trackIndex. It also switches
 * the layout between a normal state and an auto-sending state. The caller moves it between states
 * with change2NormalState and change2AutoSendingState and feeds countdown progress, remaining
 * counts and speed limits while sending runs. All views are looked up in property initializers,
 * which Kotlin runs top to bottom, so the declaration order matters.
 */
package com.pelnoren.chunk.controller.dialog.groom

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.party.R

/**
 * Every listener callback carries trackIndex, so one listener can tell apart several holders.
 */
class GoldenMelodyGrabRoomSendGiftDialogAutoSendHolder(parentContainsLayout: View, val trackIndex: Int, private val l: GoldenMelodyGrabRoomSendGiftDialogAutoSendHolderListener?) {
    /**
     * Must stay first among the properties, because each view lookup below searches inside root.
     */
    val root: View = parentContainsLayout.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_ll_autoSendLayout) as View
    private val goldenMelodyGrabRoomSendGiftDialog_ll_autoSendNumbersLayout: LinearLayout = root.findViewById<LinearLayout>(R.id.goldenMelodyGrabRoomSendGiftDialog_ll_autoSendNumbersLayout)
    private val goldenMelodyGrabRoomSendGiftDialog_ll_speedLayout: LinearLayout = root.findViewById<LinearLayout>(R.id.goldenMelodyGrabRoomSendGiftDialog_ll_speedLayout)
    private val goldenMelodyGrabRoomSendGiftDialog_tv_99: TextView = root.findViewById<TextView>(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_99)
    private val goldenMelodyGrabRoomSendGiftDialog_tv_999: TextView = root.findViewById<TextView>(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_999)
    private val goldenMelodyGrabRoomSendGiftDialog_v_speedDown: View = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_v_speedDown) as View
    private val goldenMelodyGrabRoomSendGiftDialog_v_speedUp: View = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_v_speedUp) as View
    private val goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress: SimpleCircleProgressBar = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress) as SimpleCircleProgressBar
    /**
     * The only public view field, so callers can reach the gift image directly.
     */
    val goldenMelodyGrabRoomSendGiftDialog_iv_giftImg: ImageView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialog_iv_giftImg) as ImageView
    private val goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount: TextView = root.findViewById<TextView>(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount)
    private val goldenMelodyGrabRoomSendGiftDialog_tv_stop: TextView = root.findViewById<TextView>(R.id.goldenMelodyGrabRoomSendGiftDialog_tv_stop)
    /**
     * Placeholder image options used when change2NormalState loads a gift picture.
     */
    private var mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_room_gift_empty).build()
    /**
     * Format string read once and filled with the remaining count in updateAutoSendRemainCounts.
     */
    private val mCountFormatter = parentContainsLayout.getContext().getResources().getString(R.string.room_treasure_box_count)
    /**
     * Maps each button to its callback with a fixed count of 99 or 999; it is declared above init
     * so that it is already set when init registers it.
     */
    private var mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.goldenMelodyGrabRoomSendGiftDialog_tv_99 -> l?.onAutoSendGiftClicked(99, trackIndex)
                R.id.goldenMelodyGrabRoomSendGiftDialog_tv_999 -> l?.onAutoSendGiftClicked(999, trackIndex)
                R.id.goldenMelodyGrabRoomSendGiftDialog_tv_stop -> l?.onStopAutoSendGiftClicked(trackIndex)
                R.id.goldenMelodyGrabRoomSendGiftDialog_v_speedDown -> l?.onAutoSendSpeedDownClicked(trackIndex)
                R.id.goldenMelodyGrabRoomSendGiftDialog_v_speedUp -> l?.onAutoSendSpeedUpClicked(trackIndex)
            }
        }
    }

    init {
        goldenMelodyGrabRoomSendGiftDialog_tv_99.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_tv_999.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_tv_stop.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_v_speedDown.setOnClickListener(mClickListener)
        goldenMelodyGrabRoomSendGiftDialog_v_speedUp.setOnClickListener(mClickListener)
        // The circular progress view also acts as the manual send button for this track.
        goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress.setOnClickListener(View.OnClickListener { //发送礼物
            l?.onSendGiftClicked(trackIndex)
        })
    }

    /**
     * Shows the count choices and hides the speed controls, the stop button and the
     * remaining-count label; the ring is reset to 0.
     */
    fun change2NormalState() {
        goldenMelodyGrabRoomSendGiftDialog_ll_autoSendNumbersLayout.setVisibility(View.VISIBLE)
        goldenMelodyGrabRoomSendGiftDialog_ll_speedLayout.setVisibility(View.GONE)
        goldenMelodyGrabRoomSendGiftDialog_tv_stop.setVisibility(View.GONE)
        goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount.setVisibility(View.GONE)
        goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress.setRemainProgress(0)
    }

    /**
     * Same reset, plus it loads the gift picture, showing the placeholder from mOptions while
     * loading.
     */
    fun change2NormalState(giftImageUrl: String) {
        change2NormalState()
        ImageLoader.ins().displayImage(giftImageUrl, goldenMelodyGrabRoomSendGiftDialog_iv_giftImg, mOptions)
    }

    /**
     * Leaves the remaining-count label and the ring as they are; updateAutoSendRemainCounts and
     * updateAutoSendRemainTimeMillis update those while sending runs.
     */
    fun change2AutoSendingState() {
        goldenMelodyGrabRoomSendGiftDialog_ll_autoSendNumbersLayout.setVisibility(View.GONE)
        goldenMelodyGrabRoomSendGiftDialog_ll_speedLayout.setVisibility(View.VISIBLE)
        goldenMelodyGrabRoomSendGiftDialog_tv_stop.setVisibility(View.VISIBLE)
    }

    fun updateAutoSendRemainTimeMillis(isWorkerThread: Boolean, remainTimeMillis: Long) {
        // Passes the milliseconds straight to the progress bar, which decides how they map onto
        // the ring.
        goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress.setProgress(remainTimeMillis)
    }

    fun updateAutoSendRemainCounts(count: Int) {
        // Each new count clears the ring before the next countdown; for example, count 5 shows the
        // label formatted with 5, while 0 or less hides it.
        goldenMelodyGrabRoomSendGiftDialog_scpb_timeCountdownProgress.setRemainProgress(0)
        if (count > 0) {
            goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount.setText(String.format(mCountFormatter, count))
            goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount.setVisibility(View.VISIBLE)
        } else {
            goldenMelodyGrabRoomSendGiftDialog_tv_autoSendRemainCount.setVisibility(View.GONE)
        }
    }

    fun refreshSpeedStatus(intervalCanDown: Boolean, intervalCanUp: Boolean) {
        // The flags are crossed because slowing down means a longer interval: speed-down is
        // enabled while the interval can still grow, and speed-up while it can still shrink.
        goldenMelodyGrabRoomSendGiftDialog_v_speedDown.setEnabled(intervalCanUp)
        goldenMelodyGrabRoomSendGiftDialog_v_speedUp.setEnabled(intervalCanDown)
    }

    interface GoldenMelodyGrabRoomSendGiftDialogAutoSendHolderListener {
        fun onSendGiftClicked(trackIndex: Int)
        fun onAutoSendGiftClicked(count: Int, trackIndex: Int)
        fun onStopAutoSendGiftClicked(trackIndex: Int)
        fun onAutoSendSpeedDownClicked(trackIndex: Int)
        fun onAutoSendSpeedUpClicked(trackIndex: Int)
    }
}
