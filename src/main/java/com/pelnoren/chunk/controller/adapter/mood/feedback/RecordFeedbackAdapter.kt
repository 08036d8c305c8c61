/*
 * Shows feedback entries as single centred text rows and passes the tapped entry to the registered
 * listener. setData replaces the backing list and hands notify the count from before the change.
 * Each bind stores the entry in the row's tag and attaches one shared click listener. That
 * listener reads the tag back and forwards the entry to mIRecordFeedbackListener, which is read at
 * click time, so it can be set after rows are bound.
 */
package com.pelnoren.chunk.controller.adapter.mood.feedback

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackData
import com.pelnoren.party.R

class RecordFeedbackAdapter : BaseRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    private val mData: MutableList<RecordFeedbackData> = mutableListOf()
    /**
     * Minimum row height: 45 dp converted to pixels once, when the adapter is constructed.
     */
    private val dp45: Int = DipPxConversion.dip2px(45f)
    var mIRecordFeedbackListener: IRecordFeedbackListener? = null
    /**
     * The row is identified by its view tag rather than its position, so a click reports the entry
     * last bound into that view.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Clicks on views with no RecordFeedbackData tag, or made while no listener is set,
            // are ignored.
            if (v != null && v.tag != null && v.tag is RecordFeedbackData) {
                mIRecordFeedbackListener?.onViewClick(v.tag as RecordFeedbackData)
            }
        }

    }

    fun setData(data: List<RecordFeedbackData>?) {
        // A null list leaves the current rows unchanged, while an empty list clears them.
        data?.run {
            val oldCount = getItemCount()
            mData.clear()
            mData.addAll(data)
            notify(oldCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is built in code without a layout file. It is a full-width text view whose
        // height follows its text but never drops below dp45.
        val mText = BaseTextView(parent.context).apply {
            minHeight = dp45
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.black))
            // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without
            // scaling it a second time.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.font_smaller)
            )
            background = ContextCompat.getDrawable(context, R.drawable.selector_item_white_bg)
        }
        return RecordFeedbackViewHolder(mText)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecordFeedbackViewHolder) {
            holder.onBindUI(mData[position], mOnBaseClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class RecordFeedbackViewHolder(itemRootView: BaseTextView) :
        RecyclerView.ViewHolder(itemRootView) {
        private val mText: BaseTextView = itemRootView
        fun onBindUI(data: RecordFeedbackData, mOnBaseClickListener: OnBaseClickListener) {
            mText.apply {
                text = data.content
                // The tag is rewritten on every bind, so a recycled view reports its current entry
                // when clicked.
                tag = data
                setOnClickListener(mOnBaseClickListener)

            }
        }

    }

    interface IRecordFeedbackListener {
        fun onViewClick(data: RecordFeedbackData)
    }

}
