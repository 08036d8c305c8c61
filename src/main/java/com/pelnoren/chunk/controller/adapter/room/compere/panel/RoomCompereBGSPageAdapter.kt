/*
 * Shows one page per background-sound category, switching between a plain four-column grid for
 * normal categories and a favourites page that also has an empty state, a count label and a manage
 * button. refresh replaces the category list and the effect-id map together, and getItem and
 * getItemViewType read that category list. Each page owns its own RoomCompereBGSAdapter. Effect
 * clicks from any page go through mInnerListener, which adds every effect that shares the clicked
 * effect's id before calling the outer listener. Manage clicks go through mClickListener to
 * onManageBGSClicked.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.panel

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R

class RoomCompereBGSPageAdapter(
    private val maxCollectCount: Int,
    private val listener: RoomCompereBGSPagerAdapterListener
) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {


    private
    /**
     * One entry per page, in page order. Null means zero pages.
     */
    var mBGSCategories: List<CompereBGSCategoryEntity>? = null
    private
    /**
     * Maps an effect id to all effects that carry it. It is read only when an effect is clicked,
     * so it matches the pages only if refresh was given both values together.
     */
    var mEffectsIdMap: SparseArray<List<CompereBGSEntity>>? = null

    private
    /**
     * View types for the two page layouts. getItemViewType picks the type from the category's
     * isFavoritesCategory flag.
     */
    val _typeNormal = 0
    private
    val _typeCollect = 1

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The normal page layout's root view must itself be a RecyclerView, because of the cast.
        // Any other root throws ClassCastException here.
        return if (viewType == _typeNormal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_compere_bgs_normal_page, parent, false) as RecyclerView
            NormalInnerHolder(view, mInnerListener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_room_compere_bgs_collect_page, parent, false)
            FavouriteInnerHolder(view, maxCollectCount, mInnerListener, mClickListener)
        }
    }

    override
    fun getItemCount(): Int {
        return mBGSCategories?.size ?: 0
    }

    override
    fun getItemViewType(position: Int): Int {
        // The inner return leaves getItemViewType directly. A position with no category, such as
        // an index out of range or a null list, falls back to the normal type.
        return getItem(position)?.let {
            return if (it.isFavoritesCategory) _typeCollect else _typeNormal
        } ?: _typeNormal
    }

    fun refresh(c: List<CompereBGSCategoryEntity>?, effectsIdMap: SparseArray<List<CompereBGSEntity>>?) {
        // The count is captured before the list is swapped, so notify gets the page count that was
        // showing before this refresh.
        val count = itemCount
        this.mBGSCategories = c
        this.mEffectsIdMap = effectsIdMap
        notify(count)
    }

    /**
     * Returns null for a negative index, an index at or past the size, or a null list, so callers
     * never see an index exception.
     */
    fun getItem(position: Int): CompereBGSCategoryEntity? {
        return mBGSCategories?.run {
            if (position in 0 until size) get(position) else null
        }
    }

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each holder class binds from the same getItem lookup. A null category clears that page's
        // grid.
        when (holder) {
            is NormalInnerHolder -> holder.bind(position, getItem(position))
            is FavouriteInnerHolder -> holder.bind(position, getItem(position))
        }
    }

    private class NormalInnerHolder(
        rv_content: RecyclerView,
        listener: RoomCompereBGSAdapter.RoomCompereBGSAdapterListener
    ) : RecyclerView.ViewHolder(rv_content) {

        private
        /**
         * The spacing value is 10dp converted to pixels and then passed as a Float.
         */
        val mAdapter = RoomCompereBGSAdapter(DipPxConversion.dip2px(10f).toFloat(), listener)

        init {
            // Four columns, scrolling vertically. The item animator is removed, so refreshing a
            // page swaps its items without change animations.
            rv_content.layoutManager = GridLayoutManager(rv_content.context, 4, LinearLayoutManager.VERTICAL, false)
            rv_content.itemAnimator = null
            rv_content.adapter = mAdapter
        }

        fun bind(position: Int, category: CompereBGSCategoryEntity?) {
            // A category with a null effects list still calls refresh with that null. Only a null
            // category takes the explicit refresh(null) branch.
            category?.run {
                mAdapter.refresh(effects)
            } ?: run {
                mAdapter.refresh(null)
            }
        }
    }


    /**
     * 我的收藏
     */
    private class FavouriteInnerHolder(
        view: View,
        private val maxCollectCount: Int,
        listener: RoomCompereBGSAdapter.RoomCompereBGSAdapterListener,
        manageClickListener: View.OnClickListener,
    ) : RecyclerView.ViewHolder(view) {

        private
        /**
         * This is a separate inner adapter from the normal pages' adapters, built with the same
         * spacing and the same shared click listener.
         */
        val mAdapter = RoomCompereBGSAdapter(DipPxConversion.dip2px(10f).toFloat(), listener)

        private
        val compereBGSItem_rv_collectPageContent = view.findViewById<RecyclerView>(R.id.compereBGSItem_rv_collectPageContent)
        private
        val compereBGSItem_ll_empty = view.findViewById<LinearLayout>(R.id.compereBGSItem_ll_empty)
        private
        val compereBGSItem_tv_favouritedCount = view.findViewById<TextView>(R.id.compereBGSItem_tv_favouritedCount)

        init {
            compereBGSItem_rv_collectPageContent.layoutManager = GridLayoutManager(compereBGSItem_rv_collectPageContent.context, 4, LinearLayoutManager.VERTICAL, false)
            compereBGSItem_rv_collectPageContent.itemAnimator = null
            compereBGSItem_rv_collectPageContent.adapter = mAdapter

            // Tapping either the manage label or the empty-state area triggers onManageBGSClicked.
            view.findViewById<View>(R.id.compereBGSItem_tv_manage).setOnClickListener(manageClickListener)
            compereBGSItem_ll_empty.setOnClickListener(manageClickListener)
        }

        fun bind(position: Int, category: CompereBGSCategoryEntity?) {
            // There are three cases. A non-empty list shows the grid. An empty list or a missing
            // list or category hides the grid and shows the empty state.
            category?.effects?.let {
                if (it.isNotEmpty()) {
                    mAdapter.refresh(category.effects)
                    compereBGSItem_ll_empty.visibility = View.GONE
                    compereBGSItem_rv_collectPageContent.visibility = View.VISIBLE
                } else {
                    mAdapter.refresh(null)
                    compereBGSItem_ll_empty.visibility = View.VISIBLE
                    compereBGSItem_rv_collectPageContent.visibility = View.GONE
                }
            } ?: run {
                mAdapter.refresh(null)
                compereBGSItem_ll_empty.visibility = View.VISIBLE
                compereBGSItem_rv_collectPageContent.visibility = View.GONE
            }
            // The label is formatted with the favourite count and the limit. For example, 3
            // favourites with a limit of 20 passes 3 and 20, and a null category passes 0 and 20.
            compereBGSItem_tv_favouritedCount.text = compereBGSItem_tv_favouritedCount.context.resources.getString(R.string.room_compere_bgs_favorited_count, category?.effects?.size
                    ?: 0, maxCollectCount)
        }
    }

    /**
     * This is shared by the manage controls of every favourites page.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            listener.onManageBGSClicked()
        }
    }

    private val mInnerListener = object : RoomCompereBGSAdapter.RoomCompereBGSAdapterListener {
        override fun onBGSClicked(bgs: CompereBGSEntity) {
            // For example, clicking an effect with effectId 7 passes the list stored under key 7.
            // It passes null if that key is absent or no map was given.
            listener.onBGSClicked(bgs, mEffectsIdMap?.get(bgs.effectId))
        }
    }

    /**
     * Callbacks to the screen that hosts the pager.
     */
    interface RoomCompereBGSPagerAdapterListener {
        /**
         * 点击BGS
         *
         * @param bgs                [CompereBGSEntity]
         * @param sameEffectIdBGS 相同effect的背景声
         */
        fun onBGSClicked(bgs: CompereBGSEntity, sameEffectIdBGS: List<CompereBGSEntity>?)

        /**
         * 管理BGS
         */
        fun onManageBGSClicked()
    }
}
