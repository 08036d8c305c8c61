/*
 * Lists the dress items of one category, as acquired or as not acquired, according to the listType
 * passed to setData. The list type, not the position, picks the row layout. Type 0 gives
 * DetailGotViewHolder, and any other value gives DetailNotGetViewHolder, which adds how to obtain
 * the item and an optional link. Link taps go through this class's own clickListener to
 * actionListener.onLinkClick, while item taps, long presses and highlights come from
 * BaseAssistAdapter.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.cosplay.v2.IBaseAssistListActionListener
import com.pelnoren.chunk.controller.activity.cosplay.v2.IDressAcquireStatusType
import com.pelnoren.chunk.model.cosplay.DressItemInfo
import com.pelnoren.party.R

class CategoryDetailAdapter(context: Context, actionListener: IBaseAssistListActionListener) : BaseAssistAdapter(context, actionListener) {
    @IDressAcquireStatusType
    private var listType = 0
    /**
     * This listener is separate from the base class's private clickListener and acts only on the
     * obtain_layout view, and only when its tag is a non-empty String.
     */
    private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.getId()) {
                    R.id.obtain_layout -> {
                        val url = it.getTag()
                        if (url is String && !TextUtils.isEmpty(url)) {
                            actionListener.onLinkClick(url)
                        }
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // All rows share the one view type derived from listType.
        return if (listType == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAssistAdapter.BaseAssistViewHolder {
        return if (viewType == 0) DetailGotViewHolder(
                layoutInflater.inflate(R.layout.adapter_dress_categories_get, parent, false)) else DetailNotGetViewHolder(
                layoutInflater.inflate(R.layout.adapter_dress_categories_loss, parent, false))
    }

    /**
     * listType is set before super.setData so that the rebind it triggers already uses the new
     * view type.
     */
    fun setData(assistList: List<DressItemInfo>, @IDressAcquireStatusType listType: Int) {
        this.listType = listType
        super.setData(assistList)
    }

    open inner class DetailGotViewHolder(itemView: View) : BaseAssistAdapter.BaseAssistViewHolder(itemView) {
        private val newsGot: ImageView
        private val news: BaseTextView
        override fun bindData(dressInfo: DressItemInfo) {
            super.bindData(dressInfo)
            val isNewsDress = TimeFormat.isGiftBoxNew(dressInfo.getPublishTime())
            news.setVisibility(if (isNewsDress) View.VISIBLE else View.GONE)
            // The new-acquired badge shows only in the acquired list; the not-acquired holder also
            // runs this code and hides it.
            if (listType == 0) {
                newsGot.setVisibility(if (dressInfo.isNewAcquired) View.VISIBLE else View.GONE)
            } else {
                newsGot.setVisibility(View.GONE)
            }
        }

        init {
            newsGot = itemView.findViewById(R.id.news_get)
            news = itemView.findViewById(R.id.news)
        }
    }

    /**
     * It inherits the news badges, so the loss layout must also contain news_get and news.
     */
    inner class DetailNotGetViewHolder(itemView: View) : DetailGotViewHolder(itemView) {
        var mObtainLayout: View
        var mObtain: BaseTextView
        var mMore: ImageView
        override fun bindData(dressInfo: DressItemInfo) {
            super.bindData(dressInfo)
            mObtain.setText(dressInfo.obtainWay)
            val link = dressInfo.link
            // Removing the listener stops a recycled row from opening the previous item's link;
            // the old tag remains but is no longer read.
            if (TextUtils.isEmpty(link)) {
                mMore.setVisibility(View.GONE)
                mObtainLayout.setOnClickListener(null)
            } else {
                mMore.setVisibility(View.VISIBLE)
                mObtainLayout.setTag(link)
                mObtainLayout.setOnClickListener(clickListener)
            }
        }

        init {
            mObtainLayout = itemView.findViewById(R.id.obtain_layout)
            mObtain = itemView.findViewById(R.id.obtain)
            mMore = itemView.findViewById(R.id.more)
        }
    }

}
