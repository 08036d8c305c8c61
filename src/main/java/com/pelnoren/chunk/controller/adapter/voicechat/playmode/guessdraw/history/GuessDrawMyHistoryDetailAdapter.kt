/*
 * Lists the rounds of the user's guess-draw history, one row per round, each showing the round
 * number, the subject and a nested two-column grid of that round's works. Each row holder creates
 * its own GuessDrawMyHistoryWorkDetailAdapter once. It forwards that adapter's work and avatar
 * clicks to the outer mListener. The listener is looked up at click time, so setListener works
 * whether it is called before or after rows exist. setData replaces the round array and passes the
 * previous item count to notify.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.playmode.guessdraw.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity
import com.pelnoren.party.R

/**
 * 猜画之我的作品历史详情
 */
class GuessDrawMyHistoryDetailAdapter : BaseRecyclerViewAdapter<GuessDrawMyHistoryDetailAdapter.ViewHolder>() {
    /**
     * Null until setListener is called; until then, forwarded clicks do nothing.
     */
    internal var mListener: IGuessDrawMyHistoryDetailAdapter? = null
    /**
     * A null array means zero rows.
     */
    private var mDataArray: Array<GuessDrawHistoryDetailEntity>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_guess_draw_my_history_detail, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(mDataArray?.get(position))
    }

    override fun getItemCount(): Int {
        return mDataArray?.size ?: 0
    }

    fun setData(entityArray: Array<GuessDrawHistoryDetailEntity>) {
        // Captured before the swap so notify receives the old count, for example 4 when replacing
        // 4 rounds with 6.
        val oldSize = itemCount
        mDataArray = entityArray
        notify(oldSize)
    }

    fun setListener(listener: IGuessDrawMyHistoryDetailAdapter) {
        // Existing rows pick this up on their next click without rebinding, because their
        // forwarding object reads mListener each time.
        mListener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val guessDrawMyHistoryDetailAdapterTvRound: TextView = itemView.findViewById(R.id.guessDrawMyHistoryDetailAdapter_tv_round)
        private val guessDrawMyHistoryDetailAdapterTvRoundSubject: TextView = itemView.findViewById(R.id.guessDrawMyHistoryDetailAdapter_tv_roundSubject)
        private val guessDrawMyHistoryDetailAdapterRvRoundWork: RecyclerView = itemView.findViewById(R.id.guessDrawMyHistoryDetailAdapter_rv_roundWork)
        /**
         * One nested adapter per holder, kept across recycling; bindData only swaps its data.
         */
        private val mAdapter: GuessDrawMyHistoryWorkDetailAdapter

        init {
            // Two spans, scrolling vertically, so a round's works fill two columns.
            guessDrawMyHistoryDetailAdapterRvRoundWork.layoutManager = GridLayoutManager(itemView.context, 2, GridLayoutManager.VERTICAL, false)
            mAdapter = GuessDrawMyHistoryWorkDetailAdapter()
            mAdapter.setListener(object : GuessDrawMyHistoryWorkDetailAdapter.IGuessDrawMyHistoryWorkDetailAdapter {
                // Arguments are passed on unchanged, including the nullable round and the click
                // position within the nested grid.
                override fun onWorkClick(roundEntity: GuessDrawHistoryDetailEntity.WorkRoundEntity?, works: Array<GuessDrawHistoryDetailEntity.WorkEntity>, position: Int) {
                    mListener?.onWorkClick(roundEntity, works, position)
                }
                override fun onAvatarClick(userId: Int?) {
                    mListener?.onAvatarClick(userId)
                }
            })
            guessDrawMyHistoryDetailAdapterRvRoundWork.adapter = mAdapter
        }

        fun bindData(historyDetailEntity: GuessDrawHistoryDetailEntity?) {
            // A null entity skips all three updates.
            historyDetailEntity?.let {
                val context = guessDrawMyHistoryDetailAdapterTvRound.context
                // The round number and the subject both come from getRound(), which may be null,
                // so the format argument can be null.
                guessDrawMyHistoryDetailAdapterTvRound.text = context.getString(R.string.voice_chat_guess_draw_my_history_detail_round, it.getRound()?.round)
                guessDrawMyHistoryDetailAdapterTvRoundSubject.text = guessDrawMyHistoryDetailAdapterTvRoundSubject.context.getString(R.string.voice_chat_guess_draw_my_history_detail_subject, it.getRound()?.subject)
                // The nested adapter gets the whole history entity, not only the work array.
                mAdapter.setData(it)
            }
        }
    }

    /**
     * Implemented by the host to receive clicks from any round's nested work grid. userId may be
     * null.
     */
    interface IGuessDrawMyHistoryDetailAdapter {
        fun onWorkClick(roundEntity: GuessDrawHistoryDetailEntity.WorkRoundEntity?, works: Array<GuessDrawHistoryDetailEntity.WorkEntity>, position: Int)
        fun onAvatarClick(userId: Int?)
    }
}
