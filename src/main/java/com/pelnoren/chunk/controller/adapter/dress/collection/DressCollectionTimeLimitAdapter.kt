/*
 * Shows dress items as cards. Each card has an icon, a name, new and applied markers, an optional
 * remaining-time label and, for panel or bubble types, an effect marker. setData swaps in the
 * list, dress type, display flags and click listener together. When each holder is created, the
 * dress type decides whether it gets the pendant background and aspect ratios. Each card's root
 * view carries the bound item and its expiry time as view tags. refreshTime updates a holder's
 * time label without a full rebind.
 */
package com.pelnoren.chunk.controller.adapter.dress.collection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract.DressType
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo
import com.pelnoren.party.R

class DressCollectionTimeLimitAdapter : BaseRecyclerViewAdapter<DressCollectionTimeLimitAdapter.BaseViewHolder>() {
    private var onClickListener: OnBaseClickListener? = null
    /**
     * setData stores the caller's list itself rather than a copy. The list is null until setData
     * runs, and while it is null getItemCount returns 0.
     */
    private var timeLimitListData: ArrayList<DressDetailsInfo>? = null
    /**
     * Read in onCreateViewHolder and on every bind; holders created earlier keep the class chosen
     * under the previous type.
     */
    private var dressType = DressType.Pendant
    private var showCreateTime = true  //是否显示时间
    private var isShowLimitTime = true  //是否显示限定时间
    /**
     * Built on the first image load and then shared by every holder.
     */
    private val displayImageOptions: DisplayImageOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.me_customize_collection_placeholder).build()
    }

    fun setData(
        timeLimitList: ArrayList<DressDetailsInfo>,
        dressType: DressType,
        showCreateTime: Boolean,
        onClickListener: OnBaseClickListener,
        isShowLimitTime: Boolean
    ) {
        // The old count is read before any field changes and is passed to notify.
        val itemCount = itemCount
        timeLimitListData = timeLimitList
        this.dressType = dressType
        this.showCreateTime = showCreateTime
        this.isShowLimitTime = isShowLimitTime
        // Holders read the listener only once, in their init, so a later setData with a new
        // listener does not reach holders that already exist.
        this.onClickListener = onClickListener
        notify(itemCount)
    }

    open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val itemDressCollectionLayout: View =
            itemView.findViewById(R.id.itemDressCollectionLayout)
        private val itemDressCollectionNew: ImageView =
            itemView.findViewById(R.id.itemDressCollectionNew)
        private val itemDressCollectionSelect: ImageView =
            itemView.findViewById(R.id.itemDressCollectionSelect)
        private val itemDressCollectionIcon: ImageView =
            itemView.findViewById(R.id.itemDressCollectionIcon)
        private val itemDressCollectionName: BaseTextView =
            itemView.findViewById(R.id.itemDressCollectionName)
        private val itemDressCollectionDate: BaseTextView =
            itemView.findViewById(R.id.itemDressCollectionDate)
        private val itemDressCollectionEffect: View =
            itemView.findViewById(R.id.itemDressCollectionEffect)

        /**
         * Runs before a subclass init, so AvatarPendantViewHolder can replace this background.
         */
        init {
            itemDressCollectionLayout.background = ContextCompat.getDrawable(itemView.context, R.drawable.me_customize_collection_dress_bg2)
            itemView.setOnClickListener(onClickListener)
        }

        /**
         * Protected accessors that let subclasses reach these private views.
         */
        protected fun getItemDressCollectionLayout(): View {
            return itemDressCollectionLayout
        }

        protected fun getItemDressCollectionIcon(): ImageView {
            return itemDressCollectionIcon
        }

        override fun bindData(detailsInfo: DressDetailsInfo?) {
            // On null, e.g. a position past the list end turned into null by getOrNull, the
            // recycled views keep their previous content and tags.
            detailsInfo ?: return
            // tag_0 holds the whole item and tag_1 its expiry time, both on the root view that
            // carries the click listener.
            itemView.setTag(R.id.tag_0, detailsInfo)
            itemView.setTag(R.id.tag_1, detailsInfo.expireTime)
            itemDressCollectionNew.visibility = if (detailsInfo.hasNew()) View.VISIBLE else View.GONE
            itemDressCollectionSelect.visibility = if (detailsInfo.hasApply()) View.VISIBLE else View.GONE
            ImageLoader.ins().displayImage(detailsInfo.image, itemDressCollectionIcon, displayImageOptions)
            itemDressCollectionName.text = detailsInfo.name
            // The date shows only when both flags are true, and only then does the holder store
            // itself under tag_2.
            if (showCreateTime && isShowLimitTime) {
                itemDressCollectionDate.visibility = View.VISIBLE
                itemDressCollectionDate.text = TimeFormat.getHoursDaysOrHourAndMinutes(itemView.context, detailsInfo.expireTime, false)
                itemView.setTag(R.id.tag_2, this)
            } else {
                itemDressCollectionDate.visibility = View.GONE
                itemDressCollectionDate.text = null
            }

            // The effect marker applies only to the Panel and BUBBLE types; every other type hides
            // it even if the item has an effect.
            if (dressType == DressType.Panel || dressType == DressType.BUBBLE) {
                itemDressCollectionEffect.visibility = if (detailsInfo.hasEffect()) View.VISIBLE else View.GONE
            } else {
                itemDressCollectionEffect.visibility = View.GONE
            }
        }

        /**
         * Rewrites only the date text from the given time; visibility and tags are left as they
         * are.
         */
        fun refreshTime(time: Long) {
            itemDressCollectionDate.text = TimeFormat.getHoursDaysOrHourAndMinutes(itemView.context, time, false)
        }
    }

    inner class AvatarPendantViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            // Replaces the bg2 background set by the parent init.
            getItemDressCollectionLayout().background = ContextCompat.getDrawable(itemView.context, R.drawable.me_customize_collection_dress_bg1)
            val layoutParams = getItemDressCollectionLayout().layoutParams
            // Ratios apply only when the layout params are ConstraintLayout ones; the card becomes
            // 111 wide by 135 high and the icon 111 wide by 93 high.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.dimensionRatio = "111:135"
            }
            val layoutParams2 = getItemDressCollectionIcon().layoutParams
            if (layoutParams2 is ConstraintLayout.LayoutParams) {
                layoutParams2.dimensionRatio = "111:93"
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored: the current dressType picks the holder class, and both branches
        // inflate the same layout.
        return if (dressType == DressType.Pendant) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dress_collection, parent, false)
            AvatarPendantViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dress_collection, parent, false)
            ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: DressCollectionTimeLimitAdapter.BaseViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into a null item, which bindData skips.
        holder.bindData(timeLimitListData?.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return timeLimitListData?.size ?: 0
    }

    /**
     * Base type for the adapter's generic parameter. Its bindData does nothing, so only ViewHolder
     * and its subclass display data.
     */
    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bindData(detailsInfo: DressDetailsInfo?) {}
    }
}
