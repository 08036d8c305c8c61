/*
 * Holds one player's lobby profile for the draw-and-guess game: the user, an avatar-frame key,
 * history counters and medals. initSelf fills it from a server JSON object. writeToParcel and
 * Creator move it between components, and both must handle the fields in the same order.
 * assertSelfNonNull reports whether a user was set.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * des: 你画我猜-大厅-个人
 */
data class GuessDrawHomeEntity(
		var user: BaseUserEntity? = null,  //用户信息
		var pendant: String? = null,  //头像框 key
		var tacitCount: Int = 0,  //默契次数
		var totalScore: Int = 0,
		var championCount: Int = 0,  //冠军次数
		var medals: MutableList<MedalWallsEntity>? = null  //勋章信息
) : IEntity, Parcelable {

    override fun clone(): Any {
    	return super.clone()
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
        	// Inside apply, pendant is read from the nested user object, and that same object then
        	// builds user. user is assigned even when the key is missing.
        	user = BaseUserEntity(it.optJSONObject("user")?.apply {
        		pendant = optString("pendant")
	        })
            // The counters change only when a history object is present; otherwise the earlier
            // values stay.
            it.optJSONObject("history")?.apply {
            	tacitCount = optInt("tacitCount")
                totalScore = optInt("totalScore")
                championCount = optInt("championCount")
            }
	        // A missing medals array leaves medals untouched rather than clearing it.
	        it.optJSONArray("medals")?.let {medalsa ->
		        medals = ArrayList(medalsa.length())
		        for (index in 0 until medalsa.length()) {
		        	medals?.add(MedalWallsEntity(medalsa.optJSONObject(index)))
		        }
	        }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return user != null
    }

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeParcelable(user, flags)
		parcel.writeString(pendant)
		parcel.writeInt(tacitCount)
		parcel.writeInt(totalScore)
		parcel.writeInt(championCount)
		// A 0/1 flag marks null, so createFromParcel can tell null from an empty list. For
		// example, null writes only 0, while two medals write 1, then 2, then both items.
		if (medals == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(medals!!.size)
			for (item in medals!!) {
				parcel.writeParcelable(item, flags)
			}
		}
	}

	class Creator : Parcelable.Creator<GuessDrawHomeEntity> {
		override fun createFromParcel(parcel: Parcel): GuessDrawHomeEntity {
			return GuessDrawHomeEntity(
				parcel.readParcelable(GuessDrawHomeEntity::class.java.classLoader),
				parcel.readString(),
				parcel.readInt(),
				parcel.readInt(),
				parcel.readInt(),
				if (parcel.readInt() == 0) {
					null
				} else {
					val readInt = parcel.readInt()
					ArrayList<MedalWallsEntity>(readInt).apply {
						for (i in 0..readInt - 1) {
							add(parcel.readParcelable(GuessDrawHomeEntity::class.java.classLoader))
						}
					}
				}
			)
		}

		override fun newArray(size: Int): Array<GuessDrawHomeEntity?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<GuessDrawHomeEntity> = Creator()
	}
}
