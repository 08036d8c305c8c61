/*
 * Shows the card totals of a singer duel result as a list, one row per card type with its count,
 * name and rounded card image. setData copies the caller's list into the adapter's own list, then
 * calls notify with the size from before the change. Each row is bound by the holder, which finds
 * its views on first use and builds a card from the entity's card type. The card gives the name
 * text and the image to load. The image comes back through a listener and becomes the row
 * background.
 */
package com.pelnoren.chunk.game.singerduel.adapter

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameResultStatCardEntity
import com.pelnoren.party.R

class SingerDuelResultStatCardAdapter : BaseRecyclerViewAdapter<SingerDuelResultStatCardAdapter.CardViewHolder>() {

    private val mDataList: ArrayList<SingerDuelGameResultStatCardEntity> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder =
        CardViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_singer_duel_result_card_stat,
                parent,
                false
            )
        )

    fun setData(dataList: ArrayList<SingerDuelGameResultStatCardEntity>?) {
        // Read before clearing, because after clear() itemCount would already report the new size.
        val itemCount = itemCount
        mDataList.clear()
        // A null argument leaves the adapter empty. The elements are copied, so later changes to
        // the caller's list do not reach the adapter.
        dataList?.let { mDataList.addAll(it) }
        notify(itemCount)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bindData(mDataList[holder.bindingAdapterPosition])
    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up once, on first access, and then reused by this holder.
         */
        private val mSingerDuelResultCardVCardBg: View by lazy {
            itemView.findViewById(
                R.id.singerDuelResultCard_v_cardBg
            )
        }
        private val mSingerDuelResultCardTvCardName: BaseTextView by lazy {
            itemView.findViewById(
                R.id.singerDuelResultCard_tv_cardName
            )
        }
        private val mSingerDuelResultCardTvCardNum: BaseTextView by lazy {
            itemView.findViewById(
                R.id.singerDuelResultCard_tv_cardNum
            )
        }

        fun bindData(entity: SingerDuelGameResultStatCardEntity?) {
            // A null entity changes nothing, so the row keeps the texts and background it showed
            // before.
            entity?.apply {
                mSingerDuelResultCardTvCardNum.text =
                    mSingerDuelResultCardTvCardNum.context.getString(R.string.mood_gift_number, num)

                // If no card is built for this type, the name and background are left untouched.
                SingerDuelCard.buildCard(0, cardType, 0, 0)?.apply {
                    mSingerDuelResultCardTvCardName.text =
                        mSingerDuelResultCardTvCardName.context.getString(nameRes())

                    // The card image becomes the rounded background of the card
                    SingerDuelConfig.Resources.displayImage(cardImageResourceName(), false,
                        object : SingerDuelConfig.Resources.OnImageListener {
                            override fun onImageLoadSuccess(bitmap: Bitmap?) {
                                // A null or recycled bitmap is skipped and the old background
                                // stays.
                                bitmap?.takeIf { !bitmap.isRecycled }?.also {
                                    // The radius is 10dp converted to pixels. FILL scales the
                                    // bitmap separately in width and height to cover the whole
                                    // view.
                                    mSingerDuelResultCardVCardBg.background =
                                        CustomRoundedRectDrawable(
                                            bitmap,
                                            DipPxConversion.dip2px(
                                                10f
                                            ).toFloat(),
                                            Matrix.ScaleToFit.FILL
                                        )
                                }
                            }
                        })
                }
            }
        }
    }
}
