/*
 * Backs a photo grid with a list of photo entities and a sorted set of selected positions, and
 * keeps each entity's isSelected flag in step with that set through the toggle, range, select-all,
 * removal and drag paths. A check-box click toggles selection only in edit mode and outside a
 * drag, while an image click is passed to the selection listener as a position. Rows are partly
 * rebound through two string payloads: one refreshes the check mark and mask, the other the
 * check-box visibility. dragItems starts a multi-item drag by lifting out every selected row
 * except the touched one, and dragItemsEnd either puts them back at the drop position or, with
 * nothing selected, reports the ids around it. After a selection change, the listener hears the
 * count and whether it equals the item count.
 */
package com.pelnoren.chunk.controller.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.album.drag.DragDataCallback
import com.pelnoren.chunk.controller.album.info.OnlineAlbumPhotoEntity
import com.pelnoren.party.R
import java.util.TreeSet

class OnlineAlbumAdapterV2 : BaseRecyclerViewAdapter<OnlineAlbumAdapterV2.ViewHolder>(), DragDataCallback {

    /**
     * True from dragItems until dragItemsEnd; while set, check boxes are hidden, selection toggles
     * are ignored and image clicks are not forwarded.
     */
    private var isDrag = false
    /**
     * Changed only by setEdit; check boxes show when this is true and isDrag is false.
     */
    private var isEdit = false

    private var mOnItemSelectionListener: OnItemSelectionListener? = null
    private var mOnDragListener: OnDragListener? = null

    /**
     * Matched by equality in the payload overload of onBindViewHolder; any other payload value is
     * ignored there.
     */
    private val _refreshCheckStatePayload = "refreshCheck"
    private val _refreshCheckBoxVisibilityPayload = "checkboxVisibility"

    /**
     * Single backing list; photos and getItems return this same instance as a read-only List, so
     * callers see later changes.
     */
    private val mPhotos = arrayListOf<OnlineAlbumPhotoEntity>()

    val photos: List<OnlineAlbumPhotoEntity>
        get() = mPhotos

    /**
     * The old count is read before clearing so notify gets the previous size; because selection is
     * emptied, the listener is told zero are selected.
     */
    fun setData(photos: List<OnlineAlbumPhotoEntity>) {
        val size = itemCount
        mPhotos.clear()
        mPhotos.addAll(photos)
        selection.clear()
        notify(size)
        calculateSelectedCount()
    }

    /**
     * Drops rows whose entities are missing from the given list, matched by entity equality; a
     * list of the same length returns at once, even if its contents differ.
     */
    fun refreshDataFormPreview(photo: List<OnlineAlbumPhotoEntity>) {
        if (mPhotos.size == photo.size) return
        val subtract = mPhotos.toSet().subtract(photo.toSet())
        if (subtract.isEmpty()) return
        var itemPos: Int
        subtract.forEach {
            itemPos = mPhotos.indexOf(it)
            if (itemPos != -1) {
                // selection holds adapter positions, not items, so the higher indices are shifted
                // down by one after each removal to stay in step with the isSelected flags.
                selection.remove(itemPos)
                // tailSet is a live view, so it is copied before the set is changed. Example:
                // selection {1,3}; removing index 1 leaves {3}, which shifts to {2}, D's new index
                // once B is gone from [A,B,C,D].
                val higher = selection.tailSet(itemPos).toList()
                selection.removeAll(higher.toSet())
                higher.forEach { p -> selection.add(p - 1) }
                mPhotos.remove(it)
                mOnItemSelectionListener?.onItemDelete(it)
                // itemPos was taken before the removal, so RecyclerView gets the row's old
                // position.
                notifyItemRemoved(itemPos)
            }
        }
        calculateSelectedCount()
    }

    /**
     * 多选子项
     */
    val selection = TreeSet<Int>()

