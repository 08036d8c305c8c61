/*
 * Shows the red team's seats in the left container and the blue team's in the right, with two
 * arrow images whose animators run only while the holder is attached. The team arrays may arrive
 * through setTeamSeats before or after the views exist: they are kept in fields, and
 * refreshTeamSeats draws nothing until onViewCreated has bound the containers, so whichever call
 * comes last draws the seats. Each redraw clears both containers and creates a fresh
 * PKCardSkillSeatHolder for every seat that is not obsoleted.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting

import android.animation.Animator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.PKCardSkillSeatHolder
import com.pelnoren.party.R

class CardSkillPKHolder(container: ViewGroup?, listener: VoiceChatRoomGameHolderListener?) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Built on first use and shared by every seat holder this instance creates; avatars fall back
     * to the default head drawable.
     */
    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    private val _listener = listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.part_singer_duel_playing_holder_card_skill_pk, container, false)
    }

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_ll_leftSeats = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_leftSeats)
        singerDuelPlayingHolder_ll_rightSeats = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_rightSeats)

        // The image and its animator are set up only when the view is found in the layout;
        // otherwise the animator field stays null and the safe calls in onAttached and onDetached
        // do nothing.
        singerDuelPlayingHolder_iv_arrowRight = rootView.findViewById<ImageView?>(R.id.singerDuelPlayingHolder_iv_arrowRight).apply {
            if (this != null) {
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_yellow_arrow_right.webp", this, false)
                _leftArrowAnimation = SingerDuelConfig.Animation.Others.buildCardTargetArrowRightAnimation(this)
            }
        }
        singerDuelPlayingHolder_iv_arrowLeft = rootView.findViewById<ImageView?>(R.id.singerDuelPlayingHolder_iv_arrowLeft).apply {
            if (this != null) {
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_yellow_arrow_left.webp", this, false)
                _rightArrowAnimation = SingerDuelConfig.Animation.Others.buildCardTargetArrowLeftAnimation(this)
            }
        }

        // Draws any teams that setTeamSeats stored before the views were bound.
        refreshTeamSeats()
    }

    override fun onAttached() {
        _leftArrowAnimation?.start()
        _rightArrowAnimation?.start()
    }

    /**
     * Animator.end() moves each animation to its final values instead of leaving it partway
     * through.
     */
    override fun onDetached() {
        _leftArrowAnimation?.end()
        _rightArrowAnimation?.end()
    }

    private var singerDuelPlayingHolder_ll_leftSeats: LinearLayout? = null
    private var singerDuelPlayingHolder_ll_rightSeats: LinearLayout? = null
    private var singerDuelPlayingHolder_iv_arrowRight: ImageView? = null
    private var singerDuelPlayingHolder_iv_arrowLeft: ImageView? = null

    private var _leftArrowAnimation: Animator? = null
    private var _rightArrowAnimation: Animator? = null

    private var _redTeam: Array<SingerDuelSeatEntity>? = null
    private var _blueTeam: Array<SingerDuelSeatEntity>? = null

    /**
     * Either team may be null, which leaves that side's container empty after the redraw.
     */
    fun setTeamSeats(redTeam: Array<SingerDuelSeatEntity>?, blueTeam: Array<SingerDuelSeatEntity>?) {
        _redTeam = redTeam
        _blueTeam = blueTeam
        refreshTeamSeats()
    }

    /**
     * Returns early while either container is still null; the stored arrays are drawn by the call
     * in onViewCreated.
     */
    private fun refreshTeamSeats() {
        val holder_ll_leftSeats = singerDuelPlayingHolder_ll_leftSeats ?: return
        val holder_ll_rightSeats = singerDuelPlayingHolder_ll_rightSeats ?: return
        // Clearing first makes repeated calls replace the seats rather than append to them.
        holder_ll_leftSeats.removeAllViews()
        holder_ll_rightSeats.removeAllViews()
        attachSeatToContainer(holder_ll_leftSeats, _redTeam)
        attachSeatToContainer(holder_ll_rightSeats, _blueTeam)
    }

    private fun attachSeatToContainer(container: LinearLayout, seats: Array<SingerDuelSeatEntity>?) {
        if (seats == null) return
        // Obsoleted seats are skipped before this flag is checked, so spacers only ever separate
        // drawn seats: for [A obsoleted, B, C] the order is B, spacer, C.
        var isFirst = true
        seats.forEach { seat ->
            if (seat.isObsoleted) return@forEach
            if (isFirst) {
                isFirst = false
            } else {
                // The spacer is added with width 0 and a height of design_space_32.
                container.addView(Space(container.context), 0, container.resources.getDimensionPixelSize(R.dimen.design_space_32))
            }
            // Seat holders are not kept after this call; each redraw builds new ones bound to the
            // current seat entity.
            val seatHolder = PKCardSkillSeatHolder(container, _avatarOptions, _listener).also { it.bind(seat) }
            container.addView(seatHolder.root)
        }
    }

}
