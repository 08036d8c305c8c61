/*
 * Shows guess-word room cards using one layout and one holder type. A tap on a card root is
 * forwarded to onEnterRoom with the VoiceChatCardEntity stored in that root's tag_0. setData
 * replaces the list, and onBindViewHolder passes each item, possibly null, to the holder. The
 * attach and detach hooks forward to the holder so it can call onViewAttachedToWindow and
 * clearSvg.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomGameGuessWordCardViewHolder
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

/**
 * 描述:猜词房间展示卡片
 */
open class VoiceRoomGuessWordCardAdapter : BaseRecyclerViewAdapter<VoiceRoomGameGuessWordCardViewHolder>() {

    /**
     * Read when a click happens, so a listener set after the holders exist still receives clicks.
     */
    private var roomCallbackListener: IVoiceRoomGuessWordCallbackListener? = null

    private val mData = ArrayList<Any>()

    /**
     * Shared by every holder; only the card root id triggers a callback. Its tag_0 must be a
     * VoiceChatCardEntity, because the cast is unchecked.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            if (v.id == R.id.voiceRoomHomeCardRoot) {
                val tag = v.getTag(R.id.tag_0)
                roomCallbackListener?.onEnterRoom(tag as VoiceChatCardEntity)
            }
        }
    }

    interface IVoiceRoomGuessWordCallbackListener {
        fun onEnterRoom(entity: VoiceChatCardEntity)
    }

    fun setVoiceRoomCallbackListener(roomCallBack: IVoiceRoomGuessWordCallbackListener) {
        this.roomCallbackListener = roomCallBack
    }

    override fun getItemCount() = mData.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VoiceRoomGameGuessWordCardViewHolder {
        // viewType is ignored, since every row uses this one layout.
        val layoutId = R.layout.item_voice_room_game_guess_word_card
        val context = parent.context
        val layoutView = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return VoiceRoomGameGuessWordCardViewHolder(layoutView, mClickListener)
    }

    override fun onBindViewHolder(holder: VoiceRoomGameGuessWordCardViewHolder, position: Int) {
        // getItem returns null for an out-of-range position, so the holder must accept null.
        holder.bindData(getItem(position))
    }

    override fun onViewAttachedToWindow(holder: VoiceRoomGameGuessWordCardViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttachedToWindow()
    }

    override fun onViewDetachedFromWindow(holder: VoiceRoomGameGuessWordCardViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Pairs with the attach hook, so each detached card clears its SVG.
        holder.clearSvg()
    }

    /**
     * The old count is captured before clearing and passed to notify; a null collection leaves the
     * list empty.
     */
    fun setData(roomList: Collection<Any>?) {
        val itemCount = itemCount
        mData.clear()
        roomList?.apply {
            mData.addAll(this)
        }
        notify(itemCount)
    }


    /**
     * getOrNull returns null instead of throwing when the position is out of range.
     */
    open fun getItem(position: Int) = mData.getOrNull(position)
}
