/*
 * Shows the dress-collection section as a list of at most one item. There is one item when a
 * UserPanelDressInfo was passed to the constructor and none when it was null. The same info object
 * goes to the view holder twice: once when the holder is created and again on each bind. One click
 * listener is shared by the holders. It reads the clicked view's id and, for collection items, the
 * DressType stored under R.id.tag_1, then forwards the click to the registered
 * IUserPanelAdapterCallback. Clicks do nothing until setUserPanelAdapterCallback has been called.
 */
package com.pelnoren.chunk.controller.dialog.user.panel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.users.dress.collection.DressCollectionContract
import com.pelnoren.chunk.controller.dialog.user.panel.holder.DressCollectionViewHolder
import com.pelnoren.party.R

class UserDressCollectionAdapter(private val dressEntity: UserPanelDressInfo?) :
    RecyclerView.Adapter<DressCollectionViewHolder>() {

    private var adapterCallback: IUserPanelAdapterCallback? = null

    /**
     * Every holder this adapter creates gets this listener. It reads adapterCallback at click
     * time, so a callback set after the holders exist still receives clicks.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // The property is copied to a local so that the null check smart-casts it for the
            // calls below.
            val adapterCallback = adapterCallback
            if (v != null && adapterCallback != null) {
                when (v.id) {
                    R.id.userPanel_ll_album -> {
                        adapterCallback.onAlbumClick()
                    }
                    R.id.collectionItemView -> {
                        val tag = v.getTag(R.id.tag_1)
                        // Tags that are not a DressType, and DressType values not listed below,
                        // are ignored.
                        if (tag is DressCollectionContract.DressType) {
                            when (tag) {
                                DressCollectionContract.DressType.Car -> {
                                    adapterCallback.onDecorationCarClick()
                                }
                                DressCollectionContract.DressType.Pendant -> {
                                    adapterCallback.onDecorationPendantClick()
                                }
                                DressCollectionContract.DressType.Panel -> {
                                    adapterCallback.onDecorationPanelClick()
                                }
                                DressCollectionContract.DressType.OnMicQueue -> {
                                    adapterCallback.onDecorationOnMicQueueClick()
                                }
                                DressCollectionContract.DressType.InMicQueue -> {
                                    adapterCallback.onDecorationInMicQueueClick()
                                }
                                DressCollectionContract.DressType.BUBBLE -> {
                                    adapterCallback.onDecorationBubbleClick()
                                }
                                DressCollectionContract.DressType.HOME -> {
                                    adapterCallback.onDecorationProfileClick()
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DressCollectionViewHolder {
        // This inflates the second dress-collection layout, not the one UserPanelAdapter uses for
        // its dress section.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.include_dress_collection2_in_panel, parent, false)
        return DressCollectionViewHolder(view, dressEntity, clickListener)
    }

    fun setUserPanelAdapterCallback(callback: IUserPanelAdapterCallback) {
        this.adapterCallback = callback
    }

    /**
     * The count is 1 when dressEntity is non-null and 0 otherwise. Because dressEntity is fixed at
     * construction, the count never changes for the life of the adapter.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (dressEntity != null) {
            ++count
        }
        return count
    }

    override fun onBindViewHolder(holder: DressCollectionViewHolder, position: Int) {
        holder.onBind(dressEntity)
    }

}
