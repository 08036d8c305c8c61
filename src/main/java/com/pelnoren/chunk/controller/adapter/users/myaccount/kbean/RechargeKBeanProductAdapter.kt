/*
 * Shows a three-column recharge grid of product tiles, optionally headed by a full-width banner
 * and followed by a my-card tile. refresh replaces the symbol, products, banner list and my-card
 * flag together. getItemCount, getItemViewType and getItem then derive the layout from those
 * fields, and a banner shifts product indices by one. Taps go to one shared click listener, which
 * reads the holder stored as the view's tag and forwards to the registered listener.
 * setBannerPlayState rebinds position 0 so the banner starts or stops auto scrolling.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.kbean

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.PriceUtil
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.users.myaccount.kbean.banner.RechargeKBeanProductBannerAdapter
import com.pelnoren.chunk.model.user.shop.KDShopBannerEntity
import com.pelnoren.chunk.model.user.shop.KDShopEntity
import com.pelnoren.party.R

/**
 * The activity is handed to each banner holder, which builds its banner page adapter from it.
 */
class RechargeKBeanProductAdapter(private var mFragmentActivity: FragmentActivity) : BaseRecyclerViewAdapter<RechargeKBeanProductAdapter.AbsHolder>() {
    var listener: RechargeKBeanProductAdapterListener? = null

    private val TYPE_K_BEAN_PRODUCT = 1
    private val TYPE_MY_CARD = 2
    private var TYPE_BANNER = 0

    private var mSymbol: String? = null
    private var mKBeanProducts: List<KDShopEntity>? = null
    private var mBannerItem: List<KDShopBannerEntity>? = null
    private var mBannerState = false//是否可以播放
    /**
     * Adds one tile after the products, but it is counted only when products exist.
     */
    private var hasMyCardItem = false

