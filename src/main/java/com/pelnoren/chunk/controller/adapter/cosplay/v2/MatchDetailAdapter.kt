/*
 * Shows the dress items on a season detail page, one row per DressItemInfo. Items come in through
 * setCurrentAssistInfo, which hands them to the base adapter's setData. Each row is inflated in
 * onCreateViewHolder and filled by CurrentDressViewHolder.bindData. For a row whose item has a
 * link, bindData stores that link in the obtain layout's tag. The shared click listener reads the
 * tag back and passes it to the action listener's onLinkClick.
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
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.party.R

/**
 * << 赛季 详情页面的赛季信息
 */
class MatchDetailAdapter(context: Context, actionListener: IBaseAssistListActionListener) : BaseAssistAdapter(context, actionListener) {

    /**
     * One listener instance serves every row. The link is read from the clicked view's tag at
     * click time rather than captured, so rebinding a row to another item changes which link is
     * sent.
     */
    private val clickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                 R.id.obtain_layout -> {
                    // bindData sets this tag only for items with a non-empty link. For the other
                    // items it removes the click listener.
                    v?.tag?.let {
                        actionListener.onLinkClick(it.toString())
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Replaces the rows shown with the given items by way of the base adapter's setData.
     */
    fun setCurrentAssistInfo(dressItemInfoList : List<DressItemInfo>){
        super.setData(dressItemInfoList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAssistViewHolder {
        // Passing false keeps the inflated row out of the parent, because the RecyclerView
        // attaches it itself.
        val itemView = layoutInflater.inflate(R.layout.cos_play_current_dress_layout, parent, false)
        return CurrentDressViewHolder(itemView)
    }

    inner class CurrentDressViewHolder(itemView : View) : BaseAssistViewHolder(itemView){

        var mProgress: DressFragmentProgressView? = itemView.findViewById(R.id.progress)

        var mPatchLayout : View? = null
        var mPatchNum : BaseTextView? = null
        var mAssistLoss : TextView? = null
        var mNews : BaseTextView? = null
        var mObtainLayout : View? = null
        var mObtain  : BaseTextView? = null
        var mMore : ImageView? = null

        init {
            mPatchLayout = itemView?.findViewById(R.id.patch_layout)
            mPatchNum = itemView?.findViewById(R.id.patch_num)
            mAssistLoss = itemView?.findViewById(R.id.assist_loss)
            mNews = itemView?.findViewById(R.id.news)
            mObtainLayout = itemView?.findViewById(R.id.obtain_layout)
            mObtain = itemView?.findViewById(R.id.obtain)
            mMore = itemView?.findViewById(R.id.more)
        }

        /**
         * After the base bindData runs, both branches below set the visibility of every optional
         * view. A recycled holder would otherwise keep the state of the item it showed before.
         */
        override fun bindData(dressInfo: DressItemInfo) {
            super.bindData(dressInfo)

            mObtain?.text = dressInfo.obtainWay
            val link = dressInfo.link
            // With no link, the arrow is hidden and the click listener is cleared, so a recycled
            // row cannot send a previous item's link.
            if(TextUtils.isEmpty(link)){
                mMore?.visibility = (View.GONE)
                mObtainLayout?.setOnClickListener(null)
            }else {
                mMore?.visibility = (View.VISIBLE)
                mObtainLayout?.tag = (link)
                mObtainLayout?.setOnClickListener(clickListener)
            }
            // Fragment items show a collection progress bar and the chip background, and always
            // show the obtain row.
            if(dressInfo.isFragment){
                val fragmentNumber = dressInfo.fragmentNumber
                if(fragmentNumber > 0){
                    // Multiplying by 1.0f keeps the division in floating point. For example, 3
                    // fragments of a 10-fragment compound gives 0.3.
                    val pro = fragmentNumber * 1.0f / dressInfo.numberOfCompound
                    mProgress?.setProgress(pro)
                }else{
                    mProgress?.setProgress(0.0f)
                }
                // The format string receives the count held and the count needed, for example 3
                // and 10.
                mPatchNum?.text = mPatchNum?.context?.getString(R.string.avatar_change_patch_dressing_num, fragmentNumber, dressInfo.numberOfCompound)
                mPatchLayout?.visibility = (View.VISIBLE)
                image?.setBackgroundResource(R.drawable.avatar_change_chip)
                mObtainLayout?.visibility = (View.VISIBLE)
                mAssistLoss?.visibility = (View.GONE)
            }else{
                mPatchLayout?.visibility = (View.GONE)
                // A transparent colour clears the chip background that the fragment branch may
                // have left on a recycled row.
                image?.setBackgroundColor(0x00000000)
                // The loss marker appears only when the item's number is 0 or less.
                mAssistLoss?.visibility = (if (dressInfo.number > 0) View.GONE else View.VISIBLE)
                if(TextUtils.isEmpty(dressInfo.obtainWay)){
                    mObtainLayout?.visibility = (View.GONE)
                }else{
                    mObtainLayout?.visibility = (View.VISIBLE)
                }
            }
            val publishTime = dressInfo.publishTime
            // The new badge depends only on publishTime, as judged by TimeFormat.isGiftBoxNew.
            mNews?.visibility = (if (TimeFormat.isGiftBoxNew(publishTime)) View.VISIBLE else View.GONE)

        }
    }
}
