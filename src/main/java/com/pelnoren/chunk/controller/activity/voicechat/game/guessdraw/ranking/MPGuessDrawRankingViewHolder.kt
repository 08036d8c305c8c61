/*
 * Binds the ranking row for the user held in BaseUserConfig, using views found by id inside a
 * given item view. Rank, score and gap values come from the GuessRankingOneselfEntity passed to
 * onBindUI. The name, level and avatar are read from BaseUserConfig instead. The type given at
 * construction chooses points wording for 0 and times wording for any other value, and avatar taps
 * go to whichever listener setOnAvatarClickListener stored last.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.content.Context
import android.graphics.Typeface
import android.view.View

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingOneselfEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * This is a plain holder, not a RecyclerView.ViewHolder. itemView must contain every id looked up
 * in init.
 */
class MPGuessDrawRankingViewHolder constructor(itemView: View, private val type: Int) {

    private val mTypeface: Typeface
    private val guessSongRankingActivity_num: BaseTextView
    private val guessSongRankingActivity_userImg1: PendantAvatarView
    private val guessSongRankingActivity_userLevel1: UserLevelView
    private val guessSongRankingActivity_userName1: NicknameView
    private val guessSongRankingActivity_needScore: BaseTextView
    private val guessSongRankingActivity_score: BaseTextView

    private var mOnAvatarClickListener: OnAvatarClickListener? = null

    init {
        guessSongRankingActivity_num = itemView.findViewById(R.id.guessSongRankingActivity_num)
        guessSongRankingActivity_userImg1 = itemView.findViewById(R.id.guessSongRankingActivity_userImg1)
        guessSongRankingActivity_userLevel1 = itemView.findViewById(R.id.guessSongRankingActivity_userLevel1)
        guessSongRankingActivity_userName1 = itemView.findViewById(R.id.guessSongRankingActivity_userName1)
        guessSongRankingActivity_needScore = itemView.findViewById(R.id.guessSongRankingActivity_NeedScore)
        guessSongRankingActivity_score = itemView.findViewById(R.id.guessSongRankingActivity_score)
        val context: Context? = BaseApplication.getContext()
        // The font is loaded from the assets again each time a holder is constructed.
        mTypeface = Typeface.createFromAsset(context?.assets, "fonts/Kelson Sans Bold.ttf")
        // If applying the typeface throws, the exception is swallowed and the rank number keeps
        // its default font.
        try {
            guessSongRankingActivity_num.typeface = mTypeface
        } catch (e: Exception) {
        }
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    /**
     * A null info changes nothing, so the views keep whatever they showed before.
     */
    fun onBindUI(info: GuessRankingOneselfEntity?) {
        val userConfig: BaseUserConfig = BaseUserConfig.ins()
        info?.let {
            // Ranks 1 to 99 show as the number, and any rank above 99 shows as 99+, so 120
            // displays 99+. A rank of 0 or below shows the no-ranking text.
            if (info.ranking > 0) {
                if (info.ranking > 99) {
                    guessSongRankingActivity_num.text = "99+"
                } else {
                    guessSongRankingActivity_num.text = info.ranking.toString()
                }
            } else {
                guessSongRankingActivity_num.text = guessSongRankingActivity_num.context.getString(R.string.guess_rank_no_ranking_text)
            }
            guessSongRankingActivity_userLevel1.setUserLevel(userConfig.level);
            guessSongRankingActivity_userName1.setNickname(userConfig.newUserEntity())
            guessSongRankingActivity_userImg1.clearAvatarAndPendant()
            guessSongRankingActivity_userImg1.displayAvatarAndPendant(userConfig.userPortrait, userConfig.userDressPendantUri)
            // A new handler is attached on every bind. It reads mOnAvatarClickListener only when
            // tapped, so a listener set after binding still receives taps. Each tap builds a fresh
            // user entity from the config.
            guessSongRankingActivity_userImg1.avatarView?.setOnClickListener(object : OnBaseClickListener(){
                override fun onBaseClick(v: View?) {
                    mOnAvatarClickListener?.let {
                        it.onAvatarClick(userConfig.newUserEntity())
                    }
                }
            })
            // Type 0 uses the points plurals with rankValue as the quantity. Other types use the
            // times plurals with the quantity raised to at least 1, so a rankValue of 0 picks the
            // plural form for 1 but still prints 0.
            guessSongRankingActivity_score.text = when (type) {
                0 -> {
                    guessSongRankingActivity_score.resources.getQuantityString(R.plurals.guess_rank_play_points_text, info.rankValue, info.rankValue)
                }
                1 -> {
                    guessSongRankingActivity_score.context.resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(info.rankValue), info.rankValue)
                }
                else -> {
                    guessSongRankingActivity_score.context.resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(info.rankValue), info.rankValue)
                }
            }
            // The gap line appears only for ranks above 50 with a positive rankApartDouble, so
            // rank 30 or rank 0 removes it from the layout. The check reads rankApartDouble, while
            // the text prints the integer rankApart.
            if (info.ranking > 50 && info.rankApartDouble > 0) {
                guessSongRankingActivity_needScore.visibility = View.VISIBLE
                guessSongRankingActivity_needScore.text = when (type) {
                    0 -> {
                        guessSongRankingActivity_needScore.context.resources.getQuantityString(R.plurals.guess_rank_need_points_to_rank_text, info.rankApart, info.rankApart)
                    }
                    1 -> {
                        guessSongRankingActivity_needScore.context.resources.getQuantityString(R.plurals.guess_rank_need_times_to_rank_text, info.rankApart, info.rankApart)
                    }
                    else -> {
                        guessSongRankingActivity_needScore.context.resources.getQuantityString(R.plurals.guess_rank_need_times_to_rank_text, info.rankApart, info.rankApart)
                    }
                }
            } else {
                guessSongRankingActivity_needScore.visibility = View.GONE
            }
        }
    }

    fun setOnAvatarClickListener( listener: OnAvatarClickListener){
        mOnAvatarClickListener = listener
    }

}
