/*
 * Renders a settlement card for a skill aimed at several seats: a card image named by the
 * constructor argument over a base image, and a row of target seats. The card and the base image
 * each get their own animator, and one shared animator moves every seat's down arrow.
 * setTargetSeats stores the seats and rebuilds the row, detaching the previous seat holders and
 * replacing the arrow animator. The _isAttached flag, set in onAttached and cleared in onDetached,
 * decides whether a freshly built arrow animator starts at once or waits for attachment.
 * onDetached ends all animators and clears the targets.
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
import com.pelnoren.chunk.game.singerduel.holders.sub.CardSkillSeatWithArrowHolder
import com.pelnoren.party.R

internal class CardSkillMultiTargetHolder(
    private val _cardSkillResourceName: String,
    container: ViewGroup?,
    private val _listener: VoiceChatRoomGameHolderListener?
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container) {


    private var singerDuelPlayingHolder_iv_card: ImageView? = null
    private var singerDuelPlayingHolder_iv_cardBg: ImageView? = null
    private var singerDuelPlayingHolder_ll_cardTargets: LinearLayout? = null

    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .build()
    }

    /**
     * These holders are kept so that a later rebuild can detach them.
     */
    private var _targetSeatHolders: List<CardSkillSeatWithArrowHolder>? = null

    private var _cardSkillBgAnimation: Animator? = null
    private var _cardSkillAnimation: Animator? = null
    /**
     * This animator is rebuilt with every row rebuild, because it drives the arrows of that
     * particular row.
     */
    private var _arrowAnimation: Animator? = null


    override fun onAttached() {
        // These animators are created in onViewCreated; the safe calls skip any that do not exist
        // yet.
        _cardSkillBgAnimation?.start()
        _cardSkillAnimation?.start()
        _arrowAnimation?.start()
        _isAttached = true
    }

    override fun onDetached() {
        _cardSkillBgAnimation?.end()
        _cardSkillAnimation?.end()
        _arrowAnimation?.end()
        _isAttached = false
        // Clearing the targets on detach removes the seat views, detaches their holders and leaves
        // an arrow animator built over no views.
        setTargetSeats(null)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View =
        inflater.inflate(
            R.layout.part_singer_duel_playing_holder_card_skill_multi_target,
            container,
            false
        )

    override fun onViewCreated(rootView: View) {
        singerDuelPlayingHolder_iv_cardBg =
            rootView.findViewById<ImageView>(R.id.singerDuelPlayingHolder_iv_cardBg)
                ?.apply {
                    SingerDuelConfig.Resources.displayImageResource(
                        "music_killers_img_skill_base.webp",
                        this,
                        false
                    )
                    // The animator is only built here; starting it is left to onAttached.
                    _cardSkillBgAnimation =
                        SingerDuelConfig.Animation.Others.buildCardSkillBgAnimation(this)
                }
        singerDuelPlayingHolder_iv_card =
            rootView.findViewById<ImageView>(R.id.singerDuelPlayingHolder_iv_card)?.apply {
                SingerDuelConfig.Resources.displayImageResource(
                    _cardSkillResourceName,
                    this,
                    false
                )
                _cardSkillAnimation = SingerDuelConfig.Animation.Others.buildCardSkillAnimation(this)
            }
        singerDuelPlayingHolder_ll_cardTargets =
            rootView.findViewById(R.id.singerDuelPlayingHolder_ll_cardTargets)

        // This renders any seats passed to setTargetSeats before the views existed.
        refreshTargetSeats()

    }

    fun setTargetSeats(targetSeats: Array<SingerDuelSeatEntity>?) {
        // Passing null empties the row. The array itself is stored, not copied.
        _targetSeats = targetSeats
        refreshTargetSeats()
    }

    private var _targetSeats: Array<SingerDuelSeatEntity>? = null
    private var _isAttached: Boolean = false

    private fun refreshTargetSeats() {
        // If the row container is not inflated yet, nothing is rebuilt here, but the stored seats
        // are drawn later from onViewCreated.
        singerDuelPlayingHolder_ll_cardTargets?.run {
            removeAllViews()
            // The old holders are detached after their views have left the container.
            _targetSeatHolders?.forEach { it.detach() }
            _targetSeatHolders = null
            attachSeatToContainer(this, _targetSeats)
        }

    }

    private fun attachSeatToContainer(
        container: LinearLayout,
        seats: Array<SingerDuelSeatEntity>?
    ) {
        val arrowViews = mutableListOf<View>()
        val seatHolders = mutableListOf<CardSkillSeatWithArrowHolder>()
        var isFirst = true
        // Obsoleted seats are skipped before the spacer logic, so they neither take a slot nor
        // count as first. With seats A (obsoleted), B and C, the row is B, spacer, C.
        seats?.forEach { seat ->
            if (seat.isObsoleted) return@forEach

            // a spacer goes between neighbouring seats
            if (isFirst) {
                isFirst = false
            } else {
                // The addView overload takes width then height, so each spacer is design_space_32
                // wide and 0 tall.
                container.addView(
                    Space(container.context),
                    container.resources.getDimensionPixelSize(R.dimen.design_space_32),
                    0
                )
            }

            val seatHolder = CardSkillSeatWithArrowHolder(container, _avatarOptions, _listener)
            seatHolder.bind(seat)
            container.addView(seatHolder.root)
            // Each seat's arrow is collected so that a single animator can drive all of them.
            arrowViews.add(seatHolder.getArrowDown())
            seatHolders.add(seatHolder)

        }
        _targetSeatHolders = seatHolders
        // The previous animator is ended before it is replaced, so it does not keep running on
        // arrows that were just removed.
        _arrowAnimation?.end()
        _arrowAnimation =
            SingerDuelConfig.Animation.Others.buildCardTargetArrowDownAnimation(*arrowViews.toTypedArray())
        if (_isAttached) {
            _arrowAnimation?.start()
        }

    }

    /**
     * Matching is an exact string comparison against the resource name this holder was built with.
     */
    fun isSkill(cardSkillResourceName: String): Boolean = _cardSkillResourceName == cardSkillResourceName
}
