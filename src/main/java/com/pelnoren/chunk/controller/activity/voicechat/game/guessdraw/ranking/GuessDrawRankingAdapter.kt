/*
 * Feeds a ranking list into a RecyclerView: setData copies the caller's entries into mDatas and,
 * while needFooter is set, appends a blank entity with rankValue -999. getItemViewType turns that
 * entity into an 80dp spacer row. Normal rows are bound by GuessRankViewHolder, which shows a rank
 * number four above the adapter position, the user's level, nickname and avatar, and a plural
 * score label picked by mGuessRankingType. Each avatar view carries its user as its tag, and the
 * shared mOnBaseClickListener reads that tag back on click and forwards it to the
 * OnAvatarClickListener set by the caller. Every method that changes mDatas reads the old item
 * count first and hands it to notify.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

import org.json.JSONObject

/**
 * mGuessRankingType 0 labels each score with the points plural; any other value uses the count
 * plural.
 */
class GuessDrawRankingAdapter(private val mGuessRankingType: Int) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    private var mOnAvatarClickListener: OnAvatarClickListener? = null

    /**
     * Holds the caller's entries plus, while needFooter is on and data is present, one trailing
     * sentinel; its size is the item count.
     */
    private val mDatas: MutableList<GuessRankingBodyEntity> = ArrayList()

    /**
     * Loaded from the app's assets once per adapter and applied to each row's rank number.
     */
    private val mTypeface: Typeface = Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")

    /**
     * Picks which field of the entity supplies the row's user: true reads the first of users,
     * false reads user together with pendantUrl.
     */
    private val mGuessRankingShowDoubleAvatar: Boolean by lazy { false }

    /**
     * Height of the footer spacer, converted once from 80dp to pixels.
     */
    private val dip80: Int = DipPxConversion.dip2px(80f)

    private var needFooter: Boolean = true
    fun setData(mList: ArrayList<GuessRankingBodyEntity>?) {
        // A null list leaves the current rows untouched.
        if (mList == null) {
            return
        }
        // The count is read before mDatas changes, because afterwards itemCount would already
        // report the new size.
        val itemCount = itemCount
        mDatas.clear()
        mDatas.addAll(mList)
        // When the footer is on, appends an empty entity with rankValue -999 as a footer sentinel,
        // so with n entries itemCount is n + 1. getItemViewType turns that last row into the footer.
        if (needFooter) {
            mDatas.add(GuessRankingBodyEntity(JSONObject()).apply { rankValue = -999 })
        }
        notify(itemCount)
    }

    /**
     * Also drops the footer sentinel, so an emptied list shows no footer until setData runs again.
     */
    fun clearData() {
        val itemCount = itemCount
        mDatas.clear()
        notify(itemCount)
    }

    fun setNeedFooter(needFooter: Boolean) {
        val itemCount = itemCount
        this.needFooter = needFooter
        // The sentinel is dropped only if it is still the last entry. Turning the footer back on
        // re-appends it when data is present.
        if (mDatas.size > 0 && !this.needFooter && mDatas[mDatas.size - 1].rankValue == -999) {
            mDatas.removeAt(mDatas.size - 1)
        } else if (mDatas.size > 0 && this.needFooter && mDatas[mDatas.size - 1].rankValue != -999) {
            mDatas.add(GuessRankingBodyEntity(JSONObject()).apply { rankValue = -999 })
        }
        notify(itemCount)
    }

    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            GuessRankViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_ranking_view, parent, false))
        } else {
            // A bare View, WRAP_CONTENT (-2) wide and dip80 high, serves as blank space after the
            // list.
            GuessRankViewFooterHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-2, dip80) })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GuessRankViewHolder -> {
                // position + 4 is the rank shown, so adapter position 0 displays 4 and position 5
                // displays 9. Footer holders get no binding.
                holder.onBindUI(position + 4, mDatas[position], mOnBaseClickListener)
            }
            else -> {
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The footer is chosen by position, not by rankValue, so this relies on the sentinel
        // staying last while needFooter is true.
        return if (needFooter && position == mDatas.size - 1) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    inner class GuessRankViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var guessSongRankingActivity_num: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_num)
        private var guessSongRankingActivity_userImg1: PendantAvatarView = itemView.findViewById(R.id.guessSongRankingActivity_userImg1)
        private var guessSongRankingActivity_userLevel1: UserLevelView = itemView.findViewById(R.id.guessSongRankingActivity_userLevel1)
        private var guessSongRankingActivity_userName1: NicknameView = itemView.findViewById(R.id.guessSongRankingActivity_userName1)
        private var guessSongRankingActivity_score: BaseTextView = itemView.findViewById(R.id.guessSongRankingActivity_score)

        init {
            try {
                guessSongRankingActivity_num.setTypeface(mTypeface)
            } catch (e: Exception) {
            }
        }

        fun onBindUI(position: Int, mData: GuessRankingBodyEntity?, mOnBaseClickListener: OnBaseClickListener) {
            // The rank number is written before the null check, so a null entity still shows its
            // rank but keeps whatever user and score the recycled view last held.
            guessSongRankingActivity_num.text = position.toString()
            if (mData == null) {
                return
            }
            // Cleared first because holders are recycled and the branches below only redraw the
            // avatar when a user is present.
            guessSongRankingActivity_userImg1.clearAvatarAndPendant()
            if (mGuessRankingShowDoubleAvatar) {
                val users = mData.users
                if (!users.isNullOrEmpty()) {
                    val entity = users[0]
                    if (entity.level > 0) {
                        guessSongRankingActivity_userLevel1.visibility = View.VISIBLE
                        guessSongRankingActivity_userLevel1.setUserLevel(entity.level)
                    } else {
                        guessSongRankingActivity_userLevel1.visibility = View.GONE
                    }
                    guessSongRankingActivity_userName1.setNickname(entity)
                    guessSongRankingActivity_userImg1.displayAvatar(entity.portrait)
                    guessSongRankingActivity_userImg1.avatarView?.tag = users[0]
                    guessSongRankingActivity_userImg1.avatarView?.setOnClickListener(mOnBaseClickListener)
                }
            } else {
                val user = mData.user
                if (user != null)
                    guessSongRankingActivity_userImg1.apply {
                        if (user.level > 0) {
                            guessSongRankingActivity_userLevel1.visibility = View.VISIBLE
                            guessSongRankingActivity_userLevel1.setUserLevel(user.level)
                        } else {
                            guessSongRankingActivity_userLevel1.visibility = View.GONE
                        }
                        guessSongRankingActivity_userName1.setNickname(user)
                        displayAvatarAndPendant(user.portrait, mData.pendantUrl)
                        // The user stored as tag is what mOnBaseClickListener passes to
                        // onAvatarClick.
                        this.avatarView?.tag = user
                        this.avatarView?.setOnClickListener(mOnBaseClickListener)
                    }
            }
            val s = NumberUtil.formatNumber(guessSongRankingActivity_score.context, mData.rankValue)
            guessSongRankingActivity_score.text = if (mGuessRankingType == 0) {
                // The quantity is clamped to at least 1, so a rankValue of 0 or below picks the
                // plural form for 1, while 7 picks the form for 7; the formatted string s is the
                // number shown.
                itemView.context.resources.getQuantityString(R.plurals.guess_rank_play_points_text, Math.max(1, mData.rankValue), s)
            } else {
                itemView.context.resources.getQuantityString(R.plurals.guess_rank_play_num_text, Math.max(1, mData.rankValue), s)
            }
        }
    }

    inner class GuessRankViewFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Shared by every row: only a tag that is a BaseUserEntity reaches the listener, and nothing
     * happens while no listener is set.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                if (v.tag is BaseUserEntity) {
                    mOnAvatarClickListener?.onAvatarClick(v.tag as BaseUserEntity)
                }
            }
        }

    }

    fun interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }
}