    /**
     * Both clickable views carry this holder as their tag, so the one shared clickListener can
     * find the row that was clicked.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        private val cbCheck: CheckBox = itemView.findViewById(R.id.cbCheck)
        private val ivImage1: ImageView = itemView.findViewById(R.id.ivImage1)
        private val ivImage2: ImageView = itemView.findViewById(R.id.ivImage2)
        private val tvCount: TextView = itemView.findViewById(R.id.tvCount)
        private val vMask: View = itemView.findViewById(R.id.vMask)

        init {
            cbCheck.setOnClickListener(clickListener)
            ivImage.setOnClickListener(clickListener)
            ivImage.tag = this
            cbCheck.tag = this
        }

        // A null item leaves the recycled views as they were. The extra images and the counter are
        // hidden on each bind because setImages or showDragStyle may have shown them on a reused
        // holder.
        fun bind(item: OnlineAlbumPhotoEntity?) {
            item?.apply {
                // 刷新选中状态
                refreshCheckState()
                ivImage1.visibility = View.GONE
                ivImage2.visibility = View.GONE
                tvCount.visibility = View.GONE
                // Grid thumbnails use options; only setImages uses circleOptions.
                ImageLoader.ins().displayImage(url, ivImage, this@OnlineAlbumAdapterV2.options)
                cbCheck.isChecked = isSelected
                vMask.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
        }

        // Called on full binds and for the visibility payload, so edit and drag changes reach
        // every visible row.
        fun refreshCheckState() {
            val visibility = if (isEdit && !isDrag) View.VISIBLE else View.GONE
            cbCheck.visibility = visibility
        }

        fun refreshCheck(isSelected: Boolean) {
            vMask.visibility = if (isSelected) View.VISIBLE else View.GONE
            cbCheck.isChecked = isSelected
        }

        // The counter appears only for a positive count. hideDragStyle resets z and outline but
        // not the check box, which needs refreshCheckState or a rebind.
        fun showDragStyle(count: Int) {
            if (count > 0) {
                tvCount.text = count.toString()
                tvCount.visibility = View.VISIBLE
            }
            cbCheck.visibility = View.GONE
            ivImage.translationZ = 20.0f
            ivImage.elevation = 20.0f
            vMask.translationZ = 20.0f
            vMask.elevation = 20.0f
            ViewHelper.setViewOutline(ivImage, DipPxConversion.dip2px(12.5f), 0)
            ViewHelper.setViewOutline(vMask, DipPxConversion.dip2px(12.5f), 0)
        }

        fun hideDragStyle() {
            tvCount.visibility = View.GONE
            ivImage.translationZ = 0f
            ivImage.elevation = 0f
            vMask.translationZ = 0f
            vMask.elevation = 0f
            ViewHelper.setViewOutline(ivImage, 0, 0)
            ViewHelper.setViewOutline(vMask, 0, 0)
        }

        // A null url hides its view. url2 and url3 also make their views visible again, while url1
        // only loads into ivImage and leaves its visibility as it was.
        fun setImages(url1: String?, url2: String?, url3: String?) {
            url1?.apply {
                ImageLoader.ins().displayImage(url1, ivImage, circleOptions)
            } ?: run {
                ivImage.visibility = View.GONE
            }
            url2?.apply {
                ivImage1.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(url2, ivImage1, circleOptions)
            }
                ?: run {
                    ivImage1.visibility = View.GONE
                }
            url3?.apply {
                ivImage2.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(url3, ivImage2, circleOptions)
            }
                ?: run {
                    ivImage2.visibility = View.GONE
                }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layout_online_album, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Each payload is applied in order; an empty list goes to the superclass overload.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            payloads.forEach { payload ->
                when (payload) {
                    // 刷新选中状态
                    _refreshCheckStatePayload -> {
                        // A position with no item counts as unselected.
                        holder.refreshCheck(getItem(position)?.isSelected == true)
                    }
                    // 刷新复选框可见性
                    _refreshCheckBoxVisibilityPayload -> {
                        holder.refreshCheckState()
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return mPhotos.size
    }

    /**
     * 点击事件
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.apply {
                if (v.id == R.id.cbCheck) {
                    val holder = v.tag as? ViewHolder ?: return
                    // bindingAdapterPosition is NO_POSITION while a row is being removed or
                    // rebound, so such clicks are dropped.
                    if (isEdit && !isDrag && holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        // 编辑模式下，切换条目的选中状态
                        toggleSelection(holder.bindingAdapterPosition)
                    }
                } else if (v.id == R.id.ivImage) {
                    val holder = v.tag as? ViewHolder ?: return
                    // This branch has no NO_POSITION check, so onItemClick may receive -1.
                    if (!isDrag) {
                        mOnItemSelectionListener?.onItemClick(holder.bindingAdapterPosition)
                    }
                }
            }
        }
    }

    /**
     * 取得所有数据
     */
    fun getItems(): List<OnlineAlbumPhotoEntity> {
        return mPhotos
    }

