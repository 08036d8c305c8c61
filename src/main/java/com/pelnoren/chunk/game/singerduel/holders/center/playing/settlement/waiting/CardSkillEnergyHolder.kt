/*
 * Renders a settlement card with a looping hint animation plus one target seat's avatar and seat
 * number. Callers pass the target through setTargetSeat, and refreshTargetSeat paints it onto the
 * views. refreshTargetSeat also runs at the end of onViewCreated, so a seat set before inflation
 * still appears. Seats on team 1 or team 2 get their own border colour and badge background, while
 * any other team value gets neither.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.party.R

import java.util.Locale

internal class CardSkillEnergyHolder(container: ViewGroup?, private val _listener: VoiceChatRoomGameHolderListener?) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {


    private var singerDuelPlayingHolder_lav_healthSelfAnimation: FixedSizeAnimationView? = null
    private var singerDuelPlayingHolder_civ_targetSeat: CircleImageView? = null
    private var singerDuelPlayingHolder_tv_targetSeatNo: TextView? = null

    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .build()
    }


    private var _targetSeat: SingerDuelSeatEntity? = null


    override fun onAttached() {

    }

    override fun onDetached() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(R.layout.part_singer_duel_playing_holder_card_skill_energy, container, false)

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_lav_healthSelfAnimation =
            rootView.findViewById(R.id.singerDuelPlayingHolder_lav_healthSelfAnimation)
        singerDuelPlayingHolder_civ_targetSeat =
            rootView.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
        singerDuelPlayingHolder_tv_targetSeatNo =
            rootView.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)
        // The animation loops and is loaded by resource name through the config helper, and only
        // once per inflated view.
        singerDuelPlayingHolder_lav_healthSelfAnimation?.run {
            setLoop(true)
            SingerDuelConfig.Resources.displayLottieResourceWithConfig(
                "singerduel_healingtips",
                this
            )
        }
        // Every view reference is reached through a safe call, so refreshTargetSeat does nothing
        // harmful when called before this point. Calling it here paints whatever seat was stored
        // earlier.
        refreshTargetSeat()
    }

    fun setTargetSeat(seat: SingerDuelSeatEntity) {
        // The duplicate check compares only seatIndex. A new entity with the same index but a
        // changed user or team is ignored. For example, if index 3 is shown and another seat with
        // index 3 arrives, the method returns before re-rendering.
        if (_targetSeat?.seatIndex == seat.seatIndex) return
        _targetSeat = seat
        refreshTargetSeat()
    }

    private fun refreshTargetSeat() {
        val seat = _targetSeat
        // With no target, the number is removed from layout (GONE) while the avatar stays
        // INVISIBLE so it keeps its space, and any click listener is cleared.
        if (null == seat) {
            singerDuelPlayingHolder_tv_targetSeatNo?.run { visibility = View.GONE }
            singerDuelPlayingHolder_civ_targetSeat?.run {
                visibility = View.INVISIBLE
                setOnClickListener(null)
            }
            return
        }

        // Only team values 1 and 2 have dedicated colours and badge shapes; every other value
        // falls through to the unstyled branch.
        when (seat.seatTeam) {
            1 -> {
                singerDuelPlayingHolder_civ_targetSeat?.run {
                    // A missing user or portrait is passed as an empty string rather than null.
                    ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                    setBorderColor(ContextCompat.getColor(context, R.color.color_fc95ff))
                    visibility = View.VISIBLE
                }
                singerDuelPlayingHolder_tv_targetSeatNo?.run {
                    setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                    // The shown number is one-based, so seatIndex 0 displays "1". Locale.ENGLISH
                    // keeps the digits ASCII whatever the device locale.
                    text = String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)
                    visibility = View.VISIBLE
                }
            }
            2 -> {
                singerDuelPlayingHolder_civ_targetSeat?.run {
                    ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                    setBorderColor(ContextCompat.getColor(context, R.color.color_87d2f3))
                    visibility = View.VISIBLE
                }
                singerDuelPlayingHolder_tv_targetSeatNo?.run {
                    setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                    text = String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)
                    visibility = View.VISIBLE
                }
            }
            else -> {
                singerDuelPlayingHolder_civ_targetSeat?.run {
                    ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                    // Colour 0 is fully transparent in ARGB, so no border colour shows.
                    setBorderColor(0)
                    visibility = View.VISIBLE
                }
                singerDuelPlayingHolder_tv_targetSeatNo?.run {
                    // A null background drops the oval badge used by the team branches.
                    background = null
                    text = String.format(Locale.ENGLISH, "%d", seat.seatIndex + 1)
                    visibility = View.VISIBLE
                }
            }
        }
    }

}
