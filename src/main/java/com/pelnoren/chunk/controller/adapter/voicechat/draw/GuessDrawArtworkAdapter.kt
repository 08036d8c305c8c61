/*
 * Lists drawing artworks with paging, an edit mode with per-item checkboxes, and like counts. Each
 * ViewHolder tags its checkbox and image with itself, so the shared clickListener can look up the
 * bound item through bindingAdapterPosition. Selection lives in each entity's isSelect flag.
 * Whenever a row is rebound with the "changeEdit" payload, selectIdList is rebuilt from those
 * flags, and setData or appendData use it to reselect items with the same ids after a reload. The
 * host learns of taps and of the selected count through OnArtworkClickListener.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.draw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.guess.artwork.ArtworkEntity
import com.pelnoren.party.R

class GuessDrawArtworkAdapter: LoadMoreAdapter<GuessDrawArtworkAdapter.ViewHolder>() {

    /**
     * When true, rows show a checkbox; both full binds and payload binds read it.
     */
    private var isEdit = false
    private val arrays = mutableListOf<ArtworkEntity>()
    private var listener: OnArtworkClickListener? = null
    /**
     * Snapshot of selected ids, rewritten in the payload bind; it outlives setData so that
     * selections can be restored.
     */
    private var selectIdList = mutableListOf<Int>()
    private val frameOption: DisplayImageOptions =
        LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build()
    /**
     * Artwork images use the default_load drawable and corners rounded by 5dp converted to pixels.
     */
    private val option: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.default_load).displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(5f))).setDuplicateLoadUriToDisplay(false).build()

    /**
     * Reads the old count before clearing so that notify receives it; selection is reapplied
     * before notifying, so rebinds already see the restored flags.
     */
    fun setData(list: List<ArtworkEntity>){
        val itemCount = itemCount
        arrays.clear()
        arrays.addAll(list)
        matchDataRestoreSelect()
        notify(itemCount)
    }

    /**
     * Inserts after the previous last index; a null or empty list notifies a range of 0 items.
     */
    fun appendData(list: List<ArtworkEntity>?){
        val size = arrays.size
        if (!list.isNullOrEmpty()) arrays.addAll(list)
        matchDataRestoreSelect()
        notifyItemRangeInserted(size, list?.size ?: 0)
    }

    /**
     * For each saved id, finds the first artwork with that id and marks it selected. For example,
     * saved ids [7] and a new page holding id 7 at index 3 make arrays[3] selected. Ids that are
     * not present are skipped, and no flag is ever cleared here.
     */
    private fun matchDataRestoreSelect(){
        if (selectIdList.isNotEmpty()) {// 恢复刷新后的数据选择状态
            selectIdList.forEach {
                val restorePosition = arrays.indexOfFirst { i -> it == i.id }
                if (restorePosition != -1){
                    arrays[restorePosition].isSelect = true
                }
            }
        }
    }

    /**
     * Removes each id's first match and notifies its index at once, so later ids are searched in
     * the already shrunk list and get correct indices; missing ids are ignored.
     */
    fun deleteData(ids: Array<Int>){
        ids.forEach { id ->
            val index = arrays.indexOfFirst { it.id == id }
            if (index != -1){
                arrays.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Entering or leaving edit mode clears every selection; the payload makes rows update only
     * their checkbox, and that bind also rebuilds selectIdList as empty.
     */
    fun changeEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        arrays.forEach {
            it.isSelect = false
        }
        notifyItemRangeChanged(0, arrays.size, "changeEdit")
    }

    /**
     * Sets every flag to checked, then reports the new count: with 12 artworks this gives (12,
     * true), or (0, false) when unchecking.
     */
    fun selectAll(checked: Boolean){
        arrays.forEach {
            it.isSelect = checked
        }
        notifyItemRangeChanged(0, arrays.size, "changeEdit")
        listener?.onArtworkSelect(getSelectCount(), checked)
    }

    /**
     * Swaps in the passed entity, matched by id, so the like count and other fields come from the
     * new object; unknown ids are ignored.
     */
    fun updateLike(entity: ArtworkEntity){
        val position = arrays.indexOfFirst { it.id == entity.id }
        if (position != -1){
            arrays[position] = entity
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_artwork, parent, false))

    override fun getItemCount(): Int = arrays.size

    /**
     * Returns null for out-of-range positions, including the -1 that bindingAdapterPosition gives
     * for a holder that is not bound.
     */
    private fun getItem(position: Int): ArtworkEntity? = if (position in 0 until itemCount) arrays[position] else null

    private fun getSelectCount() = arrays.filter { artwork -> artwork.isSelect == true }.size
    /**
     * Ids of the selected artworks, with null ids mapped to -1.
     */
    private fun getSelectIdList() = arrays.filter { artwork -> artwork.isSelect == true }.map { entity -> entity.id ?: -1 }
    /**
     * Returns the snapshot from the last payload bind, not a fresh scan of arrays.
     */
    fun getSelectedIds() = selectIdList.toTypedArray()

    /**
     * Requires a non-empty list, since last() throws on an empty one; a null exhibitId gives 0.
     */
    fun getLastItemExhibitId(): Int = arrays.last().exhibitId ?: 0

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val ivArtwork: ImageView = view.findViewById(R.id.ivArtwork)
        private val ivPhotoFrame: ImageView = view.findViewById(R.id.ivPhotoFrame)
        private val ivCheckbox: ImageView = view.findViewById(R.id.ivCheckbox)
        private val tvLikeCount: BaseTextView = view.findViewById(R.id.tvLikeCount)
        private val ivLike: ImageView = view.findViewById(R.id.ivLike)
        private val tvArtworkName: BaseTextView = view.findViewById(R.id.tvArtworkName)
        private val vArtworkMask: View = view.findViewById(R.id.vArtworkMask)

        init {
            ivCheckbox.setOnClickListener(clickListener)
            ivArtwork.setOnClickListener(clickListener)
        }

        /**
         * Likes above 0 show the heart, the count and the mask together, while 0 or less hides all
         * three. The holder itself is stored as the tag so that clicks can read its current
         * position.
         */
        fun bindData(item: ArtworkEntity?){
            item?.let {
                ImageLoader.ins().displayImage(it.url, ivArtwork, option)
                ImageLoader.ins().displayImage(it.frame, ivPhotoFrame, frameOption)
                tvArtworkName.text = it.word
                if (it.like > 0) {
                    ivLike.visibility = View.VISIBLE
                    tvLikeCount.visibility = View.VISIBLE
                    vArtworkMask.visibility = View.VISIBLE
                    tvLikeCount.text = tvLikeCount.context.getString(R.string.guess_draw_liked_count, NumberUtil.formatNumber(tvLikeCount.context, it.like))
                }else{
                    ivLike.visibility = View.GONE
                    tvLikeCount.visibility = View.GONE
                    vArtworkMask.visibility = View.GONE
                }

                ivCheckbox.tag = this
                ivArtwork.tag = this
                changeEdit(isEdit, it.isSelect)
            }
        }

        /**
         * Only the checkbox changes here, which is all a "changeEdit" payload bind needs.
         */
        fun changeEdit(isEdit: Boolean, isSelect: Boolean){
            if (isEdit) {
                ivCheckbox.visibility = View.VISIBLE
                if (isSelect) {
                    ivCheckbox.setImageResource(R.drawable.drawguess_exhibition_icn_selected)
                } else {
                    ivCheckbox.setImageResource(R.drawable.drawguess_exhibition_icn_choose)
                }
            } else {
                ivCheckbox.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    /**
     * A "changeEdit" payload updates only the checkbox and, for each such row, rebuilds
     * selectIdList from all isSelect flags; any other payload, or none, falls back to a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            payloads.contains("changeEdit") -> {
                getSelectIdList().let {
                    selectIdList.clear()
                    selectIdList.addAll(it)
                }
                holder.changeEdit(isEdit, getItem(position)?.isSelect ?: false)
            }
            else -> onBindViewHolder(holder, position)
        }
    }

    /**
     * Shared by every holder. The holder comes from the view tag and the item from its current
     * position, so a row moved since binding still maps to the right item, and a removed row maps
     * to none.
     */
    private val  clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                R.id.ivArtwork ->{
                    (v.tag as? ViewHolder)?.run {
                        val position = bindingAdapterPosition
                        val item = getItem(position) ?: return
                        listener?.onArtworkClick(item)
                    }
                }
                R.id.ivCheckbox -> {
                    (v.tag as? ViewHolder)?.run {
                        val position = bindingAdapterPosition
                        // Flipping the flag and then notifying with the payload refreshes just
                        // this checkbox. isAll is true only when every artwork is selected, e.g. 5
                        // of 5.
                        getItem(position)?.apply {
                            isSelect = !isSelect
                        } ?: return
                        notifyItemChanged(position, "changeEdit")
                        listener?.onArtworkSelect(getSelectCount(), arrays.size == getSelectCount())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * onArtworkSelect receives the selected count and whether every item is selected.
     */
    interface OnArtworkClickListener{
        fun onArtworkClick(entity: ArtworkEntity)
        fun onArtworkSelect(count: Int, isAll: Boolean)
    }

    fun setOnArtworkClickListener(listener: OnArtworkClickListener){
        this.listener = listener
    }
}
