/*
 * Header at the top of the family chat list that switches between a pull-down "load more" prompt
 * and a loading indicator. It extends RecyclerView.ViewHolder directly rather than
 * ChatFamilyHolder, and of its constructor listeners it keeps only click.
 */
package com.pelnoren.chunk.controller.activity.chat.group.adapter.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.party.R

class FamilyChatLoadMoreHeaderHolder(
    itemView: View,
    yourself: Boolean,
    click: View.OnClickListener,
    longClick: View.OnLongClickListener,
    callback: ChatFamilyGroupCallback
) :
    RecyclerView.ViewHolder(itemView) {

    private val familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore =
        itemView.findViewById<LinearLayout>(R.id.familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore)
    private val familyChatLoadMoreHeaderHolder_ll_loadingMore =
        itemView.findViewById<LinearLayout>(R.id.familyChatLoadMoreHeaderHolder_ll_loadingMore)
    /**
     * A public var, so a replacement listener takes effect on the prompt at the next onBind.
     */
    var click: View.OnClickListener

    init {
        this.click = click
    }

    fun onBind(loading:Boolean,preMessage: AbsGroupChatMessage?) {
        // The listener is set again on every bind, so a recycled header keeps its click handling
        // even while the prompt is hidden.
        familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore.setOnClickListener(click)

        // When loading is true only the loading layout shows; when false only the prompt shows.
        // Either way exactly one of the two is visible after a bind, and preMessage is not read.
        if (loading) {
            familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore.visibility = View.GONE
            familyChatLoadMoreHeaderHolder_ll_loadingMore.visibility = View.VISIBLE
        } else {
            familyChatLoadMoreHeaderHolder_ll_loadingMore.visibility = View.GONE
            familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore.visibility = View.VISIBLE
        }
    }
}
