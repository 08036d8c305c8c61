/*
 * A bottom-anchored wheel picker lets the user choose one ranking period from a supplied array and
 * reports the choice through a Listener. newInstance stores the current period number, the initial
 * selection, the array and the listener on a fresh dialog and wraps it in a DialogHint.
 * onViewCreated later reads those fields to build one label per period, preselect the matching row
 * and attach the click and select listeners. Scrolling the wheel updates _newSelectingPeriod, and
 * confirm forwards it only when its num differs from the initial one. Cancel, confirm and touches
 * outside the dialog all dismiss it.
 */
package com.pelnoren.chunk.controller.dialog.voicechat.home.sharkbite

import android.app.Dialog
import android.content.res.Resources
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.RecyclerWheelView
import com.pelnoren.chunk.model.voicechat.sharkbite.rank.SharkBiteRankPeriodsEntity
import com.pelnoren.party.R

class SharkBiteHomeRankSelectPeriodDialog : BaseDialogFragmentBizarreTypeDialog() {
    private lateinit var sharkBiteHomeRankSelectPeriodDialog_tv_cancel: TextView
    private lateinit var sharkBiteHomeRankSelectPeriodDialog_tv_confirm: TextView
    private lateinit var sharkBiteHomeRankSelectPeriodDialog_rwv_content: RecyclerWheelView

