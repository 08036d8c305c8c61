/*
 * Feeds a RecyclerView with duet history records, each drawn by FlashDuetHistoryViewHolder. When
 * at least one record exists, it adds one trailing footer row drawn by FootViewHolder.
 * getNorItemCount decides whether the footer exists and stores that choice in hasFooter, which
 * getNorItemType and getLastRecordId then read back. Row views carry the user or record id in
 * their tags, and one shared click listener reads those tags to route avatar, follow and more taps
 * to the external listener. removeData, followUserSuccess and clearAll change mData first and then
 * pass the old item count to notify.
 */
package com.pelnoren.chunk.controller.adapter.flashroom

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.model.flashroom.FlashDuetHistoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import kotlin.math.ceil

class FlashDuetHistoryAdapter : BaseMoreAdapter<FlashDuetHistoryEntity>() {

    /**
     * Footer text; a new value only appears the next time the footer row is bound, since setting
     * it triggers no refresh.
     */
    private var tip: String? = null

    /**
     * Rewritten on every getNorItemCount call, so it matches the record count at the last count
     * query; getLastRecordId relies on that.
     */
    private var hasFooter: Boolean = false

    companion object {
        private const val TYPE_NORMAL = 0
        private const val TYPE_FOOTER = 1
    }

    /**
     * Image options with the default head drawable, shared by every avatar load.
     */
    private val optionImg: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()

    /**
     * Built on first use with a 15dp radius converted to pixels; the same Drawable instance is
     * then set as the background of each shown follow button.
     */
    private val gradientDrawable by lazy {
        FlashDuetRoomConfig.LayoutConfig.generateButtonGradientBg(DipPxConversion.dip2px(15f).toFloat())
    }

    /**
     * Receives the avatar, follow and more taps; while it is null, taps do nothing.
     */
    var listener: OnFlashDuetHistoryListener? = null

    fun setFooterTip(tip: String?) {
        this.tip = tip
    }

    /**
     * Removes the first record whose recordId matches and returns whether any records remain. When
     * the list becomes empty the footer goes too, so the whole old range is announced at once: one
     * record plus footer gives a preItemCount of 2 and notifyItemRangeRemoved(0, 2). Otherwise
     * only the removed position is announced. notify(preItemCount) runs even when no record
     * matched.
     */
    fun removeData(recordId: Int): Boolean {
        val preItemCount = itemCount
        val posR = mData.indexOfFirst {
            it?.recordId == recordId
        }
        if (posR != -1) {
            mData.removeAt(posR)
            val afItemCount = itemCount
            if (preItemCount != afItemCount) {
                if (afItemCount == 0) {
                    notifyItemRangeRemoved(0, preItemCount)
                } else {
                    notifyItemRemoved(posR)
                }
            }
        }
        notify(preItemCount)
        return mData.size > 0
    }

    /**
     * Marks every record of that user as followed, so their follow buttons are hidden on the next
     * bind; null entries and entries without a user are skipped.
     */
    fun followUserSuccess(userId: Int) {
        val preItemCount = itemCount
        mData.forEach {
            val user = it?.user
            if (it != null && user != null && user.userId == userId) {
                it.isFollow = true
            }
        }
        notify(preItemCount)
    }

    /**
     * With no records left, getNorItemCount also drops the footer, giving zero rows.
     */
    fun clearAll() {
        val preItemCount = itemCount
        mData.clear()
        notify(preItemCount)
    }

