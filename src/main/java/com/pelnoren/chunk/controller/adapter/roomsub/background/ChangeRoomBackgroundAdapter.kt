/*
 * Shows a list of room backgrounds, each with an image, an optional lock overlay and a highlight
 * on the one selected entry. refresh replaces the list and picks the selected row by background
 * id. A tap reads the id that InnerHolder.bind stored in the row's tag, finds that row's index and
 * moves the selection through refreshSelectingItem. Moving the selection repaints only the two
 * affected rows, using a Boolean payload that changes the highlight without reloading the image.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.background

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
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.room.backdrop.RoomBackGroundInfoEntity
import com.pelnoren.party.R

class ChangeRoomBackgroundAdapter(val radius: Int) : BaseRecyclerViewAdapter<ChangeRoomBackgroundAdapter.InnerHolder>() {

    /**
     * Built once and shared by every holder; default_load is the placeholder drawable handed to
     * the image loader.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils
        .getBuilder(R.drawable.default_load)
        .build()
    /**
     * Index into mBackgrounds of the highlighted row, or -1 when no row is selected; every refresh
     * resets it.
     */
    private var mSelectPosition = -1

    /**
     * Shared by all holders. A missing or non-Int tag is ignored, and so is an id that is no
     * longer in the list; if two entries have the same id, the first one wins.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val itemId = v?.tag as? Int
            itemId ?: return

            val itemIndex = mBackgrounds.indexOfFirst {
                it.background == itemId
            }
            if (-1 != itemIndex) {
                refreshSelectingItem(itemIndex)
            }
        }
    }

    private val mBackgrounds = ArrayList<RoomBackGroundInfoEntity>()
    /**
     * selectingId is a background id, not an index: for ids [3, 7, 9] and selectingId 7 the
     * selection becomes 1. An id that is not found, a null collection and an empty collection all
     * leave the selection at -1. lastCount is read before clearing so that notify gets the old
     * size.
     */
    fun refresh(backgrounds: Collection<RoomBackGroundInfoEntity>?, selectingId: Int = -1) {
        val lastCount = itemCount
        mBackgrounds.clear()
        mSelectPosition = -1

        backgrounds?.let {
            if (it.isNotEmpty()) {
                mBackgrounds.addAll(it)
                if (selectingId != -1) {
                    mSelectPosition = mBackgrounds.indexOfFirst {
                        it.background == selectingId
                    }
                }
            }
        }
        notify(lastCount)
    }

    /**
     * Turns the stored index back into a background id, so callers never deal with list positions.
     */
    fun getSelectingItem(): Int {
        if (mBackgrounds.isEmpty() || mSelectPosition == -1) {
            return -1
        }
        return mBackgrounds[mSelectPosition].background
    }
    /**
     * Returns early for the row that is already selected, so repeated taps cause no redraw.
     * Otherwise the old row gets payload false and the new row gets payload true.
     */
    fun refreshSelectingItem(itemIndex: Int) {
        if (itemIndex == mSelectPosition) {
            return
        }
        val lastSelectIndex = mSelectPosition
        mSelectPosition = itemIndex
        notifyItemChanged(lastSelectIndex, false)
        notifyItemChanged(mSelectPosition, true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        return InnerHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_room_background, parent, false),
            mOptions,
            mClickListener
        )
    }

    override fun getItemCount(): Int {
        return mBackgrounds.size
    }

    /**
     * Only the first payload is read. true or false only swaps the highlight background, and a
     * payload that is not a Boolean falls back to a full bind.
     */
    override fun onBindViewHolder(holder: InnerHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val payload = payloads[0] as? Boolean
            payload?.let {
                if (it) {
                    holder.itemView.setBackgroundResource(R.drawable.shape_solid_mainv2_2dp_radius_15dp)
                } else {
                    holder.itemView.background = null
                }
            } ?: super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * For a full bind, the highlight is derived by comparing this position with mSelectPosition.
     */
    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        holder.bind(getItem(position), radius, mSelectPosition == position)
    }

    /**
     * An out-of-range position gives null, and bind then returns without touching the views.
     */
    private fun getItem(position: Int): RoomBackGroundInfoEntity? {
        return if (position in mBackgrounds.indices) {
            mBackgrounds[position]
        } else null
    }

    class InnerHolder(root: View, private val options: DisplayImageOptions, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(root) {
        private val roomBackgroundAdapter_iv_image: ImageView = root.findViewById(R.id.roomBackgroundAdapter_iv_image)
        private val lockItemLayout: View = root.findViewById(R.id.lockItemLayout)
        private val tvLock: TextView = root.findViewById(R.id.tvLock)

        init {
            itemView.setOnClickListener(clickListener)
        }

        /**
         * The id written into the tag is what mClickListener reads back. Local entries load a
         * bundled drawable by resource id and are always enabled. Remote entries load their image,
         * and when they are not available they are disabled and show the lock overlay and tip, so
         * a tap on them reaches no listener. The corner radius outline is applied on every bind.
         */
        internal fun bind(itemData: RoomBackGroundInfoEntity?, radius: Int, isSelect: Boolean) {
            itemData?: return
            itemView.tag = itemData.background
            if (isSelect) {
                itemView.setBackgroundResource(R.drawable.shape_solid_mainv2_2dp_radius_15dp)
            } else {
                itemView.background = null
            }

            if (itemData.isLocalData) {
                ImageLoader.ins().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(itemData.localResId.toString()), roomBackgroundAdapter_iv_image, options)
                itemView.isEnabled = true
                lockItemLayout.visibility = View.GONE
            } else {
                ImageLoader.ins().displayImage(itemData.image, roomBackgroundAdapter_iv_image, options)
                itemView.isEnabled = itemData.isAvailable
                if (itemData.isAvailable) {
                    lockItemLayout.visibility = View.GONE
                } else {
                    lockItemLayout.visibility = View.VISIBLE
                    tvLock.text = itemData.unAvailableTip
                }
            }
            ViewHelper.setViewOutline(roomBackgroundAdapter_iv_image, radius, 0)
        }

    }

}
