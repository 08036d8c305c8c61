/*
 * Describes one family activity application: ids, title, start and end times, room fields, owner
 * and anchors, built from JSON or from a Parcel. The Parcel path carries the fields from applyId
 * through applyTime in one fixed order, shared by writeToParcel and the Parcel constructor.
 * startMonth and startDay are assigned separately, and their setters keep zero-padded display text
 * in step. isSameDayActivity compares those two values.
 */
package com.pelnoren.chunk.model.family.activity

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.controller.activity.family.activity.FamilyActivityContract
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.readParcelableCompat
import org.json.JSONObject

class FamilyActivityEntity() : IEntity, Parcelable {

    companion object CREATOR : Parcelable.Creator<FamilyActivityEntity> {
        override fun createFromParcel(parcel: Parcel): FamilyActivityEntity {
            return FamilyActivityEntity(parcel)
        }

        override fun newArray(size: Int): Array<FamilyActivityEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * This body runs after every property initializer of the class, so the defaults declared below
     * do not reset the values read here.
     */
    constructor(parcel: Parcel) : this() {
        applyId = parcel.readInt()
        title = parcel.readString()
        startTime = parcel.readInt()
        endTime = parcel.readInt()
        roomId = parcel.readString()
        roomCode = parcel.readString()
        roomType = parcel.readString()
        roomName = parcel.readString()
        // owner is written with writeParcelable, so this read must stay between roomName and
        // applyTime.
        owner = parcel.readParcelableCompat(BaseUserEntity::class.java.classLoader, BaseUserEntity::class.java)
        applyTime = parcel.readInt()
    }

    /**
     * 申请id
     */
    var applyId: Int = 0
        private set
    /**
     * 标题
     */
    var title: String? = ""
        private set
    /**
     * 活动开始时间
     */
    var startTime: Int = 0
        private set
    /**
     * 活动结束时间
     */
    var endTime: Int = 0
        private set
    /**
     * 房间号
     */
    var roomId: String? = ""
        private set
    /**
     * 房间code
     */
    var roomCode: String? = ""
        private set
    /**
     * 房间类型
     */
    var roomType: String? = ""
        private set
    /**
     * 房间名
     */
    var roomName: String? = ""
        private set
    /**
     *  房主用户信息
     */
    var owner: BaseUserEntity? = null
        private set
    /**
     * 主播信息 json数组
     */
    var anchors: ArrayList<BaseUserEntity>? = null
        private set
    /**
     * 申请时间
     */
    var applyTime: Int = 0
        private set

    var startMonth: Int = 0
        set(value) {
            field = value
            // The stored month is treated as zero-based: 0 gives "01", 8 gives "09" and 11 gives
            // "12".
            startMonthText = if (field + 1 < 10) "0${field + 1}" else (field + 1).toString()
        }

    var startDay: Int = 0
        set(value) {
            field = value
            // Single digits are padded: 5 gives "05", while 12 stays "12".
            startDayText = if (field < 10) "0$field" else field.toString()
        }

    var startWeek: FamilyActivityContract.Week = FamilyActivityContract.Week.ZhouRi

    /**
     * This stays empty until startMonth is assigned, because the initial 0 never passes through
     * the setter.
     */
    var startMonthText: String = ""
    private set

    var startDayText: String = ""
    private set

    constructor(jsonObject: JSONObject) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        applyId = jsonObject?.optInt("applyId", 0) ?: 0
        // Title has no elvis fallback, unlike the room fields. A null object therefore leaves
        // title null while the room strings become empty.
        title = jsonObject?.optString("title", "")
        startTime = jsonObject?.optInt("startTime", 0) ?: 0
        endTime = jsonObject?.optInt("endTime", 0) ?: 0
        roomId = jsonObject?.optString("roomId", "") ?: ""
        roomCode = jsonObject?.optString("roomCode", "") ?: ""
        roomType = jsonObject?.optString("roomType", "") ?: ""
        roomName = jsonObject?.optString("roomName", "") ?: ""
        owner = jsonObject?.optJSONObject("owner")?.run {
            BaseUserEntity(this)
        }
        applyTime = jsonObject?.optInt("applyTime", 0) ?: 0

        val anchorsArray = jsonObject?.optJSONArray("anchors")
        // A missing array and an empty array both leave anchors null rather than an empty list.
        if (anchorsArray != null && anchorsArray.length() > 0) {
            val length = anchorsArray.length()
            anchors = ArrayList<BaseUserEntity>(length)
            for (i in 0 until length) {
                anchors?.add(BaseUserEntity(anchorsArray.optJSONObject(i)))
            }
        } else {
            anchors = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // The entity counts as valid only when applyId is non-zero. It is 0 both for a null object
        // and for a missing key.
        return applyId != 0
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isSameDayActivity(another: FamilyActivityEntity?): Boolean {
        // Only day and month are compared, not year or weekday. A null argument returns false.
        return another?.run {
            startDay == this@FamilyActivityEntity.startDay && startMonth == this@FamilyActivityEntity.startMonth
        } ?: false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(applyId)
        parcel.writeString(title)
        parcel.writeInt(startTime)
        parcel.writeInt(endTime)
        parcel.writeString(roomId)
        parcel.writeString(roomCode)
        parcel.writeString(roomType)
        parcel.writeString(roomName)
        parcel.writeParcelable(owner, flags)
        parcel.writeInt(applyTime)
    }
}
