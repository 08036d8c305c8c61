/*
 * Base model for a duet deputy user: it adds a duet id parsed from JSON and a task id supplied by
 * the caller to the base user fields. CurrentDuetDeputyUserEntity extends it.
 */
package com.pelnoren.chunk.model.room.duet

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

open class DuetDeputyUserEntity : BaseUserEntity, IEntity, Parcelable {
    companion object CREATOR : Parcelable.Creator<DuetDeputyUserEntity> {
        override fun createFromParcel(parcel: Parcel): DuetDeputyUserEntity {
            return DuetDeputyUserEntity(parcel)
        }

        override fun newArray(size: Int): Array<DuetDeputyUserEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Comes from the constructor argument rather than from JSON, so appendSelfKeyValue does not
     * write it, but the parcel does.
     */
    val taskId: String?
    var duetId: String? = null
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // The qualified super selects the IEntity implementation of clone.
        return super<IEntity>.clone()
    }

    /**
     * 构造函数
     *
     * @param json JSONObject
     */
    constructor(taskId: String?, json: JSONObject?) : super(json) {
        this.taskId = taskId
    }

    override fun initSelf(jsonObject: JSONObject?) {
        super.initSelf(jsonObject)
        if (jsonObject != null) {
            // A missing duetId becomes an empty string, which assertSelfNonNull rejects just as it
            // rejects null.
            duetId = jsonObject.optString("duetId", "")
        } else {
            duetId = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return super.assertSelfNonNull()
                && null != duetId && duetId!!.isNotEmpty()
    }

    override fun appendSelfKeyValue(builder: JSONObject) {
        super.appendSelfKeyValue(builder)
        builder.put("duetId", duetId ?: "")
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Must match writeToParcel: parent fields first, then taskId, then duetId; subclasses read
        // their own fields after these.
        taskId = parcel.readString()
        duetId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(taskId)
        parcel.writeString(duetId)
    }

    override fun describeContents(): Int {
        return 0
    }

}
