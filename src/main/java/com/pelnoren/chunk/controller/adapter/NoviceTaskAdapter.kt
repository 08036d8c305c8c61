/*
 * Shows a list of tasks, each row with an icon, a name, a reward text and either a claim button or
 * a progress or completion label, chosen by the task's status (0, 1 or 2). setData replaces the
 * rows, and refreshItemStatus sets one task to status 0 and redraws only that row. Clicks on the
 * icon and on the button go to one shared listener. That listener reads the view tag written in
 * bindData (a link string or a row position) and forwards the event to the
 * OnItemChildClickListener set through setOnItemChildClickListener.
 */
package com.pelnoren.chunk.controller.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.model.novicetask.NoviceTaskEntity
import com.pelnoren.party.R

/**
 * 新手任务 Adapter
 */
class NoviceTaskAdapter : RecyclerView.Adapter<NoviceTaskAdapter.ViewHolder>() {
    /**
     * setData copies the entries into this list, so the caller's list can change later without
     * affecting the rows, but the entity objects themselves are shared.
     */
    private val mList: MutableList<NoviceTaskEntity> = mutableListOf()
    private var mListener: OnItemChildClickListener? = null

    /**
     * A null argument is ignored and the current rows stay; an empty list clears every row.
     */
    fun setData(data: MutableList<NoviceTaskEntity>?) {
        if (data != null) {
            mList.clear()
            mList.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * 刷新条目状态
     */
    fun refreshItemStatus(taskId: Int) {
        // Finds the first entry with a matching taskId together with its index; if no entry
        // matches, nothing changes. Status 0 selects the completed branch in bindData.
        val item = mList.withIndex().find { it.value.taskId == taskId }
        item?.let {
            it.value.status = 0
            notifyItemChanged(it.index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_novice_task, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mList.size

    /**
     * getOrNull returns null for an out-of-range position instead of throwing, which the click
     * handler relies on when checking a stored position.
     */
    private fun getItem(position: Int): NoviceTaskEntity? {
        return mList.getOrNull(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position), position)
    }

    /**
     * Inner, so every holder can share the adapter's onClickListener and reach mList through
     * getItem.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgReward: ImageView = itemView.findViewById(R.id.imgReward)
        private val tvTaskName: BaseTextView = itemView.findViewById(R.id.tvTaskName)
        private val tvRewardDesc: BaseTextView = itemView.findViewById(R.id.tvRewardDesc)
        private val tvReceive: BaseTextView = itemView.findViewById(R.id.tvReceive)
        private val tvTaskNum: BaseTextView = itemView.findViewById(R.id.tvTaskNum)

        /**
         * onClickListener is initialised when the adapter is built, before any holder exists, so
         * it is set here. Listeners are attached once per holder, and the per-row data travels in
         * the view tags instead.
         */
        init {
            imgReward.setOnClickListener(onClickListener)
            tvReceive.setOnClickListener(onClickListener)
        }

        fun bindData(item: NoviceTaskEntity?, position: Int) {
            item?.let {
                // The alpha is reset because a reused holder may come from a status 0 row, which
                // dims the icon to 0.5.
                ImageLoader.ins().displayImage(item.icon, imgReward)
                imgReward.alpha = 1f
                tvTaskName.text = item.name
                tvRewardDesc.text = item.reward
                // Read back by onClickListener: tvReceive carries the row position and imgReward
                // carries the link. A null link makes icon clicks do nothing because it is not a
                // String.
                tvReceive.tag = position
                imgReward.tag = item.link
                // Default claim text, used as-is by status 2; status 1 with a button replaces it.
                tvReceive.setText(R.string.guess_song_novice_task_claim)
                // For a status other than 0, 1 or 2 no branch runs, so visibility and colours keep
                // whatever the reused holder last showed.
                when (item.status) {
                    0 -> {
                        // INVISIBLE rather than GONE keeps the button's space in the row layout.
                        tvReceive.visibility = View.INVISIBLE
                        tvTaskNum.visibility = View.VISIBLE
                        tvTaskNum.text = tvTaskNum.context.getString(R.string.guess_song_novice_task_complete)
                        imgReward.alpha = 0.5f
                        tvTaskNum.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_20b))
                        tvRewardDesc.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_20b))
                        tvTaskName.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_20b))
                    }
                    1 -> {
                        // With a button, a tap reports notFinished as true together with the
                        // button's link, taken from the entry at click time.
                        if (item.button != null) {
                            tvReceive.visibility = View.VISIBLE
                            tvTaskNum.visibility = View.GONE
                            tvReceive.text = LangManager.instance().findValidText(item.button?.text)
                            tvReceive.setBackgroundResource(R.drawable.shape_stroke_bd5af6_w1dp_radius_17)
                            tvReceive.setTextColor(ContextCompat.getColor(tvReceive.context, R.color.color_BD5AF6))
                        } else {    // 无按钮时显示完成进度
                            tvReceive.visibility = View.INVISIBLE
                            tvTaskNum.visibility = View.VISIBLE
                            tvTaskNum.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_80b))
                            // The complete and total counts are formatted into the string resource
                            // as HTML, for example complete 2 and total 5.
                            tvTaskNum.text = CommonUtils.fromHtml(tvTaskNum.context, R.string.guess_song_novice_task_complete_num, item.complete, item.total)
                        }
                        imgReward.alpha = 1f
                        tvRewardDesc.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_50b))
                        tvTaskName.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_80b))
                    }
                    2 -> {
                        // A claimable task shows a filled button with the default claim text; a
                        // tap reports notFinished as false.
                        tvReceive.visibility = View.VISIBLE
                        tvTaskNum.visibility = View.GONE
                        tvReceive.setBackgroundResource(R.drawable.shape_solid_gradient_84caff_c95ff5_radius_17)
                        tvReceive.setTextColor(ContextCompat.getColor(tvReceive.context, R.color.white))
                        tvTaskNum.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_80b))
                        tvRewardDesc.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_50b))
                        tvTaskName.setTextColor(ContextCompat.getColor(tvTaskNum.context, R.color.design_80b))
                    }
                }
            }
        }
    }

    /**
     * 条目内控件点击监听器
     */
    private val onClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            // The source is identified by view id, since both views share this one listener.
            when (v.id) {
                R.id.imgReward -> {
                    val link = v.tag
                    if (link is String) {
                        mListener?.onRewardClick(link)
                    }
                }
                R.id.tvReceive -> {
                    val position = v.tag
                    // The stored position must still point at an entry; otherwise the click is
                    // dropped. notFinished is true only when that entry's status is 1.
                    if (position is Int && getItem(position) != null) {
                        mListener?.onReceiveClick(position, getItem(position)!!.taskId, getItem(position)!!.status == 1, getItem(position)!!.button?.link)
                    }
                }
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        mListener = listener
    }

    /**
     * 条目子控件点击监听器
     */
    interface OnItemChildClickListener {
        /**
         * 点击领取按钮时回调
         * @param position 条目位置
         * @param taskId 任务ID
         * @param notFinished 任务状态是否为 1
         * @param link 按钮跳转链接
         */
        fun onReceiveClick(position: Int, taskId: Int, notFinished: Boolean, link: String?)

        /**
         * 点击奖励图片时回调
         */
        fun onRewardClick(link: String)
    }
}
