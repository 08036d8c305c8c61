/*
 * Backs a RecyclerView list of LimitSongsEntity rows. Each row is inflated from
 * limit_songs_choose_item_layout and given to a LimitSongsHotBaseFragmentAdapterHolder. Every
 * holder shares the adapter's click listener and one avatar option set built once here. setData
 * and addData are the only writers of the list, and each passes the item count from before its
 * change to notify.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.songs

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity
import com.pelnoren.party.R

class LimitSongsHotBaseFragmentAdapter constructor(onBaseClickListener: OnBaseClickListener) :BaseRecyclerViewAdapter<LimitSongsHotBaseFragmentAdapterHolder>() {

    /**
     * The adapter owns this list. Callers' lists are copied in, so later edits to them do not
     * reach the rows.
     */
    private var mInfo = ArrayList<LimitSongsEntity>()

    var mOnBaseClickListener: OnBaseClickListener = onBaseClickListener
    private val mUserAvatarOptions: DisplayImageOptions =
        LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LimitSongsHotBaseFragmentAdapterHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.limit_songs_choose_item_layout, parent, false)

        return LimitSongsHotBaseFragmentAdapterHolder(itemView,mOnBaseClickListener, mUserAvatarOptions)

    }

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun onBindViewHolder(holder: LimitSongsHotBaseFragmentAdapterHolder, position: Int) {
        holder.onBind(mInfo[position])
    }
    /**
     * A null argument leaves the list empty.
     */
    fun setData(songs:ArrayList<LimitSongsEntity>?){
        // Read before the list changes, because itemCount returns the live size.
        val itemCount = itemCount
        mInfo.clear()
        if(songs !=null){
            mInfo.addAll(songs)
        }
        notify(itemCount)
    }
    /**
     * Appends a single entry at the end, so existing positions keep their indexes.
     */
    fun addData(singer:LimitSongsEntity){
        val itemCount = itemCount
        mInfo.add(singer)
        notify(itemCount)
    }

}
