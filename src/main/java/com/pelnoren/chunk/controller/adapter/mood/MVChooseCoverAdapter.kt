/*
 * Drives a cover-picker list whose first row is a head cover slot and whose later rows are
 * candidate cover paths drawn under a sticker layer. All rows come from one list, mData. Once
 * setNewInstance has run, index 0 holds the head path (empty when unset) and index 1 onward holds
 * the body paths, and getItemViewType gives the head layout to position 0 only. The caller fills
 * the list with setNewInstance, may append with addData, and moves the highlight with setChoose.
 * Row taps are not handled here; they are passed with the adapter to the OnItemClickListener,
 * which decides what to call next.
 */
package com.pelnoren.chunk.controller.adapter.mood

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.party.R

class MVChooseCoverAdapter(private val mOnItemClickListener: OnItemClickListener) : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private val HEAD: Int = 0
    private val BODY: Int = 1
    /**
     * Read only when a body holder is created, so holders made before a later setNewInstance keep
     * the old path.
     */
    private var mCoverStickerLayerPath: String = ""
    /**
     * A value of -1 means no body row is highlighted; setHeadImage and deleteHeadImage reset it to
     * -1.
     */
    var choosePosition = -1
        private set
    private var lastChoosePosition = -1
    /**
     * Disables memory and disk caching for every image this adapter loads.
     */
    private val options = LoadImageUtils.getBuilder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build()
    private val mData: MutableList<String> by lazy {
        mutableListOf<String>()
    }


    /**
     * Rebuilds the list with an empty head entry at index 0 followed by the given paths. For
     * example, three paths give four rows, and a null list leaves just the head row. The previous
     * count is captured first and handed to notify.
     */
    fun setNewInstance(coverStickerLayerPath: String, list: List<String>?) {
        val oldSize = itemCount
        this.mCoverStickerLayerPath = coverStickerLayerPath
        this.mData.clear()
        this.mData.add("")
        if (list != null) {
            this.mData.addAll(list)
        }
        notify(oldSize)
    }

    /**
     * Appends after the existing rows without touching the head; a null list adds nothing, but
     * notify still runs.
     */
    fun addData(list: List<String>?) {
        val oldSize = itemCount
        list?.let {
            this.mData.addAll(it)
        }
        notify(oldSize)
    }

    /**
     * Refreshes both the previously chosen row and the new one so the highlight moves; for
     * example, going from 2 to 5 rebinds rows 2 and 5.
     */
    fun setChoose(choosePosition: Int) {
        lastChoosePosition = this.choosePosition
        val choose = lastChoosePosition
        this.choosePosition = choosePosition
        notifyItemChanged(choose)
        notifyItemChanged(this.choosePosition)
    }

    /**
     * 删除首图
     */
    fun deleteHeadImage() {
        val oldSize = itemCount
        if (mData.size > 0) {
            // The head is blanked rather than removed, so body paths stay at index 1 onward;
            // nothing happens on an empty list.
            mData[0] = ""
            choosePosition = -1
            notify(oldSize)
        }
    }

    /**
     * 设置首图
     */
    fun setHeadImage(url: String?) {
        url?.let {
            val oldSize = itemCount
            if (mData.size > 0) {
                mData[0] = it
                choosePosition = -1
                notify(oldSize)
            }
        }
    }

    /**
     * head -> 0
     * body -> 1 开始
     */
    fun getFirstUrl(): String? {
        // Index 0 is the head, so the first body path is at index 1; the result is null when only
        // the head row exists.
        if (mData.size > 1) {
            return mData[1]
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == HEAD) {
            val headview = LayoutInflater.from(parent.context).inflate(R.layout.item_mv_choose_head_cover, parent, false)
            MVChooseCoverViewHeaderHolder(headview, options, this, mOnItemClickListener)
        } else {
            val bodyview = LayoutInflater.from(parent.context).inflate(R.layout.item_mv_choose_cover, parent, false)
            MVChooseCoverViewHolder(bodyview, mCoverStickerLayerPath, options, this, mOnItemClickListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MVChooseCoverViewHeaderHolder -> holder.onBindUI(mData[position])
            is MVChooseCoverViewHolder -> holder.onBindUI(mData[position], position, choosePosition)
        }
    }

    override fun getItemCount(): Int = mData.size

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) HEAD else BODY
    }

    class MVChooseCoverViewHolder(view: View, stickerLayerPath: String, private val options: DisplayImageOptions, adapter: MVChooseCoverAdapter, onItemClickListener: OnItemClickListener?) : RecyclerView.ViewHolder(view) {
        private val mIvCover = itemView.findViewById<ImageView>(R.id.iv_cover)
        private val mStickerLayer = itemView.findViewById<ImageView>(R.id.iv_stickerLayer)
        private val mViewChoose = itemView.findViewById<View>(R.id.view_choose)

        private var mPath: String? = null

        init {
            // The sticker layer is drawn once here, not in onBindUI, so rebinding a recycled
            // holder does not change it.
            ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(stickerLayerPath), mStickerLayer, options)
            itemView.setOnClickListener {
                // mPath holds whatever onBindUI last set, so the click reports the path currently
                // shown.
                onItemClickListener?.bodyClick(adapter, mPath, position)
            }
        }

        fun onBindUI(path: String, position: Int, choosePosition: Int) {
            mPath = path
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(path), mIvCover, options)
            } else {
                mIvCover.setImageResource(0)
            }
            // Only the row matching choosePosition shows the highlight frame; all others hide it
            // with GONE.
            if (choosePosition == position) {
                mViewChoose.visibility = View.VISIBLE
                mViewChoose.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_choose_cover_stroke_ff583c_2px)
            } else {
                mViewChoose.visibility = View.GONE
            }
        }
    }

    private class MVChooseCoverViewHeaderHolder(view: View, private val options: DisplayImageOptions, adapter: MVChooseCoverAdapter, onItemClickListener: OnItemClickListener?) : RecyclerView.ViewHolder(view) {

        private val mIvCover: ImageView = itemView.findViewById(R.id.iv_cover)
        private val mViewChoose: View = itemView.findViewById(R.id.view_choose)
        private val mIvOperate: ImageView = itemView.findViewById(R.id.iv_operate)

        private var mPath: String? = null

        init {
            itemView.setOnClickListener {
                onItemClickListener?.headClick(adapter, mPath)
            }
        }

        fun onBindUI(path: String) {
            mPath = path
            // A set head shows its image with the operate icon sized from 15f via dip2px and the
            // delete drawable. An empty head uses 28f and the edit-picture drawable, and each case
            // has its own frame background.
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(path), mIvCover, options)
                mIvOperate.layoutParams.apply {
                    width = DipPxConversion.dip2px(itemView.context, 15f)
                    height = DipPxConversion.dip2px(itemView.context, 15f)
                }
                // Needed for the changed width and height to take effect.
                mIvOperate.requestLayout()
                mIvOperate.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.mood_publish_cover_delete))
                mViewChoose.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_choose_cover_solid_yc_black_50_stroke_1f1f26_1px)
            } else {
                mIvCover.setImageResource(0)
                mIvOperate.layoutParams.apply {
                    width = DipPxConversion.dip2px(itemView.context, 28f)
                    height = DipPxConversion.dip2px(itemView.context, 28f)
                }
                mIvOperate.requestLayout()
                mIvOperate.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.mood_edit_pic))
                mViewChoose.background = ContextCompat.getDrawable(itemView.context, R.drawable.shape_choose_cover_stroke_1f1f26_1px)
            }
        }
    }

    interface OnItemClickListener {
        fun headClick(adapter: MVChooseCoverAdapter, url: String?)

        fun bodyClick(adapter: MVChooseCoverAdapter, url: String?, position: Int)
    }
}
