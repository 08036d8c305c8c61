/*
 * Builds one selectable question row for the appeal list. It inflates the row layout into the
 * given parent without attaching it and labels the row with the question type's string.
 * setSelected then toggles both the check image and the text color. A tap does not change
 * selection by itself; it only reports mType to the listener, which must call setSelected.
 */
package com.pelnoren.chunk.controller.dialog.claw.feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

class ClawAppealQuestionHolder(
    parent: ViewGroup,
    val mType: ClawAppealFragment.QuestionType,
    isSelected: Boolean,
    listener: ClawFeedbackQuestionListener?
) {
    val mRoot: View
    /**
     * Starts false, so setSelected(true) in init takes effect, while an initial false finds no
     * change and leaves the layout's own check image and color in place.
     */
    private var isSelected: Boolean = false
    private val selectedTextColor: Int
    private val unselectedTextColor: Int
    private val imgCheck: ImageView
    private val tvName: TextView

    init {
        val context = parent.context
        selectedTextColor = ContextCompat.getColor(context, R.color.yc_80b)
        mRoot = LayoutInflater.from(context).inflate(R.layout.claw_feedback_question, parent, false)
        imgCheck = mRoot.findViewById(R.id.check_iv)
        tvName = mRoot.findViewById(R.id.name_tv)
        // Read from the freshly inflated layout before setSelected runs, so it holds the default
        // color that deselection restores.
        unselectedTextColor = tvName.currentTextColor
        // Clearing the child ids keeps several rows inflated into one parent from carrying
        // duplicate ids; the holder reaches its children through the saved references instead.
        imgCheck.id = View.NO_ID
        tvName.id = View.NO_ID
        tvName.setText(mType.strId)
        mRoot.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                listener?.onHolderClicked(mType)
            }
        })
        setSelected(isSelected)
    }

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(value: Boolean) {
        if (isSelected != value) {
            isSelected = value
            if (isSelected) {
                imgCheck.setImageResource(R.drawable.c_public_selected_logo_g)
                tvName.setTextColor(selectedTextColor)
            } else {
                imgCheck.setImageResource(R.drawable.c_public_unselected_logo_g)
                tvName.setTextColor(unselectedTextColor)
            }
        }
    }

    interface ClawFeedbackQuestionListener {
        fun onHolderClicked(type: ClawAppealFragment.QuestionType)
    }
}
