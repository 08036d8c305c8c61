/*
 * Shows a ranked list of users for either the contribution or the charm board. mRankType is set in
 * the constructor or through setItemType, and it chooses which count each row shows and the colour
 * of its rank and count. setDataList copies the entries and calls notify with the previous count.
 * Each bound row stores its entity in the avatar's tag, and the shared click listener passes that
 * entity to OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.rank

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.users.rank.user.RankConfig
import com.pelnoren.chunk.controller.fragment.homepage.RankingFragment
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity
import com.pelnoren.party.R

class RankingAdapter(@RankConfig.RankTypeRef private var mRankType: Int): BaseRecyclerViewAdapter<RankingAdapter.NormalViewHolder>() {

    private val dataList = ArrayList<DetailedPresentRankUserEntity>()
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Shared by all rows. It reports the entity that onBindView put in the avatar's tag and
     * ignores any other tag.
     */
    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val userEntity = v.tag
            if (userEntity is DetailedPresentRankUserEntity) {
                onItemClickListener?.onItemClick(userEntity)
            }
        }
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        this.onItemClickListener = l
    }

    /**
     * Switches the rows between the contribution (KD) and charm boards; set before new data comes.
     */
    fun setItemType(itemType: RankingFragment.RankEnum) {
        // Any value other than CONTRIBUTE maps to charm. Nothing is refreshed here, so rows
        // already bound keep their old count and colours until they are bound again.
        mRankType = if (itemType == RankingFragment.RankEnum.CONTRIBUTE) RankConfig.RANK_CONTRIBUTE_INDEX else RankConfig.RANK_CHARM_INDEX
    }

    fun setDataList(dataList: List<DetailedPresentRankUserEntity>?) {
        // The size is read before clearing so notify gets the count from before the change.
        val itemCount = itemCount
        this.dataList.clear()
        if (!dataList.isNullOrEmpty()) {
            this.dataList.addAll(dataList)
        }
        notify(itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NormalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ranking_normal_item, parent, false)
        return NormalViewHolder(view)
    }

    override fun onBindViewHolder(holder: NormalViewHolder, position: Int) {
        // Indexes the list directly, so the position must lie within dataList.
        holder.onBindView(dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val userHeadImg = itemView.findViewById<PendantAvatarView>(R.id.userHeadImg)
        private val tvRankingNum = itemView.findViewById<BaseTextView>(R.id.tvRankingNum)
        private val nickname = itemView.findViewById<NicknameView>(R.id.nickname)
        private val tvKdOrCharm = itemView.findViewById<BaseTextView>(R.id.tvKdOrCharm)
        private val userLevel = itemView.findViewById<UserLevelView>(R.id.userLevel)

        init {
            // The typeface is created from assets each time a holder is constructed.
            tvRankingNum.typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")
        }

        fun onBindView(bean: DetailedPresentRankUserEntity, position: Int) {
            val avatarUrl = bean.pendant
            // A null pendant passes a null slice image along with the portrait.
            userHeadImg.displayAvatarAndPendant(bean.portrait, avatarUrl?.sliceImage)
            // Numbering starts at 4, so position 0 shows "4".
            tvRankingNum.text = (position + 4).toString()
            nickname.setNickname(bean)
            userLevel.setUserLevel(bean.level)
            // A type of 0 shows consumedKdNum and its colour. Any other type shows charmNum.
            if (mRankType == 0) {
                tvKdOrCharm.text = NumberUtil.formatNumber(tvKdOrCharm.context, bean.consumedKdNum)
                tvRankingNum.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_fe9300))
                tvKdOrCharm.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_fe9300))
            } else {
                tvKdOrCharm.text = NumberUtil.formatNumber(tvKdOrCharm.context, bean.charmNum)
                tvRankingNum.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_826aff))
                tvKdOrCharm.setTextColor(ContextCompat.getColor(tvRankingNum.context, R.color.color_826aff))
            }
            // The tag is replaced on every bind, so a recycled row reports its current entity
            // rather than the one it showed before.
            userHeadImg.tag = bean
            userHeadImg.setOnClickListener(onBaseClickListener)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(userEntity: DetailedPresentRankUserEntity)
    }
}
