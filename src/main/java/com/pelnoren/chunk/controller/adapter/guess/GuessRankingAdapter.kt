/*
 * Shows a contest ranking list in a RecyclerView where each row has a rank label, one or two users
 * with their avatar, level and nickname, and a count of plays or points. The constructor's ranking
 * type fixes the row colour, whether rows show two users, and which count text is used. setData
 * copies the caller's list and, while needFooter is set, appends a sentinel entry with rankValue
 * -999. The last position then gets TYPE_FOOTER, getLayoutId maps that type to -1, and
 * getLayoutView turns -1 into an empty 80dp view. Avatar taps store the user in the view tag, and
 * the shared mOnBaseClickListener reads it back and passes it to the registered
 * OnAvatarClickListener.
 */
package com.pelnoren.chunk.controller.adapter.guess

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.guess.ranking.GuessRankingBodyEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import org.json.JSONObject

/**
 * description ： 猜歌竞赛的排行榜适配器
 */
class GuessRankingAdapter(private val mGuessRankingType: Int) : BaseMoreAdapter<GuessRankingBodyEntity>() {
    /**
     * Resolved once from the ranking type: types 1, 2 and 3 each get their own colour resource,
     * and any other value, including 0, gets the fallback. Holder init applies it to both the rank
     * number and the score text.
     */
    private val mGuessRankingNumTextColor by lazy {
        when (mGuessRankingType) {
            1 -> R.color.color_16b99f
            2 -> R.color.color_428ef3
            3 -> R.color.color_ff7758
            else -> R.color.color_ff721d
        }
    }
    /**
     * True only for type 3. Holder init uses it to show or hide the second user's views, and
     * onBindUI uses it to pick between reading users and reading user.
     */
    private val mGuessRankingShowDoubleAvatar by lazy {
        when (mGuessRankingType) {
            3 -> true
            else -> false
        }
    }
    private val mTypeface: Typeface =
        Typeface.createFromAsset(BaseApplication.getContext()?.assets, "fonts/Kelson Sans Bold.ttf")
    /**
     * Height in pixels of the blank footer view built in getLayoutView.
     */
    private val dip80 = DipPxConversion.dip2px(80f)

    /**
     * 是否需要展示底部80dp的footer
     */
    private var needFooter = true

    interface OnAvatarClickListener {
        fun onAvatarClick(user: BaseUserEntity)
    }

    /**
     * May stay null, and then mOnBaseClickListener drops avatar taps.
     */
    private var mOnAvatarClickListener: OnAvatarClickListener? = null
    fun setOnAvatarClickListener(mOnAvatarClickListener: OnAvatarClickListener) {
        this.mOnAvatarClickListener = mOnAvatarClickListener
    }

    /**
     * A null list clears the adapter. Otherwise the entries go into a new list, so the caller's
     * list is never changed. For example, 3 entries with needFooter true give 4 items, the last
     * being the -999 sentinel.
     */
    fun setData(mList: ArrayList<GuessRankingBodyEntity>?) {
        if (mList != null) {
            var newList = arrayListOf<GuessRankingBodyEntity>()
            newList.addAll(mList)
            //添加底部footer占位的特殊数据
            var lastItem = GuessRankingBodyEntity(JSONObject())
            // -999 marks the placeholder, and setNeedFooter looks for this value to find it.
            lastItem.rankValue = -999
            if (needFooter) newList.add(lastItem)
            setData(newList, true)
        } else {
            setData(null, false)
        }
    }

    fun clearData() {
        setData(null, false)
    }

    /**
     * 设置是否需要展示最后80dp的footer
     * @param needFooter 是否需要展示footer
     */
    fun setNeedFooter(needFooter: Boolean) {
        // Taken before the list changes so notify gets the count from before the change.
        val oldSize = itemCount
        this.needFooter = needFooter
        //移除最后一个footerItem
        if (getNorItemCount() > 0 && !needFooter) {
            val footerItemData = getItem(getNorItemCount() - 1)
            if (footerItemData?.rankValue == -999)
                mData.removeAt(getNorItemCount() - 1)
        }
        // Adds a sentinel only when the last item isn't one already, so calling this with true
        // again doesn't stack footers. An empty list gets no footer here, but the flag still
        // affects the next setData.
        if (getNorItemCount() > 0 && needFooter) {
            val lastItemData = getItem(getNorItemCount() - 1)
            if (lastItemData?.rankValue != -999)
                mData.add(GuessRankingBodyEntity(JSONObject()).apply { rankValue = -999 })
        }
        notify(oldSize)
    }

