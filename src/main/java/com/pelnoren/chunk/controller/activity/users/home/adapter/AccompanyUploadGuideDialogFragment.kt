/*
 * Shows a two-page horizontal swipe guide as a frameless dialog, with its pages supplied by
 * AccompanyUploadGuideAdapter. make() stores the text and url in the fragment arguments and wraps
 * the fragment in a DialogHint. onViewCreated reads both values back under the same keys and
 * passes them to the adapter. A pager snap helper keeps one page in view at a time, and a scroll
 * listener recolours the two indicator dots once scrolling stops. The close button dismisses the
 * dialog.
 */
package com.pelnoren.chunk.controller.activity.users.home.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.party.R

/**
 * 描述	   导入伴奏引导页
 */
class AccompanyUploadGuideDialogFragment : BaseDialogFragmentBizarreTypeDialog(),
    DialogHint.AutoPriorityProvider {
    private var mRvAccompanyUploadGuideList: RecyclerView? = null
    /**
     * These are the two page indicator dots. The dot for the settled page is set to white and the
     * other to the half-white colour.
     */
    var mCIvAccompanyUploadGuidePointOne: CircleImageView? = null
    var mCIvAccompanyUploadGuidePointTwo: CircleImageView? = null
    private var mFlAccompanyUploadGuideClose: FrameLayout? = null
    private var mAdapter: AccompanyUploadGuideAdapter? = null
    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(
            R.layout.dialog_accompany_upload_guide_layout,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values stay null when no arguments were set, and the adapter then hides the link
        // line on the first page.
        var text: String? = null
        var url: String? = null
        arguments?.let {
            text = it.getString("text")
            url = it.getString("url")
        }
        mRvAccompanyUploadGuideList = view.findViewById(R.id.mRvAccompanyUploadGuideList)
        mCIvAccompanyUploadGuidePointOne = view.findViewById(R.id.mCIvAccompanyUploadGuidePointOne)
        mCIvAccompanyUploadGuidePointTwo = view.findViewById(R.id.mCIvAccompanyUploadGuidePointTwo)
        mFlAccompanyUploadGuideClose = view.findViewById(R.id.mFlAccompanyUploadGuideClose)
        // The !! requires the layout to contain this id; if the view is missing, this line throws
        // before any setup happens.
        mRvAccompanyUploadGuideList!!.let { mRvAccompanyUploadGuideList ->
            val manager =
                LinearLayoutManager(mRvAccompanyUploadGuideList.context)
            // Horizontal orientation together with the snap helper below makes the list behave as
            // swipeable pages.
            manager.orientation = LinearLayoutManager.HORIZONTAL
            mRvAccompanyUploadGuideList.layoutManager = manager
            val snapHelper =
                PagerSnapHelper()
            snapHelper.attachToRecyclerView(mRvAccompanyUploadGuideList)
            mRvAccompanyUploadGuideList.addOnScrollListener(object :
                RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The dots update only when scrolling settles, not during a drag, so they
                    // reflect the page the snap helper landed on.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // With two pages, once the list snaps to the second page the first visible
                        // position is 1. The else branch then highlights dot two.
                        if (manager.findFirstVisibleItemPosition() == 0) {
                            mCIvAccompanyUploadGuidePointOne?.setImageResource(R.color.white)
                            mCIvAccompanyUploadGuidePointTwo?.setImageResource(R.color.yc_white_50)
                        } else {
                            mCIvAccompanyUploadGuidePointOne?.setImageResource(R.color.yc_white_50)
                            mCIvAccompanyUploadGuidePointTwo?.setImageResource(R.color.white)
                        }
                    }
                }
            })
            mAdapter = AccompanyUploadGuideAdapter(text, url)
            mRvAccompanyUploadGuideList.adapter = mAdapter

        }

        // The !! requires the close view to exist in the layout.
        mFlAccompanyUploadGuideClose!!.let { mFlAccompanyUploadGuideClose ->
            mFlAccompanyUploadGuideClose.setOnClickListener(object : OnBaseClickListener() {
                override fun onBaseClick(v: View) {
                    // Dismissing while allowing state loss avoids an exception if the activity's
                    // state has already been saved.
                    dismissAllowingStateLoss()
                }
            })
        }

    }

    override fun provideTag(): String {
        return "AccompanyUploadGuideDialogFragment"
    }

    override fun providePriority(): Int {
        // This priority is handed to DialogHint through AutoPriorityProvider; how it is compared
        // with others is decided there.
        return 200
    }

    override fun provideDialogFragmentStyle(): Int {
        // STYLE_NO_FRAME leaves the framing and background to the layout and the theme below.
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    companion object {
        @JvmStatic
        fun make(act: FragmentActivity, str: String? = null, url: String? = null): DialogHint {
            val dlg = AccompanyUploadGuideDialogFragment()
            dlg.setDependentActivity(act)
            // The keys "text" and "url" must match those read in onViewCreated. Keeping the values
            // in arguments lets them survive fragment re-creation.
            dlg.arguments = bundleOf(Pair("text", str), Pair("url", url))
            return DialogHint.make(dlg)
        }
    }
}
