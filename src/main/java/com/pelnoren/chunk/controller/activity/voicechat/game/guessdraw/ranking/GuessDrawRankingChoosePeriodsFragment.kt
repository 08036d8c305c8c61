/*
 * Shows a bottom-anchored dialog with a wheel for picking one entry from a list of strings, and
 * reports the chosen index. newInstance keeps the activity in a WeakReference and puts the list
 * and initPosition into the arguments. onViewCreated reads them back and configures the wheel, and
 * onStart stretches the window to full width at the bottom of the screen. The wheel records each
 * selection in selectedPosition. The confirm button dismisses the dialog and then passes that
 * index, or initPosition if nothing was selected, to OnSelectListener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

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
 * 你画我猜 排行榜 期数、轮数 选择器 弹窗
 */
class GuessDrawRankingChoosePeriodsFragment : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Not kept in the arguments, so a fragment recreated by the system has null here, and show and
     * provideActivity then find no activity.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null
    private var mGuessRankChoosePeriodsCancel: BaseTextView? = null
    private var mGuessRankChoosePeriodsConfirm: BaseTextView? = null
    private var mGuessRankChoosePeriodsWheel: RecyclerWheelView? = null
    /**
     * This stays -1 until the wheel reports a selection, so confirming without scrolling passes
     * initPosition instead.
     */
    private var selectedPosition: Int = -1
    private var initPosition: Int = 0
    private var mOnSelectListener: OnSelectListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        supportStatusBarAndShowNav(false)
        return inflater.inflate(R.layout.dialog_guess_song_rank_choose_periods_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty so that a missing arguments bundle gives the wheel an empty list; a null
        // from getStringArrayList is replaced at setData.
        var list: ArrayList<String>? = ArrayList<String>()
        arguments?.let {
            list = it.getStringArrayList("list")
            initPosition = it.getInt("initPosition", 0)
        }
        mGuessRankChoosePeriodsCancel = view.findViewById(R.id.mGuessRankChoosePeriodsCancel)
        mGuessRankChoosePeriodsConfirm = view.findViewById(R.id.mGuessRankChoosePeriodsConfirm)
        mGuessRankChoosePeriodsWheel = view.findViewById(R.id.mGuessRankChoosePeriodsWheel)
        mGuessRankChoosePeriodsCancel?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsConfirm?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsWheel?.apply {
            setItemHeight(DipPxConversion.dip2px(50f))
            setOffset(1)
            setLineStart(0.0f)
            setLineEnd(1.0f)
            setTextSelectColor(ContextCompat.getColor(context, R.color.yc_80b))
            setTextUnSelectColor(ContextCompat.getColor(context, R.color.yc_50b))
            setLineColor(ContextCompat.getColor(context, R.color.color_e2e2e2))
            setTextUnSelectSize(13)
            setTextSelectSize(15)
            setData(list ?: ArrayList())
            setInitPosition(this@GuessDrawRankingChoosePeriodsFragment.initPosition)
            setOnSelectListener {
                selectedPosition = it
            }
        }

    }

    override fun show() {
        // Returns silently when the activity has been collected or was never set.
        if (mActivity?.get() == null) return
        super.show(mActivity!!.get()!!.supportFragmentManager, "GuessDrawRankingChoosePeriodsFragment")
    }

    override fun onStart() {
        super.onStart()
        // Set here, once the dialog window exists, so the sheet fills the width, wraps its content
        // height and sits at the bottom over a transparent background.
        dialog!!.window?.apply {
            setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val params = attributes
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    override fun dismiss() {
        try {
            // Allowing state loss lets the dialog close even after the activity has saved its
            // state; any exception is ignored.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun isShowing(): Boolean {
        // Counts as showing for as long as the fragment is attached to an activity.
        return activity != null;
    }

    override fun provideActivity(): Activity? {
        return mActivity?.get()
    }

    fun setOnSelectListener(mOnSelectListener: OnSelectListener) {
        this.mOnSelectListener = mOnSelectListener
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mGuessRankChoosePeriodsCancel -> {
                    dismiss()
                }
                R.id.mGuessRankChoosePeriodsConfirm -> {
                    dismiss()
                    // The listener field is read after dismiss, so it still fires; with
                    // initPosition 2 and no scrolling, onSelect receives 2.
                    mOnSelectListener?.onSelect(if (selectedPosition == -1) initPosition else selectedPosition)
                }
            }

        }

    }

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    override fun providePriority(): Int = 200

    companion object {
        /**
         * initPosition defaults to 0, the first entry of list.
         */
        fun newInstance(activity: FragmentActivity, list: ArrayList<String>, initPosition: Int = 0): GuessDrawRankingChoosePeriodsFragment {
            val fragment = GuessDrawRankingChoosePeriodsFragment()
            fragment.mActivity = WeakReference(activity)
            fragment.arguments = Bundle().apply { putStringArrayList("list", list); putInt("initPosition", initPosition) }
            return fragment
        }
    }
}
