/*
 * Shows a list of present entities, some of them backpack items, and keeps one selected row whose
 * index, mClickedPosition, lives in the adapter and is reset to 0 by refreshData. Binding the
 * selected row gives it the checked background and a scale pulse. The first such bind after a
 * refresh plays a longer pulse and reports the item to mListener; later binds play a short pulse.
 * A click reads the row position from the tag written at bind time, moves the selection and
 * rebinds both rows. decBackpackItemCount and hasNew read and change the counts and new flags of
 * backpack entries in the shared list.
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
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity
import com.pelnoren.party.R

class ChatRoomGiftPanelAdapter : BaseRecyclerViewAdapter<ChatRoomGiftPanelAdapter.ViewHolder>() {

    /**
     * Shared by every row: images are cached in memory and on disk and decoded as RGB_565, and a
     * failed load shows the placeholder drawable.
     */
    private val mOptions: DisplayImageOptions

    private var mItems: List<ImagePresentEntity>? = null

    var mListener: OnItemClickListener? = null

    //间歇特效放大动画
    private var mPreGiftPressAnim: AnimatorSet? = null

    /**
     * Index of the selected row. It is 0 after refreshData, so the first row starts selected, and
     * -1 once decBackpackItemCount removes the selected row, until a click sets it again.
     */
    var mClickedPosition = 0

    /**
     * True until the selected row is first bound after refreshData. That bind plays the long
     * pulse, reports the item to mListener and clears this flag, so the report happens once per
     * refresh.
     */
    private var isFirstAnim = true

    init {

        val builder = DisplayImageOptions.Builder()
        builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(null)
                .setDuplicateLoadUriToDisplay(false).showImageOnFail(R.drawable.room_gift_userprofile_placeholder_figure).showImageOnLoading(null)
        mOptions = builder.build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_gift_voice_chat, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), position)
    }

    /**
     * Replaces the list and selects the first row. The old count is read before mItems is swapped,
     * so notify gets the size of the list being replaced. isFirstAnim is set again so the next
     * bind of row 0 plays the long pulse and reports that item.
     */
    fun refreshData(dataList: List<ImagePresentEntity>?) {
        val previousSize = itemCount
        mClickedPosition = 0
        mItems = dataList
        notify(previousSize)
        isFirstAnim = true
    }

    override fun getItemCount(): Int {
        return mItems?.size ?: 0
    }

    /**
     * Pulses the view: it grows to 1.04 over firstTime, then shrinks back to 1 over secondTime.
     * With the defaults it starts from 0.96 and takes 400 + 120 = 520 ms. The call with 160, 160,
     * false starts from 1 and takes 320 ms.
     */
    private fun itemGiftPress(v: View, firstTime: Long = 400, secondTime: Long = 120, isFirst: Boolean = true) {
        // Only one pulse runs at a time across all rows, because starting one cancels the set kept
        // from the previous call.
        if (mPreGiftPressAnim != null) {
            mPreGiftPressAnim!!.cancel()
        }
        mPreGiftPressAnim = AnimatorSet()

        val scaleX: ObjectAnimator
        val scaleY: ObjectAnimator
        val scaleXTwo: ObjectAnimator
        val scaleYTwo: ObjectAnimator

        if (isFirst) {
            v.scaleX = 0.96f
            v.scaleY = 0.96f
            scaleX = ObjectAnimator.ofFloat(v, "scaleX", 0.96f, 1.04f)
            scaleY = ObjectAnimator.ofFloat(v, "scaleY", 0.96f, 1.04f)
            scaleX.duration = firstTime
            scaleY.duration = firstTime
            scaleXTwo = ObjectAnimator.ofFloat(v, "scaleX", 1.04f, 1f)
            scaleYTwo = ObjectAnimator.ofFloat(v, "scaleY", 1.04f, 1f)
            scaleXTwo.duration = secondTime
            scaleYTwo.duration = secondTime
        } else {
            scaleX = ObjectAnimator.ofFloat(v, "scaleX", 1f, 1.04f)
            scaleY = ObjectAnimator.ofFloat(v, "scaleY", 1f, 1.04f)
            scaleX.duration = firstTime
            scaleY.duration = firstTime
            scaleXTwo = ObjectAnimator.ofFloat(v, "scaleX", 1.04f, 1f)
            scaleYTwo = ObjectAnimator.ofFloat(v, "scaleY", 1.04f, 1f)
            scaleXTwo.duration = secondTime
            scaleYTwo.duration = secondTime
        }
        // The Builder starts scaleY together with scaleX, and starts both shrink animators after
        // scaleX ends, so the two axes stay in step.
        mPreGiftPressAnim!!.play(scaleX).with(scaleY).before(scaleXTwo).before(scaleYTwo)
        mPreGiftPressAnim!!.start()
    }

    /**
     * Returns null for a negative index, for an index past the end, or when no list has been set,
     * so the click handler can pass a stale position.
     */
    fun getItem(position: Int): ImagePresentEntity? {
        var entity: ImagePresentEntity? = null
        if (position >= 0 && mItems != null) {
            entity = mItems!!.getOrNull(position)
        }
        return entity
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }

    /**
     * Lowers the count of the first backpack entry whose giftId equals itemId by decCount. An
     * entry whose count reaches 0 or less is removed, and then the list must be a MutableList. A
     * missing id leaves the list as it is. Example: removing position 2 while row 4 is selected
     * moves the selection to 3.
     */
    fun decBackpackItemCount(itemId: Int, decCount: Int) {
        if (mItems != null) {
            val length = mItems!!.size
            var position = -1
            var deleted = false
            for (i in 0 until length) {
                val entity = mItems!![i]
                if (entity is BackpackItemImagePresentDelegateEntity) {
                    if (entity.giftId == itemId) {
                        position = i
                        entity.backpackItem.decNum(decCount)
                        // The count is read after decNum, so the removal decision uses the lowered
                        // value.
                        if (entity.backpackItem.num <= 0) {
                            deleted = true
                        }
                        break
                    }
                }
            }

            // position stays -1 when no backpack entry matched, and then nothing is notified.
            if (position != -1) {
                if (deleted) {
                    (mItems as MutableList<ImagePresentEntity>).removeAt(position)
                    // The selection follows its item up; a removed selection is cleared and
                    // reported as none.
                    if (position < mClickedPosition) {
                        mClickedPosition--
                    } else if (position == mClickedPosition) {
                        mClickedPosition = -1
                        mListener?.onItemClick(null)
                    }
                    notifyItemRemoved(position)
                    // The rows that moved up are rebound so their click tags hold their new
                    // positions.
                    notifyItemRangeChanged(position, mItems!!.size - position)
                } else {
                    // The entry stays, so only its row is rebound to show the new count.
                    notifyItemChanged(position)
                }
            }
        } else {
            return
        }
    }

    /**
     * Reports whether any backpack entry is flagged new, but scans only the leading run of
     * backpack entries. For [backpack, gift, new backpack] it returns false.
     */
    fun hasNew():Boolean {
        var hasNew = false
        if (mItems != null) {
            for (mEntity in mItems!!) {
                if (mEntity is BackpackItemImagePresentDelegateEntity) {
                    if (mEntity.backpackItem.isNew) {
                        hasNew = true
                        break
                    }
                } else {
                    // The first entry that is not a backpack entry ends the scan.
                    break
                }
            }
        }
        return hasNew
    }

    /**
     * Receives the selected entity, or null when the selected backpack entry has been removed.
     */
    interface OnItemClickListener {
        fun onItemClick(presentEntity: ImagePresentEntity?)
    }

    /**
     * Holds one row's views. Being inner, it reads and changes the adapter's selection, listener
     * and pulse state directly.
     */
    inner class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {
        private val viewBg: View
        private val imgGift: ImageView
        private val tvGiftName: BaseTextView
        private val tvGiftPrice: BaseTextView
        private val goldIcon: ImageView
        private val itemNew: ImageView

        init {

            viewBg = view.findViewById(R.id.viewBg)

            imgGift = view.findViewById(R.id.giftPanelGiftsAdapter_iv_img)
            tvGiftName = view.findViewById(R.id.giftPanelGiftsAdapter_tv_name)
            tvGiftPrice = view.findViewById(R.id.giftPanelGiftsAdapter_tv_kBean)
            goldIcon = view.findViewById(R.id.goldIcon)
            itemNew = view.findViewById(R.id.itemNew)

            // One listener per holder, set once at creation. It finds its row through the tag that
            // bindData writes, so it still points to the right row after the holder is recycled or
            // rows shift.
            viewBg.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(view: View?) {
                    if (view == null) {
                        return
                    }
                    if (view.id == R.id.viewBg) {
                        // A view that has not been bound yet has no Int tag and is ignored.
                        val tag = view.tag
                        var isInteger = false
                        if (tag is Int) {
                            isInteger = true
                        }
                        if (isInteger) {
                            val position = tag as Int
                            val item = getItem(position)
                            if (item != null) {
                                // Clicking the selected row again clears its new flag and rebinds
                                // it, which replays the short pulse, but it does not call
                                // mListener again.
                                val isClicked = isInteger && mClickedPosition == position
                                if (isClicked) {
                                    if (item is BackpackItemImagePresentDelegateEntity) {
                                        item.backpackItem.isNew = false
                                    }
                                    notifyItemChanged(mClickedPosition)
                                } else {
                                    // pre can be -1 after the selected entry was removed, so only
                                    // a real previous row is rebound to drop its checked
                                    // background.
                                    val pre = mClickedPosition
                                    mClickedPosition = position
                                    if (item is BackpackItemImagePresentDelegateEntity) {
                                        item.backpackItem.isNew = false
                                    }
                                    if (mListener != null) {
                                        mListener!!.onItemClick(item)
                                    }
                                    if (pre >= 0) {
                                        notifyItemChanged(pre)
                                    }
                                    notifyItemChanged(mClickedPosition)
                                }
                            }
                        }
                    }
                }
            })
        }

        /**
         * Fills a row from item and marks it selected when position equals mClickedPosition. A
         * null item leaves the views as they were, apart from the tag.
         */
        fun bindData(item: ImagePresentEntity?, position: Int) {
            // The click handler reads this tag to learn which row was tapped.
            viewBg.tag = position
            if (item is BackpackItemImagePresentDelegateEntity) {
                itemNew.visibility = if (item.backpackItem.isNew) View.VISIBLE else View.GONE
                goldIcon.visibility = View.GONE
                tvGiftName.text = LangManager.instance().convertString(item.name)
                tvGiftPrice.text = tvGiftPrice.context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(tvGiftPrice.context, item.backpackNum))
                // A selected backpack entry of type roomGift shows the hover icon. Every other
                // backpack entry, selected or not, shows the normal icon.
                if (mClickedPosition == position) {
                    viewBg.setBackgroundResource(R.drawable.shape_gradient_checked_gift_voice_chat)
                    if (isFirstAnim) {
                        itemGiftPress(this.itemView)
                        isFirstAnim = false
                        mListener?.onItemClick(item)
                    } else {
                        itemGiftPress(this.itemView, 160, 160, false)
                    }
                    val entity: PresenterIconUrlEntity? = item.iconUrlEntity
                    if (entity != null) {
                        if (item.backpackItem.type == "roomGift") {
                            ImageLoader.ins().displayImage(entity.hover, imgGift, mOptions)
                        } else {
                            ImageLoader.ins().displayImage(entity.normal, imgGift, mOptions)
                        }
                    }
                } else {
                    viewBg.setBackgroundResource(0)
                    val entity: PresenterIconUrlEntity? = item.iconUrlEntity
                    if (entity != null) {
                        ImageLoader.ins().displayImage(entity.normal, imgGift, mOptions)
                    }
                }
            } else if (item != null) {
                goldIcon.visibility = View.VISIBLE
                // True when the entity has neither an effect URL nor an effect preview URL. Then
                // the hover icon is loaded; otherwise the preview is loaded as a GIF through
                // imgAware.
                val imageOrGif =  TextUtils.isEmpty(item.effectUrl) && TextUtils.isEmpty(item.effectPreviewUrl)
                tvGiftName.text = LangManager.instance().convertString(item.name)
                tvGiftPrice.text = item.price.toString()
                if (imageOrGif) {//图片
                    ImageLoader.ins().displayImage(item.iconUrlEntity?.hover?:"", imgGift, mOptions)
                } else {//gif
                    ImageLoader.ins().displayGifImage2(item.effectPreviewUrl, imgAware, mOptions, null, null)
                }
                if (mClickedPosition == position) {
                    viewBg.setBackgroundResource(R.drawable.shape_gradient_checked_gift_voice_chat)
                    if (isFirstAnim) {
                        itemGiftPress(this.itemView)
                        isFirstAnim = false
                        mListener?.onItemClick(item)
                    } else {
                        itemGiftPress(this.itemView, 160, 160, false)
                    }
                } else {
                    // An unselected row then loads the normal icon into the same view after the
                    // load above, so only the selected row keeps the hover image or the GIF
                    // preview.
                    viewBg.setBackgroundResource(0)
                    ImageLoader.ins().displayImage(item.iconUrlEntity?.normal?:"", imgGift, mOptions)
                }
            }
        }

        /**
         * Created on first use and kept for the life of the holder, so every GIF load for this row
         * goes through the same wrapper of imgGift.
         */
        private val imgAware by lazy {
            GifImageViewAware(imgGift)
        }
    }
}
