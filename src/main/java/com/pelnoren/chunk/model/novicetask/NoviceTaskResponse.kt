/*
 * Holds the novice task list reply: two texts, a title switch and the parsed task entities.
 * initSelf walks the "tasks" JSON array into NoviceTaskEntity objects, and the parcel stores the
 * texts, the switch, a presence flag, the list size and then each task inline, which CREATOR reads
 * back in the same order.
 */
package com.pelnoren.chunk.model.novicetask

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

data class NoviceTaskResponse(
    var tipText: String? = null,
    var sproutText: String? = null,
    var songquizTitle: Int = 0,
    var tasks: MutableList<NoviceTaskEntity>? = null
): IEntity, Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NoviceTaskResponse> = object : Parcelable.Creator<NoviceTaskResponse> {
            override fun createFromParcel(source: Parcel): NoviceTaskResponse {
                return NoviceTaskResponse(
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    if (source.readInt() == 0){
                        null
                    } else{
                        // The size written after the flag fixes how many NoviceTaskEntity records
                        // follow; an empty list arrives as flag 1 and size 0, not as null.
                        val taskSize = source.readInt()
                        ArrayList<NoviceTaskEntity>(taskSize).apply {
                            for (index in 0 until taskSize){
                                this.add(NoviceTaskEntity.CREATOR.createFromParcel(source))
                            }
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<NoviceTaskResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
    
    constructor(jsonObject: JSONObject?): this(){
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.run {
            this@NoviceTaskResponse.tipText = jsonObject.optString("tipText")
            this@NoviceTaskResponse.sproutText = jsonObject.optString("sproutText")
            this@NoviceTaskResponse.songquizTitle = jsonObject.optInt("songquizTitle")
            // tasks stays null when the key is missing or not an array, which is what
            // assertSelfNonNull checks; getJSONObject throws JSONException if an element is not an
            // object.
            this@NoviceTaskResponse.tasks = jsonObject.optJSONArray("tasks")?.run {
                val taskList = mutableListOf<NoviceTaskEntity>()
                val length = this.length()
                for (index in 0 until length){
                    taskList.add(NoviceTaskEntity(this.getJSONObject(index)))
                }
                taskList
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return this.tasks != null
    }

    fun showSongquizTitle(): Boolean{
        // Any value other than 1, including the default 0 from a missing key, makes this false.
        return this.songquizTitle == 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this@NoviceTaskResponse.tipText)
        dest.writeString(this@NoviceTaskResponse.sproutText)
        dest.writeInt(this@NoviceTaskResponse.songquizTitle)

        if (this@NoviceTaskResponse.tasks == null){
            dest.writeInt(0)
        }else{
            dest.writeInt(1)
            // Tasks go through their own writeToParcel rather than writeParcelable, matching
            // CREATOR's direct NoviceTaskEntity.CREATOR calls.
            dest.writeInt(this@NoviceTaskResponse.tasks?.size ?:0)
            this@NoviceTaskResponse.tasks?.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }
}
