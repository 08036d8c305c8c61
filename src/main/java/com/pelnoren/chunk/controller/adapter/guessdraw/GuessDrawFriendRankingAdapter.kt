/*
 * Shows a ranked list of guess-draw scores in a RecyclerView, one row per GuessRankingBodyEntity.
 * setData and clearData replace the backing list and pass the previous item count to notify. Each
 * row is bound by GuessRankViewHolder.onBindUI with a 1-based rank. One shared click listener
 * reads the BaseUserEntity stored in the avatar view's tag and forwards it to the
 * OnAvatarClickListener supplied by the caller. Each holder compares every row's user against the
 * current user's ID to decide whether to show the "me" marker.
 */
package com.pelnoren.chunk.controller.adapter.guessdraw

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class GuessDrawFriendRankingAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private val mDatas = mutableListOf<GuessRankingBodyEntity>()
    /**
     * Loaded once per adapter and shared by every holder, where it is applied only to the
     * rank-number text.
     */
    private val mTypeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")

    /**
     * A null list leaves the current rows untouched. The old count is read before clearing so
     * notify still receives the size from before the change.
     */
    fun setData(mList: ArrayList<GuessRankingBodyEntity>?) {
        mList?.let {
            val itemCount = itemCount
            mDatas.clear()
            mDatas.addAll(it)
            notify(itemCount)
        }
    }

    /**
     * Captures the count before clearing, as setData does, so notify gets the pre-clear size.
     */
    fun clearData() {
        val itemCount = itemCount
        mDatas.clear()
        notify(itemCount)
    }

    /**
     * Optional; if it is never set, avatar taps reach mOnBaseClickListener but go nowhere.
     */
    private var mOnAvatarClickListener: OnAvatarClickListener? = null
    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    fun interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GuessRankViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_ranking_friend_view, parent, false)
        )
    }

    /**
     * Passes position + 1, so the first row is rank 1 and the medal logic in onBindUI works on
     * ranks 1 to 3.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GuessRankViewHolder) {
            holder.onBindUI(position + 1, mDatas[position], mOnBaseClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Inner so it can use the adapter's shared mTypeface.
     */
    inner class GuessRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * 当前用户ID
         */
        val userIdInt: Int

        /**
         * Each view is looked up on first access and then cached for the life of the holder, so
         * recycled rows do not repeat findViewById.
         */
        private val mGuessSongRankingActivityIvRankTop3: ImageView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_iv_rank_top3)
        }
        private val mGuessSongRankingActivityNum: BaseTextView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_num)
        }
        private val mGuessSongRankingActivityUserImg1: PendantAvatarView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_userImg1)
        }
        private val mGuessSongRankingActivityTvMe: BaseTextView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_tv_me)
        }
        private val mGuessSongRankingActivityUserLevel1: UserLevelView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_userLevel1)
        }
        private val mGuessSongRankingActivityUserName1: NicknameView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_userName1)
        }
        private val mGuessSongRankingActivityIvOnline: ImageView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_iv_online)
        }
        private val mGuessSongRankingActivityScore: BaseTextView by lazy {
            itemView.findViewById(R.id.guessSongRankingActivity_score)
        }

        fun onBindUI(position: Int, mData: GuessRankingBodyEntity?, mOnBaseClickListener: OnBaseClickListener) {
            // Ranks 1 to 3 show a medal image and hide the number, for example rank 2 shows
            // drawguess_img_results_2. Rank 4 hides the image and shows the text "4". INVISIBLE
            // keeps both views' space, so the row layout does not shift.
            val isTop3 = position <= 3
            mGuessSongRankingActivityNum.text = position.toString()
            // Ranks above 3 set no image, so a recycled row keeps its old medal drawable, but the
            // visibility line below hides it.
            when (position) {
                1 -> mGuessSongRankingActivityIvRankTop3.setImageResource(R.drawable.drawguess_img_results_1)
                2 -> mGuessSongRankingActivityIvRankTop3.setImageResource(R.drawable.drawguess_img_results_2)
                3 -> mGuessSongRankingActivityIvRankTop3.setImageResource(R.drawable.drawguess_img_results_3)
            }
            mGuessSongRankingActivityIvRankTop3.visibility = if (isTop3) View.VISIBLE else View.INVISIBLE
            mGuessSongRankingActivityNum.visibility = if (isTop3) View.INVISIBLE else View.VISIBLE
            itemView.setBackgroundResource(
                if (isTop3) R.drawable.shape_gradient_white65_to_white20_radius_15dp
                else R.drawable.shape_gradient_white35_to_white10_radius_15dp
            )
            mData?.let { rankingBodyEntity ->
                mGuessSongRankingActivityUserImg1.clearAvatarAndPendant()
                val user = rankingBodyEntity.user
                user?.let {
                    // A level of zero or below removes the level badge from the layout entirely.
                    if (user.level > 0) {
                        mGuessSongRankingActivityUserLevel1.visibility = View.VISIBLE
                        mGuessSongRankingActivityUserLevel1.setUserLevel(user.level)
                    } else {
                        mGuessSongRankingActivityUserLevel1.visibility = View.GONE
                    }
                    mGuessSongRankingActivityTvMe.visibility = if (user.userId == userIdInt) View.VISIBLE else View.GONE
                    mGuessSongRankingActivityUserName1.visibility = View.VISIBLE
                    mGuessSongRankingActivityUserName1.setNickname(user)
                    mGuessSongRankingActivityUserImg1.apply {
                        displayAvatarAndPendant(user.portrait, rankingBodyEntity.pendantUrl)
                        // The tag carries the user to mOnBaseClickListener, which ignores any view
                        // whose tag is not a BaseUserEntity.
                        avatarView?.tag = user
                        avatarView?.setOnClickListener(mOnBaseClickListener)
                    }
                }
                // With no user, the user views are hidden and the tag is cleared. The click
                // listener stays attached, but taps are then ignored.
                if (user == null) {
                    mGuessSongRankingActivityUserLevel1.visibility = View.GONE
                    mGuessSongRankingActivityTvMe.visibility = View.GONE
                    mGuessSongRankingActivityUserName1.visibility = View.GONE
                    mGuessSongRankingActivityUserImg1.avatarView?.tag = null
                }
                // Only isOnline == 1 selects the first drawable; any other value selects the
                // second.
                mGuessSongRankingActivityIvOnline.setImageResource(
                    if (rankingBodyEntity.isOnline == 1) R.drawable.shape_oval_solid_11d689
                    else R.drawable.shape_oval_solid_20b
                )
                // The plural quantity is raised to at least 1, so a rankValue of 0 or below picks
                // the quantity-1 form. The displayed number is still the raw value, so 0 shows as
                // "0" in that form.
                mGuessSongRankingActivityScore.text = itemView.context.resources.getQuantityString(
                    R.plurals.guess_rank_play_points_text, rankingBodyEntity.rankValue.coerceAtLeast(1), rankingBodyEntity
                        .rankValue
                )
            }
        }

        /**
         * The user ID is read once per holder, so an existing holder keeps the ID that was current
         * when it was created.
         */
        init {
            userIdInt = BaseUserConfig.ins().getUserIdInt()
            try {
                mGuessSongRankingActivityNum.typeface = mTypeface
            } catch (e: Exception) {
            }
        }
    }

    /**
     * One instance is shared by all rows; the row a tap belongs to is known only through the
     * tapped view's tag.
     */
    private val mOnBaseClickListener : OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                if (v.tag is BaseUserEntity) {
                    mOnAvatarClickListener?.onAvatarClick(v.tag as BaseUserEntity)
                }
            }
        }
    }
}
