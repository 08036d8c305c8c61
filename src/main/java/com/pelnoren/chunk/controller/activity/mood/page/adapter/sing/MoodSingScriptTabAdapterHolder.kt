/*
 * Binds one category tab. It shows the title, gives the selected tab the larger font and disables
 * it, and stores the position on the view for the shared click listener.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.sing

import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.mood.record.MoodScriptCategoryEntityV2
import com.pelnoren.party.R

/**
 * Description:（添加录制剧本类别的adapterHoler）
 */

class MoodSingScriptTabAdapterHolder(
        itemView: View, var mClickListener: OnBaseClickListener, var fontLargerPixelSize: Int, var fontNormalPixelSize: Int
) : RecyclerView.ViewHolder(itemView) {
    private val moodrecordscriptcomponentTvCategoryname: BaseTextView

    init {
        //类别名字
        moodrecordscriptcomponentTvCategoryname = itemView.findViewById(R.id.moodRecordScriptComponent_tv_categoryName)
    }

    /**
     * Example: with mSelectedPosition 2, the tab at position 2 gets font_larger and is disabled,
     * while positions 0, 1 and 3 get font_normal and are enabled. A disabled view does not deliver
     * clicks, so tapping the current tab never reaches the callback.
     */
    fun onBind(info: MoodScriptCategoryEntityV2, position: Int, mSelectedPosition: Int) {
        if (position == mSelectedPosition) {
            // COMPLEX_UNIT_PX is used because the sizes are already pixel values from
            // getDimensionPixelSize. A scaled unit would convert them a second time.
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize.toFloat())
            moodrecordscriptcomponentTvCategoryname.isEnabled = false
        } else {
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize.toFloat())
            moodrecordscriptcomponentTvCategoryname.isEnabled = true
        }
        moodrecordscriptcomponentTvCategoryname.text = info.title
        // The adapter's listener reads this Int back to tell which tab was tapped.
        moodrecordscriptcomponentTvCategoryname.setTag(R.id.tag_0, position)
        moodrecordscriptcomponentTvCategoryname.setOnClickListener(mClickListener)
    }
}
