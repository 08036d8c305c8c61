/*
 * Shows the current user's own ranking row. The rank, score and distance to the next rank come
 * from a GuessRankingOneselfEntity, while the name, level and avatar come from BaseUserConfig. The
 * constructor's type fixes the text colour once in init, and the same type later decides whether
 * numbers are worded as play counts (type 0) or as points. A tap on the avatar is passed to the
 * listener registered with setOnAvatarClickListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View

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

/**
 * A plain holder of view references looked up by ID from itemView, not a RecyclerView.ViewHolder.
 */
class MPGuessSongRankingViewHolder(itemView: View, private val type: Int) {

    private val guessSongRankingActivity_itemRoot: ConstraintLayout = itemView.findViewById(R.id.guessSongRankingActivity_itemRoot)

    private val guessSongRankingActivity_num: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_num)

    private val guessSongRankingActivity_userImg1: PendantAvatarView = itemView.findViewById(R.id.guessSongRankingActivity_userImg1)

    private val guessSongRankingActivity_userLevel1: UserLevelView = itemView.findViewById(R.id.guessSongRankingActivity_userLevel1)
    private val guessSongRankingActivity_userName1: NicknameView = itemView.findViewById(R.id.guessSongRankingActivity_userName1)


    private val guessSongRankingActivity_needScore: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_NeedScore)
    private val guessSongRankingActivity_score: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_score)

    /**
     * The bold font is read from app assets each time a holder is created.
     */
    private val mTypeface: Typeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")

    private val dp1: Int = DipPxConversion.dip2px(1f)

    /**
     * Type 1 gives the 8053fff colour, and 0 or any other value gives ff721d.
     */
    private val guessSongRankingActivity_NumTextColor: Int by lazy {
        when (type) {
            0 -> R.color.color_ff721d
            1 -> R.color.color_8053fff_80
            else -> R.color.color_ff721d
        }
    }

    init {

        // The colour and typeface are set only here, since type cannot change after construction.
        guessSongRankingActivity_num.setTextColor(ContextCompat.getColor(itemView.context, guessSongRankingActivity_NumTextColor))
        try {
            guessSongRankingActivity_num.typeface = mTypeface
        } catch (ex: Exception) {

        }

        guessSongRankingActivity_score.setTextColor(ContextCompat.getColor(itemView.context, guessSongRankingActivity_NumTextColor))
        // Zero minimum height and a 10dp bottom padding replace the layout's own sizing for this
        // row.
        guessSongRankingActivity_itemRoot.setMinHeight(0)
        guessSongRankingActivity_itemRoot.setPadding(0,0,0,DipPxConversion.dip2px(10f))
    }


    @SuppressLint("SetTextI18n")
    fun onBindUI(info: GuessRankingOneselfEntity?) {
        val instance = BaseUserConfig.ins()
        info?.let {


            // A rank from 1 to 99 is shown as is, 100 or more shows "99+", and 0 or a negative
            // rank shows the no-ranking text.
            if (it.ranking > 0) {
                if(it.ranking > 99){
                    guessSongRankingActivity_num.text = "99+"
                }else{
                    guessSongRankingActivity_num.text = it.ranking.toString()
                }
            } else {
                guessSongRankingActivity_num.text = guessSongRankingActivity_num.context.getString(R.string.guess_rank_no_ranking_text)
            }


            guessSongRankingActivity_userLevel1.setUserLevel(instance.level)

            guessSongRankingActivity_userName1.setNickname(instance.newUserEntity())
            // The old avatar is cleared first, so a rebind never shows a stale image while the new
            // one loads.
            guessSongRankingActivity_userImg1.clearAvatarAndPendant()
            guessSongRankingActivity_userImg1.displayAvatarAndPendant(instance.userPortrait,instance.userDressPendantUri)
            // The listener field is read at click time, so a listener set after binding is still
            // used.
            guessSongRankingActivity_userImg1.avatarView?.setOnClickListener(object :OnBaseClickListener(){
                override fun onBaseClick(v: View) {
                    mOnAvatarClickListener?.onAvatarClick(instance.newUserEntity())
                }
            })

            // Quantity is coerced to at least 1 to choose the plural form; for example, rankValue
            // 0 uses the singular form but prints 0. For other types, a fractional double such as
            // 12.5 uses the plain string with "12.5", and a whole value such as 12.0 uses the
            // plural with the int rankValue.
            guessSongRankingActivity_score.text = if (type == 0) guessSongRankingActivity_score.context.resources.getQuantityString(R.plurals.guess_rank_play_num_text, it.rankValue.coerceAtLeast(1), it.rankValue) else {

                val rankValue = it.rankValueDouble.toString()
                if (rankValue.contains(".") && !rankValue.endsWith(".0")){
                    guessSongRankingActivity_score.resources.getString(R.string.guess_song_subject, it.rankValueDouble.toString())
                }else{
                    guessSongRankingActivity_score.resources.getQuantityString(R.plurals.guess_song_rank_play_num_text, it.rankValue.coerceAtLeast(1), it.rankValue)
                }

            }

            // The hint is hidden for ranks 1 to 50, for the unranked rank 0, and whenever the gap
            // is 0 or less; rank 51 with a gap of 3 shows it.
            if (it.ranking <= 50 || it.rankApartDouble <= 0) {
                guessSongRankingActivity_needScore.visibility = View.GONE
            } else {
                guessSongRankingActivity_needScore.visibility = View.VISIBLE
                guessSongRankingActivity_needScore.text = if (type == 0) guessSongRankingActivity_needScore.context.resources.getQuantityString(R.plurals.guess_rank_need_times_to_rank_text, it.rankApart.coerceAtLeast(1), it.rankApart) else {
                    val rankApartDouble = it.rankApartDouble.toString()
                    // This test is the reverse of the score test: a whole gap uses the plural with
                    // the int rankApart, and a fractional gap such as 2.5 uses the string with
                    // "2.5".
                    if (!rankApartDouble.contains(".") || rankApartDouble.endsWith(".0")){
                        guessSongRankingActivity_needScore.context.resources.getQuantityString(R.plurals.guess_song_rank_need_points_to_rank_text, it.rankApart.coerceAtLeast(1), it.rankApart)
                    }else{
                        guessSongRankingActivity_needScore.context.resources.getString(R.string.guess_song_rank_need_points_rank_text, rankApartDouble)
                    }

                }
            }


        }
    }


    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnAvatarClickListener(listener: OnAvatarClickListener){
        mOnAvatarClickListener = listener

    }
    private var mOnAvatarClickListener:OnAvatarClickListener? = null
    interface OnAvatarClickListener{
        fun onAvatarClick(user:BaseUserEntity)
    }

}
