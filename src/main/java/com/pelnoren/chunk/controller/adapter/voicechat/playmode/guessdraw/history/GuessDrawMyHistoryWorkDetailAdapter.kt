/*
 * Shows one guess-and-draw history round as a list of work cards and passes taps on to a listener
 * supplied by the caller. setData stores the round and its works array, then calls notify with the
 * old item count. onBindViewHolder hands each position's entry to ViewHolder.bindData, which fills
 * in the avatar, nickname, role label, drawing, word, like count, egg count and mask. All holders
 * share one click listener, which reads the view tags set during binding: the avatar tag holds the
 * user id and the drawing tag holds the bound position. Taps are dropped until setListener has
 * been called.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.CircleImageView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity
import com.pelnoren.party.R

class GuessDrawMyHistoryWorkDetailAdapter() : BaseRecyclerViewAdapter<GuessDrawMyHistoryWorkDetailAdapter.ViewHolder>() {
    private var mIGuessDrawMyHistoryWorkDetailAdapter: IGuessDrawMyHistoryWorkDetailAdapter? = null
    /**
     * The round from the last setData; it is handed back unchanged as the first argument of
     * onWorkClick.
     */
    private var mRoundEntity: GuessDrawHistoryDetailEntity.WorkRoundEntity? = null
    /**
     * Stays null until setData runs, so getItemCount reports 0 and the work click branch does
     * nothing.
     */
    private var mDataArray: Array<GuessDrawHistoryDetailEntity.WorkEntity>? = null

    /**
     * A single instance serves every holder and tells the tapped views apart by resource id, so
     * any new clickable view needs both a branch here and a setOnClickListener call in the
     * holder's init.
     */
    private val mOnClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.guessDrawMyHistoryWorkDetailAdapter_civ_avatar -> {
                    val tag = v.tag
                    if (tag is Int) {
                        mIGuessDrawMyHistoryWorkDetailAdapter?.onAvatarClick(tag)
                    }
                }
                R.id.guessDrawMyHistoryWorkDetailAdapter_iv_work -> {
                    val tag = v.tag
                    if (tag is Int) {
                        // The listener receives the whole works array plus the tapped index. The
                        // index is the position recorded by the last bind, so it indexes into this
                        // array for as long as the data has not changed since that bind.
                        mDataArray?.let { works -> mIGuessDrawMyHistoryWorkDetailAdapter?.onWorkClick(mRoundEntity, works, tag) }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_my_history_work_detail, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull turns an out-of-range position into null. bindData then returns early and
        // leaves the recycled holder showing its previous contents.
        holder.bindData(mDataArray?.getOrNull(position), position)
    }

    override fun getItemCount(): Int {
        return mDataArray?.size ?: 0
    }

    fun setData(historyDetailEntity: GuessDrawHistoryDetailEntity) {
        // The count is read before the array is replaced, so notify receives the old size, for
        // example 5, while getItemCount already returns the new one.
        val itemCount = itemCount
        mRoundEntity = historyDetailEntity.getRound()
        mDataArray = historyDetailEntity.works
        notify(itemCount)
    }

    fun setListener(listener: IGuessDrawMyHistoryWorkDetailAdapter) {
        this.mIGuessDrawMyHistoryWorkDetailAdapter = listener
    }

    interface IGuessDrawMyHistoryWorkDetailAdapter {
        fun onAvatarClick(userId: Int?)
        /**
         * Going by the call site, the parameter named works receives the round entity, position
         * receives the works array, and currentPosition receives the tapped index.
         */
        fun onWorkClick(works: GuessDrawHistoryDetailEntity.WorkRoundEntity?, position: Array<GuessDrawHistoryDetailEntity.WorkEntity>, currentPosition: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessDrawMyHistoryWorkDetailAdapterCivAvatar: CircleImageView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_civ_avatar)
        private val guessDrawMyHistoryWorkDetailAdapterTvNickname: TextView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_tv_nickname)
        private val guessDrawMyHistoryWorkDetailAdapterTvRole: TextView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_tv_role)
        private val guessDrawMyHistoryWorkDetailAdapterIvWork: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_iv_work)
        private val guessDrawMyHistoryWorkDetailAdapterIvWorkFrame: ImageView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_iv_workFrame)
        private val guessDrawMyHistoryWorkDetailAdapterTvWorkWord: TextView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_tv_workWord)
        private val guessDrawMyHistoryWorkDetailAdapterTvWorkLike: TextView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_tv_workLike)
        private val guessDrawMyHistoryWorkDetailAdapterTvWorkEgg: TextView = itemView.findViewById(R.id.guessDrawMyHistoryWorkDetailAdapter_tv_egg)
        private val guessDrawMyHistoryWorkDetailAdapterVWorkMask = itemView.findViewById<View>(R.id.guessDrawMyHistoryWorkDetailAdapter_v_work_mask)

        init {
            guessDrawMyHistoryWorkDetailAdapterCivAvatar.setOnClickListener(mOnClickListener)
            guessDrawMyHistoryWorkDetailAdapterIvWork.setOnClickListener(mOnClickListener)
            // This clips the drawing to its view's outline, so the image follows whatever outline
            // shape the layout gives that view.
            guessDrawMyHistoryWorkDetailAdapterIvWork.clipToOutline = true
        }

        /**
         * This and the two dimensions below are resolved lazily on the first bind that needs them
         * and then reused for every later bind of this holder.
         */
        private val context: Context by lazy { itemView.context }

        /**
         * Bottom margin for the like and egg labels when the frame is visible; design_space_16 is
         * used when the frame is hidden.
         */
        private val design_space_24: Int by lazy { context.resources.getDimensionPixelOffset(R.dimen.design_space_24) }

        private val design_space_16: Int by lazy { context.resources.getDimensionPixelOffset(R.dimen.design_space_16) }

        fun bindData(workEntity: GuessDrawHistoryDetailEntity.WorkEntity?, position: Int) {
            workEntity ?: return

            //用户信息
            workEntity.user?.apply {
                // The click listener forwards this tag only when it is an Int. A null userId
                // leaves a tag that is not an Int, so the avatar click is ignored. With no user,
                // the tag, avatar and nickname are cleared.
                guessDrawMyHistoryWorkDetailAdapterCivAvatar.tag = userId
                ImageLoader.ins().displayImage(portrait, guessDrawMyHistoryWorkDetailAdapterCivAvatar)
                guessDrawMyHistoryWorkDetailAdapterTvNickname.text = nickname
            } ?: run {
                guessDrawMyHistoryWorkDetailAdapterCivAvatar.tag = null
                ImageLoader.ins().displayImage(null, guessDrawMyHistoryWorkDetailAdapterCivAvatar)
                guessDrawMyHistoryWorkDetailAdapterTvNickname.text = null
            }

            //角色
            guessDrawMyHistoryWorkDetailAdapterTvRole.visibility = when (workEntity.role) {
                "painter" -> {
                    // The label text is set only for the two known roles. For any other role,
                    // including null, the label is hidden and its old text stays.
                    guessDrawMyHistoryWorkDetailAdapterTvRole.text = guessDrawMyHistoryWorkDetailAdapterTvRole.context.getString(R.string.guess_draw_painter)
                    View.VISIBLE
                }
                "partner" -> {
                    guessDrawMyHistoryWorkDetailAdapterTvRole.text = guessDrawMyHistoryWorkDetailAdapterTvRole.context.getString(R.string.guess_draw_partner)
                    View.VISIBLE
                }
                else -> View.GONE
            }

            //画作
            guessDrawMyHistoryWorkDetailAdapterIvWork.tag = position
            ImageLoader.ins().displayImage(workEntity.url, guessDrawMyHistoryWorkDetailAdapterIvWork)
            // The frame appears for exactly the two roles that show a label. isFrameShow reads the
            // frame's visibility back, so the margin choices below follow this line.
            guessDrawMyHistoryWorkDetailAdapterIvWorkFrame.visibility = if (workEntity.role == "painter" || workEntity.role == "partner") View.VISIBLE else View.GONE
            val isFrameShow = guessDrawMyHistoryWorkDetailAdapterIvWorkFrame.visibility == View.VISIBLE

            //词语
            guessDrawMyHistoryWorkDetailAdapterTvWorkWord.text = workEntity.word

            //点赞
            val likeNum = workEntity.like ?: 0
            // A null or non-positive count hides the label. For example, like = null becomes 0,
            // and the label is set to GONE.
            if (likeNum > 0) {
                guessDrawMyHistoryWorkDetailAdapterTvWorkLike.visibility = View.VISIBLE
                guessDrawMyHistoryWorkDetailAdapterTvWorkLike.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, likeNum))
                // The margin is rewritten on every bind because holders are recycled. A holder
                // last bound with the frame would otherwise keep 24 when it is rebound to a card
                // without one.
                guessDrawMyHistoryWorkDetailAdapterTvWorkLike.layoutParams = (guessDrawMyHistoryWorkDetailAdapterTvWorkLike.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = if (isFrameShow) design_space_24 else design_space_16
                }
            } else {
                guessDrawMyHistoryWorkDetailAdapterTvWorkLike.visibility = View.GONE
            }

            //彩蛋
            val eggNum = workEntity.egg ?: 0
            // Follows the same rules as the like label: a null or non-positive count hides it, and
            // the margin depends on the frame.
            if (eggNum > 0) {
                guessDrawMyHistoryWorkDetailAdapterTvWorkEgg.visibility = View.VISIBLE
                guessDrawMyHistoryWorkDetailAdapterTvWorkEgg.text = context.getString(R.string.backpack_item_get_number, NumberUtil.formatNumber(context, eggNum))
                guessDrawMyHistoryWorkDetailAdapterTvWorkEgg.layoutParams = (guessDrawMyHistoryWorkDetailAdapterTvWorkEgg.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = if (isFrameShow) design_space_24 else design_space_16
                }
            } else {
                guessDrawMyHistoryWorkDetailAdapterTvWorkEgg.visibility = View.GONE
            }

            //mask
            val visible = likeNum != 0 || eggNum != 0
            // The mask shows when either count is non-zero. For example, like 3 and egg 0 gives
            // VISIBLE. INVISIBLE, unlike GONE, keeps the mask's space in the layout.
            guessDrawMyHistoryWorkDetailAdapterVWorkMask.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
