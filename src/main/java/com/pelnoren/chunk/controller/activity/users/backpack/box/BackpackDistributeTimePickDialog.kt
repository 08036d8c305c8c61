/*
 * Builds a bottom-anchored dialog with three scroll wheels (a date within the next 30 days, an
 * hour, a minute) and returns the picked moment as epoch milliseconds. Construction inflates the
 * layout, fills every wheel from the starting stamp and preselects the matching rows. Each wheel's
 * listener keeps its selected index in a field. The confirm click reads those three indexes back
 * against the parallel value lists and sums them. The dialog plugs into DialogHint's queue through
 * the priority and activity providers.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.box

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.loopview.LoopView
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar

/**
 * When dateStamp is null, it is replaced with the current server time in buildDialog. The callback
 * receives only a confirmed pick: cancel and outside taps close the dialog without calling it.
 */
class BackpackDistributeTimePickDialog(activity: Activity, private var dateStamp: Long? = null, private var callback: ICallback?) : DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider{

    /**
     * Both values are in seconds. They are multiplied by 1000 on confirm, so hour 14 becomes 14 *
     * 3600 * 1000 = 50,400,000 ms.
     */
    private val hourOfMilli = 3600
    private val minuteOfMilli = 60

    /**
     * Holds the activity weakly, so a queued dialog does not keep a finished activity alive.
     */
    private var mContext: WeakReference<Activity>? = null
    private var mDialog: Dialog? = null

    private var todayString: String? = null
    private var loopViewDate: LoopView? = null
    private var loopViewTimeHour: LoopView? = null
    private var loopViewTimeMinute: LoopView? = null
    private var dateList: ArrayList<Long>? = null
    private var timeHourList: ArrayList<Int>? = null
    private var timeMinuteList: ArrayList<Int>? = null
    /**
     * Indexes into dateList, timeHourList and timeMinuteList. The init methods set them first, and
     * the wheel listeners update them afterwards.
     */
    private var selectDateIndex = 0
    private var selectTimeHourIndex = 0
    private var selectTimeMinuteIndex = 0

    private val onClickListener: OnBaseClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.backpackDistributeBox_vOutside,
                R.id.backpackDistributeBox_tvBoxPickTimeCancel -> dismiss()

