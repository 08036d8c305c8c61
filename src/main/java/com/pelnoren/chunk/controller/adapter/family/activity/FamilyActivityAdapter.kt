/*
 * Shows family activities in a RecyclerView, one row per FamilyActivityEntity, and reports taps on
 * a row or on a host avatar to one registered IFamilyActivityAdapter. Data arrives through
 * setData, which replaces the whole backing list and announces a removal followed by an insertion.
 * onBindViewHolder gives each ViewHolder its own entry and the one before it, so bindData can show
 * the week and date only on the first activity of a day. Each bound view stores its entity or host
 * record in its tag, and one shared click listener picks the callback by the tag's type.
 * getItemPosition and getItem map a calendar entry or a position back to list data.
 */
package com.pelnoren.chunk.controller.adapter.family.activity

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.CustomizeCircleImageView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.chunk.model.family.activity.FamilyCalendarEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

/**
 * 家族活动列表Adapter
 */
class FamilyActivityAdapter : RecyclerView.Adapter<FamilyActivityAdapter.ViewHolder>() {

    /**
     * Built once per adapter and reused for the cover image and both host avatars in every row.
     */
    private val mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.default_load).build()

    /**
     * Null until the first setData; readers treat null as an empty list, so getItemCount returns
     * 0.
     */
    private var mList: ArrayList<FamilyActivityEntity>? = null

    /**
     * Receiver of clicks; while it is unset, taps are dropped because every call on it is a safe
     * call.
     */
    private var mFamilyActivityAdapter: IFamilyActivityAdapter? = null

    /**
     * 房主昵称限制最大宽度
     */
    private val mAnchorNicknameMaxWidth = DipPxConversion.dip2px(60F)

    /**
     * Inner so it can reach the adapter's shared click listener, image options and nickname width
     * cap; every view lookup happens once, when the holder is constructed.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * 正在绑定的活动数据
         */
        var bindingFamilyActivity: FamilyActivityEntity? = null
            // Only bindData writes this, and it does so even when the entity is null.
            private set
        /**
         * 当天的第一个活动
         */
        var isSomeDayFirstActivity = false
            // Assigned only after bindData's null check, so a null entity leaves the value from
            // the previous bind.
            private set

        /**
         * 活动开始时间 - 周
         */
        private val mItemFamilyActivityTvDateWeekView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_dateWeekView)
        /**
         * 活动开始时间 - 日期
         */
        private val mItemFamilyActivityTvDateTimeView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_dateTimeView)
        /**
         * 活动开始时间 - 时间段
         */
        private val mItemFamilyActivityTvDateHourView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_dateHourView)

        /**
         * 容器：背景、活动状态背景
         */
        private val mItemFamilyActivityClLayout: View = itemView.findViewById(R.id.itemFamilyActivity_cl_layout)
        /**
         * 房间封面
         */
        private val mItemFamilyActivityIvCoverImageView: CustomizeCircleImageView = itemView.findViewById(R.id.itemFamilyActivity_iv_coverImageView)
        /**
         * 活动状态 - 背景容器
         */
        private val mItemFamilyActivityVActiveImageView: View = itemView.findViewById(R.id.itemFamilyActivity_v_activeImageView)
        /**
         * 活动状态 - 背景图
         */
        private val mItemFamilyActivityIvActiveImageView: ImageView = itemView.findViewById(R.id.itemFamilyActivity_iv_activeImageView)
        /**
         * 活动状态 - 背景容器中的活动状态文字
         */
        private val mItemFamilyActivityTvActiveTextView: View = itemView.findViewById(R.id.itemFamilyActivity_tv_activeTextView)
        /**
         * 房间类型
         */
        private val mItemFamilyActivityTvRoomTypeTextView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_roomTypeTextView)
        /**
         * 房间名
         */
        private val mItemFamilyActivityTvRoomNameTextView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_roomNameTextView)
        /**
         * 房间号
         */
        private val mItemFamilyActivityTvRoomCodeTextView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_roomCodeTextView)
        /**
         * 房主1 - 头像
         */
        private val mItemFamilyActivityIvRoomAnchor1ImageView: CircleImageView = itemView.findViewById(R.id.itemFamilyActivity_iv_roomAnchor1ImageView)
        /**
         * 房主1 - 昵称
         */
        private val mItemFamilyActivityTvRoomAnchor1TextView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_roomAnchor1TextView)
        /**
         * 两个房主的分割线
         */
        private val mItemFamilyActivityVRoomAnchorSeparatorView: View = itemView.findViewById(R.id.itemFamilyActivity_v_roomAnchorSeparatorView)
        /**
         * 房主2 - 头像
         */
        private val mItemFamilyActivityIvRoomAnchor2ImageView: CircleImageView = itemView.findViewById(R.id.itemFamilyActivity_iv_roomAnchor2ImageView)
        /**
         * 房主2 - 昵称
         */
        private val mItemFamilyActivityTvRoomAnchor2TextView: TextView = itemView.findViewById(R.id.itemFamilyActivity_tv_roomAnchor2TextView)

        init {
            // The row and both host avatars share one listener, and the callback that fires
            // depends only on what bindData stored in the clicked view's tag.
            itemView.setOnClickListener(mOnClickListener)

            mItemFamilyActivityIvRoomAnchor1ImageView.setOnClickListener(mOnClickListener)
            mItemFamilyActivityIvRoomAnchor2ImageView.setOnClickListener(mOnClickListener)

        }

        // Holders are recycled, so each branch sets visibility, text, tags and widths explicitly
        // to keep a previous row's state from showing. lastEntity is the previous list entry, or
        // null for position 0.
        fun bindData(entity: FamilyActivityEntity?, lastEntity: FamilyActivityEntity?) {
            bindingFamilyActivity = entity
            itemView.tag = entity
            // The bound entity and row tag are set before this return, so a null entry clears the
            // click target, but the other views keep their old content.
            entity ?: return

            // Only the immediately previous entry is compared, so same-day activities must be
            // adjacent to share one header. If items 3 and 4 fall on the same day, item 4 hides
            // the week and date and shows only its time range.
            if (entity.isSameDayActivity(lastEntity)) {
                isSomeDayFirstActivity = false
                mItemFamilyActivityTvDateWeekView.visibility = View.GONE
                mItemFamilyActivityTvDateTimeView.visibility = View.GONE
            } else {
                isSomeDayFirstActivity = true
                mItemFamilyActivityTvDateWeekView.visibility = View.VISIBLE
                mItemFamilyActivityTvDateWeekView.text = mItemFamilyActivityTvDateWeekView.resources.getString(entity.startWeek.getString())
                mItemFamilyActivityTvDateTimeView.visibility = View.VISIBLE
                mItemFamilyActivityTvDateTimeView.text = mItemFamilyActivityTvDateTimeView.resources.getString(R.string.family_activity_month_day_formart, entity.startMonthText, entity.startDayText)
            }
            // Shown on every row: the start and end times, each formatted as HH_mm, joined through
            // the splash string resource.
            mItemFamilyActivityTvDateHourView.text = mItemFamilyActivityTvDateHourView.resources.getString(R.string.splash, TimeFormat.getTime(entity.startTime.toLong(), TimeFormat.Pattern.HH_mm), TimeFormat.getTime(entity.endTime.toLong(), TimeFormat.Pattern.HH_mm))

            // The card background depends on the room type; resource 0 removes the background for
            // any type that look does not map to Normal or VoiceChat.
            mItemFamilyActivityClLayout.setBackgroundResource(
                    when (RoomConfig.RoomTypeEnum.look(entity.roomType)) {
                        RoomConfig.RoomTypeEnum.Normal -> R.drawable.shape_gradient_fff0f2_fff9f9_270_radius_15dp
                        RoomConfig.RoomTypeEnum.VoiceChat -> R.drawable.shape_gradient_f3efff_faf9ff_270_radius_15dp
                        else -> 0
                    }
            )

            // The cover shows the room owner's portrait; a null owner passes a null portrait to
            // the loader.
            ImageLoader.ins().displayImage(entity.owner?.portrait, mItemFamilyActivityIvCoverImageView, mDisplayImageOptions)

            // The live window includes both ends. With startTime 100 and endTime 200, a server
            // time of exactly 200 still counts as live.
            val serverTime = TimeFormat.getServerTimeByLocal()
            if (serverTime >= entity.startTime && serverTime <= entity.endTime) {
                mItemFamilyActivityIvActiveImageView.visibility = View.VISIBLE
                val drawable = mItemFamilyActivityIvActiveImageView.drawable
                // The frame animation is started only if the image's drawable is an
                // AnimationDrawable; any other drawable is just shown.
                if (drawable is AnimationDrawable) {
                    drawable.start()
                }
                mItemFamilyActivityVActiveImageView.visibility = View.VISIBLE
                mItemFamilyActivityTvActiveTextView.visibility = View.VISIBLE
                // A live row gets a 2dp border on the cover, and the else branch resets it to 0 so
                // a recycled row loses it.
                mItemFamilyActivityIvCoverImageView.setBorderWidth(DipPxConversion.dip2px(itemView.context, 2F))
            } else {
                mItemFamilyActivityIvActiveImageView.visibility = View.GONE
                mItemFamilyActivityIvActiveImageView.clearAnimation()
                mItemFamilyActivityVActiveImageView.visibility = View.GONE
                mItemFamilyActivityTvActiveTextView.visibility = View.GONE
                mItemFamilyActivityIvCoverImageView.setBorderWidth(0F)
            }

            // The background is set inside each branch, so an unknown room type clears the
            // background while its text becomes empty.
            mItemFamilyActivityTvRoomTypeTextView.text = when (RoomConfig.RoomTypeEnum.look(entity.roomType)) {
                RoomConfig.RoomTypeEnum.Normal -> {
                    mItemFamilyActivityTvRoomTypeTextView.setBackgroundResource(R.drawable.shape_half_circle_gradient_ff5d6e_ffa27e_angle_0)
                    mItemFamilyActivityTvRoomTypeTextView.resources.getString(R.string.family_activity_normal_room)
                }
                RoomConfig.RoomTypeEnum.VoiceChat -> {
                    mItemFamilyActivityTvRoomTypeTextView.setBackgroundResource(R.drawable.shape_half_circle_gradient_8f7eff_8dc4ff_angle_0)
                    mItemFamilyActivityTvRoomTypeTextView.resources.getString(R.string.family_activity_voice_chat_room)
                }
                else -> {
                    mItemFamilyActivityTvRoomTypeTextView.setBackgroundResource(0)
                    ""
                }
            }
            mItemFamilyActivityTvRoomNameTextView.text = entity.title
            // The room code label is the prefix string resource followed directly by roomCode in
            // its string form.
            mItemFamilyActivityTvRoomCodeTextView.text = mItemFamilyActivityTvRoomCodeTextView.resources.getString(R.string.family_activity_room_code) + entity.roomCode

            val anchors = entity.anchors
            // Null and empty lists take this branch alike. INVISIBLE rather than GONE keeps the
            // space of the host area, and the null tags make avatar taps do nothing.
            if (anchors.isNullOrEmpty()) {
                // 没有房主数据
                mItemFamilyActivityIvRoomAnchor1ImageView.visibility = View.INVISIBLE
                mItemFamilyActivityIvRoomAnchor1ImageView.tag = null
                mItemFamilyActivityTvRoomAnchor1TextView.visibility = View.INVISIBLE

                mItemFamilyActivityVRoomAnchorSeparatorView.visibility = View.GONE

                mItemFamilyActivityIvRoomAnchor2ImageView.visibility = View.INVISIBLE
                mItemFamilyActivityIvRoomAnchor2ImageView.tag = null
                mItemFamilyActivityTvRoomAnchor2TextView.visibility = View.INVISIBLE
            } else if (anchors.size == 1) {
                // 有1个房主数据
                mItemFamilyActivityIvRoomAnchor1ImageView.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(anchors[0].portrait, mItemFamilyActivityIvRoomAnchor1ImageView, mDisplayImageOptions)
                mItemFamilyActivityIvRoomAnchor1ImageView.tag = anchors[0]
                mItemFamilyActivityTvRoomAnchor1TextView.visibility = View.VISIBLE
                mItemFamilyActivityTvRoomAnchor1TextView.text = anchors[0].nickname
                // With one host the nickname has no width cap, which removes any cap left over
                // from a recycled two-host row.
                mItemFamilyActivityTvRoomAnchor1TextView.maxWidth = Int.MAX_VALUE

                mItemFamilyActivityVRoomAnchorSeparatorView.visibility = View.GONE

                // The second host views are GONE here, not INVISIBLE, so they take no space beside
                // the first host.
                mItemFamilyActivityIvRoomAnchor2ImageView.visibility = View.GONE
                mItemFamilyActivityIvRoomAnchor2ImageView.tag = null
                mItemFamilyActivityTvRoomAnchor2TextView.visibility = View.GONE
                mItemFamilyActivityTvRoomAnchor2TextView.text = ""
            } else {
                // 有2个房主数据（接口数据超过2个，会被舍去）
                mItemFamilyActivityIvRoomAnchor1ImageView.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(anchors[0].portrait, mItemFamilyActivityIvRoomAnchor1ImageView, mDisplayImageOptions)
                mItemFamilyActivityIvRoomAnchor1ImageView.tag = anchors[0]
                mItemFamilyActivityTvRoomAnchor1TextView.visibility = View.VISIBLE
                mItemFamilyActivityTvRoomAnchor1TextView.text = anchors[0].nickname
                // With two hosts, both nicknames are capped at 60dp converted to pixels so they
                // can sit side by side. Only indices 0 and 1 are read, so any further hosts are
                // ignored.
                mItemFamilyActivityTvRoomAnchor1TextView.maxWidth = mAnchorNicknameMaxWidth

                mItemFamilyActivityVRoomAnchorSeparatorView.visibility = View.VISIBLE

                mItemFamilyActivityIvRoomAnchor2ImageView.visibility = View.VISIBLE
                ImageLoader.ins().displayImage(anchors[1].portrait, mItemFamilyActivityIvRoomAnchor2ImageView, mDisplayImageOptions)
                mItemFamilyActivityIvRoomAnchor2ImageView.tag = anchors[1]
                mItemFamilyActivityTvRoomAnchor2TextView.visibility = View.VISIBLE
                mItemFamilyActivityTvRoomAnchor2TextView.text = anchors[1].nickname
                mItemFamilyActivityTvRoomAnchor2TextView.maxWidth = mAnchorNicknameMaxWidth
            }

        }

    }

    /**
     * Initialized during adapter construction, before onCreateViewHolder can run, so each holder's
     * init passes a non-null listener.
     */
    private val mOnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // A row's tag is a FamilyActivityEntity and an avatar's tag is a host record. A tag of
            // any other type, including null, triggers no callback.
            when (val tag = v?.tag) {
                is FamilyActivityEntity -> {
                    mFamilyActivityAdapter?.onItemClick(tag)
                }
                is BaseUserEntity -> {
                    mFamilyActivityAdapter?.onAnchorAvatarClick(tag)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_activity, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The previous entry is passed for date grouping; position 0 has none and gets null.
        holder.bindData(
                mList?.get(position),
                if (position == 0) {
                    null
                } else {
                    mList?.get(position - 1)
                }
        )
    }

    override fun getItemCount(): Int = mList?.size ?: 0

    /**
     * 设置数据源
     */
    fun setData(list: List<FamilyActivityEntity>) {
        // Read before the clear so that the removal notice covers every old row.
        val count = itemCount
        if (count > 0) {
            notifyItemRangeRemoved(0, count)
            mList?.clear()
        }
        if (mList.isNullOrEmpty()) {
            // The caller's list is copied into a new ArrayList, so later changes to it do not
            // reach the adapter.
            mList = ArrayList(list)
        } else {
            mList?.addAll(list)
        }
        // Insertion is announced from index 0 with the new size; an empty input gives a notice
        // with a count of 0.
        notifyItemRangeInserted(0, itemCount)
    }

    /**
     * 设置监听
     */
    fun setFamilyActivityAdapter(listener: IFamilyActivityAdapter) {
        mFamilyActivityAdapter = listener
    }

    /**
     * Returns the index of the first activity whose applyId equals the calendar's. Returns -1 when
     * the calendar has no data, the list is null or nothing matches. forEachIndexed is inline, so
     * the return inside its lambda exits the whole function.
     */
    fun getItemPosition(calendar: FamilyCalendarEntity): Int {
        if (calendar.hasData) {
            mList?.forEachIndexed { index, activity ->
                if (calendar.applyId == activity.applyId) {
                    return index
                }
            }
        }
        return -1
    }

    fun getItem(position: Int): FamilyActivityEntity? {
        // Checked against itemCount, so negative or past-the-end positions return null instead of
        // throwing.
        return if (position in 0 until itemCount) {
            mList?.get(position)
        } else {
            null
        }
    }

    /**
     * Callback contract set through setFamilyActivityAdapter. onItemClick gets the tapped row's
     * entity, and onAnchorAvatarClick gets the record of the tapped host.
     */
    interface IFamilyActivityAdapter {

        fun onItemClick(entity: FamilyActivityEntity)

        fun onAnchorAvatarClick(entity: BaseUserEntity)

    }

}
