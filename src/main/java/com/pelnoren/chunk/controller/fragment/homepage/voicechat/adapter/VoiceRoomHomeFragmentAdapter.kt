/*
 * Shows voice room items as images in a grid where each item spans 1 or 2 columns, chosen by its
 * shape. Every holder shares one click listener. The holder stores the item entity as the image
 * view's tag, so the listener can open the right item's link through WebIntent. setData replaces
 * the whole list.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity.VoiceRoomItemEntity
import com.pelnoren.party.R

class VoiceRoomHomeFragmentAdapter : BaseRecyclerViewAdapter<VoiceRoomHomeFragmentAdapterHolder>() {
    private val BIG_IMAGE = 2;
    private val MINI_IMAGE = 1;

    private val entity = ArrayList<VoiceRoomItemEntity>();
    /**
     * Only clicks on the holder's image view, with a VoiceRoomItemEntity tag set in onBind, open a
     * link; other views and tags are ignored.
     */
    private val click = object : OnBaseClickListener(){
        override fun onBaseClick(view: View?) {
            if (view != null && view.id == R.id.voiceRoomHomeFragmentAdapterHolder_imageView) {
                val tag = view.tag;
                if(tag is VoiceRoomItemEntity){
                    WebIntent.Builder(view.context).setData(tag.link).build().show();
                }
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoiceRoomHomeFragmentAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.voice_room_home_item_layout,parent,false);
        return VoiceRoomHomeFragmentAdapterHolder(view, click);
    }

    override fun getItemCount(): Int {
        return entity.size;
    }

    override fun onBindViewHolder(holder: VoiceRoomHomeFragmentAdapterHolder, position: Int) {
        // The span size tells the holder which aspect ratio and placeholder to use.
        holder.onBind(entity[position], getSpanSize(position));
    }

    /**
     * Shape 1 gives span 1, and any other shape gives 2; for example, shape 0 or 3 gives 2. An
     * out-of-range position falls back to 1.
     */
    public fun getSpanSize(position : Int) : Int{
        val shape = try {
            entity[position].shape;
        }catch (e : Exception){MINI_IMAGE}

        return if(shape == MINI_IMAGE){MINI_IMAGE}else{BIG_IMAGE};
    }
    fun setData(item : ArrayList<VoiceRoomItemEntity>?){
        // The count is read before clearing so that notify gets the old size. A null or empty list
        // leaves the adapter empty.
        val last = itemCount;
        entity.clear();
        if(item != null && item.size != 0) entity.addAll(item);
        notify(last);
    }
}
