/*
 * Shows gold-coin shop products in a load-more list and reports taps on a product card. Items live
 * in a private list that setData replaces and addData appends to. onBindViewHolder passes each
 * entry to ViewHolder.bindData, which fills in the image, name, price, type, effect and labels.
 * Each bound card stores its adapter position in its view tag, and one shared click listener turns
 * that tag back into an entity through getItem before calling the registered OnItemClickListener.
 */
package com.pelnoren.chunk.controller.adapter.gold

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity
import com.pelnoren.chunk.model.gift.DressHook
import com.pelnoren.party.R

class GoldCoinShopGoodsAdapter : LoadMoreAdapter<GoldCoinShopGoodsAdapter.ViewHolder>() {

    private val data = mutableListOf<GoldCoinProductsEntity>()

    fun setData(list: List<GoldCoinProductsEntity>?) {
        // The old size is read before clearing so notify gets the count from before the
        // replacement; a null list leaves the adapter empty.
        val count = itemCount
        data.clear()
        list?.let { data.addAll(it) }
        notify(count)
    }

    fun addData(list: List<GoldCoinProductsEntity>?) {
        // Null or empty input is ignored, so no insert notification is sent.
        if (list.isNullOrEmpty()) {
            return
        }
        // New rows start at the old size: with 10 existing and 5 new, positions 10 to 14 are
        // inserted.
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gold_coin_goods, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(getItem(position))
    }

    fun getItem(position: Int): GoldCoinProductsEntity? {
        // An out-of-range position gives null instead of throwing, and both bindData and the click
        // listener accept that.
        return data.getOrNull(position)
    }

    private var onItemClickListener: OnItemClickListener? = null

    private val clickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // All cards share this listener. It reads the position that bindData stored in the
            // view tag and calls back only when the tag is an Int that still maps to an entity.
            v ?: return
            (v.tag as? Int)?.let { position ->
                getItem(position)?.let {
                    onItemClickListener?.onItemClick(it)
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val imgGoods = view.findViewById<ImageView>(R.id.ivGoods)
        private val tvNewLabel = view.findViewById<View>(R.id.tvNewLabel)         // 新品标签
        private val tvDiscountLabel = view.findViewById<BaseTextView>(R.id.tvDiscountLabel)         // 折扣标签
        private val tvClassifyName = view.findViewById<BaseTextView>(R.id.tvClassifyName)       // 商品类型
        private val tvGoodsName = view.findViewById<BaseTextView>(R.id.tvGoodsName)          // 商品名字
        private val ivGoodsEffect = view.findViewById<ImageView>(R.id.ivGoodsEffect)        // 商品预览特效
        private val tvGoodsPrice = view.findViewById<BaseTextView>(R.id.tvGoodsPrice)         // 商品价格

        init {
            view.setOnClickListener(clickListener)
        }

        fun bindData(item: GoldCoinProductsEntity?) {
            item ?: return
            // The position is stored so the shared click listener can look up the entity again
            // when the card is tapped.
            view.tag = bindingAdapterPosition

            ImageLoader.ins().displayImage(item.image, imgGoods)
            tvGoodsName.text = LangManager.instance().findValidText(item.name)
            // With no durations the price is the bare gold amount. With exactly one option whose
            // duration is positive, e.g. 7, the single-limited string is filled with the gold
            // amount and 7. Any other case uses the lowest-price string with the gold amount.
            tvGoodsPrice.text = if (item.effectivenessList.isNullOrEmpty()) {
                item.gold.toString()
            } else {
                val duration = item.effectivenessList?.getOrNull(0)?.duration ?: 0
                if (item.effectivenessList.size == 1 && duration > 0) {
                    tvGoodsPrice.context.getString(R.string.gold_coin_shop_single_limited_price, item.gold, duration)
                } else {
                    tvGoodsPrice.context.getString(R.string.gold_coin_shop_lowest_price, item.gold)
                }
            }
            // The type label shows only when the entity allows it and DressHook returns a
            // non-empty name for its product type.
            if (item.isShowProductType()) {
                tvClassifyName.visibility = View.VISIBLE
                val productName = DressHook.getByName(tvClassifyName.context, item.productType)
                if (!TextUtils.isEmpty(productName)) {
                    tvClassifyName.text = productName
                    tvClassifyName.visibility = View.VISIBLE
                } else {
                    tvClassifyName.visibility = View.GONE
                }
            } else {
                tvClassifyName.visibility = View.GONE
            }
            // The effect icon needs both a product type that allows effects and an item that has
            // one.
            if (DressHook.isShowEffect(item.productType)) {
                ivGoodsEffect.visibility = if (item.hasEffect()) View.VISIBLE else View.GONE
            } else {
                ivGoodsEffect.visibility = View.GONE
            }
            tvNewLabel.visibility = if (item.isNew()) View.VISIBLE else View.GONE
            tvDiscountLabel.visibility = if (item.hasDiscount()) View.VISIBLE else View.GONE
            // The label text is set even when the label is hidden. With a discount of 80, English
            // shows 20 and other languages show 8.0.
            val discount = if (LangManager.instance().currentLangType == LangTypeEnum.EN) {
                (100 - item.discount).toString()
            } else {
                (item.discount.toFloat() / 10).toString()
            }
            tvDiscountLabel.text = tvDiscountLabel.context.getString(R.string.gold_shop_discount, discount)
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(entity: GoldCoinProductsEntity)
    }
}
