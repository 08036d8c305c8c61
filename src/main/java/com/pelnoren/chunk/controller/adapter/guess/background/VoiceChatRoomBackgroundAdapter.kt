/*
 * Lists the selectable room backgrounds as rounded thumbnails and marks at most one of them as
 * selected. `refresh` replaces both the array and the selection, then notifies with the old count.
 * `refreshSelectingItem` changes only the selection and rebinds just the old and new selected
 * rows. Tapping a row reads its background from the item view's tag and routes it into
 * `refreshSelectingItem`. `selectingPosition` holds the index of the first background whose id
 * equals the selected one's, or -1 when none matches, and `onBindViewHolder` compares against it.
 */
package com.pelnoren.chunk.controller.adapter.guess.background

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class VoiceChatRoomBackgroundAdapter(radius: Int) :
    BaseRecyclerViewAdapter<VoiceChatRoomBackgroundAdapter.InnerHolder>() {

    /**
     * The corner radius passed to the constructor applies to every thumbnail.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder()
        .displayer(RoundedBitmapDisplayer(radius)).build()

    private var mBackgrounds: Array<VoiceChatRoomConfig.RoomBackground>? = null

    /**
     * Kept separately from `selectingPosition` so that a later selection can be compared by
     * reference.
     */
    private var mSelecting: VoiceChatRoomConfig.RoomBackground? = null

    /**
     * -1 means no row is highlighted; the range checks below skip notifying in that case.
     */
    private var selectingPosition: Int = -1

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val any = v?.tag
            if (any is VoiceChatRoomConfig.RoomBackground) {
                refreshSelectingItem(any)
            }
        }
    }

    fun refresh(
        backgrounds: Array<VoiceChatRoomConfig.RoomBackground>?,
        selecting: VoiceChatRoomConfig.RoomBackground?
    ) {
        val oldCount = itemCount
        mBackgrounds = backgrounds
        mSelecting = selecting
        // Resetting before the scan means a selection missing from the new array leaves nothing
        // highlighted.
        selectingPosition = -1
        if (selecting != null && mBackgrounds != null) {
            var position = 0
            // The first id match wins. For example, with ids [3, 5, 7] and a selection with id 5,
            // `selectingPosition` becomes 1.
            for (background in mBackgrounds!!) {
                if (background.id == selecting.id) {
                    selectingPosition = position
                    break
                }
                position++
            }
        }
        notify(oldCount)
    }

    /**
     * A null selection clears the highlight. Passing the very same instance that is already
     * selected does nothing. A different instance with the same id still rescans and notifies,
     * possibly rebinding one row twice.
     */
    fun refreshSelectingItem(selecting: VoiceChatRoomConfig.RoomBackground?) {
        val oldSelectingPosition = selectingPosition
        if (selecting == null) {
            mSelecting = null
            selectingPosition = -1
            // Skips notifying when nothing was selected (-1) or the old index is past the current
            // count.
            if (oldSelectingPosition in 0 until itemCount) {
                notifyItemChanged(oldSelectingPosition)
            }
        } else if (selecting !== mSelecting) {
            mSelecting = selecting
            // If no id matches, selectingPosition goes back to -1.
            selectingPosition = -1
            var position = 0
            val backgrounds = mBackgrounds
            if (backgrounds != null) {
                for (background in backgrounds) {
                    if (background.id == selecting.id) {
                        selectingPosition = position
                        break
                    }
                    position++
                }
            }
            val count = itemCount
            // Both rows are refreshed so the highlight moves. For example, moving from index 2 to
            // index 4 rebinds rows 4 and 2.
            if (selectingPosition in 0 until count) {
                notifyItemChanged(selectingPosition)
            }
            if (oldSelectingPosition in 0 until count) {
                notifyItemChanged(oldSelectingPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_voice_chat_room_background, parent, false)
        return InnerHolder(view, mOptions, mClickListener)
    }

    override fun getItemCount(): Int = mBackgrounds?.size ?: 0

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        // `getItem` may return null, and `bind` handles that case.
        holder.bind(getItem(position), position == selectingPosition)
    }

    private fun getItem(position: Int): VoiceChatRoomConfig.RoomBackground? {
        // Bounds-checked so that an out-of-range position yields null instead of throwing.
        return if (position >= 0 && mBackgrounds != null && position < mBackgrounds!!.size) mBackgrounds!![position] else null
    }

    class InnerHolder(root: View, private val options: DisplayImageOptions, clickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(root) {

        private val roomBackgroundAdapter_v_selecting: View =
            root.findViewById(R.id.roomBackgroundAdapter_v_selecting)
        private val roomBackgroundAdapter_iv_image: ImageView =
            root.findViewById(R.id.roomBackgroundAdapter_iv_image)

        private val mImgNew:ImageView = root.findViewById(R.id.mImgNew)

        init {
            itemView.setOnClickListener(clickListener)
        }

        internal fun bind(background: VoiceChatRoomConfig.RoomBackground?, isSelected: Boolean) {
            // A null tag makes the click listener ignore taps on this row.
            itemView.tag = background
            roomBackgroundAdapter_v_selecting.visibility = if (isSelected) View.VISIBLE else View.GONE
            // The "new" marker is hidden on every bind.
            mImgNew.visibility = View.GONE
            if (background != null) {
                // The drawable resource id is wrapped into a drawable-scheme URI string so
                // `ImageLoader` can load it like any other image.
                ImageLoader.ins().displayImage(
                    ImageDownloader.Scheme.DRAWABLE.wrap(background.drawableRes.toString()),
                    roomBackgroundAdapter_iv_image,
                    options
                )
            } else {
                // This call passes no display options, so the rounded displayer is not applied
                // here.
                ImageLoader.ins().displayImage("", roomBackgroundAdapter_iv_image)
            }
        }
    }
}
