/*
 * Builds the rows for a RecyclerView of room collectors, putting a private DateEntity header
 * before each run of RoomCollectionUserEntity rows whose creation times fall on a new calendar
 * day. setData replaces the rows and appendData extends them, both through parseAdapterDataList.
 * appendData passes in the calendar of the last user row so that a page continuing the same day
 * gets no second header. The base adapter asks for view types, layouts and holders, and convert
 * passes each position to the time holder or the user holder. getLastItemOffset reports the
 * creation time of the last row.
 */
package com.pelnoren.chunk.controller.adapter.room

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.common.location.LocationUtil
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.ImageLoader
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
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * 收藏者adapter
 */
class RoomCollectionAdapter(context: Context) : BaseMoreAdapter<IEntity>() {

    /**
     * Held weakly so the adapter does not keep the context alive; once it is collected, the today
     * label in buildDataEntity becomes an empty string.
     */
    private val mContextRef = WeakReference<Context>(context)
    /**
     * Holds header and user rows mixed together in display order; getNorItemType, convert and
     * getLastItemOffset all index straight into it.
     */
    private var collectionList: ArrayList<IEntity> = ArrayList()
    /**
     * Built once and shared by every user holder; avatars load with the default head drawable and
     * are drawn as circles.
     */
    private val avatarImageOption = LoadImageUtils
            .getBuilder(R.drawable.public_default_head)
            .displayer(CircleBitmapDisplayer())
            .build()

    /**
     * These type codes are returned by getNorItemType and matched in createHolder and getLayoutId,
     * where any code other than mViewTypeUser is treated as a header.
     */
    private val mViewTypeTime = 1
    private val mViewTypeUser = 2

    /**
     * On a non-empty list the parsed rows replace the existing rows. On a null or empty list
     * everything is cleared.
     */
    fun setData(list: ArrayList<RoomCollectionUserEntity>?) {
        if (!CollectionUtils.isEmpty(list)) {
            collectionList = parseAdapterDataList(list!!)
        } else {
            collectionList.clear()
        }
        // A full refresh, because the whole list may have been swapped or emptied.
        notifyDataSetChanged()
    }

    fun appendData(list: ArrayList<RoomCollectionUserEntity>) {
        val collectionSize = collectionList.size
        // When the last row is a user, its creation time seeds the parse, so new rows from that
        // day join its group without a new header; a null createTime counts as 0, and an empty
        // list gives null, so the parse opens with a header.
        val lastCalendar = if (collectionSize - 1 < 0) {
            null
        } else {
            val entity = collectionList[collectionSize - 1]
            if (entity is RoomCollectionUserEntity) {
                Calendar.getInstance(Locale.getDefault()).apply {
                    timeInMillis = entity.createTime ?: 0L
                }
            } else {
                null
            }
        }
        val parseList = parseAdapterDataList(list, lastCalendar)
        collectionList.addAll(parseList)
        // The new rows start at the old size: with 10 old rows and 3 parsed rows, 10..12.
        notifyItemRangeInserted(collectionSize, parseList.size)
    }

