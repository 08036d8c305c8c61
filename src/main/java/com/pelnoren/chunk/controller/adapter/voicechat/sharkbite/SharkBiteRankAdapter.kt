/*
 * Shows a ranking list whose first row is a header for the top three entries and whose other rows
 * each show one later entry. refresh swaps the whole list and derives insert, change and remove
 * notifications from the row counts before and after the swap. updateRankTypePosition rebinds
 * every row when the ranking type changes. Both holder kinds receive the type and one shared
 * avatar click listener when they are created, and that listener passes the entity stored in a
 * clicked avatar's tag to the caller's Listener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.sharkbite

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.PendantAvatarView
import com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank.sub.SharkBiteRankContract
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankRankingEntity
import com.pelnoren.party.R

/**
 * 房间内锯齿鲨游戏 - 排行榜
 */
class SharkBiteRankAdapter(@SharkBiteRankContract.RankTypePosition rankTypePosition: Int, private val _listener: Listener?) : RecyclerView.Adapter<SharkBiteRankHolder>(){

    /** 头像点击监听事件 */
    interface Listener {
        /**
         * 头像点击
         * @param ranking 头像对应的排行榜模型实体
         */
        fun onAvatarClicked(ranking: SharkBiteRankRankingEntity)
    }

    /** Header 类型 */
    private var TYPE_HEADER = 0
    /** 排行项类型 */
    private val TYPE_RANKING = 1
    /** 实际数据与position的偏差值，因为第1、2、3名有特殊样式，所以已被取的数据数。 */
    private val POSITION_OFFSET = 2

    /** 当前排行榜类型 */
    @SharkBiteRankContract.RankTypePosition
    private var _rankTypePosition = rankTypePosition

    /**
     * Null means no data and gives zero rows, while an empty list still gives the header row (see
     * getItemCount).
     */
    private var _rankings: List<SharkBiteRankRankingEntity>? = null

    /** 头像点击监听事件 */
    private val _avatarClickedListener by lazy {
        // Created once and shared by every holder. A click on anything other than a
        // PendantAvatarView, or on an avatar whose tag is not a ranking entity, is dropped.
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                if (v is PendantAvatarView) {
                    val ranking = v.tag as? SharkBiteRankRankingEntity
                    if (ranking != null) {
                        _listener?.onAvatarClicked(ranking)
                    }
                }
            }
        }
    }

    /** 刷新列表 */
    fun refresh(rankings: List<SharkBiteRankRankingEntity>?) {
        // Must be read before the list is replaced, because itemCount is derived from _rankings.
        val oldSize = itemCount

        _rankings = rankings

        val newSize = itemCount

        if (oldSize == 0) {
            if (newSize != 0) {
                notifyItemRangeInserted(0, newSize)
            }
        } else {
            if (newSize == 0) {
                notifyItemRangeRemoved(0, oldSize)
            } else if (newSize > oldSize) {
                notifyItemRangeChanged(0, oldSize)
                notifyItemRangeInserted(oldSize, newSize - oldSize)
            } else {
                notifyItemRangeChanged(0, newSize)
                val removeCount = oldSize - newSize
                if (removeCount > 0) {
                    notifyItemRangeRemoved(newSize, removeCount)
                }
            }
        }
    }

    /**
     * 实时更新当前显示的排行榜类型
     * @param rankTypePosition 当前排行榜类型
     */
    fun updateRankTypePosition(@SharkBiteRankContract.RankTypePosition rankTypePosition: Int) {

        if (_rankTypePosition != rankTypePosition) {

            _rankTypePosition = rankTypePosition

            // Skips the notification when there are no rows, so a null list gets no change event.
            itemCount.let { if (it <= 0) null else it }?.run {
                notifyItemRangeChanged(0, this)
            }
        }
    }


    /**
     * 注意：由于第0个项对应的是头部的3人展示的固定item，所以排除掉0，从1开始就是第一个项的实际数据。
     * 获取除掉第0个项的实际数据项对应的指定位置上的数据项
     * @param adapterPosition 指定位置
     * @return 该位置对应的数据
     */
    fun getNotHeaderItem(adapterPosition: Int): SharkBiteRankRankingEntity? = _rankings?.getOrNull(adapterPosition + POSITION_OFFSET)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharkBiteRankHolder =
        if (viewType == TYPE_HEADER) {
            HeaderHolder(_rankTypePosition, LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_rank_header, parent, false), _avatarClickedListener)
        } else {
            RankingHolder(_rankTypePosition, LayoutInflater.from(parent.context).inflate(R.layout.item_shark_bite_rank_ranking, parent, false), _avatarClickedListener)
        }

    override fun getItemCount(): Int {
        val rankings = _rankings ?: return 0
        // Subtracting POSITION_OFFSET counts the header plus one row per entry after the third.
        // Ten entries give 8 rows: the header and entries at indices 3 to 9. Zero to three entries
        // give only the header.
        return (rankings.size - POSITION_OFFSET).coerceAtLeast(1)
    }

    /**
     * Only position 0 is the header; every other position is a ranking row.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_RANKING

    override fun onBindViewHolder(holder: SharkBiteRankHolder, position: Int) {
        if (holder is HeaderHolder) {
            // Any of the top three may be null when fewer than three rankings exist, or when the
            // list is null.
            val firstRanking = _rankings?.getOrNull(0)
            val secondRanking = _rankings?.getOrNull(1)
            val thirdRanking = _rankings?.getOrNull(2)
            holder.bind(firstRanking, secondRanking, thirdRanking)
        } else if (holder is RankingHolder) {
            // Position 1 binds index 3, which is the fourth entry. Positions past the list bind
            // null.
            holder.bind(position, POSITION_OFFSET, getNotHeaderItem(position))
        }
    }
}
