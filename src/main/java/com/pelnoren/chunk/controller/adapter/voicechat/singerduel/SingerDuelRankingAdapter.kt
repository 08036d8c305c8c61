/*
 * Shows a singer-duel ranking list in a RecyclerView, one row per SingerDuelRankingBodyEntity,
 * optionally followed by a blank footer row. setData and clearAllData replace the rows and the
 * footer request, then pass the previous item count to notify. getItemCount recomputes hasFooter
 * each time it runs, and getItemViewType relies on that flag to mark the final position as the
 * footer. Each normal row shows a rank, avatar, level, nickname and a pluralised score line whose
 * colour and wording depend on whether type is 0. Avatar taps carry the row's user through the
 * view tag to mOnBaseClickListener, which forwards it to listener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.singerduel

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.voicechat.singerduel.ranking.SingerDuelRankingBodyEntity
import com.pelnoren.party.R
import kotlin.math.max

class SingerDuelRankingAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * Backing rows: adapter position i maps to mDatas[i], and the footer, when present, sits at
     * position mDatas.size.
     */
    private val mDatas: ArrayList<SingerDuelRankingBodyEntity> = arrayListOf()
    var listener: IonSingerDuelRankingListener? = null
    private var needFooter = false
    /**
     * Rewritten by every getItemCount call, so it is only current after that method has run;
     * needFooter is just the caller's request.
     */
    private var hasFooter = false
    /**
     * Ranking kind: 0 selects the win colours and wording in onBindViewHolder, and any other value
     * selects the song ones.
     */
    private var type: Int = 0
    /**
     * Loaded once per adapter from the app assets and shared by every row holder for the rank
     * number.
     */
    private val typeface: Typeface =
            Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")

    private val footerHeight: Int = DipPxConversion.dip2px(100f)

    fun setData(data: List<SingerDuelRankingBodyEntity>?, needFooter: Boolean, type: Int) {
        // Taken before the list changes so that notify gets the old row count, with the footer
        // included.
        val oldSize = itemCount
        this.mDatas.clear()
        if (data != null) {
            this.mDatas.addAll(data)
        }
        this.needFooter = needFooter
        this.type = type
        notify(oldSize)
    }

    fun clearAllData() {
        val oldSize = itemCount
        this.mDatas.clear()
        this.needFooter = false
        notify(oldSize)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> {
                SingerDuelRankingViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_singer_duel_ranking_view, parent, false),
                        typeface
                )
            }
            else -> {
                // Any view type other than TYPE_NORMAL becomes the footer, an empty View
                // footerHeight tall that onBindViewHolder never fills.
                SingerDuelRankingHolder(
                        View(parent.context).apply {
                            layoutParams = RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    footerHeight
                            )
                        }
                )
            }
        }
    }

    /**
     * The footer is counted only when it was requested and at least one row exists. For example,
     * three rows with needFooter give 4, and zero rows give 0 either way.
     */
    override fun getItemCount(): Int {
        return if (needFooter) {
            if (mDatas.size > 0) {
                hasFooter = true
                mDatas.size + 1
            } else {
                hasFooter = false
                mDatas.size
            }
        } else {
            hasFooter = false
            mDatas.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // hasFooter is read before itemCount runs here, so the check uses the value left by the
        // previous getItemCount call.
        return if (hasFooter && position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SingerDuelRankingViewHolder -> {
                // Displayed ranks start at 4: position 0 shows "4" and position 5 shows "9".
                // Footer holders match no branch and stay unbound.
                holder.onBindUI(position + 4, mDatas[position], mOnBaseClickListener, type == 0)
            }
        }
    }

    inner class SingerDuelRankingHolder(holder: View) : RecyclerView.ViewHolder(holder)

    class SingerDuelRankingViewHolder(itemView: View, typeface: Typeface) :
            RecyclerView.ViewHolder(itemView) {

        private val tvSingerDuelRankingItemNum: BaseTextView  = itemView.findViewById(R.id.tvSingerDuelRankingItemNum)
        private val pavSingerDuelRankingItemAvatar: PendantAvatarView  = itemView.findViewById(R.id.pavSingerDuelRankingItemAvatar)
        private val ullSingerDuelRankingItemUserLevel: UserLevelView  = itemView.findViewById(R.id.ullSingerDuelRankingItemUserLevel)
        private val nnvSingerDuelRankingItemUserName: NicknameView  = itemView.findViewById(R.id.nnvSingerDuelRankingItemUserName)
        private val tvSingerDuelRankingItemScore: BaseTextView  = itemView.findViewById(R.id.tvSingerDuelRankingItemScore)

        /**
         * Any exception while applying the font is swallowed, which leaves the view's default
         * typeface.
         */
        init {
            try {
                tvSingerDuelRankingItemNum.typeface = typeface
            } catch (e: Exception) {
            }
        }

        fun onBindUI(position: Int, data: SingerDuelRankingBodyEntity?,
                     onBaseClickListener: OnBaseClickListener, isWinRanking: Boolean) {
            tvSingerDuelRankingItemNum.setTextColor(
                    ContextCompat.getColor(
                            tvSingerDuelRankingItemNum.context,
                            if (isWinRanking) R.color.color_b4f7ff else R.color.color_ceb4ff))
            tvSingerDuelRankingItemNum.text = position.toString()
            if (data != null) {
                // The user stored in the tag is what mOnBaseClickListener reads back on an avatar
                // tap.
                pavSingerDuelRankingItemAvatar.tag = data.user
                pavSingerDuelRankingItemAvatar.displayAvatarAndPendant(
                        data.user?.portrait,
                        data.pendantUrl
                )
                pavSingerDuelRankingItemAvatar.setOnClickListener(onBaseClickListener)

                // A missing user or level counts as 0, which hides the level badge.
                val userLevel = data.user?.level ?: 0
                if (userLevel > 0) {
                    ullSingerDuelRankingItemUserLevel.visibility = View.VISIBLE
                    ullSingerDuelRankingItemUserLevel.setUserLevel(userLevel)
                } else {
                    ullSingerDuelRankingItemUserLevel.visibility = View.GONE
                }
                nnvSingerDuelRankingItemUserName.setNickname(data.user)
                // The plural quantity is clamped to at least 1, while the printed number stays the
                // raw rankValue. So a rankValue of 0 picks the quantity-1 form but still prints 0.
                tvSingerDuelRankingItemScore.text = tvSingerDuelRankingItemScore.context.resources.getQuantityString(
                        if (isWinRanking) {
                            R.plurals.singer_duel_ranking_time_hint
                        } else {
                            R.plurals.singer_duel_ranking_song_hint
                        },
                        max(1, data.rankValue), data.rankValue
                )
            }
        }
    }

    interface IonSingerDuelRankingListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A view without a BaseUserEntity tag ends the handler without calling listener.
            val baseUserEntity: BaseUserEntity = v?.tag as BaseUserEntity? ?: return
            listener?.onAvatarClick(baseUserEntity)
        }
    }

    companion object {
        /**
         * View type ids. onCreateViewHolder checks only TYPE_NORMAL, and getItemViewType returns
         * TYPE_FOOTER for the last position.
         */
        private const val TYPE_NORMAL: Int = 2
        private const val TYPE_FOOTER: Int = 1
    }
}