    /**
     * The period that was selected when the dialog opened. It is matched against entries by num,
     * not by identity, both for preselecting a row and for deciding whether confirm reports
     * anything.
     */
    private var _initialSelectingPeriod: SharkBiteRankPeriodsEntity? = null
    /**
     * Only the wheel's select callback sets this. While it is null, confirm just dismisses and
     * never calls the listener.
     */
    private var _newSelectingPeriod: SharkBiteRankPeriodsEntity? = null
    private var _periods: Array<SharkBiteRankPeriodsEntity>? = null
    private var _listener: Listener? = null

    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                when (v) {
                    sharkBiteHomeRankSelectPeriodDialog_tv_cancel ->
                        dismiss()

                    sharkBiteHomeRankSelectPeriodDialog_tv_confirm -> {
                        // Only report when the selection differs from the initially selected period
                        _newSelectingPeriod?.let { newSelecting ->
                            if (_initialSelectingPeriod?.num != newSelecting.num) {
                                _listener?.onPeriodSelected(newSelecting)
                            }
                        }
                        // Confirm dismisses whether or not the listener was called, so re-picking
                        // the initial period closes the dialog silently.
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * The wheel position is used as an index into _periods because the label list is built in the
     * same order. getOrNull turns an out-of-range position into null, which makes a later confirm
     * silent.
     */
    private val _onSelectListener: RecyclerWheelView.OnSelectListener by lazy {
        RecyclerWheelView.OnSelectListener { selectPosition ->
            _newSelectingPeriod = _periods?.getOrNull(selectPosition)
        }
    }

    /**
     * Compared against each entity's period field, not its num, to decide which entry gets the
     * current-period label. The default of -1 is kept when newInstance is not used.
     */
    private var _curPeriod: Int = -1

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimNoFloating
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "SharkBiteHomeRankSelectPeriodDialog"
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.dialog_shark_bite_home_rank_select_period, container, false)
        sharkBiteHomeRankSelectPeriodDialog_tv_cancel = root.findViewById(R.id.sharkBiteHomeRankSelectPeriodDialog_tv_cancel)
        sharkBiteHomeRankSelectPeriodDialog_tv_confirm =
            root.findViewById(R.id.sharkBiteHomeRankSelectPeriodDialog_tv_confirm)
        sharkBiteHomeRankSelectPeriodDialog_rwv_content =
            root.findViewById(R.id.sharkBiteHomeRankSelectPeriodDialog_rwv_content)
        return root
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // The window fills the screen width, wraps its content height and sits at the bottom.
        setWindowWidthMatchParentAfterDialogCreated(dialog, 0, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun onViewCreated() {
        val periods = _periods
        // With a missing or empty array there is nothing to pick, so the dialog closes before any
        // listener is wired.
        if (periods.isNullOrEmpty()) {
            dismiss()
            return
        }

        sharkBiteHomeRankSelectPeriodDialog_tv_cancel.setOnClickListener(_clickListener)
        sharkBiteHomeRankSelectPeriodDialog_tv_confirm.setOnClickListener(_clickListener)

        val resources: Resources = sharkBiteHomeRankSelectPeriodDialog_rwv_content.resources
        val list = ArrayList<String>(periods.size)

        // Stays -1 when no entry's num equals the initial selection's num, and then
        // setInitPosition is skipped. If several entries share that num, the last one wins.
        var initialSelectingPeriodIndex = -1
        for (index in 0 until periods.size) {
            val item = periods[index]

            if (item.num == _initialSelectingPeriod?.num) {
                initialSelectingPeriodIndex = index
            }

            // Example: with _curPeriod 5, the entry whose period is 5 shows its num and end date
            // only. Every other entry shows its num with a start and end date range, each
            // formatted as month and day.
            list.add(
                if (_curPeriod == periods[index].period) {
                    resources.getString(
                        R.string.shark_bite_rank_current_period,
                        item.num,
                        TimeFormat.getTime(item.endTime, TimeFormat.Pattern.MM_dd_cn)
                    )
                } else {
                    resources.getString(
                        R.string.shark_bite_rank_previous_period,
                        item.num,
                        TimeFormat.getTime(item.startTime, TimeFormat.Pattern.MM_dd_cn),
                        TimeFormat.getTime(item.endTime, TimeFormat.Pattern.MM_dd_cn),
                    )
                }
            )
        }

        // Each row is 50dp tall, and the selected text is drawn at size 15 against 13 for
        // unselected rows.
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setItemHeight(DipPxConversion.dip2px(50.0f))
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setOffset(1)
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setLineStart(0.0f)
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setLineEnd(1.0f)
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setTextSelectColor(
            ContextCompat.getColor(sharkBiteHomeRankSelectPeriodDialog_rwv_content.context, R.color.yc_80b))
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setTextUnSelectColor(
            ContextCompat.getColor(sharkBiteHomeRankSelectPeriodDialog_rwv_content.context, R.color.yc_50b))
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setLineColor(
            ContextCompat.getColor(sharkBiteHomeRankSelectPeriodDialog_rwv_content.context, R.color.color_e2e2e2))
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setTextUnSelectSize(13)
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setTextSelectSize(15)

        // The data is assigned before setInitPosition, so initialSelectingPeriodIndex refers to
        // the list that was just loaded.
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.data = list
        if (initialSelectingPeriodIndex != -1) {
            sharkBiteHomeRankSelectPeriodDialog_rwv_content.setInitPosition(initialSelectingPeriodIndex)
        }
        sharkBiteHomeRankSelectPeriodDialog_rwv_content.setOnSelectListener(_onSelectListener)
    }

    /**
     * Receives an entity taken from the array passed to newInstance, at most once per confirm
     * click.
     */
    interface Listener {
        fun onPeriodSelected(period: SharkBiteRankPeriodsEntity)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            act: FragmentActivity,
            curPeriod: Int,
            selectingPeriod: SharkBiteRankPeriodsEntity?,
            periods: Array<SharkBiteRankPeriodsEntity>,
            listener: Listener
        ): DialogHint {
            // These fields are set on the new instance before it is wrapped and returned, so
            // onViewCreated finds them filled once the dialog is shown.
            return SharkBiteHomeRankSelectPeriodDialog().apply {
                setDependentActivity(act)
                _curPeriod = curPeriod
                _initialSelectingPeriod = selectingPeriod
                _periods = periods
                _listener = listener
            }.let { dialog ->
                DialogHint.make(dialog)
            }
        }
    }
}
