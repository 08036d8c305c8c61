/*
 * Styles one category tab. The selected tab gets the larger pixel font size and is disabled, while
 * every other tab gets the normal size and stays enabled. Its position and the shared click
 * listener are set again on each bind.
 */
package com.pelnoren.chunk.controller.activity.mood.page.adapter.elastic

import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.model.mood.accompanied.NotationCategoryEntity
import com.pelnoren.party.R

class MoodElasticNotationTabAdapterHolder(itemView: View, var mClickListener: OnBaseClickListener, var fontLargerPixelSize: Int, var fontNormalPixelSize: Int) : RecyclerView.ViewHolder(itemView) {
    private val moodrecordscriptcomponentTvCategoryname: BaseTextView = itemView.findViewById(R.id.moodRecordScriptComponent_tv_categoryName)
    fun onBind(info: NotationCategoryEntity,position: Int,mSelectedPosition: Int) {
        if (position == mSelectedPosition) {
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontLargerPixelSize.toFloat())
            // Disabling the selected tab means tapping it does not reach the click listener.
            moodrecordscriptcomponentTvCategoryname.isEnabled = false
        } else {
            moodrecordscriptcomponentTvCategoryname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontNormalPixelSize.toFloat())
            moodrecordscriptcomponentTvCategoryname.isEnabled = true
        }

        moodrecordscriptcomponentTvCategoryname.text=info.name
        // This position is the tag the tab adapter's listener reads. Because it is reset on each
        // bind, a recycled view reports its current index.
        moodrecordscriptcomponentTvCategoryname.setTag(R.id.tag_0, position)
        moodrecordscriptcomponentTvCategoryname.setOnClickListener(mClickListener)
    }
}
