/*
 * Lists the users linked to gift records of one consume type, and can add a hint footer as the
 * last row. The footer is one shared IMGiftUserInfo(null) instance stored in mData, and each
 * footer check compares a row against it. setData and addData hand pages to BaseMoreAdapter and
 * ask for the footer only for a non-empty page of fewer than 20 items. setVoiceData builds rows
 * from voice room entities itself. Row views carry their item in tags, and one shared click
 * listener reads those tags and forwards them to OnItemClickListener. giftType 0 selects the
 * "receive" texts and any other value selects the "send" texts.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.controller.activity.users.gift.ConsumeType
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.gift.IMGiftUserInfo
import com.pelnoren.chunk.model.user.gift.VoiceRoomGiftEntity
import com.pelnoren.party.R

/**
 * A giftType of 0 shows the receive time and receive footer text, and any other value shows the
 * send variants.
 */
class IMGiftListAdapter(@ConsumeType.ConsumeTypeDef private val giftType: Int) :
    BaseMoreAdapter<IMGiftUserInfo>() {
    companion object {
        private const val TYPE_FOOTER = 1
        private const val TYPE_NORMAL = 0
    }

    /**
     * While this is null, clicks are ignored.
     */
    private var listener: OnItemClickListener? = null
    //footer
    private val iMGiftUserInfo = IMGiftUserInfo(null)

    override fun setData(data: Collection<IMGiftUserInfo>?, hasMore: Boolean) {
        // A full page of 20 or more, or an empty one, gets no footer. A page of, say, 12 goes
        // through setDataFooter with the shared footer.
        if (data.isNullOrEmpty() || data.size >= 20) {
            super.setData(data, hasMore)
        } else {
            super.setDataFooter(data, iMGiftUserInfo, hasMore)
        }
    }
    override fun addData(newData: Collection<IMGiftUserInfo>?, hasMore: Boolean) {
        // The same page-size rule decides whether an appended page gets the footer.
        if (newData.isNullOrEmpty() || newData.size >= 20) {
            super.addData(newData, hasMore)
        } else {
            super.addDataFooter(newData, iMGiftUserInfo, hasMore)
        }
    }

    fun setVoiceData(list: List<VoiceRoomGiftEntity>, isRefresh: Boolean) {
        // This is the count before any change, so the removed range can be sized later.
        val preCount = itemCount
        if (isRefresh) {
            // A refresh drops every old row, including any old footer.
            mData.clear()
        }
        for (index in list.indices) {
            val info = IMGiftUserInfo()
            info.lastSendTime = list[index].sendTime
            info.user = list[index].userEntity
            mData.add(info)
        }
        // This removes the first row equal to the footer, so an old footer does not sit between
        // old and new rows.
        mData.remove(iMGiftUserInfo)
        // The rows kept from before end here; the new entities and any footer follow them.
        val start = mData.size - list.size
        // As in setData, only a non-empty page under 20 items ends with the footer.
        if (list.isNotEmpty() && list.size < 20) {
            mData.add(iMGiftUserInfo)
        }
        if (isRefresh) {
            notifyDataSetChanged()
        } else {
            // An old footer after the kept rows is reported removed, and the new entities with any
            // new footer are reported inserted in its place.
            notifyItemRangeRemoved(start, preCount - start)
            // Example: 5 rows plus the footer (preCount 6), then 3 appended. The adds give 9,
            // dropping the footer gives 8, start is 5, and the footer brings it back to 9. That
            // reports a removal at 5 of 1 and an insert at 5 of 4.
            notifyItemRangeInserted(start, mData.size - start)
        }
    }

    val lastOffsetTime: Long
        get() {
            // This scans from the end, skipping the footer and rows whose lastSendTime is 0 or
            // null, and returns the first non-zero time it finds. It returns 0 if there is none.
            for (index in mData.size - 1 downTo 0) {
                val lastSendTime = getItem(index)
                if (lastSendTime == iMGiftUserInfo) {
                    continue
                }
                if ((lastSendTime?.lastSendTime ?: 0) != 0L) {
                    return lastSendTime?.lastSendTime ?: 0
                }
            }
            return 0
        }

    /**
     * The row is removed only when its user id string matches taskId. The count from before the
     * removal is passed to notify.
     */
    fun deleteData(position: Int, taskId: String?) {
        val itemCount = getItemCount()
        if (getNorItemCount() > position) {
            val giftSongInfo = getItem(position)
            // TextUtils.equals treats two nulls as equal, so a null taskId matches a user whose id
            // string is null.
            if (giftSongInfo != null && TextUtils.equals(giftSongInfo.user.userIdString, taskId)) {
                mData.removeAt(position)
                notify(itemCount)
            }
        }
    }

    /**
     * The footer is stored in mData, so this count includes it.
     */
    override fun getNorItemCount(): Int = mData.size

    val isEmptyData: Boolean
        get() = mData.isEmpty()
    override fun createHolder(
        view: View,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOOTER) {
            FootViewHolder(view)
        } else {
            NormalViewHolder(view)
        }
    }

    override fun getNorItemType(position: Int): Int {
        // The footer is identified by comparing against the shared instance, and the guard stops
        // an empty list from being indexed.
        return if (getNorItemCount() > 0 && mData.get(position) == iMGiftUserInfo) {
            TYPE_FOOTER
        } else TYPE_NORMAL
    }

    override fun convert(
        holder: RecyclerView.ViewHolder,
        position: Int,
        itemData: IMGiftUserInfo?
    ) {
        when(holder){
            is NormalViewHolder -> {
                holder.onBindUI(itemData, position)
            }
            is FootViewHolder -> {
                holder.onBindUI()
            }
        }
    }


    /**
     * The image options are built on first use, with the default head drawable as placeholder and
     * a circular displayer.
     */
    private val options by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .setDuplicateLoadUriToDisplay(false)
            .build()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        listener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(giftSongInfo: IMGiftUserInfo)
        fun onImgClick(user: BaseUserEntity)
        /**
         * item更多点击事件
         * @param position item中点击事件position
         */
        fun onItemMoreClick(position: Int, iMGiftUserInfo: IMGiftUserInfo)
    }

    override fun getLayoutId(viewType: Int): Int {
        // TYPE_NORMAL gets the user row layout, and every other view type gets the footer layout.
        return if (viewType == TYPE_NORMAL) R.layout.item_consume_record_im_gift_ else R.layout.commen_consume_record_last_14_day
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivUserHead: ImageView = itemView.findViewById(R.id.head_iv)
        private val tvNickName: BaseTextView = itemView.findViewById(R.id.tv_nickName)
        private val tvTime: BaseTextView = itemView.findViewById(R.id.tv_time)
        private val viewDivider: View = itemView.findViewById(R.id.view_divider)
        private val viewDivider2: View = itemView.findViewById(R.id.view_divider_2)
        private val llBg: View = itemView.findViewById(R.id.ll_bg)
        private val moreIcon: View = itemView.findViewById(R.id.more_icon)

        /**
         * All three views share one adapter-wide listener. The listener is set when the adapter is
         * constructed, before any holder exists.
         */
        init {
            ivUserHead.setOnClickListener(onBaseClickListener)
            llBg.setOnClickListener(onBaseClickListener)
            moreIcon.setOnClickListener(onBaseClickListener)
        }


        fun onBindUI(info: IMGiftUserInfo?, position: Int) {
            info?.let { item ->
                ImageLoader.ins()
                    .displayImage(item.user.portrait, ivUserHead, options)
                tvNickName.text = item.user.nickname
                tvNickName.context.let { context ->
                    if (giftType == 0) {
                        tvTime.text = context.getString(
                            R.string.last_receive_time,
                            TimeFormat.getCommonFormatTime2ByServer(item.lastSendTime)
                        )
                    } else {
                        tvTime.text = context.getString(
                            R.string.last_send_time,
                            TimeFormat.getCommonFormatTime2ByServer(item.lastSendTime)
                        )
                    }
                }

                // The tags let the shared listener find this row's data. The more icon also stores
                // the bind-time position under tag_0.
                llBg.tag = item
                moreIcon.tag = item
                moreIcon.setTag(R.id.tag_0, position)
                ivUserHead.tag = item.user

                // The last real row gets the alternate divider: count - 2 when the footer is the
                // last entry, count - 1 when no footer is present.
                val lastIndex = if (mData.lastOrNull() == iMGiftUserInfo) getNorItemCount() - 2 else getNorItemCount() - 1
                // Only the last real row, never the footer, shows divider 2 instead of the normal
                // divider.
                if (position == lastIndex){
                    viewDivider.visibility = View.GONE
                    viewDivider2.visibility = View.VISIBLE
                }else{
                    viewDivider.visibility = View.VISIBLE
                    viewDivider2.visibility = View.GONE
                }
            }

        }

    }

    inner class FootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCommonTips: BaseTextView = itemView.findViewById(R.id.tvCommonTips)

        fun onBindUI() {
                // The footer text follows the same giftType rule as the time label.
                if (giftType == 0) {
                    tvCommonTips.setText(R.string.only_show_last_14_receive_gift_record)
                } else {
                    tvCommonTips.setText(R.string.only_show_last_14_send_gift_record)
                }
        }
    }

    /**
     * This dispatches by view id and reads the tags set in onBindUI. A view whose tag is missing
     * or of another type does nothing.
     */
    private val onBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v.id) {
                R.id.head_iv -> {
                    val tag = v.tag
                    if (tag is BaseUserEntity) {
                        listener?.onImgClick(tag)
                    }
                }
                R.id.ll_bg -> {
                    val tag = v.tag
                    if (tag is IMGiftUserInfo) {
                        listener?.onItemClick(tag)
                    }
                }
                R.id.more_icon -> {
                    val tag = v.getTag(R.id.tag_0)
                    val tag2 = v.tag

                    // Both the position and the item tag must be present before the more click is
                    // forwarded.
                    if (tag is Int && tag2 is IMGiftUserInfo){
                        listener?.onItemMoreClick(tag,tag2)
                    }
                }
            }
        }
    }
}