    /**
     * The footer type depends only on the position and needFooter, not on the item's rankValue.
     */
    override fun getNorItemType(position: Int): Int {
        return when (position) {
            getNorItemCount() - 1 -> {
                if (needFooter) {
                    TYPE_FOOTER
                } else TYPE_NORMAL
            }
            else -> TYPE_NORMAL
        }
    }

    /**
     * Any unknown type also gets a footer holder, which convert leaves unbound.
     */
    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> GuessRankViewHolder(view)
            TYPE_FOOTER -> GuessRankViewFooterHolder(view)
            else -> GuessRankViewFooterHolder(view)
        }
    }

    /**
     * The -1 id comes from getLayoutId for every non-normal type. That case builds a plain View of
     * height dip80 without inflating a layout.
     */
    override fun getLayoutView(parent: ViewGroup, id: Int): View {
        return if (-1 == id) {
            View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dip80
                )
            }
        } else {
            super.getLayoutView(parent, id)
        }
    }

    /**
     * Rank labels start at 4, so position 0 shows "4". Only GuessRankViewHolder rows are bound.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: GuessRankingBodyEntity?) {
        if (holder is GuessRankViewHolder)
            holder.onBindUI(position + 4, itemData, mOnBaseClickListener)
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            TYPE_NORMAL -> R.layout.item_guess_ranking_view
            else -> -1
        }
    }

    //GuessRankViewHolder
    inner class GuessRankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mGuessRankingNum: BaseTextView = itemView.findViewById(R.id.mGuessRankingNum)
        private val mGuessRankingUserImg1: PendantAvatarView = itemView.findViewById(R.id.mGuessRankingUserImg1)
        private val mGuessRankingUserImg2: PendantAvatarView = itemView.findViewById(R.id.mGuessRankingUserImg2)
        private val mGuessRankingUserInfoRoot1: LinearLayout = itemView.findViewById(R.id.mGuessRankingUserInfoRoot1)
        private val mGuessRankingUserInfoRoot2: LinearLayout = itemView.findViewById(R.id.mGuessRankingUserInfoRoot2)
        private val mGuessRankingUserLevel1: UserLevelView = itemView.findViewById(R.id.mGuessRankingUserLevel1)
        private val mGuessRankingUserName1: NicknameView = itemView.findViewById(R.id.mGuessRankingUserName1)
        private val mGuessRankingUserLevel2: UserLevelView = itemView.findViewById(R.id.mGuessRankingUserLevel2)
        private val mGuessRankingUserName2: NicknameView = itemView.findViewById(R.id.mGuessRankingUserName2)
        private val mGuessRankingScore: BaseTextView = itemView.findViewById(R.id.mGuessRankingScore)

        /**
         * Colour, font and the number of users shown depend only on adapter-wide values, so they
         * are set once per holder rather than on every bind.
         */
        init {
            //初始化四名、五名的样式
            mGuessRankingNum.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
            // If setting the font throws, the error is ignored and the rank number keeps its
            // default font.
            try {
                mGuessRankingNum.typeface = mTypeface
            } catch (e: Exception) {
            }
            mGuessRankingScore.setTextColor(ContextCompat.getColor(itemView.context, mGuessRankingNumTextColor))
            //初始化个数，1个头像、2个头像
            mGuessRankingUserInfoRoot2.visibility = if (mGuessRankingShowDoubleAvatar) View.VISIBLE else View.GONE
            mGuessRankingUserImg2.visibility = if (mGuessRankingShowDoubleAvatar) View.VISIBLE else View.GONE
        }

        @SuppressLint("SetTextI18n")
        fun onBindUI(
            position: Int,
            mData: GuessRankingBodyEntity?,
            mOnBaseClickListener: OnBaseClickListener
        ) {
            // The rank is written even when mData is null. In that case the other views keep
            // whatever the recycled holder showed before.
            mGuessRankingNum.text = "$position"
            mData?.apply {
                // Recycled holders still carry the last row's users, tags and listeners, so
                // everything is cleared before the new entry is applied.
                mGuessRankingUserImg2.clearAvatarAndPendant()
                mGuessRankingUserImg1.clearAvatarAndPendant()
                mGuessRankingUserLevel1.visibility = View.GONE
                mGuessRankingUserName1.setNickname(null)
                mGuessRankingUserImg1.getAvatarView()?.run {
                    tag = null
                    setOnClickListener(null)
                }
                mGuessRankingUserLevel2.visibility = View.GONE
                mGuessRankingUserName2.setNickname(null)
                mGuessRankingUserImg2.tag = null
                mGuessRankingUserImg2.setOnClickListener(null)
                if (mGuessRankingShowDoubleAvatar) {
                    // When users is null or empty, the name, level and avatar views stay in the
                    // cleared state set above.
                    users?.run {
                        if (this@apply.users != null && this@apply.users!!.size > 0) {
                            //第二个头像
                            if (size >= 2) {
                                mGuessRankingUserLevel2.visibility = View.VISIBLE
                                mGuessRankingUserLevel2.setUserLevel(get(1).level)
                                mGuessRankingUserName2.setNickname(get(1))
                                mGuessRankingUserImg2.displayAvatar(get(1).portrait)
                                // The tag carries the BaseUserEntity that mOnBaseClickListener
                                // reads. The second user's tag and listener go on the whole
                                // PendantAvatarView, but the first user's go on its inner avatar
                                // view.
                                mGuessRankingUserImg2.tag = this@apply.users!![1]
                                mGuessRankingUserImg2.setOnClickListener(mOnBaseClickListener)
                            } else {
                                mGuessRankingUserLevel2.visibility = View.GONE
                                mGuessRankingUserName2.setNickname(null)
                                mGuessRankingUserImg2.setOnClickListener(null)
                            }
                            //第一个头像一定是有的
                            if (get(0).level > 0) {
                                mGuessRankingUserLevel1.visibility = View.VISIBLE
                                mGuessRankingUserLevel1.setUserLevel(get(0).level)
                            } else {
                                mGuessRankingUserLevel1.visibility = View.GONE
                            }
                            mGuessRankingUserName1.setNickname(get(0))
                            mGuessRankingUserImg1.displayAvatar(get(0).portrait)
                            mGuessRankingUserImg1.getAvatarView()?.run {
                                tag = this@apply.users!![0]
                                setOnClickListener(mOnBaseClickListener)
                            }
                        }
                    }
                } else {
                    // Single-user rows read user and also show pendantUrl as a pendant. A null
                    // user leaves the row in the cleared state.
                    user?.run {
                        if (level > 0) {
                            mGuessRankingUserLevel1.visibility = View.VISIBLE
                            mGuessRankingUserLevel1.setUserLevel(level)
                        } else {
                            mGuessRankingUserLevel1.visibility = View.GONE
                        }
                        mGuessRankingUserName1.setNickname(this)
                        mGuessRankingUserImg1.displayAvatarAndPendant(portrait, this@apply.pendantUrl)
                        mGuessRankingUserImg1.getAvatarView()?.run {
                            tag = this@apply.user
                            setOnClickListener(mOnBaseClickListener)
                        }
                    }
                }
                //类型0和3展示局数，其余展示积分
                mGuessRankingScore.text =
                    if (mGuessRankingType == 3 || mGuessRankingType == 0)
                        // Types 0 and 3 use the play-count plural and all other types use the
                        // points plural. The quantity is clamped to at least 1 while the shown
                        // number stays rankValue, so rankValue 0 picks the plural form for 1 but
                        // prints 0.
                        itemView.context.resources.getQuantityString(
                            R.plurals.guess_rank_play_num_text,
                            1.coerceAtLeast(rankValue),
                            rankValue
                        )
                    else
                        itemView.context.resources.getQuantityString(
                            R.plurals.guess_rank_play_points_text,
                            1.coerceAtLeast(rankValue),
                            rankValue
                        )
            }
        }

    }

    //GuessRankViewFooterHolder
    inner class GuessRankViewFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * One listener is shared by every row. Taps whose view or tag is null, or whose tag is not a
     * BaseUserEntity, are ignored.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.run {
                tag?.run {
                    if (this is BaseUserEntity) {
                        //查看用户信息
                        mOnAvatarClickListener?.onAvatarClick(this)
                    }
                }
            }
        }
    }

    /**
     * These are the values getNorItemType returns. Only TYPE_NORMAL maps to an inflated layout,
     * and TYPE_FOOTER gets the blank 80dp view.
     */
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }
}
