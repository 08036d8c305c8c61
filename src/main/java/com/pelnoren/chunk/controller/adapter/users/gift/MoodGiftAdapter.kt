/*
 * Shows a list of mood gift records, with one extra footer row marking where the history ends. The
 * footer is an adapter-owned sentinel entity. It is passed to the base class's footer methods
 * whenever an incoming batch holds 1 to 19 records. Rows are told apart by comparing each item to
 * that sentinel with equality. Taps on a row's more icon or user head are sent through one shared
 * click listener. That listener reads the entity or user stored in the view's tag during binding,
 * then forwards it to the optional OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.users.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.controller.activity.users.gift.ConsumeType
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.gift.MoodGiftEntity
import com.pelnoren.party.R

class MoodGiftAdapter(@ConsumeType.ConsumeTypeDef private val giftType: Int) : BaseMoreAdapter<MoodGiftEntity>() {

    // Placeholder item that marks the footer row
    private val moodGiftEntity: MoodGiftEntity
    /**
     * Stays null until setOnItemClickListener is called, and clicks are silently dropped while it
     * is null.
     */
    private var listener: OnItemClickListener? = null

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_FOOTER = 1
    }

    init {
        // The adapter creates one sentinel per instance, and getNorItemType and lastOffsetTime
        // find the footer by comparing items to it with equality.
        moodGiftEntity = MoodGiftEntity(null)
    }

    /**
     * Built lazily once and handed to every bind call, so the options are not rebuilt per row.
     */
    private val userHeadOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .build()
    }
    private val giftOptions by lazy {
        LoadImageUtils.getBuilder(R.drawable.default_load)
                .build()
    }

    override fun setData(data: Collection<MoodGiftEntity>?, hasMore: Boolean) {
        // A non-empty batch smaller than 20 takes the footer path: 12 records go to setDataFooter
        // with the sentinel. Null, empty or 20-plus batches take the plain path: 20 records go to
        // super.setData with no footer.
        if (data != null && !data.isEmpty() && data.size < 20) {
            super.setDataFooter(data, moodGiftEntity, hasMore)
        } else {
            super.setData(data, hasMore)
        }
    }

    override fun addData(newData: Collection<MoodGiftEntity>?, hasMore: Boolean) {
        // Appended pages follow the same size rule, so a short page (for example 7 records) is
        // added together with the footer sentinel.
        if (newData != null && !newData.isEmpty() && newData.size < 20) {
            super.addDataFooter(newData, moodGiftEntity, hasMore)
        } else {
            super.addData(newData, hasMore)
        }
    }

    /**
     * Scans from the end of mData toward the start and returns the first non-zero createTime. The
     * footer sentinel, null items and items whose time is 0 are skipped. For [a(100), b(250),
     * footer] the result is 250. An empty list or one with no timed items gives 0.
     */
    val lastOffsetTime: Long
        get() {

            var createTime: Long = 0
            loop@ for (i in mData.size.dec() downTo 0) {
                val item = getItem(i)
                val tempCreateTime: Long
                if (item == moodGiftEntity) {
                    continue@loop
                } else {
                    tempCreateTime = item?.createTime ?: 0
                    if (tempCreateTime != 0L) {
                        createTime = tempCreateTime
                        break@loop
                    }
                }
            }
            return createTime
        }

    fun isEmptyData(): Boolean {
        return mData.isEmpty()
    }

    override fun getNorItemCount(): Int {
        return mData.size
    }

    override fun getNorItemType(position: Int): Int {
        // A position is the footer only if its item equals the sentinel; every other item uses the
        // normal layout and holder.
        return if (getNorItemCount() > 0 && mData[position] == moodGiftEntity) {
            TYPE_FOOTER
        } else {
            TYPE_NORMAL
        }
    }

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        // Both holder kinds receive giftType, which picks the wording shown; only normal rows get
        // the shared click listener.
        return if (viewType == TYPE_FOOTER) {
            FootViewHolder(view, giftType)
        } else {
            NormalViewHolder(view, giftType, onBaseClickListener)
        }
    }

    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: MoodGiftEntity?) {
        // The holder's runtime type, rather than the view type, decides which bind runs.
        if (holder is NormalViewHolder) {
            holder.onBindUI(position, itemData, userHeadOptions, giftOptions)
        } else if (holder is FootViewHolder) {
            holder.onBindUI(position, itemData, userHeadOptions, giftOptions)
        }
    }

    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(view: View?) {
            // The view id picks the action, and the tag type is checked before forwarding, so a
            // view without a matching tag does nothing.
            view?.let { v ->
                when (v.id) {
                    R.id.iconMore -> {
                        val moodGiftEntity = v.tag
                        if (moodGiftEntity is MoodGiftEntity) {
                            listener?.onItemMoreClick(moodGiftEntity)
                        }
                    }

                    R.id.ivUserHead -> {
                        val userInfo = v.tag
                        if (userInfo is BaseUserEntity) {
                            listener?.onItemUserClick(userInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Click listeners are attached once at creation; each later bind only refreshes the tags those
     * listeners read.
     */
    class NormalViewHolder(view: View, private val giftType: Int, onBaseClickListener: OnBaseClickListener) : BaseHolder(view) {
        private val giftFrom: TextView = view.findViewById<View>(R.id.giftFrom) as TextView
        private val ivUserHead: ImageView = view.findViewById<View>(R.id.ivUserHead) as ImageView
        private val tvUserName: TextView = view.findViewById<View>(R.id.tvUserName) as TextView
        private val tvMoodName: TextView = view.findViewById<View>(R.id.tvMoodName) as TextView
        private val ivGiftIcon: ImageView = view.findViewById<View>(R.id.ivGiftIcon) as ImageView
        private val tvGiftName: TextView = view.findViewById<View>(R.id.tvGiftName) as TextView
        private val iconEffect: ImageView = view.findViewById<View>(R.id.iconEffect) as ImageView
        private val tvGiftCount: TextView = view.findViewById<View>(R.id.tvGiftCount) as TextView
        private val tvGiftPrice: TextView = view.findViewById<View>(R.id.tvGiftPrice) as TextView
        private val tvSendTime: TextView = view.findViewById<View>(R.id.tvSendTime) as TextView
        private val iconMore: View = view.findViewById(R.id.iconMore)

        init {
            iconMore.setOnClickListener(onBaseClickListener)
            ivUserHead.setOnClickListener(onBaseClickListener)
        }

        override fun onBindUI(position: Int, info: MoodGiftEntity?, userHeadOptions: DisplayImageOptions, giftOptions: DisplayImageOptions) {
            // A null item leaves the views showing whatever they held before.
            info?.let { it ->
                giftFrom.setText(if (0 == giftType) R.string.send_gift_user else R.string.consume_record_mood_gift_send_hint)
                // These tags are what the shared click listener reads: the record for the more
                // icon, the creating user for the head image.
                iconMore.tag = info
                iconMore.setTag(R.id.tag_0, position)
                ivUserHead.tag = info.createUser
                ImageLoader.ins().displayImage(info.createUser.portrait, ivUserHead, userHeadOptions)
                tvUserName.text = info.createUser.nickname
                tvMoodName.text = info.moodTitle
                // Only the first entry of gifts is shown on the row.
                val giftEntity = info.gifts[0]
                ImageLoader.ins().displayImage(giftEntity.giftNormal, ivGiftIcon, giftOptions)
                tvGiftName.text = giftEntity.name
                iconEffect.visibility = if (giftEntity.isEffect) View.VISIBLE else View.GONE
                // The price line shows the record's amount, while the count line shows the first
                // gift's num.
                tvGiftPrice.text = tvGiftPrice.resources.getString(R.string.consume_record_mood_coins, NumberUtil.formatNumber(tvGiftPrice.context, info.amount))
                tvGiftCount.text = tvGiftCount.resources.getString(R.string.fans_contribution_rank_gift_value, NumberUtil.formatNumber(tvGiftCount.context, giftEntity.num))
                tvSendTime.text = TimeFormat.getCommonFormatTime2ByServer(info.createTime)
            }
        }
    }

    class FootViewHolder(view: View, private val giftType: Int) : BaseHolder(view) {
        private var tvCommonTips: BaseTextView = view.findViewById<View>(R.id.tvCommonTips) as BaseTextView

        override fun onBindUI(position: Int, info: MoodGiftEntity?, userHeadOptions: DisplayImageOptions, giftOptions: DisplayImageOptions) {
            // The footer text also depends on giftType: 0 shows the received-record notice,
            // anything else the sent-record notice.
            if (0 == giftType) {
                tvCommonTips.setText(R.string.only_show_last_14_receive_gift_record)
            } else {
                tvCommonTips.setText(R.string.only_show_last_14_send_gift_record)
            }
        }
    }

    abstract class BaseHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun onBindUI(position: Int, info: MoodGiftEntity?, userHeadOptions: DisplayImageOptions, giftOptions: DisplayImageOptions)
    }

    override fun getLayoutId(viewType: Int): Int {
        // Only TYPE_NORMAL maps to the record layout; any other view type gets the footer layout.
        return if (viewType == TYPE_NORMAL) R.layout.item_consume_record_mood_gift else R.layout.commen_consume_record_last_14_day
    }


    interface OnItemClickListener {
        fun onItemMoreClick(giftSongInfo: MoodGiftEntity)
        fun onItemUserClick(userInfo: BaseUserEntity)
    }

    /**
     * Passing null detaches the current listener.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        listener = onItemClickListener
    }

    fun deleteData(taskId: String?) {
        // A null or empty id removes nothing.
        if (taskId.isNullOrEmpty()) {
            return
        }
        // Removes the first item whose id matches taskId.
        this@MoodGiftAdapter.mData.asIterable().forEachIndexed { index, itemEntity3 ->
            taskId?.let {
                if (itemEntity3.id == it) {
                    remove(index)
                    // Returning right after the removal stops iteration, so the loop never
                    // continues over a list whose indices have just shifted.
                    return
                }
            }

        }

    }

}
