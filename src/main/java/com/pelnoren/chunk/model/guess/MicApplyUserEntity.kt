/*
 * Describes a user waiting to take a mic seat, extending BaseUserEntity with an apply time, queue
 * order, team and beginner flags. JSON input runs through initSelf and JSON output through
 * appendSelfKeyValue, and each calls the parent first. Parcel writing and reading also start with
 * the parent's fields, and the two must keep the same order.
 */
package com.pelnoren.chunk.model.guess

import android.os.Parcel
import android.os.Parcelable

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.user.UserExtraEntity

import org.json.JSONObject

class MicApplyUserEntity : BaseUserEntity, IEntity, Parcelable {
	var userExtra: UserExtraEntity? = null
		private set

	constructor(user: BaseUserEntity, userExtra: UserExtraEntity?) : super(user) {
		this.userExtra = userExtra
	}

	constructor(jsonObject: JSONObject?) : super(jsonObject)

	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		return super<BaseUserEntity>.clone()
	}

	var applyTime: Long = 0
	var seatApplyNum: Int = 0//申请上麦顺序
	var team: String? = null//小队信息 null表示没有小队

	/**
	 * Falls back to false when no userExtra was built.
	 */
	val isSongquizBeginner: Boolean
		get() = userExtra?.isSongquizBeginner ?: false

	val isSingerDuelBeginner: Boolean
		get() = userExtra?.isSingerDuelBeginner ?: false

	override fun initSelf(jsonObject: JSONObject?) {
		super.initSelf(jsonObject)
		jsonObject?.apply {
			applyTime = optLong("applyTime", 0)
			seatApplyNum = optInt("seatApplyNum", 0)
			// The null fallback keeps team null when the key is absent, which matches the no-team
			// meaning.
			team = optString("team", null)
			// Only the value 1 marks a beginner, and these flags are the only data put into the
			// rebuilt userExtra.
			val songquiz = optInt("songquizTitle", 0) == 1
			val singerduel = optInt("singerduelTitle", 0) == 1
			val beginnerFlags = UserExtraEntity.buildBeginnerFlags(songquiz, singerduel)
			userExtra = UserExtraEntity.Builder()
				.setBeginnerFlags(beginnerFlags).build()

		}
	}

	override fun assertSelfNonNull(): Boolean {
		return super<BaseUserEntity>.assertSelfNonNull()
	}

	override fun appendSelfKeyValue(builder: JSONObject) {
		super.appendSelfKeyValue(builder)
		builder.put("applyTime", applyTime)
		builder.put("seatApplyNum", seatApplyNum)
		builder.put("team", team)
		// userExtra is written under the userExt key, which differs from the flag keys that
		// initSelf reads.
		userExtra?.let { builder.put("userExt", it.toJSONObject()) }
	}

	/**
	 * userExtra is not restored here, so an unparcelled copy reports both beginner flags as false.
	 */
	constructor(parcel: Parcel) : super(parcel) {
	applyTime = parcel.readLong()
		seatApplyNum = parcel.readInt()
		team = parcel.readString()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		super<BaseUserEntity>.writeToParcel(parcel, flags)
		parcel.writeLong(applyTime)
		parcel.writeInt(seatApplyNum)
		parcel.writeString(team)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<MicApplyUserEntity> {
		override fun createFromParcel(parcel: Parcel): MicApplyUserEntity {
			return MicApplyUserEntity(parcel)
		}

		override fun newArray(size: Int): Array<MicApplyUserEntity?> {
			return arrayOfNulls(size)
		}
	}
}
