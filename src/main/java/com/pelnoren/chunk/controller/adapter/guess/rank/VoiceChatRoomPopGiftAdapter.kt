/*
 * Shows a paged list of room gift-bomb records, each row with sender, receiver, send time, gift,
 * counts and a horizontal nested list of bomb multiples, and may end with a footer row showing a
 * tips text. setData replaces the records and addData appends another page; both remove the shared
 * marker entity and append it again only when the page just received is shorter than pageNum, and
 * getItemViewType maps that marker to the footer type. Avatar views carry their user entity as a
 * tag so the shared click listener can hand it to IPopGiftListener.showUserPanel.
 */
package com.pelnoren.chunk.controller.adapter.guess.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.model.guess.gift.ChatRoomBombGiftRecordEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 房间爆礼包礼物记录
 */
class VoiceChatRoomPopGiftAdapter(listener: IPopGiftListener?) : LoadMoreAdapter<RecyclerView.ViewHolder>() {
    /**
     * View type for normal record rows; bottomItem, one higher, is the footer type.
     */
    private val defaultItem = 0
    private val bottomItem = defaultItem + 1
    /**
     * Single marker instance standing for the footer row: it lives in provideRankList like a
     * record and is recognised in getItemViewType, so it is bound by RecordBombBottomViewHolder
     * and never by ResultViewHolder.
     */
    private val chatRoomBombGiftRecordEntity = ChatRoomBombGiftRecordEntity(null)
    private val provideRankList = mutableListOf<ChatRoomBombGiftRecordEntity>() //排行榜的数据
    private val avatarDisplayOption: DisplayImageOptions
    private val giftDisplayOption: DisplayImageOptions
    /**
     * Stored by setData and reused by addData as the expected page size: a page shorter than this
     * gets the footer, e.g. pageNum 20 with 12 records received gives 12 rows plus the footer.
     */
    private var pageNum = 0
    /**
     * Text for the footer row; null or blank makes the footer fall back to a string resource.
     */
    private var tipsText: String? = null

    init {
        avatarDisplayOption = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .displayer(CircleBitmapDisplayer())
                .build()
        giftDisplayOption = LoadImageUtils.getBuilder(R.drawable.mood_pic_default)
                .build()
    }

    /**
     * One listener shared by both avatar views of every ResultViewHolder; it acts only when the
     * clicked view's tag is a BaseUserEntity, as set in bindData, and does nothing if no listener
     * was passed in.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.imgUserAvatarSender, R.id.imgUserAvatarReceiver -> {
                    val tag = v.tag
                    if (tag is BaseUserEntity) {
                        listener?.showUserPanel(tag)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == bottomItem) {
            //底部提示语
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pop_reeasure_chest_item_tips_layout, parent, false)
            RecordBombBottomViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_room_pop_gift, parent, false)
            ResultViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Compared with ==, so the marker instance itself yields the footer type and every other
        // entry is a record row unless its equals matches the marker.
        return if (provideRankList[position] == chatRoomBombGiftRecordEntity) {
            bottomItem
        } else {
            defaultItem
        }
    }

    override fun getItemCount(): Int {
        return provideRankList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ResultViewHolder) {
            provideRankList[position]?.let {
                holder.bindData(position, it)
            }
        } else if (holder is RecordBombBottomViewHolder) {
            // Reads tipsText at bind time, so the text last given to setData is shown.
            holder.onBindData()
        }
    }

    fun setData(list: List<ChatRoomBombGiftRecordEntity>?, tips: String?, pageNum: Int) {
        // Count taken before clearing so notify receives the previous size.
        val itemCount = this.itemCount
        this.provideRankList.clear()
        this.tipsText = tips
        this.pageNum = pageNum
        if (list != null) {
            this.provideRankList.addAll(list)
            //首先移除记录为"标记"的数据
            this.provideRankList.remove(chatRoomBombGiftRecordEntity)
            //添加提示语已添加数据
            if (list.size < pageNum) {
                this.provideRankList.add(chatRoomBombGiftRecordEntity)
            }
        }
        notify(itemCount)
    }

    /**
     * Appends a page after the existing entries; pageNum from the last setData decides the footer.
     * E.g. 20 records with no footer, then 5 more with pageNum 20, gives 25 records plus the
     * footer, 26 items.
     */
    fun addData(list: List<ChatRoomBombGiftRecordEntity>?) {
        val itemCount = this.itemCount
        if (list != null) {
            this.provideRankList.addAll(list)
            //首先移除记录为"标记"的数据
            this.provideRankList.remove(chatRoomBombGiftRecordEntity)
            //添加提示语已添加数据
            if (list.size < pageNum) {
                this.provideRankList.add(chatRoomBombGiftRecordEntity)
            }
        }
        notify(itemCount)
    }

    /**
     * Returns 0 for an empty list; otherwise the last entry's sendTime as Long, which is the
     * marker's own value when the footer is present, and null when sendTime is null.
     */
    fun getLastTime(): Long? {
        val size = this.provideRankList.size
        return if (size > 0) {
            this.provideRankList[size - 1]?.sendTime?.toLong()
        } else {
            0
        }
    }

    /**
     * 房间爆礼包记录底部提示语
     */
    inner class RecordBombBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tipsView: BaseTextView = itemView.findViewById(R.id.tipsView)


