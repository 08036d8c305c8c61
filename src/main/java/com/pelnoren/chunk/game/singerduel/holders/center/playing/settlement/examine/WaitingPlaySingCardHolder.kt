/*
 * Shows the center panel for the stage where players wait for a sing card to be played. It
 * contains a hint naming the playing seat, a tilted card image, an examine card anchored to a
 * Space, and a row of seat holders for the seats in settlement. updateParams stores the seat state
 * and rebuilds the hint and the seat row. onDetached clears that state.
 * provideExamineCardPlayAreaLocation gives the anchor position for a card transition. When that
 * transition ends, onRespondingExamineCardTransitionAnimationFinished plays a disappear animation
 * and then detaches the responding card.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.examine

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.center.playing.settlement.AbsSingerDuelPlayingProcessCardSettlementHolder
import com.pelnoren.chunk.game.singerduel.holders.handcards.SingerDuelHandCardHolder
import com.pelnoren.chunk.game.singerduel.holders.sub.ExamineCardSeatHolder
import com.pelnoren.party.R

/**
 * <pre>
 *     des: 等待出唱牌
 * </pre>
 */
class WaitingPlaySingCardHolder(
    container: ViewGroup?,
    private val _gameListener: VoiceChatRoomGameHolderListener?,
) : AbsSingerDuelPlayingProcessCardSettlementHolder(container = container) {
    /**
     * Built once on first use and shared by every seat holder made in refreshParams.
     */
    private val _avatarOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    }

    /**
     * Together with the next two fields, this is kept until updateParams or onDetached replaces
     * it. refreshParams reads these fields to fill the view.
     */
    private var _playingSeat: SingerDuelSeatEntity? = null
    private var _duringSeat: SingerDuelSeatEntity? = null
    private var _allInSettlementSeats: Array<SingerDuelSeatEntity>? = null

    private var singerDuelPlayingHolder_cl_waitingPlaySingCardHolderRoot: ConstraintLayout? = null
    private var singerDuelPlayingHolder_tv_examineCardHint: TextView? = null
    private var singerDuelPlayingHolder_iv_examine: ImageView? = null
    private var singerDuelPlayingHolder_s_cardAnchor: Space? = null
    private var singerDuelPlayingHolder_ll_seatContainer: LinearLayout? = null

    /**
     * Stays null if the root layout or the anchor was not found. In that case the
     * transition-finished callback returns false.
     */
    private var _examineCardHolder: SingerDuelHandCardHolder? = null

    /**
     * Kept so the next refresh can detach the old holders before it builds new ones.
     */
    private var _inSettlementSeatHolders: MutableList<ExamineCardSeatHolder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View? {
        return inflater.inflate(R.layout.part_singer_duel_playing_holder_waiting_play_sing_card, container, false)
    }

    override fun onViewCreated(rootView: View) {
        super.onViewCreated(rootView = rootView)
        singerDuelPlayingHolder_cl_waitingPlaySingCardHolderRoot =
            rootView.findViewById(R.id.singerDuelPlayingHolder_cl_waitingPlaySingCardHolderRoot)
        singerDuelPlayingHolder_tv_examineCardHint = rootView.findViewById(R.id.singerDuelPlayingHolder_tv_examineCardHint)
        singerDuelPlayingHolder_iv_examine = rootView.findViewById(R.id.singerDuelPlayingHolder_iv_examine)
        singerDuelPlayingHolder_s_cardAnchor = rootView.findViewById(R.id.singerDuelPlayingHolder_s_cardAnchor)
        singerDuelPlayingHolder_ll_seatContainer = rootView.findViewById(R.id.singerDuelPlayingHolder_ll_seatContainer)

        SingerDuelConfig.Resources.displayImageResource(
            "music_killers_img_card_tilt.webp",
            singerDuelPlayingHolder_iv_examine,
            false,
        )

        val rootLayout = singerDuelPlayingHolder_cl_waitingPlaySingCardHolderRoot
        val playAreaAnchor = singerDuelPlayingHolder_s_cardAnchor
        if (rootLayout != null && playAreaAnchor != null) {
            val inflater = LayoutInflater.from(rootView.context)
            val examineHolder =
                SingerDuelHandCardHolder(
                    true,
                    inflater,
                    rootLayout,
                    null,
                )
            // Binds a fixed card built from constant arguments, so this examine card does not
            // depend on any seat state.
            examineHolder.bindCard(card = SingerDuelCard.buildCard(0, 500000, 1, 1))
            examineHolder.attach(anchorId = playAreaAnchor.id)
            _examineCardHolder = examineHolder
        }
        // Fills the new view with any params stored before the view existed.
        refreshParams()
    }

    override fun onAttached() {
        super.onAttached()
    }

    override fun onDetached() {
        super.onDetached()
        // The base class reuses the view, so after a later attach the hint and seat row stay empty
        // until updateParams is called again.
        updateParams(playingSeat = null, duringSeat = null, allInSettlementSeats = null)
    }

    /**
     * 对应审题阶段
     *  */
    fun provideExamineCardPlayAreaLocation(): ViewLocationProvider? {
        // Returns null until the first attach has created the view.
        return singerDuelPlayingHolder_s_cardAnchor?.let { ViewLocationProvider(view = it) }
    }

    /**
     * 审题阶段动画播放完毕
     * @return true 已经处理事件， false 未处理事件
     *  */
    fun onRespondingExamineCardTransitionAnimationFinished(respondingCardHolder: SingerDuelHandCardHolder): Boolean {
        // Returns false when there is no examine card holder, which leaves the event to the
        // caller.
        var result = false
        val examineCardHolder = _examineCardHolder
        if (examineCardHolder != null) {
            val detachAnimation =
                SingerDuelConfig.Animation.Card.buildRespondingExamineCardDisappearAnimation(
                    examineCardHolder.root(),
                    respondingCardHolder.root(),
                    listener =
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The responding card is removed only after the disappear
                                // animation ends, so it stays visible for the whole animation.
                                respondingCardHolder.detach()
                            }
                        },
                )
            detachAnimation.start()
            result = true
        }
        return result
    }

    fun updateParams(
        playingSeat: SingerDuelSeatEntity?,
        duringSeat: SingerDuelSeatEntity?,
        allInSettlementSeats: Array<SingerDuelSeatEntity>?,
    ) {
        _playingSeat = playingSeat
        _duringSeat = duringSeat
        _allInSettlementSeats = allInSettlementSeats
        refreshParams()
    }

    private fun refreshParams() {
        singerDuelPlayingHolder_tv_examineCardHint?.let { view ->
            val playingSeat = _playingSeat
            if (playingSeat != null) {
                // seatIndex is zero-based and is shown one-based. For example, seatIndex 2 appears
                // as seat 3.
                view.text =
                    view.resources.getString(
                        R.string.singer_duel_examine_card_hint,
                        playingSeat.seatIndex + 1,
                    )
            } else {
                view.text = ""
            }
        }

        // Before the view exists, only the stored fields change; onViewCreated later calls this
        // again to fill the view.
        val seatContainer = singerDuelPlayingHolder_ll_seatContainer ?: return
        // Every call fully rebuilds the row: old views are removed and old holders detached, with
        // no reuse.
        seatContainer.removeAllViews()
        _inSettlementSeatHolders?.forEach { it.detach() }
        _inSettlementSeatHolders = null
        val holders = mutableListOf<ExamineCardSeatHolder>()
        // A null array leaves the row empty and stores an empty holder list.
        _allInSettlementSeats?.forEach { seat ->
            val holder =
                ExamineCardSeatHolder(
                    container = seatContainer,
                    avatarOptions = _avatarOptions,
                    listener = _gameListener,
                )
            holder.bind(seat = seat)
            // The holder's root is added to the row here, in the same order as the array.
            seatContainer.addView(holder.root)
            holders.add(holder)
        }
        _inSettlementSeatHolders = holders
    }
}
