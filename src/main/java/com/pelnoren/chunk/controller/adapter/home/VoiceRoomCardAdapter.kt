/*
 * Feeds one RecyclerView a mixed list of room cards and banners. getItemViewType maps each item's
 * class, and for VoiceChatCardEntity its mode flags, to a view type. onCreateViewHolder picks the
 * matching layout and holder, and onBindViewHolder hands the raw item and the callback listener to
 * that holder's bindData. getItemSpanSize lets a grid give room cards one span and banners the
 * full row. One shared click listener reads the clicked view's tag_0 to choose between entering a
 * room and a banner click, while the attach and detach hooks drive family info and clearSvg on
 * holders that support them.
 */
package com.pelnoren.chunk.controller.adapter.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.home.holder.BaseHomeVoiceRoomCardWithSvgViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.GrabRoomCardViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomBannerCardViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomBannerPlayCardViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomChatCardViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomGameCardViewHolder
import com.pelnoren.chunk.controller.adapter.home.holder.VoiceRoomSingerDuelCardViewHolder
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.VoiceBannerChildEntity
import com.pelnoren.chunk.model.guess.BannerPlayInfo
import com.pelnoren.chunk.model.guess.BannerPlayItem
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.party.R

/**
 * 描述:语音房间卡片适配器
 */
