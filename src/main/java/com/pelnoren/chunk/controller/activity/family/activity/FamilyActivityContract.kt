/*
 * Defines the MVP contract for the family activity screen. The model caches family data and a
 * calendar and runs the requests, the view receives results and list updates, and the presenter
 * handles the screen's clicks and refresh requests. Two enums map java.util.Calendar field values
 * to string resources, so that calendar entries and activities can show localized month and
 * weekday names.
 */
package com.pelnoren.chunk.controller.activity.family.activity

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.family.activity.FamilyActivityEntity
import com.pelnoren.chunk.model.family.activity.FamilyCalendarEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R

class FamilyActivityContract {

	/**
	 * index equals each entry's ordinal and matches the 0-based Calendar.MONTH (January is 0).
	 * look relies on this, because it indexes values() directly, so the declaration order must not
	 * change.
	 */
	enum class Month(private val index: Int, private val strRes: Int) {
		Yi(0, R.string.family_activity_month1),
		Er(1, R.string.family_activity_month2),
		San(2, R.string.family_activity_month3),
		Si(3, R.string.family_activity_month4),
		Wu(4, R.string.family_activity_month5),
		Liu(5, R.string.family_activity_month6),
		Qi(6, R.string.family_activity_month7),
		Ba(7, R.string.family_activity_month8),
		Jiu(8, R.string.family_activity_month9),
		Shi(9, R.string.family_activity_month10),
		ShiYi(10, R.string.family_activity_month11),
		ShiEr(11, R.string.family_activity_month12);

		companion object {
			@JvmStatic
			fun look(month: Int) : Month? {
				val values = values()
				// For example, look(11) returns ShiEr, while look(12) or look(-1) returns null
				// instead of throwing.
				return if (month in values.indices) {
					values[month]
				} else {
					null
				}
			}
		}

		/**
		 * Returns the 0-based month, which FamilyActivityModel compares with Calendar.MONTH when
		 * it matches activities to days.
		 */
		fun getMonth(): Int {
			return index
		}

		fun getString(): Int {
			return strRes
		}
	}

	/**
	 * index follows Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, so ZhouRi comes
	 * first but uses the week_7 resource.
	 */
	enum class Week(private val index: Int, private val strRes: Int) {
		ZhouRi(1, R.string.family_activity_week_7),
		ZhouYi(2, R.string.family_activity_week_1),
		ZhouEr(3, R.string.family_activity_week_2),
		ZhouSan(4, R.string.family_activity_week_3),
		ZhouSi(5, R.string.family_activity_week_4),
		ZhouWu(6, R.string.family_activity_week_5),
		ZhouLiu(7, R.string.family_activity_week_6);

		companion object {
			@JvmStatic
			fun look(dayOfWeek: Int) : Week? {
				val values = values()
				// Shifts the 1-based day of week to an array index: look(1) gives ZhouRi, look(7)
				// gives ZhouLiu, and look(0) or look(8) gives null.
				val i = dayOfWeek - 1
				return if (i in values.indices) {
					values[i]
				} else {
					null
				}
			}
		}

		fun getString(): Int {
			return strRes
		}
	}

	/**
	 * In FamilyActivityModel, the provide getters return values cached by the last activity
	 * response, and provideCalendars returns the list built by processCurrent7DaysCalendar.
	 */
	interface IModel : MVPFrameContract.IModel {
		fun changeFamilyId(familyId: Int)
		fun provideIsAmin(): Boolean
		fun provideDays(): Int
		fun provideFamilyLevel(): Int
		fun provideLevelRequirement(): Int
		fun provideAvailableNum(): Int
		fun provideActivityApplyUrl(): String
		fun provideActivityRecordUrl(): String
		fun provideCalendars(): List<FamilyCalendarEntity>
		fun requestFreeApplyNumCheck(context: Context, callback: IRequestFreeApplyNumCheckCallback)
		fun processCurrent7DaysCalendar()
		fun requestActivity(context: Context, callback: IRequestActivityListCallback)

		interface IRequestFreeApplyNumCheckCallback {
			fun onRequestSuccess(availableNum: Int)
			fun onRequestFail(errCode: Int, errMsg: String?)
		}

		interface IRequestActivityListCallback {
			fun onRequestSuccess(activityList: List<FamilyActivityEntity>)
			fun onRequestFail(errCode: Int, errMsg: String?)
		}
	}

	interface IView : MVPFrameContract.IView<FragmentActivity> {
		/**
		 * isFamilyLevelRequired and levelRequirement let the view explain why free applying is
		 * unavailable, alongside the remaining count.
		 */
		fun updateFreeApplyInThisWeek(isFamilyLevelRequired: Boolean, availableNum: Int, levelRequirement: Int, isAmin: Boolean)
		fun onReceivedActivityListSuccess(calendars: List<FamilyCalendarEntity>, activityList: List<FamilyActivityEntity>)
		fun onReceivedActivityListFail()
		fun onViewDestroyed()
	}

	abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {
		abstract fun onFreeApplyClick()
		abstract fun onEnterRoomClick(familyActivityEntity: FamilyActivityEntity)
		abstract fun onRequestFamilyActivity(isSilenceRequest: Boolean)
		abstract fun onAnchorAvatarClick(anchor: BaseUserEntity)
		abstract fun onApplyRecordClick()
	}

}
