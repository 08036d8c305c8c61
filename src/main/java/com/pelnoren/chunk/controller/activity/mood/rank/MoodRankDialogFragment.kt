/*
 * Shows a list of MoodRankEntity items in a centred, cancelable dialog that is managed through
 * DialogHint. newInstance stores the list in the fragment arguments under "data" and wraps the
 * fragment in a DialogHint for the caller to show. When the view is created, the list is read
 * back. If there is no list, the dialog dismisses itself. Otherwise the list is bound to a
 * RecyclerView with a fixed gap under each item. The close icon, the back key and an outside tap
 * all dismiss the dialog.
 */
package com.pelnoren.chunk.controller.activity.mood.rank

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.getParcelableArrayListCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankDialogAdapter
import com.pelnoren.chunk.model.home.mood.MoodRankEntity
import com.pelnoren.party.R

class MoodRankDialogFragment : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider {
    companion object {
        @JvmStatic
        fun newInstance(activity: FragmentActivity, mDatas: ArrayList<MoodRankEntity?>?): DialogHint {
            val moodRankDialogFragment = MoodRankDialogFragment()
            moodRankDialogFragment.setDependentActivity(activity)
            val bundle = Bundle()
            bundle.putParcelableArrayList("data", mDatas)
            moodRankDialogFragment.setArguments(bundle)
            return DialogHint.make(moodRankDialogFragment)
        }
    }

    /**
     * 10dp converted to pixels once, when the fragment is constructed. It is reused for every item
     * offset.
     */
    private val dip10 = DipPxConversion.dip2px(10f)
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_mood_rank_layout, container, false)
    }

    /**
     * Created on first access in onViewCreated, so the same adapter instance is kept across reuse
     * of this fragment object.
     */
    private val mAdapter: MoodRankDialogAdapter by lazy { MoodRankDialogAdapter() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The list is re-read from the arguments each time the view is created, so it survives
            // fragment recreation.
            mDatas = it.getParcelableArrayListCompat("data", MoodRankEntity::class.java)
        }
        if (mDatas == null) {
            dismissAllowingStateLoss()
        } else {
            view.findViewById<ImageView>(R.id.mIvMoodRankClose).setOnClickListener(mOnBaseClickListener)
            mRvMoodRankList = findViewById<RecyclerView>(R.id.mRvMoodRankList)
            // Adds dip10 below every item, including the last.
            mRvMoodRankList!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.bottom = dip10
                }
            })
            mRvMoodRankList!!.adapter = mAdapter
            mAdapter.setData(mDatas)
        }
    }

    private var mDatas: ArrayList<MoodRankEntity>? = null
    private var mRvMoodRankList: RecyclerView? = null

    /**
     * Shared by the close icon. It uses dismissAllowingStateLoss, so a tap after state is saved
     * does not throw.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            dismissAllowingStateLoss()
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Passes 40dp with a wrap-content height and centre gravity.
        setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(40f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    }

    override fun provideTag(): String? {
        return "MoodRankDialogFragment"
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun providePriority(): Int {
        // Matches the priority the presenter uses for its rank description dialog.
        return 200
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }
}
