/*
 * Turns lists of room collection user entries into RecyclerView rows, and puts a date header row
 * before each run of entries that fall on a new calendar day. setData rebuilds every row, while
 * appendData adds a page after the existing rows and carries the day grouping on from the last
 * row, so a day split across pages gets only one header. Both go through parseAdapterDataList and
 * share collectionList, which every base adapter callback reads by position. The base adapter
 * picks a view type, layout and holder per row, and convert then hands the row to that holder's
 * bindData.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.set.collect.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.location.LocationUtil
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.BitmapDisplayer
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.UserLevelView
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.RoomCollectionUserEntity
import com.pelnoren.party.R

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class VoiceChatRoomCollectionAdapter(context: Context) : BaseMoreAdapter<IEntity>() {
    /**
     * Held weakly; if the context is gone, buildDateEntity labels today's header with an empty
     * string.
     */
    private val mContextRef: WeakReference<Context> = WeakReference(context)
    private var collectionList: ArrayList<IEntity> = arrayListOf()

    /**
     * Shared by every user row holder, so all avatars load with the same circular displayer.
     */
    private val avatarImageOption: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer() as BitmapDisplayer)
            .build()

    /**
     * Only mViewTypeUser is tested in createHolder and getLayoutId, so any other value gets the
     * time header layout and holder.
     */
    private val mViewTypeTime = 1
    private val mViewTypeUser = 2

    fun setData(list: ArrayList<RoomCollectionUserEntity>?) {
        // A non-empty list replaces the rows already held; a null or empty list clears them.
        if (!CollectionUtils.isEmpty(list)) {
            // No starting calendar is passed, so the first entry of a fresh list always gets a
            // header.
            collectionList = parseAdapterDataList(list!!)
        } else {
            collectionList.clear()
        }
        notifyDataSetChanged()
    }

    fun appendData(list: ArrayList<RoomCollectionUserEntity>) {
        // Index of the current last row, -1 when empty; position + 1 is then where the appended
        // rows begin.
        val position = collectionList.size - 1
        var calendar: Calendar? = null
        if (position >= 0) {
            val entity = collectionList.get(position)
            // Only a user row carries a time, so with no rows calendar stays null and the page
            // starts with a header.
            if (entity is RoomCollectionUserEntity) {
                calendar = Calendar.getInstance(Locale.getDefault())
                // Seeding with the last row's day means the first appended entry gets a header
                // only if its day differs. For example, if the last row is from 3 May and the page
                // opens with another 3 May entry, no header is added; a 2 May entry gets one.
                calendar.timeInMillis = entity.createTime ?: 0L
            }
        }

        var result = parseAdapterDataList(list, calendar)
        collectionList.addAll(result)
        // The new rows start at the old size, position + 1.
        notifyItemRangeInserted(position + 1, result.size)
    }

    // Inserts a date header before the first entry of every new day.
    private fun parseAdapterDataList(list: ArrayList<RoomCollectionUserEntity>, calendarBegin: Calendar? = null): ArrayList<IEntity> {
        var result = arrayListOf<IEntity>()
        val todayCalendar = Calendar.getInstance(Locale.getDefault())
        todayCalendar.timeInMillis = TimeFormat.getServerTimeMillisByLocal()
        val todayOfYea = todayCalendar.get(Calendar.DAY_OF_YEAR)

        // Scratch calendar for the entry being examined. When it becomes the new day anchor it is
        // handed to currentCalendar and nulled, so the next entry gets a fresh instance instead of
        // overwriting the anchor.
        var cacheCalendar: Calendar? = Calendar.getInstance(Locale.getDefault())
        var currentCalendar: Calendar? = calendarBegin
        list.forEach {
            // A missing createTime is treated as 0 and grouped by that instant's day.
            var createTime = it.createTime ?: 0

            if (cacheCalendar == null) {
                cacheCalendar = Calendar.getInstance(Locale.getDefault())
            }
            cacheCalendar!!.timeInMillis = createTime
            val currentDayOfYear = cacheCalendar!!.get(Calendar.DAY_OF_YEAR)

            // An entry on the same day as the anchor matches neither branch: it is added with no
            // header and the scratch calendar is reused.
            when {
                currentCalendar == null -> {
                    result.add(buildDateEntity(todayOfYea, currentDayOfYear, createTime))
                    currentCalendar = cacheCalendar
                    cacheCalendar = null
                }
                // Day equality means matching YEAR and DAY_OF_YEAR. For example, entries at 10:00
                // and 09:00 on one day give a header followed by two rows; a following entry from
                // the previous evening adds a second header before it.
                !isCalenderSameDay(currentCalendar, cacheCalendar) -> {
                    result.add(buildDateEntity(todayOfYea, currentDayOfYear, createTime))
                    currentCalendar = cacheCalendar
                    cacheCalendar = null
                }
            }

            result.add(it)
        }
        return result
    }

    private fun buildDateEntity(todayOfYea: Int, currentDayOfYear: Int, createTime: Long): DateEntity {
        // Only day-of-year is compared against the server-based today; a match gives the localized
        // today string, anything else the entry's date in MM_dd.
        return when (currentDayOfYear == todayOfYea) {
            true -> DateEntity(mContextRef.get()?.getString(R.string.time_format_splice_today) ?: "")
            false -> DateEntity(TimeFormat.getTime(createTime, TimeFormat.Pattern.MM_dd))
        }
    }

    /**
     * Header row model; its createTime holds the finished label text, not a timestamp, and it
     * parses nothing from JSON.
     */
    private class DateEntity(val createTime: String) : IEntity {
        override fun initSelf(jsonObject: JSONObject?) {

        }

        override fun assertSelfNonNull(): Boolean {
            return true
        }

        override fun clone(): Any {
            return super.clone()
        }
    }

    private fun isCalenderSameDay(calendarA: Calendar?, calendarB: Calendar?): Boolean {
        return calendarA != null && calendarB != null && calendarA.get(Calendar.YEAR) == calendarB
                .get(Calendar.YEAR) && calendarA.get(Calendar.DAY_OF_YEAR) == calendarB
                .get(Calendar.DAY_OF_YEAR)

    }

    /**
     * Every row that is not a DateEntity, including any other IEntity, is shown as a user row.
     */
    override fun getNorItemType(position: Int): Int {
        return when (collectionList.get(position)) {
            is DateEntity -> mViewTypeTime
            else -> mViewTypeUser
        }
    }

    override fun getNorItemCount(): Int {
        return collectionList.size
    }

    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType == mViewTypeUser) {
            true -> RoomCollectionUserViewHolder(view)
            false -> RoomCollectionTimeViewHolder(view)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return when (viewType == mViewTypeUser) {
            true -> R.layout.item_chat_room_collection_user
            false -> R.layout.item_chat_room_collection_time
        }
    }

    /**
     * The itemData argument is not used; the row is looked up again in collectionList at the same
     * position.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: IEntity?) {
        when {
            holder is RoomCollectionUserViewHolder -> holder.bindData(position, collectionList.get(position))
            holder is RoomCollectionTimeViewHolder -> holder.bindData(position, collectionList.get(position))
        }
    }


    /**
     * Inner so it can reach the adapter's avatarImageOption.
     */
    inner class RoomCollectionUserViewHolder(itemView: View) : RoomCollectionViewHolder(itemView) {

        private val itemRoomCollectionAvatar: ImageView = itemView.findViewById(R.id.itemRoomCollectionAvatar)
        private val itemRoomCollectionGender: ImageView = itemView.findViewById(R.id.itemRoomCollectionGender)
        private val itemRoomCollectionTime: TextView = itemView.findViewById(R.id.itemRoomCollectionTime)
        private val itemRoomCollectionTimeNickname: NicknameView = itemView.findViewById(R.id.itemRoomCollectionTimeNickname)
        private val itemRoomCollectionLocationIcon: ImageView = itemView.findViewById(R.id.itemRoomCollectionLocationIcon)
        private val itemRoomCollectionLocationAddress: TextView = itemView.findViewById(R.id.itemRoomCollectionLocationAddress)
        private val itemRoomCollectionLevelView: UserLevelView = itemView.findViewById(R.id.itemRoomCollectionLevelView)

        override fun bindData(position: Int, entity: IEntity) {
            if (entity is RoomCollectionUserEntity) {
                ImageLoader.ins().displayImage(entity.portrait, itemRoomCollectionAvatar, avatarImageOption)
                // Resource 0 clears the gender icon when neither flag is set, so a recycled view
                // doesn't keep the previous user's icon.
                itemRoomCollectionGender.setImageResource(when {
                    entity.isMale -> R.drawable.male
                    entity.isFemale -> R.drawable.female
                    else ->
                        0
                })
                itemRoomCollectionTimeNickname.setNickname(entity)

                // Every branch sets both the icon visibility and the address text, because holders
                // are reused. The address view itself stays visible, just empty.
                if (entity.isLocationSwitchOn()) {
                    val displayLocation = LocationUtil.getDisplayLocation(entity.locationEntity)
                    if (!TextUtils.isEmpty(displayLocation)) {
                        itemRoomCollectionLocationIcon.visibility = View.VISIBLE
                        itemRoomCollectionLocationAddress.text = displayLocation
                    } else {
                        itemRoomCollectionLocationIcon.visibility = View.GONE
                        itemRoomCollectionLocationAddress.text = null
                    }
                } else {
                    itemRoomCollectionLocationIcon.visibility = View.GONE
                    itemRoomCollectionLocationAddress.text = null
                }

                itemRoomCollectionLevelView.setUserLevel(entity.level)

                // Only the time of day is shown, since the date comes from the header row above.
                itemRoomCollectionTime.text = TimeFormat.getTime(entity.createTime ?: 0, TimeFormat.Pattern.HH_mm)

            }
        }
    }

    /**
     * Nested rather than inner because it needs no adapter state.
     */
    class RoomCollectionTimeViewHolder(itemView: View) : RoomCollectionViewHolder(itemView) {
        private val itemRoomCollectionData: TextView = itemView.findViewById(R.id.itemRoomCollectionData)
        override fun bindData(position: Int, entity: IEntity) {
            when (entity) {
                is DateEntity -> {
                    val layoutParams = itemView.layoutParams
                    if (layoutParams is ViewGroup.MarginLayoutParams) {
                        // The header at the top of the list gets no top margin; later headers get
                        // margin_tiny to set them apart from the previous day's rows.
                        if (position == 0) {
                            layoutParams.topMargin = 0
                        } else {
                            layoutParams.topMargin = itemView.resources
                                    .getDimensionPixelSize(R.dimen.margin_tiny)
                        }
                    }
                    itemRoomCollectionData.text = entity.createTime
                }
            }
        }
    }

    abstract class RoomCollectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(position: Int, entity: IEntity)
    }


    /**
     * Needs at least one row: with an empty list lastPosition is -1 and the index lookup throws.
     * Returns null when the last row is not a user entry or has no createTime.
     */
    fun getLastItemOffset(): Long? {
        val lastPosition = collectionList.size - 1
        val lastItem = collectionList[lastPosition]
        if (lastItem is RoomCollectionUserEntity) {
            return lastItem.createTime
        }
        return null
    }


}
