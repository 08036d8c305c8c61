/*
 * Shows the voice chat room's extra tool entries as a list of RoomMorePlayEnum values, with one
 * inflated cell per entry. Callers replace or extend the list with setData or addData and change
 * the shared effect flag with setEffectEnabled; each of these passes the item count from before
 * the change to notify. On bind, every cell stores its entry as the root view's tag and gets the
 * same click callback, so the listener reads the tapped entry back from the tag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.RoomMorePlayEnum
import com.pelnoren.party.R

class MoreToolsFragmentAdapter(var callback: OnBaseClickListener) : BaseRecyclerViewAdapter<MoreToolsFragmentAdapter.MoreToolsFragmentAdapterHolder>() {
    /**
     * Backing list read by getItemCount and onBindViewHolder; the order of entries is the display
     * order.
     */
    val list = arrayListOf<RoomMorePlayEnum>()
    /**
     * One flag shared by all cells; only the ROOM_CHAT_COMPERE_BGS cell reads it, to pick its
     * icon.
     */
    private var effectEnabled: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreToolsFragmentAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.more_tools_fragment_layout,parent,false)
        return MoreToolsFragmentAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return  list.size
    }

    override fun onBindViewHolder(holder: MoreToolsFragmentAdapterHolder, position: Int) {
       val roomMorePlayEnum = list[position]
       holder.onBind(roomMorePlayEnum,effectEnabled,callback)
    }

    fun setData(vararg rmpes: RoomMorePlayEnum) {
        // The size is taken before clear so notify gets the old count, for example 5 before the
        // call and 2 after it.
        val count = itemCount
        list.clear()
        list.addAll(rmpes)
        notify(count)
    }

    fun addData(vararg rmpes: RoomMorePlayEnum) {
        val count = itemCount
        list.addAll(rmpes)
        notify(count)
    }

    fun setEffectEnabled(effectEnabled: Boolean?) {
        val count = itemCount
        // A null state is treated as disabled.
        this.effectEnabled = effectEnabled?:false
        notify(count)
    }

    class MoreToolsFragmentAdapterHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val voiceChatMoreToolsFragment_rootView: View = itemView.findViewById(R.id.voiceChatMoreToolsFragment_rootView)
        private val voiceChatMoreToolsFragment_boxImage: ImageView = itemView.findViewById(R.id.voiceChatMoreToolsFragment_boxImage)
        private val voiceChatMoreToolsFragment_boxText: BaseTextView = itemView.findViewById(R.id.voiceChatMoreToolsFragment_boxText)
        fun onBind(roomMorePlayEnum: RoomMorePlayEnum, effectEnabled: Boolean,callback:OnBaseClickListener){
            // The click listener inspects this tag to learn which entry was tapped.
            voiceChatMoreToolsFragment_rootView.tag = roomMorePlayEnum
            voiceChatMoreToolsFragment_rootView.setOnClickListener(callback)
            voiceChatMoreToolsFragment_boxText.setText(roomMorePlayEnum.strId)
            // Only the host sound effect entry switches its icon with the enabled state
            if(roomMorePlayEnum == RoomMorePlayEnum.ROOM_CHAT_COMPERE_BGS){
                if(effectEnabled){
                    voiceChatMoreToolsFragment_boxImage.setImageResource(roomMorePlayEnum.iconOn)
                }else{
                    voiceChatMoreToolsFragment_boxImage.setImageResource(roomMorePlayEnum.iconOff)
                }
            }else{
                voiceChatMoreToolsFragment_boxImage.setImageResource(roomMorePlayEnum.iconOn)
            }
        }
    }
}
