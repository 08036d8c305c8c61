/*
 * Shows a bottom-anchored dialog with a wheel of ranking period labels and reports the chosen
 * index back to the caller. Callers create it through newInstance, which keeps the activity weakly
 * and puts the labels and starting index into the arguments; onViewCreated reads them back into
 * the wheel. The wheel's select listener keeps updating selectedPosition, and the confirm button
 * hands that value to the listener set through setOnSelectListener. show, isShowing,
 * provideActivity and providePriority serve the DialogHint interfaces.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.RecyclerWheelView
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 *  猜词排行榜-周期选择
 */
class GuessWordRankingChoosePeriodsFragment : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private var mGuessRankChoosePeriodsCancel: BaseTextView? = null
    private var mGuessRankChoosePeriodsConfirm: BaseTextView? = null
    private var mGuessRankChoosePeriodsWheel: RecyclerWheelView? = null

    /**
     * Held weakly so a queued dialog does not keep the activity alive; it is set only in
     * newInstance, so an instance built any other way never shows.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null
    private var initPosition = 0   // 初始index
    /**
     * Stays -1 until the wheel's select listener fires, and confirm passes on whatever value it
     * holds at that moment.
     */
    private var selectedPosition = -1  // 选中index
    private var mOnSelectListener : OnSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        supportStatusBarAndShowNav(false)
        return inflater.inflate(R.layout.dialog_guess_rank_choose_periods_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When there are no arguments, or the "list" key is missing, list ends up empty or null,
        // and setData then gets an empty list.
        var list : ArrayList<String>? = ArrayList()
        arguments?.let {
            list = it.getStringArrayList("list")
            initPosition = it.getInt("initPosition", 0)
        }
        mGuessRankChoosePeriodsCancel = view.findViewById(R.id.mGuessRankChoosePeriodsCancel)
        mGuessRankChoosePeriodsConfirm = view.findViewById(R.id.mGuessRankChoosePeriodsConfirm)
        mGuessRankChoosePeriodsWheel = view.findViewById(R.id.mGuessRankChoosePeriodsWheel)
        mGuessRankChoosePeriodsCancel?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsConfirm?.setOnClickListener(mOnBaseClickListener)

        mGuessRankChoosePeriodsWheel?.run {
            setItemHeight(DipPxConversion.dip2px(50F))
            setOffset(1)                          // 偏移量
            setLineStart(0F)                      //上下横线位置设置（百分比）
            setLineEnd(1F)
            setTextSelectColor(ContextCompat.getColor(context, R.color.yc_80b))
            setTextUnSelectColor(ContextCompat.getColor(context, R.color.yc_50b))
            setLineColor(ContextCompat.getColor(context, R.color.color_e2e2e2))
            setTextUnSelectSize(13)
            setTextSelectSize(15)
            setData(list ?: ArrayList())
            setInitPosition(initPosition)
            // Only records the index; nothing is sent to the caller until confirm is pressed.
            setOnSelectListener { selectedPosition = it }
        }
    }

    companion object {
        fun newInstance(activity: FragmentActivity, list : ArrayList<String>, initPosition : Int = 0): GuessWordRankingChoosePeriodsFragment {
            val fragment = GuessWordRankingChoosePeriodsFragment()
            // The activity goes into a field rather than the Bundle because it cannot be put in
            // one; the labels and the start index survive in the arguments.
            fragment.mActivity = WeakReference(activity)
            val bundle = Bundle()
            bundle.putStringArrayList("list", list)
            bundle.putInt("initPosition", initPosition)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun show() {
        // Does nothing when the activity has already been collected; otherwise it shows under a
        // fixed tag on that activity's fragment manager.
        mActivity?.takeIf { it.get() != null }?.let {
            show(it.get()!!.supportFragmentManager, "GuessWordRankingChoosePeriodsFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is changed in onStart because the dialog window exists by then; -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height, and Gravity.BOTTOM docks it at the bottom of
        // the screen.
        dialog!!.window?.let {
            it.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            it.setLayout(-1, -2)
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            it.attributes = params
        }
    }

    override fun dismiss() {
        // dismissAllowingStateLoss also closes the dialog after the activity has saved its state,
        // and any exception thrown here is dropped.
        try {
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun isShowing(): Boolean {
        // Treated as showing while the fragment is attached to an activity.
        return activity != null
    }

    override fun provideActivity(): Activity? {
        return mActivity?.get()
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mGuessRankChoosePeriodsCancel -> dismiss()
                // The dialog closes first, and the listener then gets selectedPosition, which may
                // be -1 as noted on that field.
                R.id.mGuessRankChoosePeriodsConfirm -> {
                    dismiss()
                    mOnSelectListener?.onSelect(selectedPosition)
                }
            }
        }
    }

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    fun setOnSelectListener(mOnSelectListener: OnSelectListener) {
        this.mOnSelectListener = mOnSelectListener
    }

    interface OnSelectListener{
        fun onSelect(position : Int)
    }

    /**
     * Gives DialogHint a fixed 200 for this dialog.
     */
    override fun providePriority(): Int {
        return 200
    }
}
