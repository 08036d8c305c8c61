/*
 * Feeds a RecyclerView with a list of SongHomeRecEntity rooms and picks one of five layouts and
 * view holders for each item. getItemViewType chooses a type code from the item, and
 * onCreateViewHolder turns that code into a holder. Every holder gets the same click listener that
 * was passed to the constructor. Binding and window attach/detach are passed on to the concrete
 * holder classes by type checks. The items live in mData, which setData replaces and clearData
 * empties, each time notifying with the old item count.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomOnlyHaveFamilySvgViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity
import com.pelnoren.party.R

class OutRoomListAdapter(private val mOnBaseClickListener: OnBaseClickListener) :
    BaseRecyclerViewAdapter<BaseRoomOnlyHaveFamilySvgViewHolder>() {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; the two methods must agree on
     * them.
     */
    companion object{
        private const val VIEW_TYPE_NORMAL_ROOM = 0
        private const val VIEW_TYPE_VOICE_ROOM_CHAT = 1
        private const val VIEW_TYPE_VOICE_ROOM_GAME = 2
        private const val VIEW_TYPE_MY_ROOM = 3
        private const val VIEW_TYPE_VOICE_ROOM_SINGER_DUEL = 4
    }

    private val mData:MutableList<SongHomeRecEntity> = mutableListOf()

    override fun getItemViewType(position: Int): Int {
        // A position with no item, such as one past the end, falls back to the normal-room type
        // instead of throwing.
        val itemData=getItem(position)?:return VIEW_TYPE_NORMAL_ROOM
        // isMySelf is checked before the room type, so the user's own voice chat room still gets
        // the my-room layout (3), not a voice layout.
        return if(itemData.isMySelf){
            VIEW_TYPE_MY_ROOM
        }else{
            when(itemData.roomTypeEnum){
                RoomConfig.RoomTypeEnum.VoiceChat ->{
                    // For example, a VoiceChat item in Chat mode gives 1 and one in SingerDuel
                    // mode gives 4. Any other play mode gives the game type, 2.
                    when(itemData.chatRoomPlayMode){
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat->{
                            VIEW_TYPE_VOICE_ROOM_CHAT
                        }
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ->{
                            VIEW_TYPE_VOICE_ROOM_SINGER_DUEL
                        }
                        else ->{
                            VIEW_TYPE_VOICE_ROOM_GAME
                        }
                    }
                }
                else -> VIEW_TYPE_NORMAL_ROOM
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRoomOnlyHaveFamilySvgViewHolder {
        // Any code not matched here, including 0, inflates the normal-room layout, so an unknown
        // type never leaves the method without a holder.
        return when(viewType){
            VIEW_TYPE_VOICE_ROOM_CHAT ->{
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.room_recommend_chat_room_item_layout,parent,false)
                RoomRecommendChatRoomViewHolder(mView,mOnBaseClickListener)
            }
            VIEW_TYPE_VOICE_ROOM_GAME ->{
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.room_recommend_chat_guess_song_room_item_layout,parent,false)
                RoomRecommendChatGuessSongRoomViewHolder(mView,mOnBaseClickListener)
            }
            VIEW_TYPE_MY_ROOM ->{
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_out_room_my_room,parent,false)
                RoomOutMyRoomViewHolder(mView,mOnBaseClickListener)
            }
            VIEW_TYPE_VOICE_ROOM_SINGER_DUEL ->{
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.room_recommend_chat_singer_duel_room_item_layout,parent,false)
                RoomRecommendChatSingerDuelRoomViewHolder(mView,mOnBaseClickListener)
            }
            else -> {
                val mView = LayoutInflater.from(parent.context).inflate(R.layout.room_recommend_normal_room_item_layout,parent,false)
                RoomRecommendNormalRoomViewHolder(mView,mOnBaseClickListener)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseRoomOnlyHaveFamilySvgViewHolder){
        super.onViewAttachedToWindow(holder)
        onSvgAttachedOrDetachedWindow(holder,true)
    }

    /**
     * Detaching clears every holder type. Attaching notifies only the four recommendation holders,
     * so a RoomOutMyRoomViewHolder gets nothing on attach.
     */
    fun onSvgAttachedOrDetachedWindow(holder: BaseRoomOnlyHaveFamilySvgViewHolder,isAttached:Boolean){
        if(!isAttached){
            holder.clearSvg()
            return
        }
        if (holder is RoomRecommendChatRoomViewHolder){
            holder.onViewAttachedToWindow()
        }else if (holder is RoomRecommendChatGuessSongRoomViewHolder){
            holder.onViewAttachedToWindow()
        }else if (holder is RoomRecommendNormalRoomViewHolder){
            holder.onViewAttachedToWindow()
        }else if (holder is RoomRecommendChatSingerDuelRoomViewHolder){
            holder.onViewAttachedToWindow()
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseRoomOnlyHaveFamilySvgViewHolder) {
        super.onViewDetachedFromWindow(holder)
        onSvgAttachedOrDetachedWindow(holder,false)
    }

    override fun onBindViewHolder(holder: BaseRoomOnlyHaveFamilySvgViewHolder, position: Int) {
        // A missing item skips binding, and a recycled holder keeps the content it showed before.
        val itemData=getItem(position)?:return
        // Each concrete holder is cast before its bindData is called, so a holder of any other
        // subclass is left unbound.
        if(holder is RoomOutMyRoomViewHolder){
            holder.bindData(itemData)
        }else if (holder is RoomRecommendChatRoomViewHolder){
            holder.bindData(itemData)
        }else if (holder is RoomRecommendChatGuessSongRoomViewHolder){
            holder.bindData(itemData)
        }else if (holder is RoomRecommendNormalRoomViewHolder){
            holder.bindData(itemData)
        }else if (holder is RoomRecommendChatSingerDuelRoomViewHolder){
            holder.bindData(itemData)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * The old count is read before clearing so notify gets the size the list had before. A null
     * list leaves the adapter empty.
     */
    fun setData(recentlyRoomInfo: ArrayList<SongHomeRecEntity>?) {
        val count=itemCount
        mData.clear()
        recentlyRoomInfo?.let {
            mData.addAll(it)
        }
        notify(count)
    }

    /**
     * getOrNull returns null for a negative or too-large position, and the callers above rely on
     * that instead of an exception.
     */
    fun getItem(position:Int):SongHomeRecEntity?{
        return mData.getOrNull(position)
    }

    fun clearData(){
        // This does nothing when the list is already empty, so no removal of zero items is sent.
        if (!CollectionUtils.isEmpty(mData)) {
            val count=itemCount
            mData.clear()
            notifyItemRangeRemoved(0,count)
        }
    }
}
