/*
 * Binds the rows of the current dress list. setCurrentAssistInfo hands the items to the base
 * adapter, onCreateViewHolder inflates one row layout, and CurrentDressViewHolder fills each row.
 * A fragment row shows its collection progress against the count needed to compose. A plain dress
 * row hides that progress and toggles its obtain row and loss notice instead. Rows with a link
 * store it in the obtain row's tag, and one shared click listener reads that tag back and passes
 * it to the action listener's onLinkClick.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.cosplay.v2.IBaseAssistListActionListener
import com.pelnoren.chunk.controller.activity.dress.DressFragmentProgressView
import com.pelnoren.chunk.model.cosplay.DressFragmentItemInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.party.R

class CurrentDressAdapter(context: Context, actionListener: IBaseAssistListActionListener) : BaseAssistAdapter(context, actionListener) {
    /**
     * Passes the list straight to the base adapter's setData; nothing is filtered here.
     */
    fun setCurrentAssistInfo(assistList: List<DressItemInfo>) {
        super.setData(assistList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAssistViewHolder {
        val view = layoutInflater.inflate(R.layout.cos_play_current_dress_layout, parent, false)

        return CurrentDressViewHolder(view)
    }

    /**
     * One listener serves every row and learns which link to open only from the clicked view's
     * tag, so bindData sets the tag before it attaches this listener.
     */
    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.obtain_layout -> {
                    // The tag is the row's link string, set in bindData only when the link is
                    // non-empty.
                    val url = v?.tag
                    url?.let { actionListener.onLinkClick(it.toString()) }
                }
            }
        }
    }

    inner class CurrentDressViewHolder(itemView: View) : BaseAssistViewHolder(itemView) {
        var mPatchLayout: View? = itemView.findViewById(R.id.patch_layout)
        var mPatchNum: BaseTextView? = itemView.findViewById(R.id.patch_num)
        var mProgress: DressFragmentProgressView? = itemView.findViewById(R.id.progress)
        var mAssistLoss: TextView? = itemView.findViewById(R.id.assist_loss)
        var mNews: TextView? = itemView.findViewById(R.id.news)
        var mObtainLayout: View? = itemView.findViewById(R.id.obtain_layout)
        var mObtain: BaseTextView? = itemView.findViewById(R.id.obtain)
        var mMore: ImageView? = itemView.findViewById(R.id.more)

        /**
         * Base binding runs first, then this method may replace the name and sets every visibility
         * in both branches, because a recycled holder keeps whatever the previous item left.
         */
        override fun bindData(dressInfo: DressItemInfo) {
            super.bindData(dressInfo)

            if (dressInfo is DressFragmentItemInfo) {
                // Only items flagged as fragments get fragmentName; a DressFragmentItemInfo that
                // is not a fragment keeps the name from the base binding.
                if (dressInfo.isFragment) {
                    name?.text = dressInfo.fragmentName
                }
            }
            mObtain?.text = dressInfo.obtainWay
            val link = dressInfo.link
            // Clearing the listener stops a recycled row from still opening the previous item's
            // link through its old tag.
            if (TextUtils.isEmpty(link)) {
                mMore?.visibility = View.GONE
                mObtainLayout?.setOnClickListener(null)
            } else {
                mMore?.visibility = View.VISIBLE
                mObtainLayout?.tag = link
                mObtainLayout?.setOnClickListener(clickListener)
            }

            if (dressInfo.isFragment) {
                val dressingNum = dressInfo.fragmentNumber

                // Progress is the held count over the required count, e.g. 3 held of 10 gives 0.3;
                // a count of zero or below gives 0.
                mProgress?.setProgress(if (dressingNum > 0) dressingNum / dressInfo.numberOfCompound.toFloat() else 0F)
                mPatchNum?.let { it.text = it.context.getString(R.string.avatar_change_patch_dressing_num, dressingNum, dressInfo.numberOfCompound) }

                mPatchLayout?.visibility = View.VISIBLE
                image?.setBackgroundResource(R.drawable.avatar_change_chip)
                mObtainLayout?.visibility = View.VISIBLE
                mAssistLoss?.visibility = View.GONE
            } else {
                mPatchLayout?.visibility = View.GONE
                image?.setBackgroundColor(0)
                mObtainLayout?.visibility = if (TextUtils.isEmpty(dressInfo.obtainWay)) View.GONE else View.VISIBLE
                // For a plain dress, the loss notice shows only when number is zero or less.
                mAssistLoss?.visibility = if (dressInfo.number > 0) View.GONE else View.VISIBLE
            }

            val publishTime = dressInfo.publishTime
            // The new badge depends only on TimeFormat.isGiftBoxNew for publishTime, whichever
            // branch ran above.
            mNews?.visibility = if (TimeFormat.isGiftBoxNew(publishTime)) View.VISIBLE else View.GONE
        }
    }
}
