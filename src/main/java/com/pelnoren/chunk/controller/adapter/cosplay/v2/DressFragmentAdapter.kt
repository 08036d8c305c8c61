/*
 * Lists dress fragments with their collection progress and lets the user compose a dress or follow
 * an obtain link. onCreateViewHolder inflates one row layout, and the inner holder binds each
 * item. A single click listener dispatches by view id, reads a dress id or link from the clicked
 * view's tag, and calls onComposeClick or onLinkClick on IFragmentListActionListener.
 * onRefreshFragmentNum later updates one item's fragment count in the shared dressItems list, or
 * removes the item when the count is zero or below. It then calls notify with the item count taken
 * before that change.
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
import com.pelnoren.chunk.controller.activity.cosplay.v2.IBaseAssistListActionListener
import com.pelnoren.chunk.controller.activity.dress.DressFragmentProgressView
import com.pelnoren.chunk.model.cosplay.DressFragmentItemInfo
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.party.R

/**
 * Takes the extended listener type so the click listener below can report compose clicks as well
 * as links.
 */
class DressFragmentAdapter(context: Context, actionListener: IFragmentListActionListener) : BaseAssistAdapter(context, actionListener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAssistViewHolder {
        val view = layoutInflater.inflate(R.layout.item_cos_play_dress_fragment_layout, parent, false);
        return CurrentDressViewHolder(view)
    }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                // The compose button's tag holds the fragmentItemId set in bindData; the cast to
                // Int relies on nothing else being stored there.
                R.id.compose -> {
                    val dressId = v?.tag
                    dressId?.let { val resId = it as Int;actionListener.onComposeClick(resId) }
                }
                R.id.obtain -> {
                    val url = v?.tag
                    url?.let { actionListener.onLinkClick(it.toString()) }
                }
                // Unlike the obtain case, this case also requires the tag to be a non-empty String
                // before it calls onLinkClick.
                R.id.obtain_layout -> {
                    val url = v?.tag
                    url?.let { if (url is String && !TextUtils.isEmpty(url))actionListener.onLinkClick(url) }
                }
            }
        }
    }

    inner class CurrentDressViewHolder(itemView: View) : BaseAssistViewHolder(itemView) {
        var mPatchLayout: View? = itemView.findViewById(R.id.patch_layout)
        var mPatchNum: BaseTextView? = itemView.findViewById(R.id.patch_num)
        var mProgress: DressFragmentProgressView? = itemView.findViewById(R.id.progress)
        var mAssistLoss: TextView? = itemView.findViewById(R.id.assist_loss)
        var mObtainLayout: View? = itemView.findViewById(R.id.obtain_layout)
        var mObtain: BaseTextView? = itemView.findViewById(R.id.obtain)
        var mMore: ImageView? = itemView.findViewById(R.id.more)
        var mCompose: TextView? = itemView.findViewById(R.id.compose)
        /**
         * Declared non-null, so the row layout must contain news_get or creating the holder
         * throws.
         */
        private val newsGot:ImageView=itemView.findViewById(R.id.news_get)

        override fun bindData(dressInfo: DressItemInfo) {
            super.bindData(dressInfo)

            // Every DressFragmentItemInfo gets fragmentName here, whether or not isFragment is
            // set.
            if (dressInfo is DressFragmentItemInfo) {
                name?.text = dressInfo.fragmentName
            }
            // The compose button shows once the held count reaches the required count, e.g. 10 of
            // 10 or 12 of 10, and carries fragmentItemId as its tag. Below that count it is hidden
            // and its listener is cleared, so a recycled row cannot report a stale id.
            mCompose?.let {
                val fragmentNum = dressInfo.fragmentNumber
                it.visibility = if (fragmentNum >= dressInfo.numberOfCompound) {
                    it.setOnClickListener(clickListener)
                    it.tag = dressInfo.fragmentItemId
                    View.VISIBLE
                } else {
                    it.setOnClickListener(null)
                    View.GONE
                }
            }
            mObtain?.text = dressInfo.obtainWay

            val link = dressInfo.link
            // Clearing the listener for an empty link stops a recycled row from firing with the
            // previous item's tag.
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
                // For example, 4 held of 8 needed gives 0.5; a count of zero or below sets 0
                // rather than a negative fraction.
                if (dressingNum > 0) {
                    val progress = dressingNum / dressInfo.numberOfCompound.toFloat()
                    mProgress?.setProgress(progress)
                } else {
                    mProgress?.setProgress(0F)
                }
                mPatchNum?.let { it.text = it.context.getString(R.string.avatar_change_patch_dressing_num, dressingNum, dressInfo.numberOfCompound) }
                mPatchLayout?.visibility = View.VISIBLE
                image?.setBackgroundResource(R.drawable.avatar_change_chip)

                mObtainLayout?.visibility = View.VISIBLE
                mAssistLoss?.visibility = View.GONE

                // The newly acquired badge shows only while the item is still short of the
                // composing count, so an item ready to compose hides it.
                newsGot.visibility= if(dressInfo.isNewAcquired&&(dressInfo.fragmentNumber<dressInfo.numberOfCompound)) View.VISIBLE else View.GONE
            } else {
                mPatchLayout?.visibility = View.GONE
                image?.setBackgroundColor(0)

                // A plain dress with obtain text shows the obtain row and hides the loss notice;
                // without obtain text it hides the row and shows the notice.
                if (!TextUtils.isEmpty(dressInfo.obtainWay)) {
                    mObtainLayout?.visibility = View.VISIBLE
                    mAssistLoss?.visibility = View.GONE
                } else {
                    mObtainLayout?.visibility = View.GONE
                    mAssistLoss?.visibility = View.VISIBLE
                }
            }

        }
    }

    interface IFragmentListActionListener : IBaseAssistListActionListener {
        fun onComposeClick(assistId: Int)
    }

    /**
     * Uses the first item whose fragmentItemId matches; if no item matches, the list is left
     * unchanged and notify is not called.
     */
    fun onRefreshFragmentNum(fragmentId: Int, fragmentNum: Int) {
        // Taken before any removal, so notify receives the size the list had when this call began.
        val itemCount = itemCount
        val items = dressItems
        var deletedItem: DressItemInfo? = null
        for (item in items) {
            if (item.fragmentItemId == fragmentId) {
                deletedItem = item
                break
            }
        }
        deletedItem?.let {
            // A count of zero or below removes the item from dressItems in place; a positive count
            // overwrites fragmentNumber, e.g. fragmentNum 3 sets it to 3.
            if (fragmentNum<=0){
                items.remove(it)
            }else{
                it.fragmentNumber = fragmentNum
            }
            notify(itemCount)
        }
    }
}