    /**
     * Adds one row for the footer only when there is data: 3 records give 4 rows with the footer
     * at position 3, while 0 records give 0 rows and no footer.
     */
    override fun getNorItemCount(): Int {
        val count = mData.size
        return if (count > 0) {
            //有数据设置有尾部
            hasFooter = true
            count + 1
        } else {
            hasFooter = false
            count
        }
    }

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_NORMAL) {
            FlashDuetHistoryViewHolder(view)
        } else {
            FootViewHolder(view)
        }
    }

    override fun getNorItemType(position: Int): Int {
        // Uses the footer-inclusive count so the last position maps to the footer, e.g. 3 records
        // give count 4 and position 3 is TYPE_FOOTER.
        val count = getNorItemCount()
        return when {
            count > 0 && position == count - 1 -> TYPE_FOOTER
            else -> TYPE_NORMAL
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == TYPE_NORMAL) {
            R.layout.item_flash_duet_history_layout
        } else {
            R.layout.item_flash_duet_history_footer_layout
        }
    }

    /**
     * Dispatches on the holder class; the footer ignores itemData and shows only the current tip.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: FlashDuetHistoryEntity?) {
        if (holder is FlashDuetHistoryViewHolder) {
            holder.onBindData(itemData, mOnBaseClickListener, optionImg, gradientDrawable)
        } else if (holder is FootViewHolder) {
            holder.onBindUI(tip)
        }
    }

    /**
     * Initialized with the adapter, so it exists before any row is bound. Each tag is written by
     * onBindData; a missing tag ends the click without calling the listener.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.civFlashDuetHistoryAvatar -> {
                    val user = v.tag as BaseUserEntity? ?: return
                    listener?.onAvatarClick(user)
                }
                R.id.btvFlashDuetHistoryFollow -> {
                    val user = v.tag as BaseUserEntity? ?: return
                    listener?.onFollowClick(user)
                }
                R.id.ivFlashDuetHistoryMore -> {
                    val recordId = v.tag as Int? ?: return
                    listener?.onMoreClick(recordId)
                }
            }
        }
    }

    fun getLastRecordId(): Int {
        // getNorItemCount runs before hasFooter is read, so the flag matches the count it
        // returned: 3 records give 4 - 2 = 2, the last record's index, and without a footer 1 is
        // subtracted. A null result becomes 0.
        return getItem(getNorItemCount() - if (hasFooter) {
            2
        } else {
            1
        })?.recordId ?: 0
    }

    /**
     * Holds the views of one record row; onBindData sets them from a FlashDuetHistoryEntity each
     * time the row is bound.
     */
    class FlashDuetHistoryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val civFlashDuetHistoryAvatar: CircleImageView =
            itemView.findViewById(R.id.civFlashDuetHistoryAvatar)
        private val btvFlashDuetHistoryFollow: BaseTextView =
            itemView.findViewById(R.id.btvFlashDuetHistoryFollow)
        private val ulvFlashDuetHistoryLevel: UserLevelView =
            itemView.findViewById(R.id.ulvFlashDuetHistoryLevel)
        private val nvFlashDuetHistoryNickname: NicknameView =
            itemView.findViewById(R.id.nvFlashDuetHistoryNickname)
        private val ivFlashDuetHistorySex: ImageView =
            itemView.findViewById(R.id.ivFlashDuetHistorySex)
        private val ivFlashDuetHistoryLineState: ImageView =
            itemView.findViewById(R.id.ivFlashDuetHistoryLineState)
        private val btvFlashDuetHistoryDesc: BaseTextView =
            itemView.findViewById(R.id.btvFlashDuetHistoryDesc)
        private val btvFlashDuetHistoryTagOne: BaseTextView =
            itemView.findViewById(R.id.btvFlashDuetHistoryTagOne)
        private val btvFlashDuetHistoryTagTwo: BaseTextView =
            itemView.findViewById(R.id.btvFlashDuetHistoryTagTwo)
        private val btvFlashDuetHistoryTime: BaseTextView =
            itemView.findViewById(R.id.btvFlashDuetHistoryTime)
        private val ivFlashDuetHistoryMore: ImageView =
            itemView.findViewById(R.id.ivFlashDuetHistoryMore)

        fun onBindData(
            data: FlashDuetHistoryEntity?,
            click: OnBaseClickListener,
            optionImg: DisplayImageOptions,
            flashDuetBtnBg: Drawable
        ) {
            // Tags are assigned before the null check so a reused row never keeps the previous
            // record's user or id; with null data they become null and clicks are ignored.
            civFlashDuetHistoryAvatar.tag = data?.user
            civFlashDuetHistoryAvatar.setOnClickListener(click)
            btvFlashDuetHistoryFollow.tag = data?.user
            btvFlashDuetHistoryFollow.setOnClickListener(click)
            ivFlashDuetHistoryMore.tag = data?.recordId
            ivFlashDuetHistoryMore.setOnClickListener(click)
            if (data != null) {
                // Avatar, level, nickname, sex icon and follow button are only updated when the
                // record has a user.
                data.user?.let { user ->
                    ImageLoader.ins().displayImage(user.portrait, civFlashDuetHistoryAvatar, optionImg)
                    ulvFlashDuetHistoryLevel.setUserLevel(user.level)
                    nvFlashDuetHistoryNickname.setNickname(user)
                    // Gender 1 shows the male icon, any other value the female one.
                    ivFlashDuetHistorySex.setImageResource(if (user.gender == 1) {
                        R.drawable.male
                    } else {
                        R.drawable.female
                    })
                    if (!data.isFollow) {
                        btvFlashDuetHistoryFollow.visibility = View.VISIBLE
                        btvFlashDuetHistoryFollow.background = flashDuetBtnBg
                    } else {
                        btvFlashDuetHistoryFollow.visibility = View.GONE
                    }
                }
                ivFlashDuetHistoryLineState.setImageResource(
                    if (data.isOnLine()) {
                        R.drawable.circle_point_green_v2
                    } else {
                        R.drawable.circle_point_50b
                    }
                )
                // A count of exactly 1 uses the one-argument text; any other count, including 0,
                // is passed as the second format argument.
                btvFlashDuetHistoryDesc.text =
                    if (data.singBeatNum == 1) {
                        btvFlashDuetHistoryDesc.context.getString(
                            R.string.flash_duet_history_sing_desc_one,
                            data.getBeatName()
                        )
                    } else {
                        btvFlashDuetHistoryDesc.context.getString(
                            R.string.flash_duet_history_sing_desc_two,
                            data.getBeatName(),
                            data.singBeatNum
                        )
                    }
                // Made visible first because the else branch hides it and a reused row may still
                // be hidden.
                btvFlashDuetHistoryTagOne.visibility = View.VISIBLE
                // Statuses 3, 1 and 2 each pick their own text, text color and tinted background;
                // status 1 also switches text by gender, and any other status hides the tag.
                when (data.explosionLightStatus) {
                    3 -> {
                        btvFlashDuetHistoryTagOne.text =
                            btvFlashDuetHistoryTagOne.context.getString(R.string.flash_duet_history_sing_tag_one)
                        btvFlashDuetHistoryTagOne.setTextColor(
                            ContextCompat.getColor(
                                btvFlashDuetHistoryTagOne.context,
                                R.color.color_ff68aa
                            )
                        )
                        btvFlashDuetHistoryTagOne.background =
                            ContextCompat.getDrawable(btvFlashDuetHistoryTagOne.context, R.drawable.shape_solid_33ff68aa_radius_15dp)
                    }
                    1 -> {
                        btvFlashDuetHistoryTagOne.text =
                            if (data.user?.gender == 1) {
                                btvFlashDuetHistoryTagOne.context.getString(R.string.flash_duet_history_sing_tag_two)
                            } else {
                                btvFlashDuetHistoryTagOne.context.getString(R.string.flash_duet_history_sing_tag_three)
                            }
                        btvFlashDuetHistoryTagOne.setTextColor(
                            ContextCompat.getColor(
                                btvFlashDuetHistoryTagOne.context,
                                R.color.color_e6885e
                            )
                        )
                        btvFlashDuetHistoryTagOne.background =
                            ContextCompat.getDrawable(btvFlashDuetHistoryTagOne.context, R.drawable.shape_solid_33e6885e_radius_15dp)
                    }
                    2 -> {
                        btvFlashDuetHistoryTagOne.text =
                            btvFlashDuetHistoryTagOne.context.getString(R.string.flash_duet_history_sing_tag_four)
                        btvFlashDuetHistoryTagOne.setTextColor(
                            ContextCompat.getColor(
                                btvFlashDuetHistoryTagOne.context,
                                R.color.color_58d7ff
                            )
                        )
                        btvFlashDuetHistoryTagOne.background =
                            ContextCompat.getDrawable(btvFlashDuetHistoryTagOne.context, R.drawable.shape_solid_3358d7ff_radius_15dp)
                    }
                    else -> {
                        btvFlashDuetHistoryTagOne.visibility = View.GONE
                    }
                }
                // Shown only for status 3 with a positive duration. The duration is divided by 60
                // and rounded up, so 61 gives 2 and 120 gives 2; that number picks the plural form
                // and fills it.
                if (data.duration > 0 && data.explosionLightStatus == 3) {
                    val min = ceil(data.duration.toDouble() / 60.0f).toInt()
                    btvFlashDuetHistoryTagTwo.text =
                        btvFlashDuetHistoryTagTwo.context.resources.getQuantityString(R.plurals.flash_duet_history_sing_together_time, min, min)
                    btvFlashDuetHistoryTagTwo.visibility = View.VISIBLE
                } else {
                    btvFlashDuetHistoryTagTwo.visibility = View.GONE
                }
                btvFlashDuetHistoryTime.text = TimeFormat.getCommonFormatTime2ByServer(data.endTime)
            }
        }
    }

    class FootViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var tvCommonTips: BaseTextView = view.findViewById(R.id.tvCommonTips)

        /**
         * A null or empty tip leaves the text already in the view unchanged.
         */
        fun onBindUI(tip: String?) {
            if (tip.isNullOrEmpty()) {
                return
            }
            tvCommonTips.text = tip
        }
    }

    /**
     * Each callback gets the value stored in the tapped view's tag.
     */
    interface OnFlashDuetHistoryListener {
        fun onAvatarClick(user: BaseUserEntity)
        fun onFollowClick(user: BaseUserEntity)
        fun onMoreClick(recordId: Int)
    }

}