    /**
     * Walks the rows in order and adds a header before the first row, and again before any row
     * whose year or day of year differs from the group's calendar. For example, rows at Mar 3
     * 10:00, Mar 3 09:00 and Mar 2 20:00 with no seed give [Mar 3 header, row, row, Mar 2 header,
     * row].
     */
    private fun parseAdapterDataList(list: ArrayList<RoomCollectionUserEntity>,
                                     lastCalendar: Calendar? = null): ArrayList<IEntity> {
        val dataList = ArrayList<IEntity>()
        var lastDateCalendar: Calendar? = lastCalendar
        // Only the day of year of this server-adjusted "now" is used, to decide whether a header
        // reads as today.
        val nowCalendar = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = TimeFormat.getServerTimeMillisByLocal()
        }
        var nowDay: Int = nowCalendar.get(Calendar.DAY_OF_YEAR)
        var newCalendar: Calendar? = Calendar.getInstance(Locale.getDefault())
        list.forEach {
            val createTime = it.createTime ?: 0L
            // the calendar is handed over to lastDateCalendar on a day change, so a fresh one is needed
            if (newCalendar == null) {
                newCalendar = Calendar.getInstance(Locale.getDefault())
            }
            // When a row is on the same day, the instance is not handed over and is overwritten
            // again by the next row.
            newCalendar?.apply {
                timeInMillis = createTime
            }
            val newDay = newCalendar?.get(Calendar.DAY_OF_YEAR)
            // With no seed, the first row opens a group; return@forEach skips the shared add
            // below, so that row is not added twice.
            if (lastDateCalendar == null) {
                dataList.add(buildDataEntity(nowDay, this, newDay!!, createTime))
                dataList.add(it)
                lastDateCalendar = newCalendar
                newCalendar = null
                return@forEach
            } else if (!lastDateCalendar.isCalenderSameDay(newCalendar)) {
                dataList.add(buildDataEntity(nowDay, this, newDay!!, createTime))
                lastDateCalendar = newCalendar
                newCalendar = null
            }
            dataList.add(it)
        }
        return dataList
    }

    /**
     * The header reads as today when the day of year matches nowDay, and otherwise is createTime
     * formatted as MM_dd; only the day of year is compared here, not the year.
     */
    private fun buildDataEntity(nowDay: Int, collectionAdapter: RoomCollectionAdapter,
                                newDay: Int, createTime: Long): DateEntity {
        val dayString = if (newDay == nowDay) {
            collectionAdapter.mContextRef.get()?.getString(R.string.time_format_splice_today) ?: ""
        } else {
            TimeFormat.getTime(createTime, TimeFormat.Pattern.MM_dd)
        }
        return DateEntity(dayString)
    }

    /**
     * Two calendars count as the same day when both YEAR and DAY_OF_YEAR match; a null on either
     * side gives false.
     */
    private fun Calendar?.isCalenderSameDay(otherCalendar: Calendar?): Boolean {
        return this != null && otherCalendar != null
                && get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
                && get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)
    }

    override fun getNorItemType(position: Int): Int {
        return if (collectionList[position] is DateEntity) {
            mViewTypeTime
        } else {
            mViewTypeUser
        }
    }

    override fun getNorItemCount(): Int = collectionList.size

    /**
     * This must pair the same way as getLayoutId: the user layout goes with the user holder, and
     * every other type goes with the time layout and holder.
     */
    override fun createHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mViewTypeUser) {
            RoomCollectionUserViewHolder(view)
        } else {
            RoomCollectionTimeViewHolder(view)
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return if (viewType == mViewTypeUser) {
            R.layout.item_room_collection_user
        } else {
            R.layout.item_room_collection_time
        }
    }

    /**
     * itemData is ignored; each holder reads collectionList at the same position.
     */
    override fun convert(holder: RecyclerView.ViewHolder, position: Int, itemData: IEntity?) {
        when (holder) {
            is RoomCollectionUserViewHolder -> {
                holder.bindData(position, collectionList[position])
            }
            is RoomCollectionTimeViewHolder -> {
                holder.bindData(position, collectionList[position])
            }
        }
    }

    /**
     * Expects a non-empty list. Every header is added directly before its row, so the last row is
     * always a user row, and the result is null only when that row's createTime is null.
     */
    fun getLastItemOffset(): Long? {
        val itemEntity = collectionList[collectionList.size - 1]
        return if (itemEntity is RoomCollectionUserEntity) {
            itemEntity.createTime
        } else {
            null
        }
    }


    abstract class RoomCollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindData(position: Int, entity: IEntity)
    }

    /**
     * Declared inner so it can reach the adapter's avatarImageOption.
     */
    inner class RoomCollectionUserViewHolder(view: View) : RoomCollectionViewHolder(view) {
        private val itemRoomCollectionAvatar = view.findViewById<ImageView>(R.id.itemRoomCollectionAvatar)
        private val itemRoomCollectionGender = view.findViewById<ImageView>(R.id.itemRoomCollectionGender)
        private val itemRoomCollectionTime = view.findViewById<TextView>(R.id.itemRoomCollectionTime)
        private val itemRoomCollectionTimeNickname = view.findViewById<NicknameView>(R.id.itemRoomCollectionTimeNickname)
        private val itemRoomCollectionLocationIcon = view.findViewById<ImageView>(R.id.itemRoomCollectionLocationIcon)
        private val itemRoomCollectionLocationAddress = view.findViewById<TextView>(R.id.itemRoomCollectionLocationAddress)
        private val itemRoomCollectionLevelView = view.findViewById<UserLevelView>(R.id.itemRoomCollectionLevelView)

        override fun bindData(position: Int, entity: IEntity) {
            if (entity is RoomCollectionUserEntity) {
                ImageLoader.ins().displayImage(
                        entity.portrait,
                        itemRoomCollectionAvatar,
                        avatarImageOption
                )

                // When the entity is neither male nor female, resource 0 is passed, which leaves
                // the view with no gender drawable.
                itemRoomCollectionGender.setImageResource(
                        when {
                            entity.isMale -> {
                                R.drawable.male
                            }
                            entity.isFemale -> {
                                R.drawable.female
                            }
                            else -> {
                                0
                            }
                        }
                )

                itemRoomCollectionTimeNickname.setNickname(entity)
                // The location shows only when the switch is on and the display text is non-empty;
                // every other path hides the icon and clears the text, so a recycled holder keeps
                // no old address.
                if (entity.isLocationSwitchOn()) {
                    val location: CharSequence? = LocationUtil.getDisplayLocation(entity.locationEntity)
                    if (!TextUtils.isEmpty(location)) {
                        itemRoomCollectionLocationIcon.visibility = View.VISIBLE
                        itemRoomCollectionLocationAddress.text = location
                    } else {
                        itemRoomCollectionLocationIcon.visibility = View.GONE
                        itemRoomCollectionLocationAddress.text = null
                    }
                } else {
                    itemRoomCollectionLocationIcon.visibility = View.GONE
                    itemRoomCollectionLocationAddress.text = null
                }
                itemRoomCollectionLevelView.setUserLevel(entity.level)
                // Only hours and minutes are shown, because the date comes from the header row
                // above.
                itemRoomCollectionTime.text = TimeFormat.getTime(entity.createTime
                        ?: 0L, TimeFormat.Pattern.HH_mm)
            }
        }
    }

    class RoomCollectionTimeViewHolder(view: View) : RoomCollectionViewHolder(view) {
        private val itemRoomCollectionData = view.findViewById<TextView>(R.id.itemRoomCollectionData)

        override fun bindData(position: Int, entity: IEntity) {
            if (entity is DateEntity) {
                // The first header sits flush with the top and later headers get margin_tiny; both
                // branches assign the margin because holders are recycled between positions.
                itemView.layoutParams?.let {
                    if (it is ViewGroup.MarginLayoutParams) {
                        if (position == 0) {
                            it.topMargin = 0
                        } else {
                            it.topMargin = itemView.resources.getDimensionPixelSize(R.dimen.margin_tiny)
                        }
                    }
                }
                itemRoomCollectionData.text = entity.createTime
            }
        }
    }

    /**
     * A header row whose createTime holds the already formatted label text, unlike the millisecond
     * createTime of user rows.
     */
    private class DateEntity(val createTime: String) : IEntity {
        @Throws(CloneNotSupportedException::class)
        override fun clone(): Any {
            return super.clone()
        }

        override fun assertSelfNonNull(): Boolean {
            return true
        }

        override fun initSelf(jsonObject: JSONObject?) {
        }

    }

}
