/*
 * Shows a list of gifts, each with its icon, name and price, and marks one of them as the pre-sent
 * gift with a highlighted background. The list and the pre-sent gift come in through refreshItems,
 * or through refreshPreItem when only the pre-sent gift changes. Both of these turn the gift into
 * an index by matching giftId, and onBindViewHolder compares each row with that index. Rows carry
 * their gift as the view tag, so one shared click listener can hand the tapped gift to the outside
 * listener.
 */
package com.pelnoren.chunk.controller.adapter.groom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.party.R

class GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapter : BaseRecyclerViewAdapter<GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapter.InnerHolder>() {
    private var mItems: List<ImagePresentEntity>? = null
    /**
     * Index in mItems of the gift whose giftId matches the pre-sent gift. It is -1 when there is
     * no pre-sent gift or no match.
     */
    var preSentItemPosition = -1
    fun refreshItems(items: List<ImagePresentEntity>?, preItem: ImagePresentEntity?) {
        // The count is read before mItems is replaced, so notify gets the old size.
        val originCount = itemCount
        mItems = items
        preSentItemPosition = -1
        if (preItem != null) {
            items?.let {
                // The first match wins if giftIds repeat. For example, with giftIds [5, 7, 9] and
                // a preItem of 7, the index becomes 1.
                for ((i, item) in it.withIndex()) {
                    if (item.giftId == preItem.giftId) {
                        preSentItemPosition = i
                        break
                    }
                }
            }
        }
        notify(originCount)
    }

    /**
     * Searches the list already held instead of a new one, and rebinds only the rows whose
     * highlight changed.
     */
    fun refreshPreItem(preItem: ImagePresentEntity?) {
        val oldPosition = preSentItemPosition
        preSentItemPosition = -1
        if (preItem != null) {
            mItems?.let {
                for ((i, item) in it.withIndex()) {
                    if (item.giftId == preItem.giftId) {
                        preSentItemPosition = i
                        break
                    }
                }
            }
        }
        // For example, going from 1 to 3 rebinds rows 1 and 3. A null preItem after row 1 gives
        // -1, so only row 1 is rebound, to clear its highlight.
        if (preSentItemPosition != oldPosition) {
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition)
            }
            if (preSentItemPosition >= 0) {
                notifyItemChanged(preSentItemPosition)
            }
        }
    }


    /**
     * One options object is built once and handed to every holder. It supplies the empty-gift
     * drawable.
     */
    private var mOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.snatch_sing_room_gift_empty)
        .setDuplicateLoadUriToDisplay(false).build()
    /**
     * Every row shares this one instance. It reads the gift that bindData stored as the row's tag,
     * so a row bound with a null gift is ignored.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v != null) {
                val tag = v.tag
                if (tag is ImagePresentEntity) {
                    listener?.onGiftClicked(tag)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_groom_send_gift_all_gifts, parent, false), mClickListener, mOptions)
    }

    override fun getItemCount(): Int {
        return if (mItems != null) {
            mItems!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        val item = getItem(position)
        holder.bindData(item, position, preSentItemPosition == position)
    }

    /**
     * Returns null for any position outside the list, including when there is no list at all.
     * bindData then blanks the row.
     */
    private fun getItem(position: Int): ImagePresentEntity? {
        if (position < 0 || mItems == null || position >= mItems!!.size) {
            return null
        }
        return mItems!![position]
    }

    var listener: GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapterListener? = null

    interface GoldenMelodyGrabRoomSendGiftDialogAllGiftsAdapterListener {
        fun onGiftClicked(gift: ImagePresentEntity)
    }

    class InnerHolder(private val root: View, clickListener: View.OnClickListener, private val options: DisplayImageOptions) :
            RecyclerView.ViewHolder(root) {
        private val goldenMelodyGrabRoomSendGiftDialogAdapter_iv_giftImg: ImageView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialogAdapter_iv_giftImg)
        private val goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftName: TextView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftName)
        private val goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftPrice: TextView = root.findViewById(R.id.goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftPrice)

        init {
            root.setOnClickListener(clickListener)
        }

        internal fun bindData(gift: ImagePresentEntity?, position: Int, isPreSent: Boolean) {
            // The tag is set on every bind because holders are recycled. Without it, a click would
            // report the gift the row showed before.
            root.tag = gift

            if (isPreSent) {
                root.setBackgroundResource(R.drawable.shape_solid_white_8_stroke_none_radius_5dp)
            } else {
                // The background is cleared so that a recycled row that was once highlighted does
                // not keep the highlight.
                root.background = null
            }

            // A null gift only comes from an out-of-range position. In that case the name and
            // price are emptied so that no stale text from an earlier gift stays visible.
            if (gift != null) {
                ImageLoader.ins().displayImage(gift.iconNormalUrl, goldenMelodyGrabRoomSendGiftDialogAdapter_iv_giftImg, options)
                goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftName.text = LangManager.instance().convertString(gift.name)
                goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftPrice.text = NumberUtil.formatNumber(goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftPrice.context, gift.price)
            } else {
                ImageLoader.ins().displayImage("", goldenMelodyGrabRoomSendGiftDialogAdapter_iv_giftImg, options)
                goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftName.text = ""
                goldenMelodyGrabRoomSendGiftDialogAdapter_tv_giftPrice.text = ""
            }
        }
    }
}
