/*
 * Feeds a ranking list into a RecyclerView as one inflated row per ranking entry, plus an optional
 * blank footer spacer. setData copies the caller's list into mDatas and, while needFooter is on,
 * appends a placeholder entry whose rankValue is -999. getItemViewType treats the last slot as the
 * footer only while needFooter is on, so the flag and the placeholder have to change together,
 * which setNeedFooter does. Each row holder colours and words its rank and score by
 * mGuessRankingType. It also tags the avatar with its user, so the shared mOnBaseClickListener can
 * pass that user to the registered OnAvatarClickListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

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
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * mGuessRankingType picks the rank and score text colour and the score wording: 0 always uses the
 * play-count plural, while any other value tries the decimal form first.
 */
class GuessSongRankingAdapter(private val mGuessRankingType: Int) :
        BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Backing rows. While the footer is on, the last element is the -999 placeholder, so itemCount
     * includes the footer.
     */
    private val mDatas: MutableList<GuessRankingBodyEntity> = mutableListOf()
    private val mTypeface: Typeface
    /**
     * Colour resource id, resolved once on first use by a holder: type 0 gives color_ff8e43_80, 1
     * gives color_8053fff_80 and any other value gives color_ff721d.
     */
    private val mGuessRankingNumTextColor by lazy {
        when (mGuessRankingType) {
            0 -> {
                R.color.color_ff8e43_80
            }
            1 -> {
                R.color.color_8053fff_80
            }
            else -> {
                R.color.color_ff721d
            }
        }
    }
    private val mGuessRankingShowDoubleAvatar by lazy {
        false
    }
    /**
     * Footer height in px, converted once when the adapter is constructed.
     */
    private val dip80 = DipPxConversion.dip2px(80f)
    private var needFooter: Boolean = true

    /**
     * The rank typeface is loaded once here and shared by every row holder.
     */
    init {
        val assets = BaseApplication.getContext()?.assets
        mTypeface = Typeface.createFromAsset(assets, "fonts/Kelson Sans Bold.ttf")
    }

    /**
     * 添加数据
     */
    fun setData(mList: ArrayList<GuessRankingBodyEntity>?) {
        // A null list leaves the current rows untouched. An empty list still produces a lone
        // footer row while needFooter is on.
        if (mList != null) {
            val beforeCount = itemCount
            mDatas.clear()
            mDatas.addAll(mList)
            // 底部占位项
            if (needFooter) {
                // The placeholder is built from an empty JSONObject. Only its rankValue of -999
                // matters, because setNeedFooter looks for that value to recognise it.
                mDatas.add(GuessRankingBodyEntity(JSONObject()).apply {
                    rankValue = -999
                })
            }
            notify(beforeCount)
        }
    }

    /**
     * 清空数据
     */
    fun clearData() {
        // Clearing also drops the placeholder, so itemCount becomes 0 whatever needFooter is. The
        // next setData adds the placeholder again.
        val beforeCount = itemCount
        mDatas.clear()
        notify(beforeCount)
    }

    /**
     * 设置是否需要底部view
     */
    fun setNeedFooter(needFooter: Boolean) {
        val beforeCount = itemCount
        this.needFooter = needFooter
        // On an empty list only the flag changes, and the placeholder appears with the next
        // setData.
        if (mDatas.size > 0) {
            // Only a trailing -999 entry is removed; turning the footer back on re-adds it.
            if (!needFooter && mDatas[mDatas.size - 1].rankValue == -999) {
                mDatas.removeAt(mDatas.size - 1)
            } else if (needFooter && mDatas[mDatas.size - 1].rankValue != -999) {
                mDatas.add(GuessRankingBodyEntity(JSONObject()).apply {
                    rankValue = -999
                })
            }
        }
        notify(beforeCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_NORMAL gets the footer: a plain empty View that is dip80
        // tall, which adds scroll space after the last rank.
        return if (viewType == TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_song_ranking_view, parent, false)
            GuessRankViewHolder(view)
        } else {
            val footerView = View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, dip80)
            }
            GuessRankViewFooterHolder(footerView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through with nothing to bind. The displayed rank is offset by 4, so
        // adapter position 0 shows "4" and position 5 shows "9".
        if (holder is GuessRankViewHolder) {
            holder.onBindUI(position + 4, mDatas[position], mOnBaseClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With needFooter on and three real entries plus the placeholder (size 4), position 3 is
        // the footer and positions 0 to 2 are rows. With needFooter off, every position is a row.
        return if (needFooter && position == mDatas.size - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Receives the user behind an avatar tap. While it is null, taps are ignored.
     */
    private var mOnAvatarClickListener: OnAvatarClickListener? = null
    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    inner class GuessRankViewFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds one ranking entry. The view lookups and the colour and typeface setup run once per
     * holder, not on every bind.
     */
    inner class GuessRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessSongRankingActivity_num: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_num)
        private val guessSongRankingActivity_userImg1: PendantAvatarView = itemView.findViewById(R.id.guessSongRankingActivity_userImg1)
        private val guessSongRankingActivity_userLevel1: UserLevelView = itemView.findViewById(R.id.guessSongRankingActivity_userLevel1)
        private val guessSongRankingActivity_userName1: NicknameView = itemView.findViewById(R.id.guessSongRankingActivity_userName1)
        private val guessSongRankingActivity_score: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_score)

        init {
            guessSongRankingActivity_num.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
            // The typeface assignment is wrapped, so an exception here leaves the default font and
            // holder creation carries on.
            try {
                guessSongRankingActivity_num.typeface = mTypeface
            } catch (e: Exception) {
            }
            guessSongRankingActivity_score.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
        }

        /**
         * position here is the rank to display, not the adapter position. A null entry updates
         * only the rank text and leaves the rest of the recycled row as it was.
         */
        fun onBindUI(position: Int, mData: GuessRankingBodyEntity?, mOnBaseClickListener: OnBaseClickListener) {
            guessSongRankingActivity_num.text = position.toString()
            if (mData != null) {
                // The avatar and pendant are cleared first, so a recycled row does not keep the
                // previous user's images when this entry has no user.
                guessSongRankingActivity_userImg1.clearAvatarAndPendant()
                if (mGuessRankingShowDoubleAvatar) {
                    val users = mData.users
                    if (users != null && users.size > 0) {
                        if (users[0].level > 0) {
                            guessSongRankingActivity_userLevel1.setVisibility(View.VISIBLE)
                            guessSongRankingActivity_userLevel1.setUserLevel(users[0].level)
                        } else {
                            guessSongRankingActivity_userLevel1.setVisibility(View.GONE)
                        }
                        guessSongRankingActivity_userName1.setNickname(users[0])
                        guessSongRankingActivity_userImg1.displayAvatar(users[0].portrait)
                        guessSongRankingActivity_userImg1.avatarView?.run {
                            tag = users[0]
                            setOnClickListener(mOnBaseClickListener)
                        }
                    }
                } else {
                    val user = mData.user
                    if (user != null) {
                        // A level of 0 or below hides the level badge.
                        if (user.level > 0) {
                            guessSongRankingActivity_userLevel1.setVisibility(View.VISIBLE)
                            guessSongRankingActivity_userLevel1.setUserLevel(user.level)
                        } else {
                            guessSongRankingActivity_userLevel1.setVisibility(View.GONE)
                        }
                        guessSongRankingActivity_userName1.setNickname(user)
                        guessSongRankingActivity_userImg1.displayAvatarAndPendant(user.portrait, mData.pendantUrl)
                        // The user is stored as the avatar's tag, and the shared click listener
                        // reads it back from there.
                        guessSongRankingActivity_userImg1.avatarView?.run {
                            tag = user
                            setOnClickListener(mOnBaseClickListener)
                        }
                    }
                }
                // Type 0 uses the plural of rankValue, with the quantity raised to at least 1, so
                // a rankValue of 0 picks the quantity-1 form but still prints 0. Other types
                // convert rankValueDouble to a string: 12.5 has a fraction and goes to
                // guess_song_subject as "12.5", while 12.0 ends in ".0" and falls back to the
                // plural of the integer rankValue.
                guessSongRankingActivity_score.text = when (mGuessRankingType) {
                    0 -> {
                        itemView.context.resources.getQuantityString(R.plurals.guess_rank_play_num_text, 1.coerceAtLeast(mData.rankValue), mData.rankValue)
                    }
                    else -> {
                        mData.rankValueDouble.toString().run {
                            if (contains(".") && !endsWith(".0")) {
                                itemView.context.resources.getString(R.string.guess_song_subject, this)
                            } else {
                                itemView.context.resources.getQuantityString(R.plurals.guess_song_rank_play_num_text, 1.coerceAtLeast(mData.rankValue), mData.rankValue)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by all rows. It forwards only views whose tag is a BaseUserEntity, and a null view or
     * any other tag does nothing.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                when (v.tag) {
                    is BaseUserEntity -> {
                        mOnAvatarClickListener?.onAvatarClick(v.tag as BaseUserEntity)
                    }
                }
            }
        }
    }
}
