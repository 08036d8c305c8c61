/*
 * Shows a list of task rewards, each as an icon and a symbol-plus-quantity label, in one of two
 * row styles fixed at construction. mType picks the layout and holder class in onCreateViewHolder
 * and is also returned as every row's view type, so all rows share one style. The adapter keeps
 * its own list of rewards. The constructor fills it, setData replaces it, and each bind reads it
 * by position through getItem.
 */
package com.pelnoren.chunk.controller.adapter.users.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.user.tasks.TaskRewardConfigInfo
import com.pelnoren.party.R

class TaskRewardConfigAdapter(val mType: Int, configData: List<TaskRewardConfigInfo>?) :
    BaseRecyclerViewAdapter<TaskRewardConfigAdapter.TaskRewardViewHolder>() {
    /**
     * The adapter's own list, so later changes to the caller's list do not reach it; a null or
     * empty input leaves it empty.
     */
    private val taskRewardData = mutableListOf<TaskRewardConfigInfo>()
    private val defaultLoad: DisplayImageOptions = LoadImageUtils.getBuilder().build()

    companion object {
        const val TYPE_LIST = 0
        const val TYPE_DIALOG = 1
    }

    init {
        taskRewardData.clear()
        if (!configData.isNullOrEmpty()) {
            taskRewardData.addAll(configData)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TaskRewardViewHolder {
        // Any mType other than TYPE_LIST gets the dialog layout and holder, which also shows the
        // reward title, not only TYPE_DIALOG.
        return if (mType == TYPE_LIST) {
            TaskRewardViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_daily_task_list_reward, parent, false)
            )
        } else {
            TaskRewardDialogViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_daily_task_reward, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mType
    }

    fun setData(data: Collection<TaskRewardConfigInfo>?) {
        // Read before clearing, so notify gets the row count the view held before the swap.
        val old = itemCount
        taskRewardData.clear()
        if (!data.isNullOrEmpty()) {
            taskRewardData.addAll(data)
        }
        notify(old)
    }

    override fun getItemCount(): Int {
        return taskRewardData.size
    }

    fun getItem(position: Int): TaskRewardConfigInfo? {
        return taskRewardData.getOrNull(position)
    }

    override fun onBindViewHolder(holder: TaskRewardViewHolder, position: Int) {
        // The holder type decides the binding: a dialog holder overrides bindUi, so the title is
        // set without a type check here.
        holder.bindUi(getItem(position), defaultLoad)
    }

    open class TaskRewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val tvReward: TextView = itemView.findViewById(R.id.tvReward)

        open fun bindUi(itemData: TaskRewardConfigInfo?, defaultLoad: DisplayImageOptions) {
            itemData ?: return
            ImageLoader.ins().displayImage(itemData.icon, ivIcon, defaultLoad)
            // A plain string join with no separator: symbol "+" and quantity 10 give "+10".
            tvReward.text = "${itemData.symbol}${itemData.quantity}"
        }
    }

    class TaskRewardDialogViewHolder(itemView: View) : TaskRewardViewHolder(itemView) {

        private val tvRewardName: TextView = itemView.findViewById(R.id.tvRewardName)

        override fun bindUi(itemData: TaskRewardConfigInfo?, defaultLoad: DisplayImageOptions) {
            itemData ?: return
            // The base binding sets the icon and the amount label before the title is added.
            super.bindUi(itemData, defaultLoad)
            tvRewardName.text = itemData.title
        }
    }

}