open class VoiceRoomCardAdapter : BaseRecyclerViewAdapter<VoiceRoomCardAdapter.AbsVoiceRoomViewHolder>() {
    /**
     * Lazy, so it is built only when the first banner holder is created; banner images are drawn
     * with 15dp rounded corners.
     */
    private val bannerOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.me_placeholder)
            .displayer(RoundedBitmapDisplayer(DipPxConversion.dip2px(15f)))
            .setDuplicateLoadUriToDisplay(false)
            .build()
    }

    /**
     * Used only by chat-mode holders, with public_default_head as the placeholder.
     */
    private val memberOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head).setDuplicateLoadUriToDisplay(false).build()
    }

    /**
     * Chat and recommend-banner holders receive this value when they are created. It should
     * therefore be set before the list is shown, because holders created earlier keep a null.
     */
    private var roomCallbackListener: IVoiceRoomCallbackListener? = null

    /**
     * Holds VoiceChatCardEntity, BannerPlayInfo or any other object; any other object is shown as
     * a plain banner.
     */
    private val mData = ArrayList<Any>()

    /**
     * Shared by all holders that take a click listener, so the action depends on the clicked
     * view's id and its tag_0.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            if (v.id == R.id.voiceRoomHomeCardRoot) {
                val tag = v.getTag(R.id.tag_0)
                // The cast is unchecked, so every holder that uses the card root id must store a
                // VoiceChatCardEntity in that root's tag_0.
                roomCallbackListener?.onEnterRoom(tag as VoiceChatCardEntity)
            } else {
                val tag = v.getTag(R.id.tag_0)
                // Any other view is reported only when its tag is a VoiceBannerChildEntity; every
                // other tag is ignored.
                if (tag is VoiceBannerChildEntity) {
                    roomCallbackListener?.onBannerItemClick(tag)
                }
            }
        }
    }

    interface IVoiceRoomCallbackListener {
        fun onEnterRoom(entity: VoiceChatCardEntity)
        fun getBackgroundResourceId(): Int
        fun onBannerItemClick(bannerData: VoiceBannerChildEntity)
        fun onRecommendClick(recommendInfo: BannerPlayItem)
    }

    fun setVoiceRoomCallbackListener(roomCallBack: IVoiceRoomCallbackListener) {
        this.roomCallbackListener = roomCallBack
    }

    companion object {
        /**
         * Also the fallback type for any item class not matched in getItemViewType.
         */
        const val ITEM_TYPE_BANNER = 0
        const val ITEM_TYPE_RECOMMEND_BANNER = 1
        internal const val ITEM_TYPE_GRAB_ROOM = 241//一起抢房间
        internal const val ITEM_TYPE_VOICE_ROOM_CHAT = 242//语音聊天
        internal const val ITEM_TYPE_VOICE_ROOM_GAME = 243//语音游玩
        internal const val ITEM_TYPE_VOICE_ROOM_SINGER_DUEL = 244//歌手对战
    }

    override fun onViewAttachedToWindow(holder: AbsVoiceRoomViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Only holders that extend the SVG base react; if the tag is not a card entity,
        // initFamilyInfo receives null.
        if (holder is BaseHomeVoiceRoomCardWithSvgViewHolder) {
            val tag = holder.itemView.getTag(R.id.tag_0)
            val cardEntity: VoiceChatCardEntity? = if (tag is VoiceChatCardEntity) tag else null
            holder.initFamilyInfo(cardEntity?.familyInfo)
        }
    }

    override fun onViewDetachedFromWindow(holder: AbsVoiceRoomViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Pairs with the attach hook, so clearSvg runs whenever such a card leaves the window.
        if (holder is BaseHomeVoiceRoomCardWithSvgViewHolder) {
            holder.clearSvg()
        }
    }

    /**
     * bindData receives the untyped item, so each subclass must check the type it expects.
     */
    abstract class AbsVoiceRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(position: Int,itemData: Any?, roomGuessListener: IVoiceRoomCallbackListener?)
    }

    override fun getItemViewType(position: Int): Int {
        // A position outside the list yields null from getItem, which is treated as a chat card.
        val item = getItem(position) ?: return ITEM_TYPE_VOICE_ROOM_CHAT
        return when (item) {
            is VoiceChatCardEntity -> {
                // The flags are checked in order: an entity with both isGrabRoom and isChatMode
                // set becomes a grab-room card, and one with no flag set becomes a game card.
                when {
                    item.isGrabRoom -> ITEM_TYPE_GRAB_ROOM
                    item.isChatMode -> ITEM_TYPE_VOICE_ROOM_CHAT
                    item.isSingerDuel -> ITEM_TYPE_VOICE_ROOM_SINGER_DUEL
                    else -> ITEM_TYPE_VOICE_ROOM_GAME
                }
            }
            is BannerPlayInfo -> {
                ITEM_TYPE_RECOMMEND_BANNER
            }
            else -> ITEM_TYPE_BANNER
        }
    }

    /**
     * Uses the same type rules as getItemViewType. Example: with totalSpanSize 2, each room card
     * takes 1 span so two share a row, while a banner takes 2.
     */
    fun getItemSpanSize(position: Int, totalSpanSize: Int): Int {
        return when (getItemViewType(position)) {
            ITEM_TYPE_VOICE_ROOM_CHAT, ITEM_TYPE_VOICE_ROOM_GAME, ITEM_TYPE_GRAB_ROOM,ITEM_TYPE_VOICE_ROOM_SINGER_DUEL -> 1
            else -> totalSpanSize
        }
    }

    override fun getItemCount() = mData.size

    /**
     * The else branch builds the plain banner for ITEM_TYPE_BANNER and for any unknown type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsVoiceRoomViewHolder {
        return when (viewType) {
            ITEM_TYPE_GRAB_ROOM -> {
                val layoutView = getLayoutView(parent, R.layout.item_grab_room_home_card)
                GrabRoomCardViewHolder(layoutView, mClickListener)
            }
            ITEM_TYPE_VOICE_ROOM_CHAT -> {
                val layoutView = getLayoutView(parent, R.layout.item_voice_room_chat_home_card)
                VoiceRoomChatCardViewHolder(layoutView, mClickListener, roomCallbackListener,memberOptions)
            }
            ITEM_TYPE_VOICE_ROOM_GAME -> {
                val layoutView = getLayoutView(parent, R.layout.item_voice_room_game_home_card)
                VoiceRoomGameCardViewHolder(layoutView, mClickListener)
            }
            ITEM_TYPE_VOICE_ROOM_SINGER_DUEL -> {
                val layoutView = getLayoutView(parent, R.layout.item_voice_room_singer_duel_home_card)
                VoiceRoomSingerDuelCardViewHolder(layoutView, mClickListener)
            }
            ITEM_TYPE_RECOMMEND_BANNER -> {
                val layoutView = getLayoutView(parent, R.layout.item_voice_chat_recommend)
                VoiceRoomBannerPlayCardViewHolder(layoutView,roomCallbackListener)
            }
            else -> {
                val layoutView = getLayoutView(parent, R.layout.voice_home_banner_layout)
                VoiceRoomBannerCardViewHolder(layoutView, bannerOptions, mClickListener)
            }
        }
    }

    override fun onBindViewHolder(holder: AbsVoiceRoomViewHolder, position: Int) {
        // The item may be null, and the listener is passed again here for holders that did not
        // receive it at creation.
        holder.bindData(position, getItem(position), roomCallbackListener)
    }

    private fun getLayoutView(parent: ViewGroup, layoutId: Int): View {
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }

    /**
     * Copies the collection's elements into the adapter's own list; null clears it. The old count
     * is passed to notify.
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
     * Open so subclasses can change the lookup; getOrNull returns null for an out-of-range
     * position instead of throwing.
     */
    open fun getItem(position: Int) = mData.getOrNull(position)
}
