/*
 * Shows a bottom dialog where the user picks one entry from a list of strings on a wheel, and
 * reports the chosen index. newInstance keeps the activity in a weak reference and puts the list
 * and start index into arguments. onViewCreated reads those arguments back to fill and style the
 * wheel. Each wheel selection is stored in selectedPosition. Confirm dismisses the dialog and then
 * passes that index to the OnSelectListener, while Cancel only dismisses. show() uses the stored
 * activity's fragment manager, so the dialog can only be shown when it was built with newInstance.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel.ranking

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

class SingerDuelRankingChoosePeriodsFragment : BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    private var mGuessRankChoosePeriodsCancel: BaseTextView? = null
    private var mGuessRankChoosePeriodsConfirm: BaseTextView? = null
    private var mGuessRankChoosePeriodsWheel: RecyclerWheelView? = null
    /**
     * A weak reference lets the activity be collected while this dialog object is still held; only
     * newInstance sets it.
     */
    private var mActivity: WeakReference<FragmentActivity>? = null



    private var mOnSelectListener:OnSelectListener? = null
    /**
     * Stays -1 until the wheel reports a selection, so Confirm without any wheel callback passes
     * -1 rather than initPosition.
     */
    private var selectedPosition = -1
    /**
     * Falls back to 0 when the argument is missing.
     */
    private var initPosition = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        supportStatusBarAndShowNav(false);
        return inflater.inflate(R.layout.dialog_guess_rank_choose_periods_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "list" argument yields null, which setData receives as an empty list.
        var list: ArrayList<String>? = ArrayList()
        arguments?.apply {
            list = this.getStringArrayList("list")
            initPosition = this.getInt("initPosition",0)
        }

        mGuessRankChoosePeriodsCancel = view.findViewById(R.id.mGuessRankChoosePeriodsCancel)
        mGuessRankChoosePeriodsConfirm = view.findViewById(R.id.mGuessRankChoosePeriodsConfirm)
        mGuessRankChoosePeriodsWheel = view.findViewById(R.id.mGuessRankChoosePeriodsWheel)

        mGuessRankChoosePeriodsCancel?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsConfirm?.setOnClickListener(mOnBaseClickListener)
        mGuessRankChoosePeriodsWheel?.apply {
            this.setItemHeight(DipPxConversion.dip2px(50f))
            this.setOffset(1)
            this.setLineStart(0f)
            this.setLineEnd(1f)
            this.setTextSelectColor(ContextCompat.getColor(this.context, R.color.yc_80b))
            this.setTextUnSelectColor(ContextCompat.getColor(this.context, R.color.yc_50b))
            this.setLineColor(ContextCompat.getColor(this.context, R.color.color_e2e2e2))
            this.setTextUnSelectSize(13)
            this.setTextSelectSize(15)
            this.setData(list ?: ArrayList())
            // Set after setData, so the index refers to the items just loaded.
            this.setInitPosition(initPosition)
            // Only records the index; nothing reaches mOnSelectListener until Confirm is tapped.
            this.setOnSelectListener { position ->
                selectedPosition = position
            }
        }
    }


    fun setOnSelectListener(onSelectListener: OnSelectListener){
        this.mOnSelectListener = onSelectListener
    }

    override fun show() {
        // Does nothing if the dialog was not built with newInstance or if the activity has been
        // collected.
        if (mActivity?.get() != null) {
            val activity = mActivity!!.get()!!
            activity.apply {
                val fragmentManager = this.supportFragmentManager
                super.show(fragmentManager, "SingerDuelRankingChoosePeriodsFragment")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Full width, content height, bottom gravity and a transparent background make the dialog
        // sit at the bottom of the screen.
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(),R.color.transparent))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            window.attributes = lp
        }
    }

    override fun dismiss() {
        try {
            // Uses the state-loss variant and swallows any exception, so dismissing after the
            // activity has saved its state does not throw.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    override fun provideActivity(): Activity? {
        // Null when newInstance was not used or the activity has been collected.
        return if (mActivity != null) mActivity!!.get() else null
    }

    /**
     * Reports whether the fragment is attached to an activity, not whether the dialog window is
     * visible.
     */
    override fun isShowing(): Boolean = activity != null

    interface OnSelectListener{
        fun onSelect(position: Int)
    }

    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.mGuessRankChoosePeriodsCancel -> {
                    dismiss()
                }
                R.id.mGuessRankChoosePeriodsConfirm -> {
                    // The index is read from the field after dismiss, so it is still available
                    // when the listener runs.
                    dismiss()
                    mOnSelectListener?.onSelect(selectedPosition)
                }
            }
        }
    }

    override fun providePriority(): Int = 200

    companion object{
        /**
         * The list and start index travel in arguments, so onViewCreated reads them back;
         * initPosition defaults to 0.
         */
        fun newInstance(activity: FragmentActivity,list:ArrayList<String>,initPosition:Int = 0): SingerDuelRankingChoosePeriodsFragment {
            val fragment = SingerDuelRankingChoosePeriodsFragment()
            fragment.mActivity = WeakReference(activity)
            val bundle = Bundle()
            bundle.putStringArrayList("list",list)
            bundle.putInt("initPosition",initPosition)
            fragment.arguments = bundle
            return fragment
        }

    }
}
