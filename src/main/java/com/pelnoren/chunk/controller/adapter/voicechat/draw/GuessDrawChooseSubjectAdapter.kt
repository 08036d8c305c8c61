/*
 * Shows a list of subject entities and reports which one the user taps. setData swaps in a new
 * list and passes the previous item count to notify. Each bound row stores its entity in the text
 * view's tag and shares one click listener. That listener reads the tag back and forwards the
 * entity to onListener, so nothing is reported while onListener is null.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.draw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.party.R

class GuessDrawChooseSubjectAdapter :
    BaseRecyclerViewAdapter<GuessDrawChooseSubjectAdapter.GuessDrawChooseSubjectViewHolder>() {
    /**
     * The adapter keeps its own list and fills it from the list given to setData, so later changes
     * to the caller's list are not reflected.
     */
    private val mDatas = mutableListOf<GuessDrawSubjectsEntity>()
    var onListener: OnGuessDrawChooseSubjectListener? = null

    /**
     * One listener instance serves every row. It gets the entity from the view tag, not from an
     * adapter position, so a click reports what that row showed when it was last bound.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val data = v?.tag as? GuessDrawSubjectsEntity
            // A missing tag, or a tag of another type, makes the click a no-op.
            if (data == null) {
                return
            }
            onListener?.onSubjectClick(data)
        }

    }

    fun setData(datas: List<GuessDrawSubjectsEntity>) {
        // The old size is read before clearing so notify gets the previous count. For example,
        // going from 5 items to 3 calls notify(5) while mDatas already holds 3.
        val itemCount = itemCount
        mDatas.clear()
        mDatas.addAll(datas)
        notify(itemCount)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GuessDrawChooseSubjectViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guess_draw_choose_subject_layout, parent, false)
        return GuessDrawChooseSubjectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: GuessDrawChooseSubjectViewHolder, position: Int) {
        holder.onBindUI(mDatas[position], mOnBaseClickListener)
    }

    class GuessDrawChooseSubjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTvGuessDrawChooseSubjectContent: BaseTextView =
            itemView.findViewById(R.id.mTvGuessDrawChooseSubjectContent)
        /**
         * When entity is null nothing is touched, so a recycled row keeps the text, tag and
         * listener from its earlier binding.
         */
        fun onBindUI(entity: GuessDrawSubjectsEntity?, mOnBaseClickListener: OnBaseClickListener) {
            entity?.apply {
                mTvGuessDrawChooseSubjectContent.text =
                    LangManager.instance().findValidText(title)
                // This tag is what mOnBaseClickListener reads back when the row is clicked.
                mTvGuessDrawChooseSubjectContent.tag = this
                mTvGuessDrawChooseSubjectContent.setOnClickListener(mOnBaseClickListener)
            }
        }
    }

    interface OnGuessDrawChooseSubjectListener {
        fun onSubjectClick(entity: GuessDrawSubjectsEntity)
    }
}