    /**
     * Banner rows span all three columns, and other tiles take one each. For example, a banner,
     * five products and my-card give a full banner row, then products 1–3, then products 4–5 plus
     * my-card.
     */
    fun generateLayoutManager(context: Context): RecyclerView.LayoutManager?{
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) == TYPE_BANNER) 3 else 1
            }
        }
        return gridLayoutManager
    }


    fun refresh(symbol: String, kbeanProducts: List<KDShopEntity>?, myCardEnabled: Boolean, bannerItem: List<KDShopBannerEntity>?) {
        // Read before the fields change, so notify receives the item count of the previous data.
        val oldItemCount = itemCount
        this.mSymbol = symbol
        mKBeanProducts = kbeanProducts
        hasMyCardItem = myCardEnabled
        mBannerItem = bannerItem
        notify(oldItemCount)
    }

    /**
     * Product and my-card holders store themselves as their view's tag, which is how this shared
     * listener tells the clicked row apart.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is KBeanProductHolder) {
                // A row bound with no product carries null, and its tap is dropped.
                tag.mHolderReferenceProduct?:return
                if (null != listener){
                    listener?.onKBeanProductClicked(tag.mHolderReferenceProduct!!)
                }
            }else if (tag is MyCardProductHolder){
                listener?.onMyCardClicked()
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsHolder {
        var mHolder: AbsHolder
        if (viewType == TYPE_BANNER) {
            val mBannerHolder = LayoutInflater.from(parent.context).inflate(R.layout.item_k_d_and_gold_banner, parent, false)
            mHolder = BannerHolder(mBannerHolder, mFragmentActivity)
        }else if (viewType == TYPE_MY_CARD) {
            val mMyCardView = LayoutInflater.from(parent.context).inflate(R.layout.item_gold_coin_product_my_card, parent, false)
            mHolder = MyCardProductHolder(mMyCardView, mClickListener)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_k_bean_product, parent, false)
            mHolder = KBeanProductHolder(inflate, mClickListener)
        }
        return mHolder
    }

    /**
     * My-card holders have nothing to bind, and products come from getItem, which removes the
     * banner offset.
     */
    override fun onBindViewHolder(holder: AbsHolder, position: Int) {
        when (holder) {
            is KBeanProductHolder -> {
                holder.bind(getItem(position), mSymbol ?: "")
            }
            is BannerHolder -> {
                holder.bind(mBannerItem, mBannerState)
            }
        }
    }

    /**
     * With no products the list is empty, even if banners or my-card are set. Otherwise the count
     * is products plus one for a non-empty banner list plus one for my-card, so 5 products,
     * banners and my-card give 7.
     */
    override fun getItemCount(): Int {
        var size =0
        if (mKBeanProducts.isNullOrEmpty()){
            return size
        }else{
            size+=mKBeanProducts?.size ?: 0
        }
        if (!CollectionUtils.isEmpty(mBannerItem)){size++}
        if (hasMyCardItem){size++}
        return size
    }


    /**
     * The banner takes position 0 and my-card takes the last position, with products in between.
     * With the 7 items above, 0 is the banner, 1–5 are products and 6 is my-card.
     */
    override fun getItemViewType(position: Int): Int {
        if (position ==0 && !CollectionUtils.isEmpty(mBannerItem)){
            return TYPE_BANNER
        }else if (hasMyCardItem && position ==itemCount-1 ){
            return TYPE_MY_CARD
        }else {
            return TYPE_K_BEAN_PRODUCT
        }
    }

    /**
     * Subtracts one from the position when a banner occupies position 0. Positions outside the
     * products return null; with a banner and 5 products, position 1 maps to index 0, and position
     * 6 maps to index 5, which is past the end.
     */
    fun getItem(position:Int):KDShopEntity?{
        if (mKBeanProducts.isNullOrEmpty()){
            return null
        }
        var realPosition = position
        if (!CollectionUtils.isEmpty(mBannerItem)){
            realPosition = position - 1
        }
        if (realPosition <0 || realPosition >=mKBeanProducts!!.size){
            return null
        }
        return mKBeanProducts!![realPosition]
    }

    /**
     * Unchanged states cause no rebind, and position 0 is rebound so the banner holder applies the
     * new state.
     */
    fun setBannerPlayState(bannerState: Boolean) {
        if (mBannerState != bannerState) {
            mBannerState = bannerState
            notifyItemChanged(0)
        }
    }

    /**
     * Both bind overloads do nothing by default, so each holder overrides only what it uses.
     */
    abstract class AbsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(item: KDShopEntity?, symbol: String) {
        }

        open fun bind(item: KDShopEntity?, bannerState: Boolean) {

        }
    }

    class KBeanProductHolder(itemView: View, clickListener: View.OnClickListener) : AbsHolder(itemView) {
        private val itemKBeanProduct_tv_kBeanNum: TextView = itemView.findViewById(R.id.itemKBeanProduct_tv_kBeanNum)
        private val itemKBeanProduct_tv_kBeanPrice: TextView = itemView.findViewById(R.id.itemKBeanProduct_tv_kBeanPrice)
        private val itemKBeanProduct_tv_kBeanOriginalPrice: TextView = itemView.findViewById(R.id.itemKBeanProduct_tv_kBeanOriginalPrice)
        internal var mHolderReferenceProduct: KDShopEntity? = null

        init {
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
            // Set once here because the paint is kept across rebinds, so the original price always
            // shows struck through.
            itemKBeanProduct_tv_kBeanOriginalPrice.paint.flags = itemKBeanProduct_tv_kBeanOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        @SuppressLint("SetTextI18n")
        override fun bind(bean: KDShopEntity?, symbol: String) {
            // Stored before the null check, so the click listener sees exactly what this row
            // currently shows, even when that is nothing.
            mHolderReferenceProduct = bean
            if (bean == null) {
                return
            }
            itemKBeanProduct_tv_kBeanNum.text = "${bean.quantity}"
            itemKBeanProduct_tv_kBeanPrice.text = PriceUtil.getPrice(itemKBeanProduct_tv_kBeanPrice.context, symbol, bean.price)
            itemKBeanProduct_tv_kBeanOriginalPrice.text = PriceUtil.getPrice(itemKBeanProduct_tv_kBeanOriginalPrice.context, symbol, bean.longOriginalPrice)
        }
    }

    /**
     * Has no bind override, and taps are recognized by its type alone.
     */
    class MyCardProductHolder(itemView: View, clickListener: View.OnClickListener) : AbsHolder(itemView) {
        init {
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
        }
    }

    /**
     * The banner adapter is created once per holder and reused, with each bind replacing only its
     * data.
     */
    class BannerHolder(inflate: View, activity: FragmentActivity) :
            AbsHolder(inflate) {
        private val mBannerView = itemView.findViewById<BannerViewV2>(R.id.bannerView)
        private var mBannerAdapter: RechargeKBeanProductBannerAdapter? = null

        init {
            mBannerAdapter = RechargeKBeanProductBannerAdapter(activity)
            mBannerView.setAdapter(mBannerAdapter)
        }

        /**
         * This overload takes the banner list rather than a product, and onBindViewHolder passes
         * it the current play state.
         */
        internal fun bind(data: List<KDShopBannerEntity>?, bannerState: Boolean) {
            if (mBannerAdapter != null) {
                mBannerAdapter?.setData(data as MutableList<KDShopBannerEntity>?)
            }
            // Auto scroll runs only while the state is on; a false state stops it.
            if (bannerState) {
                mBannerView.startAutoScroll(3000, 0)
            } else {
                mBannerView.stopAutoScroll()
            }
        }

    }

}
