/*
 * Drives an editable grid of background sound entries grouped by category. refresh flattens each
 * category into a title row followed by one delegate row per entry, and it counts the entries that
 * are already favorites. The code treats the leading run of favorites rows as the favorites
 * section. Icon clicks add entries to that section or remove them, drag moves reorder it, and each
 * count change is reported through the listener. Attaching to a RecyclerView installs the span
 * lookup, the touch helper, the weak view reference and the item animator; edit mode and moves do
 * nothing without that reference.
 */
package com.pelnoren.chunk.controller.adapter.room.compere.edit

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * bgCorner is only passed on to the item holders. The listener receives clicks, favorite count
 * changes and the full-limit signal.
 */
class RoomCompereEditBGSAdapter(
        private val bgCorner: Float,
        private val listener: RoomCompereEditBGSAdapterListener
) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these view type codes and onCreateViewHolder switches on them; the
     * Collect codes are used for rows whose isFavoritesCategory flag is true.
     */
    private val _typeCollectTitle = 1
    private val _typeNormalTitle = 2
    private val _typeCollectItem = 3
    private val _typeNormalItem = 4

    /**
     * The callback is built with this adapter. The helper is created once and is attached or
     * detached on each attach or detach of the adapter.
     */
    private val mTouchCallback: EditBGSTouchHelperCallback = EditBGSTouchHelperCallback(this)
    /**
     * Of all the holders, only the favorites item holders are given this helper.
     */
    private var mTouchHelper: ItemTouchHelper = ItemTouchHelper(mTouchCallback)

    // 当前是否是编辑模式
    var isEditMode = false

    // 当前收藏的BGS的数量；用于控制可收藏的BGS的最大数量
    private var currentFavoriteCount = 0
    // 最大收藏的BGS的数量
    private var maxFavoriteCount = 0

    // 是一个列表，里面包含了分类标题，与相应分类中的BGS；需要列表里面有CategoryEntity来定位到相应的分类
    private var mCategoryTitlesAndEffectList: MutableList<Any>? = null

    // BGS动画的ID与BGS的Map
    private var mEffectsIdMap: SparseArray<List<CompereBGSEntity>>? = null

    // recyclerView动态增加删除视图的显示动画
    private var mRecyclerViewItemAnimator: RecyclerView.ItemAnimator? = null

    // recyclerView的引用
    private var mRecyclerViewReference: WeakReference<androidx.recyclerview.widget.RecyclerView>? = null


    // 主动选择BGS的监听器
    private val bgsClickListener = View.OnClickListener { v ->
        val tag = v.tag
        // Rows carry their CompereBGSDelegate as the view tag. The listener gets the entry plus
        // every entry in mEffectsIdMap under the same effect id, or null when there is no map or
        // no key.
        if (tag is CompereBGSDelegate) {
            @Suppress("NAME_SHADOWING") val tag = tag
            // SparseArray.get returns null for a missing key, so an entry whose effect id is not
            // in the map still reaches the listener, with a null list.
            listener.onBGSClicked(tag.bgs, mEffectsIdMap?.get(tag.bgs.getEffectId()))
        }
    }

    // 删除或者添加BGS的监听器
    private val othersClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // While the item animator is running, the return inside apply exits onBaseClick. Taps
            // that land during an insert or remove animation are therefore dropped while positions
            // are still shifting.
            mRecyclerViewItemAnimator?.takeIf { it.isRunning }?.apply { return }

            when {
                // Only the delete-or-add icon acts. A tag from a favorites row removes the entry,
                // and a tag from any other row adds it.
                v?.id == R.id.itemCompereBGSEdit_iv_deleteOrAddIcon -> {
                    val tag = v?.tag
                    if (tag is CompereBGSDelegate) {
                        @Suppress("NAME_SHADOWING") val tag = tag
                        when {
                            tag.isFavoritesCategory -> removeBGSFromFavorites(tag.bgs)
                            else -> addBGSToFavorites(tag.bgs)
                        }
                    }
                }
            }
        }
    }

    /**
     * The lookup keeps its own spanCount, which onAttachedToRecyclerView sets from the grid.
     */
    private val mSpanSizeLookup: EditBGSSpanSizeLookup = EditBGSSpanSizeLookup(this)

    //----------------------------------------------------------------------------------
    ///// Over write
    //----------------------------------------------------------------------------------

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The span lookup is installed only for a GridLayoutManager, and it is given that grid's
        // current span count.
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.apply {
                mSpanSizeLookup.spanCount = spanCount
                setSpanSizeLookup(mSpanSizeLookup)
            }
        }
        // The helper is attached to the same view. onDetachedFromRecyclerView detaches it with
        // null.
        mTouchHelper.attachToRecyclerView(recyclerView)
        // The view is held weakly. onItemMoved, openEditMode and closeEditMode check this
        // reference and do nothing once it is cleared.
        mRecyclerViewReference = WeakReference(recyclerView)
        // The animator is read once here. If the view's itemAnimator is replaced later, the click
        // guard and new holders still use this old one.
        mRecyclerViewItemAnimator = recyclerView.itemAnimator
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // The lookup is cleared only if it is still this adapter's lookup, so a lookup set by
            // other code is left in place.
            if (layoutManager.spanSizeLookup == mSpanSizeLookup) {
                // spanCount falls back to 1 until the next attach.
                mSpanSizeLookup.spanCount = 1
                layoutManager.spanSizeLookup = null
            }
        }
        mTouchHelper.attachToRecyclerView(null)
        mRecyclerViewReference = null
        mRecyclerViewItemAnimator = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Only the favorites title holder gets the adapter itself.
            _typeCollectTitle -> FavoritesCategoryHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_compere_bgs_edit_favorites_title, parent, false), this)
            _typeNormalTitle -> NormalCategoryHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_compere_bgs_edit_normal_title, parent, false))
            // Favorites and normal entries inflate the same layout. They differ in holder class
            // and in whether the touch helper is passed.
            _typeCollectItem -> FavoritesItemHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_compere_bgs_edit, parent, false),
                    mRecyclerViewItemAnimator, bgCorner, mTouchHelper, bgsClickListener, othersClickListener)
            else -> NormalItemHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_room_compere_bgs_edit, parent, false), mRecyclerViewItemAnimator, bgCorner, bgsClickListener, othersClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // If getItem returns null (out of range or no list), no branch matches.
        getItem(position).apply {
            when {
                this is CompereBGSCategoryEntity -> when {
                    this.isFavoritesCategory ->return _typeCollectTitle
                    else -> return _typeNormalTitle
                }
                // Rows are typed by the delegate's section flag, not by the entity. The same
                // entity therefore appears as a Collect item in favorites and as a Normal item in
                // its own category.
                this is CompereBGSDelegate -> when {
                    this.isFavoritesCategory -> return _typeCollectItem
                    else -> return _typeNormalItem
                }
            }
        }
        // Null or unrecognized items fall back to the normal item type.
        return _typeNormalItem
    }

    /**
     * With no list, the count is 0.
     */
    override fun getItemCount(): Int = mCategoryTitlesAndEffectList?.let { it.size } ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        getItem(position).apply {
            when (position) {
                // The holder at position 0 is kept out of the recycle pool. The flag is set back
                // to true for other positions because the same holder can later bind another
                // position.
                0 -> holder.setIsRecyclable(false)
                else -> holder.setIsRecyclable(true)
            }

            // Pairs of holder and item that do not match are skipped, and nothing is bound.
            when (holder) {
                is AbsItemHolder -> when {
                    this is CompereBGSDelegate -> holder.bind(position, this)
                }
                is AbsCategoryHolder -> when {
                    this is CompereBGSCategoryEntity -> holder.bind(position, this)
                }
            }
        }

    }

    //----------------------------------------------------------------------------------
    ///// 逻辑处理的方法
    //----------------------------------------------------------------------------------

    /**
     * 刷新列表的数据
     * @param bgs               要显示的BGS列表
     * @param effectsIdMap      BGS动画id与BGS列表的Map
     * @param maxFavoriteCount  可收藏的最大数量，用于判断是否达到最大收藏数量
     */
    fun refresh(bgs: List<CompereBGSCategoryEntity>?, effectsIdMap: SparseArray<List<CompereBGSEntity>>?, maxFavoriteCount: Int) {
        // The old size is captured before the list is rebuilt, then handed to notify.
        val previousDataSize = itemCount

        // 刷新数据的时候，一定处于非编辑状态
        isEditMode = false
        // 设置当前的收藏的BGS数量为0，需要根据 bgs 来计算出来
        currentFavoriteCount = 0
        // 设置可以收藏的最大数量
        this.maxFavoriteCount = maxFavoriteCount

        // Example: for categories [Fav with 2 effects, A with 3], the list becomes Fav, d, d, A,
        // d, d, d (7 rows) and currentFavoriteCount becomes 2.
        if (!bgs.isNullOrEmpty()) {
            mCategoryTitlesAndEffectList = ArrayList<Any>().apply {
                bgs.forEach { category ->
                    add(category)
                    if (category.isFavoritesCategory) {
                        currentFavoriteCount += category.effects.size
                    }
                    category.effects.forEach {
                        // Each entry's isEditing is reset here, since refresh always leaves edit
                        // mode.
                        it.isEditing = false
                        // A fresh delegate is made per row, so favorites rows and normal rows for
                        // one entity are distinct list objects.
                        add(CompereBGSDelegate(it, category.isFavoritesCategory))
                    }
                }
            }
            // The id map is kept only when there is data. When there is none, both fields are
            // cleared together.
            mEffectsIdMap = effectsIdMap
        } else {
            mCategoryTitlesAndEffectList = null
            mEffectsIdMap = null
        }

        notify(previousDataSize)
    }

    /**
     * 寻找指定滚动位置可见的第一个之前的那个分类，如果没有找到，就返回null
     * @param firstVisibleItemPosition 可见的第一个的位置
     */
    fun findPreCategoryByFirstVisiblePosition(firstVisibleItemPosition: Int): CompereBGSCategoryEntity? {
        var result: CompereBGSCategoryEntity? = null
        // Positions that are negative or at least the size yield null without scanning.
        mCategoryTitlesAndEffectList?.takeIf {
            firstVisibleItemPosition >= 0 && it.size > firstVisibleItemPosition
        }?.apply {
            // The scan returns the last category title at or before the position. Example: with
            // Fav, d, d, A, d, position 2 gives Fav and position 4 gives A.
            for (i in 0 until size) {
                if (i > firstVisibleItemPosition) {
                    break
                }
                val obj = this[i]
                if (obj is CompereBGSCategoryEntity) {
                    result = obj
                }
            }
        }
        return result
    }

    /**
     * 获取当前位置的item
     */
    fun getItem(position: Int): Any? = mCategoryTitlesAndEffectList?.takeIf {
        position >= 0 && it.size > position
    }?.get(position)

    /**
     * 查找包含在列表中的指定分类的位置
     */
    fun findCategoryPosition(category: CompereBGSCategoryEntity): Int {
        // A missing category, or no list, gives 0, which is the same result as a match on the
        // first row. Matching uses ==, which calls equals.
        var result = 0
        mCategoryTitlesAndEffectList?.let { list ->
            for (i in 0 until list.size) {
                if (list[i] == category) {
                    result = i
                    break
                }
            }
        }
        return result
    }

    /**
     * 指定分类的后一个分类的位置(查找范围到下一个分类出现)，没有找到时返回-1
     * @param category 指定的分类
     */
    fun findNextCategoryPosition(category: CompereBGSCategoryEntity): Int {
        // This returns 0 when there is no list, and -1 when the category is absent or no category
        // title follows it.
        var result = 0
        mCategoryTitlesAndEffectList?.let { list ->
            result = -1
            var isPreCategory = false
            // Example: with Fav, d, d, A, d, Fav gives 3 and A gives -1.
            for (i in 0 until list.size) {
                if (list[i] == category) {
                    isPreCategory = true
                } else if (isPreCategory) {
                    if (list[i] is CompereBGSCategoryEntity) {
                        result = i
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * 打开编辑模式
     */
    fun openEditMode() {
        if (!isEditMode) {
            val list = mCategoryTitlesAndEffectList
            // Without an attached view or with an empty list, the call does nothing and edit mode
            // stays off.
            if (mRecyclerViewReference?.get() != null && !list.isNullOrEmpty()) {
                isEditMode = true
                // Only row 0 is rebound, and the rebind happens before the isEditing flags below
                // are written. No other row is notified.
                notifySpaceItem0Update()
                list.forEach {
                    when (it) {
                        is CompereBGSDelegate -> it.bgs.isEditing = true
                        is CompereBGSCategoryEntity -> it.isEditing = true
                    }
                }
            }
        }
    }

    /**
     * 关闭编辑模式
     */
    fun closeEditMode() {
        if (isEditMode) {
            val list = mCategoryTitlesAndEffectList
            // With the view detached or the list empty, this does nothing, so isEditMode can stay
            // true.
            if (mRecyclerViewReference?.get() != null && !list.isNullOrEmpty()) {
                isEditMode = false
                notifySpaceItem0Update()
                list.forEach {
                    when (it) {
                        is CompereBGSDelegate -> it.bgs.isEditing = false
                        is CompereBGSCategoryEntity -> it.isEditing = false
                    }
                }
            }
        }
    }

    /**
     * 添加BGS到收藏列表中
     */
    fun addBGSToFavorites(bgs: CompereBGSEntity) {
        // The limit is checked before any search. With maxFavoriteCount 0, every add reports full.
        when {
            // 达到最大收藏数量了，不能加了
            currentFavoriteCount >= maxFavoriteCount -> listener.onFavoriteCountFulled()
            else -> {
                // With no list or an empty list, nothing is added and no callback fires.
                mCategoryTitlesAndEffectList?.let {
                    when {
                        it.isEmpty() -> return@let
                        else -> {
                            // 第一个非收藏中的Item的位置
                            var firstNoneFavoriteItemIndex = -1
                            // The scan finds the first row that is neither a favorites title nor a
                            // favorites entry; rows of other types are passed over. Example: with
                            // Fav, d, d, A, the index is 3, so the new row goes at the end of the
                            // favorites run.
                            for (i in 0 until it.size) {
                                when (val tag = it[i]) {
                                    is CompereBGSCategoryEntity -> when {
                                        tag.isFavoritesCategory -> {}
                                        else -> {
                                            firstNoneFavoriteItemIndex = i
                                            break
                                        }
                                    }
                                    is CompereBGSDelegate -> when {
                                        tag.isFavoritesCategory -> {}
                                        else -> {
                                            firstNoneFavoriteItemIndex = i
                                            break
                                        }
                                    }
                                }
                            }
                            when {
                            // 没有找到一个合适的位置，收藏失败
                                firstNoneFavoriteItemIndex == -1 -> return@let
                                else -> {
                                    // 找到合适的位置，添加
                                    it.add(firstNoneFavoriteItemIndex, CompereBGSDelegate(bgs, true))
                                    // The list is changed before the notify call, so the adapter's
                                    // count already includes the new row when the view is told.
                                    notifyItemInserted(firstNoneFavoriteItemIndex)
                                    // 更新数据
                                    bgs.isAddedToFavorites = true
                                    // 回调BGS的数量变化
                                    listener.onFavoriteCountChanged(++currentFavoriteCount, maxFavoriteCount)
                                    // 只更新相同动画的那些
                                    mEffectsIdMap?.get(bgs.effectId)?.apply {
                                        // The clicked entity's flag is set directly, and every
                                        // other entity sharing its effect id is marked as well.
                                        forEach {
                                            when {
                                                it != bgs -> it.isAddedToFavorites = true
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This removes the first favorites row whose entry equals bgs. Rows for the same entity in its
     * normal category stay. If no row matches, the count is not changed and no callback fires.
     */
    fun removeBGSFromFavorites(bgs: CompereBGSEntity) {
        mCategoryTitlesAndEffectList?.apply {
            when {
                isEmpty() -> return@apply
                else -> {
                    var firstRemoveItemIndex = -1
                    this.size.let {
                        for (i in 0 until it) {
                            when (val tag = this[i]) {
                                is CompereBGSDelegate -> when {
                                    tag.isFavoritesCategory -> when {
                                        tag.bgs == bgs -> {
                                            firstRemoveItemIndex = i
                                            break
                                        }
                                        else -> {}
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                    when {
                    // 没有找到，取消收藏失败
                        firstRemoveItemIndex == -1 -> return@apply
                        else -> {
                            // 找到合适的位置，删除
                            removeAt(firstRemoveItemIndex)
                            // The removal is made before the notify call, matching the order used
                            // in addBGSToFavorites.
                            notifyItemRemoved(firstRemoveItemIndex)
                            // 更新数据
                            bgs.isAddedToFavorites = false
                            // 回调BGS的数量变化
                            listener.onFavoriteCountChanged(--currentFavoriteCount, maxFavoriteCount)
                            // 只更新相同动画的那些
                            mEffectsIdMap?.get(bgs.effectId)?.apply {
                                // Entities sharing the effect id lose their flag along with the
                                // clicked entity.
                                forEach {
                                    when {
                                        it != bgs -> it.isAddedToFavorites = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 构建排序好的收藏BGS列表
     */
    fun buildSortedFavoritesBGS(): ArrayList<CompereBGSEntity> {
        // Entries are collected in list order until the first row outside favorites. return@apply
        // ends the apply block, so the list built so far is still returned. Example: Fav, d1, d2,
        // A, d3 gives [d1, d2], which reflects any reordering done by onItemMoved.
        return arrayListOf<CompereBGSEntity>().apply {
            mCategoryTitlesAndEffectList?.let {
                when {
                    it.isEmpty() -> return@let
                    else -> {
                        for (i in it) {
                            when (i) {
                                is CompereBGSDelegate ->
                                    when {
                                        i.isFavoritesCategory -> add(i.bgs)
                                        else -> return@apply
                                    }
                                is CompereBGSCategoryEntity ->
                                    when {
                                        // Favorites title rows are skipped without ending the
                                        // collection.
                                        i.isFavoritesCategory -> {}
                                        else -> return@apply
                                    }
                                else -> return@apply
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun onItemMoved(recyclerView: androidx.recyclerview.widget.RecyclerView, fromHolder: RecyclerView.ViewHolder, toHolder: RecyclerView.ViewHolder): Boolean {
        return when {
            // Moves are accepted only for this adapter's attached view and only between two
            // favorites item holders, so normal rows and titles never move.
            mRecyclerViewReference?.get() == recyclerView && mCategoryTitlesAndEffectList != null && fromHolder is FavoritesItemHolder && toHolder is FavoritesItemHolder -> {
                // Current adapter positions are read at move time, because earlier moves may have
                // shifted these holders.
                val fromPosition = fromHolder.adapterPosition
                val toPosition = toHolder.adapterPosition
                val from = getItem(fromPosition)
                val to = getItem(toPosition)
                if (from is CompereBGSDelegate && to is CompereBGSDelegate && from.isFavoritesCategory && to.isFavoritesCategory) {
                    mCategoryTitlesAndEffectList!!.run {
                        // The item is removed and then inserted at the target position. Example:
                        // Fav, a, b, A moved from 1 to 2 gives Fav, b, a, A.
                        add(toPosition, this@run.removeAt(fromPosition))
                        notifyItemMoved(fromPosition, toPosition)
                        // This returns true only when the list has been changed.
                        true
                    }
                } else false
            }
            else -> false
        }
    }

    private fun notifySpaceItem0Update() {
        // The holder showing position 0 is rebound in place rather than through a notify call.
        // This only happens when that holder is a FavoritesCategoryHolder and item 0 is a
        // category.
        mRecyclerViewReference?.get()?.findViewHolderForAdapterPosition(0)?.apply {
            when {
                this is FavoritesCategoryHolder -> getItem(0)?.let {
                    when {
                        it is CompereBGSCategoryEntity -> bind(0, it)
                    }
                }
            }
        }
    }

    /**
     * Pairs an entity with the section it is shown in. isFavoritesCategory drives the view type,
     * the add-or-remove choice on click, and the move checks.
     */
    class CompereBGSDelegate(internal val bgs: CompereBGSEntity, internal val isFavoritesCategory: Boolean)

    /**
     * Counts are reported after the adapter's own counter has changed. onFavoriteCountFulled fires
     * instead of adding once the count reaches the maximum.
     */
    interface RoomCompereEditBGSAdapterListener {

        // 回调当前收藏的数量
        fun onFavoriteCountChanged(count: Int, maxCount: Int)

        // 回调达到可添加的最大数量
        // 当前收藏数量达到最大值时，再添加会触发
        fun onFavoriteCountFulled()

        // 回调选中BGS的逻辑处理
        fun onBGSClicked(bgs: CompereBGSEntity, sameEffectIdBGSList: List<CompereBGSEntity>?)

    }

}
