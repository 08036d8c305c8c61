/*
 * Shows a bottom-anchored dialog holding a scrolling wheel of text options, and reports the chosen
 * index. newInstance keeps a weak reference to the host activity and puts the option list and
 * starting index into the arguments. show() opens the dialog on that activity's fragment manager,
 * but only while the activity is still referenced. onViewCreated reads the arguments, configures
 * the wheel and tracks its selection. Confirm dismisses the dialog and passes that index to
 * OnSelectListener, while Cancel only dismisses.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking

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

class GuessSongRankingChoosePeriodsFragment : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    private var mOnSelectListener: OnSelectListener? = null
    /**
     * Held weakly, so this fragment does not keep the activity reachable. Once the activity has
     * been collected, show() does nothing.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null
    private var initPosition = 0
    /**
     * Set to initPosition when the view is created, then follows each selection the wheel
     * reports, so confirming without scrolling sends initPosition.
     */
    private var selectedPosition = -1
    private var mGuessRankChoosePeriodsCancel: BaseTextView? = null
    private var mGuessRankChoosePeriodsConfirm: BaseTextView? = null
    private var mGuessRankChoosePeriodsWheel: RecyclerWheelView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        supportStatusBarAndShowNav(false)
        return inflater.inflate(R.layout.dialog_guess_song_rank_choose_periods_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var list = arrayListOf<String>()
        // Without arguments the wheel gets an empty list and starts at position 0.
        arguments?.run {
            list = getStringArrayList("list") as ArrayList<String>
            initPosition = getInt("initPosition", 0)
        }
        selectedPosition = initPosition
        mGuessRankChoosePeriodsCancel = view.findViewById(R.id.mGuessRankChoosePeriodsCancel)
        mGuessRankChoosePeriodsConfirm = view.findViewById(R.id.mGuessRankChoosePeriodsConfirm)
        mGuessRankChoosePeriodsWheel = view.findViewById(R.id.mGuessRankChoosePeriodsWheel)

        mGuessRankChoosePeriodsCancel?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsConfirm?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsWheel?.run {
            setItemHeight(DipPxConversion.dip2px(50f))
            setOffset(1)
            setLineStart(0f)
            setLineEnd(1f)
            setTextSelectColor(ContextCompat.getColor(context, R.color.yc_80b))
            setTextUnSelectColor(ContextCompat.getColor(context, R.color.yc_50b))
            setLineColor(ContextCompat.getColor(context, R.color.color_e2e2e2))
            setTextUnSelectSize(13)
            setTextSelectSize(15)
            setData(list)
            setInitPosition(initPosition)
            // The wheel reports each new index, and selectedPosition keeps the latest one until
            // Confirm is pressed.
            setOnSelectListener {
                selectedPosition = it
            }
        }
    }

    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mGuessRankChoosePeriodsCancel -> {
                    dismiss()
                }
                R.id.mGuessRankChoosePeriodsConfirm -> {
                    // The dialog is dismissed before the callback, so the listener runs while the
                    // dialog is already closing.
                    dismiss()
                    mOnSelectListener?.onSelect(selectedPosition)
                }
            }
        }
    }

    override fun show() {
        if (mActivity?.get() != null) {
            // The tag names this fragment inside the activity's fragment manager.
            super.show(mActivity!!.get()!!.supportFragmentManager, "GuessSongRankingChoosePeriodsFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so the layout is set here: full width, wrap-content
        // height, gravity BOTTOM and a transparent background, leaving the look to the inflated
        // layout.
        dialog!!.run {
            window?.run {
                setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val attrs = attributes
                attrs.gravity = Gravity.BOTTOM
                attributes = attrs
            }
        }
    }

    override fun dismiss() {
        try {
            // dismissAllowingStateLoss lets the dismissal go ahead even after the host's state has
            // been saved, and any exception it throws is swallowed.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }

    }

    override fun isShowing(): Boolean {
        // Reports the dialog as showing while the fragment is attached to an activity, not by
        // whether its window is visible.
        return activity != null
    }

    override fun provideActivity(): Activity? {
        return mActivity?.get()
    }

    override fun providePriority(): Int {
        // Fixed priority value handed to DialogHint through AutoPriorityProvider.
        return 200
    }

    fun setOnSelectListener(mOnSelectListener: OnSelectListener) {
        this.mOnSelectListener = mOnSelectListener
    }

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    companion object {
        /**
         * list and initPosition travel in the arguments Bundle that onViewCreated reads. The
         * activity is kept as a WeakReference field for show() and provideActivity().
         */
        fun newInstance(activity: FragmentActivity, list: ArrayList<String>, initPosition: Int = 0): GuessSongRankingChoosePeriodsFragment {
            return GuessSongRankingChoosePeriodsFragment().apply {
                mActivity = WeakReference(activity)
                arguments = Bundle().apply {
                    putStringArrayList("list", list)
                    putInt("initPosition", initPosition)
                }
            }
        }
    }
}
