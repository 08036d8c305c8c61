/*
 * Builds a seven-day calendar starting from the server-adjusted current day, then loads the
 * activities of the family set by changeFamilyId and marks each day that has one.
 * processCurrent7DaysCalendar should run before requestActivity, because parsing marks entries in
 * mList; with an empty mList, no day is marked. Parsing also caches the admin flag, levels, counts
 * and URLs for the provide getters. requestFreeApplyNumCheck refreshes only the available count.
 */
package com.pelnoren.chunk.controller.activity.family.activity

import android.content.Context
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.family.activity.FamilyActivityContract.Month
import com.pelnoren.chunk.controller.activity.family.activity.FamilyActivityContract.Week
import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.chunk.model.family.activity.FamilyCalendarEntity
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import org.json.JSONObject
import java.util.Calendar

class FamilyActivityModel: FamilyActivityContract.IModel {

	/**
	 * Stays 0 until changeFamilyId is called, and is sent as the familyId parameter exactly as
	 * stored.
	 */
	private var mFamilyId = 0

	/**
	 * Holds the server's isAdmin value; provideIsAmin treats only 1 as admin.
	 */
	private var mIsAdmin = 0
	private var mDays = 0
	private var mFamilyLevel = 0
	private var mLevelRequirement = 0
	private var mAvailableNum = 0
	/**
	 * Epoch seconds bounding the seven days, from 00:00:01 on the first day to 23:59:59 on the
	 * seventh.
	 */
	private var mStartTimestamp = 0
	private var mEndTimestamp = 0
	private var mActivityApplyUrl = ""
	private var mActivityRecordUrl = ""
	private var mList = ArrayList<FamilyCalendarEntity>()

	override fun changeFamilyId(familyId: Int) {
		mFamilyId = familyId
	}

	override fun provideIsAmin(): Boolean {
		return mIsAdmin == 1
	}

	override fun provideDays(): Int {
		return mDays
	}

	override fun provideFamilyLevel(): Int {
		return mFamilyLevel
	}

	override fun provideLevelRequirement(): Int {
		return mLevelRequirement
	}

	override fun provideAvailableNum(): Int {
		return mAvailableNum
	}

	override fun provideActivityApplyUrl(): String {
		return mActivityApplyUrl
	}

	override fun provideActivityRecordUrl(): String {
		return mActivityRecordUrl
	}

	/**
	 * Returns a new instance on each call, in the default time zone, so callers can change it
	 * freely.
	 */
	fun getCalendar(): Calendar {
		val calendar = Calendar.getInstance()
		return calendar
	}

	override fun processCurrent7DaysCalendar() {
		val calendar = getCalendar()
		val currentTimestamp = TimeFormat.getServerTimeMillisByLocal()
		calendar.timeInMillis = currentTimestamp

		// Replaces the list rather than clearing it, so a list previously returned by
		// provideCalendars keeps its old entries.
		mList = ArrayList(7)
		var year = 0
		var month = 0
		var day = 0
		for (i in 0 until 7) {
			if (i != 0) { //不是当天
				// Uses the year, month and day read in the previous pass. calendar.set keeps the
				// time of day, so the time set on the first day carries forward.
				getNextDay(calendar, year, month, day)
			}
			year = calendar.get(Calendar.YEAR)
			month = calendar.get(Calendar.MONTH)
			day = calendar.get(Calendar.DAY_OF_MONTH)
			val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
			// Calendar.MONTH (0 to 11) and DAY_OF_WEEK (1 to 7) always match an enum entry, so
			// look never returns null here. Only the first entry is flagged as today.
			val familyCalendarEntity = FamilyCalendarEntity(Month.look(month)!!,
				Week.look(dayOfWeek)!!,
				day,
				i == 0,
				false)
			mList.add(familyCalendarEntity)
			if (i != 0) {
				if (i == 6) {
					// Moves the clock to the last second of the seventh day, then records the end
					// bound.
					calendar.set(year, month, day, 23, 59, 59)
					mEndTimestamp = (calendar.timeInMillis/1000).toInt()
				}
			} else {
				// The first day is pinned to 00:00:01 for the start bound, and later days inherit
				// that time.
				calendar.set(year, month, day, 0, 0, 1)
				mStartTimestamp = (calendar.timeInMillis/1000).toInt()
			}
		}
	}