    /**
     * Out-of-range positions, negative ones included, give null instead of throwing.
     */
    fun getItem(position: Int): OnlineAlbumPhotoEntity? {
        return mPhotos.getOrNull(position)
    }

    /**
     * 拖拽过后的数据移动
     *
     * @param fromPosition 上一个点坐标
     * @param toPosition 当前拖拽的坐标
     */
    override fun dataMove(fromPosition: Int, toPosition: Int) {
        // Equal or out-of-range positions do nothing. Example: [A,B,C,D] moving 0 to 2 gives
        // [B,C,A,D]; selection indices are not shifted here.
        if (fromPosition == toPosition || fromPosition !in 0..<mPhotos.size || toPosition !in 0..<mPhotos.size) return
        val removeAt = mPhotos.removeAt(fromPosition)
        mPhotos.add(toPosition, removeAt)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 切换点击条目的选中状态
     *
     * @param pos 选中的条目下标
     */
    fun toggleSelection(pos: Int) {
        // pos must be a valid index. The set, the flag and the payload refresh change together so
        // the check box matches the data.
        val isSelected = mPhotos[pos].isSelected
        if (isSelected) selection.remove(pos) else selection.add(pos)
        mPhotos[pos].isSelected = !isSelected
        notifyItemChanged(pos, _refreshCheckStatePayload)
        calculateSelectedCount()
    }

    // 记录被拖动的数据
    private val mDragItems = mutableListOf<OnlineAlbumPhotoEntity>()

    // 开始拖动时拖拽起始点
    fun dragItems(position: Int) {
        // isDrag is raised first so rebinds during the drag hide check boxes. The selection set is
        // cleared but the entities keep their isSelected flags.
        isDrag = true
        selection.clear()
        mDragItems.clear()
        // 记录被拖动的数据
        mPhotos.forEach {
            if (it.isSelected) {
                mDragItems.add(it)
            }
        }
        // Works on a reversed snapshot, so removing later rows doesn't shift the stored indices of
        // earlier ones. Example: selected 1, 3 and 5 with position 3 removes 5, then 1, keeping
        // row 3.
        mPhotos.toList().withIndex().reversed().forEach {
            // 拖动后，当前节点下所有选中的 item 都处于被删除状态，但去掉拖拽起始点，即起始点不进行操作
            if (it.value.isSelected) {
                if (position != it.index) {
                    mPhotos.remove(it.value)
                    notifyItemRemoved(it.index)
                }
            }
        }
    }

    // 拖拽结束之后数据操作
    fun dragItemsEnd(position: Int) {
        // Called with the drop position.
        isDrag = false
        if (mDragItems.isEmpty()) {
            // 没有选中的数据
            mOnDragListener?.apply {
                val list = mPhotos
                // Example: dropping at 0 looks up index -1, which is null, so previousId is empty.
                val id = list.getOrNull(position)?.photoId ?: "" // 节点无数据，请求排序id为 ""
                val previousId =
                    list.getOrNull((position - 1))?.photoId ?: "" // 节点前无数据，请求排序的 previousId 为 ""
                // Only runs when a drag listener is set and no rows were selected.
                onDragEnd(id, previousId)
            }
        } else {
            // 有选中的数据
            if (mDragItems.size == 1) {
                // 单个
                // 被拖拽的 item 不被删除
                selection.add(position)
                // With one selected item, nothing is reinserted here; only its position is
                // recorded.
                mDragItems.clear()
            } else {
                // 多个
                // 被拖拽的 item 删除
                mPhotos.removeAt(position)
                // If the touched row was selected it is also in mDragItems, so it is removed here
                // to avoid inserting it twice.
                notifyItemRemoved(position)
                // Marks the block that will be inserted. Example: position 4 with three items
                // gives {4,5,6}.
                mDragItems.withIndex().forEach { // 添加新的被选中的刷新
                    selection.add(position + it.index)
                }
                mPhotos.addAll(position, mDragItems)
                notifyItemRangeInserted(position, mDragItems.size)
                mDragItems.clear()
                calculateSelectedCount()
            }
        }
    }

    /**
     * 刷新可视条目的复选框显示状态
     */
    fun refreshCheckboxVisibility() {
        // Only the check-box visibility is rebound; images and check marks stay as they are.
        notifyItemRangeChanged(0, itemCount, _refreshCheckBoxVisibilityPayload)
    }

    /**
     * 计算选中的条目数
     */
    val countSelected: Int
        get() = selection.size

    /**
     * 选择的范围内的条目进行切换选中状态
     *
     * @param start    起始坐标选中
     * @param end      结束坐标选中
     * @param selected true选中,false不选中
     */
    fun selectRange(start: Int, end: Int, selected: Boolean) {
        // start and end are both inclusive and both must be valid indices; start must not exceed
        // end.
        if (start == end) {
            // 单个条目的切换
            if (selected) {
                selection.add(start)
            } else {
                selection.remove(start)
            }
            mPhotos[start].isSelected = selected
            notifyItemChanged(start, _refreshCheckStatePayload)
        } else {
            // 多个条目的切换
            for (i in start..end) {
                if (selected) {
                    selection.add(i)
                } else {
                    selection.remove(i)
                }
                mPhotos[i].isSelected = selected
            }
            // Example: start 2, end 5 refreshes four rows starting at 2.
            notifyItemRangeChanged(start, end - start + 1, _refreshCheckStatePayload)
        }
        calculateSelectedCount()
    }

    /**
     * 取消全选
     */
    fun unSelectAll() {
        selection.clear()
        mPhotos.forEach {
            it.isSelected = false
        }
        notifyItemRangeChanged(0, itemCount, _refreshCheckStatePayload)
        calculateSelectedCount()
    }

    /**
     * 全选
     */
    fun selectAll() {
        // Adds every position 0 to itemCount-1, so the set and the flags agree for the whole list.
        for (i in 0..<itemCount) {
            selection.add(i)
        }
        mPhotos.forEach {
            it.isSelected = true
        }
        notifyItemRangeChanged(0, itemCount, _refreshCheckStatePayload)
        calculateSelectedCount()
    }

    /**
     * 计算选中的数量，并通知是否全选
     */
    private fun calculateSelectedCount() {
        // An empty list with nothing selected counts as select-all, since 0 equals 0.
        mOnItemSelectionListener?.apply {
            isSelectAll(
                countSelected == itemCount,
                countSelected
            )
        }
    }

    fun getSelectedPhotoIds(): Array<String> {
        // The filter drops null and blank ids, so the !! in map cannot fail.
        return mPhotos.filter { it.isSelected && !it.photoId.isNullOrBlank() }
            .map { it.photoId!! }
            .toTypedArray()
    }

    fun delPhotos(ids: Array<String>) {
        val size = itemCount
        selection.clear()
        // When there are as many ids as rows, every row is cleared without checking the ids.
        if (ids.size == itemCount) {
            mPhotos.clear()
            notify(size)
        } else {
            // Each id removes the first row with that photoId, and unknown ids are skipped.
            // Indices are looked up after the earlier removals, so each notifyItemRemoved gets a
            // current position.
            ids.forEach { id ->
                val idx = mPhotos.indexOfFirst { it.photoId == id }
                if (idx != -1) {
                    mPhotos.removeAt(idx)
                    notifyItemRemoved(idx)
                }
            }
        }
        calculateSelectedCount()
    }

    /**
     * 是否编辑状态
     *
     * @param edit true进入编辑模式，false退出编辑模式
     */
    fun setEdit(edit: Boolean) {
        // Clears both the set and the flags. The notify has no payload, so every row is fully
        // rebound with the new check-box visibility.
        isEdit = edit
        selection.clear()
        getItems().forEach { it.isSelected = false }
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * 设置事件监听
     */
    fun setOnItemSelectListener(onItemSelectionListener: OnItemSelectionListener?) {
        mOnItemSelectionListener = onItemSelectionListener
    }

    fun setOnDragListener(onDragListener: OnDragListener?) {
        mOnDragListener = onDragListener
    }

    interface OnItemSelectionListener {
        fun isSelectAll(isSelectAll: Boolean, count: Int)
        fun onItemClick(position: Int)
        fun onItemDelete(entity: OnlineAlbumPhotoEntity)
    }

    /**
     * A fun interface, so a lambda can be passed to setOnDragListener.
     */
    fun interface OnDragListener {
        fun onDragEnd(id: String, previousId: String)
    }

    val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .setDuplicateLoadUriToDisplay(false)
        .build()

    /**
     * Rounds with a 12.5 dip radius converted to pixels; used only by setImages.
     */
    val circleOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(12.5f)))
        .build()
}
