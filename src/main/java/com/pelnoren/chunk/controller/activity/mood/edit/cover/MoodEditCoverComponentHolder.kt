/*
 * Builds the cover-editing panel from one layout: a horizontal list of cover styles, a title-edit
 * row and a confirm button. Clicks on the button and the row, and style taps passed up by the list
 * adapter, all go out through MoodEditCoverListener. init must run before updateSelectingStyle has
 * any effect, because only init creates the adapter. Both methods show the title row only for
 * styles that carry content.
 */
package com.pelnoren.chunk.controller.activity.mood.edit.cover

import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditComponentHolder
import com.pelnoren.chunk.controller.adapter.mood.edit.cover.MoodEditCoverComponentAdapter
import com.pelnoren.party.R

class MoodEditCoverComponentHolder(parent: ViewGroup, val listener: MoodEditCoverListener) : MoodEditComponentHolder {
    private val rootView: View

    override fun getRootView(): View = rootView
    private val moodEditCoverPart_rv_styles: androidx.recyclerview.widget.RecyclerView
    private val clickListener: com.pelnoren.chunk.app.base.OnBaseClickListener
    private val moodEditCoverPart_ll_editTitle: android.widget.LinearLayout

    init {
        rootView = android.view.LayoutInflater.from(parent.context).inflate(R.layout.part_mood_edit_cover, parent, false)
        moodEditCoverPart_rv_styles = rootView.findViewById(R.id.moodEditCoverPart_rv_styles)
        // With no item animator, selection changes redraw items without change animations.
        moodEditCoverPart_rv_styles.itemAnimator = null
        moodEditCoverPart_rv_styles.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(parent.context, android.widget.LinearLayout.HORIZONTAL, false)
        // One shared listener routes clicks by view id and ignores clicks from any other view.
        clickListener = object : com.pelnoren.chunk.app.base.OnBaseClickListener() {
            override fun onBaseClick(v: android.view.View?) {
                when (v?.id) {
                    R.id.moodEditCoverPart_iv_confirm -> listener.onEditCoverConfirmClicked()
                    R.id.moodEditCoverPart_ll_editTitle -> listener.onEditCoverTitleClicked()
                }
            }
        }
        moodEditCoverPart_ll_editTitle = rootView.findViewById(R.id.moodEditCoverPart_ll_editTitle)
        rootView.findViewById<android.view.View>(R.id.moodEditCoverPart_iv_confirm).setOnClickListener(clickListener)
        moodEditCoverPart_ll_editTitle.setOnClickListener(clickListener)
    }

    override fun onWillAdd() {
    }

    override fun onWillRemove() {
    }

    override fun rootViewHide() {
    }

    /**
     * Creates the adapter only on the first call; later calls just move the selection and ignore
     * the styles argument.
     */
    fun init(styles: Array<MoodCoverStyle>, selectingStyle: MoodCoverStyle) {
        if (moodEditCoverPart_rv_styles.adapter is MoodEditCoverComponentAdapter) {
            (moodEditCoverPart_rv_styles.adapter as MoodEditCoverComponentAdapter).selectingStyle = selectingStyle
        } else {
            moodEditCoverPart_rv_styles.adapter = MoodEditCoverComponentAdapter(styles, object : MoodEditCoverComponentAdapter.MoodEditCoverComponentAdapterListener {
                override fun onStyleClicked(style: MoodCoverStyle) {
                    listener.onEditCoverStyleClicked(style)
                }

            }).apply { this.selectingStyle = selectingStyle }
        }
        // For example, NONE hides the title row, while ONE to THREE show it.
        moodEditCoverPart_ll_editTitle.visibility = if (selectingStyle.hasContent) android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * Does nothing until init has set the adapter.
     */
    fun updateSelectingStyle(selectingStyle: MoodCoverStyle) {
        if (moodEditCoverPart_rv_styles.adapter is MoodEditCoverComponentAdapter) {
            (moodEditCoverPart_rv_styles.adapter as MoodEditCoverComponentAdapter).selectingStyle = selectingStyle
            moodEditCoverPart_ll_editTitle.visibility = if (selectingStyle.hasContent) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    /**
     * Implemented by the owner of this panel to react to the three user actions.
     */
    interface MoodEditCoverListener {
        fun onEditCoverStyleClicked(style: MoodCoverStyle)
        fun onEditCoverTitleClicked()
        fun onEditCoverConfirmClicked()
    }
}
