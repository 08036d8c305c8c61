/*
 * Shows a list of EmoteEntity covers in a RecyclerView, where the final position is drawn as an
 * expand button instead of its own cover. Every row shares one click listener. Bind tags each row
 * with its entity, or with null for the expand row, and the listener uses that tag to choose
 * between the two OnItemClickListener callbacks. setList replaces the whole contents, clearAll
 * empties them, and setOnItemClickListener must be called before taps reach any callback.
 */
package com.pelnoren.chunk.controller.adapter.room.falshmob

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.emotes.EmoteEntity
import com.pelnoren.party.R

class FlashMobEmoteAdapter:RecyclerView.Adapter<FlashMobEmoteAdapter.EmoteViewHolder>() {
    /*********************
     * ---------------     初始化变量      ---------------
     */
    //数据列表
    private val list: MutableList<EmoteEntity> = ArrayList()
    /**
     * Built once and reused by every bind; the default drawable is what the builder receives for
     * cover loading.
     */
    private val mOptions: DisplayImageOptions = LoadImageUtils.getBuilder( R.drawable.public_icn_default01_100).setDuplicateLoadUriToDisplay(false).build()
    /**
     * A null view is ignored. Any tag that is not an EmoteEntity, including null, counts as the
     * expand row.
     */
    private val onClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            view?.let { view ->
                val tag = view.tag
                if (tag is EmoteEntity){
                    mItemClickListener?.onItemClickListener(tag)
                }else{
                    mItemClickListener?.onItemClickMoreListener()
                }
            }
        }
    }
    /**
     * Removal is announced with the old size before the insert. For example, 5 old items and 3 new
     * ones give a removal of 0..5 followed by an insert of 0..3. A null or empty argument leaves
     * the list empty and inserts 0 items. The items are copied, so later changes to the caller's
     * list do not reach the adapter.
     */
    fun setList(list:List<EmoteEntity>?){
        val size = this.list.size
        this.list.clear()
        notifyItemRangeRemoved(0, size)
        if (!list.isNullOrEmpty()) {
            this.list.addAll(list)
        }
        notifyItemRangeInserted(0, this.list.size)
    }

    fun clearAll(){
        val size = this.list.size
        this.list.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmoteViewHolder {
      val itemView=LayoutInflater.from(parent.context).inflate(R.layout.item_flash_duet_emote,parent,false)
        return EmoteViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }
    /**
     * getOrNull returns null for an out-of-range position instead of throwing.
     */
    private fun getItem(position: Int): EmoteEntity? {
        return list.getOrNull(position)
    }
    override fun onBindViewHolder(holder: EmoteViewHolder, position: Int) {
        // isLast holds only for index size-1. With a single entity, that entity's row becomes the
        // expand button.
        holder.bind(getItem(position), onClickListener, mOptions,position==list.size-1)
    }
    inner class EmoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivFlashMobEmote:ImageView=itemView.findViewById(R.id.ivFlashMobEmote)
        private val flFlashMobEmoteRoot:FrameLayout=itemView.findViewById(R.id.flFlashMobEmoteRoot)
        fun bind(entity: EmoteEntity?, onClickListener: OnBaseClickListener, options: DisplayImageOptions, isLast: Boolean) {
            itemView.setOnClickListener(onClickListener)
            val layoutParams = ivFlashMobEmote.layoutParams as FrameLayout.LayoutParams
            // For a null entity, styling, tag and size are left as the recycled row had them; only
            // the click listener and the layout request apply.
            entity?.let { _item -> 
                if (isLast){
                    // The expand row gets an oval background and a 16dp square icon, and its null
                    // tag routes taps to onItemClickMoreListener.
                    flFlashMobEmoteRoot.background=ContextCompat.getDrawable( itemView.context,R.drawable.shape_solid_white_10_oval)
                    ImageLoader.ins().displayImage(R.drawable.public_btn_expand_white_32,ivFlashMobEmote)
                    itemView.tag=null
                    layoutParams.width= DipPxConversion.dip2px(16f)
                    layoutParams.height= DipPxConversion.dip2px(16f)
                }else{
                    // Cleared because a recycled row may previously have been the expand row.
                    flFlashMobEmoteRoot.background=null
                    if (TextUtils.isEmpty(_item.cover)){
                        ImageLoader.ins().displayImage("",ivFlashMobEmote)
                        // Nulling the bitmap ensures no cover from a recycled row stays visible
                        // when this entity has no cover.
                        ivFlashMobEmote.setImageBitmap(null)
                    }else{
                        ImageLoader.ins().displayImage(_item.cover,ivFlashMobEmote,options)
                    }

                    itemView.tag=_item
                    // Resets the size that the expand row set to 16dp, so recycled rows fill their
                    // frame again.
                    layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            // Required because the size was changed on the existing LayoutParams object.
            ivFlashMobEmote.requestLayout()
        }
    }
    interface OnItemClickListener {
        fun onItemClickMoreListener()
        fun onItemClickListener(entity: EmoteEntity)
    }
    /**
     * Null until set, in which case taps are consumed with no callback.
     */
    private var mItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mItemClickListener = onItemClickListener
    }
}
