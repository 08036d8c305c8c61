/*
 * Shows up to four album photo thumbnails, each loaded from album.host joined to the photo's url.
 * The image views are looked up as nullable, and every visibility change goes through ?., so a
 * layout without some of these ids is skipped for those calls. Clicks anywhere on the item go to
 * the listener passed in. When a list is present, slot n is made visible when the list has at
 * least n photos.
 */
package com.pelnoren.chunk.controller.dialog.user.panel.holder

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.model.room.AlbumEntity
import com.pelnoren.party.R

class UserAlbumViewHolder(itemView: View, clickListener: OnBaseClickListener) : RecyclerView.ViewHolder(itemView) {

    private val userPanelIvAlbum1: ImageView? = itemView.findViewById(R.id.userPanel_iv_album1)
    private val userPanelIvAlbum2: ImageView? = itemView.findViewById(R.id.userPanel_iv_album2)
    private val userPanelIvAlbum3: ImageView? = itemView.findViewById(R.id.userPanel_iv_album3)
    private val userPanelIvAlbum4: ImageView? = itemView.findViewById(R.id.userPanel_iv_album4)
    init {
        // clickListener must also implement View.OnClickListener, or this cast throws
        // ClassCastException when the holder is built.
        itemView.setOnClickListener(clickListener as View.OnClickListener)
    }

    fun onBind(album: AlbumEntity?) {
        // A null album returns without changing visibility, so the slots keep their previous
        // state.
        if (album == null) return

        val host = album.host
        val photos = album.photos

        // Slots beyond the photo count become INVISIBLE, so they keep their layout space. For
        // example, with 2 photos slots 1 and 2 are visible and slots 3 and 4 are INVISIBLE. Slot 1
        // is always visible on this branch.
        if (photos != null && photos.isNotEmpty()) {
            val size = photos.size
            userPanelIvAlbum4?.visibility = if (size >= 4) View.VISIBLE else View.INVISIBLE
            userPanelIvAlbum3?.visibility = if (size >= 3) View.VISIBLE else View.INVISIBLE
            userPanelIvAlbum2?.visibility = if (size >= 2) View.VISIBLE else View.INVISIBLE
            userPanelIvAlbum1?.visibility = View.VISIBLE

            // Each slot loads only when its index exists. A null entry skips the load but leaves
            // the slot visible, showing whatever image it held before.
            if (size >= 4) {
                val entity = photos[3]
                if (entity != null) {
                    ImageLoader.ins().displayImage(host + entity.url, userPanelIvAlbum4)
                }
            }
            if (size >= 3) {
                val entity = photos[2]
                if (entity != null) {
                    ImageLoader.ins().displayImage(host + entity.url, userPanelIvAlbum3)
                }
            }
            if (size >= 2) {
                val entity = photos[1]
                if (entity != null) {
                    ImageLoader.ins().displayImage(host + entity.url, userPanelIvAlbum2)
                }
            }
            val entity = photos[0]
            if (entity != null) {
                ImageLoader.ins().displayImage(host + entity.url, userPanelIvAlbum1)
            }
        } else {
            // A null or empty photo list hides all four slots as INVISIBLE.
            userPanelIvAlbum4?.visibility = View.INVISIBLE
            userPanelIvAlbum3?.visibility = View.INVISIBLE
            userPanelIvAlbum2?.visibility = View.INVISIBLE
            userPanelIvAlbum1?.visibility = View.INVISIBLE
        }

    }
}