        /**
         * Fills the footer with tipsText, or with a string resource when tipsText is null or
         * blank.
         */
        fun onBindData() {
            val tips = tipsText
            tipsView.text = if (tips.isNullOrBlank()) {
                tipsView.context.getString(R.string.only_show_last_14_boom_gift_records)
            } else {
                tips
            }
        }
    }

    /**
     * Row for one record; its two avatar clicks go through the adapter's mClickListener and its
     * bomb multiples go to its own nested adapter.
     */
    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imgUserAvatarSender: CircleImageView = itemView.findViewById(R.id.imgUserAvatarSender)
        private val tvGiftSenderNickName: BaseTextView = itemView.findViewById(R.id.tvGiftSenderNickName)
        private val imgUserAvatarReceiver: CircleImageView = itemView.findViewById(R.id.imgUserAvatarReceiver)
        private val tvGiftReceiverNickName: BaseTextView = itemView.findViewById(R.id.tvGiftReceiverNickName)
        private val tvGiftSendTime: BaseTextView = itemView.findViewById(R.id.tvGiftSendTime)

        private val imgGift: ImageView = itemView.findViewById(R.id.imgGift)
        private val tvGiftNum: BaseTextView = itemView.findViewById(R.id.tvGiftNum)
        private val tvTotalPopGiftNum: BaseTextView = itemView.findViewById(R.id.tvTotalPopGiftNum)
        private val popGiftRecyclerView: RecyclerView = itemView.findViewById(R.id.popGiftRecyclerView)
        /**
         * Each holder owns one nested adapter, which bindData refills for every record bound.
         */
        private val mPopGiftCountAdapter: VoiceChatRoomPopGiftCountAdapter = VoiceChatRoomPopGiftCountAdapter()

        init {
            this.imgUserAvatarSender.setOnClickListener(this@VoiceChatRoomPopGiftAdapter.mClickListener)
            this.imgUserAvatarReceiver.setOnClickListener(this@VoiceChatRoomPopGiftAdapter.mClickListener)
            // Multiples are laid out in a horizontal row inside the record row.
            this.popGiftRecyclerView.layoutManager = LinearLayoutManager(this.popGiftRecyclerView.context, RecyclerView.HORIZONTAL, false)
            this.popGiftRecyclerView.adapter = this.mPopGiftCountAdapter
        }

        fun bindData(position: Int, recordEntity: ChatRoomBombGiftRecordEntity) {
            val senderUserEntity = recordEntity.sender
            if (senderUserEntity != null) {
                // Avatar image, nickname and tag come from the sender; the tag is what the click
                // listener passes on.
                ImageLoader.ins().displayImage(senderUserEntity.portrait, this.imgUserAvatarSender, this@VoiceChatRoomPopGiftAdapter.avatarDisplayOption)
                this.tvGiftSenderNickName.text = senderUserEntity.nickname
                this.imgUserAvatarSender.tag = senderUserEntity
                this.tvGiftSenderNickName.visibility = View.VISIBLE
                this.imgUserAvatarSender.visibility = View.VISIBLE
            } else {
                // Without a sender both sender views are hidden.
                this.tvGiftSenderNickName.visibility = View.GONE
                this.imgUserAvatarSender.visibility = View.GONE
            }
            val receiverUserEntity = recordEntity.receiver
            // With a null receiver the receiver views are cleared and hidden, as for the sender.
            if (receiverUserEntity != null) {
                ImageLoader.ins().displayImage(receiverUserEntity.portrait, this.imgUserAvatarReceiver, this@VoiceChatRoomPopGiftAdapter.avatarDisplayOption)
                this.tvGiftReceiverNickName.text = receiverUserEntity.nickname
                this.imgUserAvatarReceiver.tag = receiverUserEntity
                this.tvGiftReceiverNickName.visibility = View.VISIBLE
                this.imgUserAvatarReceiver.visibility = View.VISIBLE
            } else {
                // Clearing the tag means a recycled row keeps no earlier receiver for the click
                // listener.
                this.imgUserAvatarReceiver.tag = null
                this.tvGiftReceiverNickName.visibility = View.GONE
                this.imgUserAvatarReceiver.visibility = View.GONE
            }
            // sendTime is converted to Long and formatted by TimeFormat.
            tvGiftSendTime.text = TimeFormat.getCommonFormatTime2ByServer(recordEntity.sendTime.toLong())
            // With no gift entity the gift image is reset for the recycled row.
            val giftEntity = recordEntity.giftEntity
            if (giftEntity != null) {
                ImageLoader.ins().displayImage(giftEntity.icon, this.imgGift, this@VoiceChatRoomPopGiftAdapter.giftDisplayOption)
            } else {
                ImageLoader.ins().displayImage(null as String?, this.imgGift, this@VoiceChatRoomPopGiftAdapter.giftDisplayOption)
            }
            // giftCount is placed into the guess_word_room_buy_format string.
            this.tvGiftNum.text = tvGiftNum.context.getString(R.string.guess_word_room_buy_format, recordEntity.giftCount)
            // bombCount is formatted by NumberUtil with this view's context.
            this.tvTotalPopGiftNum.text = NumberUtil.formatNumber(tvTotalPopGiftNum.context, recordEntity.bombCount.toLong())
            //刷新礼物爆数列表
            this.mPopGiftCountAdapter.setData(recordEntity.bombGiftList)
        }
    }

    /**
     * Callback for avatar clicks, given the sender or receiver entity from the clicked view's tag.
     */
    interface IPopGiftListener {
        /**
         * 显示用户信息面板
         */
        fun showUserPanel(user: BaseUserEntity)
    }
}
