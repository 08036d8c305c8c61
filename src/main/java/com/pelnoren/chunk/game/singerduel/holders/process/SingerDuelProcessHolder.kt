/*
 * Shows the singer duel game's current phase as one hint line inside a voice chat room. It is the
 * view side of an MVP holder, and the presenter gets the room console. The presenter drives it
 * through the IView callbacks: each phase callback sets the root's alpha and rebuilds the hint
 * text from a phase label, an optional seat or team label and a countdown suffix. Resource strings
 * are read once and kept in nullable fields, so later countdown ticks reuse them. Every callback
 * reaches its views through safe calls, so before onCreateView has run findViews these calls
 * change nothing.
 */
package com.pelnoren.chunk.game.singerduel.holders.process

import android.content.Intent
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R

/**
 * The console parameter is copied into _console by the init block at the end of the class, and
 * providePresenter reads it from there. The listener parameter also seeds the mutable
 * innerGameListener property.
 */
class SingerDuelProcessHolder constructor(
    dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?,
    console: VoiceChatRoomConsole, innerGameListener: VoiceChatRoomGameHolderListener
) :
    BaseMVPFrameHolder<SingerDuelProcessContract.IView, SingerDuelProcessContract.IPresenter, SingerDuelProcessContract.IModel>(
        dependencyActivity, container, intent
    ), SingerDuelProcessContract.IView {

    // Clicks on the root only count while the change-style button is shown.
    private val _clickListener: View.OnClickListener by lazy {
        // The root's click listener forwards a click only when both checks pass, so hiding the
        // change-style icon also turns off the root as a click target.
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                // Setting alpha to 0 does not stop a view from getting touches, so this visibility
                // check, not the root's alpha, decides whether a click counts.
                if (v == singerDuelProcessHolder_cl_root && singerDuelProcessHolder_iv_changeStyle?.visibility == View.VISIBLE) {
                    innerGameListener?.processChangeStyleClicked()
                }
            }
        }
    }

    /**
     * Builds the presenter from the console that the init block stored.
     */
    override fun providePresenter(): SingerDuelProcessContract.IPresenter {
        return SingerDuelProcessPresenter(_console)
    }

    override fun provideModel(): SingerDuelProcessContract.IModel {
        return SingerDuelProcessModel()
    }

    /**
     * The view is inflated without being attached to the container, and its fields are bound
     * before it is returned, so a callback that arrives after this point finds its views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val holderView =
            inflater.inflate(R.layout.holder_singer_duel_game_process, container, false)
        findViews(holderView)
        return holderView
    }

    /**
     * The alpha of this root shows or hides the whole panel. Every phase callback except Starting
     * and TurnStarting sets it back to 1.
     */
    var singerDuelProcessHolder_cl_root: ConstraintLayout? = null
    private var singerDuelProcessHolder_tv_processHint: TextView? = null
    /**
     * Its visibility is read by the click listener as well as set by
     * onReceivedChangeStyleAvailable.
     */
    var singerDuelProcessHolder_iv_changeStyle: ImageView? = null

    /**
     * Assigned in the init block, not at declaration.
     */
    private val _console: VoiceChatRoomConsole
    /**
     * GONE takes the icon out of the layout and also makes root clicks ignored until it becomes
     * VISIBLE again.
     */
    override fun onReceivedChangeStyleAvailable(isAvailable: Boolean) {
        singerDuelProcessHolder_iv_changeStyle?.visibility =
            if (isAvailable) View.VISIBLE else View.GONE
    }

    /**
     * Puts the style name into the format string and restores full alpha in case Starting hid the
     * panel.
     */
    override fun onReceivedGameProcessWaiting(styleName: String) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            text =
                resources.getString(R.string.singer_duel_style_format, styleName)
        }
    }

    /**
     * Only hides the panel. The hint text stays, so the next phase that sets alpha to 1 shows
     * whatever text is current until it is replaced.
     */
    override fun onReceivedGameProcessStarting() {
        singerDuelProcessHolder_cl_root?.alpha = 0f
    }

    /**
     * Clears the text but leaves alpha as it was, so a hidden panel stays hidden.
     */
    override fun onReceivedGameProcessTurnStarting() {
        singerDuelProcessHolder_tv_processHint?.run {
            text = ""
        }
    }

    /**
     * Cached dealing label, loaded on first use and kept for the holder's lifetime.
     */
    private var _dealingPrefix: String? = null
    /**
     * The text is the label, then, only when remainSeconds > 0, a space, the number and the
     * seconds suffix. For example, 5 gives label + space + "5" + suffix, while 0 or a negative
     * value gives the label alone.
     */
    override fun onReceivedGameProcessDealing(remainSeconds: Int) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val dealingPrefix =
                _dealingPrefix ?: resources.getString(R.string.singer_duel_dealing).apply {
                    _dealingPrefix = this
                }
            // _space is shared by all phase methods, so whichever runs first loads it and the rest
            // reuse it.
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }
            val finalText =
                StringBuilder(dealingPrefix)
                    .apply {
                        if (remainSeconds > 0) append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }.toString()

            text = finalText
        }
    }

    private var _shufflingPrefix: String? = null
    /**
     * Built the same way as dealing, from the shuffling label: the label alone when remainSeconds
     * <= 0, otherwise label, space, number and seconds suffix.
     */
    override fun onReceivedGameProcessShuffling(remainSeconds: Int) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val shufflingPrefix =
                _shufflingPrefix ?: resources.getString(R.string.singer_duel_shuffling).apply {
                    _shufflingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(shufflingPrefix)
                    .apply {
                        if (remainSeconds > 0) append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }.toString()

            text = finalText
        }
    }

    private var _playingPrefix: String? = null
    /**
     * Text is the seat label, a space and the playing label, followed by the countdown only while
     * remainSeconds > 0.
     */
    override fun onReceivedGameProcessPlaying(
        seat: SingerDuelSeatEntity?,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val playingPrefix =
                _playingPrefix ?: resources.getString(R.string.singer_duel_playing).apply {
                    _playingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            // The seat label shows a 1-based number from the 0-based seatIndex, so seatIndex 2
            // shows 3. A null seat falls back to index 0 and shows seat 1.
            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(playingPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _discardingPrefix: String? = null
    /**
     * Same layout as playing, with the discarding label: seat label (null seat shows 1), space,
     * label, and a countdown only for positive seconds.
     */
    override fun onReceivedGameProcessDiscarding(
        seat: SingerDuelSeatEntity?,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val discardingPrefix =
                _discardingPrefix ?: resources.getString(R.string.singer_duel_discarding).apply {
                    _discardingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(discardingPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _dyingPrefix: String? = null
    /**
     * Same seat-label layout, with the dying label after the seat number and the countdown added
     * only when remainSeconds > 0.
     */
    override fun onReceivedGameProcessDying(seat: SingerDuelSeatEntity?, remainSeconds: Int) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val dyingPrefix =
                _dyingPrefix ?: resources.getString(R.string.singer_duel_dying).apply {
                    _dyingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(dyingPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _chooseSongPrefix: String? = null
    /**
     * Seat label, then the sing-card song-choosing label, then the countdown for positive seconds.
     * A null seat still shows seat 1.
     */
    override fun onReceivedGameProcessSingCardChooseSong(
        seat: SingerDuelSeatEntity?,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val chooseSongPrefix =
                _chooseSongPrefix ?: resources.getString(R.string.singer_duel_sing_card_choosing_song).apply {
                    _chooseSongPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(chooseSongPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _singPrefix: String? = null
    /**
     * Seat label followed by the singing label. With remainSeconds 12 and seatIndex 0, the text
     * reads seat 1, space, label, space, 12 and the seconds suffix.
     */
    override fun onReceivedGameProcessSinging(
        seat: SingerDuelSeatEntity?,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val singPrefix =
                _singPrefix ?: resources.getString(R.string.singer_duel_gaming_singing_process).apply {
                    _singPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(singPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _drawCardPrefix: String? = null
    /**
     * Seat label followed by the draw-card label, and a countdown only while seconds remain.
     */
    override fun onReceivedGameProcessDrawCard(
        seat: SingerDuelSeatEntity?,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val drawCardPrefix =
                _drawCardPrefix ?: resources.getString(R.string.singer_duel_snatch_card_process).apply {
                    _drawCardPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    resources.getString(
                        R.string.singer_duel_seat_format,
                        (seat?.seatIndex ?: 0) + 1
                    )
                ).apply {
                    append(_space).append(drawCardPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _limitCardPreparingPrefix: String? = null
    /**
     * No seat label here. The text starts from the limit-card preparing label and gets a countdown
     * only when remainSeconds > 0.
     */
    override fun onReceivedGameProcessLimitCardPreparing(remainSeconds: Int) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val limitCardPreparingPrefix =
                _limitCardPreparingPrefix ?: resources.getString(R.string.singer_duel_limit_card_process_preparing).apply {
                    _limitCardPreparingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(limitCardPreparingPrefix).apply {
                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _limitCardChoosingPrefix: String? = null
    /**
     * Like preparing, but with the limit-card song-choosing label. The suffix follows the same
     * positive-seconds rule.
     */
    override fun onReceivedGameProcessLimitCardChoosingSong(remainSeconds: Int) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val limitCardChoosingPrefix =
                _limitCardChoosingPrefix ?: resources.getString(R.string.singer_duel_limit_card_process_choosing_song).apply {
                    _limitCardChoosingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(limitCardChoosingPrefix).apply {

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    private var _pkCardChoosingPrefix: String? = null
    /**
     * The first part of the text depends on the seat mode. In the 1v1 singer duel mode it is the
     * seat label from seatIndex + 1. Any other mode, including null, uses the red team label when
     * team is 1 and the blue label for every other team value.
     */
    override fun onReceivedGameProcessPKCardChoosing(
        seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?,
        seatIndex: Int,
        @SingerDuelConfig.Team team: Int,
        remainSeconds: Int
    ) {
        singerDuelProcessHolder_cl_root?.alpha = 1f
        singerDuelProcessHolder_tv_processHint?.run {
            val pkCardChoosingPrefix =
                _pkCardChoosingPrefix ?: resources.getString(R.string.singer_duel_pk_card_process).apply {
                    _pkCardChoosingPrefix = this
                }
            if (_space == null) {
                _space =
                    resources.getString(R.string.space)
            }

            val finalText =
                StringBuilder(
                    if (seatMode == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1) resources.getString(
                        R.string.singer_duel_seat_format,
                        seatIndex + 1
                    ) else if(team == 1) resources.getString(
                        R.string.singer_duel_team_red
                    ) else resources.getString(R.string.singer_duel_team_blue)
                ).apply {
                    // The PK label and the optional countdown follow, as in the other seat-based
                    // phases.
                    append(_space).append(pkCardChoosingPrefix)

                    if (remainSeconds > 0) {
                        append(_space).append(remainSeconds).append(
                            getTimeSecondsString(
                                resources
                            )
                        )
                    }
                }.toString()

            text = finalText
        }
    }

    /**
     * INVISIBLE keeps the hint's space in the layout, unlike the GONE used for the change-style
     * icon. Only the hint text is affected, not the root's alpha or its clicks.
     */
    override fun onReceivedGameProcessVisibleChanged(isVisible: Boolean) {
        singerDuelProcessHolder_tv_processHint?.run {
            visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Set from the constructor argument and mutable from outside.
     */
    var innerGameListener: VoiceChatRoomGameHolderListener? =
        innerGameListener

    private fun findViews(contentView: View) {
        // findViewById returns null when the id is missing from the layout. In that case the click
        // listener is never set and every root update is skipped.
        singerDuelProcessHolder_cl_root =
            contentView.findViewById<ConstraintLayout>(R.id.singerDuelProcessHolder_cl_root)?.apply {
                setOnClickListener(_clickListener)
            }
        singerDuelProcessHolder_tv_processHint =
            contentView.findViewById(R.id.singerDuelProcessHolder_tv_processHint)
        // The icon image is loaded by file name through SingerDuelConfig.Resources instead of from
        // a drawable resource id.
        singerDuelProcessHolder_iv_changeStyle =
            contentView.findViewById<ImageView>(R.id.singerDuelProcessHolder_iv_changeStyle)?.apply {
                SingerDuelConfig.Resources.displayImageResource(
                    "music_killers_room_btn_switch_style.webp",
                    this,
                    false
                )
            }
    }

    /**
     * Returns the cached countdown suffix, loading it from resources on the first call. Every
     * phase method shares this one cached value.
     */
    private fun getTimeSecondsString(resources: Resources): String {
        return _timeSeconds ?: resources.getString(R.string.singer_duel_time_countdown_seconds).apply {
            _timeSeconds = this
        }
    }

    /**
     * The separator is loaded lazily by whichever phase callback runs first and then kept for the
     * holder's lifetime.
     */
    private var _space: String? = null

    /**
     * The seconds suffix is filled only by getTimeSecondsString.
     */
    private var _timeSeconds: String? = null

    /**
     * Runs after all property initializers above it, and this is where _console gets its value.
     */
    init {
        _console = console
    }
}
