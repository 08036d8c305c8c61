/*
 * Renders the guess-draw game's score ranking as a RecyclerView list, one row per
 * GuessDrawScoreEntity. Callers supply the current user id and the data through setCurrentUserId
 * and setDatas. onBindViewHolder then passes each entity, that id and one shared click listener to
 * the view holder, which fills the row and highlights the current user's row. A tap on a row's
 * avatar reaches the shared listener through the avatar's tag and is forwarded to mListener with
 * the bound entity.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.draw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.game.guessdraw.canvas.GuessDrawScoreEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 你画我猜 - 游戏得分排行适配器
 *
 * @property mUserId 当前用户Id
 * @property mDatas 得分排行数据源
 *
 */
class GuessDrawScoreRankingAdapter : BaseRecyclerViewAdapter<GuessDrawScoreRankingAdapter.GuessDrawScoreRankingViewHolder>() {

    /**
     * Compared with each entity's userId while binding; stays 0 until setCurrentUserId is called,
     * so until then only an entity whose userId is 0 gets the own-row style.
     */
    private var mUserId: Int = 0
    /**
     * setDatas copies into this list rather than keeping the caller's list, so later changes to
     * that list do not reach the adapter.
     */
    private val mDatas: MutableList<GuessDrawScoreEntity> = mutableListOf()
    /**
     * Receives the entity of a row whose avatar was tapped; while it is null, taps are ignored.
     */
    var mListener: IOnItemClickListener? = null

    fun setCurrentUserId(userId: Int) {
        mUserId = userId
    }

    fun setDatas(datas: List<GuessDrawScoreEntity>?) {
        // A null list leaves the current rows unchanged and triggers no notify.
        if (null != datas) {
            // The count is read before clearing, so notify gets the size of the previous list, not
            // the new one.
            val itemCount = itemCount
            mDatas.clear()
            mDatas.addAll(datas)
            this.notify(itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GuessDrawScoreRankingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_score_ranking_layout, parent, false)
        return GuessDrawScoreRankingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: GuessDrawScoreRankingViewHolder, position: Int) {
        // Every row shares this one listener instance; rows are told apart only by the entity
        // stored in the avatar's tag.
        holder.onBindUI(mDatas[position], position + 1, mUserId, mOnBaseClickListener)
    }

    /*点击监听*/
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The tag holds the entity set in onBindUI; a row bound with a null entity has a null
            // tag, and the tap is dropped here.
            val item = v?.tag as GuessDrawScoreEntity?
            item ?: return
            mListener?.onClick(item)
        }
    }

    /*ViewHoler*/
    class GuessDrawScoreRankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mClGuessScoreRankingRoot = itemView.findViewById<ConstraintLayout>(R.id.mClGuessScoreRankingRoot)
        private val mTvGuessScoreRankingNum = itemView.findViewById<BaseTextView>(R.id.mTvGuessScoreRankingNum)
        private val mPavGuessScoreRankingAvatar = itemView.findViewById<PendantAvatarView>(R.id.mPavGuessScoreRankingAvatar)
        private val mTvGuessScoreRankingMeTag = itemView.findViewById<BaseTextView>(R.id.mTvGuessScoreRankingMeTag)
        private val mUlvGuessScoreRankingLevel = itemView.findViewById<UserLevelView>(R.id.mUlvGuessScoreRankingLevel)
        private val mItvGuessScoreRankingNickname = itemView.findViewById<NicknameView>(R.id.mItvGuessScoreRankingNickname)
        private val mTvGuessScoreRankingScore = itemView.findViewById<BaseTextView>(R.id.mTvGuessScoreRankingScore)
        private val mMwGuessScoreRankingMedal = itemView.findViewById<MedalWallView>(R.id.mMwGuessScoreRankingMedal)


        fun onBindUI(entity: GuessDrawScoreEntity?, position: Int, userId: Int, mOnBaseClickListener: OnBaseClickListener) {
            /*头像*/
            mPavGuessScoreRankingAvatar.tag = entity
            // Tag and listener are set before the null check, so a recycled holder bound with null
            // no longer carries the previous row's entity.
            mPavGuessScoreRankingAvatar.setOnClickListener(mOnBaseClickListener)

            // For a null entity the rest of the row keeps whatever the holder showed before.
            entity ?: return

            //排名
            mTvGuessScoreRankingNum.text = entity.rank.toString()

            // 头像
            mPavGuessScoreRankingAvatar.displayAvatarAndPendant(entity.portrait, entity.sliceImage)

            /*等级*/
            mUlvGuessScoreRankingLevel.setUserLevel(entity.level)

            // 昵称
            mItvGuessScoreRankingNickname.setNickname(entity as? BaseUserEntity)

            /*分数*/
            mTvGuessScoreRankingScore.text = mTvGuessScoreRankingScore.context.resources.getString(R.string.voice_chat_guess_draw_result_score, entity.score)

            /*是否是自己展示不同的*/
            val lp = mUlvGuessScoreRankingLevel.layoutParams as ConstraintLayout.LayoutParams
            // Both branches set the background, the me-tag visibility and the level margin,
            // because a recycled holder may still be styled for the other case. For example, with
            // current user 7, only the row whose userId is 7 gets the gradient, the me tag and the
            // design_space_4 margin; every other row gets white and design_space_12.
            if (userId == entity.userId) {
                //我的样式
                mClGuessScoreRankingRoot.setBackgroundResource(R.drawable.shape_gradient_ffe633_to_ffe633_40_radius_0dp)
                mTvGuessScoreRankingMeTag.visibility = View.VISIBLE
                lp.leftMargin = mClGuessScoreRankingRoot.context.resources.getDimension(R.dimen.design_space_4).toInt()
            } else {
                //其他人的样式
                mClGuessScoreRankingRoot.setBackgroundColor(ContextCompat.getColor(mClGuessScoreRankingRoot.context, R.color.white))
                mTvGuessScoreRankingMeTag.visibility = View.GONE
                lp.leftMargin = mClGuessScoreRankingRoot.context.resources.getDimension(R.dimen.design_space_12).toInt()
            }

            /*勋章*/
            if (null != entity.medalInfo) {
                // The medal wall is shown only when medalInfo exists and is hidden otherwise,
                // which also resets state left by recycling.
                mMwGuessScoreRankingMedal.visibility = View.VISIBLE
                mMwGuessScoreRankingMedal.setLevel(entity.medalInfo)
                mMwGuessScoreRankingMedal.setTagUser(entity as? BaseUserEntity)
            } else {
                mMwGuessScoreRankingMedal.visibility = View.GONE
            }
        }
    }

    /**
     * Implemented by the list's owner to react to avatar taps, receiving the tapped entity.
     */
    interface IOnItemClickListener {
        fun onClick(entity: GuessDrawScoreEntity)
    }
}
