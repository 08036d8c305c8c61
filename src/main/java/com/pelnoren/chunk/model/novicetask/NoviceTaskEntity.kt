/*
 * Models one novice task, built from a JSON object by initSelf or from a Parcel by CREATOR, and
 * nests an optional NoviceTaskButtonEntity. The parcel layout is taskId, name, icon, status,
 * reward, complete, total, link, then an int flag and, when the flag is 1, the button's own fields
 * written inline; CREATOR must read in exactly that order.
 */
package com.pelnoren.chunk.model.novicetask

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class NoviceTaskEntity (
    var taskId: Int = -1,
    var name: String? = null,
    var icon: String? = null,
    var status: Int = -1,
    var reward: String? = null,
    var complete: Int = 0,
    var total: Int = 0,
    var link: String? = null,
    var button: NoviceTaskButtonEntity? = null
): IEntity, Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NoviceTaskEntity> = object : Parcelable.Creator<NoviceTaskEntity> {
            override fun createFromParcel(source: Parcel): NoviceTaskEntity {
                // The button is read with NoviceTaskButtonEntity.CREATOR directly rather than
                // readParcelable, because writeToParcel writes its fields inline after the flag
                // instead of through writeParcelable.
                return NoviceTaskEntity(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    if (source.readInt() == 0) null else NoviceTaskButtonEntity.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<NoviceTaskEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(jsonObject: JSONObject?): this(){
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            // A missing taskId or status stays -1 so assertSelfNonNull can reject it; missing
            // complete and total fall to 0, and missing strings become empty strings.
            this@NoviceTaskEntity.taskId = jsonObject.optInt("taskId", -1)
            this@NoviceTaskEntity.name = jsonObject.optString("name")
            this@NoviceTaskEntity.icon = jsonObject.optString("icon")
            this@NoviceTaskEntity.status = jsonObject.optInt("status", -1)
            this@NoviceTaskEntity.reward = jsonObject.optString("reward")
            this@NoviceTaskEntity.complete = jsonObject.optInt("complete")
            this@NoviceTaskEntity.total = jsonObject.optInt("total")
            this@NoviceTaskEntity.link = jsonObject.optString("link")
            this@NoviceTaskEntity.button = jsonObject.optJSONObject("button")?.run {
                NoviceTaskButtonEntity(this)
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Valid only when both values are non-negative, e.g. {"taskId":5} leaves status at -1 and
        // returns false.
        return this.taskId > -1 && this.status > -1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this@NoviceTaskEntity.taskId)
        dest.writeString(this@NoviceTaskEntity.name)
        dest.writeString(this@NoviceTaskEntity.icon)
        dest.writeInt(this@NoviceTaskEntity.status)
        dest.writeString(this@NoviceTaskEntity.reward)
        dest.writeInt(this@NoviceTaskEntity.complete)
        dest.writeInt(this@NoviceTaskEntity.total)
        dest.writeString(this@NoviceTaskEntity.link)

        // The 0/1 flag lets CREATOR tell a null button apart before trying to read its fields.
        if (button == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            this@NoviceTaskEntity.button?.writeToParcel(dest, flags)
        }

    }

}
