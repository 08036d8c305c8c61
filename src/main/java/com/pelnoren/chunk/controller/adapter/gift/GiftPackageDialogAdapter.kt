/*
 * Lists GivePositionInfo entries, each shown as a picture chosen from its icon string and a price
 * abbreviated with currencySymbol. A purchased entry gets an overlay image. The entry itself is
 * stored as the image view's tag, so the single clickListener passed in can tell which entry was
 * tapped.
 */
package com.pelnoren.chunk.controller.adapter.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.PriceUtil
import com.pelnoren.chunk.model.gift.GivePositionInfo
import com.pelnoren.party.R

/**
 * data may be null, which shows an empty list. The adapter keeps the list as given and has no
 * method to change it.
 */
class GiftPackageDialogAdapter(val context: Context, val data: ArrayList<GivePositionInfo>?, val currencySymbol: String, val clickListener: OnBaseClickListener) : RecyclerView.Adapter<GiftPackageDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_gift_package_dialog,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data?.get(position),currencySymbol,clickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private var itemImageView:ImageView? = itemView.findViewById(R.id.giftImage)
        private var itemTextView:BaseTextView? = itemView.findViewById(R.id.giftText)

        fun bindData(givePositionInfo: GivePositionInfo?, currencySymbol: String, clickListener: OnBaseClickListener){
            givePositionInfo?.let {
                itemImageView?.setBackgroundResource(setIconRes(it.icon))
                // Resource 0 clears the overlay, so a recycled row that showed a bought entry does
                // not keep that image.
                itemImageView?.setImageResource(if (it.isBuy)
                    R.drawable.gift_pack_double_rebate_goods_purchased_complete
                else
                    0)
                itemTextView?.text = PriceUtil.getPriceAbbreviated(itemTextView!!.context, currencySymbol, it.price)
                // The tag read by clickListener is the whole entry, not its index.
                itemImageView?.tag = it
                itemImageView?.setOnClickListener(clickListener)
            }
        }

        /**
         * Matches the icon string exactly. Any other value, such as "6.0" or "12", falls back to
         * the generic currency picture.
         */
        private fun setIconRes(price: String): Int{
            return when (price) {
                "6" -> R.drawable.gift_pack_double_rebate_goods_price_6
                "18" -> R.drawable.gift_pack_double_rebate_goods_price_18
                "30" -> R.drawable.gift_pack_double_rebate_goods_price_30
                "68" -> R.drawable.gift_pack_double_rebate_goods_price_68
                "168" -> R.drawable.gift_pack_double_rebate_goods_price_168
                "328" -> R.drawable.gift_pack_double_rebate_goods_price_328
                "998" -> R.drawable.gift_pack_double_rebate_goods_price_998
                "1998" -> R.drawable.gift_pack_double_rebate_goods_price_1998
                "2598" -> R.drawable.gift_pack_double_rebate_goods_price_2598
                else -> R.drawable.gift_pack_double_rebate_goods_price_currency
            }
        }
    }

}