                // The three lists are filled in buildDialog. If the activity was already gone
                // then, they stay null and the !! below throws.
                R.id.backpackDistributeBox_tvBoxPickTimeConfirm -> {
                    val pickDateStamp = dateList?.get(selectDateIndex)
                    val pickHourStamp = timeHourList?.get(selectTimeHourIndex)
                    val pickMinuteStamp = timeMinuteList?.get(selectTimeMinuteIndex)
                    callback?.let {
                        // The day's local midnight plus the hour and minute offsets. For example,
                        // a midnight stamp + 14h + 30m adds 50,400,000 + 1,800,000 ms.
                        it.onDataChange(pickDateStamp!! + pickHourStamp!! * 1000 + pickMinuteStamp!! * 1000)
                    }
                    dismiss()
                }
            }
        }

    }

    /**
     * buildDialog runs in the constructor, so the wheels are populated before show() can be
     * called.
     */
    init {
        mContext = WeakReference(activity)
        todayString = activity.getString(R.string.backpack_distribute_box_today)
        buildDialog()
    }

    /**
     * Skips the call when the dialog is already visible. If buildDialog bailed out, mDialog is
     * null and nothing is shown.
     */
    override fun show() {
        if(!isShowing()) mDialog?.show()
    }

    override fun dismiss() {
        mDialog?.dismiss()
    }

    override fun isShowing(): Boolean {
        mDialog?.let {
            return it.isShowing
        }
        return false
    }

    override fun provideActivity(): Activity {
        return mContext?.get()!!
    }

    /**
     * A fixed priority value handed to DialogHint for ordering against other dialogs.
     */
    override fun providePriority(): Int {
        return 200
    }

    private fun buildDialog(){
        val activity = mContext?.get()
        // Skips all setup for a dead activity, which leaves mDialog and the wheel data null.
        if(activity == null || activity.isDestroyed || activity.isFinishing) return

        mDialog = Dialog(activity, R.style.dialog_transparent)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_backpack_distribute_box_pick_time, null)
        mDialog?.setContentView(dialogView)
        // Full-width, content-height window with its y offset set to the display height, which
        // places the sheet at the lower edge.
        val window = mDialog?.window
        if(window != null){
            val params = window.attributes
            params.x = 0
            params.y = DeviceConfig.displayHeightPixels()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            mDialog?.onWindowAttributesChanged(params)
        }

        dialogView.findViewById<View>(R.id.backpackDistributeBox_vOutside).setOnClickListener(onClickListener)
        dialogView.findViewById<View>(R.id.backpackDistributeBox_tvBoxPickTimeCancel).setOnClickListener(onClickListener)
        dialogView.findViewById<View>(R.id.backpackDistributeBox_tvBoxPickTimeConfirm).setOnClickListener(onClickListener)

        loopViewDate = dialogView.findViewById(R.id.backpackDistributeBox_tvBoxPickTimeDate)
        loopViewTimeHour = dialogView.findViewById(R.id.backpackDistributeBox_tvBoxPickTimeTimeHour)
        loopViewTimeMinute = dialogView.findViewById(R.id.backpackDistributeBox_tvBoxPickTimeTimeMinute)

        // Defaulting here means the same stamp feeds all three wheels below.
        if(dateStamp == null){
            dateStamp = TimeFormat.getServerTimeMillisByLocal()
        }

        initLoopDate(activity, dateStamp)
        initLoopTimeHour(activity, dateStamp)
        initLoopTimeMinute(activity, dateStamp)
    }

    /**
     * Fills 30 entries: today (shown with the "today" label) and then the next 29 days. Each value
     * is that day's local midnight.
     */
    private fun initLoopDate(context: Context, dateStamp: Long?){
        loopViewDate?.setTextColorById(R.color.yc_80b_30, R.color.yc_80b)
        loopViewDate?.setLineColor(ContextCompat.getColor(loopViewDate!!.context, R.color.transparent), 0f)
        loopViewDate?.setTextSizeById(R.dimen.font_typical)
        loopViewDate?.setLoop(false)
        loopViewDate?.invalidateView()
        // Updates the shared index as the user scrolls. The confirm handler reads it later.
        loopViewDate?.setListener { index -> selectDateIndex = index }

        val dateTextList = ArrayList<String>()
        dateList = ArrayList<Long>()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = TimeFormat.getServerTimeMillisByLocal()
        // Truncates the calendar to local midnight of today, so each later entry is a whole-day
        // boundary.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0,0, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        dateList?.add(calendar.timeInMillis)
        dateTextList.add(todayString!!)
        var isDateStampFind = false
        // Calendar is lenient, so DAY_OF_MONTH + 1 rolls into the next month and year.
        for (index in 0 until 29){
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
            dateList?.add(calendar.timeInMillis)
            dateTextList.add(context.getString(R.string.backpack_distribute_box_month_day, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))
            // Picks the first day whose next midnight lies after the stamp. Suppose the stamp is
            // tomorrow at 10:00. At index 0 the midnight checked is tomorrow 00:00, which fails;
            // at index 1 it is the day after, which passes, so row 1 (tomorrow) is chosen. Any
            // stamp before tomorrow, including past ones, lands on row 0.
            if(!isDateStampFind && dateStamp != null && dateStamp < calendar.timeInMillis){
                selectDateIndex = index
                isDateStampFind = true
            }
        }
        // Covers the last row, day 29, whose end is the midnight one day further on. A stamp
        // beyond that keeps the initial index 0.
        if(!isDateStampFind && dateStamp != null){
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
            if(dateStamp < calendar.timeInMillis) selectDateIndex = 29
        }
        // The items must be set before the initial position, so the position refers to an existing
        // row.
        loopViewDate?.setItems(dateTextList)
        loopViewDate?.setInitPosition(selectDateIndex)
    }

    /**
     * Offers 24 rows, 0 to 23. The preselected row is the stamp's local HOUR_OF_DAY.
     */
    private fun initLoopTimeHour(context: Context, dateStamp: Long?){
        loopViewTimeHour?.setTextColorById(R.color.yc_80b_30, R.color.yc_80b)
        loopViewTimeHour?.setLineColor(ContextCompat.getColor(loopViewTimeHour!!.context, R.color.transparent), 0f)
        loopViewTimeHour?.setTextSizeById(R.dimen.font_typical)
        loopViewTimeHour?.setLoop(false)
        loopViewTimeHour?.invalidateView()
        loopViewTimeHour?.setListener { index -> selectTimeHourIndex = index }

        timeHourList = ArrayList<Int>()
        val timeTextList = ArrayList<String>()
        // Stays null only when no stamp is given; in that case the first row is used.
        var pickHour: Int? = null
        if(dateStamp != null){
            val dateStampCalendar = Calendar.getInstance()
            dateStampCalendar.timeInMillis = dateStamp
            pickHour = dateStampCalendar.get(Calendar.HOUR_OF_DAY)
        }
        else {
            selectTimeHourIndex = 0
        }
        // Row index equals the hour, so the value list holds index * 3600 seconds.
        for (index in 0 until 24){
            timeHourList?.add(index * hourOfMilli)
            timeTextList.add(context.getString(R.string.backpack_distribute_box_hour, index))
            if(pickHour != null && pickHour == index){
                selectTimeHourIndex = index
            }
        }
        loopViewTimeHour?.setItems(timeTextList)
        loopViewTimeHour?.setInitPosition(selectTimeHourIndex)
    }

    /**
     * Same scheme as the hour wheel, with 60 rows for minutes 0 to 59, each holding index * 60
     * seconds.
     */
    private fun initLoopTimeMinute(context: Context, dateStamp: Long?){
        loopViewTimeMinute?.setTextColorById(R.color.yc_80b_30, R.color.yc_80b)
        loopViewTimeMinute?.setLineColor(ContextCompat.getColor(loopViewTimeMinute!!.context, R.color.transparent), 0f)
        loopViewTimeMinute?.setTextSizeById(R.dimen.font_typical)
        loopViewTimeMinute?.setLoop(false)
        loopViewTimeMinute?.invalidateView()
        loopViewTimeMinute?.setListener { index -> selectTimeMinuteIndex = index }

        timeMinuteList = ArrayList<Int>()
        val timeTextList = ArrayList<String>()
        var pickMinute: Int? = null
        if(dateStamp != null){
            val dateStampCalendar = Calendar.getInstance()
            dateStampCalendar.timeInMillis = dateStamp
            pickMinute = dateStampCalendar.get(Calendar.MINUTE)
        }
        else {
            selectTimeMinuteIndex = 0
        }
        // The row index equals the minute, so the stamp's MINUTE selects the row directly.
        for (index in 0 until 60){
            timeMinuteList?.add(index * minuteOfMilli)
            timeTextList.add(context.getString(R.string.backpack_distribute_box_minute, index))
            if(pickMinute != null && pickMinute == index){
                selectTimeMinuteIndex = index
            }
        }
        loopViewTimeMinute?.setItems(timeTextList)
        loopViewTimeMinute?.setInitPosition(selectTimeMinuteIndex)
    }

    /**
     * Receives the confirmed selection as epoch milliseconds. It is called once per confirm, just
     * before the dialog closes.
     */
    interface ICallback{
        fun onDataChange(timeStamp: Long)
    }
}
