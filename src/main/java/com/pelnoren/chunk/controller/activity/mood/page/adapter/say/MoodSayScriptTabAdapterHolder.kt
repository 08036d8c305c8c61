/*
 * Binds one script category tab: the text shows the category title, and the selected position is
 * drawn at the larger pixel size and disabled, while every other tab uses the normal size and
 * stays enabled. Clicks go to the shared listener, which can read the row position back from the
 * tag.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.say

import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntity
import com.pelnoren.party.R

class MoodSayScriptTabAdapterHolder(itemView: View, var mClickListener: OnBaseClickListener, var fontLargerPixelSize: Int, var fontNormalPixelSize: Int) :
    RecyclerView.ViewHolder(itemView) {

    private val moodrecordscriptcomponentTvCategoryname: BaseTextView =
        itemView.findViewById(R.id.moodRecordScriptComponent_tv_categoryName)

    fun onBind(info: MoodScriptCategoryEntity, position: Int, mSelectedPosition: Int) {
        if (position == mSelectedPosition) {
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize.toFloat());
            moodrecordscriptcomponentTvCategoryname.isEnabled = false
        } else {
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize.toFloat());
            moodrecordscriptcomponentTvCategoryname.isEnabled = true
        }
        moodrecordscriptcomponentTvCategoryname.text = info.title
        // Stores the adapter position under tag_0 so the shared click listener can tell which tab
        // was tapped.
        moodrecordscriptcomponentTvCategoryname.setTag(R.id.tag_0, position)
        moodrecordscriptcomponentTvCategoryname.setOnClickListener(mClickListener)
    }
}
