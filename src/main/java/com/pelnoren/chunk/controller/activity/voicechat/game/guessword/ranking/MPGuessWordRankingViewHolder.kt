/*
 * Fills one leaderboard row for the user held in BaseUserConfig: the rank number, own avatar,
 * level and nickname, a score line, and an optional line showing how far the user is from a
 * ranking. The constructor looks up the row's views and applies styling that depends only on
 * `type`. onBindUI then fills the row from a GuessRankingOneselfEntity each time it is called.
 * Taps on either avatar are passed to the listener given through setOnAvatarClickListener. For
 * type 3 a second avatar and info block show a partner user taken from the entity.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingOneselfEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.math.max

/**
 * `type` picks the accent colour, whether the partner column is shown, and whether scores read as
 * plays (0) or points (others); values outside 0..3 get the type 0 colour and a single avatar.
 */
class MPGuessWordRankingViewHolder(
    itemView: View,
    private val type: Int
) {
    /**
     * Receives the user whose avatar was tapped; for the own avatar this is a new entity built
     * from BaseUserConfig at tap time.
     */
    interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    private val mGuessRankingItemRoot: ConstraintLayout
    private val mGuessRankingNum: BaseTextView
    private val mGuessRankingUserImg1: PendantAvatarView
    private val mGuessRankingUserImg2: PendantAvatarView
    private val mGuessRankingUserInfoRoot1: LinearLayout
    private val mGuessRankingUserInfoRoot2: LinearLayout
    private val mGuessRankingUserLevel1: UserLevelView
    private val mGuessRankingUserName1: NicknameView
    private val mGuessRankingUserLevel2: UserLevelView
    private val mGuessRankingUserName2: NicknameView
    private val mGuessRankingScore: BaseTextView
    private val mGuessRankingNeedScore: BaseTextView
    /**
     * One dp in pixels, used as the stroke width of the empty partner placeholder.
     */
    private val dp1: Int
    /**
     * Used only for the rank number text.
     */
    private val mTypeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets,"fonts/Kelson Sans Bold.ttf")
    /**
     * Example: type 2 resolves to color_428ef3, and type 7 falls back to color_ff721d. The rank
     * number and the score both use it, but for type 3 with no partner onBindUI switches the score
     * to yc_50b.
     */
    private val mGuessRankingNumTextColor: Int by lazy {
        when (type) {
            0 -> R.color.color_ff721d
            1 -> R.color.color_16b99f
            2 -> R.color.color_428ef3
            3 -> R.color.color_ff7758
            else -> R.color.color_ff721d
        }
    }
    // Only type 3 (ranking together with a tacit partner) shows a second avatar
    private val mGuessRankingShowDoubleAvatar: Boolean by lazy {
        when (type) {
            0 -> false
            1 -> false
            2 -> false
            3 -> true
            else -> false
        }
    }
    /**
     * Stays null until setOnAvatarClickListener is called; taps before that do nothing because of
     * the safe calls.
     */
    private var mOnAvatarClickListener: OnAvatarClickListener? = null


    /**
     * Styling set here is never undone in onBindUI, except the visibility of partner views in type
     * 3. minHeight 0 and a 10dp bottom padding override the layout's own sizing for this row.
     */
    init {
        mGuessRankingItemRoot = itemView.findViewById(R.id.mGuessRankingItemRoot)
        mGuessRankingNum = itemView.findViewById(R.id.mGuessRankingNum)
        mGuessRankingUserImg1 = itemView.findViewById(R.id.mGuessRankingUserImg1)
        mGuessRankingUserImg2 = itemView.findViewById(R.id.mGuessRankingUserImg2)
        mGuessRankingUserInfoRoot1 = itemView.findViewById(R.id.mGuessRankingUserInfoRoot1)
        mGuessRankingUserInfoRoot2 = itemView.findViewById(R.id.mGuessRankingUserInfoRoot2)
        mGuessRankingUserLevel1 = itemView.findViewById(R.id.mGuessRankingUserLevel1)
        mGuessRankingUserName1 = itemView.findViewById(R.id.mGuessRankingUserName1)
        mGuessRankingUserLevel2 = itemView.findViewById(R.id.mGuessRankingUserLevel2)
        mGuessRankingUserName2 = itemView.findViewById(R.id.mGuessRankingUserName2)
        mGuessRankingScore = itemView.findViewById(R.id.mGuessRankingScore)
        mGuessRankingNeedScore = itemView.findViewById(R.id.mGuessRankNeedScore)
        dp1 = DipPxConversion.dip2px(1f)
        mGuessRankingNum.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
        // Any exception from setTypeface is swallowed, and the rank keeps the default font.
        try {
            mGuessRankingNum.setTypeface(mTypeface)
        } catch (e: Exception) {
        }
        mGuessRankingScore.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
        mGuessRankingUserInfoRoot2.visibility =
                if (mGuessRankingShowDoubleAvatar) View.VISIBLE else View.GONE
        mGuessRankingUserImg2.visibility =
            if (mGuessRankingShowDoubleAvatar) View.VISIBLE else View.GONE
        mGuessRankingItemRoot.minHeight = 0
        mGuessRankingItemRoot.setPadding(0, 0, 0, DipPxConversion.dip2px(10f))
    }

    /**
     * A null entity leaves every view as it was. Rank text: above 99 shows "99+", 1..99 the
     * number, and 0 or below the no-ranking string; e.g. 120 gives "99+" and 0 gives the
     * no-ranking text.
     */
    fun onBindUI(rankingEntity: GuessRankingOneselfEntity?) {
        val ins = BaseUserConfig.ins()
        if (rankingEntity != null) {
            if (rankingEntity.ranking > 0) {
                if (rankingEntity.ranking > 99) {
                    mGuessRankingNum.text = "99+"
                } else {
                    mGuessRankingNum.text = "${rankingEntity.ranking}"
                }
            } else {
                mGuessRankingNum.text = mGuessRankingNum.context.getString(R.string.guess_rank_no_ranking_text)
            }
            mGuessRankingUserLevel1.setUserLevel(ins.level)
            mGuessRankingUserName1.setNickname(ins.newUserEntity())
            // Both avatars are cleared first so an image or pendant from an earlier bind doesn't
            // stay when the new data has none.
            mGuessRankingUserImg2.clearAvatarAndPendant()
            mGuessRankingUserImg1.clearAvatarAndPendant()
            // In partner mode the own avatar is shown without its pendant. In single mode it is
            // shown with the dress pendant.
            if (mGuessRankingShowDoubleAvatar) {
                // With a partner, its level, name and avatar are shown and the avatar becomes
                // clickable. Without one, the info is hidden, the click is removed, and the avatar
                // slot shows a placeholder circle with a 1dp color_ff7758 stroke.
                if (rankingEntity.rankTacitUser != null) {
                    mGuessRankingUserInfoRoot2.visibility = View.VISIBLE
                    mGuessRankingUserLevel2.visibility = View.VISIBLE
                    mGuessRankingUserName2.visibility = View.VISIBLE
                    mGuessRankingUserLevel2.setUserLevel(rankingEntity.rankTacitUser!!.level)
                    mGuessRankingUserName2.setNickname(rankingEntity.rankTacitUser)
                    mGuessRankingUserImg2.displayAvatar(rankingEntity.rankTacitUser!!.portrait)
                    mGuessRankingUserImg2.setOnClickListener(object : OnBaseClickListener() {
                        override fun onBaseClick(v: View) {
                            mOnAvatarClickListener?.onAvatarClick(rankingEntity.rankTacitUser!!)
                        }

                    })
                } else {
                    mGuessRankingUserImg2.setOnClickListener(null)
                    mGuessRankingUserLevel2.visibility = View.GONE
                    mGuessRankingUserName2.visibility = View.GONE
                    mGuessRankingUserInfoRoot2.visibility = View.GONE
                    mGuessRankingUserImg2.setAvatarStroke(
                        ContextCompat.getColor(
                            mGuessRankingUserImg2.context,
                            R.color.color_ff7758
                        ), dp1
                    )
                    mGuessRankingUserImg2.setAvatarViewDefault(R.drawable.circle_ff7758_10)
                }
                mGuessRankingUserImg1.displayAvatar(ins.userPortrait)
            } else {
                mGuessRankingUserImg1.displayAvatarAndPendant(ins.userPortrait, ins.userDressPendantUri)
            }
            // The listener goes on the inner avatarView, not the whole PendantAvatarView, and each
            // bind replaces the previous one.
            mGuessRankingUserImg1.avatarView?.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    mOnAvatarClickListener?.onAvatarClick(ins.newUserEntity())
                }

            })
            // Type 3 with no partner also overwrites the rank with the no-ranking text, even when
            // ranking is above 0.
            if (type == 3) {
                if (rankingEntity.rankTacitUser != null) {
                    // The colour is set again here because the no-partner branch changes it to
                    // yc_50b and the holder can be bound again later.
                    mGuessRankingScore.setTextColor(ContextCompat.getColor(mGuessRankingScore.context, mGuessRankingNumTextColor))
                    // max(1, rankValue) only picks the plural form; the shown number is still
                    // rankValue. For example, rankValue 0 selects quantity 1 but displays 0.
                    mGuessRankingScore.text = mGuessRankingScore.context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        max(1, rankingEntity.rankValue),
                        rankingEntity.rankValue
                    )
                    // The gap line shows only when ranking is above 50 and rankApart is positive.
                    // For example, ranking 63 with rankApart 4 shows 4, while ranking 30 hides the
                    // line.
                    if (rankingEntity.ranking > 50 && rankingEntity.rankApart > 0) {
                        mGuessRankingNeedScore.visibility = View.VISIBLE
                        mGuessRankingNeedScore.text = mGuessRankingScore.context.resources.getQuantityString(
                            R.plurals.guess_rank_need_times_to_rank_text,
                            rankingEntity.rankApart,
                            rankingEntity.rankApart
                        )
                    } else {
                        mGuessRankingNeedScore.visibility = View.GONE
                    }
                } else {
                    mGuessRankingScore.text = mGuessRankingScore.context.resources.getString(R.string.guess_rank_no_tacit_partner_text)
                    mGuessRankingScore.setTextColor(ContextCompat.getColor(mGuessRankingScore.context, R.color.yc_50b))
                    mGuessRankingNum.text = mGuessRankingNum.context.getString(R.string.guess_rank_no_ranking_text)
                    mGuessRankingNeedScore.visibility = View.GONE
                }
            } else {
                // Type 0 counts plays; every other type here counts points.
                mGuessRankingScore.text = if (type == 0) {
                    mGuessRankingScore.context.resources.getQuantityString(
                        R.plurals.guess_rank_play_num_text,
                        max(1, rankingEntity.rankValue), rankingEntity.rankValue
                    )
                } else {
                    mGuessRankingScore.context.resources.getQuantityString(
                        R.plurals.guess_rank_play_points_text,
                        max(1, rankingEntity.rankValue), rankingEntity.rankValue
                    )
                }
                // Same gate as the type 3 branch: the rank must be beyond 50 and the gap must be
                // positive; otherwise the line is hidden.
                if (rankingEntity.ranking > 50 && rankingEntity.rankApart > 0) {
                    mGuessRankingNeedScore.visibility = View.VISIBLE
                    mGuessRankingNeedScore.text = if (type == 0) {
                        mGuessRankingNeedScore.context.resources.getQuantityString(
                            R.plurals.guess_rank_need_times_to_rank_text,
                            max(1, rankingEntity.rankApart),
                            rankingEntity.rankApart
                        )
                    } else {
                        mGuessRankingNeedScore.context.resources.getQuantityString(
                            R.plurals.guess_rank_need_points_to_rank_text,
                            max(1, rankingEntity.rankApart),
                            rankingEntity.rankApart
                        )
                    }
                } else {
                    mGuessRankingNeedScore.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. Both click handlers read the field when tapped, so a listener
     * set after onBindUI still receives taps.
     */
    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }
}
