package com.pelnoren.chunk.controller.activity.voicechat.room.more

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.RoomMorePlayEnum
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.party.R

/**
 * One row of the voice chat room's "more" panel: built-in entries (a RoomMorePlayEnum in the root
 * view's tag) followed by advertisement entries (a RoomMoreDialogAdvertisementEntity in the tag),
 * all routed to the one shared click listener. Switch entries show their on or off state.
 */
class MoreBasicFragmentAdapter(private val clickListener: OnBaseClickListener,
                               private val callback: MoreBasicFragmentAdapterCallBack) :
        BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {

    interface MoreBasicFragmentAdapterCallBack {
        fun getBgVolume(): Int
    }

    private val list = ArrayList<Any>()
    private var effectEnabled = false
    private var loopbackOn = false
    private var wiredHeadsetUsing = false
    private var gameIng = false
    private var collect = false
    private var remindVisibility = View.GONE
    private var remindType: RemindLampView.RemindLampEnum? = null
    private var unreadCount: String? = null

    override fun getItemViewType(position: Int): Int = if (list[position] is RoomMorePlayEnum) 0 else 1

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            PlayHolder(inflater.inflate(R.layout.more_basic_fragment_adapter_item_layout, parent, false))
        } else {
            AdvertisementHolder(inflater.inflate(R.layout.more_basic_fragment_adapter_advertisement_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        if (holder is PlayHolder && item is RoomMorePlayEnum) {
            holder.onBind(item)
        } else if (holder is AdvertisementHolder && item is RoomMoreDialogAdvertisementEntity) {
            holder.onBind(item)
        }
    }

    fun setData(vararg rmpes: RoomMorePlayEnum) {
        val count = itemCount
        list.clear()
        list.addAll(rmpes)
        notify(count)
    }

    fun addData(advertisements: List<RoomMoreDialogAdvertisementEntity>) {
        val count = itemCount
        list.addAll(advertisements)
        notify(count)
    }

    fun updateEffectSwitchStatus(enabled: Boolean) {
        effectEnabled = enabled
        notifyItem(RoomMorePlayEnum.ROOM_GUESS_EFFECT)
    }

    fun updateLoopbackStatus(isLoopbackOn: Boolean, isWiredHeadsetUsing: Boolean) {
        loopbackOn = isLoopbackOn
        wiredHeadsetUsing = isWiredHeadsetUsing
        notifyItem(RoomMorePlayEnum.ROOM_CHAT_LOOPBACK)
    }

    fun updateMicDownStatus(isGameIng: Boolean) {
        gameIng = isGameIng
        notifyItem(RoomMorePlayEnum.ROOM_CHAT_MIC_DOWN)
    }

    fun updateCollectStatus(isCollect: Boolean) {
        collect = isCollect
        notifyItem(RoomMorePlayEnum.ROOM_CHAT_COLLECT)
    }

    fun updatePrivateChatRemind(visibility: Int, remindType: RemindLampView.RemindLampEnum, unreadCount: String) {
        remindVisibility = visibility
        this.remindType = remindType
        this.unreadCount = unreadCount
        notifyItem(RoomMorePlayEnum.ROOM_CHAT_CHAT)
    }

    /**
     * The background music volume was switched elsewhere; the entry reads it again from the callback.
     */
    fun onDrawGuessBgmSwitch() {
        notifyItem(RoomMorePlayEnum.ROOM_DRAW_BGM_EFFECT)
    }

    private fun notifyItem(item: RoomMorePlayEnum) {
        val index = list.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    private inner class PlayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_rootView)
        private val image: ImageView = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_image)
        private val text: BaseTextView = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_text)
        private val remind: RemindLampView = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_remind)

        fun onBind(item: RoomMorePlayEnum) {
            rootView.tag = item
            rootView.setOnClickListener(clickListener)
            val on = when (item) {
                RoomMorePlayEnum.ROOM_GUESS_EFFECT -> effectEnabled
                RoomMorePlayEnum.ROOM_DRAW_BGM_EFFECT -> callback.getBgVolume() > 0
                RoomMorePlayEnum.ROOM_CHAT_LOOPBACK -> loopbackOn
                RoomMorePlayEnum.ROOM_CHAT_COLLECT -> !collect
                else -> true
            }
            image.setImageResource(if (on || item.iconOff == 0) item.iconOn else item.iconOff)
            text.setText(if (on || item.stringIdOff == 0) item.strId else item.stringIdOff)
            // Loopback needs a wired headset, and nobody can step down from the mic during a game.
            rootView.alpha = when (item) {
                RoomMorePlayEnum.ROOM_CHAT_LOOPBACK -> if (wiredHeadsetUsing) 1f else 0.5f
                RoomMorePlayEnum.ROOM_CHAT_MIC_DOWN -> if (gameIng) 0.5f else 1f
                else -> 1f
            }
            if (item == RoomMorePlayEnum.ROOM_CHAT_CHAT && remindVisibility == View.VISIBLE) {
                remindType?.let { remind.setRemindLampType(it) }
                unreadCount?.let { remind.text = it }
                remind.visibility = View.VISIBLE
            } else {
                remind.visibility = View.GONE
            }
        }
    }

    private inner class AdvertisementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootView: View = itemView.findViewById(R.id.roomMoreDialog_rl_privateChat)
        private val image: ImageView = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_image)
        private val text: BaseTextView = itemView.findViewById(R.id.moreBasicTopFragmentAdapter_text)

        fun onBind(item: RoomMoreDialogAdvertisementEntity) {
            rootView.tag = item
            rootView.setOnClickListener(clickListener)
            if (TextUtils.isEmpty(item.iconUrl) && !item.isDefaultResId) {
                image.setImageResource(item.defaultResId)
            } else {
                ImageLoader.ins().displayImage(item.iconUrl, image)
            }
            text.text = item.name
        }
    }
}
