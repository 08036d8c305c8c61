/*
 * Feeds a RecyclerView with collection cards, each showing a number drawn from digit bitmaps,
 * followed by one blank 55dp footer row. The list keeps an empty entity as its last element:
 * setData appends it, addData inserts before it, and getItemViewType maps the last position to the
 * footer type. Each card is styled bright or gray by its unlock flag. An adapter-wide switch
 * decides whether the new-item tip may appear. Every mutator reads itemCount before changing state
 * and hands that old count to notify.
 */
package com.pelnoren.chunk.controller.adapter.dress.collect

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.user.dress.DressSuperpositionsEntity
import com.pelnoren.party.R

import org.json.JSONObject

class DressCollectionCollectAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    /**
     * Owned list. setData and addData copy elements into it, so later changes to the caller's list
     * don't reach it. Once setData has run, its last element is the footer placeholder.
     */
    private val mDatas = mutableListOf<DressSuperpositionsEntity>()
    /**
     * Footer height in pixels, converted once when the adapter is built.
     */
    private val dip55 = DipPxConversion.dip2px(55f)

    fun setData(list: ArrayList<DressSuperpositionsEntity>?) {
        if (list != null) {
            // Captured before any mutation so notify receives the size from before the change.
            val itemCount = itemCount
            mDatas.clear()
            mDatas.addAll(list)
            // An empty entity is always appended last so the final position becomes the blank
            // footer; getItemViewType relies on this, so addData inserts before it.
            mDatas.add(DressSuperpositionsEntity(JSONObject()))//空的
            notify(itemCount)
        }
    }

    fun addData(list: ArrayList<DressSuperpositionsEntity>?) {
        if (list != null) {
            val itemCount = itemCount
            if (mDatas.isNotEmpty()) {
                // Inserts before the footer entity so it stays at the last index; e.g. with 3
                // items plus the footer (size 4), new items go in from index 3.
                mDatas.addAll(mDatas.size - 1, list)
            } else {
                // With an empty list (before setData or after clearData) the items are appended as
                // they are, and no footer entity is added.
                mDatas.addAll(list)
            }
            notify(itemCount)
        }
    }

    fun clearData() {
        val itemCount = itemCount
        // Also removes the footer entity, leaving zero items until setData runs again.
        mDatas.clear()
        notify(itemCount)
    }

    /**
     * Adapter-wide gate for the top tip; when false, no card shows it, whatever isNew holds.
     */
    private var isShowNeedNew = true

    fun setShowNeedNew(isShowNeedNew: Boolean) {
        val itemCount = itemCount
        this.isShowNeedNew = isShowNeedNew
        notify(itemCount)
    }

    fun getShowNeedNew(): Boolean {
        return isShowNeedNew
    }

    inner class DressCollectionCollectViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val mItemDressCollectionCollectRoot: ConstraintLayout =
            itemView.findViewById<ConstraintLayout>(R.id.mItemDressCollectionCollectRoot)

        private val mItemDressCollectionCollectTopTip =
            itemView.findViewById<ImageView>(R.id.mItemDressCollectionCollectTopTip)!!
        private val mItemDressCollectionCollectImg =
            itemView.findViewById<ImageView>(R.id.mItemDressCollectionCollectImg)!!
        private val mItemDressCollectionCollectText =
            itemView.findViewById<BaseTextView>(R.id.mItemDressCollectionCollectText)!!
        private val mItemDressCollectionCollectLock =
            itemView.findViewById<ImageView>(R.id.mItemDressCollectionCollectLock)!!

        @SuppressLint("SetTextI18n")
        fun onBindUI(mData: DressSuperpositionsEntity?) {
            // A null entry leaves the recycled views showing whatever they last bound.
            mData ?: return
            val list = ArrayList<String>()
            // Splits superposition into decimal digit strings: 123 gives "1","2","3", 45 gives
            // "4","5" and 7 gives "7". From 1000 up, the first string holds all the leading
            // digits, e.g. 1234 gives "12","3","4".
            if (mData.superposition >= 100) {
                list.add((mData.superposition / 100).toString())
                list.add((mData.superposition % 100 / 10).toString())
                list.add((mData.superposition % 10).toString())
            } else if (mData.superposition in 10..99) {
                list.add((mData.superposition / 10).toString())
                list.add((mData.superposition % 10).toString())
            } else if (mData.superposition < 10) {
                list.add(mData.superposition.toString())
            }
            // The digit strings are turned into bitmaps and combined into one image; that result
            // may be null.
            val bitmap = CommonUtils.drawMultiH(CommonUtils.getBitmaps(itemView.context, list))
            // Clears the image left by an earlier bind, so a null bitmap doesn't leave a stale
            // number showing.
            mItemDressCollectionCollectImg.setImageResource(0)
            if (bitmap != null) {
                mItemDressCollectionCollectImg.setImageDrawable(
                    BitmapDrawable(
                        itemView.context.resources, bitmap
                    )
                )
            }
            mItemDressCollectionCollectText.text = mData.type
            // Only the value 1 counts as unlocked. Any other value takes the gray branch, which
            // sets the lock icon and number image to 0.5 alpha and uses the half-white text color.
            if (mData.isUnlock == 1) {
                mItemDressCollectionCollectRoot.background =
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.shape_dress_collection_collect_bright
                    )
                mItemDressCollectionCollectLock.setImageResource(R.drawable.me_customize_collection_dress_selected)
                mItemDressCollectionCollectLock.alpha = 1f
                mItemDressCollectionCollectText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.yc_white
                    )
                )
                mItemDressCollectionCollectImg.alpha = 1f
            } else {
                mItemDressCollectionCollectRoot.background =
                    ContextCompat.getDrawable(
                        itemView.context,
                        R.drawable.shape_dress_collection_collect_gray
                    )
                mItemDressCollectionCollectLock.setImageResource(R.drawable.me_level_locking)
                mItemDressCollectionCollectLock.alpha = 0.5f
                mItemDressCollectionCollectText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.yc_white_50
                    )
                )
                mItemDressCollectionCollectImg.alpha = 0.5f
                mItemDressCollectionCollectTopTip.visibility = View.GONE
            }

            // Runs after the lock branch and always sets the tip's visibility, so it alone decides
            // the tip, for locked cards too. The tip shows only when the switch is on and isNew is
            // 1.
            if (isShowNeedNew) {
                if (mData.isNew == 1) {
                    mItemDressCollectionCollectTopTip.visibility = View.VISIBLE
                } else {
                    mItemDressCollectionCollectTopTip.visibility = View.GONE
                }
            } else {
                mItemDressCollectionCollectTopTip.visibility = View.GONE
            }
        }
    }

    /**
     * Wraps the bare spacer view; it has no fields and nothing is bound to it.
     */
    inner class DressCollectionCollectViewFooterHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dress_collection_collect_view, parent, false)
            DressCollectionCollectViewHolder(view)
        } else {
            // A plain full-width View that is dip55 high; it only adds blank space below the last
            // card.
            DressCollectionCollectViewFooterHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip55)
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through without binding.
        if (holder is DressCollectionCollectViewHolder) {
            holder.onBindUI(mDatas[position])
        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Decides by position alone, not by the entity's content: with 3 items plus the footer,
     * positions 0 to 2 are TYPE_NORMAL and 3 is TYPE_FOOTER.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == mDatas.size - 1) {//最后一项为空白的底部占位
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }
}
