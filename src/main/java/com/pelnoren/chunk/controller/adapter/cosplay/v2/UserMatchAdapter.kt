/*
 * Shows the user's seasons as a list of MatchInfo rows. Each row has a thumbnail, a name, a
 * progress bar and a delete icon that appears only in edit mode. setData and deleteMatch change
 * matchInfoList and then call notify with the count from before the change. Setting isEditStatus
 * also calls notify, so rows rebind and show or hide their delete icon. One click listener serves
 * all rows: a row tap reports the match id. In edit mode, a delete tap removes the row at its
 * stored position and then reports the id.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.dress.DressFragmentProgressView
import com.pelnoren.chunk.model.cosplay.MatchInfo
import com.pelnoren.party.R

/**
 * << 我的装扮 赛季栏目
 */
class UserMatchAdapter(context: Context, private val matchClickListener: IMatchClickListener) : BaseRecyclerViewAdapter<UserMatchAdapter.MatchViewHolder>() {

    private val matchInfoList = mutableListOf<MatchInfo>()
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Every change of this flag triggers notify, even when the value is unchanged.
     */
    var isEditStatus: Boolean = false
        set(value) {
            field = value
            notify(itemCount)
        }

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.matchItemLayout -> {
                    val matchInfo = v?.tag
                    if (matchInfo is MatchInfo) {
                        matchClickListener.onMatchClickListener(matchInfo.matchId)
                    }
                }
                R.id.delIv -> {
                    val matchInfo = v?.tag
                    // The position is read from the tag_0 key written in bindData, so it is the
                    // position at the row's last bind.
                    val index = v?.getTag(R.id.tag_0)
                    // Deletion happens only in edit mode. Outside it the icon is hidden, and taps
                    // that still arrive are ignored.
                    if (isEditStatus && matchInfo is MatchInfo) {
                        if (index != null) {
                            // The row is removed locally before the listener is told. A missing
                            // position skips the removal but still reports the id.
                            deleteMatch(index as Int)
                        }
                        matchClickListener.onMatchDelClickListener(matchInfo.matchId)
                    }
                }
                else                  -> {
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        return MatchViewHolder(layoutInflater.inflate(R.layout.adapter_dress_match_item, parent, false))
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        holder.bindData(matchInfoList[position], position)
    }

    override fun getItemCount(): Int {
        return matchInfoList.size
    }

    private fun deleteMatch(position: Int) {
        // The count is read before removal so notify receives the old size, for example 5 while
        // the list now holds 4.
        val itemCount = itemCount
        matchInfoList.removeAt(position)
        notify(itemCount)
    }

    fun setData(matchInfos: List<MatchInfo>) {
        val itemCount = itemCount
        var update = false
        // notify is called only when something changed. Replacing an empty list with an empty list
        // skips it, while clearing a non-empty list or adding items triggers it.
        if (!CollectionUtils.isEmpty(matchInfoList)) {
            update = true
            matchInfoList.clear()
        }
        if (!CollectionUtils.isEmpty(matchInfos)) {
            update = true
            matchInfoList.addAll(matchInfos)
        }
        if (update) {
            notify(itemCount)
        }
    }

    inner class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView?
        val delIv: ImageView?
        val name: BaseTextView?
        val progressView: DressFragmentProgressView?

        init {
            image = itemView?.findViewById(com.net.ping.R.id.image)
            delIv = itemView?.findViewById(R.id.delIv)
            name = itemView?.findViewById(R.id.matchNameTv)
            progressView = itemView?.findViewById(R.id.progressView)
            // Both listeners are attached once per holder. The tags set in bindData tell the
            // shared listener which match and position a click belongs to.
            itemView?.setOnClickListener(clickListener)
            delIv?.setOnClickListener(clickListener)
        }

        fun bindData(matchInfo: MatchInfo, position: Int) {

            itemView.tag = matchInfo
            delIv?.tag = matchInfo
            // The position goes under the separate tag_0 key because the plain tag already holds
            // the MatchInfo.
            delIv?.setTag(R.id.tag_0, position)

            // The delete icon follows isEditStatus, which is re-read each time the row binds.
            delIv?.visibility = (if (isEditStatus) View.VISIBLE else View.GONE)


            // A null URL clears the image so a recycled row does not keep a previous thumbnail.
            if (matchInfo.thumbnailUrl != null) {
                ImageLoader.ins().displayImage(matchInfo.thumbnailUrl, image)
            } else {
                image?.setImageBitmap(null)
            }

            name?.text = matchInfo.name

            progressView?.run {
                matchInfo.itemNumber.let {
                    val next = it == 0
                    // Once the acquired count reaches the item count, the bar is hidden but keeps
                    // its space. For example, 10 of 10 hides it, while 3 of 10 shows it at 0.3.
                    if (matchInfo.acquiredNumber >= it) {
                        setVisibility(View.INVISIBLE)
                    } else {
                        setVisibility(View.VISIBLE)
                        // The zero check keeps the division from running with an item count of 0.
                        if (!next) setProgress(matchInfo.acquiredNumber / it.toFloat()) else setProgress(0.0f)
                    }

                }
            }
        }

    }

    interface IMatchClickListener {
        fun onMatchClickListener(matchId : Int)
        fun onMatchDelClickListener(matchId : Int)
    }
}