	/**
	 * @param year 2022
	 * @param month 12
	 * @return 返回month月所属天数
	 */
	private fun getDays(year: Int, month: Int): Int {
		// month is 1-based here. February has 29 days when the year is divisible by 400, or by 4
		// but not by 100.
		return when (month) {
			1, 3, 5, 7, 8, 10, 12 -> {
				31
			}
			2 -> {
				if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) 29 else 28
			}
			else -> 30
		}
	}

	/**
	 * @param calendar 当前日历
	 * @param year 当前日历的年
	 * @param month 当前日历的月 0，11
	 * @param day 当前日历的日
	 */
	private fun getNextDay(calendar: Calendar, year: Int, month: Int, day: Int) {
		// nextMonth converts the 0-based month for getDays and also serves as the 0-based next
		// month in the roll-over. For example, month 1 with day 28 in a non-leap year gives 28
		// days, so nextDay 29 rolls over to month 2, day 1.
		val nextMonth = month + 1
		val days = getDays(year, nextMonth)
		val nextDay = day + 1
		if (nextDay > days) {
			// Month 11 with day 31 gives nextDay 32 past 31, so the date wraps to month 0, day 1
			// of the next year.
			if (month >= 11) { //12月情况需要转到下一年
				calendar.set(year + 1, 0, 1)
			} else {
				calendar.set(year, nextMonth, 1)
			}
		} else {
			calendar.set(year, month, nextDay)
		}
	}

	override fun provideCalendars(): List<FamilyCalendarEntity> {
		return mList
	}

	override fun requestActivity(
		context: Context,
		callback: FamilyActivityContract.IModel.IRequestActivityListCallback
	) {
		OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<FamilyActivityEntity>>() {
			override fun onRequestSuccess(t: List<FamilyActivityEntity>) {
				callback.onRequestSuccess(t)
			}

			override fun onRequestFailed(errno: Int, errMsg: String) {
				callback.onRequestFail(errno, errMsg)
			}

			override fun onParseData(jsonObject: JSONObject?): List<FamilyActivityEntity> {
				// A null jsonObject sets every cached value to 0 or an empty string.
				mIsAdmin = jsonObject?.optInt("isAdmin", 0) ?: 0
				mDays = jsonObject?.optInt("days", 0) ?: 0
				mFamilyLevel = jsonObject?.optInt("familyLevel", 0) ?: 0
				mLevelRequirement = jsonObject?.optInt("levelRequirement", 0) ?: 0
				mAvailableNum = jsonObject?.optInt("availableNum", 0) ?: 0
				mActivityApplyUrl = jsonObject?.optString("activityApplyUrl", "") ?: ""
				mActivityRecordUrl = jsonObject?.optString("activityRecordUrl", "") ?: ""
				// Clears old marks first, so days with no activity in this response stop showing
				// one.
				mList.forEach {
					it.hasData = false
					it.applyId = 0
				}
				val jsonArray = jsonObject?.optJSONArray("activities")
				// A missing or empty activities array returns an empty list. The cached fields
				// above are still updated and the marks stay cleared.
				if (jsonArray == null || jsonArray.length() <= 0) {
					return ArrayList()
				}
				val size = jsonArray.length()
				val list = ArrayList<FamilyActivityEntity>(size)
				val calendar = getCalendar()
				for (index in 0 until size) {
					val activityJson = jsonArray.optJSONObject(index)
					val activity = FamilyActivityEntity(activityJson)
					list.add(activity)
					// startTime is treated as seconds, and multiplying by 1000L does the
					// arithmetic in Long.
					calendar.timeInMillis = activity.startTime*1000L
					val month = calendar.get(Calendar.MONTH)
					val day = calendar.get(Calendar.DAY_OF_MONTH)
					activity.startMonth = month
					activity.startDay = day
					val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
					val week = Week.look(dayOfWeek)!!
					activity.startWeek = week
					// Matches on month and day only, because the seven-day window never repeats a
					// pair. The hasData check means the first activity on a day keeps its applyId.
					mList.forEach { calendar ->
						if (!calendar.hasData && month == calendar.month.getMonth() && day == calendar.day) {
							calendar.applyId = activity.applyId
							calendar.hasData = true
						}
					}
				}
				return list
			}
		})
			.httpMethodEnum(HttpMethodEnum.GET)
			.interfaceName("/v2/api/family/activities")
			.param("familyId", mFamilyId.toString())
			.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
			.buildOwn()
			.enqueue()
	}

	override fun requestFreeApplyNumCheck(
		context: Context,
		callback: FamilyActivityContract.IModel.IRequestFreeApplyNumCheckCallback
	) {
		OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<Int>() {
			override fun onRequestSuccess(t: Int) {
				// The count is cached before the callback, so provideAvailableNum already returns
				// the new value inside it.
				mAvailableNum = t
				callback.onRequestSuccess(t)
			}

			override fun onRequestFailed(errno: Int, errMsg: String) {
				callback.onRequestFail(errno, errMsg)
			}

			override fun onParseData(jsonObject: JSONObject?): Int {
				// A null body or a missing availableNum yields 0.
				return jsonObject?.optInt("availableNum", 0) ?: 0
			}
		})
			.httpMethodEnum(HttpMethodEnum.GET)
			.interfaceName("/v2/api/family/activity/available/num")
			.param("familyId", mFamilyId.toString())
			.filterErrorCode(460017, 460020)
			.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
			.buildOwn()
			.enqueue()
	}
}
