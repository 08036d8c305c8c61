/*
 * Shows one card-skill target: a skill card image over a base image, a downward arrow, and either
 * a placeholder or the chosen seat's avatar with its seat number. The card image name and the
 * viewer's team are fixed at construction; the team picks the placeholder's ring drawable in
 * onViewCreated, and isSameSelfTeam and isSkill compare against those two values. setSelectedSeat
 * stores the target, and refreshSelectedSeat is also run from onViewCreated, so a seat chosen
 * before the views exist still appears. Three animators are built along with their views, started
 * on attach and ended on detach.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.waiting

import android.animation.Animator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.party.R
import java.util.Locale

class CardSkillSingleTargetHolder(cardSkillResourceName: String, @SingerDuelConfig.Team selfTeam: Int, container: ViewGroup?, listener: VoiceChatRoomGameHolderListener?) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {

    /**
     * Image name passed to displayImageResource for the card view, and the value isSkill compares
     * against.
     */
    private val _cardSkillResourceName = cardSkillResourceName
    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }
    /**
     * A value of 1 or 2 picks a ring drawable for the placeholder; any other value leaves it with
     * no background.
     */
    @SingerDuelConfig.Team
    private val _selfTeam = selfTeam
    private val _listener = listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.part_singer_duel_playing_holder_card_skill_single_target, container, false)
    }

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_iv_cardBg = rootView.findViewById<ImageView?>(R.id.singerDuelPlayingHolder_iv_cardBg).apply {
            if (this != null) {
                SingerDuelConfig.Resources.displayImageResource("music_killers_img_skill_base.webp", this, false)
                _cardSkillBgAnimation = SingerDuelConfig.Animation.Others.buildCardSkillBgAnimation(this)
            }
        }
        // Unlike the other two images, this one is loaded from the name given to the constructor.
        singerDuelPlayingHolder_iv_card = rootView.findViewById<ImageView?>(R.id.singerDuelPlayingHolder_iv_card).apply {
            if (this != null) {
                SingerDuelConfig.Resources.displayImageResource(_cardSkillResourceName, this, false)
                _cardSkillAnimation = SingerDuelConfig.Animation.Others.buildCardSkillAnimation(this)
            }
        }
        singerDuelPlayingHolder_iv_arrow = rootView.findViewById<ImageView?>(R.id.singerDuelPlayingHolder_iv_arrow).apply {
            if (this != null) {
                SingerDuelConfig.Resources.displayImageResource("music_killers_room_icn_yellow_arrow_down.webp", this, false)
                _arrowAnimation = SingerDuelConfig.Animation.Others.buildCardTargetArrowDownAnimation(this)
            }
        }

        singerDuelPlayingHolder_civ_targetSeat = rootView.findViewById(R.id.singerDuelPlayingHolder_civ_targetSeat)
        singerDuelPlayingHolder_tv_unselected = rootView.findViewById(R.id.singerDuelPlayingHolder_tv_unselected)
        singerDuelPlayingHolder_tv_targetSeatNo = rootView.findViewById(R.id.singerDuelPlayingHolder_tv_targetSeatNo)
        when(_selfTeam) {
            1 -> singerDuelPlayingHolder_tv_unselected?.setBackgroundResource(R.drawable.shape_solid_323139_40_stroke_87d2f3_1dp_oval)
            2 -> singerDuelPlayingHolder_tv_unselected?.setBackgroundResource(R.drawable.shape_solid_323139_40_stroke_fc95ff_1dp_oval)
            else -> singerDuelPlayingHolder_tv_unselected?.background = null
        }
        // Shows the placeholder, or a seat set before the views were bound.
        refreshSelectedSeat()
    }

    override fun onAttached() {
        _cardSkillBgAnimation?.start()
        _cardSkillAnimation?.start()
        _arrowAnimation?.start()
    }

    /**
     * Animator.end() moves each animation to its final values; animators that were never built
     * stay null and are skipped.
     */
    override fun onDetached() {
        _cardSkillBgAnimation?.end()
        _cardSkillAnimation?.end()
        _arrowAnimation?.end()
    }

    private var singerDuelPlayingHolder_iv_cardBg: ImageView? = null
    private var singerDuelPlayingHolder_iv_card: ImageView? = null
    private var singerDuelPlayingHolder_iv_arrow: ImageView? = null
    private var singerDuelPlayingHolder_civ_targetSeat: CircleImageView? = null
    private var singerDuelPlayingHolder_tv_unselected: TextView? = null
    private var singerDuelPlayingHolder_tv_targetSeatNo: TextView? = null

    private var _cardSkillBgAnimation: Animator? = null
    private var _cardSkillAnimation: Animator? = null
    private var _arrowAnimation: Animator? = null

    private var _selectedSeat: SingerDuelSeatEntity? = null

    /**
     * Only seatIndex is compared: from null to a seat with index 2 redraws, but a different entity
     * with the same index is not stored and does not redraw, and null to null does nothing.
     */
    fun setSelectedSeat(seat: SingerDuelSeatEntity?) {
        if (_selectedSeat?.seatIndex != seat?.seatIndex){
            _selectedSeat = seat
            refreshSelectedSeat()
        }
    }

    private fun refreshSelectedSeat() {
        val seat = _selectedSeat
        // INVISIBLE keeps the avatar's layout space while hiding it, and removing the click
        // listener clears any listener set on that view.
        if (seat == null) {
            singerDuelPlayingHolder_civ_targetSeat?.apply {
                visibility = View.INVISIBLE
                setOnClickListener(null)
            }
            singerDuelPlayingHolder_tv_targetSeatNo?.visibility = View.GONE
            singerDuelPlayingHolder_tv_unselected?.visibility = View.VISIBLE
        } else {
            singerDuelPlayingHolder_tv_unselected?.visibility = View.GONE
            // Team 1 targets get a color_fc95ff border with the c54cc9 badge, team 2 a
            // color_87d2f3 border with the 30a6cc badge.
            when (seat.seatTeam) {
                1 -> {
                    singerDuelPlayingHolder_civ_targetSeat?.apply {
                        // A missing user or portrait is passed to the loader as an empty string.
                        ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                        setBorderColor(ContextCompat.getColor(context, R.color.color_fc95ff))
                        visibility =  View.VISIBLE
                    }
                    singerDuelPlayingHolder_tv_targetSeatNo?.apply {
                        setBackgroundResource(R.drawable.shape_solid_c54cc9_stroke_fc95ff_1dp_oval)
                        // The number shown is 1-based: seatIndex 0 displays "1"; Locale.ENGLISH
                        // fixes the digits regardless of the device locale.
                        text = String.format(Locale.ENGLISH ,"%d", seat.seatIndex + 1)
                        visibility = View.VISIBLE
                    }
                }
                2 -> {
                    singerDuelPlayingHolder_civ_targetSeat?.apply {
                        ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                        setBorderColor(ContextCompat.getColor(context, R.color.color_87d2f3))
                        visibility = View.VISIBLE
                    }
                    singerDuelPlayingHolder_tv_targetSeatNo?.apply {
                        setBackgroundResource(R.drawable.shape_solid_30a6cc_stroke_87d2f3_1dp_oval)
                        text = String.format(Locale.ENGLISH ,"%d", seat.seatIndex + 1)
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    // Any other team value still shows the avatar and number, but with a
                    // transparent border and no badge background.
                    singerDuelPlayingHolder_civ_targetSeat?.apply {
                        ImageLoader.ins().displayImage(seat.user?.portrait ?: "", this, _avatarOptions)
                        setBorderColor(Color.TRANSPARENT)
                        visibility = View.VISIBLE
                    }
                    singerDuelPlayingHolder_tv_targetSeatNo?.apply {
                        background = null
                        text = String.format(Locale.ENGLISH ,"%d", seat.seatIndex + 1)
                        visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * True only when the given team equals the one passed to the constructor.
     */
    fun isSameSelfTeam(@SingerDuelConfig.Team selfTeam: Int): Boolean {
        return _selfTeam == selfTeam
    }

    /**
     * True only when the given name equals the card image name from the constructor.
     */
    fun isSkill(cardSkillResourceName: String): Boolean {
        return _cardSkillResourceName == cardSkillResourceName
    }
}
