/*
 * Fills the horizontal strip of bomb multiples inside each gift-bomb record row: setData replaces
 * the whole list with a record's bombGiftList, and each item shows one multiple and its count.
 * Multiples 520 and 1314 show their own drawable in place of the number; any other multiple is
 * written as text in the stroked text view.
 */
package com.pelnoren.chunk.controller.adapter.guess.rank

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.model.guess.gift.BombGiftEntity
import com.pelnoren.party.R

class VoiceChatRoomPopGiftCountAdapter : BaseRecyclerViewAdapter<VoiceChatRoomPopGiftCountAdapter.ResultViewHolder>() {
    private val dataList = mutableListOf<BombGiftEntity>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_chat_room_pop_gift_count, parent, false)
        return ResultViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        dataList[position]?.let {
            holder.bindData(position, it)
        }
    }

    /**
     * A null giftList empties the strip; the previous count is taken before clearing and passed to
     * notify.
     */
    fun setData(giftList: List<BombGiftEntity>?) {
        val itemCount = this.itemCount
        dataList.clear()
        if (giftList != null) {
            dataList.addAll(giftList)
        }
        notify(itemCount)
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvGiftPopNum: StrokeTextView = itemView.findViewById(R.id.tvGiftPopNum)
        private val imgGiftPopNum: ImageView = itemView.findViewById(R.id.imgGiftPopNum)
        private val tvGiftPopCount: BaseTextView = itemView.findViewById(R.id.tvGiftPopCount)

        /**
         * The typeface is loaded from assets once per created view holder, not per bind.
         */
        init {
            this.tvGiftPopNum.setTypeface(Typeface.createFromAsset(this.tvGiftPopCount.context.assets,
                    "fonts/Kelson Sans Bold.ttf"))
        }

        fun bindData(position: Int, giftEntity: BombGiftEntity) {
            // Both views get their visibility set in every branch, since recycled holders may come
            // from the other case; e.g. multiple 3 hides the image and shows "3", while 520 hides
            // the text and shows room_boom_520.
            when (giftEntity.multiple) {
                520 -> {
                    this.imgGiftPopNum.visibility = View.VISIBLE
                    this.tvGiftPopNum.visibility = View.GONE
                    this.imgGiftPopNum.setImageResource(R.drawable.room_boom_520)
                }
                1314 -> {
                    this.imgGiftPopNum.visibility = View.VISIBLE
                    this.tvGiftPopNum.visibility = View.GONE
                    this.imgGiftPopNum.setImageResource(R.drawable.room_boom_1314)
                }
                else -> {
                    this.imgGiftPopNum.visibility = View.GONE
                    this.tvGiftPopNum.visibility = View.VISIBLE
                    this.tvGiftPopNum.text = giftEntity.multiple.toString()
                }
            }
            // The count uses the same format string resource as the gift count in the record row.
            this.tvGiftPopCount.text = this.tvGiftPopCount.context.getString(R.string.guess_word_room_buy_format, giftEntity.count)
        }
    }
}
