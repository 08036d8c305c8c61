/*
 * Holds one novice task's progress counters, its display strings, two teaching limits and a
 * teaching flag, filled from a JSON object and passed between Android components as a Parcelable.
 * JSON is read by initSelf, either directly or through the JSONObject constructor, which starts
 * from the all-default primary constructor. writeToParcel and Creator.createFromParcel must use
 * the same field order: three ints, three strings, two ints, then the flag as an int. equals and
 * hashCode are written out by hand over all nine properties, so both must change whenever a
 * property is added.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class NoviceTaskInfoEntity (
    public var complete:Int = 0,
    public var isReceive:Int = 0,
    public var total:Int = 0,

    public var taskIcon:String? = null,
    public var taskName:String? = null,
    public var taskReward:String? = null,

    public var dayNoviceTeachingLimit:Int = 0,
    public var perClientNoviceTeachingLimit:Int = 0,

    public var isNoviceTeaching:Boolean = false): IEntity, Parcelable {
    /**
     * Rebuilds an entity by reading values in exactly the order writeToParcel wrote them; any
     * nonzero last int becomes true.
     */
    class Creator : Parcelable.Creator<NoviceTaskInfoEntity> {
        override fun createFromParcel(parcel: Parcel): NoviceTaskInfoEntity {
            return NoviceTaskInfoEntity(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),

                parcel.readString(),
                parcel.readString(),
                parcel.readString(),

                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0)
        }

        /**
         * The returned array holds only nulls; the parcel framework fills it.
         */
        override fun newArray(size: Int): Array<NoviceTaskInfoEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoviceTaskInfoEntity> = Creator()
    }

    /**
     * Calls the no-argument primary constructor first, so a null JSON object leaves every default
     * (zeros, nulls, false).
     */
    public constructor(jsonObject: JSONObject?):this(){
        initSelf(jsonObject)
    }
    override fun initSelf(jsonObject: JSONObject?) {
        if(jsonObject != null){
            complete = jsonObject.optInt("complete")
            isReceive = jsonObject.optInt("isReceive")
            total = jsonObject.optInt("total")
            // If "task" is absent, the three strings stay null. If it is present but a key is
            // missing, optString gives an empty string instead.
            jsonObject.optJSONObject("task")?.let {
                taskIcon = it.optString("icon")
                taskName = it.optString("name")
                taskReward = it.optString("reward")
            }

            dayNoviceTeachingLimit = jsonObject.optInt("dayNoviceTeachingLimit", 0)
            perClientNoviceTeachingLimit = jsonObject.optInt("perClientNoviceTeachingLimit", 0)
            // Only the exact value 1 sets the flag, so 2 gives false.
            isNoviceTeaching = (1 == jsonObject.optInt("isNoviceTeaching", 0))
        }
    }

    /**
     * No field is required, so any parsed instance counts as valid.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is NoviceTaskInfoEntity) return false
        if(complete != other.complete) return false
        if(isReceive != other.isReceive) return false
        if(total != other.total) return false
        if(taskIcon != other.taskIcon) return false
        if(taskName != other.taskName) return false
        if(taskReward != other.taskReward) return false
        if(dayNoviceTeachingLimit != other.dayNoviceTeachingLimit) return false
        if(perClientNoviceTeachingLimit != other.perClientNoviceTeachingLimit) return false
        if(isNoviceTeaching != other.isNoviceTeaching) return false
        return true
    }

    /**
     * Mixes the fields in equals' order with the 31 multiplier; a null string adds 0 and the flag
     * adds 1 or 0. Equal objects therefore hash alike.
     */
    override fun hashCode(): Int {
        var result = complete
        result = 31 * result + isReceive
        result = 31 * result + total
        result = 31 * result + (taskIcon?.hashCode() ?: 0)
        result = 31 * result + (taskName?.hashCode() ?: 0)
        result = 31 * result + (taskReward?.hashCode() ?: 0)
        result = 31 * result + dayNoviceTeachingLimit
        result = 31 * result + perClientNoviceTeachingLimit
        result = 31 * result + (if(isNoviceTeaching) 1 else 0)
        return result
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun toString(): String {
        return "NoviceTaskInfoEntity(complete=$complete, isReceive=$isReceive, total=$total, taskIcon=$taskIcon, taskName=$taskName, taskReward=$taskReward, dayNoviceTeachingLimit=$dayNoviceTeachingLimit, perClientNoviceTeachingLimit=$perClientNoviceTeachingLimit, isNoviceTeaching=$isNoviceTeaching)"
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here is the wire format; createFromParcel reads it back positionally.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(complete)
        out.writeInt(isReceive)
        out.writeInt(total)

        out.writeString(taskIcon)
        out.writeString(taskName)
        out.writeString(taskReward)

        out.writeInt(dayNoviceTeachingLimit)
        out.writeInt(perClientNoviceTeachingLimit)
        out.writeInt(if(isNoviceTeaching) 1 else 0)
    }
}
