/*
 * Shows a closable guide dialog that pages through media URLs in a ViewPager2, with a title and
 * two page indicators. The static show builds the dialog, hands it the URLs and wraps it in a
 * DialogHint. onViewCreated binds the views, and initPager feeds the URLs to the adapter. It tells
 * the adapter which page should play: once shortly after the first selection, then each time a
 * swipe settles on a different page.
 */
package com.pelnoren.chunk.controller.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.adapter.AlbumSortGuideAdapter
import com.pelnoren.party.R

/**
 * @Package com.pelnoren.chunk.controller.dialog
 */
class AlbumGuideDialog : BaseDialogFragmentBizarreTypeDialog() {
    companion object {
        const val TAG = "AlbumGuideDialog"
        @JvmStatic
        fun show(activity: FragmentActivity?, mediaUrls: Array<String>): DialogHint? {
            return if (activity != null && !activity.isFinishing) {
                val dialog = AlbumGuideDialog()
                dialog.setDependentActivity(activity)
                dialog.mediaUrls = mediaUrls
                DialogHint.make(dialog).apply { show() }
            } else null
        }
    }

    private var tvGuideTitle: BaseTextView? = null
    private var vpMedia: ViewPager2? = null
    private var vIndicator1: View? = null
    private var vIndicator2: View? = null

    /**
     * Set only by show; an instance created any other way pages over an empty array.
     */
    private var mediaUrls: Array<String> = arrayOf()
    private val mAdapter: AlbumSortGuideAdapter by lazy { AlbumSortGuideAdapter() }

    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithClipBoard

    override fun provideDialogFragmentStyle(): Int = DialogFragment.STYLE_NO_FRAME

    override fun provideTag(): String = TAG

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.dialog_album_guide, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setCancelable(true)
        tvGuideTitle = view.findViewById(R.id.tvGuideTitle)
        vpMedia = view.findViewById(R.id.vpMedia)
        vIndicator1 = view.findViewById(R.id.vIndicator1)
        vIndicator2 = view.findViewById(R.id.vIndicator2)
        view.findViewById<View>(R.id.ivClose).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.run {
                    HelperUtils.getHelperAppInstance().closeAlbumNewbiePrompt()
                    dismiss()
                }
            }
        })
        initPager()
    }


    private fun initPager() {
        vpMedia?.run {
            mAdapter.setUrls(mediaUrls)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // Page last passed to updatePlayingMood, or -1 before the first selection.
                private var position = -1

                override fun onPageSelected(position: Int) {
                    // Page 0 gets title 1 and every other page gets title 2. The indicators cover
                    // only pages 0 and 1.
                    tvGuideTitle?.setText(if (position == 0) R.string.album_sort_guide_title_1 else R.string.album_sort_guide_title_2)
                    vIndicator1?.isSelected = position == 0
                    vIndicator2?.isSelected = position == 1

                    // Only the first selection updates playback here, posted 100 ms later on the
                    // pager. Later pages are handled when scrolling stops.
                    if (this.position == -1) {
                        this.position = position
                        this@run.postDelayed({ mAdapter.updatePlayingMood(position) }, 100)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // Example: swiping from 0 to 1 ends idle with currentItem 1, which differs
                    // from 0, so position becomes 1 and updatePlayingMood(1) runs. A swipe that
                    // springs back to 0 makes no call.
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        if (this.position != this@run.currentItem) {
                            this.position = this@run.currentItem
                            mAdapter.updatePlayingMood(this@run.currentItem)
                        }
                    }
                }
            })
            adapter = mAdapter
        }
    }
}
