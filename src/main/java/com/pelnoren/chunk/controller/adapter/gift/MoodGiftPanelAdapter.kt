/*
 * Drives a gift panel list in which a single row, tracked by index in mClickedPosition, is drawn
 * as checked. refreshData swaps the list and moves the check back to row 0. bindData gives the
 * checked row a gradient background, an animated preview or hover icon and a scale pulse, while
 * other rows get the normal icon. A tap on a row background reads the row index stored in its tag,
 * moves the check, tells the listener and rebinds the old and new rows. Only the newest pulse
 * keeps running, because itemGiftPress cancels the AnimatorSet kept from its last call.
 */
package com.pelnoren.chunk.controller.adapter.gift

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.text.TextUtils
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
import com.pelnoren.chunk.app.image.core.assist.FailReason
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.party.R

/**
 * 礼物列表Adapter：心情送礼面板
 */
class MoodGiftPanelAdapter : BaseRecyclerViewAdapter<MoodGiftPanelAdapter.ViewHolder>() {
    internal val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.mood_gift_default_icon) //礼物加载不成功时显示默认图标
            .setDuplicateLoadUriToDisplay(false)
            .build()

    //当前选中位置
    private var mClickedPosition: Int = 0

    private var mItems: List<ImagePresentEntity>? = null
    private var mPreGiftPressAnim: AnimatorSet? = null //礼物按压动画
    private var mListener: OnItemClickListener? = null
    /**
     * While true, the next checked row to be bound plays the long pulse from 0.96 scale, and the
     * flag is then cleared. refreshData sets it again.
     */
    private var isFirstAnim = true //首次动画标识
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_mood, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), position)
    }

    /**
     * Stores the given list reference itself. The item count taken before the swap is passed to
     * notify. The check returns to row 0, and the next checked bind uses the long first pulse.
     */
    fun refreshData(dataList: List<ImagePresentEntity>?) {
        val itemCount = this.itemCount
        mClickedPosition = 0
        mItems = dataList
        notify(itemCount)
        isFirstAnim = true
    }

    override fun getItemCount(): Int {
        return if (mItems == null) 0 else mItems!!.size
    }

    /**
     * Returns null for a negative index, a missing list or an index past the end, so bindData and
     * the click handler need no bounds check.
     */
    fun getItem(position: Int): ImagePresentEntity? {
        return if (position < 0 || mItems == null) {
            null
        } else mItems!!.getOrNull(position)
    }


    /**
     * Right after refreshData this is the first gift; it is null when the list is empty.
     */
    fun getCheckedItem(): ImagePresentEntity? {
        return getItem(mClickedPosition)
    }


    /**
     * Declared inner so it can share the adapter's click listener and selection state. The
     * listener is attached once per holder, and the tapped row is found from the tag that bindData
     * puts on viewBg.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val viewBg: View = view.findViewById(R.id.viewBg)
        internal val imgGift: ImageView = view.findViewById(R.id.imgGift)
        private val tvGiftName: IconTextView = view.findViewById(R.id.tvGiftName)
        private val tvGiftPrice: BaseTextView = view.findViewById(R.id.tvGiftPrice)

        init {
            viewBg.setOnClickListener(mClickListener)
        }

        fun bindData(item: ImagePresentEntity?, position: Int) {
            if (item == null) return
            // A gift with neither effect URL is treated as a static image; any other gift loads
            // its preview as an animated image while checked.
            val isImage = TextUtils.isEmpty(item.effectUrl) && TextUtils.isEmpty(item.effectPreviewUrl)

            tvGiftName.setText(LangManager.instance().convertString(item.name), !isImage)
            tvGiftPrice.text = item.price.toString()
            //选中背景
            if (mClickedPosition == position) {
                viewBg.setBackgroundResource(R.drawable.shape_gradient_checked_gift_mood)

                if (!isImage) {
                    ImageLoader.ins().displayGifImage(item.effectPreviewUrl, imgGift, null, object : ImageLoadingListener {
                        override fun onLoadingStarted(imageUri: String?, view: View?) {

                        }

                        // If the preview fails, the normal static icon is shown with mOptions
                        // instead.
                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            ImageLoader.ins().displayImage(item.iconUrlEntity.let { if (it == null) "" else it.normal }, imgGift, mOptions)
                        }

                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {

                        }
                    })

                } else {
                    val iconUrlEntity = item.iconUrlEntity.let { if (it != null) it.hover else "" }
                    ImageLoader.ins().displayImage(iconUrlEntity, imgGift, mOptions)
                }
                //按压动画
                if (isFirstAnim) {
                    itemGiftPress(viewBg)
                    isFirstAnim = false
                } else {
                    itemGiftPress(viewBg, 160, 160, false)
                }
            } else {
                viewBg.background = null
                val iconUrlEntity = item.iconUrlEntity.let { if (it != null) it.normal else "" }
                ImageLoader.ins().displayImage(iconUrlEntity, imgGift, mOptions)
            }
            viewBg.tag = position
        }
    }

    /**
     * 礼物按压动画
     *
     * @param v           View
     * @param firstTime   Long
     * @param secondTime  Long
     * @param isFirst     是否为第一次执行动画，如果是则从0.96倍缩放开始执行动画
     */
    fun itemGiftPress(v: View, firstTime: Long = 400, secondTime: Long = 120, isFirst: Boolean = true) {
        if (mPreGiftPressAnim != null) {
            mPreGiftPressAnim!!.cancel()
        }
        if (isFirst) {
            v.scaleX = 0.96f
            v.scaleY = 0.96f
        }
        val preAnimX1 = ObjectAnimator.ofFloat(v, "scaleX", *floatArrayOf(if (isFirst) 0.96f else 1f, 1.04f)).setDuration(firstTime)
        val preAnimY1 = ObjectAnimator.ofFloat(v, "scaleY", *floatArrayOf(if (isFirst) 0.96f else 1f, 1.04f)).setDuration(firstTime)
        val preAnimX2 = ObjectAnimator.ofFloat(v, "scaleX", *floatArrayOf(1.04f, 1f)).setDuration(secondTime)
        val preAnimY2 = ObjectAnimator.ofFloat(v, "scaleY", *floatArrayOf(1.04f, 1f)).setDuration(secondTime)
        val animSet = AnimatorSet()
        animSet.play(preAnimX1).with(preAnimY1).before(preAnimX2).before(preAnimY2)
        animSet.start()
        mPreGiftPressAnim = animSet
    }

    /**
     * Item点击事件
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            when (v.id) {
                R.id.viewBg -> {
                    val tag = v.tag
                    val isInt = tag is Int
                    if (isInt) {
                        val position = tag as Int
                        val item = getItem(position)
                        // Tapping the row that is already checked, or a row with no item, does
                        // nothing. Example: with row 0 checked, tapping row 3 sets
                        // mClickedPosition to 3, passes item 3 to the listener, then rebinds row 0
                        // as normal and row 3 with the short pulse.
                        if (item != null && (!isInt || mClickedPosition != position)) {
                            val oldChecked = mClickedPosition //上一个选中位置
                            mClickedPosition = position //当前选中位置
                            mListener?.onItemClick(item)
                            if (oldChecked >= 0) {
                                notifyItemChanged(oldChecked)
                            }
                            notifyItemChanged(mClickedPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * onItemClick receives the newly checked gift after mClickedPosition is updated and before the
     * rows are rebound.
     */
    interface OnItemClickListener {
        fun onItemClick(presentEntity: ImagePresentEntity)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }
}
